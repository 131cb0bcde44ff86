/*
 * Shows one saved voice entry. The row holds the sender's avatar, looked up by uid, a seconds
 * label and a bubble sized from vlen, a playing animation, and a checkbox while
 * ChatActivity.selectMode is on. Taps on the bubble always go to the VoiceItemListener. Taps on
 * the row toggle the selection only in select mode. position, playing and selected are public;
 * bindHolder reads playing and selected back, so a rebound row keeps its look. startVoicePlay and
 * stopVoicePlay restyle the views kept from the latest bind.
 */
package com.galrarel.honeybot.honeybotapplication.View.recyclerView.items;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raldalix.common.player.CircleCropTransform;
import com.raldalix.common.ui.recyclerView.BaseItem;
import com.raldalix.common.ui.recyclerView.XHolder;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.VoiceBean;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.Activity.ChatActivity;
import com.galrarel.honeybot.honeybotapplication.config.AppState;

/**
 * 语音收藏条目
 */

public class VoiceCollectItem extends BaseItem<VoiceBean.ListBean> {
    private VoiceItemListener listener;
    /**
     * Overwritten on every bind, so it holds the position from the latest bind.
     */
    public int position;

    /**
     * Read by bindHolder to choose between the playing and idle look.
     */
    public boolean playing = false; //音频是否播放
    private TextView voiceLengthView; // 音频长度，当前正在播放的音频
    private AnimationDrawable voiceAnimation;
    /**
     * Public, so the owner can read or change it. A changed value shows only at the next bind.
     */
    public boolean selected = false; // 是否选中
    public VoiceCollectItem(VoiceBean.ListBean data) {
        super(data);
    }

    @Override
    public int getItemType() {
        return -14;
    }

    @Override
    public XHolder createHolder( ViewGroup parent, int viewType) {
        return new XHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_voice_collect_msg, null));
    }

    @Override
    public void bindHolder(XHolder holder, int position) {
        this.position = position;
        ImageView imgBackup = holder.getView(R.id.img_backup);
        TextView txtRecorderTime = holder.getView(R.id.txt_recorder_time);
        Glide.with(holder.getItemView().getContext())
                .load(AppState.getAvatarByUid(data.sender))
                .placeholder(R.drawable.svg_default_head)
                .transform(new CircleCropTransform(holder.getItemView().getContext()))
                .into(holder.<ImageView>getView(R.id.img_head));


        // Unlike the chat rows, the checkbox here reflects only the local selected flag; no
        // message attribute is read.
        if (ChatActivity.selectMode) {
            imgBackup.setVisibility(View.VISIBLE);
            if (selected) {
                imgBackup.setImageLevel(1);
            } else {
                imgBackup.setImageLevel(0);
            }
        } else {
            selected = false;
            imgBackup.setVisibility(View.GONE);
        }


        // 语音时长
        int vlen = data.vlen;
        // The seconds count is joined to the R.string.second text. For example, a vlen of 12 gives
        // "12" followed by that string.
        txtRecorderTime.setText(vlen + holder.getItemView().getContext().getString(R.string.second));
        voiceLengthView = holder.getView(R.id.txt_voice_length);
        // The bubble is laid out from the same vlen, to the right of the avatar.
        ChatMessageUtils.layoutVoiceRightOfWithSeconds(
                voiceLengthView,
                txtRecorderTime,
                R.id.img_head,
                vlen ,
                holder.getItemView().getContext());

        // 语音播放动画
        AnimationDrawable animationDrawable = (AnimationDrawable) holder.getView(R.id.img_voice_level).getBackground();
        // Kept so startVoicePlay and stopVoicePlay act on the animation of the current bind.
        voiceAnimation = animationDrawable;
        // Every bind sets both the background and the animation, so a reused holder never keeps
        // another entry's playing look.
        if (playing) {
            voiceLengthView.setBackgroundResource(R.drawable.recycler_voice_collect_voice_bg_is_reading);
            animationDrawable.start();
        } else {
            voiceLengthView.setBackgroundResource(R.drawable.recycler_voice_collect_voice_bg);
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
        }


        // Bubble taps reach the listener in both modes, and nothing is marked read here.
        voiceLengthView.setOnClickListener(v -> {
            if (listener!=null){
                listener.onVoiceClick(this);
            }
        });
        // Every entry can be toggled in select mode; there is no "isBackup" check as in the chat
        // rows.
        holder.getView(R.id.layout).setOnClickListener(v -> {
            if (listener!=null&&ChatActivity.selectMode){
                if (selected) { // 取消选中
                    selected = false;
                    imgBackup.setImageLevel(0);
                    listener.onSelectChanged(this,false,imgBackup);
                } else {
                    selected = true;
                    imgBackup.setImageLevel(1);
                    listener.onSelectChanged(this,true,imgBackup);
                }
            }
        });
    }

    @Override
    public void recycle() {

    }

    public void setListener(VoiceItemListener listener) {
        this.listener = listener;
    }

    public interface VoiceItemListener{
        void onVoiceClick(VoiceCollectItem item);
        void onSelectChanged(VoiceCollectItem item,boolean isSelect,ImageView imgBackup);
    }

    public void startVoicePlay () {
        // playing is set even when nothing is bound yet, so the next bind draws the entry as
        // playing.
        if (voiceAnimation != null) {
            voiceAnimation.start();
        }
        if (voiceLengthView != null) {
            voiceLengthView.setBackgroundResource(R.drawable.recycler_voice_collect_voice_bg_is_reading);
        }
        playing = true;
    }

    // 停止语音播放
    public void stopVoicePlay () {
        if (voiceAnimation != null) {
            // selectDrawable(0) returns the animation to its first frame, matching the idle state
            // drawn in bindHolder.
            voiceAnimation.stop();
            voiceAnimation.selectDrawable(0);
        }
        if (voiceLengthView != null) {
            voiceLengthView.setBackgroundResource(R.drawable.recycler_voice_collect_voice_bg);
        }
        playing = false;
    }

}
