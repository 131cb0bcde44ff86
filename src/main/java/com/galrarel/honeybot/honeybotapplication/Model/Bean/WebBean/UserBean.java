/*
 * Mutable profile of a user: id, names, contact details, chat account and default robot uid. Unset
 * values are -1 or empty strings, and mobileCode defaults to 86.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean;

public class UserBean {
    /**
     * uid : 6
     * nickName : 乖乖猫
     * relation : 21312121
     * avatar :
     * sex : 2
     * email :
     * mobileCode : 86
     * easeAccount : 2312321
     * easePassword : 234234
     * defaultRobotuid : 7
     */
    public int uid = -1;
    public String nickName = "";
    public String relation = "";
    public String avatar = "";
    public int sex = -1;
    public String email = "";
    /**
     * 86 is both the initial value and the value clean() restores.
     */
    public int mobileCode = 86;
    public String phoneNum = "";
    public String easeAccount = "";
    public String easePassword = "";

    /**
     * Starts at -1 and goes back to -1 on clean().
     */
    public int defaultRobotuid = -1;



    /**
     * Restores every field except uid to its initializer value, so a cleared bean still reports
     * its previous uid.
     */
    public void clean()
    {
        nickName = "";
        relation = "";
        avatar = "";
        sex = -1;
        email = "";
        mobileCode = 86;
        phoneNum = "";
        easeAccount = "";
        easePassword = "";
        defaultRobotuid = -1;
    }
    @Override
    public String toString() {
        return "UserBean{" +
                "uid=" + uid +
                ", nickName='" + nickName + '\'' +
                ", relation='" + relation + '\'' +
                ", avatar='" + avatar + '\'' +
                ", sex=" + sex +
                ", email='" + email + '\'' +
                ", mobileCode=" + mobileCode +
                ", phoneNum='" + phoneNum + '\'' +
                ", easeAccount='" + easeAccount + '\'' +
                ", easePassword='" + easePassword + '\'' +
                ", defaultRobotuid=" + defaultRobotuid +
                '}';
    }
}
