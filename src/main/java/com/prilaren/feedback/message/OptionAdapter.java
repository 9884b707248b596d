/*
 * Shows a list of AppQuestion options as checkbox rows and allows exactly one choice. The first
 * tap on a row or on its checkbox records selectedQuestion, tells the listener, and cuts the
 * option list down to that single question. Any later tap is ignored because a selection already
 * exists. setOptions can pass an existing selection, which collapses the list at once.
 */
package com.prilaren.feedback.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.resources.AppResources;
import com.prilaren.feedback.http.response.AppQuestion;

import java.util.List;

public class OptionAdapter extends RecyclerView.Adapter {

    public interface OptionClickListener {
        void onOptionSelected(AppQuestion question);
    }

    private List<AppQuestion> options;
    private OptionClickListener listener;

    //只可以选择一个问题
    private AppQuestion selectedQuestion = null;

    public void setOptions(List<AppQuestion> options, AppQuestion selectedQuestion) {
        // A null list is ignored, leaving the previous options and selection untouched.
        if (options == null) {
            return;
        }
        this.options = options;
        this.selectedQuestion = selectedQuestion;
        refreshOptions();
    }

    public void setListener(OptionClickListener listener) {
        this.listener = listener;
    }

    private void refreshOptions() {
        if (options != null && selectedQuestion != null) {
            // Mutates the list passed to setOptions: with three options and the second chosen, it
            // becomes [second] and getItemCount drops to 1.
            options.clear();
            options.add(selectedQuestion);
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.item_option_question, parent, false);
        OptionHolder optionHolder = new OptionHolder(itemView);
        return optionHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((OptionHolder) holder).bind(position, options.get(position));
    }

    @Override
    public int getItemCount() {
        return options != null ? options.size() : 0;
    }

    class OptionHolder extends RecyclerView.ViewHolder {
        private TextView contentView;
        private CheckBox selectBox;

        public OptionHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(AppResources.id.tv_content);
            selectBox = itemView.findViewById(AppResources.id.cb_select);
        }

        public void bind(final int position, final AppQuestion question) {
            //只可以选择一个问题
            if (selectedQuestion != null && selectedQuestion.qid == question.qid) {
                // Sets the view's selected state, not its checked state; the chosen row is also
                // disabled so it can't be toggled again.
                selectBox.setSelected(true);
                selectBox.setEnabled(false);
            } else {
                selectBox.setSelected(false);
                selectBox.setEnabled(true);
            }

            contentView.setText(question.getContent());
            // Replaces any listener left from the row's previous bind, so the callback always
            // refers to the question bound now.
            selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The guard reads the adapter-wide selection, so once any row is chosen, taps
                    // on every row are ignored.
                    if (selectedQuestion != null) {
                        //如果选在点击前，已经点过，则不再操作
                        return;
                    }
                    selectedQuestion = question;
                    if (listener != null) {
                        listener.onOptionSelected(question);
                    }
                    refreshOptions();
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedQuestion != null) {
                        //如果选在点击前，已经点过，则不再操作
                        return;
                    }
                    selectedQuestion = question;
                    if (listener != null) {
                        listener.onOptionSelected(question);
                    }
                    refreshOptions();
                    // refreshOptions has already notified, so this second call repeats the
                    // refresh.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
