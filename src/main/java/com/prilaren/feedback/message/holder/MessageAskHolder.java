/*
 * Binds a yes/no prompt row in the chat list. The yes and no text views each report the choice to
 * one AskClickListener, passing true for yes and false for no. The click handlers are set again on
 * every bind and read the listener field when clicked, so setAskListenr works whether it is called
 * before or after binding.
 */
package com.prilaren.feedback.message.holder;

import android.view.View;
import android.widget.TextView;

import com.prilaren.resources.AppResources;
import com.prilaren.feedback.message.Message;

public class MessageAskHolder extends MessageHolder {

    public interface AskClickListener {
        void onClick(boolean yes);
    }

    private TextView yesBtn;
    private TextView noBtn;
    private AskClickListener listener;

    public MessageAskHolder(View itemVew) {
        super(itemVew);
        yesBtn = itemVew.findViewById(AppResources.id.tv_yes);
        noBtn = itemVew.findViewById(AppResources.id.tv_no);
    }

    public void setAskListenr(AskClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void resetWithData(Message message) {
        super.resetWithData(message);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(true);
                }
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(false);
                }
            }
        });
    }
}
