/*
 * Manages one shared pair of dialogs for waiting on a called car. show() opens a waiting dialog
 * that back key and outside touches can't close; it lists the start and end addresses, animates
 * jumping text and counts waited seconds through the Handler. Its cancel button calls back the
 * listener and then closes it. ok() replaces the waiting dialog with a cancelable details dialog
 * that shows the vehicle number and phone. The waiting dialog's dismiss listener stops the
 * animation and the pending ticks, and dismiss() and allDismiss() close one or both dialogs.
 */
package com.belmeza.blademap.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.belmeza.blademap.R;
import com.belmeza.blademap.entity.CallVehiclesEntity;
import com.belmeza.blademap.entity.ClientStateEntity;

import java.util.Timer;
import java.util.TimerTask;

import net.frakbot.jumpingbeans.JumpingBeans;

import org.greenrobot.eventbus.EventBus;

/**
 * Title:自定义叫车等待Loading中dialog
 */
public class CustomCallingLodingDialog {
    /**
     * dialog is the waiting dialog; detailsDialog is the driver-details dialog shown by ok().
     */
    private Dialog dialog;
    /**
     * Lazily created by getInstance without synchronization; every show and ok call shares the
     * fields below.
     */
    private static CustomCallingLodingDialog customCallingLodingDialog;
    private TextView tv_state;
    private TextView tv_time;
    /**
     * Seconds shown in tv_time: show resets it to 0 and each handler tick adds one.
     */
    private int waitTime = 0;
    private Dialog detailsDialog;
    private JumpingBeans jumpingBeans;

    private CustomCallingLodingDialog() {
    }

    public static CustomCallingLodingDialog getInstance() {
        if (customCallingLodingDialog == null) {
            customCallingLodingDialog = new CustomCallingLodingDialog();
        }
        return customCallingLodingDialog;
    }

    public void dismiss(){
        if(dialog!=null){
            dialog.dismiss();
        }
    }

    /**
     * Dialogs are kept after dismissal, so calling this again only dismisses them again.
     */
    public void allDismiss(){
        if(dialog!=null){
            dialog.dismiss();
        }
        if(detailsDialog!=null){
            detailsDialog.dismiss();
        }
    }
    public void ok(Context context,CallVehiclesEntity callVehiclesEntity) {
        if (dialog != null) {
            // Dismissing the waiting dialog fires its listener, which stops the jumping text and
            // removes the pending tick.
            dialog.dismiss();
        }
        detailsDialog = new Dialog(context, R.style.CustomDialogStyle);
        View view = View.inflate(context, R.layout.dialog_callingcars_ok, null);
        // tv_state is rebound to the details layout; the tick handler only uses tv_time.
        tv_state = (TextView) view.findViewById(R.id.tv_state);
        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        tv_msg.setText("司机信息:" + callVehiclesEntity.getCarNumber());
        tv_phone.setText("司机电话:" + callVehiclesEntity.getTelPhone());
        detailsDialog.setCancelable(true);
        detailsDialog.setContentView(view);
        detailsDialog.setCanceledOnTouchOutside(true);
        detailsDialog.show();
        // However detailsDialog closes (touch, back key or the 3-second timer), the waiting state
        // is posted with the same entity.
        detailsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventBus.getDefault().post(new ClientStateEntity(1, "候车", callVehiclesEntity));
            }
        });
        // Closes this details dialog after 3000 ms unless it has already gone, then ends the
        // timer's thread.
        final Dialog details = detailsDialog;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(details.isShowing()){
                    details.dismiss();
                }
                timer.cancel();
            }
        },3000);//使用ok后3秒消失
    }

    public void show(Context context, String startLocation, String endLocation, View addressView,final OnCancleCallingListener onCancleCallingListener) {

        dialog = new Dialog(context, R.style.CustomDialogStyle);
        View view = View.inflate(context, R.layout.dialog_callingcars_loading, null);

        TextView tv_startLocation = (TextView) view.findViewById(R.id.tv_startLocation);
        TextView tv_loading = (TextView) view.findViewById(R.id.tv_loading);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        TextView tv_endLocation = (TextView) view.findViewById(R.id.tv_endLocation);
        Button bt_calling_cancle = (Button) view.findViewById(R.id.bt_calling_cancle);

        // The counter restarts for each waiting dialog, and the first tick is queued one second
        // later, so the text reads 0s, then 1s, 2s and so on.
        waitTime = 0;
        // Every character of tv_loading's current text jumps in a wave on a 1000 ms loop.
        jumpingBeans = JumpingBeans.with(tv_loading)
                .makeTextJump(0, tv_loading.getText().toString().length())
                .setIsWave(true)
                .setLoopDuration(1000)
                .build();
        tv_time.setText("已等待" + waitTime + "s");
        handler.sendEmptyMessageDelayed(1, 1000);

        tv_startLocation.setText(startLocation);
        tv_endLocation.setText(endLocation);
        bt_calling_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dismiss, while the dialog is still showing.
                onCancleCallingListener.onCancel();
                dialog.dismiss();
            }
        });

        // However the waiting dialog closes, this stops the animation and removes pending message
        // 1, which ends the counter chain.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                jumpingBeans.stopJumping();
                handler.removeMessages(1);
            }
        });

        dialog.setContentView(view);
        // Back key and outside touches are ignored, so only the cancel button or code closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full width, content height, centred on screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * Receives the cancel-button press from the waiting dialog.
     */
    public interface OnCancleCallingListener {
        void onCancel();
    }

    /**
     * Bound to the looper of the thread that first calls getInstance; message 1 is the one-second
     * tick.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // tv_time is null until show has run once, so a tick before that changes
                    // nothing.
                    if (tv_time != null) {
                        waitTime++;
                        tv_time.setText("已等待" + waitTime + "s");
                        // Each tick re-arms the next only while the waiting dialog is showing, so
                        // the chain stops after dismissal; for example, a dialog shown for 3.5 s
                        // gets 3 ticks and ends at 3s.
                        if (dialog.isShowing()) {
                            handler.sendEmptyMessageDelayed(1, 1000);
                        }
                    }
                    break;
            }
        }
    };
}
