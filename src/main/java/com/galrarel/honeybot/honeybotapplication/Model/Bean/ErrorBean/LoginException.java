package com.galrarel.honeybot.honeybotapplication.Model.Bean.ErrorBean;

/**
 * Unchecked, so callers need not declare it; the code and description travel in public fields
 * beside the message.
 */
public class LoginException extends UnsupportedOperationException {
    public int LOGIN_ERROR_CODE = -1;
    public String LOGIN_ERROR_DESC = null;

    //构造函数
    public LoginException(String error, int code, String desc) {
        //传递参数给父类的构造函数
        super(error);
        LOGIN_ERROR_CODE = code;
        LOGIN_ERROR_DESC = desc;

    }


    /**
     * Leaves out the message passed to super, so log getMessage() separately if it matters.
     */
    @Override
    public String toString() {
        return "LoginException{" +
                "LOGIN_ERROR_CODE=" + LOGIN_ERROR_CODE +
                ", LOGIN_ERROR_DESC='" + LOGIN_ERROR_DESC + '\'' +
                '}';
    }
}
