/*
 * Base view holder for chat rows. It looks up an optional time label, and on every bind it stores
 * the message for subclasses and hides that label when the layout has one.
 */
package com.prilaren.feedback.message.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.resources.AppResources;
import com.prilaren.feedback.message.Message;

public abstract class MessageHolder extends RecyclerView.ViewHolder {

    protected Message message;

    private TextView timeLabel;

    public MessageHolder(View itemVew) {
        super(itemVew);
        timeLabel = itemVew.findViewById(AppResources.id.time_label);
    }

    public void resetWithData(Message message) {
        this.message = message;

        if (timeLabel != null) {
            timeLabel.setVisibility(View.GONE);
        }
    }
}
