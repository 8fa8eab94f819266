/*
 * A mutable reply to a verification code request, filled through setters: cmd holds the result as
 * a byte, describe holds its text, and code holds the returned verification code.
 */
package com.belmeza.blademap.entity;

/**
 * 获取验证码的应答：0 可以注册(带验证码)，1 已经注册，2 号码不合法
 */
public class RegisterResponseEntity extends BaseEntity {
    private byte cmd;
    private String describe;
    private String code;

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
