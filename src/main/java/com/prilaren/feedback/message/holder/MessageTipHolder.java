/*
 * Binds a tip row by showing the message text in its single text view, after the base class stores
 * the message and hides the time label.
 */
package com.prilaren.feedback.message.holder;

import android.view.View;
import android.widget.TextView;

import com.prilaren.resources.AppResources;
import com.prilaren.feedback.message.Message;

public class MessageTipHolder extends MessageHolder {

    private TextView tv;

    public MessageTipHolder(View itemVew) {
        super(itemVew);
        tv = itemVew.findViewById(AppResources.id.text_view);
    }

    @Override
    public void resetWithData(Message message) {
        super.resetWithData(message);
        tv.setText(message.getContent());
    }
}
