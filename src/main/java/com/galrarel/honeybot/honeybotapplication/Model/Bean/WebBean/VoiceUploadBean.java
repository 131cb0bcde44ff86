/*
 * A plain data holder for the server's reply to a voice upload, with a getter and a setter for
 * each field. It carries the success flag, the voice id, the uploader's id, the sender's id,
 * whether the sender is a robot, and the bound robot id. toString prints all six fields for
 * logging.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean;

public class VoiceUploadBean {
    /**
     * senderIsRobot is an int rather than a boolean, and nothing here limits it to particular
     * values.
     */
    private int success,uid,senderUid,senderIsRobot,bindRUid;
    private String vid;

    public int getBindRUid() {
        return bindRUid;
    }

    public int getSenderIsRobot() {
        return senderIsRobot;
    }

    public int getSenderUid() {
        return senderUid;
    }

    public int getSuccess() {
        return success;
    }

    public int getUid() {
        return uid;
    }

    public String getVid() {
        return vid;
    }

    public void setBindRUid(int bindRUid) {
        this.bindRUid = bindRUid;
    }

    public void setSenderIsRobot(int senderIsRobot) {
        this.senderIsRobot = senderIsRobot;
    }

    public void setSenderUid(int senderUid) {
        this.senderUid = senderUid;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    @Override
    public String toString() {
        // Fields are printed with vid second, right after success, not in declaration order.
        return "VoiceUploadBean{" +
                "success=" + success +
                ", vid='" + vid + '\'' +
                ", uid=" + uid +
                ", senderUid=" + senderUid +
                ", senderIsRobot=" + senderIsRobot +
                ", bindRUid=" + bindRUid +
                '}';
    }
}
