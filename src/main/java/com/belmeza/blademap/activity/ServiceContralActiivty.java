/*
 * Shows the activity_service_contral layout under its fixed title, with no views, data, listeners
 * or event handling of its own.
 */
package com.belmeza.blademap.activity;

import com.belmeza.blademap.R;
import com.belmeza.blademap.base.BaseActivity_;

public class ServiceContralActiivty extends BaseActivity_ {
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_service_contral;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected String SetTitile() {
        return "客服中心";
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListen() {

    }

    @Override
    protected void receiveData(Object eventBase) {

    }
}
