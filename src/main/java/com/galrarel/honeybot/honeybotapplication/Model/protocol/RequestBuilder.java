/*
 * Builds outgoing frames for each client request and returns them as `ByteBuffer`s. A builder
 * first makes a body: either a protobuf message serialized with `toByteArray` or a fixed raw byte
 * array. `wrapFrame` then combines that body with a command id and a `cmdSeq` value, and the
 * result is wrapped with `ByteBuffer.wrap`, which shares the array and starts at position 0.
 * Several builders read shared state at call time: `AppState.getCorrectedTime()`,
 * `AppState.currentRobot` and a stored `SpUtils` value. Callers must therefore set that state
 * before building the request.
 */
package com.galrarel.honeybot.honeybotapplication.Model.protocol;

import CS_Proto.Cs;

import android.content.Context;

import com.raldalix.common.utils.CryptoUtils;
import com.raldalix.common.utils.DeviceUtils;
import com.raldalix.common.utils.HexUtils;
import com.raldalix.common.utils.SpUtils;
import com.galrarel.honeybot.honeybotapplication.config.AppState;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestBuilder {

    public static ByteBuffer adPacket(){
        // The body is a single raw byte, not a protobuf message.
        byte[] data = new byte[]{1};
        int cmdSeq = 508;
        byte[] body = wrapFrame(123, cmdSeq, data);
        ByteBuffer byteBuffer = ByteBuffer.wrap(body);

        return byteBuffer;
    }

    public static ByteBuffer timestampPacket() {
        long value = 12;
        // The body is a `PB_GetTimestampRsp` carrying a fixed time of 12, serialized like the
        // other messages.
        Cs.PB_GetTimestampRsp req = Cs.PB_GetTimestampRsp.newBuilder().setTime(value).build();
        byte[] data = req.toByteArray();
        int cmdSeq = 305;
        byte[] body = wrapFrame(123, cmdSeq, data);
        ByteBuffer byteBuffer = ByteBuffer.wrap(body);

        return byteBuffer;
    }

    public static ByteBuffer bindMListPacket(int uid) {
        Cs.PB_GetBindMListReq req = Cs.PB_GetBindMListReq.newBuilder().setUid(uid).build();
        byte[] data = req.toByteArray();
        int cmdSeq = 106;
        byte[] body = wrapFrame(123, cmdSeq, data);
        ByteBuffer byteBuffer = ByteBuffer.wrap(body);

        return byteBuffer;
    }

    //relink
    public static ByteBuffer relinkPacket(int uid, String session){
        //relink
        Cs.PB_RelinkReq req = Cs.PB_RelinkReq.newBuilder()
                .setUid(uid)
                .setIsRobot(false)
                .setPlatform(Cs.EPlatformType.E_Platform_Mobile_Android)
                .setSession(session)
                .build();
        // `isRobot` is fixed to false and the platform to Android. Protobuf Java setters throw
        // `NullPointerException` on null, so a null `session` fails while building.
        byte[] data = req.toByteArray();
        int cmdSeq = 4;
        byte[] body = wrapFrame(123, cmdSeq, data);
        ByteBuffer byteBuffer = ByteBuffer.wrap(body);

        return byteBuffer;
    }

    //reportOpV2Rsp
    public static ByteBuffer reportOpPacket(Context context, String function, String op){
        //reportOpV2Rsp
        Cs.PB_ReportOpV2Req req = Cs.PB_ReportOpV2Req.newBuilder()
                .setOsVersion(DeviceUtils.getOsVersion(context.getApplicationContext()))
                .setFunction(function)
                .setOperation(op)
                .setOpTime((long) (System.currentTimeMillis()*0.001))
                .setPlatform(Cs.EPlatformType.E_Platform_Mobile_Android)
                .build();
        // `opTime` above is the current milliseconds times 0.001 cast to long, so whole seconds
        // truncated toward zero: 12345 ms gives 12.
        byte[] data = req.toByteArray();
        int cmdSeq = 404;
        byte[] body = wrapFrame(123, cmdSeq, data);
        ByteBuffer byteBuffer = ByteBuffer.wrap(body);

        return byteBuffer;
    }

    //setUsetInfo
    public static ByteBuffer setUserInfoPacket(String newInfo, Cs.EUserInfoType infoType){
        //setUsetInfo
        Cs.PB_SetUserInfoReq.Builder req = Cs.PB_SetUserInfoReq.newBuilder();
        // A null `newInfo` throws at `setNewInfo`, since protobuf string setters reject null.
        req.setNewInfo(newInfo).setInfoType(infoType);
        byte[] data = req.build().toByteArray();
        int cmdSeq = 102;
        byte[] body = wrapFrame(123, cmdSeq, data);
        ByteBuffer byteBuffer = ByteBuffer.wrap(body);

        return byteBuffer;
    }

    //setPsw
    public static ByteBuffer setPswPacket(String psw, String newPsw){
        // The plain password is never placed in the request. The `psw` field is hex(md5(time +
        // hex(md5(psw)) + rand)), where `rand` is the fixed alphabet followed by `time` and the
        // current `nanoTime`.
        long time = AppState.getCorrectedTime();
        String str = "0123456789abcdefghijklmnopqrstouwxyz";
        String rand = str+time+System.nanoTime();
        String md5 = HexUtils.bytesToHex(CryptoUtils.md5(psw));
        // String concatenation renders `time` in decimal: for time 1000 the hashed text is "1000",
        // then the 32-character hex digest, then `rand`. The same `time` and `rand` go into the
        // `time` and `salt` fields, while `newPsw` is sent as given.
        String md5_2 = HexUtils.bytesToHex(CryptoUtils.md5(time+md5+rand));

        Cs.PB_SetPswReq.Builder req = Cs.PB_SetPswReq.newBuilder();
        req.setPswType(Cs.EPswType.E_Psw)
            .setPsw(md5_2)
            .setNewPsw(newPsw)
            .setTime(time)
            .setSalt(rand);
        byte[] data = req.build().toByteArray();
        int cmdSeq = 111;
        byte[] body = wrapFrame(123, cmdSeq, data);
        ByteBuffer byteBuffer = ByteBuffer.wrap(body);

        return byteBuffer;
    }

    //login
    public static ByteBuffer loginPacket(String account, String psw, Cs.PB_MLoginReq.EAccountPswType type) {
        // Login uses the same time, salt and double-MD5 scheme as `setPswPacket`.
        long time = AppState.getCorrectedTime();
        String str = "0123456789abcdefghijklmnopqrstouwxyz";
        String rand = str+time+System.nanoTime();
        String md5 = HexUtils.bytesToHex(CryptoUtils.md5(psw));
        String md5_2 = HexUtils.bytesToHex(CryptoUtils.md5(time+md5+rand));

        byte[] data = null;
        switch(type){
            case E_Login_EMail:
                data = Cs.PB_MLoginReq.newBuilder()
                        .setAccount(account)
                        .setAccountType(type)
                        .setPlatform(Cs.EPlatformType.E_Platform_Mobile_Android)
                        .setPsw(md5_2)
                        .setTime(time)
                        .setSalt(rand)
                        .build().toByteArray();
                break;
            case E_Login_MobilePsw:
                data = Cs.PB_MLoginReq.newBuilder()
                        .setAccount("86+"+account)
                        .setAccountType(type)
                        .setPlatform(Cs.EPlatformType.E_Platform_Mobile_Android)
                        .setPsw(md5_2)
                        .setTime(time)
                        .setSalt(rand)
                        .build().toByteArray();
                break;
            default:
                break;
        }
        int cmdSeq = 1;
        // Login passes command id 1 where the other protobuf builders pass 123.
        byte[] body = wrapFrame(1, cmdSeq, data);
        ByteBuffer byteBuffer = ByteBuffer.wrap(body);

        return byteBuffer;
    }

    //querGetUserKeyValuey
    public static ByteBuffer getUserKeyValuePacket(List<Cs.PB_GetUserKeyValueReq.PB_Access> accesList){
        //querGetUserKeyValuey
        Cs.PB_GetUserKeyValueReq.Builder req = Cs.PB_GetUserKeyValueReq.newBuilder();
        // Accesses are appended in list order. A null list throws at the for-each, and an empty
        // list gives a request with no accesses.
        for (Cs.PB_GetUserKeyValueReq.PB_Access acces : accesList) {
            req.addAccesses(acces);
        }
        byte[] data = req.build().toByteArray();
        int cmdSeq = 303;
        byte[] body = wrapFrame(123, cmdSeq, data);
        ByteBuffer byteBuffer = ByteBuffer.wrap(body);

        return byteBuffer;
    }

    //getUserInfo
    public static ByteBuffer getUserInfoPacket(Map<Integer, Boolean> map){
        //getUserInfo
        Cs.PB_GetUserInfoReq.Builder req = Cs.PB_GetUserInfoReq.newBuilder();
        // One query is added per key in the map's iteration order. A null Boolean value throws
        // `NullPointerException` when it is unboxed for `setIsRobot`.
        for (int uid : map.keySet()){
            req.addQuerys(Cs.PB_GetUserInfoReq.PB_User.newBuilder().setUid(uid).setIsRobot(map.get(uid)));
        }
        byte[] data = req.build().toByteArray();
        int cmdSeq = 101;
        byte[] body = wrapFrame(123, cmdSeq, data);
        ByteBuffer byteBuffer = ByteBuffer.wrap(body);

        return byteBuffer;
    }

    /**
     * Every builder in this class passes through here. The bytes of `cmdSeq` come first, `data`
     * follows, and the joined array goes to `ByteUtils.buildPacket` together with `cmdId`.
     */
    public static byte[] wrapFrame(int cmdId, int cmdSeq, byte[] data) {
        List<byte[]> body = new ArrayList<>();
        body.add(ByteUtils.intToBytes(cmdSeq));
        body.add(data);
        byte[] bodyBytes = ByteUtils.concatBytes(body);
        return ByteUtils.buildPacket(cmdId, bodyBytes);
    }

    //getBindRobotList
    public static ByteBuffer bindRobotListPacket(){
        int cmdId = 123;
        int cmdSeq = 105;
        // The body is three fixed raw bytes, not a protobuf message.
        byte[] data = new byte[]{1, 2, 3};
        byte[] body = wrapFrame(cmdId, cmdSeq, data);
        ByteBuffer byteBuffer = ByteBuffer.wrap(body);

        return byteBuffer;
    }

    //unbindRobot
    public static ByteBuffer unbindRobotPacket(int uid){
        // The password comes from the value stored under "SP_PSW" rather than from an argument. It
        // is then hashed with the same time and salt scheme as `setPswPacket`.
        String sp_psw = SpUtils.getInstance().getString("SP_PSW");
        //unbindRobot
        long time = AppState.getCorrectedTime();
        String str = "0123456789abcdefghijklmnopqrstouwxyz";
        String rand = str+time+System.nanoTime();
        String md5 = HexUtils.bytesToHex(CryptoUtils.md5(sp_psw));
        String md5_2 = HexUtils.bytesToHex(CryptoUtils.md5(time+md5+rand));

        Cs.PB_UnbindRobotReq.Builder req = Cs.PB_UnbindRobotReq.newBuilder();
        req.setUid(uid)
                .setPswType(Cs.EPswType.E_Psw)
                .setPsw(md5_2)
                .setTime(time).setSalt(rand);
        byte[] data = req.build().toByteArray();

        int cmdSeq = 113;
        byte[] body = wrapFrame(123, cmdSeq, data);
        ByteBuffer byteBuffer = ByteBuffer.wrap(body);

        return byteBuffer;
    }

    //bingRobot
    public static ByteBuffer bindRobotPacket(int uid, String key){
        //bingRobot
        Cs.PB_BindRobotReq.Builder req = Cs.PB_BindRobotReq.newBuilder();
        // `key` is sent as the join code; a null `key` throws at `setJoinCode`.
        req.setUid(uid)
                .setJoinCode(key);
        byte[] data = req.build().toByteArray();
        int cmdSeq = 103;
        byte[] body = wrapFrame(123, cmdSeq, data);
        ByteBuffer byteBuffer = ByteBuffer.wrap(body);

        return byteBuffer;
    }

    //setUserKeyValue
    public static ByteBuffer setUserKeyValuePacket(String key, String value){
        //setUserKeyValue
        Cs.PB_SetUserKeyValueReq.PB_Write.Builder w = Cs.PB_SetUserKeyValueReq.PB_Write.newBuilder()
                .setAccess(Cs.PB_SetUserKeyValueReq.EAccessControl.E_ACCESS_PROTECTED)
                .setKey(key)
                .setValue(value);
        // Exactly one key/value write is sent, always with `E_ACCESS_PROTECTED` access.
        Cs.PB_SetUserKeyValueReq.Builder req = Cs.PB_SetUserKeyValueReq.newBuilder().addKeyValues(w);
        byte[] data = req.build().toByteArray();
        int cmdSeq = 302;
        byte[] body = wrapFrame(123, cmdSeq, data);
        ByteBuffer byteBuffer = ByteBuffer.wrap(body);

        return byteBuffer;
    }

    //easeAccount
    public static ByteBuffer easeAccountPacket(Map<Integer, Boolean> map){
        //easeAccount
        Cs.PB_EaseAccountReq.Builder req = Cs.PB_EaseAccountReq.newBuilder();
        // Queries are built the same way as in `getUserInfoPacket`, with the same unboxing rule
        // for null values.
        for (int uid : map.keySet()){
            req.addQuerys(Cs.PB_EaseAccountReq.PB_User.newBuilder().setUid(uid).setIsRobot(map.get(uid)));
        }
        byte[] data = req.build().toByteArray();
        int cmdSeq = 401;
        byte[] body = wrapFrame(123, cmdSeq, data);
        ByteBuffer byteBuffer = ByteBuffer.wrap(body);

        return byteBuffer;
    }

    //ping
    public static ByteBuffer pingPacket(){
        //ping
        int cmdId = 1234;
        // This builder uses command id 1234 with a fixed two-byte raw body.
        int cmdSeq = 3;
        byte[] data = new byte[]{1, 2};
        byte[] body = wrapFrame(cmdId, cmdSeq, data);
        ByteBuffer byteBuffer = ByteBuffer.wrap(body);

        return byteBuffer;
    }

    //queryJoinCode
    public static ByteBuffer queryJoinCodePacket(int uid){
        //queryJoinCode
        Cs.PB_QueryJoinCodeReq.Builder req = Cs.PB_QueryJoinCodeReq.newBuilder();
        // Only the uid is set; the rest of the request keeps its protobuf defaults.
        req.setUid(uid);
        byte[] data = req.build().toByteArray();
        int cmdSeq = 117;
        byte[] body = wrapFrame(123, cmdSeq, data);
        ByteBuffer byteBuffer = ByteBuffer.wrap(body);

        return byteBuffer;
    }

    //mSetRUserKeyValue
    public static ByteBuffer mSetRUserKeyValuePacket(String key, String value){
        //mSetRUserKeyValue
        Cs.PB_MSetRUserKeyValueReq.Builder req = Cs.PB_MSetRUserKeyValueReq.newBuilder().setRUId(AppState.currentRobot.uid);
        req.addKeyValues(Cs.PB_MSetRUserKeyValueReq.PB_Write.newBuilder()
                .setAccess(Cs.PB_MSetRUserKeyValueReq.EAccessControl.E_ACCESS_PROTECTED)
                .setKey(key)
                .setValue(value)
                .build());
        byte[] data = req.build().toByteArray();
        int cmdSeq = 306;
        byte[] body = wrapFrame(123, cmdSeq, data);
        ByteBuffer byteBuffer = ByteBuffer.wrap(body);

        return byteBuffer;
    }
}
