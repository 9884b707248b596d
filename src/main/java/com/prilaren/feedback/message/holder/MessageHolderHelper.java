package com.prilaren.feedback.message.holder;

import android.util.SparseArray;

import com.prilaren.feedback.message.Message;
import com.prilaren.resources.AppResources;

/**
 * Maps a message to its row layout (by type, and for text and image rows by side) and each row
 * layout back to the holder class that binds it.
 */
public class MessageHolderHelper {
    private static final MessageHolderHelper INSTANCE = new MessageHolderHelper();

    private final SparseArray<Class<? extends MessageHolder>> holders = new SparseArray<>();

    private MessageHolderHelper() {
        holders.put(AppResources.layout.chat_item_text_left, MessageTextHolder.class);
        holders.put(AppResources.layout.chat_item_text_right, MessageTextHolder.class);
        holders.put(AppResources.layout.chat_item_image_left, MessageImageHolder.class);
        holders.put(AppResources.layout.chat_item_image_right, MessageImageHolder.class);
        holders.put(AppResources.layout.chat_item_option, MessageOptionHolder.class);
        holders.put(AppResources.layout.chat_item_ask, MessageAskHolder.class);
        holders.put(AppResources.layout.chat_item_tip, MessageTipHolder.class);
    }

    public static MessageHolderHelper getInstance() {
        return INSTANCE;
    }

    public int layoutResId(Message message) {
        switch (message.getType()) {
            case IMAGE:
                return message.isFromMe() ? AppResources.layout.chat_item_image_right : AppResources.layout.chat_item_image_left;
            case OPTION:
                return AppResources.layout.chat_item_option;
            case ASK:
                return AppResources.layout.chat_item_ask;
            case TIP:
                return AppResources.layout.chat_item_tip;
            default:
                // my own messages on the right, received ones on the left
                return message.isFromMe() ? AppResources.layout.chat_item_text_right : AppResources.layout.chat_item_text_left;
        }
    }

    public Class<? extends MessageHolder> holderClassForResId(int resId) {
        return holders.get(resId);
    }
}
