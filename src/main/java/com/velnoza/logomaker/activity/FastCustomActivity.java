package com.velnoza.logomaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnoza.logomaker.R;
import com.velnoza.logomaker.adapter.CustomCategoryAdapter;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.util.PreferenceStore;
import com.velnoza.logomaker.util.ToastUtils;

/**
 * Input of the one-click logo: the brand name (required), an optional slogan and an industry.
 * CustomResultActivity makes the logos from them and answers "remake" with RESULT_OK, which
 * brings the user back here to a fresh input.
 */
public class FastCustomActivity extends AppCompatActivity {

    private static final int REQUEST_CUSTOM = 100;

    private EditText etName;
    private EditText etSlogan;
    private CustomCategoryAdapter categoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_custom);

        etName = findViewById(R.id.et_name);
        etSlogan = findViewById(R.id.et_slogan);

        RecyclerView rvCategory = findViewById(R.id.rv_category);
        categoryAdapter = new CustomCategoryAdapter(ConfigManager.getInstance().getCustomCategories(), this);
        rvCategory.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvCategory.setAdapter(categoryAdapter);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.bt_generate).setOnClickListener(v -> makeLogos());
    }

    private void makeLogos() {
        String name = etName.getText().toString().trim();
        // CustomResultActivity builds the initial-based logos from the name's first letter.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show("Please enter your brand name");
            etName.requestFocus();
            return;
        }
        Intent intent = new Intent(this, CustomResultActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("slogan", etSlogan.getText().toString().trim());
        intent.putExtra("industry", categoryAdapter.getSelectedTitle());
        startActivityForResult(intent, REQUEST_CUSTOM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CUSTOM) {
            return;
        }
        // The result screen keeps the pool's order on the first run and shuffles it afterwards;
        // it has read the flag by the time it returns.
        PreferenceStore.getInstance().putBoolean("isFirstCustom", false);
        if (resultCode == RESULT_OK) {
            // Remake: start again from an empty input.
            etName.setText("");
            etSlogan.setText("");
            categoryAdapter.resetSelection();
            etName.requestFocus();
        }
    }
}
