/*
 * Describes one outgoing socket command. It holds the callback that receives the reply bytes, the
 * parameter buffer, the command number, a transparent-data flag, and the request and response CC
 * values.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean;

import java.nio.ByteBuffer;

/**
 * Socket请求实体
 */
public class SocketRequestBean {

    //具体收到数据的处理
    public SocketCallBack socketCallBack = null;      //返回接口

    //请求参数列表
    public ByteBuffer buffer = null;        //请求参数（无需除去包头包尾）
    public int CMD = -1;                  //命令
    public boolean isTransparent = false;    //是否是透传数据
    public int theReqCmdCC = -1;          //当前的请求命令CC数值
    public int theRspCmdCC = -1;          //当前的返回命令CC数值


    /**
     * Leaves theReqCmdCC and theRspCmdCC at -1; the six-argument constructor sets them.
     */
    public SocketRequestBean(SocketCallBack callback, ByteBuffer b, int cmd, boolean isTransparentFlow) {
        socketCallBack = callback;
        // Only the reference is stored, so later changes the caller makes to the buffer's contents
        // or position show through this request.
        buffer = b;
        CMD = cmd;
        isTransparent = isTransparentFlow;
    }

    public SocketRequestBean(SocketCallBack callback, ByteBuffer b, int cmd, boolean isTransparentFlow, int cc, int rspCc) {
        socketCallBack = callback;
        buffer = b;
        CMD = cmd;
        isTransparent = isTransparentFlow;
        theReqCmdCC = cc;
        theRspCmdCC = rspCc;
    }


    @Override
    public String toString() {
        return "SocketRequestBean{" +
                "socketCallBack=" + socketCallBack +
                ", buffer=" + buffer +
                ", CMD=" + CMD +
                ", isTransparent=" + isTransparent +
                ", theReqCmdCC=" + theReqCmdCC +
                ", theRspCmdCC=" + theRspCmdCC +
                '}';
    }

    /**
     * Implementations receive the raw reply as a byte array.
     */
    public interface SocketCallBack {
        //回调函数
        abstract void onReceive(byte[] receiveBytes);
    }
}
