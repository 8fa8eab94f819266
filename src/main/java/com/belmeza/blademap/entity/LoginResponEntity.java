/*
 * An immutable login reply: msg_code holds the result code and msg_info the accompanying text.
 */
package com.belmeza.blademap.entity;

/**
 * 登录应答：0 成功，1 用户名不存在，2 密码错误
 */
public class LoginResponEntity extends BaseEntity {
    private int msg_code;
    private String msg_info;

    public LoginResponEntity(int msg_code, String msg_info) {
        this.msg_code = msg_code;
        this.msg_info = msg_info;
    }

    public int getMsg_code() {
        return msg_code;
    }

    public String getMsg_info() {
        return msg_info;
    }
}
