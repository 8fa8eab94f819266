/*
 * A contract with one method, unSubscribe, that ends the presenter's subscriptions.
 */
package com.belmeza.blademap.base;

/**
 * 页面的数据层，页面销毁时取消订阅
 */
public interface BasePresenter {
    void unSubscribe();
}
