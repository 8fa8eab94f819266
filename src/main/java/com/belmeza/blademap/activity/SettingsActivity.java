/*
 * Account settings screen with two cards. The first card opens SettingsEditePswActivity. The
 * second asks the server over the socket, with CMD_PASSWORD_PROTECT_ASK, for the stored user's
 * password-protection question. receiveData then routes on the reply: it opens
 * SettingsFindPsw3Activity with the question when one exists, and SettingsFindPsw4Activity when
 * none does.
 */
package com.belmeza.blademap.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;

import com.belmeza.blademap.App;
import com.belmeza.blademap.Constant;
import com.belmeza.blademap.R;
import com.belmeza.blademap.base.BaseActivity_;
import com.belmeza.blademap.base.utils.SharedPrefUtils;
import com.belmeza.blademap.dialog.CustomToast;
import com.belmeza.blademap.dialog.ProgressDialogHelper;
import com.belmeza.blademap.entity.NetErr;
import com.belmeza.blademap.entity.PasswordProtectAskEntity;
import com.belmeza.blademap.network.SocketRequest;

public class SettingsActivity extends BaseActivity_ {
    CardView cardView1;
    CardView cardView2;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initView() {
        cardView1 = (CardView) findViewById(R.id.cardView1);
        cardView2= (CardView) findViewById(R.id.cardView2);

    }

    @Override
    protected String SetTitile() {
        return "账号设置";
    }

    @Override
    protected void initData() {
        // Both click handlers are attached here in initData, and initListen stays empty.
        cardView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SettingsActivity.this,SettingsEditePswActivity.class);
                startActivity(intent);
            }
        });
        cardView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the wait destroys the socket. Otherwise the dialog stays until
                // receiveData dismisses it.
                ProgressDialogHelper.showCanCancel(SettingsActivity.this, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        App.getSocketService().destroySocket();
                    }
                });
                Bundle bundle=new Bundle();
                // The user name is read from shared preferences under SP_USERNAME and sent as
                // returned, with no check.
                String userName=SharedPrefUtils.getString("SP_USERNAME");
                bundle.putString("userName",userName);
                SocketRequest.getInstance().sendMsg(Constant.CMD_PASSWORD_PROTECT_ASK,bundle);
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
        if(eventBase instanceof PasswordProtectAskEntity){
            PasswordProtectAskEntity passwordProtectAskEntity= (PasswordProtectAskEntity) eventBase;
            String issue=passwordProtectAskEntity.getIssue();
            // TextUtils.isEmpty treats null and empty alike, so a reply without a question leads
            // to SettingsFindPsw4Activity.
            if(!TextUtils.isEmpty(issue)) {
                Intent intent = new Intent(this, SettingsFindPsw3Activity.class);
                // The extra key is spelled "iusse", and the receiving screen has to read that same
                // spelling.
                intent.putExtra("iusse", issue);
                startActivity(intent);
            }else{
                Intent intent=new Intent(this,SettingsFindPsw4Activity.class);
                startActivity(intent);
            }
        }
    }
}
