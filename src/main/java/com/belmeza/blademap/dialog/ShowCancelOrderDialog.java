/*
 * Asks through an AlertDialog whether to cancel an unfinished earlier order and calls the given
 * listener only when the user confirms. A single shared instance builds a new dialog on each show
 * and keeps the latest one in its field.
 */
package com.belmeza.blademap.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * 上个订单未完成时询问是否取消该订单
 */
public class ShowCancelOrderDialog {

    public static ShowCancelOrderDialog showCancelOrderDialog;
    private AlertDialog dialog;

    public static ShowCancelOrderDialog getInstance() {
        if (showCancelOrderDialog == null) {
            showCancelOrderDialog = new ShowCancelOrderDialog();
        }
        return showCancelOrderDialog;
    }

    private ShowCancelOrderDialog() {
    }

    public void show(Context context, final OnClickPositiveListener onClickPositiveListener) {
        // A null context shows nothing, and the listener is never called.
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("取消订单?");
            builder.setMessage("上个订单未完成，是否取消该订单？");
            // The back button and touches outside close the dialog just as the negative button
            // does, without calling the listener.
            builder.setCancelable(true);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onClickPositiveListener.onClick();
                }
            });
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    public interface OnClickPositiveListener {
        void onClick();
    }
}
