/*
 * Builds and creates the app's directory tree on external storage under chdz/zhzz, with one getter
 * per subdirectory and fixed upload files for a photo and a video. Every absolute getter goes
 * through getRootDir, so each call creates any missing directory on the way. Most getters return
 * the path with a trailing slash, ready for a file name to be appended. createSnatchFile and
 * createRecordFile build on the ts directory, and delete removes a file or a whole directory tree.
 */
package com.evlerex.zhzz.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StorageUtils {
  private static final String TAG = "StorageUtils";

  private static String COMPANY_NAME = "chdz";// 公司目录名
  private static String APP_NAME = "zhzz";// APP目录名
  private static String DOWNLOAD_NAME = "download";
  private static String CACHE_NAME = "cache";
  private static String CRASH_NAME = "crash";
  private static String TS_SERVER_NAME = "ts";
  private static String RECORD_NAME = "record";// 录像文件
  private static String LOG_NAME = "log";// 日志目录
  private static String PLUG_IN_NAME = "plugin";// 插件目录
  private static String UPLOAD_NAME = "upload"; // 上传目录
  private static String AUDIO_NAME = "audio";

  /**
   * 获取根目录
   */
  public static String getRootDir() {
    // mkdirs returns true only when it made a directory on this call, so the log fires on the
    // first call and stays silent once the tree exists; a failed creation is not reported, and the
    // path is returned anyway.
    String dirString = Environment.getExternalStorageDirectory().getAbsolutePath() +
        "/" + COMPANY_NAME + "/" + APP_NAME;
    File file = new File(dirString);
    if (file.mkdirs()) {
      Log.e(TAG, "Directory was created: " + file.getPath());
    }
    return file.toString() + "/";
  }

  /**
   * get download directory
   * @return download path without root
   */
  public static String getDownloadDir() {
    // Gives only the part below external storage, /chdz/zhzz/download/, and creates nothing;
    // getAbsoluteDownloadDir gives the full path and creates the directory.
    String root = "/" + COMPANY_NAME + "/" + APP_NAME;
    return new File(root + "/" + DOWNLOAD_NAME).toString() + "/";
  }

  public static String getAbsoluteDownloadDir() {
    String downloadDirString = getRootDir() + DOWNLOAD_NAME;
    File file = new File(downloadDirString);
    if (file.mkdirs()) {
      Log.e(TAG, "Directory was created: " + file.getPath());
    }

    return file.toString() + "/";
  }

  /**
   * 直播视频截图文件地址
   * @return 截图的path路径
   */
  public static String createSnatchFile() {
    String tsDir = getTSDir();
    // The name is year, month, day, hour, minute and second joined by underscores, plus .jpg, so
    // two snapshots in the same second get the same path; only the path is built, not the file.
    SimpleDateFormat formater = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss", Locale.CHINA);
    Date crtDate = new Date();
    String crtTime = formater.format(crtDate);
    String fileName = crtTime + ".jpg";
    File catchPictureFile = new File(tsDir, fileName);
    return catchPictureFile.getAbsolutePath();
  }

  /**
   * 直播视频录像目录
   * @return 录像目录的path路径
   */
  public static String createRecordFile() {
    // Returns the ts directory itself, not a file in it, so recordings and snapshots share that
    // directory.
    return getTSDir();
  }

  /**
   * Works depth-first, deleting a directory's children before the directory, because File.delete
   * only removes empty directories. listFiles returns null when the path can't be listed, and the
   * directory is then tried directly. Failed deletes are ignored.
   */
  static void delete(File f) {
    if (f == null) {
      return;
    }

    if (f.isFile()) {
      f.delete();
    } else if (f.isDirectory()) {
      File[] files = f.listFiles();
      if (null == files || files.length == 0) {
        f.delete();
      } else {
        for (File file : files) {
          delete(file);
        }

        f.delete();
      }
    }
  }

  public static String getCacheDir() {
    // getRootDir already ends in a slash, so this path holds a doubled separator, which
    // java.io.File normalizes away when it builds the path.
    File file = new File(getRootDir() + "/" + CACHE_NAME);
    if (file.mkdirs()) {
      Log.i(TAG, "CacheDir was created: " + file.getPath());
    }
    return file.toString() + "/";
  }

  public static String getCrashDir() {
    File file = new File(getRootDir() + "/" + CRASH_NAME);
    if (file.mkdirs()) {
      Log.i(TAG, "CrashDir was created: " + file.getPath());
    }
    return file.toString() + "/";
  }

  public static String getTSDir() {
    File file = new File(getRootDir() + "/" + TS_SERVER_NAME);
    if (file.mkdirs()) {
      Log.i(TAG, "TSDir was created: " + file.getPath());
    }
    return file.toString() + "/";
  }

  public static String getLogDir() {
    File file = new File(getRootDir() + "/" + LOG_NAME);
    if (file.mkdirs()) {
      Log.i(TAG, "LogDir was created: " + file.getPath());
    }
    return file.toString() + "/";
  }

  public static String getPluginDir() {
    File file = new File(getRootDir() + "/" + PLUG_IN_NAME);
    if (file.mkdirs()) {
      Log.i(TAG, "LogDir was created: " + file.getPath());
    }
    return file.toString() + "/";
  }

  public static String getUploadDir(boolean ifSlash) {
    File file = new File(getRootDir() + "/" + UPLOAD_NAME);
    if (file.mkdirs()) {
      Log.i(TAG, "UploadDir created: " + file.getPath());
    }
    // Both forms create the directory first; true gives .../zhzz/upload/ and false gives
    // .../zhzz/upload.
    if (ifSlash) {
      return file.toString() + "/";
    }else {
      return file.toString();
    }
  }

  public static File getUploadPhotoFile() {
    File file = new File(getRootDir() + "/" + UPLOAD_NAME);
    if (file.mkdirs()) {
      Log.i(TAG, "UploadDir created: " + file.getPath());
    }
    // Always the same fixed name, so each call returns the same file, and a missing one is created
    // empty; if creation throws, the exception is only logged and the File is still returned.
    File picFile = new File(file, "output_image.png");
    if (!picFile.exists()) {
      try {
        Log.e(TAG, "createNewFile result: " + picFile.createNewFile());
      } catch (IOException e) {
        Log.e(TAG, "createNewFile failed: " + e);
      }
    }
    return picFile;
  }

  public static File getUploadVideoFile() {
    File file = new File(getRootDir() + "/" + UPLOAD_NAME);
    if (file.mkdirs()) {
      Log.i(TAG, "UploadDir created: " + file.getPath());
    }
    // Same rule as getUploadPhotoFile, with its own fixed name in the same upload directory.
    File videoFile = new File(file, "output_video.3gp");
    if (!videoFile.exists()) {
      try {
        Log.e(TAG, "createNewFile result: " + videoFile.createNewFile());
      } catch (IOException e) {
        Log.e(TAG, "createNewFile failed: " + e);
      }
    }
    return videoFile;
  }

  /**
   * 获取历史语音录音目录
   */
  public static String getAudioDir() {
    File file = new File(getRootDir() + "/" + AUDIO_NAME);
    if (file.mkdirs()) {
      Log.i(TAG, "LogDir was created: " + file.getPath());
    }
    return file.toString() + "/";
  }

  /**
   * 判断文件是否存在
   */
  public static boolean isFileExist(String path) {
    File file = new File(path);
    // True for either a file or a directory at the path.
    return file.exists();
  }
}
