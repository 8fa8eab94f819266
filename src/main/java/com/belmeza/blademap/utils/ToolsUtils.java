/*
 * Converts between ints and big-endian byte arrays for the protocol, reads zero-terminated UTF-8
 * text, checks mobile numbers, and fetches strings and the version code.
 */
package com.belmeza.blademap.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.belmeza.blademap.App;
import com.belmeza.blademap.base.utils.Int2Bytes;
import com.belmeza.blademap.network.SocketRespon;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

/**
 * 协议字节转换(高位在前)与常用工具
 */
public class ToolsUtils {
    /**
     * Eleven digits: a 1, then a digit from 3 to 9, then nine more.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static byte[] intToByteArray(int value) {
        return Int2Bytes.int2ByteArray(value);
    }

    public static int byteArrayToInt(byte[] b) {
        // Needs at least four bytes. Each one is masked to 0..255 so a negative byte does not
        // spread its sign bits; {0, 0, 1, 2} gives 258.
        return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }

    public static short byteToShort(byte[] b) {
        return SocketRespon.getShort(b);
    }

    /**
     * 字节串到第一个 0x00 为止的文字
     */
    public static String STR(byte[] b) {
        int end = 0;
        // If there is no zero byte, the whole array is decoded.
        while (end < b.length && b[end] != 0) {
            end++;
        }
        return new String(b, 0, end, Charset.forName("UTF-8"));
    }

    /**
     * 中国大陆 11 位手机号
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static String getString(int resId) {
        return App.mContext.getString(resId);
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns 0 when the package cannot be found.
            return 0;
        }
    }
}
