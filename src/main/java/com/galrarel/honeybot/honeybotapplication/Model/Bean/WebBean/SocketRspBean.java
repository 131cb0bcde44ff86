/*
 * Pairs a success flag with the returned bytes; the array reference is kept as given, not copied.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean;

//兼容反馈实体
public class SocketRspBean {


    public boolean isSuccess = false;  //是否执行成功 or 是执行的什么指令

    //获取到的数据
    public byte[] bytes = null;

    public SocketRspBean(boolean bSuc, byte[] bDat) {
        isSuccess = bSuc;
        bytes = bDat;
    }
}
