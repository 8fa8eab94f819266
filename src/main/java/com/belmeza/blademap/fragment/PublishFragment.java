/*
 * Supplies the fragment_1 layout to BaseFragment_ and leaves each overridden hook (view setup,
 * data loading, listeners, show and hide) empty.
 */
package com.belmeza.blademap.fragment;

import android.view.View;

import com.belmeza.blademap.R;
import com.belmeza.blademap.base.BaseFragment_;

public class PublishFragment extends BaseFragment_ {

    @Override
    protected int initContentView() {
        return R.layout.fragment_1;
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    public void getData() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }
}
