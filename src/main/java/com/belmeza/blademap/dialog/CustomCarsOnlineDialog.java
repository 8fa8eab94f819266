/*
 * Shows a dialog that lists the given nearby vehicles through CarsOnlineAdapter, with the list
 * size in the title; for example, 3 entries show 3 in the parentheses. One shared instance is
 * used, and every show builds a fresh Dialog that replaces the one it last held.
 */
package com.belmeza.blademap.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belmeza.blademap.R;
import com.belmeza.blademap.adapter.CarsOnlineAdapter;
import com.belmeza.blademap.entity.NearbyVehiclesEntity;

import java.util.List;

/**
 * 附近在线车辆列表(由近到远)
 */
public class CustomCarsOnlineDialog {
    private static CustomCarsOnlineDialog customCarsOnlineDialog;
    private Dialog dialog;

    private CustomCarsOnlineDialog() {
    }

    public static CustomCarsOnlineDialog getInstance() {
        if (customCarsOnlineDialog == null) {
            customCarsOnlineDialog = new CustomCarsOnlineDialog();
        }
        return customCarsOnlineDialog;
    }

    /**
     * vehicles must not be null, since its size is read for the title. An empty list shows a count
     * of 0 and no rows.
     */
    public void show(Context context, List<NearbyVehiclesEntity> vehicles) {
        dialog = new Dialog(context, R.style.CustomDialogStyle);
        View view = View.inflate(context, R.layout.dialog_cars_online, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText("在线车辆(" + vehicles.size() + ")");
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new CarsOnlineAdapter(context, vehicles));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
