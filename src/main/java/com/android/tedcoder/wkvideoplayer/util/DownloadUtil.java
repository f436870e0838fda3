/*
 * Wraps the system DownloadManager to fetch one resource into a fixed public folder and report the
 * result through a listener. Callers call setResource first, then startDownload, which enqueues
 * the request, keeps its id and registers a receiver for completion broadcasts. The receiver
 * ignores broadcasts for other ids. For the matching id it reads the status row, calls onComplete
 * with a path or onError with a reason code, then drops the listener and unregisters itself.
 */
package com.android.tedcoder.wkvideoplayer.util;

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

/**
 * Desc: 下载工具类
 */
public class DownloadUtil {
  private String mUrl;//资源下载地址
  private String mFileName;//资源下载名称
  /**
   * Id returned by enqueue; the receiver compares each broadcast's EXTRA_DOWNLOAD_ID against it.
   */
  private long mFileId;//资源下载ID
  private Context mContext;
  private DownloadManager mDownloadManager;
  private onDownLoadListener mListener;

  public void onDestroy() {
    try {
      // Android throws IllegalArgumentException for a receiver that is not registered, so calling
      // this after the receiver has already unregistered itself does nothing.
      mContext.unregisterReceiver(mDownloadReceiver);
    } catch (IllegalArgumentException e) {
      // receiver was never registered or is already unregistered
    }
  }
  // 接收系统下载的广播
    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            long completeId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (completeId == mFileId) {
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(completeId);
                Cursor cursor = mDownloadManager.query(query);
                // A status other than successful or failed fires no callback, but the listener is
                // still cleared and the receiver unregistered below.
                if(cursor != null && cursor.moveToFirst()) {
                    int status = queryStatus(cursor);
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        String filePath = queryFileName(cursor);
                        mListener.onComplete(filePath);
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        int errorReason = queryReasonCode(cursor);
                        mListener.onError(errorReason);
                    }
                      cursor.close();
                }
                // 清空监听并注销广播
                mListener = null;
                // After this the instance hears no broadcasts until startDownload registers again.
                mContext.unregisterReceiver(mDownloadReceiver);
            }
        }
    };


    public DownloadUtil(Context ctx) {
        mContext = ctx.getApplicationContext();
    }

    private int queryStatus(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
    }

    private int queryReasonCode(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
    }

    private String queryFileName(Cursor cursor) {
        String fileName = "";
        String fileUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        if (Build.VERSION.SDK_INT > 23) {
            if (!TextUtils.isEmpty(fileUri)) {
                fileName = Uri.parse(fileUri).getPath();
            }
        } else {
            fileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
        }
        return fileName;
    }
  private String COMPANY_NAME = "examplecorp";
  private String APP_NAME = "zhzz";
  private String DOWNLOAD_NAME = "download";
  private String getDownloadDir() {
    // With these constants this returns "/examplecorp/zhzz/download/", which becomes the public
    // directory argument of the request.
    String path = "/"+COMPANY_NAME+"/"+APP_NAME;
    File installDir = new File(path + "/" + DOWNLOAD_NAME);
    if (!installDir.exists()) {
      installDir.mkdirs();
    }
    return installDir.toString() + "/";
  }

    //内部回调接口
    public interface onDownLoadListener {
        void onComplete(String filePath);

        void onError(int errorReason);
    }

    public void startDownload(onDownLoadListener listener) {
        // The listener is stored before enqueue so that a completion broadcast finds it set.
        mListener = listener;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mUrl));

      // 自定义保存的路径
        request.setDestinationInExternalPublicDir(getDownloadDir(), mFileName);
        // The receiver queries this manager, so it is only usable after startDownload has run.
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        mFileId = mDownloadManager.enqueue(request);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        mContext.registerReceiver(mDownloadReceiver, filter);
    }

    public void setResource(String url, String filename) {
        mUrl = url;
        mFileName = filename;
    }
}
