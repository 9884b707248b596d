/*
 * Shows a message's list of questions as options in a nested vertical RecyclerView, with an
 * OptionAdapter created once per holder. The click listener and the current question are kept in
 * fields and only passed to the adapter when resetWithData runs. setClickOptionListener and
 * setCurAppQuestion must therefore be called before binding for the row to use them.
 */
package com.prilaren.feedback.message.holder;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.resources.AppResources;
import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.message.Message;
import com.prilaren.feedback.message.OptionAdapter;

public class MessageOptionHolder extends MessageHolder {

    private OptionAdapter adapter;
    private OptionAdapter.OptionClickListener listener;
    private RecyclerView optionsRv;
    private AppQuestion curAppQuestion;

    public MessageOptionHolder(View itemVew) {
        super(itemVew);
        initView();
    }

    private void initView() {
        optionsRv = itemView.findViewById(AppResources.id.rv_options);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
        optionsRv.setLayoutManager(layoutManager);
        adapter = new OptionAdapter();
        optionsRv.setAdapter(adapter);
    }

    public void setClickOptionListener(OptionAdapter.OptionClickListener listener) {
        this.listener = listener;
    }

    public void setCurAppQuestion(AppQuestion curAppQuestion) {
        this.curAppQuestion = curAppQuestion;
    }

    @Override
    public void resetWithData(Message message) {
        super.resetWithData(message);

        adapter.setOptions(this.message.getQuestions(), curAppQuestion);
        adapter.setListener(listener);
    }
}
