/*
 * Lets a user who has forgotten the password reset it by answering the security question passed in
 * the "iusse" extra. A click validates the answer and the new password typed twice, shows a
 * cancelable progress dialog and sends CMD_PASSWORD_RESET over the shared SocketRequest. The reply
 * arrives later in receiveData rather than in the click handler. On a reply code of 0 the user
 * name and an encoded form of the new password are saved and the login screen is reopened; any
 * other code reports a wrong answer.
 */
package com.belmeza.blademap.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belmeza.blademap.Constant;
import com.belmeza.blademap.R;
import com.belmeza.blademap.base.BaseActivity_;
import com.belmeza.blademap.base.utils.Md5Utils;
import com.belmeza.blademap.base.utils.SharedPrefUtils;
import com.belmeza.blademap.dialog.CustomToast;
import com.belmeza.blademap.dialog.ProgressDialogHelper;
import com.belmeza.blademap.entity.NetErr;
import com.belmeza.blademap.entity.PasswordResetEntity;
import com.belmeza.blademap.network.SocketRequest;
import com.belmeza.blademap.weigth.ClearEditText;
import com.belmeza.blademap.weigth.PasswordEditText;

/**
 * 找回密碼
 */

public class SettingsFindPsw2Activity extends BaseActivity_ {
    private TextView tv_ansowk;
    private ClearEditText et_user;
    private PasswordEditText et_psw;
    private PasswordEditText et_psw2;
    private Button bt_login;
    /**
     * Set on each click and read again in receiveData, so the saved password is the last one
     * submitted.
     */
    private String psw1;
    /**
     * Taken from the "userName" extra, sent with the reset request and saved on success.
     */
    private String userName;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_findpsw2;
    }

    @Override
    protected void initView() {
        tv_ansowk = (TextView) findViewById(R.id.tv_ansowk);
        et_user = (ClearEditText) findViewById(R.id.et_user);
        et_psw = (PasswordEditText) findViewById(R.id.et_psw);
        et_psw2 = (PasswordEditText) findViewById(R.id.et_psw2);
        bt_login = (Button) findViewById(R.id.bt_login);
    }

    @Override
    protected String SetTitile() {
        return "设置密码";
    }

    @Override
    protected void initData() {
        // A missing extra yields null, which string concatenation shows as the text "null" after
        // the prefix.
        String iusse = getIntent().getStringExtra("iusse");
        userName = getIntent().getStringExtra("userName");
        tv_ansowk.setText("问题：" + iusse);

        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are trimmed, so whitespace-only input counts as empty. The checks run in
                // order and the first failure shows a toast and stops the click.
                String ask = et_user.getText().toString().trim();
                psw1 = et_psw.getText().toString().trim();
                String psw2 = et_psw2.getText().toString().trim();
                if (TextUtils.isEmpty(ask)) {
                    CustomToast.show(SettingsFindPsw2Activity.this, "问题答案不能为空");
                    return;
                }
                if (TextUtils.isEmpty(psw1)) {
                    CustomToast.show(SettingsFindPsw2Activity.this, "新密码不能为空");
                    return;
                }
                if (TextUtils.isEmpty(psw2)) {
                    CustomToast.show(SettingsFindPsw2Activity.this, "重复密码不能为空");
                    return;
                }
                // Compared after trimming, so "abc " and "abc" count as equal.
                if (!psw1.equals(psw2)) {
                    CustomToast.show(SettingsFindPsw2Activity.this, "密码不一致");
                    return;
                }
                // Cancelling the dialog destroys the socket instead of waiting for the reply.
                ProgressDialogHelper.showCanCancel(
                        SettingsFindPsw2Activity.this, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                SocketRequest.getInstance().destroySocket();
                            }
                        });
//                修改密码
                Bundle bundle = new Bundle();
                bundle.putString("old_ask", ask);
                bundle.putString("userName",userName);
                bundle.putString("new_psw", psw1);
                // Nothing is returned here; the server's answer comes back through receiveData.
                SocketRequest.getInstance().sendMsg(Constant.CMD_PASSWORD_RESET, bundle);
            }
        });
    }

    @Override
    protected void initListen() {

    }

    @Override
    protected void receiveData(Object eventBase) {
        // The dialog is dismissed for every event, whether an error or a reply.
        ProgressDialogHelper.dismiss();
        // Separate ifs rather than else-if, so each event type is checked on its own.
        if (eventBase instanceof NetErr) {
            NetErr netErr = (NetErr) eventBase;
            CustomToast.show(SettingsFindPsw2Activity.this, netErr.getErr_msg());
        }
        if (eventBase instanceof PasswordResetEntity) {
            PasswordResetEntity passwordResetEntity = (PasswordResetEntity) eventBase;
            // A command code of 0 is treated as success.
            if (passwordResetEntity.getCMD() == 0) {
                SharedPrefUtils.saveString("SP_USERNAME", userName);
                // The plain password is not stored; only the result of MD5Encode(psw1, true) is
                // kept under "SP_PWD". WelcomeActivity reads both keys to decide whether to skip
                // login.
                SharedPrefUtils.saveString("SP_PWD", Md5Utils.MD5Encode(psw1, true));
                Intent intent = new Intent(SettingsFindPsw2Activity.this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TOP clears any activities above an existing
                // LoginActivity; this screen also finishes itself.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                // Every nonzero code gets the same wrong-answer message.
                CustomToast.show(SettingsFindPsw2Activity.this, "答案错误,请重新输入");
            }

        }
    }
}
