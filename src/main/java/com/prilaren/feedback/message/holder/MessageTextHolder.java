/*
 * Binds a text chat row. It shows the message text, and for messages not sent by the user that
 * contain an address findEmail recognizes, it shows a button that copies that address to the
 * clipboard and confirms with a toast.
 */
package com.prilaren.feedback.message.holder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilaren.resources.AppResources;
import com.prilaren.feedback.message.Message;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageTextHolder extends MessageHolder {

    private RelativeLayout contentRl;
    private TextView contentTv;
    private LinearLayout copyEmailLl;

    public MessageTextHolder(View itemVew) {
        super(itemVew);

        contentRl = itemVew.findViewById(AppResources.id.chat_item_layout_content);
        contentTv = itemVew.findViewById(AppResources.id.chat_item_content_text);
        copyEmailLl = itemVew.findViewById(AppResources.id.ll_copy);
    }

    @Override
    public void resetWithData(Message message) {
        super.resetWithData(message);
        contentTv.setText(message.getContent());
        final String email = findEmail(message.getContent());
        if(!TextUtils.isEmpty(email)&&!this.message.isFromMe()){
            copyEmailLl.setVisibility(View.VISIBLE);
        }else{
            copyEmailLl.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind and captures this message's address, so a
        // recycled row never copies an earlier row's text. When no address was found the button is
        // hidden.
        copyEmailLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager)itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", email);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(itemView.getContext(),itemView.getContext().getString(AppResources.string.copy_tip),Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static String findEmail(String str) {
        if (str == null) {
            return null;
        }
        String PATTERN = "\\w+@\\w+\\.(com\\.cn)|\\w+@\\w+\\.(com|cn)";
        Pattern p = Pattern.compile(PATTERN);
        Matcher m = p.matcher(str);
        if (m.find()) {
            return m.group();
        } else {
            return null;
        }
    }
}
