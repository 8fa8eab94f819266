/*
 * Screen that only gives BaseActivity_ its layout and title. Its view, data, listener and receive
 * hooks are empty, so it adds no behaviour beyond the layout.
 */
package com.belmeza.blademap.activity;

import com.belmeza.blademap.R;
import com.belmeza.blademap.base.BaseActivity_;

public class DownloadByCordActivity extends BaseActivity_{

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_cord_downlaod;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected String SetTitile() {
        return "二维码下载";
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
