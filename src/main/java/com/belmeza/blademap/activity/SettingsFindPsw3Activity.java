/*
 * Changes the security question after checking the current answer. It shows the existing question
 * from the "iusse" extra and reads the old answer, a new question and a new answer. It then sends
 * them under CMD_PASSWORD_SET_PROTECT_ASK through SocketRequest. The click listener is attached in
 * initListen, while initData only fills the question label. receiveData closes the progress dialog
 * and shows a NetErr message for errors. For a reply, it reports success and finishes on code 0,
 * and shows a failure message otherwise.
 */
package com.belmeza.blademap.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belmeza.blademap.Constant;
import com.belmeza.blademap.R;
import com.belmeza.blademap.base.BaseActivity_;
import com.belmeza.blademap.dialog.CustomToast;
import com.belmeza.blademap.dialog.ProgressDialogHelper;
import com.belmeza.blademap.entity.NetErr;
import com.belmeza.blademap.entity.PasswordSetProtectAskEntity;
import com.belmeza.blademap.network.SocketRequest;
import com.belmeza.blademap.weigth.ClearEditText;

/**
 * 重置保护密码
 */

public class SettingsFindPsw3Activity extends BaseActivity_ {
    private TextView tv_ansowk;
    /**
     * Holds the answer to the current question, sent as "old_ask".
     */
    private ClearEditText et_user1;
    /**
     * Holds the new question, sent as "new_issue".
     */
    private ClearEditText et_user2;
    /**
     * Holds the new answer, sent as "new_ask".
     */
    private ClearEditText et_user3;
    private Button bt_login;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_findpsw3;
    }

    @Override
    protected void initView() {
        tv_ansowk = (TextView) findViewById(R.id.tv_ansowk);
        et_user1 = (ClearEditText) findViewById(R.id.et_user1);
        et_user2 = (ClearEditText) findViewById(R.id.et_user2);
        et_user3 = (ClearEditText) findViewById(R.id.et_user3);
        bt_login = (Button) findViewById(R.id.bt_login);
    }

    @Override
    protected String SetTitile() {
        return "修改保护密码";
    }

    @Override
    protected void initData() {
        String iusse = getIntent().getStringExtra("iusse");

        // If the extra is missing, the label reads the prefix followed by "null".
        tv_ansowk.setText("问题：" + iusse);

    }

    @Override
    protected void initListen() {
        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields are trimmed and must be non-empty, checked in this order; the
                // first empty one stops the click with a toast.
                String oldAsk = et_user1.getText().toString().trim();
                String newIssue = et_user2.getText().toString().trim();
                String newAsk = et_user3.getText().toString().trim();
                if (TextUtils.isEmpty(oldAsk)) {
                    CustomToast.show(SettingsFindPsw3Activity.this, "问题答案不能为空");
                    return;
                }
                if (TextUtils.isEmpty(newIssue)) {
                    CustomToast.show(SettingsFindPsw3Activity.this, "新问题不能为空");
                    return;
                }
                if (TextUtils.isEmpty(newAsk)) {
                    CustomToast.show(SettingsFindPsw3Activity.this, "新问题答案不能为空");
                    return;
                }
                // The dialog can be cancelled, and cancelling destroys the socket.
                ProgressDialogHelper.showCanCancel(
                        SettingsFindPsw3Activity.this, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                SocketRequest.getInstance().destroySocket();
                            }
                        });
//                修改保护问题
                Bundle bundle = new Bundle();
                // SettingsFindPsw4Activity sends the same keys and command, but with an empty
                // "old_ask".
                bundle.putString("old_ask", oldAsk);
                bundle.putString("new_issue", newIssue);
                bundle.putString("new_ask", newAsk);
                SocketRequest.getInstance().sendMsg(Constant.CMD_PASSWORD_SET_PROTECT_ASK, bundle);
            }
        });

    }

    @Override
    protected void receiveData(Object eventBase) {
        // The dialog is dismissed for any incoming event before its type is checked.
        ProgressDialogHelper.dismiss();
        if (eventBase instanceof NetErr) {
            NetErr netErr = (NetErr) eventBase;
            CustomToast.show(SettingsFindPsw3Activity.this, netErr.getErr_msg());
        }
        if (eventBase instanceof PasswordSetProtectAskEntity) {
            PasswordSetProtectAskEntity passwordSetProtectAskEntity = (PasswordSetProtectAskEntity) eventBase;
            // Code 0 means success, and the screen closes.
            if (passwordSetProtectAskEntity.getCMD() == 0) {
                CustomToast.show(SettingsFindPsw3Activity.this, "保护密码设置成功");
                finish();
            } else {
                // Any other code leaves the screen open so the user can retry.
                CustomToast.show(SettingsFindPsw3Activity.this, "保护密码设置失败");
            }

        }

    }
}
