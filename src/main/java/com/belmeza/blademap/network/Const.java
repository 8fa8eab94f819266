/*
 * Holds two integer command codes as public static constants.
 */
package com.belmeza.blademap.network;

public class Const {
    //CMD_MSGCODE
    public static final int CMD_LOGIN_REQUST = 3;
    public static final int CMD_HEART_BEAT = 0;
}
