/*
 * Voice message list response: a numeric success flag and ListBean entries. Each entry gives a
 * file id and url, its bound robot uid, length, message time, sender and a flag for whether the
 * sender is a robot.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean;

import java.util.List;

public class VoiceBean {

    /**
     * success : 1
     */

    public int success;
    public List<ListBean> list;

    public static class ListBean {
        /**
         * id : younisi_white.mp3
         * url : /cdata/audio/file/20171117/background_18.mp3
         * bindRUid : 1
         * vlen : 7
         * msgTime : 0
         * sender : 0
         * senderIsRobot : 1
         */

        public String id;
        public String url;
        public int bindRUid;
        public int vlen;
        public int msgTime;
        public int sender;
        public int senderIsRobot;
        public String senderHeadUrl;

        /**
         * Sets every field at once. ListBean declares no no-arg constructor, so code that creates
         * it must pass all eight values.
         */
        public ListBean(String id, String url, int bindRUid, int vlen, int msgTime, int sender, int senderIsRobot, String senderHeadUrl) {
            this.id = id;
            this.url = url;
            this.bindRUid = bindRUid;
            this.vlen = vlen;
            this.msgTime = msgTime;
            this.sender = sender;
            this.senderIsRobot = senderIsRobot;
            this.senderHeadUrl = senderHeadUrl;
        }
    }
}
