/*
 * Drives a confirmation panel for calling a car that lives inside the caller's layout instead of
 * being a Dialog. show() hides the address view, slides the given ensure view in, fills in its
 * start and end addresses and wires its two buttons. Confirm checks two App flags, a network
 * connection and no call already waiting; if both pass it starts the delayed calling step in
 * TimerUtils, hides both views and calls onOk, and otherwise it shows a toast. Cancel plays an
 * exit animation and, when that ends, hides the panel and calls onCancel.
 */
package com.belmeza.blademap.dialog;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.belmeza.blademap.App;
import com.belmeza.blademap.R;
import com.belmeza.blademap.entity.EnsureCallingDataEntity;
import com.belmeza.blademap.utils.TimerUtils;

/**
 * Title:确定叫车dialog
 */
public class EnsureCallingDialog {
    private TextView tv_cancel;
    private TextView tv_startLocation;
    private TextView tv_endLocation;
    private Button bt_ensure;
    /**
     * Single shared instance; the view fields are rebound on every show, so they always point into
     * the most recent ensureView.
     */
    private static EnsureCallingDialog ensureCallingDialog;

    private EnsureCallingDialog() {
    }

    public static EnsureCallingDialog getInstance() {
        if (ensureCallingDialog == null) {
            ensureCallingDialog = new EnsureCallingDialog();
        }
        return ensureCallingDialog;
    }


    public void show(final Context context, EnsureCallingDataEntity ensureCallingDataEntity,
                     final View addressView, final View ensureView, final OnEnsureCallingListener onEnsureCallingListener) {

        addressView.setVisibility(View.GONE);
        // The cast needs the animation resource's root element to be a set.
        AnimationSet anim = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.dialog_bottom_in);
        ensureView.setVisibility(View.VISIBLE);
        ensureView.startAnimation(anim);

        tv_cancel = (TextView) ensureView.findViewById(R.id.tv_cancel);
        tv_startLocation = (TextView) ensureView.findViewById(R.id.tv_startLocation);
        tv_endLocation = (TextView) ensureView.findViewById(R.id.tv_endLocation);
        bt_ensure = (Button) ensureView.findViewById(R.id.bt_ensure);

        tv_startLocation.setText(ensureCallingDataEntity.getStartAddress());
        tv_endLocation.setText(ensureCallingDataEntity.getEndAddress());

        bt_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.isConnect) {
                    if (!App.isCallingCarsWaitting) {
                        // The calling delay starts before the panel hides and before onOk runs.
                        TimerUtils.getInstance().delayedExecuteCaling();
                        hide(context, ensureView, addressView);
                        onEnsureCallingListener.onOk();
                    } else {
                        CustomToast.show(context, "操作频繁，请稍后重试！");
                    }
                } else {
                    CustomToast.show(context, "连网失败,请检查网络");
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(context, ensureView, onEnsureCallingListener);
            }
        });
    }

    /**
     * Hides both views at once, without animation and without calling any listener.
     */
    private void hide(Context context, View ensureView, View addressView) {
        ensureView.setVisibility(View.GONE);
        addressView.setVisibility(View.GONE);
    }

    private void close(Context context, final View ensureView, final OnEnsureCallingListener onEnsureCallingListener) {
        // Stops any entry animation still running so the exit animation replaces it.
        ensureView.clearAnimation();
        final AnimationSet anim = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.dialog_top_out);
        ensureView.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel stays visible for the whole exit animation and is hidden only at its
                // end, then onCancel runs; the address view is left unchanged.
                ensureView.setVisibility(View.GONE);
                onEnsureCallingListener.onCancel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Callbacks for the panel: onCancel after the exit animation, onOk after a confirm that passes
     * both checks.
     */
    public interface OnEnsureCallingListener {
        void onCancel();

        void onOk();
    }
}
