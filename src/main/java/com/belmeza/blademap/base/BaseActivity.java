/*
 * Base activity tied to a presenter. onCreate registers with the default EventBus, sets the
 * layout, creates the presenter, sets up the toolbar, then calls initView and initData in that
 * order. onDestroy unregisters from EventBus and unsubscribes the presenter. Subclasses supply the
 * title, layout, presenter, view and data setup, and the BaseView request callbacks.
 */
package com.belmeza.blademap.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belmeza.blademap.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity<P extends BasePresenter> extends AppCompatActivity implements BaseView {
    public Toolbar toolBar;
    protected P mPresenter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus registration needs at least one @Subscribe method on the class; onEvent below
        // supplies one for every subclass.
        registWholeBroadCast();
        setContentView(getLayoutResId());
        // onCreatePresenter can run twice, and the second result is the one kept. Implementations
        // should have no side effects beyond creating the presenter, and may return null to run
        // without one.
        if (onCreatePresenter() != null){
            mPresenter = onCreatePresenter();
        }
        // This runs after setContentView, because findViewById needs the inflated layout. The
        // layout must contain a Toolbar with id toolBar.
        initToolBar();
        initView();
        initData();
    }

    /**
     * 初始化ToolBar
     */
    protected void initToolBar() {
        toolBar = (Toolbar) findViewById(R.id.toolBar);
        toolBar.setNavigationIcon(R.drawable.ic_back);//设置返回按钮的图标
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow finishes the activity, so the overridden finish below also hides
                // the keyboard.
                finish();
            }
        });
        toolBar.setTitle(SetTitile());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate. The presenter is unsubscribed only if one was
        // created.
        EventBus.getDefault().unregister(this);
        if(mPresenter!=null){
            mPresenter.unSubscribe();
        }
    }

    @Override
    public void finish() {
        super.finish();
        Log.i("xxxBaseActivityFragment", getClass()+":finish");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when a view has focus and is attached to a window with a
        // token.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
    /**======================EventBus======================*/

    private void registWholeBroadCast() {
        EventBus.getDefault().register(this);
    }

    /**
     * Catch-all subscriber that runs on the main thread. Its body is empty, so events are ignored
     * unless a subclass overrides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object messageEvent) {

    }

    /**
     * 在 String resid 设置标题
     */
    protected abstract String SetTitile();

    /**
     * 获取资源id
     */
    protected abstract int getLayoutResId();

    /**
     * 实例化presenter
     */
    protected abstract P onCreatePresenter();
    /**
     * 初始化View
     */
    protected abstract void initView();

    /**
     * 初始化数据*/
    protected abstract void initData();

    @Override
    public abstract void onInternetError();

    @Override
    public abstract void onRequestEnd();

    @Override
    public abstract void onRequestError(String msg);

    @Override
    public abstract void onRequestStart();

}
