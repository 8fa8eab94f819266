/*
 * Carries the result code of a cancelled call, fixed at construction.
 */
package com.belmeza.blademap.entity;

/**
 * 取消叫车成功
 */
public class CallOrderCancelEntity extends BaseEntity {
    private int code;

    public CallOrderCancelEntity(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
