/*
 * Wraps each robot command as an RxJava Observable built on BgService.sendRequest and MsgBuilder.
 * Each method sends one message with a fixed pair of numeric arguments, then reduces the response
 * to a value. That value is a Boolean, a parsed protobuf, or a null item when the call failed.
 * Failures come out as false or null items rather than Observable errors. Some methods also write
 * into the shared AppState.currentRobot. fetchPushStatus resets that state and publishes it on
 * AppState.robotSubject whenever no status could be read. getPushStatus and getFileList add
 * retries on top of their fetch methods.
 */
package com.galrarel.honeybot.honeybotapplication.Model.account;

import CC_Proto.Cc;

import rx.Observable;

import com.raldalix.common.utils.LogUtils;
import com.galrarel.honeybot.honeybotapplication.Model.Service.BgService;
import com.galrarel.honeybot.honeybotapplication.Model.protocol.MsgBuilder;
import com.galrarel.honeybot.honeybotapplication.Model.protocol.ProtoParser;
import com.galrarel.honeybot.honeybotapplication.config.AppState;

import java.util.concurrent.TimeUnit;

public class CcRequests {
    /**
     * Log tag passed to every LogUtils.i call in this class.
     */
    private static String TAG = "CcUtils";

    /**
     * Passed as the first argument of every LogUtils.i call here; it is static and mutable, so one
     * change affects all methods.
     */
    private static boolean logEnabled = true;

    /**
     * Emits true only when a response arrives and its isSuccess flag is set. A null or
     * unsuccessful response emits false instead of an error, so subscribers must check the value.
     */
    public static Observable<Boolean> play(Cc.EMediaType type, String url, String voiceText) {
        return BgService.sendRequest(MsgBuilder.buildPlay(type, url, voiceText), 1, 201)
                .flatMap(rsp -> {
                    if (rsp != null && rsp.isSuccess) {
                        return Observable.just(true);
                    }
                    return Observable.just(false);
                });
    }

    /**
     * Same success reduction as play: only a non-null, successful response maps to true.
     */
    public static Observable<Boolean> moveControl(Cc.EMoveDirection direction) {
        return BgService.sendRequest(MsgBuilder.buildMoveCtrl(direction), 3, -199)
                .flatMap(rsp -> {
                    if (rsp != null && rsp.isSuccess) {
                        return Observable.just(true);
                    }
                    return Observable.just(false);
                });
    }

    /**
     * Emits the parsed video response, or a null item when the send failed or ProtoParser returned
     * null. Subscribers must null-check rather than rely on onError.
     */
    public static Observable<Cc.PB_VideoRespone> startVideo(int phoneUid) {
        return BgService.sendRequest(MsgBuilder.buildVideoStart(phoneUid), 21, 22)
                .flatMap(rsp -> {
                    if (rsp != null && rsp.isSuccess) {
                        Cc.PB_VideoRespone pbVideoRespone = ProtoParser.parseVideoResponse(rsp.bytes);
                        if (pbVideoRespone != null) {
                            LogUtils.i(logEnabled, TAG, "videoRespone:\n" + pbVideoRespone.toString());
                            return Observable.just(pbVideoRespone);
                        }
                    }
                    return Observable.just(null);
                });
    }

    /**
     * Uses the same numeric arguments and parser as startVideo and differs only in the message
     * built and the log label; failures also emit a null item.
     */
    public static Observable<Cc.PB_VideoRespone> monitorVideo(int phoneUid) {
        return BgService.sendRequest(MsgBuilder.buildVideoMonitor(phoneUid), 21, 22)
                .flatMap(rsp -> {
                    if (rsp != null && rsp.isSuccess) {
                        Cc.PB_VideoRespone pbVideoRespone = ProtoParser.parseVideoResponse(rsp.bytes);
                        if (pbVideoRespone != null) {
                            LogUtils.i(logEnabled, TAG, "videoMonitor:\n" + pbVideoRespone.toString());
                            return Observable.just(pbVideoRespone);
                        }
                    }
                    return Observable.just(null);
                });
    }

    /**
     * Reports only whether the send succeeded; no local state is updated, so callers must record
     * the flag themselves.
     */
    public static Observable<Boolean> setWatchNotice(boolean flag) {
        return BgService.sendRequest(MsgBuilder.buildWatchNotice(flag), 13, -199)
                .flatMap(rsp -> {
                    if (rsp != null && rsp.isSuccess) {
                        return Observable.just(true);
                    }
                    return Observable.just(false);
                });
    }

    /**
     * Same numeric arguments and shape as setWatchNotice, with a different message; no local state
     * is changed.
     */
    public static Observable<Boolean> setCallNotice(boolean flag) {
        return BgService.sendRequest(MsgBuilder.buildCallNotice(flag), 13, -199)
                .flatMap(rsp -> {
                    if (rsp != null && rsp.isSuccess) {
                        return Observable.just(true);
                    }
                    return Observable.just(false);
                });
    }

    public static Observable<Boolean> setNickName(String nickName) {
        // A null name short-circuits to false without sending anything.
        if (nickName == null) {
            return Observable.just(false);
        }

        return BgService.sendRequest(MsgBuilder.buildNickName(nickName), 13, 113)
                .flatMap(rsp -> {
                    if (rsp != null && rsp.isSuccess) {
                        // The cached robot name is written only after the robot confirms, so a
                        // failed request leaves the old name in place.
                        AppState.currentRobot.nickName = nickName;
                        return Observable.just(true);
                    }
                    return Observable.just(false);
                });
    }

    public static Observable<Boolean> deleteFile(String id) {
        // A null or empty id yields false with no request sent.
        if (id == null || id.length() == 0) {
            return Observable.just(false);
        }

        return BgService.sendRequest(MsgBuilder.buildDelFile(id), 10, 110)
                .flatMap(rsp -> {
                    if (rsp != null && rsp.isSuccess) {
                        Cc.PB_DelFileRsp pbDelFileRsp = ProtoParser.parseDelFileRsp(rsp.bytes);
                        // Success needs both the transport flag and the parsed reply's own
                        // isSucceed; a transport success whose reply says failure still emits
                        // false.
                        if (pbDelFileRsp != null && pbDelFileRsp.getIsSucceed()) {
                            LogUtils.i(logEnabled, TAG, "pbDelFileRsp:\n" + pbDelFileRsp.toString());
                            return Observable.just(true);
                        }
                    }
                    return Observable.just(false);
                });
    }

    /**
     * Tries fetchPushStatus and, if it produced null, makes exactly one more attempt. A second
     * failure passes null through to the subscriber.
     */
    public static Observable<Cc.PB_PushStatus> getPushStatus() {
        return fetchPushStatus()
                .flatMap(pbPushStatus -> {
                    if (pbPushStatus == null) {
                        // delay shifts the retry's emission by one second. Because fetchPushStatus
                        // resets AppState on each failure, a double failure resets and publishes
                        // twice.
                        return fetchPushStatus().delay(1L, TimeUnit.SECONDS);
                    }

                    return Observable.just(pbPushStatus);
                });
    }

    /**
     * Sends the status request and parses the reply. The second map converts any failure into a
     * reset of AppState.currentRobot plus a push on robotSubject.
     */
    public static Observable<Cc.PB_PushStatus> fetchPushStatus() {
        return BgService.sendRequest(MsgBuilder.buildGetStatus(), 4, 5)
                .map(rsp -> {
                    if (rsp != null && rsp.isSuccess) {
                        Cc.PB_PushStatus pbPushStatus = ProtoParser.parsePushStatus(rsp.bytes);
                        // isOnline is set as soon as a successful transport reply arrives, before
                        // parsing. A parse failure then reaches the reset below and flips it back
                        // to false.
                        AppState.currentRobot.isOnline = true;
                        if (pbPushStatus != null) {
                            LogUtils.i(logEnabled, TAG, "pushStatus:" + pbPushStatus.toString());
                            return pbPushStatus;
                        }
                    }
                    return null;
                }).map(pbPushStatus -> {
                    if (pbPushStatus == null) {
                        AppState.currentRobot.doing = "";
                        AppState.currentRobot.detail = "";
                        AppState.currentRobot.usedStorage = 0;
                        AppState.currentRobot.isOnline = false;
                        AppState.currentRobot.electricity = -1;
                        // Subscribers of robotSubject are notified only on this failure path; a
                        // successful status is not published here.
                        AppState.robotSubject.onNext(AppState.currentRobot);
                    }
                    return pbPushStatus;
                });
    }

    /**
     * Allows up to three attempts in total: each flatMap refetches only when the previous result
     * was null. After three failures the null item reaches the subscriber.
     */
    public static Observable<Cc.PB_RSPFileList> getFileList(int seqNo) {
        return fetchFileList(seqNo)
                .flatMap(pbObject -> {
                    if (pbObject == null) {
                        return fetchFileList(seqNo);
                    }
                    return Observable.just(pbObject);
                })
                .flatMap(pbObject -> {
                    if (pbObject == null) {
                        return fetchFileList(seqNo);
                    }
                    return Observable.just(pbObject);
                });
    }

    /**
     * Emits the parsed file list for seqNo, or a null item on send or parse failure; getFileList
     * relies on that null to trigger its retries.
     */
    private static Observable<Cc.PB_RSPFileList> fetchFileList(int seqNo) {
        return BgService.sendRequest(MsgBuilder.buildGetFileList(seqNo), 8, 9)
                .flatMap(rsp -> {
                    if (rsp != null && rsp.isSuccess) {
                        Cc.PB_RSPFileList pbRspFileList = ProtoParser.parseFileList(rsp.bytes);
                        if (pbRspFileList != null) {
                            LogUtils.i(logEnabled, TAG, "pbRspFileList:\n" + pbRspFileList.toString());
                            return Observable.just(pbRspFileList);
                        }
                    }
                    return Observable.just(null);
                });
    }

    /**
     * Identical to play with audio type, an empty url and the fixed text "STORY_MACHINE", so the
     * result follows the same true/false rule.
     */
    public static Observable<Boolean> playStoryMachine() {
        return BgService.sendRequest(MsgBuilder.buildPlay(Cc.EMediaType.E_Audio, "", "STORY_MACHINE"), 1, 201)
                .flatMap(rsp -> {
                    if (rsp != null && rsp.isSuccess) {
                        return Observable.just(true);
                    }
                    return Observable.just(false);
                });
    }
}
