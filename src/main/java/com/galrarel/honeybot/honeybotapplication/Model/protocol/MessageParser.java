/*
 * Decodes protobuf message bodies from the `Cs` schema and cuts raw frames into their header
 * fields and body. `splitFrames` returns a three-element list of command bytes, sequence bytes and
 * body bytes. The per-message parsers turn that body into a typed message. Every parser follows
 * one contract: a null array or bytes that fail protobuf decoding both come back as null, with the
 * decoding error only printed. The class holds no state, so any method can be called in any order.
 */
package com.galrarel.honeybot.honeybotapplication.Model.protocol;

import CS_Proto.Cs;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

public class MessageParser {

    /**
     * The null check runs before parsing, so a null body never reaches `parseFrom`. An empty array
     * is not null and is parsed, which in protobuf yields a message with every field at its
     * default.
     */
    public static Cs.PB_MLoginRsp parseMLoginRsp(byte[] content) {
        if (content != null) {
            try {
                // `parseFrom` reads the whole array as one message, so `content` should be exactly
                // one body, as `splitFrames` yields after trimming to the declared length.
                Cs.PB_MLoginRsp rsp = Cs.PB_MLoginRsp.parseFrom(content);
                return rsp;
            } catch (InvalidProtocolBufferException e) {
                // The exception is printed and not rethrown, so control falls through to the null
                // return below.
                e.printStackTrace();
            }
        }
        // Null means either no input or undecodable input; callers cannot tell these apart from
        // the return value.
        return null;
    }

    public static Cs.PB_RelinkRsp parseRelinkRsp(byte[] content) {
        if (content != null) {
            try {
                Cs.PB_RelinkRsp rsp = Cs.PB_RelinkRsp.parseFrom(content);
                return rsp;
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same null-on-null, null-on-decode-failure contract as `parseMLoginRsp`; only the target
     * message type differs.
     */
    public static Cs.PB_GetTimestampRsp parseGetTimestampRsp(byte[] content) {
        if (content != null) {
            try {
                Cs.PB_GetTimestampRsp rsp = Cs.PB_GetTimestampRsp.parseFrom(content);
                return rsp;
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Cs.PB_GetBindRListRsp parseGetBindRListRsp(byte[] content) {
        if (content != null) {
            try {
                Cs.PB_GetBindRListRsp rsp = Cs.PB_GetBindRListRsp.parseFrom(content);
                return rsp;
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Cs.PB_GetUserInfoRsp parseGetUserInfoRsp(byte[] content){
        if (content != null) {
            try {
                Cs.PB_GetUserInfoRsp rsp = Cs.PB_GetUserInfoRsp.parseFrom(content);
                return rsp;
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Cs.PB_GetBindMListRsp parseGetBindMListRsp(byte[] content){
        if (content != null) {
            try {
                Cs.PB_GetBindMListRsp rsp = Cs.PB_GetBindMListRsp.parseFrom(content);
                return rsp;
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Cs.PB_SetUserInfoRsp parseSetUserInfoRsp(byte[] content){
        if (content != null) {
            try {
                Cs.PB_SetUserInfoRsp rsp = Cs.PB_SetUserInfoRsp.parseFrom(content);
                return rsp;
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Cs.PB_SetPswRsp parseSetPswRsp(byte[] content){
        if (content != null) {
            try {
                Cs.PB_SetPswRsp rsp = Cs.PB_SetPswRsp.parseFrom(content);
                return rsp;
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Cs.PB_UnbindRobotRsp parseUnbindRobotRsp(byte[] content){
        if (content != null) {
            try {
                Cs.PB_UnbindRobotRsp rsp = Cs.PB_UnbindRobotRsp.parseFrom(content);
                return rsp;
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Cs.PB_QueryJoinCodeRsp parseQueryJoinCodeRsp(byte[] content){
        if (content != null) {
            try {
                Cs.PB_QueryJoinCodeRsp rsp = Cs.PB_QueryJoinCodeRsp.parseFrom(content);
                return rsp;
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Cs.PB_EaseAccountRsp parseEaseAccountRsp(byte[] content){
        if (content != null) {
            try {
                Cs.PB_EaseAccountRsp rsp = Cs.PB_EaseAccountRsp.parseFrom(content);
                return rsp;
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Cs.PB_GetUserKeyValueRsp parseGetUserKeyValueRsp(byte[] content){
        if (content != null) {
            try {
                Cs.PB_GetUserKeyValueRsp rsp = Cs.PB_GetUserKeyValueRsp.parseFrom(content);
                return rsp;
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Notify messages are decoded exactly like the responses above, with the same null results.
     */
    public static Cs.PB_LoginNotify parseLoginNotify(byte[] content){
        if (content != null) {
            try {
                Cs.PB_LoginNotify rsp = Cs.PB_LoginNotify.parseFrom(content);
                return rsp;
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Cs.PB_BindRobotRsp parseBindRobotRsp(byte[] content){
        if (content != null){
            try{
                Cs.PB_BindRobotRsp rsp = Cs.PB_BindRobotRsp.parseFrom(content);
                return rsp;
            }catch (InvalidProtocolBufferException e){
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Cs.PB_BindChangeNotify parseBindChangeNotify(byte[] content){
        if (content != null){
            try{
                Cs.PB_BindChangeNotify rsp = Cs.PB_BindChangeNotify.parseFrom(content);
                return rsp;
            }catch (InvalidProtocolBufferException e){
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Cs.PB_TransMsgRsp parseTransMsgRsp(byte[] content){
        if (content != null){
            try{
                Cs.PB_TransMsgRsp rsp = Cs.PB_TransMsgRsp.parseFrom(content);
                return rsp;
            }catch (InvalidProtocolBufferException e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * `PB_GetTrans` goes through the same guard and catch as every other parser here.
     */
    public static Cs.PB_GetTrans parseGetTrans(byte[] content){
        if (content != null){
            try{
                Cs.PB_GetTrans rsp = Cs.PB_GetTrans.parseFrom(content);
                return rsp;
            }catch (InvalidProtocolBufferException e){
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Cs.PB_SetUserKeyValueRsp parseSetUserKeyValueRsp(byte[] content){
        if (content != null){
            try{
                Cs.PB_SetUserKeyValueRsp rsp = Cs.PB_SetUserKeyValueRsp.parseFrom(content);
                return rsp;
            }catch (InvalidProtocolBufferException e){
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Cs.PB_MSetRUserKeyValueRsp parseMSetRUserKeyValueRsp(byte[] content){
        if (content != null){
            try{
                Cs.PB_MSetRUserKeyValueRsp rsp = Cs.PB_MSetRUserKeyValueRsp.parseFrom(content);
                return rsp;
            }catch (InvalidProtocolBufferException e){
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Cs.PB_ReportOpV2Rsp parseReportOpV2Rsp(byte[] content){
        if (content != null){
            try{
                Cs.PB_ReportOpV2Rsp rsp = Cs.PB_ReportOpV2Rsp.parseFrom(content);
                return rsp;
            }catch (InvalidProtocolBufferException e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The last typed parser, again returning null on null or malformed input.
     */
    public static Cs.PB_GETADRsp parseGETADRsp(byte[] content){
        if (content != null){
            try{
                Cs.PB_GETADRsp rsp = Cs.PB_GETADRsp.parseFrom(content);
                return rsp;
            }catch (InvalidProtocolBufferException e){
                e.printStackTrace();
            }
        }
        return null;
    }


    // Frame layout: 4-byte length, 4-byte cmd, 4-byte seq, then the message body.
    // Returns [cmd, seq, body]; body stays null when the frame has no bytes past the header.
    public static List<byte[]> splitFrames(byte[] bytes) {
        List<byte[]> splitBytes = new ArrayList<>();
        // `length` is only read from `lengthBytes` once the loop reaches index 12, so input of 12
        // bytes or fewer never reads it.
        int length = Integer.MAX_VALUE;
        // The three header arrays start zero-filled, so input shorter than 12 bytes returns cmd
        // and seq with trailing zero bytes.
        byte[] lengthBytes = new byte[4];
        byte[] cmdBytes = new byte[4];
        byte[] seqBytes = new byte[4];
        byte[] messageBytes = null;
        // Each index is routed by position in a single pass: 0–3 to length, 4–7 to cmd, 8–11 to
        // seq, and 12 onward to the body. A null `bytes` throws `NullPointerException` here.
        for (int i = 0; i < bytes.length; ++i) {
            if (i < 4) {
                lengthBytes[i] = bytes[i];
            } else {
                if (i < 8) {
                    cmdBytes[i - 4] = bytes[i];
                } else {
                    if (i < 12) {
                        seqBytes[i - 8] = bytes[i];
                    } else {
                        // The body array is sized lazily on the first body byte, which guarantees
                        // all four length bytes have already been copied.
                        if (messageBytes == null) {
                            length = ByteUtils.readInt(lengthBytes, 0);
                            // The length field counts cmd and seq plus the body, not itself, so
                            // anything below 8, including negative values, means no body. The loop
                            // stops and the body stays null.
                            if (length < 4 + 4) {
                                break;
                            }
                            // The body takes `length - 8` bytes, capped by what is actually
                            // present. With length 10 and 20 input bytes, min(2, 8) = 2. With
                            // length 100 and 20 bytes, min(92, 8) = 8. Length 8 gives a zero-size
                            // array, which is returned as empty, not null.
                            messageBytes = new byte[Math.min(length - 4 - 4, bytes.length - 12)];
                        }
                        // Bytes past the declared body length, such as the start of a following
                        // frame, are dropped rather than returned.
                        if ((i - 12) < messageBytes.length) {
                            messageBytes[i - 12] = bytes[i];
                        } else {
                            break;
                        }
                    }
                }
            }
        }
        // List order is fixed: index 0 is cmd, 1 is seq, and 2 is the body, possibly null.
        splitBytes.add(cmdBytes);
        splitBytes.add(seqBytes);
        splitBytes.add(messageBytes);

        return splitBytes;
    }

}
