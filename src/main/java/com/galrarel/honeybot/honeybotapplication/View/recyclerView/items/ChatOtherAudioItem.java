/*
 * Shows a voice message from someone else. It mirrors the sender's own voice row, except that the
 * bubble is laid out right of the avatar, the avatar is looked up by the sender's account, and an
 * unread icon marks unplayed audio. There is no expression icon and no send status. Taps on the
 * bubble mark the message read and go to a ChatOtherAudioListener; in select mode, taps on the row
 * toggle a checkbox. The bound bubble and animation are kept in fields for startPlaying,
 * stopPlaying and recycle. playing and selected carry the row's state across rebinds.
 */
package com.galrarel.honeybot.honeybotapplication.View.recyclerView.items;

import android.content.Context;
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
import com.galrarel.honeybot.honeybotapplication.Model.protocol.EaseHelper;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.Activity.ChatActivity;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.hyphenate.chat.EMMessage;

/**
 * 他人发的语音消息
 */

public class ChatOtherAudioItem extends BaseItem<EMMessage> {
    private ChatOtherAudioListener listener;
    private Context context;
    public EMMessage message;

    /**
     * Read by bindHolder to restart or reset the animation, so the playing look survives
     * scrolling.
     */
    public boolean playing = false; //音频是否播放
    /**
     * Set on each bind. The play methods restyle it and skip it while it is still null.
     */
    private TextView voiceLengthView; // 音频长度，当前正在播放的音频
    private AnimationDrawable voiceAnimation;
    /**
     * Cleared whenever a bind happens outside select mode.
     */
    private boolean selected = false; // 是否选中

    public ChatOtherAudioItem(EMMessage data,Context context) {
        super(data);
        this.message = data;
        this.context = context;
    }

    @Override
    public int getItemType() {
        return -8;
    }

    @Override
    public XHolder createHolder( ViewGroup parent, int viewType) {
        return new XHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_chat_other_audio, null));
    }

    @Override
    public void bindHolder(XHolder holder, int position) {
        ImageView imgVoiceLevel = holder.getView(R.id.img_voice_level);
        ImageView imgBackup = holder.getView(R.id.img_backup);
        ImageView imgHead = holder.getView(R.id.img_head);
        TextView txtRecorderTime = holder.getView(R.id.txt_recorder_time);
        voiceLengthView = holder.getView(R.id.txt_voice_length);
        ChatMessageUtils.layoutVoiceRightOf(voiceLengthView, txtRecorderTime, R.id.img_head, message, context);
        // The unread icon is decided at bind time by the helper. A tap on the bubble removes it at
        // once.
        ChatMessageUtils.setVoiceUnreadIcon(message,txtRecorderTime,context, R.drawable.recycler_chat_un_read_flag);


        // The checkbox shows level 1 for messages flagged "isBackup" or selected here, and level 0
        // otherwise or when reading the attribute throws.
        if (ChatActivity.selectMode) {
            imgBackup.setVisibility(View.VISIBLE);
            try {
                if (message.getBooleanAttribute("isBackup", false)) {
                    imgBackup.setImageLevel(1);
                } else if (selected) {
                    imgBackup.setImageLevel(1);
                } else {
                    imgBackup.setImageLevel(0);
                }
            } catch (Exception e) {
                imgBackup.setImageLevel(0);
            }
        } else {
            selected = false;
            imgBackup.setVisibility(View.GONE);
        }
        // 头像
        Glide.with(holder.getItemView().getContext())
                .load(AppState.getAvatarByEaseAccount(message.getFrom()))
                .placeholder(R.drawable.svg_default_head)
                .transform(new CircleCropTransform(holder.getItemView().getContext()))
                .into(imgHead);

        // 语音播放动画
        AnimationDrawable animationDrawable = (AnimationDrawable) imgVoiceLevel.getBackground();
        // Kept so startPlaying, stopPlaying and recycle act on the animation of the current bind.
        voiceAnimation = animationDrawable;

        // Both branches set the background, so a reused holder never shows another item's playing
        // state. On stop, selectDrawable(0) returns the animation to its first frame.
        if (playing) {
            voiceLengthView.setBackgroundResource(R.drawable.recycler_chat_other_voice_bg_is_reading);
            animationDrawable.start();
        } else {
            voiceLengthView.setBackgroundResource(R.drawable.recycler_chat_other_audio_voice_bg);
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
        }


        //点击音频
        holder.getView(R.id.layout).setOnClickListener(null);
        // The row handler was cleared just above, so a reused holder drops the previous item's
        // lambda. Here the message is marked read before the listener is called, and only then is
        // the unread icon removed.
        voiceLengthView.setOnClickListener(v -> {
            EaseHelper.getInstance().markRead(message);
            if (listener!=null){
                listener.onVoiceClick(this);
            }
            //去掉红点
            txtRecorderTime.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        });
        // Rows already flagged "isBackup" get no toggle handler. For the others, a tap outside
        // select mode or without a listener does nothing.
        if (!message.getBooleanAttribute("isBackup",false)){
            holder.getView(R.id.layout).setOnClickListener(v -> {
                if (listener!=null&& ChatActivity.selectMode){
                    if (selected) { // 取消选中
                        selected = false;
                        imgBackup.setImageLevel(0);
                        listener.onBackupChanged(this,false,imgBackup);
                    } else {
                        selected = true;
                        imgBackup.setImageLevel(1);
                        listener.onBackupChanged(this,true,imgBackup);
                    }
                }
            });
        }

    }

    @Override
    public void recycle() {
        // Stops the animation but leaves playing unchanged, so a later bind restarts it if the
        // audio is still marked as playing.
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
    }

    public void setListener(ChatOtherAudioListener listener) {
        this.listener = listener;
    }

    public interface ChatOtherAudioListener{
        void onVoiceClick(ChatOtherAudioItem item);
        void onBackupChanged(ChatOtherAudioItem item, boolean isBackup,ImageView imgBackup);
    }

    /**
     * Sets playing even if no view is bound yet, so the next bind draws the row as playing.
     */
    public void startPlaying () {
        if (voiceAnimation != null) {
            voiceAnimation.start();
        }
        if (voiceLengthView != null) {
            voiceLengthView.setBackgroundResource(R.drawable.recycler_chat_other_voice_bg_is_reading);
        }
        playing = true;
    }

    // 停止语音播放
    public void stopPlaying () {
        // Rewinds the animation to its first frame, matching the idle look drawn in bindHolder.
        if (voiceAnimation != null) {
            voiceAnimation.stop();
            voiceAnimation.selectDrawable(0);
        }
        if (voiceLengthView != null) {
            voiceLengthView.setBackgroundResource(R.drawable.recycler_chat_other_audio_voice_bg);
        }
        playing = false;
    }
}
