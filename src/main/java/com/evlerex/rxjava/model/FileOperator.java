package com.evlerex.rxjava.model;

import android.util.Log;

import com.evlerex.CHDZService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * Writes a downloaded body to a file. The data goes to a temporary file first and is renamed when
 * complete, so a reader never sees a partly written file. Runs on the caller's (io) thread.
 */
public class FileOperator {
    private static final String TAG = "FileOperator";

    public static boolean writeFileToSdCard(ResponseBody body, String path) {
        return writeFileToSdCard(body, path, null);
    }

    /**
     * Reports the progress in percent to the listener, and a failure to its onError.
     */
    public static boolean writeFileToSdCard(ResponseBody body, String path,
                                            CHDZService.onDownLoadListener listener) {
        File target = new File(path);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Log.e(TAG, "cannot create " + parent);
        }
        File temp = new File(path + ".tmp");
        long total = body.contentLength();
        long written = 0;
        int lastPercent = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                if (listener != null && total > 0) {
                    int percent = (int) (written * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        listener.onDownloadProgress(percent);
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "write " + path + " failed: " + e);
            temp.delete();
            if (listener != null) {
                listener.onError(e);
            }
            return false;
        }
        if ((target.exists() && !target.delete()) || !temp.renameTo(target)) {
            temp.delete();
            if (listener != null) {
                listener.onError(new IOException("cannot rename to " + path));
            }
            return false;
        }
        if (listener != null && lastPercent != 100) {
            listener.onDownloadProgress(100);
        }
        return true;
    }
}
