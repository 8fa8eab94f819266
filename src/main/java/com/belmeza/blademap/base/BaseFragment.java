/*
 * Base fragment that loads its data lazily. getData runs the first time the view is ready
 * (onActivityCreated) and the fragment has been marked visible with setUserVisibleHint(true),
 * whichever of the two happens last. prepareFetchData(true) forces another load. onCreateView
 * inflates the layout, creates the presenter and calls initView. onDestroyView unsubscribes the
 * presenter. The BaseView request callbacks default to empty bodies.
 */
package com.belmeza.blademap.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment<P extends BasePresenter> extends Fragment implements
        BaseView{
    public View view;
    protected Activity context;
    /**
     * These three flags gate getData. Only a true visibility hint, onActivityCreated and a
     * completed fetch set them.
     */
    protected boolean isViewInitiated;
    protected boolean isVisibleToUser;
    protected boolean isDataInitiated;
    public FragmentActivity mActivity;
    protected P mPresenter;
    @LayoutRes
    protected abstract int initContentView();
    protected abstract void initView(View rootView);
    /**可见性变化时尝试懒加载*/
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // This can run before the view exists, for example in a pager. In that case
        // prepareFetchData returns false and loading waits for onActivityCreated.
        prepareFetchData();
    }

    /**
     * 初次进入时调用
     * */
    public boolean prepareFetchData() {
        return prepareFetchData(false);
    }

    public boolean prepareFetchData(boolean forceUpdate) {
        // Trace: the hint arrives first with the view not ready, so this returns false.
        // onActivityCreated then sets the view flag, getData runs and the data flag is set. A
        // later hint skips loading unless forceUpdate is true.
        if (isVisibleToUser && isViewInitiated && (!isDataInitiated || forceUpdate)) {
            getData();
            // Set only after getData returns, so getData should start its request rather than wait
            // for the result.
            isDataInitiated = true;
            return true;
        }
        return false;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("xxxBaseFragment---", getClass()+":onAttach");
       // mActivity and context both hold the activity; context is filled later, in onCreate.
       mActivity = getActivity();
    }

    @Override//只会在Fragment创建的时候调用一次
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.i("xxxBaseFragment---", getClass()+":onCreateView");
        view = inflater.inflate(initContentView(),container,false);
        // onCreatePresenter can run twice, and the second result is kept; a null result leaves the
        // fragment without a presenter.
        if (onCreatePresenter() != null){
            mPresenter = onCreatePresenter();
        }
        initView(view);
        return view;
    }
    protected abstract P onCreatePresenter();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before prepareFetchData, so a fragment that is already visible loads its data now.
        isViewInitiated = true;
        prepareFetchData();
        // Listeners are set after the first load attempt has started.
        setListener();
    }


    protected abstract void setListener() ;

    /**
     * 真正调用接口获取数据*/
    protected abstract void getData();

    @Override
    public void onDestroy() {
        Log.i("xxxBaseFragment---", getClass()+":onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.i("xxxBaseFragment---", getClass()+":onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.i("xxxBaseFragment---", getClass() + ":onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.i("xxxBaseFragment---", getClass()+":onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.i("xxxBaseFragment---", getClass()+":onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.i("xxxBaseFragment---", getClass()+":onDestroyView");
        super.onDestroyView();
        // The presenter is released with the view, so a view that is later recreated gets a new
        // presenter from onCreateView.
        if(mPresenter!=null){
            mPresenter.unSubscribe();
        }
    }

    @Override
    public void onDetach() {
        Log.i("xxxBaseFragment---", getClass()+":onDetach");
        super.onDetach();
    }

    /**
     * Empty defaults; subclasses override the ones they need.
     */
    @Override
    public void onRequestStart() {

    }

    @Override
    public void onRequestEnd() {

    }

    @Override
    public void onRequestError(String msg) {

    }

    @Override
    public void onInternetError() {

    }
}
