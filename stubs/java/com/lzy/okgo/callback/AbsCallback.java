// Stand-in for the OkGo HTTP library (see README, stubs/), which no registry here serves: real HTTP
// through the platform's HttpURLConnection on a worker thread, callbacks on the main looper.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.InputStream;

/** What a request reports, on the main looper: start, download progress, then success or error. */
public abstract class AbsCallback<T> {
    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }

    public void downloadProgress(Progress progress) {
    }

    /** Reads the response body on the worker thread; reports progress through the given sink. */
    public abstract T convertResponse(String url, InputStream in, long totalSize, ProgressSink sink) throws Exception;

    public interface ProgressSink {
        void progress(long currentSize, long totalSize);
    }
}
