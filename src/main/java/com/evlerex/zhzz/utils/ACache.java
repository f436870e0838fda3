/*
 * Stores strings as UTF-8 bytes and Serializable objects as Java serialization bytes, each in its
 * own file under the ACache folder of the app's files directory, named by the key's hashCode. get
 * hands out one shared instance per folder path, so the synchronized read, write and remove calls
 * of every caller lock on the same object. A write goes to a .tmp file first and is then renamed
 * over the target. A read turns a missing or unreadable file into null.
 */
package com.evlerex.zhzz.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Small key-value file cache (one file a key) for strings and Serializable objects. It lives in
 * the app's files directory, so clearing the cache (DataCleanManager) keeps the login token and
 * the VPN settings.
 */
public class ACache {
    private static final String TAG = "ACache";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Map<String, ACache> sInstances = new HashMap<>();

    private final File mCacheDir;

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
    }

    /**
     * Looks the instance up by the folder's absolute path while holding a lock on the map, so
     * concurrent first calls still create only one ACache for that folder.
     */
    public static ACache get(Context context) {
        File dir = new File(context.getFilesDir(), "ACache");
        synchronized (sInstances) {
            ACache cache = sInstances.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                sInstances.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    public void put(String key, String value) {
        // value must not be null, because getBytes is called on it directly.
        write(key, value.getBytes(UTF_8));
    }

    public void put(String key, Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The object is serialized into memory first, so a value that fails to serialize is logged
        // and leaves any earlier file for the key untouched.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            Log.e(TAG, "put " + key + " failed: " + e);
            return;
        }
        write(key, bytes.toByteArray());
    }

    /**
     * The string saved under key, or null when there is none.
     */
    public String getAsString(String key) {
        byte[] data = read(key);
        return data == null ? null : new String(data, UTF_8);
    }

    /**
     * The object saved under key, or null when there is none or it can no longer be read.
     */
    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            Log.e(TAG, "getAsObject " + key + " failed: " + e);
            return null;
        }
    }

    public synchronized boolean remove(String key) {
        return file(key).delete();
    }

    private File file(String key) {
        return new File(mCacheDir, String.valueOf(key.hashCode()));
    }

    private synchronized void write(String key, byte[] data) {
        // The folder is created on the first write; if that fails, nothing is written.
        if (!mCacheDir.exists() && !mCacheDir.mkdirs()) {
            Log.e(TAG, "cannot create " + mCacheDir);
            return;
        }
        File target = file(key);
        File temp = new File(mCacheDir, target.getName() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(data);
        } catch (IOException e) {
            Log.e(TAG, "put " + key + " failed: " + e);
            temp.delete();
            return;
        }
        // Because the finished temp file is renamed into place, a read sees either the old content
        // or the complete new content. If the rename fails, the temp file is removed and the old
        // file stays.
        if (!temp.renameTo(target)) {
            Log.e(TAG, "put " + key + " failed: rename");
            temp.delete();
        }
    }

    private synchronized byte[] read(String key) {
        File f = file(key);
        if (!f.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "read " + key + " failed: " + e);
            return null;
        }
    }
}
