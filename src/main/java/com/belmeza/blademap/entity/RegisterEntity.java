/*
 * A mutable registration reply filled through setters: cmd holds the result code as a byte and
 * describe holds its text.
 */
package com.belmeza.blademap.entity;

/**
 * 注册应答：0 注册成功，1 号码未请求，2 注册码不对
 */
public class RegisterEntity extends BaseEntity {
    private byte cmd;
    private String describe;

    public byte getCmd() {
        return cmd;
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
