// Stand-in for the OkGo HTTP library (see README, stubs/), which no registry here serves: real HTTP
// through the platform's HttpURLConnection on a worker thread, callbacks on the main looper.
package com.lzy.okgo.model;

/** How far a download is: bytes so far and in all (-1 when the server does not say). */
public class Progress {
    public long currentSize;
    public long totalSize;
}
