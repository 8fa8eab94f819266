// Stand-in for the OkGo HTTP library (see README, stubs/), which no registry here serves: real HTTP
// through the platform's HttpURLConnection on a worker thread, callbacks on the main looper.
package com.lzy.okgo.callback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** The body as UTF-8 text. */
public abstract class StringCallback extends AbsCallback<String> {
    @Override
    public String convertResponse(String url, InputStream in, long totalSize, ProgressSink sink) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
