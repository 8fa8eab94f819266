/*
 * Carries the password protection question text, fixed at construction.
 */
package com.belmeza.blademap.entity;

/**
 * 密码保护问题，没有设置时为空
 */
public class PasswordProtectAskEntity extends BaseEntity {
    private String issue;

    public PasswordProtectAskEntity(String issue) {
        this.issue = issue;
    }

    public String getIssue() {
        return issue;
    }
}
