/*
 * Displays one audio track as a row with a number, a scrolling name, an mm:ss duration and a play
 * button, and keeps whether that track is playing. Both constructors copy the name, URLs and
 * formatted length from the bean. The second also stores a 1-based number to show, while the first
 * uses -1 to hide it. Play state lives in the playing field and is pushed to the button kept from
 * the latest bind. Taps on the button and on the row go through onClick to the AudioItemListener.
 */
package com.galrarel.honeybot.honeybotapplication.View.recyclerView.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldalix.common.ui.recyclerView.XHolder;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AudioBean;
import com.galrarel.honeybot.honeybotapplication.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AudioItem extends com.raldalix.common.ui.recyclerView.BaseItem<AudioBean> implements View.OnClickListener {
    private  Context context;

    public int position;
    public String title;
    public String duration;
    public String coverUrl;
    public String audioUrl;

    private boolean playing = false;   // 默认为停止状态
    private AudioItemListener listener;

    // 播放按钮
    private ImageView playButton;

    public AudioItem(AudioBean audio, Context context) {
        super(audio);
        this.context = context;
        this.position = -1;
        this.title = audio.name;
        this.duration = formatDuration(audio.length);
        this.coverUrl = audio.coverUrl;
        this.audioUrl = audio.audioUrl;
    }

    public AudioItem(AudioBean audio, Context context, int position) {
        super(audio);
        this.context = context;
        this.position = position;
        this.title = audio.name;
        this.duration = formatDuration(audio.length);
        this.coverUrl = audio.coverUrl;
        this.audioUrl = audio.audioUrl;
    }

    /**
     * Treats the length as milliseconds from the epoch and prints only minutes and seconds, so
     * 125000 gives "02:05". Hours are dropped, so 3725000 (1 h 2 min 5 s) also gives "02:05".
     */
    private String formatDuration(long mils) {
        Date date = new Date(mils);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
        // 时长按 UTC 格式化，避免时区偏移影响分钟
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return simpleDateFormat.format(date);
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public XHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new XHolder(LayoutInflater.from(this.context).inflate(R.layout.recyclerview_music_audio, parent, false));
    }

    /**
     * Describe:更新UI。
     */
    @Override
    public void onBindViewHolder(XHolder holder, int position) {
        // Kept in a field so later setPlaying calls can change the icon of the row this item is
        // bound to.
        playButton = holder.getView(R.id.img_play);
        TextView tv_name = holder.getView(R.id.tv_name);
        TextView tv_time = holder.getView(R.id.tv_time);
        TextView tv_number = holder.getView(R.id.tv_number);
        View item_layout = holder.getView(R.id.item_layout);

        // The selected state is what lets a marquee text view scroll a long name.
        tv_name.setSelected(true);
        tv_name.setText(title);
        tv_time.setText(duration);
        // Reapplies the stored state so a recycled row shows this item's icon, not the previous
        // item's.
        setPlaying(playing);
        tv_number.setVisibility(this.position == -1 ? View.GONE : View.VISIBLE);
        if (this.position != -1)
            tv_number.setText(this.position + "");

        // Clears the listeners when none is set, so a recycled row does not keep sending taps to
        // an earlier item.
        if (listener != null) {
            playButton.setOnClickListener(this);
            item_layout.setOnClickListener(this);
        } else {
            playButton.setOnClickListener(null);
            item_layout.setOnClickListener(null);
        }
    }

    @Override
    public void release() {
        // The row's view goes to another item, so setPlaying stops changing its button.
        playButton = null;
    }

    public void setListener(AudioItemListener listener) {
        this.listener = listener;
    }

    /**
     * Describe:设置音频播放或者停止的状态。
     */
    public void setPlaying(boolean playing) {
        // Stores the state first so it survives while the row is off screen; the icon changes only
        // while a button is held.
        this.playing = playing;
        if (playButton != null) {
            playButton.setImageResource(this.playing ? R.drawable.music_play : R.drawable.music_listen);
        }
    }

    /**
     * Describe:获取音频当前的播放或者停止状态。
     * @return 当前的音频的播放或者停止状态：{playing:true:当前正在播放音频;false:当前正在停止播放音频}
     */
    public boolean getPlaying() {
        return playing;
    }

    @Override
    public void onClick(View v) {
        // Picks the callback by the id of the tapped view; a view with any other id is ignored.
        switch (v.getId()) {
            case R.id.img_play: {
                if (listener != null)
                    listener.onPlay(AudioItem.this);
                break;
            }
            case R.id.item_layout: {
                if (listener != null)
                    listener.onItemClick(AudioItem.this);
                break;
            }
        }
    }

    public interface AudioItemListener {
        // 音乐的播放和停止
        void onPlay(AudioItem audio);
        // 点击条目
        void onItemClick(AudioItem audio);
    }
}
