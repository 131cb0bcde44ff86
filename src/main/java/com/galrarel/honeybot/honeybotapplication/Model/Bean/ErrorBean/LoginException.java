/*
 * Unchecked login error that carries a numeric code and a description besides its message.
 * getMessage returns the error text, yet toString prints only the code and description.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Bean.ErrorBean;

public class LoginException extends UnsupportedOperationException {
    public int errorCode = -1;
    public String errorDesc = null;

    //构造函数
    public LoginException(String error, int code, String desc) {
        //传递参数给父类的构造函数
        super(error);
        errorCode = code;
        errorDesc = desc;

    }


    @Override
    public String toString() {
        return "LoginException{" +
                "errorCode=" + errorCode +
                ", errorDesc='" + errorDesc + '\'' +
                '}';
    }
}
