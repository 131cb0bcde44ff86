package com.galrarel.honeybot.honeybotapplication.Model.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * byte操作工具类
 */

public class ByteUtils {

    /**
     * byte数组转换int数值
     *
     * @param data   被转换数组
     * @param offset 转换开始位置偏移
     * @return 转换后的int值
     */
    public static int readInt(byte[] data, int offset) {
        // Big-endian, and needs 4 bytes from offset or it throws ArrayIndexOutOfBoundsException.
        // For example, {0,0,1,2} reads as 258.
        return ((data[offset] & 0XFF) << 24)
                | ((data[offset + 1] & 0XFF) << 16)
                | ((data[offset + 2] & 0XFF) << 8)
                | ((data[offset + 3] & 0XFF));
    }

    /**
     * int转4位byte数组
     *
     * @param value 需要转换的int值
     * @return 转换后的byte[4]数组
     */
    public static byte[] intToBytes(int value) {
        // Inverse of readInt: 258 becomes {0,0,1,2}. Negative values keep their two's-complement
        // bytes.
        byte[] bytes = new byte[4];
        bytes[3] = (byte) (value & 0xFF);
        bytes[2] = (byte) ((value >> 8) & 0xFF);
        bytes[1] = (byte) ((value >> 16) & 0xFF);
        bytes[0] = (byte) ((value >> 24) & 0xFF);
        return bytes;
    }

    /**
     * 构造协议包
     *
     * @param CMD 命令字
     * @param sn  构造包体
     * @return 包体集合的byte数组
     */
    public static byte[] buildPacket(int CMD, byte[] sn) {
        // The length counts the CMD and the body but not itself. A 10-byte body gives a length of
        // 14 and 18 bytes in total.
        int snLen = sn.length;//SN数据体长度
        int packetLen = snLen + 4;//包体的长度=SN协议数据体长度+CMD字节长度

        List<byte[]> listSN = new ArrayList<>();
        listSN.add(intToBytes(packetLen));//包体长度
        listSN.add(intToBytes(CMD));//放入CMD
        listSN.add(sn);//放入SN

        return concatBytes(listSN);//拼包并返回
    }

    /**
     * byte[]拼接
     *
     * @param bytes 数组集合
     * @return 拼接后的byte[]数组
     */
    public static byte[] concatBytes(List<byte[]> bytes) {
        // Sizes are summed first so only one array is allocated. A null element throws.
        byte[] result;
        int srcPos = 0;
        int size = 0;

        for (byte[] b : bytes) {
            size += b.length;
        }

        result = new byte[size];

        for (byte[] b : bytes) {
            System.arraycopy(b, 0, result, srcPos, b.length);
            srcPos = srcPos + b.length;
        }
        return result;
    }
}
