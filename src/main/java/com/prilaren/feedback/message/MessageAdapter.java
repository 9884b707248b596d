/*
 * Feeds a RecyclerView from a mutable list of Message that can be replaced, appended, prepended or
 * grown one at a time. Each row's view type is the layout resource id chosen by
 * MessageHolderHelper, which also maps that id back to a holder class built by reflection through
 * its (View) constructor. On bind, option and ask holders receive the current listeners and
 * AppQuestion before every holder loads its message. Helper methods drop option or ask rows by
 * type and search for the last received non-automatic message.
 */
package com.prilaren.feedback.message;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.message.holder.MessageAskHolder;
import com.prilaren.feedback.message.holder.MessageHolder;
import com.prilaren.feedback.message.holder.MessageHolderHelper;
import com.prilaren.feedback.message.holder.MessageOptionHolder;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {

    /**
     * Null until first set; the caller's list object itself is held, so later addAll calls change
     * the caller's list too.
     */
    private List<Message> messages;

    //问题选择的回调监听
    private OptionAdapter.OptionClickListener optionListener;
    //问题反馈确认的回调监听
    private MessageAskHolder.AskClickListener askListener;

    private AppQuestion appQuestion;

    public void setMessages(List<Message> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    public void appendMessages(List<Message> messages) {
        // In this branch the list is only stored and notifyDataSetChanged is not called.
        if (this.messages == null) {
            //之前没有消息，这就设置了
            this.messages = messages;
        } else {
            this.messages.addAll(messages);
            notifyDataSetChanged();
        }

    }

    public void prependMessages(List<Message> messages) {
        if (this.messages == null) {
            //之前没有消息，这就设置了
            this.messages = messages;
        } else {
            //添加历史消息到顶部
            this.messages.addAll(0,messages);
            // Inserts at index 0 and keeps the batch's order: existing [C, D] plus prepended [A,
            // B] becomes [A, B, C, D].
            notifyDataSetChanged();
        }

    }

    public void addMessage(Message message) {
        if (messages == null) {
            messages = new ArrayList<>();
        }
        messages.add(message);
        notifyDataSetChanged();
    }

    public void setAppQuestion(AppQuestion appQuestion) {
        this.appQuestion = appQuestion;
    }

    public void setOptionListener(OptionAdapter.OptionClickListener optionListener) {
        this.optionListener = optionListener;
    }

    public void setAskListener(MessageAskHolder.AskClickListener askListener) {
        this.askListener = askListener;
    }

    public int getLastPosition() {
        // Returns 0 for a null list but -1 for an empty one, so callers must not treat the result
        // as a valid index without checking the count.
        return messages != null ? messages.size() - 1 : 0;
    }

    public int getMessageCount(){
        return messages != null ? messages.size() : 0;
    }

    public long getFirstMsgId() {
        if (messages == null || messages.size() == 0) {
            // 0 stands for no messages loaded, whether the list is null or empty.
            return 0;
        }
        return messages.get(0).getMsgId();
    }

    /**
     * Unlike removeAskMessages, this does not call notifyDataSetChanged itself.
     */
    public void removeOptionMessages() {
        if (messages == null) {
            return;
        }
        // Removing through the iterator avoids the ConcurrentModificationException that removing
        // inside a for-each loop would throw.
        Iterator<Message> iterator = messages.iterator();
        while (iterator.hasNext()) {
            Message item = iterator.next();
            if (item.getType() == MessageType.OPTION) {
                iterator.remove();
            }
        }
    }

    public void removeAskMessages() {
        if (messages == null) {
            return;
        }
        Iterator<Message> iterator = messages.iterator();
        while (iterator.hasNext()) {
            Message item = iterator.next();
            if (item.getType() == MessageType.ASK) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    public Message findLastUserMessage() {
        if (messages == null) {
            return null;
        }
        Message message = null;
        // Scans the whole list and keeps overwriting, so the last match wins; [auto reply,
        // received A, mine, received B, option] yields B, and the result is null if nothing
        // qualifies.
        for (Message item : messages) {
            if (item.isAutoReply() || item.isFromMe()
                    || item.getType() == MessageType.OPTION || item.getType() == MessageType.ASK) {

            } else {
                message = item;
            }
        }
        return message;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout resource id (see getItemViewType), so it can be inflated directly.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        Class<? extends MessageHolder> holderClass = MessageHolderHelper.getInstance().holderClassForResId(viewType);
        // Every reflection failure is only logged, and the method then returns null.
        try {
            Constructor<? extends MessageHolder> constructor = holderClass.getConstructor(View.class);
            MessageHolder holder = constructor.newInstance(itemView);
            return holder;
        } catch (NoSuchMethodException e) {
            Log.e("construct error", "Constructor.newInstance 错误");
        } catch (IllegalAccessException e) {
            Log.e("construct error", "Constructor.newInstance 错误");
        } catch (InstantiationException e) {
            Log.e("construct error", "Constructor.newInstance 错误");
        } catch (InvocationTargetException e) {
            Log.e("construct error", "Constructor.newInstance 错误");
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Listeners are reassigned on every bind because recycled holders may have been bound to
        // other data before.
        if (holder instanceof MessageOptionHolder) {
            ((MessageOptionHolder) holder).setClickOptionListener(optionListener);
            ((MessageOptionHolder) holder).setCurAppQuestion(appQuestion);
        } else if (holder instanceof MessageAskHolder) {
            ((MessageAskHolder) holder).setAskListenr(askListener);
        }
        final MessageHolder messageHolder = (MessageHolder) holder;
        messageHolder.resetWithData(messages.get(position));
        // Tags the row view with its adapter position at bind time.
        holder.itemView.setTag(position);
    }

    //布局资源id作为item类型
    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position);
        // Messages sharing a layout share a view type, so the holder class chosen in
        // onCreateViewHolder matches this message.
        return MessageHolderHelper.getInstance().layoutResId(message);
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }
}
