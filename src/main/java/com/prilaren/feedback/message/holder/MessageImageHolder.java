/*
 * Holds an image chat row, finding the image view and its bubble mask frame; binding only stores
 * the message through the base class. setMaskSize passes the ratio field to the mask frame and
 * then gives the image view the frame's maskWidth and maskHeight, so the image view's size matches
 * the masked bubble.
 */
package com.prilaren.feedback.message.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilaren.resources.AppResources;
import com.prilaren.feedback.message.Message;
import com.prilaren.feedback.view.BubbleMaskFrame;

public class MessageImageHolder extends MessageHolder {

    private ImageView contentImageView;
    private BubbleMaskFrame maskFrame;

    private double ratio;
    private String url;
    private String bigUrl;

    public MessageImageHolder(View itemVew) {
        super(itemVew);
        contentImageView = itemVew.findViewById(AppResources.id.chat_item_image);
        maskFrame = itemVew.findViewById(AppResources.id.chat_item_bubble_frame);

        contentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void resetWithData(Message message) {
        super.resetWithData(message);
    }

    private void setMaskSize() {
        maskFrame.setRatio(ratio);
        ViewGroup.LayoutParams params = contentImageView.getLayoutParams();
        params.width = maskFrame.maskWidth;
        params.height = maskFrame.maskHeight;
        contentImageView.setLayoutParams(params);
    }
}
