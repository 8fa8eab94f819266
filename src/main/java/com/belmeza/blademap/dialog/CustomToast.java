/*
 * Shows a short toast centred on screen whose view is built in code: white 14sp centred text
 * inside a padded vertical LinearLayout with a drawable background.
 */
package com.belmeza.blademap.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmeza.blademap.R;

public class CustomToast {

    public static void show(Context context, String msg) {

        Toast toast = new Toast(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Padding is 20 raw pixels on every side, without density scaling.
        linearLayout.setPadding(20, 20, 20, 20);
        TextView mTv = new TextView(context);
        mTv.setText(msg);
        mTv.setTextSize(14);
        mTv.setGravity(Gravity.CENTER);//居中对齐
        mTv.setTextColor(Color.WHITE);
        linearLayout.addView(mTv);
        linearLayout.setGravity(Gravity.CENTER);//居中对齐
        linearLayout.setBackgroundResource(R.drawable.rect_toast_bg);//自定义Toast背景

        // A custom view replaces the standard toast layout, so gravity and duration are set
        // explicitly here.
        toast.setView(linearLayout);
        toast.setGravity(Gravity.CENTER, 0, 0);//居中对齐
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
