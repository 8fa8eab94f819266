// Stand-in for the OkGo HTTP library (see README, stubs/), which no registry here serves: real HTTP
// through the platform's HttpURLConnection on a worker thread, callbacks on the main looper.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A GET request: run on a worker thread, its callback called on the main looper. */
public class Request<T, R extends Request> {
    private final String url;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public Request(String url) {
        this.url = url;
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    public void execute(final AbsCallback<T> callback) {
        callback.onStart(this);
        OkGo.getInstance().add(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<T> response;
                boolean ok = false;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(30000);
                    int code = connection.getResponseCode();
                    if (code / 100 != 2) {
                        throw new IOException("HTTP " + code + " for " + url);
                    }
                    try (InputStream in = connection.getInputStream()) {
                        // Unlike OkGo, whose convertResponse receives the OkHttp response, this
                        // stub passes the callback the URL, the body stream, the Content-Length
                        // (-1 when the server gives none) and a sink that posts progress to the
                        // main looper.
                        T body = callback.convertResponse(url, in, connection.getContentLengthLong(), new AbsCallback.ProgressSink() {
                            @Override
                            public void progress(long currentSize, long totalSize) {
                                final Progress progress = new Progress();
                                progress.currentSize = currentSize;
                                progress.totalSize = totalSize;
                                deliver(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.downloadProgress(progress);
                                    }
                                });
                            }
                        });
                        response = new Response<>(body, null);
                        ok = true;
                    }
                } catch (Exception e) {
                    response = new Response<>(null, e);
                } finally {
                    OkGo.getInstance().remove(Request.this);
                }
                final Response<T> result = response;
                final boolean success = ok;
                // Unlike OkGo, which calls onFinish after onSuccess or onError, this stub calls
                // only one of those two, and calls neither once the request is cancelled.
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(result);
                        }
                    }
                });
            }
        }).start();
    }

    private void deliver(final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    runnable.run();
                }
            }
        });
    }
}
