package com.galrarel.honeybot.honeybotapplication.Model.protocol;

import CC_Proto.Cc;

import CS_Proto.Cs;

import com.google.protobuf.ByteString;
import com.galrarel.honeybot.honeybotapplication.config.AppState;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * CC_Proto请求构造类
 */

public class MsgBuilder {

    /**
     * 构造按住移动消息
     *
     * @param moveCmd 移动指令
     * @return 构造后的byte数组
     */
    public static ByteBuffer buildMoveCtrl(Cc.EMoveDirection moveCmd) {

        Cc.PB_MoveCtrl moveCtrl = Cc.PB_MoveCtrl.newBuilder()
                .setDirection(moveCmd)
                .build();

        byte[] ccMsg = moveCtrl.toByteArray();
        // Command 3 is also the sign, and MsgDispatcher completes codes 1, 2, 3 and 13 on
        // the transfer confirmation alone.
        ccMsg = wrapTransMsg(3, ccMsg, 3);

        return ByteBuffer.wrap(ccMsg);
    }

    /**
     * 构造获取机器人状态消息
     *
     * @return 构造后的byte数组
     */
    public static ByteBuffer buildGetStatus() {

        Cc.PB_GetStatus getStatusMsg = Cc.PB_GetStatus.newBuilder()
                .build();

        // 4 is outside the confirmation shortcut, so the request waits for a 202 reply whose CC
        // command is 4.
        int CMD = 4;

        byte[] ccMsg = getStatusMsg.toByteArray();
        ccMsg = wrapTransMsg(CMD, ccMsg, CMD);

        return ByteBuffer.wrap(ccMsg);
    }

    /**
     * 构造我的视频列表消息
     *
     * @param num 请求的编号
     * @return 构造后的byte数组
     */
    public static ByteBuffer buildGetFileList(int num) {

        // The number is sent as a decimal string, so 3 becomes "3".
        Cc.PB_GetFileList getFileList = Cc.PB_GetFileList.newBuilder()
                .setNum("" + num)
                .build();


        byte[] ccMsg = getFileList.toByteArray();
        ccMsg = wrapTransMsg(8, ccMsg, 8);

        return ByteBuffer.wrap(ccMsg);
    }

    /**
     * 删除文件
     *
     * @param fileList 删除的列表
     * @return 构造后的byte数组
     */
    public static ByteBuffer buildDelFile(String fileList) {

        Cc.PB_DelFile delFile = Cc.PB_DelFile.newBuilder()
                .setFileUriList(fileList)
                .build();

        byte[] ccMsg = delFile.toByteArray();
        ccMsg = wrapTransMsg(10, ccMsg, 10);

        return ByteBuffer.wrap(ccMsg);
    }

    /**
     * @param mediaType 媒体类型
     * @param url       link
     * @param title     标题
     * @return 构造后的byte数组
     */
    public static ByteBuffer buildPlay(Cc.EMediaType mediaType, String url, String title) {

        Cc.PB_Play play = Cc.PB_Play.newBuilder()
                .setMediaType(mediaType)
                .setPlatform("")
                .setLocation(url)
                .setSpecial("")
                .setTitle(title)
                .build();


        byte[] ccMsg = play.toByteArray();
        ccMsg = wrapTransMsg(1, ccMsg, 1);

        return ByteBuffer.wrap(ccMsg);
    }

    /**
     * 提醒开关的消息体
     *
     * @param watchNotice 是否开启提醒
     * @return 构造后的byte数组
     */
    public static ByteBuffer buildWatchNotice(boolean watchNotice) {

        Cc.PB_Options.Builder builder = Cc.PB_Options.newBuilder();
        // Booleans go as the strings "true" or "false". Watch, call and nickname messages all use
        // code 13, and each sets only its own PB_Options field.
        builder.setWatchNotice(String.valueOf(watchNotice));
        byte[] ccMsg = builder.build().toByteArray();
        ccMsg = wrapTransMsg(13, ccMsg, 13);

        return ByteBuffer.wrap(ccMsg);
    }

    /**
     * 呼叫提醒开关的消息体
     *
     * @param call 是否呼叫提醒
     * @return 构造后的byte数组
     */
    public static ByteBuffer buildCallNotice(boolean call) {

        Cc.PB_Options.Builder builder = Cc.PB_Options.newBuilder();
        builder.setCallNotice(String.valueOf(call));
        byte[] ccMsg = builder.build().toByteArray();
        ccMsg = wrapTransMsg(13, ccMsg, 13);

        return ByteBuffer.wrap(ccMsg);
    }

    /**
     * 修改机器人昵称
     *
     * @param nickName 新的昵称
     * @return 构造后的byte数组
     */
    public static ByteBuffer buildNickName(String nickName) {

        Cc.PB_Options.Builder builder = Cc.PB_Options.newBuilder();
        builder.setNickName(nickName);
        byte[] ccMsg = builder.build().toByteArray();
        ccMsg = wrapTransMsg(13, ccMsg, 13);

        return ByteBuffer.wrap(ccMsg);
    }

    /**
     * 开启监控的消息体
     *
     * @param phoneUid phoneUid
     * @return 构造后的byte数组
     */
    public static ByteBuffer buildVideoMonitor(int phoneUid) {

        // Monitor and video call share CC 21 and V_Start. Only the type differs.
        Cc.PB_VideoRequest.Builder builder = Cc.PB_VideoRequest.newBuilder()
                .setPhoneUid(phoneUid)
                .setState(Cc.PB_VideoRequest.VideoState.V_Start);

        builder.setType(Cc.VideoType.V_Monitor);
        byte[] ccMsg = builder.build().toByteArray();
        ccMsg = wrapTransMsg(21, ccMsg, 21);

        return ByteBuffer.wrap(ccMsg);
    }

    /**
     * 开启视频通话
     *
     * @param phoneUid phoneUid
     * @return 构造后的byte数组
     */
    public static ByteBuffer buildVideoStart(int phoneUid) {

        Cc.PB_VideoRequest.Builder builder = Cc.PB_VideoRequest.newBuilder()
                .setPhoneUid(phoneUid)
                .setState(Cc.PB_VideoRequest.VideoState.V_Start);

        builder.setType(Cc.VideoType.V_Comunicate);
        byte[] ccMsg = builder.build().toByteArray();
        ccMsg = wrapTransMsg(21, ccMsg, 21);

        return ByteBuffer.wrap(ccMsg);
    }

    /**
     * 组包成CC转发用SN
     *
     * @param transCmd  cmd
     * @param ccMsg     data
     * @param sign      sign
     * @return 组包后的数据
     */
    public static byte[] wrapTransMsg(int transCmd, byte[] ccMsg, int sign) {

        // The inner CC packet is the 4-byte big-endian command followed by the protobuf body, with
        // no length prefix. ProtoParser.splitPacket reverses this on replies.
        List<byte[]> listCC = new ArrayList<>();
        listCC.add(ByteUtils.intToBytes(transCmd));
        listCC.add(ccMsg);

        ccMsg = ByteUtils.concatBytes(listCC);

        // The 201 confirmation carries the sign back, so the dispatcher can pair it with its
        // request. The target is read from AppState.currentRobot when the message is built.
        Cs.PB_TransMsgReq transMsgReq = Cs.PB_TransMsgReq.newBuilder()
                .setDirectTrans(false)//是否直接发给目标的；CC是透传
                .setTarget(AppState.currentRobot.uid)//目标的UID，即机器人uid
                .setTargetIsRobot(true)
                .setMsg(ByteString.copyFrom(ccMsg))//再次封包
                .setResponse(true)
                .setSign(sign)
                .build();

        // 201 is the CMD on which MsgDispatcher matches transfer requests and their confirmations.
        return RequestBuilder.wrapFrame(1000, 201, transMsgReq.toByteArray());
    }
}
