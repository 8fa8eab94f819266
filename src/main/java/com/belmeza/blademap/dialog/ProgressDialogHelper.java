/*
 * Keeps at most one spinner ProgressDialog in a static field. Each show method creates and shows a
 * dialog only when none is held. dismiss closes the held dialog and clears the field so that a
 * later show can create a new one.
 */
package com.belmeza.blademap.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressDialogHelper {
    /**
     * Stays non-null from a show call until dismiss(); a dialog closed by cancel stays held, so
     * later show calls do nothing until dismiss() runs.
     */
    private static ProgressDialog progressDialog = null;
    /**
     * Shows the caller's message; back key and outside touch cancel it and call onCancelListener.
     */
    public static void showCanCancel(Context context, String msg, DialogInterface.OnCancelListener onCancelListener){
        if(progressDialog==null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(msg);
            progressDialog.setOnCancelListener(onCancelListener);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }
    /**
     * Back key and outside touch can't close it; only dismiss() does.
     */
    public static void showNoCancel(Context context){
        if(progressDialog==null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("加载中...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }
    /**
     * Like the message variant, but with a fixed loading text.
     */
    public static void showCanCancel(Context context, DialogInterface.OnCancelListener onCancelListener){
        if(progressDialog==null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("加载中...");
            progressDialog.setOnCancelListener(onCancelListener);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    public static void dismiss(){
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
