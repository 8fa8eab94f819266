/*
 * Concatenates two primitive arrays into a new array, with one method for byte and one for short
 * that use the same steps.
 */
package com.belmeza.blademap.base.utils;

import java.util.Arrays;

/**
 * 数组工具类
 */
public class ArraysUtils {
    //byte
    public static byte[] allAddByte(byte[] orig, byte[] dest) {
        // dest must be non-null, while a null orig counts as empty, so the result is then a copy
        // of dest alone.
        if (dest == null) throw new NullPointerException("dest目标数组没有初始化");
        byte[] tempRecodeData;
        if (orig == null) {
            tempRecodeData = Arrays.copyOf(dest, dest.length);
        } else {
            // orig fills the front and dest follows at offset orig.length; for example, orig {1,2}
            // and dest {3} give {1,2,3}.
            tempRecodeData = new byte[orig.length + dest.length];
            System.arraycopy(orig, 0, tempRecodeData, 0, orig.length);
            System.arraycopy(dest, 0, tempRecodeData, orig.length, dest.length);
        }
        return tempRecodeData;
    }

    //short
    public static short[] allAddShort(short[] orig, short[] dest) {
        if (dest == null) throw new NullPointerException("dest目标数组没有初始化");
        short[] tempRecodeData;
        if (orig == null) {
            tempRecodeData = Arrays.copyOf(dest, dest.length);
        } else {
            // Same layout as the byte version: orig first, then dest.
            tempRecodeData = new short[orig.length + dest.length];
            System.arraycopy(orig, 0, tempRecodeData, 0, orig.length);
            System.arraycopy(dest, 0, tempRecodeData, orig.length, dest.length);
        }
        return tempRecodeData;
    }
}
