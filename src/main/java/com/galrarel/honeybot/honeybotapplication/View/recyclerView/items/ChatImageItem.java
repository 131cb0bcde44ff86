/*
 * Shows an image chat message as a thumbnail with an unread marker. bindHolder reads the message's
 * image body, stores its thumbnail URL in the public thumbnailUrl field, and loads that URL
 * center-cropped into the thumbnail. It draws the unread drawable at the end of the flag text
 * unless the message is already listened. A tap on the row or on the thumbnail goes to the
 * ChatImageListener and then marks the message read through EaseHelper; only a tap on the
 * thumbnail removes the marker at once.
 */
package com.galrarel.honeybot.honeybotapplication.View.recyclerView.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raldalix.common.ui.recyclerView.BaseItem;
import com.raldalix.common.ui.recyclerView.XHolder;
import com.galrarel.honeybot.honeybotapplication.Model.protocol.EaseHelper;
import com.galrarel.honeybot.honeybotapplication.R;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;

/**
 * 图片消息
 */

public class ChatImageItem extends BaseItem<EMMessage> {
    /**
     * Empty until the first bind. After that it holds the thumbnail URL from the message body and
     * is overwritten on every bind, so listeners can read it from the item.
     */
    public String thumbnailUrl="";
    private ChatImageListener listener;

    public ChatImageItem(EMMessage data) {
        super(data);
    }

    @Override
    public int getItemType() {
        return -11;
    }

    @Override
    public XHolder createHolder( ViewGroup parent, int viewType) {
        return new XHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_chat_img, null));
    }

    @Override
    public void bindHolder(XHolder holder, int position) {
        ImageView imgThumb = holder.getView(R.id.img_thumb);
        TextView txtUnReadFlag = holder.getView(R.id.txt_un_read_flag);
        View layout = holder.getView(R.id.layout);
        // The message must carry an image body; any other body type makes this cast throw
        // ClassCastException.
        EMImageMessageBody body = (EMImageMessageBody) data.getBody();
        thumbnailUrl = body.getThumbnailUrl();
        Glide.with(holder.getItemView().getContext())
                .load(body.getThumbnailUrl())
                .centerCrop()
                .into(imgThumb);
        // A recycled row may have had its flag cleared, so an unread message sets it again.
        if (data.isListened()) {
            // 隐藏自己未读标签
            txtUnReadFlag.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, null, null);
        } else {
            txtUnReadFlag.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.recycler_chat_un_read_flag, 0);
        }
        // A tap on the row marks the message read but does not clear the drawn marker; only a
        // later bind redraws the flag.
        layout.setOnClickListener(v -> {
            if (listener!=null){
                listener.onLayoutClick(this);
            }
            // markRead runs after the callback, so the listener still sees the message in its
            // prior read state.
            EaseHelper.getInstance().markRead(data);
        });
        imgThumb.setOnClickListener(v -> {
            if (listener!=null){
                listener.onThumbClick(this);
            }

            //标记已读，去除小红点
            EaseHelper.getInstance().markRead(data);
            //去除红点
            txtUnReadFlag.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, null, null);
        });
    }

    @Override
    public void recycle() {

    }

    public void setListener(ChatImageListener listener) {
        this.listener = listener;
    }

    public interface ChatImageListener{
        /**
         * Both callbacks pass the item itself, which gives the listener the message (data) and
         * thumbnailUrl.
         */
        void onThumbClick(ChatImageItem item);
        void onLayoutClick(ChatImageItem item);
    }

}
