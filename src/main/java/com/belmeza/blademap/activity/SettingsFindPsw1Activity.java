/*
 * First step of password recovery. The user enters a phone number, which must pass
 * ToolsUtils.isMobileNO before CMD_PASSWORD_PROTECT_ASK is sent with it as userName. If the reply
 * carries a protection question, SettingsFindPsw2Activity opens with the question and the number.
 * Otherwise a toast says the account has no password protection, and the user stays on this
 * screen.
 */
package com.belmeza.blademap.activity;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.belmeza.blademap.entity.PasswordProtectAskEntity;
import com.belmeza.blademap.network.SocketRequest;
import com.belmeza.blademap.utils.ToolsUtils;
import com.belmeza.blademap.weigth.ClearEditText;

public class SettingsFindPsw1Activity extends BaseActivity_ {
    Button bt_login;
    ClearEditText et_user;
    /**
     * A field rather than a local, because the reply handler forwards it as userName after the
     * request returns.
     */
    private String edite;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_findpsw1;
    }

    @Override
    protected void initView() {
        et_user = (ClearEditText) findViewById(R.id.et_user);
        bt_login = (Button) findViewById(R.id.bt_login);
    }

    @Override
    protected String SetTitile() {
        return "找回密码";
    }

    @Override
    protected void initData() {
        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edite = et_user.getText().toString().trim();
                // A number that isMobileNO rejects gets a generic toast, and nothing is sent.
                if (ToolsUtils.isMobileNO(edite)) {
                    // The dialog stays until receiveData dismisses it. Cancelling it destroys the
                    // socket through SocketRequest.
                    ProgressDialogHelper.showCanCancel(SettingsFindPsw1Activity.this, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            SocketRequest.getInstance().destroySocket();
                        }
                    });
                    Bundle bundle=new Bundle();
                    bundle.putString("userName",edite);
                    SocketRequest.getInstance().sendMsg(Constant.CMD_PASSWORD_PROTECT_ASK,bundle);
                } else {
                    CustomToast.show(SettingsFindPsw1Activity.this, "请检查输入");
                }
            }
        });
    }

    @Override
    protected void initListen() {

    }

    @Override
    protected void receiveData(Object eventBase) {
        // The dialog is dismissed for any event, before its type is checked.
        ProgressDialogHelper.dismiss();
        if (eventBase instanceof NetErr) {
            NetErr netErr = (NetErr) eventBase;
            CustomToast.show(this, netErr.getErr_msg());
        }
        if (eventBase instanceof PasswordProtectAskEntity) {
            PasswordProtectAskEntity passwordProtectAskEntity = (PasswordProtectAskEntity) eventBase;
            String issue = passwordProtectAskEntity.getIssue();
            // A null or empty question counts as no protection set.
            if (!TextUtils.isEmpty(issue)) {
                Intent intent=new Intent(this,SettingsFindPsw2Activity.class);
                // The question goes under the key spelled "iusse", the same spelling
                // SettingsActivity uses.
                intent.putExtra("iusse",issue);
                // edite holds the value from the last click. It matches the request unless the
                // button was pressed again before the reply.
                intent.putExtra("userName",edite);
                startActivity(intent);
            } else {
                CustomToast.show(this,"账号没有设置密码保护,不能通过该方案找回密码");
            }
        }
    }
}
