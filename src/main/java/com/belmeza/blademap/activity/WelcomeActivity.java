/*
 * Splash screen that waits two seconds, then routes the user by what is in shared preferences. If
 * either "SP_USERNAME" or "SP_PWD" is missing or empty, it opens LoginActivity. Otherwise it opens
 * MainActivity2 with "From_welComeActivity" set to true. It finishes itself either way.
 */
package com.belmeza.blademap.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belmeza.blademap.base.utils.SharedPrefUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * 启动页
 */

public class WelcomeActivity extends Activity {
    private Subscription subscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.belmeza.blademap.R.layout.activity_welcome);
        // The timer emits once after two seconds on the main thread, so the map step can start
        // activities. subscribe() with no arguments starts the timer, and the routing happens
        // inside map.
        subscription = Observable.timer(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .map(new Func1<Long, Object>() {
                    @Override
                    public Object call(Long aLong) {
                        String userName = SharedPrefUtils.getString("SP_USERNAME");
                        String pwd = SharedPrefUtils.getString("SP_PWD");
                        if(TextUtils.isEmpty(userName)||TextUtils.isEmpty(pwd)){
                            startActivity(new Intent(WelcomeActivity.this,LoginActivity.class));
                            finish();
                        }else{
                            Intent intent = new Intent(WelcomeActivity.this,MainActivity2.class);
                            intent.putExtra("From_welComeActivity",true);
                            startActivity(intent);
                            finish();
                        }
                        // The returned value is never used; the map exists only for its side
                        // effects.
                        return null;
                    }
                }).subscribe();

    }

    @Override
    protected void onDestroy() {
        // Unsubscribing cancels the pending timer, so leaving before two seconds pass launches
        // neither screen.
        subscription.unsubscribe();
        super.onDestroy();
    }
}
