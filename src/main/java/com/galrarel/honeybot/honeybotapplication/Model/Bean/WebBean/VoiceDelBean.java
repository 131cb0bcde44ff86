/*
 * Holds the server's reply to a voice delete request: a success flag, an error code and an error
 * text. Its static helper clears the backup mark on chat messages tied to the deleted voices. For
 * each voice it reads the message id saved in shared preferences and updates the matching message
 * in the current robot's conversation.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean;

import com.raldalix.common.utils.SpUtils;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.VoiceCollectItem;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.List;

public class VoiceDelBean {
    public int success, error_code;
    public String error_desc;

    public static void delMappingFromSP(List<VoiceCollectItem> voices2delete) {
        // When the current robot has no conversation, nothing is changed for any item.
        EMConversation conversationWithRobot = EMClient.getInstance().chatManager().getConversation(AppState.currentRobot.easeGroup);
        if (conversationWithRobot != null) {
            for (VoiceCollectItem item : voices2delete) {
                // The key is a fixed prefix followed by the voice id. The cast assumes each item's
                // data is a VoiceBean.ListBean; any other type throws ClassCastException.
                String msgId = SpUtils.getInstance().getString("SP_KEY_BACKUP_VID_MSG_ID"+((VoiceBean.ListBean)item.data).id,null);
                if(msgId != null){
                    EMMessage msg = conversationWithRobot.getMessage(msgId,false);
                    // A saved id whose message is no longer in the conversation is skipped.
                    if(msg != null){
                        msg.setAttribute("isBackup",false);
                        EMClient.getInstance().chatManager().updateMessage(msg);
                    }
                }
            }
        }
    }
}
