/*
 * Application subclass that, when the process starts, stores itself in a static field and reads
 * network connectivity once into isConnect. It then binds the socket service inside this package
 * and sets up crash reporting. The bound service is published through getSocketService only after
 * the binding callback runs, so socket calls such as startSocketheartBeat depend on both onCreate
 * and that connection having finished. Static fields hold process-wide state that other classes
 * read: the connectivity and calling flags, and two synchronized lists of nearby vehicles and
 * order history. The other lifecycle overrides only log, apart from onTerminate, which sends the
 * exit command.
 */
package com.belmeza.blademap;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;

import com.belmeza.blademap.base.utils.Logger;
import com.belmeza.blademap.entity.NearbyVehiclesEntity;
import com.belmeza.blademap.entity.VehiclesOrderHistory;
import com.belmeza.blademap.network.SocketRequest;
import com.belmeza.blademap.service.SocketService;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class App extends Application {


    /**
     * Set in onCreate and null before the Application is created, so static callers must not run
     * earlier than that.
     */
    public static App mContext;
    public static App getInstance() {return mContext;  }

    /**
     * checkNetConnect writes this once from onCreate, and nothing here updates it when the network
     * changes later.
     */
    public static boolean isConnect = false ;//网络连接状态
    public static boolean isCallingCarsWaitting= false ;//是否正在叫车

    public static boolean DEBUG = true ;
    /**
     * Collections.synchronizedList guards single calls, but iterating either list needs a
     * synchronized block on the list itself.
     */
    public static List<NearbyVehiclesEntity> nearbyVehiclesEntities= Collections.synchronizedList(new ArrayList<NearbyVehiclesEntity>());

    public static List<VehiclesOrderHistory> VehiclesOrderHistoryLists= Collections.synchronizedList(new ArrayList<VehiclesOrderHistory>
            ());
    @Override
    public void onCreate() {
        super.onCreate();
        mContext=this ;

        Log.i("xxx","检查网络连接");
       checkNetConnect();
       Log.i("xxx","绑定服务");
        bindSocketService();
        Log.i("xxx","绑定Crash回收");
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    //检查网络连接状态
    private boolean  checkNetConnect(){
        // Returned alongside isConnect, and both branches set the two to the same result.
        boolean isCheckNetConnect =false ;
        // getAllNetworks does not exist below API 21, so older devices query only the Wi-Fi and
        // mobile NetworkInfo entries. Either one being connected counts as online.
        if (Build.VERSION.SDK_INT < 21) {
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo   wifiNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo dataNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((wifiNetworkInfo == null || !wifiNetworkInfo.isConnected())
                    && (dataNetworkInfo == null || !dataNetworkInfo.isConnected())) {
                isConnect= false ;
            }else{
                isCheckNetConnect=true;
                isConnect= true ;
            }

        } else {
            // Text is appended only for connected networks, so a non-empty builder means at least
            // one network is up. Nothing else reads the text.
            StringBuilder builder=new StringBuilder();
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = connMgr.getAllNetworks();
            //通过循环将网络信息逐个取出来
            for (int i = 0; i < networks.length; i++) {
                NetworkInfo networkInfo=connMgr.getNetworkInfo(networks[i]);
                if (networkInfo != null && networkInfo.isConnected()) {
                    builder.append(networkInfo.getTypeName()+" connect is "+networkInfo.isConnected());
                }
            }
            if(builder.length()==0){
                isConnect= false ;
            }else{
                isConnect= true ;
                isCheckNetConnect=true;

            }
        }
        return  isCheckNetConnect ;

    }


   private  ServiceConnection connNet =null ;
  private ServiceConnection connPlayer =null ;
    private String BUGLY_ID = "????";
    public static SocketService getSocketService() {
        return socketService;
    }

    /**
     * Null until onServiceConnected runs, which happens asynchronously after bindService.
     * startSocketheartBeat calls it directly, so heartbeats need the connection to have completed
     * first.
     */
    private static SocketService socketService;
    private void bindSocketService() {
        // The null check stops repeated calls from binding a second connection.
        if(connNet==null){
            connNet = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder service) {
                    Logger.i("onSocketServiceConnected连接");
                    SocketService.LocalBinder binder = (SocketService.LocalBinder) service;
                    socketService= binder.getService();
                }
                public void onServiceDisconnected(ComponentName className) {
                }
            };
            Intent intent = new Intent(Constant.SERVICE_SOCKET_ACTION);
            // Setting the package makes the action intent explicit to this app, which bindService
            // requires from API 21.
            intent.setPackage(getPackageName());
            // BIND_AUTO_CREATE starts the service if it is not running. The binder arrives later
            // on the main thread through connNet.
            bindService(intent, connNet, Context.BIND_AUTO_CREATE);
        }
    }
    //开始心跳
    public static void  startSocketheartBeat(){
        socketService.sendHeartBeat();
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, so on a device this
        // exit command is not sent when the process is killed.
        SocketRequest.getInstance().sendMsg(Constant.CMD_EXITE,null);
        Log.i("xxx","程序终止的时候执行:onTerminate");
        // 程序终止的时候执行
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        Log.i("xxx","低内存的时候执行:onLowMemory");
        // 低内存的时候执行
        super.onLowMemory();
    }


    @Override
    public void onTrimMemory(int level) {
        Log.i("xxx","程序在内存清理的时候执行:onTrimMemory");
        // 程序在内存清理的时候执行
        super.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("xxx","onConfigurationChanged");
        //配置改变的时候执行
        super.onConfigurationChanged(newConfig);
    }


    //引用内存检查
    protected void setupLeakCanary() {
        // LeakCanary runs its heap analysis in a separate process that also creates App. Returning
        // early keeps that process from installing LeakCanary again.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }
        enabledStrictMode();
        LeakCanary.install(this);
    }

    private static void enabledStrictMode() {
        // detectAll flags disk and network access on the calling thread. penaltyLog logs each
        // violation, then penaltyDeath crashes the process, so any such access becomes a crash.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder() //
                .detectAll() //
                .penaltyLog() //
                .penaltyDeath() //
                .build());
    }
}
