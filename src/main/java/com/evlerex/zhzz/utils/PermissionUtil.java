package com.evlerex.zhzz.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The runtime permissions the app needs from its start: storage (downloads, uploads, caches),
 * location (heartbeat), camera and microphone (photos, videos, conferences, recordings) and phone
 * state (device information).
 */
public class PermissionUtil {
    /**
     * Request code of {@link #requestPermissions(Activity)}, answered in onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE = 16;

    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE
    };

    public static boolean verifyPermissions(Activity activity) {
        return hasSelfPermission(activity, PERMISSIONS);
    }

    /**
     * Asks for the permissions not granted yet.
     */
    public static void requestPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /**
     * True when every one of the permissions is granted; false for none (an interrupted request
     * answers with an empty array).
     */
    public static boolean hasSelfPermission(Activity activity, String[] permissions) {
        if (permissions.length == 0) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
