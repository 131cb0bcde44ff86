/*
 * Decodes CC protobuf payloads sent through the robot. Each parse method returns null for null
 * input or undecodable bytes, after printing the stack trace, so every caller must check for null.
 * splitPacket cuts a pass-through payload into its 4-byte inner command and its body;
 * MsgDispatcher reads that command with readInt and then picks a parser here for the body.
 */
package com.galrarel.honeybot.honeybotapplication.Model.protocol;

import CC_Proto.Cc;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

/**
 * CC_Proto协议解析类
 */

public class ProtoParser {

    /**
     * CC推送过来的状态实体类
     *
     * @param msg CC协议
     * @return 推送过来的状态对象
     */
    public static Cc.PB_PushStatus parsePushStatus(byte[] msg) {
        Cc.PB_PushStatus rsp = null;
        if (msg != null) {
            try {
                // Malformed bytes make parseFrom throw InvalidProtocolBufferException; it is
                // caught and rsp stays null.
                rsp = Cc.PB_PushStatus.parseFrom(msg);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return rsp;
    }

    /**
     * 解析收到的文件列表
     *
     * @param msg CC协议
     * @return 文件列表对象
     */
    public static Cc.PB_RSPFileList parseFileList(byte[] msg) {
        Cc.PB_RSPFileList rsp = null;
        if (msg != null) {
            try {
                rsp = Cc.PB_RSPFileList.parseFrom(msg);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return rsp;
    }

    /**
     * @param msg CC协议
     * @return 推送过来的事件对象
     */
    public static Cc.PB_Notice parseNotice(byte[] msg) {
        Cc.PB_Notice notice = null;
        if (msg != null) {
            try {
                notice = Cc.PB_Notice.parseFrom(msg);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return notice;
    }

    /**
     * 解析视频回包
     *
     * @param msg CC协议
     * @return 视频回包对象
     */
    public static Cc.PB_VideoRespone parseVideoResponse(byte[] msg) {
        Cc.PB_VideoRespone response = null;
        if (msg != null) {
            try {
                response = Cc.PB_VideoRespone.parseFrom(msg);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * @param rsp CC协议
     * @return 删除文件的回包对象
     */
    public static Cc.PB_DelFileRsp parseDelFileRsp(byte[] rsp) {
        Cc.PB_DelFileRsp resp = null;
        if (rsp != null) {
            try {
                resp = Cc.PB_DelFileRsp.parseFrom(rsp);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }

        return resp;
    }

    /**
     * Returns [cmd, body]. With 6 bytes {0,0,0,5,a,b} it gives cmd {0,0,0,5} and body {a,b}. With
     * exactly 4 bytes the body is null. With fewer than 4, the cmd tail stays zero. Null input
     * throws inside the try and yields an empty list.
     */
    public static List<byte[]> splitPacket(byte[] rsp) {

        List<byte[]> splitList = new ArrayList<>();
        byte[] cmd = new byte[4];
        byte[] body = null;
        try {
            for (int i = 0; i < rsp.length; i++) {
                if (i < 4) { //前4字节
                    cmd[i] = rsp[i];
                } else { //其余字节

                    if (body == null) {
                        body = new byte[rsp.length - 4];
                    }
                    body[i - 4] = rsp[i];
                }
            }
            splitList.add(cmd);
            splitList.add(body);
        } catch (Exception ignore) {
        }
        return splitList;
    }


}
