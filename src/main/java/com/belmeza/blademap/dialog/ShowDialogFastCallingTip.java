/*
 * Shows a confirmation dialog for a quick call to the nearest nearby vehicles. On confirm, it
 * checks that a first location exists and the app is connected, copies the shared nearby-vehicle
 * list, sorts the copy by distance and takes the serial numbers of at most six vehicles. It then
 * reverse-geocodes the location through MapUtils; on success it sends those serial numbers with
 * the address text as a socket command, and on failure it shows a toast. The dialog class is a
 * lazily created shared instance.
 */
package com.belmeza.blademap.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.belmeza.blademap.App;
import com.belmeza.blademap.Constant;
import com.belmeza.blademap.activity.MainActivity2;
import com.belmeza.blademap.entity.NearbyVehiclesEntity;
import com.belmeza.blademap.network.SocketRequest;
import com.belmeza.blademap.utils.MapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * fastcalling dialog
 *
 */
public class ShowDialogFastCallingTip {

    /**
     * Backing field for getInstance(); it is created on the first call and returned unchanged
     * afterwards.
     */
    public static ShowDialogFastCallingTip showDialogFastCallingTip;
    /**
     * prompt dialog
     */
    private AlertDialog dialog;

    public static ShowDialogFastCallingTip getInstance() {
        if (showDialogFastCallingTip == null) {
            showDialogFastCallingTip = new ShowDialogFastCallingTip();
        }
        return showDialogFastCallingTip;
    }

    private ShowDialogFastCallingTip() {
    }

    /**
     * Does nothing when context is null. Each call builds a new AlertDialog.
     */
    public void show(final Context context, final OnClickPositiveListener onClickPositiveListener) {
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("极速叫车?");
            builder.setMessage("极速叫车将会通知您附近最近的车辆(最多6辆),稍后司机会以电话的方式联系您！");
            builder.setCancelable(true);
            builder.setNegativeButton(
                    "取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            try {
                                // Both the first location and the connection flag are required;
                                // otherwise only a network error toast is shown.
                                if (MainActivity2.myFristLocation != null&&App.isConnect){
                                    ProgressDialogHelper.showCanCancel(context, new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                        }
                                    });
                                    List<NearbyVehiclesEntity> tempNearbyVehicles = new ArrayList<>();
                                    // The sort works on this copy, so App.nearbyVehiclesEntities
                                    // keeps its own order.
                                    tempNearbyVehicles.addAll(App.nearbyVehiclesEntities);
                                    int size = tempNearbyVehicles.size();
                                    //1.冒泡出最近的距离，
                                    for (int i = size -1; i > 0; i--) {
                                        for (int j = 0; j < i; j++) {
                                            //距離從小到大排序
                                            if (Double.valueOf(tempNearbyVehicles.get(j + 1).getCountDistance()) < Double.valueOf(tempNearbyVehicles.get(j).getCountDistance())) {
                                                NearbyVehiclesEntity temp = tempNearbyVehicles.get(j);
                                                tempNearbyVehicles.set(j, tempNearbyVehicles.get(j + 1));
                                                tempNearbyVehicles.set(j + 1, temp);
                                            }
                                        }
                                    }
                                    String[] deviceSNs;
                                    // The array length is min(size, 6). With 9 vehicles only the 6
                                    // nearest go in, and with 4 all of them do. With none the
                                    // array is empty, and a successful geocode still sends an
                                    // empty list.
                                    if (size>=6){
                                        deviceSNs = new String[6];
                                    }else{
                                        deviceSNs = new String[size];
                                    }
                                    //2.根据需求筛选出最近的6台小车
                                    for (int i = 0; i < tempNearbyVehicles.size()&&i<6; i++) {
                                        //4.获取小车的SN号
                                        deviceSNs[i]= tempNearbyVehicles.get(i).getSN();
                                    }
                                    Log.i("xxxdeviceSNs[]","极速叫车：deviceSNs[]="+Arrays.toString(deviceSNs));
                                    //根据 Latlng 逆地址编码，并返回其结果
                                    MapUtils.searchAddressByLatLng(context, MainActivity2.myFristLocation, new MapUtils.OnSearchLatLngResultListener() {
                                        @Override
                                        public void setResult(boolean result, String reusltInf) {
                                            //移除显示的定位进度条
                                            ProgressDialogHelper.dismiss();
                                            if (result) {
                                                Bundle bundle = new Bundle();
                                                //设置vehicleSN
                                                bundle.putStringArrayList("deviceSN", new ArrayList<String>(Arrays.asList(deviceSNs)));
                                                bundle.putString("callingMsg", reusltInf);
                                                SocketRequest.getInstance().sendMsg(Constant.CMD_SEND_CALLING_VEHICLE_MSG, bundle);
                                            } else {
                                                CustomToast.show(context, reusltInf);
                                            }

                                        }
                                    });
                                }else {
                                    CustomToast.show(context, "连网错误,请检查网络");
                                }
                            }catch (Exception e){
                                // Any exception in the block above closes the progress dialog
                                // and is shown; the positive listener below still runs.
                                e.printStackTrace();
                                ProgressDialogHelper.dismiss();
                                CustomToast.show(context, "极速叫车失败");
                            }
                            // Runs once the request has been started, before the asynchronous
                            // geocode answer arrives, and also when the location or connection
                            // check failed.
                            onClickPositiveListener.onClick();
                        }
                    });
            // The dialog is stored in the field so that dismiss() can close it later.
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);  //外部点击取消
            dialog.show();

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                }
            });

        }

    }

    /**
     * Does nothing before the first show(), when no dialog exists yet.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Called after the confirm button has been handled; it receives no result data.
     */
    public interface OnClickPositiveListener {
        void onClick();
    }

}
