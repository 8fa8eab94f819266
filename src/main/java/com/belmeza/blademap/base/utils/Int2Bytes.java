/*
 * Splits an int into four bytes, most significant first: 258 gives 0, 0, 1, 2.
 */
package com.belmeza.blademap.base.utils;

/**
 * int 转 4 字节(高位在前，与 ByteBuffer 的默认字节序一致)
 */
public class Int2Bytes {
    public static byte[] int2ByteArray(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
