/*
 * Routes each incoming server packet by its command word. MessageParser splits the packet into
 * frames, and frame 1 is read as a big-endian int command. Logout (5), bind change (116) and robot
 * login (6) are handled at once. Every other command is matched against BgService.pendingRequests,
 * the shared list of outstanding requests: a matched request gets its callback and is removed. An
 * unmatched 202 pass-through for the current robot is handled as a status or notice push. The two
 * remove methods prune the same list, and any exception thrown while dispatching is caught and
 * logged, so the packet is dropped.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Service;

import CS_Proto.Cs;

import com.raldalix.common.utils.LogUtils;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.SocketRequestBean;
import com.galrarel.honeybot.honeybotapplication.Model.protocol.ByteUtils;
import com.galrarel.honeybot.honeybotapplication.Model.protocol.MessageParser;
import com.galrarel.honeybot.honeybotapplication.Model.protocol.ProtoParser;
import com.galrarel.honeybot.honeybotapplication.config.AppState;

import java.util.List;

/**
 * 消息主动请求、转发管理类
 */

public class MsgDispatcher {

    private boolean logEnabled = true;

    private String tag = "SocketMsgManager";

    //删除指定CMD类型的请求
    public void removeRequestByCmd(int cmd) {
        // The index steps back after each removal so the element that shifts into slot i is still
        // checked; with CMDs [7,7,9] and cmd 7, both 7s go and 9 stays.
        for (int i = 0; i < BgService.pendingRequests.size(); i++) {
            if (BgService.pendingRequests.get(i).CMD == cmd) {
                BgService.pendingRequests.remove(i);
                i--;
            }
        }
    }

    //删除指定的CC请求
    public void removeTransRequest(int requestCode, int responseCode) {
        for (int i = 0; i < BgService.pendingRequests.size(); i++) {
            SocketRequestBean msgRequest = BgService.pendingRequests.get(i);
            // Only CMD 201 entries are candidates, and both the request code and the expected
            // response code must match.
            if (msgRequest.CMD == 201) {
                if (msgRequest.theReqCmdCC == requestCode && msgRequest.theRspCmdCC == responseCode) {
                    BgService.pendingRequests.remove(i);
                    i--;
                }
            }
        }

    }

    /**
     * 收到消息后，根据cmd进行分发
     *
     * @param response 收到的消息
     */
    public void dispatchMsg(byte[] response) {

        try {
            // Index 1 holds the command and index 2 the body; a packet with fewer frames throws
            // here or below and ends in the outer catch.
            List<byte[]> frameList = MessageParser.splitFrames(response);

            byte[] cmd = frameList.get(1);
            int cmdInt = ByteUtils.readInt(cmd, 0);

            LogUtils.i(logEnabled, tag, "dispatchMsg1:CMD:" + cmdInt);

            // Cases 5, 116 and 6 act without looking at pending requests; every other command goes
            // through request matching in default.
            switch (cmdInt) {

                case 5://登出
                    BgService.logOut();
                    break;

                case 116:
                    AppState.onBindChangeNotify(MessageParser.parseBindChangeNotify(frameList.get(2)));
                    break;

                case 6:
                    AppState.onRobotLogin(MessageParser.parseLoginNotify(frameList.get(2)));
                    break;

                default:
                    //请求转发类

                    LogUtils.i(logEnabled, tag, "dispatchMsg2:requestSize:" + BgService.pendingRequestCount());

                    // These stay null and -1 unless a 202 is decoded for the current robot, so the
                    // matching loop and the push switch then see no inner command.
                    Cs.PB_GetTrans transMsg = null;
                    int transCmd = -1;
                    List<byte[]> transFrames = null;
                    if (cmdInt == 202) {
                        try {
                            transMsg = MessageParser.parseGetTrans(frameList.get(2));
                            if (transMsg != null) {
                                // A pass-through for a robot other than AppState.currentRobot is
                                // only logged and never unpacked, so it cannot complete a request.
                                if (transMsg.getTarget() == AppState.currentRobot.uid) {
                                    // The inner payload splits into a 4-byte inner command (frame
                                    // 0) and its body (frame 1).
                                    transFrames = ProtoParser.splitPacket(transMsg.getMsg().toByteArray());
                                    transCmd = ByteUtils.readInt(transFrames.get(0), 0);
                                    LogUtils.i(logEnabled, tag, "dispatchMsg2.1，CC透传：" + transCmd);
                                } else {
                                    LogUtils.i(logEnabled, tag, "dispatchMsg2.1，CC透传：收到非默认机器人的透传:" + transMsg.getTarget());
                                }
                            }
                        } catch (Exception e) {
                            // A failed decode resets all three values so a half-decoded packet
                            // cannot match a request.
                            LogUtils.i(logEnabled, tag, "dispatchMsg2.1:error:" + e.getMessage());
                            transMsg = null;
                            transCmd = -1;
                            transFrames = null;
                        }
                    }
                    // Every completing path returns, so one packet completes at most one pending
                    // request, the first match in list order.
                    for (int i = 0; i < BgService.pendingRequests.size(); i++) {
                        SocketRequestBean request = BgService.pendingRequests.get(i);
                        // Transparent requests are looked at only for 201 confirmations or 202
                        // pass-throughs; they are never matched by plain command.
                        if (request.isTransparent || cmdInt == 202) {//透传类消息
                            if (request.isTransparent && cmdInt == 201) {//收到CC的转发确认消息
                                Cs.PB_TransMsgRsp transRsp = MessageParser.parseTransMsgRsp(frameList.get(2));
                                // The sign echoed by the confirmation is compared with the
                                // request's theReqCmdCC; MsgBuilder sets the sign equal to the
                                // inner command.
                                if (transRsp != null && transRsp.getSign() == request.theReqCmdCC) {
                                    LogUtils.i(logEnabled, tag, "dispatchMsg2.3，CC透传：\n" + transRsp.toString());

                                    // On success, request codes 1, 2, 3 and 13 are finished by the
                                    // confirmation alone with the fixed bytes {1,2}; any other
                                    // code returns here but stays pending for its 202 reply.
                                    if (transRsp.getSuccess()) {
                                        byte[] ccData = new byte[]{0x01, 0x02};//成功时回调{1,2}
                                        switch (request.theReqCmdCC) {
                                            case 1:
                                            case 2:
                                            case 3:
                                            case 13:
                                                request.socketCallBack.onReceive(ccData);
                                                // onReceive runs before the removal, so the index is
                                                // checked against the current size.
                                                if (i < BgService.pendingRequests.size()) {
                                                    BgService.pendingRequests.remove(i);
                                                }
                                                break;
                                        }
                                        return;
                                    } else {//其他状态时为失败
                                        // A failed confirmation drops the request without calling
                                        // its callback.
                                        if (i < BgService.pendingRequests.size()) {
                                            BgService.pendingRequests.remove(i);
                                            return;
                                        }
                                    }
                                }
                            } else if (request.CMD == 201 && request.socketCallBack != null) {
                                // A 201 request completes when the inner command of a 202 equals
                                // its theRspCmdCC; for example theRspCmdCC 8 is met by inner
                                // command 8, and the callback gets the inner body.
                                if (transFrames != null && transFrames.size() >= 1 && transCmd == request.theRspCmdCC) {
                                    request.socketCallBack.onReceive(transFrames.get(1));
                                    if (i < BgService.pendingRequests.size()) {
                                        BgService.pendingRequests.remove(i);
                                    }
                                    return;
                                }
                            }
                        } else {//普通类消息
                            // A plain request is removed on a command match even when it has no
                            // callback.
                            if (request.CMD == cmdInt) {
                                if (request.socketCallBack != null) {
                                    request.socketCallBack.onReceive(frameList.get(2));
                                }
                                if (i < BgService.pendingRequests.size()) {
                                    BgService.pendingRequests.remove(i);
                                }
                                return;
                            }
                        }

                    }

                    // Reached only when no request matched. A 1 reply is only logged, and a 202
                    // becomes a push.
                    switch (ByteUtils.readInt(frameList.get(1), 0)) {
                        case 1:
                            Cs.PB_MLoginRsp rsp = MessageParser.parseMLoginRsp(frameList.get(2));
                            LogUtils.e(logEnabled, tag, "dispatchMsg:没有找到此消息！:\n" + rsp.toString() + BgService.pendingRequestCount());
                            break;
                        case 202:
                            //透传推送
                            LogUtils.i(logEnabled, tag, "dispatchMsg3:收到透传推送！" + transCmd + "，requestSize:" + BgService.pendingRequestCount());
                            if (transMsg != null && transMsg.getTarget() == AppState.currentRobot.uid) {
                                // Inner command 5 updates robot status and 14 is passed to
                                // BgService as a notice; other inner commands are dropped.
                                switch (transCmd) {
                                    case 5:
                                        AppState.updateRobotStatus(ProtoParser.parsePushStatus(transFrames.get(1)));
                                        break;
                                    case 14:
                                        BgService.dispatchNotice(ProtoParser.parseNotice(transFrames.get(1)));
                                        break;
                                }
                            }
                    }
                    break;
            }
        } catch (Exception e) {
            LogUtils.e(logEnabled, tag, "dispatchMsg:error:" + (e.getMessage() == null ? "null" : e.getMessage()));
        }

    }

}
