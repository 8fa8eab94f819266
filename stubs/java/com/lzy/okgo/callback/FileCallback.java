// Stand-in for the OkGo HTTP library (see README, stubs/), which no registry here serves: real HTTP
// through the platform's HttpURLConnection on a worker thread, callbacks on the main looper.
package com.lzy.okgo.callback;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Saves the body in the public Download folder, named after the URL's last path segment. */
public abstract class FileCallback extends AbsCallback<File> {
    @Override
    public File convertResponse(String url, InputStream in, long totalSize, ProgressSink sink) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        String path = url.replaceAll("[?#].*$", "");
        File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long current = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                sink.progress(current, totalSize);
            }
        }
        return file;
    }
}
