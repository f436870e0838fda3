/*
 * Downloads a URL into a file and reports start, progress, completion or failure to a
 * DownloadListener. downLoadFile reports the start on the main thread, builds the request and
 * enqueues it on the shared OkHttp client. The response callback hands a successful body to save,
 * which streams it into the target path plus ".tmp", reports percent steps and then puts the file
 * in place by renaming. Each failure ends in one onFail call: a bad URL, a network error, an HTTP
 * error status or a file error. Only an HTTP error carries the status code; the others carry -1.
 */
package com.evlerex.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL to a file with OkHttp. The data goes to a temporary file that is renamed to the
 * target when complete.
 */
public class DownloadUtils {
    /**
     * One client for all downloads, so its connection pool and dispatcher are shared.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    public static void downLoadFile(String url, final File target, final DownloadListener listener) {
        // On the main thread the start is reported at once; from any other thread it is posted, so
        // it may arrive after the request is already enqueued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onDownloadStart();
        } else {
            new Handler(Looper.getMainLooper()).post(listener::onDownloadStart);
        }
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed URL or a scheme
            // other than http or https; that is reported with -1 and nothing is enqueued.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            listener.onFail(e.getMessage(), -1);
            return;
        }
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getMessage can be null; String.valueOf turns it into the text "null".
                listener.onFail(String.valueOf(e.getMessage()), -1);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including when save throws.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        listener.onFail(response.message(), response.code());
                        return;
                    }
                    save(body, target, listener);
                } catch (IOException e) {
                    listener.onFail(String.valueOf(e.getMessage()), -1);
                }
            }
        });
    }

    private static void save(ResponseBody body, File target, DownloadListener listener)
            throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        File temp = new File(target.getPath() + ".tmp");
        long total = body.contentLength();
        long written = 0;
        int lastPercent = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                // Example: with total 20000, the first 8192-byte read gives 8192*100/20000 = 40;
                // the product is a long, so large files do not overflow. With no length (-1),
                // percent stays 0.
                int percent = total > 0 ? (int) (written * 100 / total) : 0;
                // 100 is held back here and is sent only after the rename. A repeated percent is
                // skipped, so each value goes out at most once.
                if (percent != lastPercent && percent < 100) {
                    lastPercent = percent;
                    listener.onProgress(percent);
                }
            }
        } catch (IOException e) {
            // The partial temp file is removed before the error reaches onResponse's catch and
            // becomes onFail(-1).
            temp.delete();
            throw e;
        }
        // The old target is deleted before the rename; if either step fails, the temp file is
        // removed too.
        if ((target.exists() && !target.delete()) || !temp.renameTo(target)) {
            temp.delete();
            throw new IOException("cannot rename to " + target);
        }
        listener.onProgress(100);
        listener.onDownloadFinish(target);
    }
}
