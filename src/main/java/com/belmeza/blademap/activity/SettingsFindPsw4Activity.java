/*
 * Sets a security question and answer without asking for a previous answer. A click checks that
 * both fields are non-empty and shows a cancelable progress dialog. It then sends
 * CMD_PASSWORD_SET_PROTECT_ASK through SocketRequest with "old_ask" as an empty string. The
 * request and reply handling match the question-change screen, SettingsFindPsw3Activity.
 */
package com.belmeza.blademap.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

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
 * 初始化密码问题答案
 */

public class SettingsFindPsw4Activity extends BaseActivity_ {
    private Button bt_login;
    /**
     * Holds the new question text, sent as "new_issue".
     */
    private ClearEditText et_user;
    /**
     * Holds the answer to the new question, sent as "new_ask".
     */
    private ClearEditText et_user2;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_findpsw4;
    }

    @Override
    protected void initView() {
        bt_login = (Button) findViewById(R.id.bt_login);
        et_user = (ClearEditText) findViewById(R.id.et_user);
        et_user2 = (ClearEditText) findViewById(R.id.et_user2);
    }

    @Override
    protected String SetTitile() {
        return "设置保护密码";
    }

    @Override
    protected void initData() {

        // The listener is set in initData, so initListen is left empty.
        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed before the emptiness checks, so spaces alone are rejected.
                String newIssue = et_user.getText().toString().trim();
                String newAsk = et_user2.getText().toString().trim();
                if (TextUtils.isEmpty(newIssue)) {
                    CustomToast.show(SettingsFindPsw4Activity.this, "问题不能为空");
                    return;
                }
                if (TextUtils.isEmpty(newAsk)) {
                    CustomToast.show(SettingsFindPsw4Activity.this, "问题答案不能为空");
                    return;
                }
                // Cancelling the wait destroys the shared socket.
                ProgressDialogHelper.showCanCancel(
                        SettingsFindPsw4Activity.this, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                SocketRequest.getInstance().destroySocket();
                            }
                        });
//                设置保护问题
                Bundle bundle = new Bundle();
                // The key is always sent, with an empty string, because this screen has no answer
                // field for it.
                bundle.putString("old_ask", "");
                bundle.putString("new_issue", newIssue);
                bundle.putString("new_ask", newAsk);
                SocketRequest.getInstance().sendMsg(Constant.CMD_PASSWORD_SET_PROTECT_ASK, bundle);
            }
        });
    }

    @Override
    protected void initListen() {

    }

    @Override
    protected void receiveData(Object eventBase) {
        // The dialog is dismissed first, whatever type of event arrives.
        ProgressDialogHelper.dismiss();
        if (eventBase instanceof NetErr) {
            NetErr netErr = (NetErr) eventBase;
            CustomToast.show(SettingsFindPsw4Activity.this, netErr.getErr_msg());
        }
        if (eventBase instanceof PasswordSetProtectAskEntity) {
            PasswordSetProtectAskEntity passwordSetProtectAskEntity = (PasswordSetProtectAskEntity) eventBase;
            // Code 0 shows a success message and closes the screen; any other code shows a failure
            // message and keeps the screen open.
            if (passwordSetProtectAskEntity.getCMD() == 0) {
                CustomToast.show(SettingsFindPsw4Activity.this, "保护密码设置成功");
                finish();
            } else {
                CustomToast.show(SettingsFindPsw4Activity.this, "保护密码设置失败");
            }

        }
    }
}
