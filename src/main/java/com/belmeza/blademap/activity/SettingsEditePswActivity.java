/*
 * Changes the signed-in user's password. The button checks locally that an old password was
 * entered and that the new one was entered twice, identically. It then sends both over the socket
 * as CMD_PASSWORD_MODIFY. receiveData reports the PasswordModifyEntity result, and on success it
 * stores an MD5 of the new password under SP_PWD and closes the screen.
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
import com.belmeza.blademap.base.utils.Md5Utils;
import com.belmeza.blademap.base.utils.SharedPrefUtils;
import com.belmeza.blademap.dialog.CustomToast;
import com.belmeza.blademap.dialog.ProgressDialogHelper;
import com.belmeza.blademap.entity.NetErr;
import com.belmeza.blademap.entity.PasswordModifyEntity;
import com.belmeza.blademap.network.SocketRequest;
import com.belmeza.blademap.weigth.ClearEditText;
import com.belmeza.blademap.weigth.PasswordEditText;

public class SettingsEditePswActivity extends BaseActivity_ {
    private Button bt_login;
    private ClearEditText et_user;
    private PasswordEditText et_psw;
    private PasswordEditText et_psw2;
    /**
     * Kept so that receiveData can hash it when the reply arrives. A second click before then
     * overwrites it, so the stored hash follows the last click.
     */
    private String newPsw;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_edite_psw;
    }

    @Override
    protected void initView() {
        bt_login= (Button) findViewById(R.id.bt_login);
        et_user= (ClearEditText) findViewById(R.id.et_user);
        et_psw= (PasswordEditText) findViewById(R.id.et_psw);
        et_psw2= (PasswordEditText) findViewById(R.id.et_psw2);
    }

    @Override
    protected String SetTitile() {
        return "修改密码";
    }

    @Override
    protected void initData() {
        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On this screen, the view bound as et_user is the input for the old password.
                String oldPsw= et_user.getText().toString().trim();
                newPsw= et_psw.getText().toString().trim();
                String newPsw2= et_psw2.getText().toString().trim();
                // The first failing check wins, giving one toast per click in the order old, new,
                // repeat, then whether the two new entries match.
                if(TextUtils.isEmpty(oldPsw)){
                    CustomToast.show(SettingsEditePswActivity.this,"旧密码不能为空");
                }else if (TextUtils.isEmpty(newPsw)){
                    CustomToast.show(SettingsEditePswActivity.this,"新密码不能为空");
                }else if (TextUtils.isEmpty(newPsw2)){
                    CustomToast.show(SettingsEditePswActivity.this,"重复密码不能为空");
                }else if(!newPsw.equals(newPsw2)){
                    CustomToast.show(SettingsEditePswActivity.this,"密码与确认密码不一致");
                }else{
                    ProgressDialogHelper.showCanCancel(SettingsEditePswActivity.this, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the wait destroys the socket through SocketRequest.
                            SocketRequest.getInstance().destroySocket();
                        }
                    });
                    Bundle bundle=new Bundle();
                    bundle.putString("old_psw",oldPsw);
                    bundle.putString("new_psw",newPsw);
                    // Both passwords go out as trimmed text. Hashing is applied only to the copy
                    // saved locally after success.
                    SocketRequest.getInstance().sendMsg(Constant.CMD_PASSWORD_MODIFY,bundle);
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
        if (eventBase instanceof PasswordModifyEntity) {
            PasswordModifyEntity passwordModifyEntity = (PasswordModifyEntity) eventBase;
            // getCMD 0 means success. Any other value is reported to the user as a wrong old
            // password.
            if(passwordModifyEntity.getCMD()==0){
                CustomToast.show(this,"密码修改成功");
                // The hash is saved only after the server confirms, so a failed change leaves the
                // stored SP_PWD value as it was.
                SharedPrefUtils.saveString("SP_PWD",Md5Utils.MD5Encode(newPsw,true));
                finish();
            }else {
                CustomToast.show(this,"旧密码错误,请重新输入");
            }
        }
    }
}
