/*
 * Wraps a one-byte result for a password reset. getContent maps 0x00 to the success text, 0x01 to
 * the failure text and any other byte to an empty string.
 */
package com.belmeza.blademap.entity;

public class PasswordResetEntity extends BaseEntity {
    private byte CMD;
    private String content;

    public String getContent() {
        String s = "";
        if (CMD == (byte) 0x00) {
            s = "成功";
        } else if (CMD == (byte) 0x01) {
            s = "失败";
        }
        return s;
    }

    public byte getCMD() {
        return CMD;
    }

    public void setCMD(byte CMD) {
        this.CMD = CMD;
    }

    public PasswordResetEntity(byte CMD) {
        this.CMD = CMD;
    }
}
