/*
 * Carries one network error message, set at construction and read through getErr_msg.
 */
package com.belmeza.blademap.entity;

/**
 * 网络错误提示
 */
public class NetErr extends BaseEntity {
    private String err_msg;

    public NetErr(String err_msg) {
        this.err_msg = err_msg;
    }

    public String getErr_msg() {
        return err_msg;
    }
}
