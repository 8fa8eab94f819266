/*
 * Checks a remote JSON version descriptor with OkGo and, when its versionCode is higher than the
 * installed one, offers an update dialog whose button downloads the package and hands it to the
 * system installer. Control runs from checkUpdate to showUpdateDialog to openFile. The dialog's
 * views sit in static fields so the download callbacks can update the progress bar and button
 * after the click handler has returned. A type of 2 marks a manual check with a progress dialog
 * showing; only that mode dismisses it on success and reports that no update exists.
 */
package com.belmeza.blademap.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmeza.blademap.App;
import com.belmeza.blademap.R;
import com.belmeza.blademap.utils.ToolsUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"ALL", "SameParameterValue"})
public class UpdateDialog {

    // Reassigned on every showUpdateDialog call, so these fields and the download callbacks always
    // refer to the most recently built dialog.
    static TextView tv_content;
    static Button btn_no_Up;
    static Button btn_Up;
    static ProgressBar pro;

    // Other type values run silently: no progress dismissal on success and no toast. onError
    // dismisses ProgressDialogHelper whatever the type.
    public static void checkUpdate(Context context, int type) {
        OkGo.<String>get("http://www.vendor.example/android/versionMap.txt").execute(new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
            }

            @Override
            public void onSuccess(Response<String> response) {
                // A null body falls through every branch, so no dialog is shown and nothing is
                // dismissed.
                if (response.body() != null) {
                    try {
                        // The body must hold versionCode as an int plus url, zhMsg and usMsg
                        // strings; any missing or mistyped key throws JSONException and lands in
                        // the catch below.
                        JSONObject object = new JSONObject(response.body());
                        int versionCode = object.getInt("versionCode");
                        String url = object.getString("url");
                        Log.e("GifHeaderParser", "down_url====" + url);
                        String zhMsg = object.getString("zhMsg");
                        String usMsg = object.getString("usMsg");
                        // Locale.CHINESE and Locale.ENGLISH print as "zh" and "en", so only those
                        // two languages get a message; any other language leaves content empty and
                        // the dialog shows blank text.
                        String language = Locale.getDefault().getLanguage();
                        String content = "";
                        if (language.equals(Locale.CHINESE.toString())) {
                            content = zhMsg;
                        } else if (language.equals(Locale.ENGLISH.toString())) {
                            content = usMsg;
                        }
                        // Strictly greater: a remote code of 12 against an installed 11 opens the
                        // dialog, while 11 against 11 takes the up-to-date branch.
                        if (versionCode > ToolsUtils.getAppVersionCode(context)) {
                            if (type == 2) {
                                ProgressDialogHelper.dismiss();
                            }
                            showUpdateDialog(url, content, context);
                        } else {
                            // toast   最新版本
                            if (type == 2) {
                                ProgressDialogHelper.dismiss();
                                CustomToast.show(context, "已经是最新版本");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On malformed JSON a manual check only closes its progress dialog; no
                        // message is shown.
                        if (type == 2) {
                            ProgressDialogHelper.dismiss();
                        }
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ProgressDialogHelper.dismiss();
            }
        });
    }

    @SuppressLint({"InflateParams", "SdCardPath"})
    public static void showUpdateDialog(final String url, String msg, final Context context) {
        final Dialog mMyDialog = new Dialog(context, R.style.CustomDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
        btn_no_Up = view.findViewById(R.id.btn_no);
        btn_Up = view.findViewById(R.id.btn_update);
        pro = view.findViewById(R.id.pro);
        tv_content = view.findViewById(R.id.tv_content);
        mMyDialog.setContentView(view);
        // Only the no button closes the dialog; outside touches are ignored.
        mMyDialog.setCanceledOnTouchOutside(false);
        mMyDialog.show();
        tv_content.setText(msg);
        btn_no_Up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMyDialog.isShowing()) {
                    // cancelAll stops every pending OkGo request in the app, including a download
                    // started from this dialog.
                    OkGo.getInstance().cancelAll();
                    mMyDialog.dismiss();
                }
            }
        });
        btn_Up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks act only while the dialog is visible.
                if (mMyDialog.isShowing()) {
                    OkGo.<File>get(url)
                            .execute(new FileCallback() {
                                @Override
                                public void onStart(Request<File, ? extends Request> request) {
                                    super.onStart(request);
                                    // Hiding the button blocks a second concurrent download;
                                    // onError shows it again as a retry button.
                                    btn_Up.setVisibility(View.GONE);
                                }

                                @Override
                                public void downloadProgress(Progress progress) {
                                    super.downloadProgress(progress);
                                    // The cast to double comes before dividing, so the fraction
                                    // survives long division. For example, 2,500,000 of 10,000,000
                                    // bytes gives 0.25, times 100, which is 25.
                                    int current = (int) (((double) progress.currentSize / progress.totalSize) * 100);
                                    pro.setProgress(current);
                                }

                                @Override
                                public void onSuccess(Response<File> response) {
                                    // openFile launches the installer and then ends the process,
                                    // so nothing after this call runs.
                                    openFile(response.body(), context);
                                }

                                @Override
                                public void onError(Response<File> response) {
                                    super.onError(response);
                                    btn_Up.setVisibility(View.VISIBLE);
                                    btn_Up.setText("重新下载");
                                    // The toast uses App.mContext rather than the dialog's
                                    // context.
                                    CustomToast.show(App.mContext, "更新失败");
                                }
                            });
                }
            }
        });
    }

    public static void openFile(File file, Context context) {
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String type = "application/vnd.android.package-archive";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.i("xxx", "版本大于 N ，开始使用 fileProvider 进行安装");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority string must match a provider declared in the manifest. getUriForFile
            // throws IllegalArgumentException for files outside that provider's configured paths.
            Uri contentUri = FileProvider.getUriForFile(context, "com.belmeza.blademap.fileProvider", file);
            intent.setDataAndType(contentUri, type);
        } else {
            Log.i("xxx", "正常进行安装");
            intent.setDataAndType(Uri.fromFile(file), type);
        }
        context.startActivity(intent);
        // Right after the installer starts, the app kills its own process and exits, which also
        // tears down the update dialog.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
