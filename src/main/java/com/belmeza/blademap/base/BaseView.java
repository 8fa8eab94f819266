/*
 * Request callbacks: start, end, an error with its message, and network failure.
 */
package com.belmeza.blademap.base;

/**
 * 页面对请求过程的回调
 */
public interface BaseView {
    void onRequestStart();

    void onRequestEnd();

    void onRequestError(String msg);

    void onInternetError();
}
