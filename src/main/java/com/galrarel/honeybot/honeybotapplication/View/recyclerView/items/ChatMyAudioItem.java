/*
 * Shows a voice message sent by the current user. The row has a duration bubble laid out to the
 * left of the avatar, the user's own avatar, a playing animation, an optional expression icon, the
 * send status, and a checkbox while the chat is in select mode. bindHolder reads the message
 * attributes "isBackup", "Expression" and "sendType" and the static ChatActivity.selectMode, then
 * wires taps to a ChatMyAudioListener. The bound duration view and animation are kept in fields,
 * so startPlaying and stopPlaying can restyle the row already on screen. playing and selected
 * outlive rebinding, so a row that scrolls back into view is redrawn in the same state.
 */
package com.galrarel.honeybot.honeybotapplication.View.recyclerView.items;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.signature.StringSignature;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.raldalix.common.player.CircleCropTransform;
import com.raldalix.common.ui.recyclerView.BaseItem;
import com.raldalix.common.ui.recyclerView.XHolder;
import com.raldalix.common.utils.SpUtils;
import com.galrarel.honeybot.honeybotapplication.Model.protocol.EaseHelper;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.Activity.ChatActivity;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.hyphenate.chat.EMMessage;

/**
 * 我发的语音消息
 */

public class ChatMyAudioItem extends BaseItem<EMMessage> {
    private ChatMyAudioListener listener;
    private Context context;
    /**
     * Holds the same object passed to super, exposed publicly so listeners can reach the message
     * from the item.
     */
    public EMMessage message;

    /**
     * bindHolder reads this to choose between starting the animation and resetting it. A row
     * rebound while its audio plays therefore keeps animating.
     */
    public boolean playing = false; //音频是否播放
    /**
     * Holds the view from the most recent bind. Before the first bind, startPlaying and
     * stopPlaying change only the playing flag.
     */
    private TextView voiceLengthView; // 音频长度，当前正在播放的音频
    private AnimationDrawable voiceAnimation;
    /**
     * A selection made in select mode. A bind that happens outside select mode resets it, so
     * leaving select mode and rebinding drops every selection.
     */
    private boolean selected = false; // 是否选中
    public ChatMyAudioItem(EMMessage data, Context context) {
        super(data);
        this.message = data;
        this.context = context;
    }

    @Override
    public int getItemType() {
        return -7;
    }

    @Override
    public XHolder createHolder( ViewGroup parent, int viewType) {
        return new XHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_chat_my_audio, null));
    }

    @Override
    public void bindHolder(XHolder holder, int position) {
        ImageView imgVoiceLevel = holder.getView(R.id.img_voice_level);
        ImageView imgBackup = holder.getView(R.id.img_backup);
        ImageView imgHead = holder.getView(R.id.img_head);
        TextView txtRecorderTime = holder.getView(R.id.txt_recorder_time);
        voiceLengthView = holder.getView(R.id.txt_voice_length);
        View viewSendFail = holder.getView(R.id.view_send_fail);
        View viewExpression = holder.getView(R.id.view_expression);
        View progressSendIng = holder.getView(R.id.progress_send_ing);

        // 语音时长
        ChatMessageUtils.layoutVoiceLeftOf(
                voiceLengthView,
                txtRecorderTime,
                R.id.img_head,
                message,
                context);


        // Level 1 is used when the message is already flagged "isBackup" or was selected here;
        // otherwise level 0. If reading the attribute throws, the catch falls back to level 0.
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
            // Resetting here means that re-entering select mode starts with nothing selected.
            selected = false;
            imgBackup.setVisibility(View.GONE);
        }
        // 头像
        Glide.with(holder.getItemView().getContext())
                .load(AppState.currentUser.avatar)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .signature(new StringSignature("" + SpUtils.getInstance().getLong("SP_CUR_USER_HEAD_IMG_UUID", 0L)))
                .placeholder(R.drawable.svg_default_head)
                .transform(new CircleCropTransform(holder.getItemView().getContext()))
                .into(imgHead);

        // 语音播放动画
        AnimationDrawable animationDrawable = (AnimationDrawable) imgVoiceLevel.getBackground();
        // Kept so the play methods can drive this row's animation. The image's background must be
        // an AnimationDrawable, or the cast above throws.
        voiceAnimation = animationDrawable;
        // Every bind sets both the background and the animation, so a reused holder never keeps a
        // previous item's playing look. On stop, selectDrawable(0) rewinds to the first frame, so
        // an idle bubble does not freeze mid-frame.
        if (playing) {
            voiceLengthView.setBackgroundResource(R.drawable.recycler_chat_my_voice_bg_is_reading);
            animationDrawable.start();
        } else {
            voiceLengthView.setBackgroundResource(R.drawable.recycler_chat_my_audio_voice_bg);
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
        }


        // 表情
        int expression = message.getIntAttribute("Expression",0);
        // With 0 or no "Expression" attribute, the recorded time is anchored left of the duration
        // bubble. With 1, 2 or 3, an icon is shown and the time is anchored left of the icon
        // instead. Any other value leaves the icon and anchoring as the previous bind set them.
        switch (expression) {
            case 0: // 无表情
                viewExpression.setVisibility(View.GONE);
                // addRule overwrites the existing LEFT_OF anchor. A reused row that had an
                // expression is therefore re-anchored to the bubble.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) txtRecorderTime.getLayoutParams();
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.txt_voice_length);
                txtRecorderTime.setLayoutParams(layoutParams);
                break;
            case 1:
                viewExpression.setVisibility(View.VISIBLE);
                viewExpression.setBackground(context.getResources().getDrawable(R.drawable.expression_normal));
                setToLeftOf(txtRecorderTime, R.id.view_expression);
                break;
            case 2:
                viewExpression.setVisibility(View.VISIBLE);
                viewExpression.setBackground(context.getResources().getDrawable(R.drawable.expression_cry));
                setToLeftOf(txtRecorderTime, R.id.view_expression);
                break;
            case 3:
                viewExpression.setVisibility(View.VISIBLE);
                viewExpression.setBackground(context.getResources().getDrawable(R.drawable.expression_happy));
                setToLeftOf(txtRecorderTime, R.id.view_expression);
                break;
        }


        // 发送状态
        int sendType = message.getIntAttribute("sendType",0);
        // 0 or no "sendType" attribute hides both views, 1 shows the failure view, and 2 shows the
        // progress view. Other values leave both views as they were.
        switch (sendType) {
            case 0: // 发送完成
                progressSendIng.setVisibility(View.GONE);
                viewSendFail.setVisibility(View.GONE);
                break;
            case 1: // 发送失败
                progressSendIng.setVisibility(View.GONE);
                viewSendFail.setVisibility(View.VISIBLE);
                break;
            case 2: // 发送中
                progressSendIng.setVisibility(View.VISIBLE);
                viewSendFail.setVisibility(View.GONE);
                break;
        }


        //点击音频
        holder.getView(R.id.layout).setOnClickListener(null);
        // Both tap targets are cleared before new handlers are set. Otherwise a reused holder
        // would keep a lambda bound to an earlier item. Only the branches below re-attach
        // handlers.
        viewSendFail.setOnClickListener(null);
        // The message is marked read first, then the listener receives the item and the position
        // from this bind, and then the unread drawable is removed from the recorded time.
        voiceLengthView.setOnClickListener(v -> {
            EaseHelper.getInstance().markRead(message);
            if (listener!=null){
                listener.onVoiceClick(this,position);
            }
            //去掉红点
            txtRecorderTime.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        });

        // Messages already flagged "isBackup" get no row handler. They cannot be toggled and stay
        // at level 1 in select mode.
        if (!message.getBooleanAttribute("isBackup",false)){
            holder.getView(R.id.layout).setOnClickListener(v -> {
                // Outside select mode, or with no listener, a tap on the row does nothing.
                // Otherwise the flag flips, the checkbox level follows it, and the listener gets
                // the new state together with the checkbox view.
                if (listener!=null&&ChatActivity.selectMode){
                    if (selected) { // 取消选中
                        selected = false;
                        imgBackup.setImageLevel(0);
                        listener.onBackupChanged(this,false,position,imgBackup);
                    } else {
                        selected = true;
                        imgBackup.setImageLevel(1);
                        listener.onBackupChanged(this,true,position,imgBackup);
                    }
                }
            });
        }
        // Resend is wired only for failed sends. In every other state the failure view keeps the
        // null handler set above.
        if(sendType == 1){
            viewSendFail.setOnClickListener(v -> {
                if (listener!=null){
                    listener.onResendClick(this,position);
                }
            });
        }
    }

    @Override
    public void recycle() {
    }
    public void setListener(ChatMyAudioListener listener) {
        this.listener = listener;
    }

    public interface ChatMyAudioListener{
        void onVoiceClick(ChatMyAudioItem item,int position);
        void onBackupChanged(ChatMyAudioItem item, boolean isBackup,int position,ImageView imgBackup);
        void onResendClick(ChatMyAudioItem item,int position);
    }

    /**
     * Re-points the LEFT_OF rule of view at anchorId, replacing any earlier anchor, and applies
     * the changed params.
     */
    private void setToLeftOf(View view, int anchorId) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.addRule(RelativeLayout.LEFT_OF, anchorId);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Lets the player light up this row without a rebind. playing is set even when no view is
     * bound yet, so the next bind shows the row as playing.
     */
    public void startPlaying () {
        if (voiceAnimation != null) {
            voiceAnimation.start();
        }
        if (voiceLengthView != null) {
            voiceLengthView.setBackgroundResource(R.drawable.recycler_chat_my_voice_bg_is_reading);
        }
        playing = true;
    }

    // 停止语音播放
    public void stopPlaying () {
        // selectDrawable(0) puts the animation back on its first frame, matching the idle state
        // that bindHolder draws.
        if (voiceAnimation != null) {
            voiceAnimation.stop();
            voiceAnimation.selectDrawable(0);
        }
        if (voiceLengthView != null) {
            voiceLengthView.setBackgroundResource(R.drawable.recycler_chat_my_audio_voice_bg);
        }
        playing = false;
    }
}
