package com.belmeza.blademap.utils;

import android.util.Log;

import com.belmeza.blademap.App;
import com.belmeza.blademap.activity.LoginActivity;
import com.belmeza.blademap.activity.MainActivity2;
import com.belmeza.blademap.dialog.ProgressDialogHelper;
import com.belmeza.blademap.entity.NetErr;
import com.belmeza.blademap.network.NetUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Eagerly created singleton. All timers created here run their tasks on their own background
 * threads.
 */
public class TimerUtils {
    public static TimerUtils timerUtils = new TimerUtils();
    private TimerUtils(){}
    public static TimerUtils getInstance(){
        return timerUtils;
    }

    /**
     * 锁定刷新,12秒后解除---首页使用
     */
    private volatile Timer refreshTimer;
    /**
     * This locks the home page refresh and clears the lock after 12000 ms (12 s). A new lock
     * cancels the earlier timer, so the full 12 s count from the latest call.
     */
    public synchronized void delayedExecuteRefresh(){
        MainActivity2.isLockRefresh = true;
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                MainActivity2.isLockRefresh = false;
            }
        }, 12000);
    }

    public interface OnTimerTaskListener {
        void onSuccess();
    }

    /**
     * Description: 每隔一分钟刷新附近的车信息
     */
    private static volatile Timer RefreshVehiclesTimer;
    /**
     * Only the first call creates the timer. It fires first after 60 s and then every 60 s. Nearby
     * vehicles are requested only when the user is logged in and a search position exists.
     */
    public synchronized void delayedExecuteRefreshVehicles(){
        if(RefreshVehiclesTimer == null){
            RefreshVehiclesTimer = new Timer();

            RefreshVehiclesTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (MainActivity2.isLogin
                            && MainActivity2.mySearchNearbyLatLng != null) {
                        Log.i("xxx刷新","每隔60秒刷新");
                        NetUtils.getNearbyVehiclesRequst();
                    }
                }
            },60 * 1000,60*1000);
        }
    }

    /**
     * 叫车之后进入等待状态,12秒后解除
     */
    private volatile Timer timerCaling;
    /**
     * This marks the app as waiting after a car call and clears the mark after 12 × 1000 = 12000
     * ms from the latest call, whose timer replaces the earlier one.
     */
    public void delayedExecuteCaling(){
        App.isCallingCarsWaitting = true;
        if (timerCaling != null) {
            timerCaling.cancel();
        }
        timerCaling = new Timer();
        timerCaling.schedule(new TimerTask() {
            @Override
            public void run() {
                App.isCallingCarsWaitting = false;
            }
        }, 12*1000);
    }

    /**
     * timer延时登录
     */
    private volatile Timer timerDelayedExecuteLogin;
    /**
     * While a delay is pending, repeat calls do nothing. After 10 s the task posts a connection
     * error, closes the progress dialog and retries auto login.
     */
    public void delayedExecuteLogin(){
        if(timerDelayedExecuteLogin == null){
            final Timer timer = new Timer();
            timerDelayedExecuteLogin = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer's thread ends and the field is cleared first so that a later call
                    // can schedule a new delay.
                    timer.cancel();
                    timerDelayedExecuteLogin = null;
                    EventBus.getDefault().post(new NetErr("连接服务器失败,请重试#005"));
                    ProgressDialogHelper.dismiss();
                    LoginActivity.autoLogin();
                }
            }, 10*1000);
        }
    }
    /**
     * This must be called within the 10 s to stop the error and retry.
     */
    public void cancelExecuteLogin(){
        if(timerDelayedExecuteLogin!=null) {
            timerDelayedExecuteLogin.cancel();
            timerDelayedExecuteLogin = null;
        }
    }
}
