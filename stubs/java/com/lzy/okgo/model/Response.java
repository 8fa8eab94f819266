// Stand-in for the OkGo HTTP library (see README, stubs/), which no registry here serves: real HTTP
// through the platform's HttpURLConnection on a worker thread, callbacks on the main looper.
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    private final Throwable exception;

    public Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }
}
