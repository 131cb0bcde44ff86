/*
 * Chat row for a native video message. Bind reads the video body, stores its remote and local
 * URLs, and loads the local thumbnail when there is one, otherwise the remote thumbnail URL.
 * Clicks forward to the listener and mark the message read. isVideoDownloaded checks for a file
 * built from EaseHelper.videoPathTemplate. It shares view type -10 and its layout with
 * ChatVideoItem.
 */
package com.galrarel.honeybot.honeybotapplication.View.recyclerView.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raldalix.common.ui.recyclerView.RecyclerItem;
import com.raldalix.common.ui.recyclerView.XHolder;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.Model.protocol.EaseHelper;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVideoMessageBody;

import java.io.File;

public class ChatVideoThumbItem extends RecyclerItem<EMMessage> {


    /**
     * Null until the first bind fills this and localUrl, since only onBindViewHolder sets them.
     */
    public String remoteUrl;
    public String localUrl;


    private ThumbItemListener listener;

    public ChatVideoThumbItem(EMMessage data) {
        super(data);
    }

    /**
     * Returns the body's local thumbnail path, or null when there is none; a non-video body throws
     * ClassCastException.
     */
    public static String getLocalThumb(EMMessage message) {
        EMVideoMessageBody body = (EMVideoMessageBody) message.getBody();
        return body.getLocalThumb() != null ? body.getLocalThumb() : null;
    }

    @Override
    public int getViewType() {
        return -10;
    }

    @Override
    public XHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new XHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_chat_video, null));
    }

    @Override
    public void onBindViewHolder(XHolder holder, int position) {

        ImageView thumb = holder.getView(R.id.img_video_thumb);
        TextView txtUnReadFlag = holder.getView(R.id.txt_un_read_flag);
        View layout = holder.getView(R.id.layout);

        // A non-video body throws here at bind.
        EMVideoMessageBody body = (EMVideoMessageBody)data.getBody();
        remoteUrl = body.getRemoteUrl();
        localUrl = body.getLocalUrl();

        // A local thumbnail is preferred, which avoids a network load.
        if (body.getLocalThumb() != null ) {
            Glide.with(holder.getItemView().getContext()).load(body.getLocalThumb()).centerCrop().into(thumb);
        } else {
            Glide.with(holder.getItemView().getContext()).load(body.getThumbnailUrl()).centerCrop().into(thumb);
        }

        if (data.isListened()) {
            txtUnReadFlag.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            txtUnReadFlag.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.recycler_chat_un_read_flag, 0);
        }

        layout.setOnClickListener(view -> {
            if (listener != null) {
                listener.onLayoutClick(this);
            }

            EaseHelper.getInstance().markRead(data);
        });

        thumb.setOnClickListener(view -> {
            if (listener != null) {
                listener.onThumbClick(this);
            }

            EaseHelper.getInstance().markRead(data);
            txtUnReadFlag.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        });

    }

    public void setListener(ThumbItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void release() {

    }

    public boolean isVideoDownloaded() {
        // The template's "{0}" placeholder is replaced by the message id.
        File videoFile = new File(EaseHelper.videoPathTemplate.replace("{0}", data.getMsgId()));
        // length() is 0 for a missing file, and the file must exceed 100,000 bytes, so a
        // 99,999-byte partial file counts as not downloaded.
        return  (videoFile.length() > 100 * 1000 && videoFile.exists());
    }


    public interface ThumbItemListener {

        void onThumbClick(ChatVideoThumbItem item);
        void onLayoutClick(ChatVideoThumbItem item);
    }
}
