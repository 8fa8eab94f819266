/*
 * Login screen that prefills the saved user name and password digest, validates input and sends
 * the login command after dropping the current socket. digest decides whether the password field
 * already holds the stored MD5 or still needs hashing, so the request and the saved SP_PWD both
 * carry a digest. The server reply reaches receiveData: code 0 saves the credentials and opens
 * MainActivity2, and codes 1 and 2 show the server message. autoLogin reuses the saved pair
 * without any screen, and the register screen can return new credentials through onActivityResult.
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
import android.widget.TextView;

import com.belmeza.blademap.App;
import com.belmeza.blademap.Constant;
import com.belmeza.blademap.R;
import com.belmeza.blademap.base.BaseActivity_;
import com.belmeza.blademap.base.utils.Md5Utils;
import com.belmeza.blademap.base.utils.SharedPrefUtils;
import com.belmeza.blademap.dialog.CustomToast;
import com.belmeza.blademap.dialog.ProgressDialogHelper;
import com.belmeza.blademap.entity.LoginResponEntity;
import com.belmeza.blademap.entity.NetErr;
import com.belmeza.blademap.network.SocketRequest;
import com.belmeza.blademap.weigth.ClearEditText;
import com.belmeza.blademap.weigth.PasswordEditText;

public class LoginActivity extends BaseActivity_
{

    private ClearEditText etuser;
    private PasswordEditText etpsw;
    private Button btlogin;
    private String userName;
    private String userPsw;
    private TextInputLayout til_user;
    private TextInputLayout til_psw;
    private TextView tv_register;
    private TextView tv_forget_psw;



    @Override
    protected int getLayoutResId()
    {
        // LoginSuccess is reset to false here and again in initView, so opening this screen clears
        // any earlier success flag.
        SharedPrefUtils.saveBoolean("LoginSuccess", false);
        return R.layout.activity_login;
    }

    @Override
    protected void initView()
    {
        SharedPrefUtils.saveBoolean("LoginSuccess", false);
        etuser = (ClearEditText) findViewById(R.id.et_user);
        etpsw = (PasswordEditText) findViewById(R.id.et_psw);
        btlogin = (Button)findViewById(R.id.bt_login);
        til_user = (TextInputLayout)findViewById(R.id.til_user);
        til_psw = (TextInputLayout)findViewById(R.id.til_psw);
        tv_register=(TextView)findViewById(R.id.tv_register);
        tv_forget_psw=(TextView)findViewById(R.id.tv_forget_psw);
    }

    @Override
    protected String SetTitile()
    {
        return "登录";
    }

    @Override
    protected void initData()
    {
        //获取保存的账号和密码
        try{
            // SP_PWD holds the digest, not the typed password, so the password field is filled
            // with the digest. On submit, digest recognises it and sends it unchanged.
            etuser.setText(SharedPrefUtils.getString("SP_USERNAME"));
            etpsw.setText(SharedPrefUtils.getString("SP_PWD"));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void initListen()
    {
        tv_forget_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, SettingsFindPsw1Activity.class);
                startActivity(intent);
            }
        });


        tv_register.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
              // Request code 1 is matched in onActivityResult to pick up the credentials
              // RegisterActivity returns.
              startActivityForResult(intent, 1);
          }
      });
        //用户名Edit添加监听
        etuser.addTextChangedListener(new TextWatcher(){

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {


                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // Any edit clears the error shown after a failed empty-field check.
                    til_user.setErrorEnabled(false);
                }
            });

        //密码Edit添加监听
        etpsw.addTextChangedListener(new TextWatcher(){

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {


                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    til_psw.setErrorEnabled(false);
                }
            });
        btlogin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    userName = etuser.getText().toString().trim();
                    userPsw = etpsw.getText().toString().trim();
                    // Only emptiness is checked, after trimming, so a password made only of spaces
                    // counts as empty.
                    if(TextUtils.isEmpty(userName)){
                        til_user.setError("用户名不能为空");
                        etuser.startShakeAnimation();
                        return;
                    }else if(TextUtils.isEmpty(userPsw)){
                        etpsw.startShakeAnimation();
                        til_psw.setError("密码不能为空");
                        return;
                    }else{
                        // Cancelling the progress dialog drops the socket as well as closing the
                        // dialog.
                        ProgressDialogHelper.showCanCancel(LoginActivity.this, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Log.i("xxx","取消获取数据OnCancelListener");
                                SocketRequest.getInstance().destroySocket();
                                dialog.dismiss();
                            }
                        });
                        // The existing socket is dropped before sending, as autoLogin also does.
                        SocketRequest.getInstance().destroySocket();

                        LoginActivity.Login(userName, userPsw);
                    }
                }
            });
    }

    /**
     * Static, so code without this activity can also log in. The password goes through digest, so
     * the bundle carries an MD5 string.
     */
    public static void Login(String userName,String userPsw){
        Bundle bundle=new Bundle();
        bundle.putString("USERNAME", userName);
        bundle.putString("USERPSW", digest(userPsw));
        SocketRequest.getInstance().sendMsg(Constant.CMD_LOGIN_REQUST,bundle);

    }

    /**
     * The MD5 digest that the login request carries and SP_PWD keeps in place of the password. The
     * saved digest, filled into the form by initData, is already one.
     */
    public static String digest(String psw) {
        // Example: if SP_PWD holds D, submitting the prefilled D sends D unchanged, while a newly
        // typed p sends MD5Encode(p, true). A null password passes through as null.
        return psw == null || psw.equals(SharedPrefUtils.getString("SP_PWD")) ? psw : Md5Utils.MD5Encode(psw, true);
    }

    //自动登录总账号
    public static void autoLogin(){
        Bundle bundle=new Bundle();
        String name= SharedPrefUtils.getString("SP_USERNAME");
        String pwd= SharedPrefUtils.getString("SP_PWD");

        // Sends nothing unless both a saved name and a saved digest exist. The saved password is
        // already a digest, so it skips digest.
        if(!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(pwd)){
       Log.i("xxx","自动登录请求");

            SocketRequest.getInstance().destroySocket();
            bundle.putString("USERNAME", name);
            bundle.putString("USERPSW",pwd);
        SocketRequest.getInstance().sendMsg(Constant.CMD_LOGIN_REQUST,bundle);
        }


    }


    @Override
    protected void receiveData(Object eventBase) {
        ProgressDialogHelper.dismiss();
        if(eventBase instanceof LoginResponEntity){
            LoginResponEntity loginRespon=(LoginResponEntity) eventBase;
            if (loginRespon.getMsg_code() == 0) {
                // Saves the name and password from the last submit. digest leaves an already-saved
                // digest unchanged and hashes a new password, so SP_PWD stores a digest rather
                // than the typed text.
                SharedPrefUtils.saveString("SP_USERNAME", userName);
                SharedPrefUtils.saveString("SP_PWD", digest(userPsw));
                Intent intent = new Intent(LoginActivity.this, MainActivity2.class);

                startActivity(intent);
                // finish removes the login screen, so Back from MainActivity2 does not return to
                // it.
                finish();
            } else {
                // Only codes 1 and 2 show a message. Any other nonzero code just closes the
                // progress dialog.
                if (loginRespon.getMsg_code() == 1 || loginRespon.getMsg_code() == 2) {
                        CustomToast.show(App.mContext, loginRespon.getMsg_info());
                }
            }
        }
        if(eventBase instanceof NetErr){
            Log.i("test", "没有网络");
            NetErr err = (NetErr) eventBase;

             CustomToast.show(App.mContext, err.getErr_msg());

        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Result code 2 is what this screen expects from RegisterActivity, and data must
                // be present for it. The returned password goes into the field as given, and
                // digest hashes it on submit unless it equals the saved digest.
                if (resultCode == 2) {
                    userName = data.getStringExtra("userName");
                    userPsw = data.getStringExtra("userPsw");
                    etuser.setText(userName);
                    etpsw.setText(userPsw);
                }
                break;
        }
    }
}
