/*
 * Turns raw resources into strings, picked Uris into file paths and file names into MIME types,
 * and opens H5 CSS and JS files from the StorageUtils cache directory. getPath tries the known
 * document providers, then file and content Uris. When none of them yields a path, it copies the
 * content into cache/picked. Failures end in null and a log line rather than an exception.
 */
package com.evlerex.zhzz.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.RawRes;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File helpers: raw JSON resources, file paths of picked content, MIME types and the H5 page's
 * cached CSS/JS files.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * Reads the whole resource in 4 KB chunks and decodes it as UTF-8; an IOException gives null,
     * so callers must check for null before parsing.
     */
    public static String readJsonFile(Context context, @RawRes int resId) {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "readJsonFile failed: " + e);
            return null;
        }
    }

    /**
     * The file path behind a picked Uri (file, content or document Uri). Content that has no
     * file of its own is copied into the app's cache, and that copy's path is returned; null when
     * it cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // The limit of 2 keeps any later colons in the path part, so
            // "primary:Download/a:b.pdf" splits into "primary" and "Download/a:b.pdf".
            String[] split = docId.split(":", 2);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)
                    && split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                // Only the primary volume is mapped: "primary:Download/a.pdf" becomes the external
                // storage root plus "/Download/a.pdf". Other volumes fall through to the copy.
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.downloads.documents".equals(authority)
                    && docId.startsWith("raw:")) {
                // Download ids that start with raw: already hold a file path after the prefix;
                // other download ids fall through to the copy.
                return docId.substring("raw:".length());
            } else if ("com.android.providers.media.documents".equals(authority) && split.length == 2) {
                Uri contentUri = null;
                // An id such as "image:42" is looked up as row 42 of the matching media table; any
                // other type leaves contentUri null and goes to the copy.
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                String path = contentUri == null ? null
                        : queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                if (path != null) {
                    return path;
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri carries the path directly, and it is returned without checking that the
            // file exists.
            return uri.getPath();
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            String path = queryDataColumn(context, uri, null, null);
            if (path != null) {
                return path;
            }
        }
        return copyToCache(context, uri);
    }

    /**
     * The file path of a picked image; same rules as {@link #getPath(Context, Uri)}.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        return getPath(context, uri);
    }

    /**
     * The MIME type for the file name's extension; null when unknown.
     */
    public static String getMimeType(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // No dot, or a dot at the very end, gives null. The directory part is dropped first, so
        // "/a.b/file" gives null, while "Report.PDF" is lower-cased to "pdf" and then mapped by
        // MimeTypeMap.
        if (dot < 0 || dot == name.length() - 1) {
            return null;
        }
        String extension = name.substring(dot + 1).toLowerCase(Locale.US);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * The cached copy of an H5 page's CSS file, or null when it is not cached.
     */
    public static InputStream queryCssFileStream(String fileName) {
        return openCached(fileName);
    }

    /**
     * The cached copy of an H5 page's JS file, or null when it is not cached.
     */
    public static InputStream queryJsFileStream(String fileName) {
        return openCached(fileName);
    }

    private static InputStream openCached(String fileName) {
        // CSS and JS names are looked up the same way, directly under the cache directory; the
        // caller owns the returned stream and must close it.
        File file = new File(StorageUtils.getCacheDir(), fileName);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            // The file can vanish between the check and the open, which also gives null.
            return null;
        }
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                // A path is used only if it names an existing file, because the DATA column can be
                // empty or can point at a file that is gone.
                if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // A provider may refuse the query or lack the DATA column; any runtime error means no
            // path, and the caller moves on.
            Log.i(TAG, "no data column for " + uri + ": " + e);
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Log.i(TAG, "no display name for " + uri + ": " + e);
        }
        // The name comes from the display name, else from the Uri's last path segment, else it is
        // "picked_file".
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = "picked_file";
        }
        File dir = new File(context.getCacheDir(), "picked");
        // getName keeps only the last part of the name, so the copy always lands directly in
        // cache/picked; a second file with the same name replaces the first.
        File target = new File(dir, new File(name).getName());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return target.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "copy " + uri + " failed: " + e);
            return null;
        }
    }
}
