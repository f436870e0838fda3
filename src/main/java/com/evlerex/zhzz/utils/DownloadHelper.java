/*
 * Downloads one file through the system DownloadManager and reports the result to a listener.
 * Callers set the URL and file name with setResource, then call startDownload, which enqueues the
 * request, keeps its id and registers a broadcast receiver for completed downloads. The receiver
 * ignores other ids and reads the status, path or reason from the cursor. It calls the listener at
 * most once, then clears it and unregisters itself. onDestroy unregisters in case the download
 * never finished.
 */
package com.evlerex.zhzz.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;

public class DownloadHelper {
    private DownloadManager mDownloadManager;
    private Context mContext;
    /**
     * Id returned by enqueue; the receiver matches broadcasts against it, and before any download
     * it holds 0.
     */
    private long mFileId;
    private String mUrl;
    private String mFileName;
    private onDownLoadListener mListener;

    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Other downloads can raise the same broadcast, so only the id this helper queued is
            // handled.
            if (id == mFileId) {
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
                Cursor c = mDownloadManager.query(query);
                if (c != null && c.moveToFirst()) {
                    int status = queryStatus(c);
                    // Any status other than success or failure gives no callback, yet the listener
                    // is still cleared and the receiver unregistered below.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        String fileName = queryFileName(c);
                        mListener.onComplete(fileName);
                    } else if (status == DownloadManager.STATUS_FAILED){
                        int errorCode = queryReasonCode(c);
                        mListener.onError(errorCode);
                    }
                    c.close();
                }
                mListener = null;
                mContext.unregisterReceiver(mDownloadReceiver);
            }
        }
    };

    public void onDestroy() {
        try {
            mContext.unregisterReceiver(mDownloadReceiver);
        } catch (IllegalArgumentException e) {
            // receiver was never registered or is already unregistered
        }
    }

    public DownloadHelper(Context context) {
        // The application context outlives any Activity, so the registered receiver does not keep
        // an Activity alive.
        mContext = context.getApplicationContext();
    }

    private int queryStatus(Cursor c) {
        return c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
    }

    private int queryReasonCode(Cursor c) {
        return c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
    }

    private String queryFileName(Cursor c) {
        String filename = "";
        String filepath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

        int version = Build.VERSION.SDK_INT;

        if (version > Build.VERSION_CODES.M) {
            // use the new solution
            if (!TextUtils.isEmpty(filepath)) {
                filename = Uri.parse(filepath).getPath();
            }
        } else {
            // use the old solution
            filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
        }
        return filename;
    }

    /**
     * Must be called before startDownload, which builds the request from these two fields.
     */
    public void setResource(String url, String fileName) {
        this.mUrl = url;
        this.mFileName = fileName;
    }

    public void startDownload(onDownLoadListener listener) {
        this.mListener = listener;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mUrl));
        // 使多媒体的扫描集合该下载
        request.allowScanningByMediaScanner();
        // Same folder given as a file: from SDK 29 the public-dir form takes standard folders only.
        request.setDestinationUri(Uri.fromFile(new File(StorageUtils.getAbsoluteDownloadDir(), mFileName)));
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        mFileId = mDownloadManager.enqueue(request);

        //注册广播接收者，监听下载状态
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        mContext.registerReceiver(mDownloadReceiver, filter);
    }

    public interface onDownLoadListener {
        void onComplete(String filePath);
        void onError(int errorCode);
    }
}
