/*
 * Mutable holder for one robot's profile, chat account, online state, battery and storage figures,
 * activity and mood. Fields start at sentinel defaults: -1 for uid, sex and electricity, empty
 * strings, and zero counts. clean() restores exactly those defaults so the same object can be
 * reused.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean;

/**
 * 学童的信息
 */


public class RobotBean {
    /**
     * uid : 6
     * nickName : 乖乖猫
     * relation : 21312121
     * avatar :
     * sex : 2
     * easeAccount : 2312321
     * easePassword : 234234
     * easeGroup : 2123231
     * isOnline : true
     */
    public int uid = -1;
    public String nickName = "";
    public String relation = "";
    public String avatar = "";
    public int sex = -1;
    public String easeAccount ="";
    public String easePassword ="";
    public String easeGroup ="";//该机器人的独立群id
    public boolean isOnline = false;  //该机器人的在线离线状态

    /**
     * Starts and resets at -1, outside the 0–100 percentage range, so it cannot be mistaken for a
     * percentage value.
     */
    public int electricity = -1;   //蜂蜜包电量  百分比
    public int storage = 0;    //蜂蜜包容量    单位M
    public int usedStorage = 0;    //蜂蜜包已用容量    单位M

    public String doing = "";
    public String detail = "";
    public int emotion = 0;    // 心情
    public String birthday = "";

    /**
     * Resets every field, uid included, to the same value as its initializer. Any field added
     * later must also be reset here to keep that match.
     */
    public void clean()
    {
        uid = -1;
        nickName = "";
        avatar = "";
        sex = -1;
        easeAccount ="";
        easePassword ="";
        easeGroup ="";
        isOnline = false;
        relation = "";
        electricity = -1;
        storage = 0;
        usedStorage = 0;
        doing = "";
        detail = "";
        emotion = 0;
        birthday = "";
    }

    @Override
    public String toString() {
        return "RobotBean{" +
                "uid=" + uid +
                ", nickName='" + nickName + '\'' +
                ", relation='" + relation + '\'' +
                ", avatar='" + avatar + '\'' +
                ", sex=" + sex +
                ", easeAccount='" + easeAccount + '\'' +
                ", easePassword='" + easePassword + '\'' +
                ", easeGroup='" + easeGroup + '\'' +
                ", isOnline=" + isOnline +
                ", electricity=" + electricity +
                ", storage=" + storage +
                ", usedStorage=" + usedStorage +
                ", doing='" + doing + '\'' +
                ", detail='" + detail + '\'' +
                ", emotion=" + emotion +
                ", birthday='" + birthday + '\'' +
                '}';
    }
}
