// Stand-in for the OkGo HTTP library (see README, stubs/), which no registry here serves: real HTTP
// through the platform's HttpURLConnection on a worker thread, callbacks on the main looper.
package com.lzy.okgo;

import com.lzy.okgo.request.base.Request;

import java.util.ArrayList;
import java.util.List;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private final List<Request<?, ?>> running = new ArrayList<>();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> Request<T, ? extends Request> get(String url) {
        return new Request<T, Request>(url);
    }

    /** Stops every request still running; their callbacks are not called. */
    public synchronized void cancelAll() {
        for (Request<?, ?> request : running) {
            request.cancel();
        }
        running.clear();
    }

    public synchronized void add(Request<?, ?> request) {
        running.add(request);
    }

    public synchronized void remove(Request<?, ?> request) {
        running.remove(request);
    }
}
