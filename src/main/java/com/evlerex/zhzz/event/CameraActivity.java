/*
 * Wraps the system camera. On a fresh start, onCreate names a target file and passes a URI for it
 * to an image-capture intent. onSaveInstanceState stores that path, so a recreated activity reuses
 * it instead of launching the camera again. onActivityResult returns the path only when the file
 * holds data.
 */
package com.evlerex.zhzz.event;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;
import com.evlerex.zhzz.utils.StorageUtils;

import java.io.File;

/**
 * Takes one photo with the camera into the upload folder. Result: RESULT_OK with the String extra
 * "path" of the photo; cancelled or no camera: RESULT_CANCELED without an Intent.
 */
public class CameraActivity extends BaseActivity {
    private static final String TAG = CameraActivity.class.getSimpleName();
    private static final String STATE_PATH = "path";
    private static final int REQUEST_CAPTURE = 1;

    private File mPhotoFile;

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera was already launched before recreation, so its result will be written to the
        // saved file and must not trigger a second launch.
        if (savedInstanceState != null && savedInstanceState.getString(STATE_PATH) != null) {
            mPhotoFile = new File(savedInstanceState.getString(STATE_PATH));
            return;
        }
        // The millisecond timestamp gives each capture its own file name.
        mPhotoFile = new File(StorageUtils.getUploadDir(true) + "camera_" + System.currentTimeMillis() + ".jpg");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getString(R.string.config_file_provider), mPhotoFile);
        } else {
            uri = Uri.fromFile(mPhotoFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera app needs write permission on the content URI to store the photo.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no camera app: " + e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_PATH, mPhotoFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // A result of OK is not enough: an empty or missing file has length 0 and is reported as
        // cancelled.
        if (resultCode == RESULT_OK && mPhotoFile.length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra("path", mPhotoFile.getAbsolutePath()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
