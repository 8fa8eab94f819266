/*
 * Runs phone-number registration over the app's socket channel in two round trips. First, a valid
 * number typed into the user field, or a tap on the VerifyCode view with an 11-character entry,
 * sends CMD_REGISTER_REQUST. The RegisterResponseEntity reply is kept in responseEntity and its
 * code is drawn on VerifyCode. Then the register button checks the form locally, including that
 * the typed code equals the kept code, and sends CMD_REGISTER. A successful RegisterEntity reply
 * returns the phone number and password to the caller and finishes the screen.
 */
package com.belmeza.blademap.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.belmeza.blademap.App;
import com.belmeza.blademap.Constant;
import com.belmeza.blademap.R;
import com.belmeza.blademap.base.BaseActivity_;
import com.belmeza.blademap.dialog.CustomToast;
import com.belmeza.blademap.dialog.ProgressDialogHelper;
import com.belmeza.blademap.entity.NetErr;
import com.belmeza.blademap.entity.RegisterEntity;
import com.belmeza.blademap.entity.RegisterResponseEntity;
import com.belmeza.blademap.network.SocketRequest;
import com.belmeza.blademap.utils.ToolsUtils;
import com.belmeza.blademap.weigth.ClearEditText;
import com.belmeza.blademap.weigth.PasswordEditText;
import com.belmeza.blademap.weigth.VerifyCode;

public class RegisterActivity extends BaseActivity_ {
    private Button btlogin;
    private PasswordEditText etpsw;
    private ClearEditText etuser;
    private PasswordEditText etpsw2;
    private ClearEditText etcode;
    private TextInputLayout tilpsw;
    private TextInputLayout tiluser;
    private TextInputLayout tilpsw2;
    private TextInputLayout tilcode;
    private VerifyCode verifyCode;
    /**
     * Holds the last reply to a code request. It stays null until one arrives, and while it is
     * null the register button rejects any code.
     */
    private RegisterResponseEntity responseEntity;
    /**
     * Filled on the register click so that receiveData can put both values into the result Intent
     * when the later reply arrives.
     */
    private String userName;
    private String userpsw;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        App.getSocketService().destroySocket();
        btlogin = (Button) findViewById(R.id.bt_login);
        verifyCode = (VerifyCode) findViewById(R.id.verifyCode);
        tilcode = (TextInputLayout) findViewById(R.id.til_code);
        etcode = (ClearEditText) findViewById(R.id.et_code);
        tilpsw2 = (TextInputLayout) findViewById(R.id.til_psw2);
        etpsw2 = (PasswordEditText) findViewById(R.id.et_psw2);
        tilpsw = (TextInputLayout) findViewById(R.id.til_psw);
        etpsw = (PasswordEditText) findViewById(R.id.et_psw);
        tiluser = (TextInputLayout) findViewById(R.id.til_user);
        etuser = (ClearEditText) findViewById(R.id.et_user);
    }

    @Override
    protected String SetTitile() {
        return "注册";
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListen() {
        etuser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
               // This runs after every edit. Any edit that leaves a number isMobileNO accepts
               // sends another code request.
               String userNames= s.toString().trim();
                // Every edit first restores the hint and clears the previous error, and only then
                // checks the new value.
                tiluser.setHint("输入手机号");
                tiluser.setErrorEnabled(false);
                if (!ToolsUtils.isMobileNO(userNames)) {
                    // An invalid number is flagged only once it reaches 11 characters, so partial
                    // input shows no error. For example, four typed digits stay quiet, while an
                    // 11-character value that isMobileNO rejects sets the error and shakes the
                    // field.
                    if (userNames.length() == 11) {
                        tiluser.setError("手机号格式不正确");
                        etuser.startShakeAnimation();
                    }
                }else{
                    Bundle bundle=new Bundle();
                    bundle.putString("PhoneNumble",userNames);
                    SocketRequest.getInstance().sendMsg(Constant.CMD_REGISTER_REQUST,bundle);
                }
            }
        });
        etpsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // As with the user field, any edit here restores the hint and drops the error that
                // the register button set.
                tilpsw.setHint("输入密码(6至12位字符)");
                tilpsw.setErrorEnabled(false);
            }
        });
        etpsw2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tilpsw2.setHint("重复密码");
                tilpsw2.setErrorEnabled(false);
            }
        });
        etcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The hint says the code is case-sensitive, and the register check compares with
                // String.equals, which is case-sensitive.
                tilcode.setHint("验证码(区分大小写)");
                tilcode.setErrorEnabled(false);
            }
        });
        btlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are stored in fields, not locals, because receiveData hands them back in
                // the result Intent after the server replies.
                userName = etuser.getText().toString().trim();
                userpsw = etpsw.getText().toString().trim();
                String userpsw2 = etpsw2.getText().toString().trim();
                String usercode = etcode.getText().toString().trim();
                // The checks run in order and stop at the first failure, so each click marks only
                // one field: phone, then password, then confirmation, then that the two passwords
                // match, then the code.
                if (!ToolsUtils.isMobileNO(userName)) {
                    tiluser.setError("请输入正确手机号");
                    etuser.startShakeAnimation();
                } else if (TextUtils.isEmpty(userpsw)) {
                        tilpsw.setError("密码不能为空");
                        etpsw.startShakeAnimation();
                } else if (TextUtils.isEmpty(userpsw2)) {
                        tilpsw2.setError("确认密码不能为空");
                        etpsw2.startShakeAnimation();
                } else if (!userpsw.equals(userpsw2)) {
                        tilpsw2.setError("密码与确认密码不一致");
                        etpsw2.startShakeAnimation();
                }


                else if (TextUtils.isEmpty(usercode)||responseEntity==null||
                        !(usercode.equals(responseEntity.getCode()))) {
                    // This branch is reached when the code is empty, no code reply has arrived
                    // yet, or the typed code differs from responseEntity.getCode(). The null test
                    // comes before getCode, so the check cannot fail on a missing reply.
                    tilcode.setError("验证码输入错误");
                    etcode.startShakeAnimation();
                } else{
                    // The dialog stays up until receiveData dismisses it on the next event.
                    // Cancelling it destroys the socket instead.
                    ProgressDialogHelper.showCanCancel(RegisterActivity.this, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            App.getSocketService().destroySocket();
                        }
                    });
                    Bundle bundle=new Bundle();
                    bundle.putString("user_name",userName);
                    bundle.putString("user_psw",userpsw);
                    bundle.putString("user_code",usercode);
                    // The outcome comes back later through receiveData as a RegisterEntity.
                    SocketRequest.getInstance().sendMsg(Constant.CMD_REGISTER,bundle);

                }
            }
        });
        verifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the text watcher, this test is untrimmed and checks length only, not
                // isMobileNO. Any 11-character entry therefore requests a code.
                String userName=etuser.getText().toString();
                if(userName.length()==11){
                    Bundle bundle=new Bundle();
                    bundle.putString("PhoneNumble",userName);
                    SocketRequest.getInstance().sendMsg(Constant.CMD_REGISTER_REQUST,bundle);
                }else{
                    // This message is shown for any other length.
                    CustomToast.show(RegisterActivity.this,"请先输入正确手机号");
                }
            }
        });
    }

    @Override
    protected void receiveData(Object eventBase) {
        // The dialog is dismissed for every incoming event, including code replies that no dialog
        // was shown for.
        ProgressDialogHelper.dismiss();
        if (eventBase instanceof RegisterResponseEntity) {
            responseEntity = (RegisterResponseEntity) eventBase;
            // The code is drawn whether or not getCmd reports success.
            verifyCode.refresh(responseEntity.getCode());
            // A cmd of 0 shows the server's describe text as a hint. Any other value shows it as
            // an error and shakes the field.
            if (responseEntity.getCmd() == 0) {
                tiluser.setHint(responseEntity.getDescribe());
            } else {
                tiluser.setError(responseEntity.getDescribe());
                etuser.startShakeAnimation();
            }
        }
        if(eventBase instanceof RegisterEntity){
            // This local shadows the field of the same name, so the stored code reply is left
            // unchanged.
            RegisterEntity responseEntity= (RegisterEntity) eventBase;
            if(responseEntity.getCmd()==0){
                Intent intent=new Intent();
                intent.putExtra("userName",userName);
                intent.putExtra("userPsw",userpsw);
                // The caller receives result code 2 with userName and userPsw extras. These are
                // the trimmed values captured on the last register click.
                setResult(2,intent);
                finish();
            }else{
                CustomToast.show(this,responseEntity.getDescribe());
            }
        }
        // The three type checks are separate ifs, and each event matches at most one of them.
        if (eventBase instanceof NetErr) {
            Log.i("test","没有网络");
            NetErr err = (NetErr) eventBase;
            // The toast uses App.mContext rather than this activity.
            CustomToast.show(App.mContext, err.getErr_msg());
        }
    }

}
