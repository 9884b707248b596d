package com.velnoza.logomaker.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.velnoza.logomaker.R;
import com.prilaren.feedback.FeedbackManager;

/**
 * Settings screen opened from the home screen's settings button: a back button and one entry,
 * which starts a feedback conversation with the support team.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.item_feedback).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.item_feedback:
                FeedbackManager.getInstance().openFeedback(this);
                break;
        }
    }
}
