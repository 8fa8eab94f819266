/*
 * Supplies the lifecycle steps for the tab pages. The view is inflated from the subclass layout
 * and bound in initView during onCreateView. getData and setListener then run in
 * onActivityCreated, once both the view and the activity exist.
 */
package com.belmeza.blademap.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * BaseFragmentActivity 的页签页面：布局、取数据、监听，切换时 onShow/onHide
 */
public abstract class BaseFragment_ extends Fragment {
    public FragmentActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity is set before initView so subclasses can already use it there.
        mActivity = getActivity();
        View view = inflater.inflate(initContentView(), container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getData();
        setListener();
    }

    @LayoutRes
    protected abstract int initContentView();

    protected abstract void initView(View view);

    public abstract void getData();

    public abstract void setListener();

    /**
     * 切换到本页签时调用
     */
    public abstract void onShow();

    /**
     * 切换离开本页签时调用
     */
    public abstract void onHide();
}
