/*
 * Chat row for a video that arrives as a text message holding an .mp4 path. The constructor turns
 * that path into a full URL. Bind shows the thumbnail from the local file through Glide, or starts
 * a preview download through EaseHelper whose Bitmap BitmapTarget pushes into the ImageView.
 * Clicks notify the listener and mark the message read, and release cancels any download. It
 * shares view type -10 and its layout with ChatVideoThumbItem.
 */
package com.galrarel.honeybot.honeybotapplication.View.recyclerView.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.bumptech.glide.Glide;
import com.raldalix.common.ui.recyclerView.RecyclerItem;
import com.raldalix.common.ui.recyclerView.XHolder;
import com.raldalix.common.utils.StringUtils;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.Model.protocol.EaseHelper;
import com.galrarel.honeybot.honeybotapplication.config.PathConfig;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.io.File;

public class ChatVideoItem extends RecyclerItem<EMMessage> {


    private VideoItemListener listener;
    /**
     * Empty means no usable video; hasVideoUrl tests this.
     */
    public String videoUrl = "";
    /**
     * Non-null while a download subscription is held, which keeps later binds from starting
     * another one; only release clears it.
     */
    private Subscription downloadTask;


    public ChatVideoItem(EMMessage data) {
        super(data);

        // Any failure, such as a body that is not text, leaves videoUrl empty.
        try {
            EMTextMessageBody body = (EMTextMessageBody)data.getBody();
            videoUrl = body.getMessage();
            // Only text containing ".mp4" is kept, and it is appended directly to the fixed host
            // prefix, so it must start with a path.
            if (videoUrl.contains(".mp4")) {
                videoUrl = "http://media.example:20000" + videoUrl;
            } else {
                videoUrl = "";
            }
        } catch (Exception ex) {
            videoUrl = "";
        }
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

        // The cached preview's path is derived from the message id.
        File videoFile = new File(PathConfig.getWebgPath(data.getMsgId()));
        // A download starts only when the file is missing and no task is held; otherwise Glide
        // loads the file path.
        if (!videoFile.exists() && downloadTask == null) {

            //如果视频文件不存在，执行下载任务
            downloadTask = EaseHelper.getInstance().loadPreview(data.getMsgId(), videoUrl)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(BitmapTarget.forView(thumb));

        } else {

            //如果已经下载好，直接显示
            Glide.with(holder.getItemView().getContext()).load(videoFile.getAbsolutePath())
                    .centerCrop()
                    .into(thumb);

        }

        if (data.isListened()) {
            txtUnReadFlag.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            txtUnReadFlag.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.recycler_chat_un_read_flag, 0);
        }

        // The row click marks the message read but leaves the marker until the next bind, while
        // the thumb click clears it at once.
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

    public void setListener(VideoItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void release() {
        // Unsubscribes only a live task, then nulls the field so a later bind can start a fresh
        // download.
        if (downloadTask != null && !downloadTask.isUnsubscribed()) {
            downloadTask.unsubscribe();
        }
        downloadTask = null;
    }

    public boolean hasVideoUrl() {
        return !StringUtils.isEmpty(videoUrl);
    }

    public interface VideoItemListener {
        void onThumbClick(ChatVideoItem item);
        void onLayoutClick(ChatVideoItem item);
    }
}
