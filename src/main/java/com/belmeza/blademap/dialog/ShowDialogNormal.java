/*
 * Shows a message dialog with a caller-given title and text and one confirm button, which closes
 * the dialog and then calls the listener. A single shared instance keeps the last dialog it
 * created, and dismiss() closes that one.
 */
package com.belmeza.blademap.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * 普通提示框：标题、内容和确定按钮
 */
public class ShowDialogNormal {

    public static ShowDialogNormal showDialogNormal;
    private AlertDialog dialog;

    public static ShowDialogNormal getInstance() {
        if (showDialogNormal == null) {
            showDialogNormal = new ShowDialogNormal();
        }
        return showDialogNormal;
    }

    private ShowDialogNormal() {
    }

    public void show(Context context, String title, String message, final OnClickPositiveListener onClickPositiveListener) {
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            // Not cancelable, so the back button cannot close it; only the confirm button or
            // dismiss() does.
            builder.setCancelable(false);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onClickPositiveListener.onClick();
                }
            });
            dialog = builder.create();
            dialog.show();
        }
    }

    public void dismiss() {
        // The field is null before the first show. Later show calls replace it, so only the newest
        // dialog is closed.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface OnClickPositiveListener {
        void onClick();
    }
}
