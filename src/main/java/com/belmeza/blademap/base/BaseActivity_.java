/*
 * Base activity without a presenter. onCreate sets the layout, records the context and saved
 * state, registers with EventBus, sets up the toolbar if it is enabled, then calls initView,
 * initData and initListen. Every posted event reaches onEvent. There, ErrMsgEntity codes 1, 2 and
 * 3 end the session and return to LoginActivity, code 5 only shows a toast, and everything not
 * consumed goes on to receiveData. The lifecycle overrides log, and onResume and onPause also log
 * whether the app is in the foreground.
 */
package com.belmeza.blademap.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belmeza.blademap.App;
import com.belmeza.blademap.R;
import com.belmeza.blademap.activity.LoginActivity;
import com.belmeza.blademap.base.utils.VersionUtils;
import com.belmeza.blademap.dialog.CustomToast;
import com.belmeza.blademap.dialog.ProgressDialogHelper;
import com.belmeza.blademap.entity.ErrMsgEntity;
import com.belmeza.blademap.network.SocketRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity_ extends AppCompatActivity {
    /**
     * A subclass must set this to false before onCreate reaches initToolBar, for example in a
     * field initializer. When it is false, toolBar stays null.
     */
    public boolean toolBarNavVisible = true;
    public Toolbar toolBar;
    /**
     * Null on a first launch and non-null when the activity is recreated.
     */
    public Bundle savedInstanceState;
    public Context contextBase;




    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("xxxBaseActivity", "onCreate");
        setContentView(getLayoutResId());
        contextBase = this;
        this.savedInstanceState = savedInstanceState;
        // Registration happens before initView and initData, so events posted during their setup
        // already reach onEvent.
        registWholeBroadCast();
        initToolBar();
        initView();
        initData();
        initListen();
    }

    private void registWholeBroadCast() {
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化ToolBar
     */
    protected void initToolBar() {
        if (toolBarNavVisible) {
            toolBar = (Toolbar) findViewById(R.id.toolBar);
            toolBar.setNavigationIcon(R.drawable.ic_back);//设置返回按钮的图标
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            toolBar.setTitle(SetTitile());
        }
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
     * 初始化View
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化监听事件*/
    protected abstract void initListen();




    /**
     * 接收消息
    * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object eventBase) {
        if (eventBase instanceof ErrMsgEntity){
            ErrMsgEntity errMsgEntity = (ErrMsgEntity) eventBase;
            // Codes other than 1, 2, 3 and 5, for example 4, skip the switch and go to receiveData
            // untouched.
            switch (errMsgEntity.getErrCode()) {
                case 1:
                    //校验错误！
                    ProgressDialogHelper.dismiss();
                    CustomToast.show(App.mContext, "校验错误");
                    // The socket is torn down before LoginActivity opens, so the login screen
                    // starts without a connection.
                    SocketRequest.getInstance().destroySocket();
                    Intent intent1 = new Intent(this, LoginActivity.class);
                    startActivity(intent1);
                    finish();
                    // Returning here means subclasses never see codes 1, 2 or 3.
                    return;
                case 2:
                    //未登录
                    ProgressDialogHelper.dismiss();
                    CustomToast.show(App.mContext, "未登录");
                    SocketRequest.getInstance().destroySocket();
                    Intent intent2 = new Intent(this, LoginActivity.class);
                    startActivity(intent2);
                    finish();
                    return;
                case 3:
                    //用户不存在
                    ProgressDialogHelper.dismiss();
                    CustomToast.show(App.mContext, "用户不存在");
                    SocketRequest.getInstance().destroySocket();
                    Intent intent3 = new Intent(this, LoginActivity.class);
                    startActivity(intent3);
                    finish();
                    return;
                case 5:
                    //数据库错误
                    ProgressDialogHelper.dismiss();
                    CustomToast.show(App.mContext, "数据库错误");
                    // Uses break instead of return, so code 5 also reaches receiveData after its
                    // toast.
                    break;
            }
        }
        receiveData(eventBase);
    }


    /**
     * Called on the main thread with every event not consumed above, including objects that are
     * not ErrMsgEntity.
     */
    protected abstract void receiveData(Object eventBase);

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("xxxBaseActivity", "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("xxxBaseActivity", "onResume");
        Log.i("xxxBaseActivity", " VersionUtils.getRunningActivityName()="+ VersionUtils.getRunningActivityName(this));
        //程序在前台运行
        if(VersionUtils.isAppForeground(this)){
            Log.i("xxxBaseActivity", "程序在前台运行");
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("xxxBaseActivity", "onStart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("xxxBaseActivity", "onPause");
        Log.i("xxxBaseActivity", " VersionUtils.getRunningActivityName()="+ VersionUtils.getRunningActivityName(this));
        //程序已退到后台
        if(!VersionUtils.isAppForeground(this)){
            Log.i("xxxBaseActivity", "程序在后台运行");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("xxxBaseActivity", "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("xxxBaseActivity", "onDestroy");
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void finish() {
        // The activity is finished first, then the keyboard is closed through closeInputMethod.
        Log.i("xxxBaseActivity", "finish");
        super.finish();
        closeInputMethod();
    }

    /**
     * 关闭键盘事件
     */
    public void closeInputMethod() {
        // Does nothing unless a focused view with a window token exists, so it can be called at
        // any time.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
