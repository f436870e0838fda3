// Stand-in for the lanvitia airimos native player (decoder/renderer): opens the platform stream, decodes nothing.
package com.lanvitia.airimos;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceView;

import com.lanvitia.airimos.manager.InfoManager;
import com.lanvitia.airimos.protocol.AirException;
import com.lanvitia.airimos.protocol.imos;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IMOSPlayer {

    public interface IMOSPlayerCallback {
        void onStartPlay();

        void showError(int code);
    }

    /** The stream could not be reached. */
    public static final int ERROR_NETWORK = 50000;
    /** The platform opened another camera than the one asked for. */
    public static final int ERROR_STREAM = 50002;

    private final SurfaceView mSurface;
    private volatile String mToken;
    private volatile boolean mPlaying;
    private boolean mPaused;
    private String mCameraCode;
    private OutputStream mRecord;

    public IMOSPlayer(SurfaceView surface) {
        mSurface = surface;
    }

    /** Connects to the stream of the token in the background; the callback runs on that thread. */
    public synchronized void startPlay(final String token, final String cameraCode, final IMOSPlayerCallback callback) {
        stopPlay();
        mToken = token;
        mCameraCode = cameraCode;
        new Thread(() -> {
            int error = open(token, cameraCode);
            synchronized (IMOSPlayer.this) {
                if (token == null || !token.equals(mToken)) {
                    return;
                }
                mPlaying = error == 0;
            }
            if (error == 0) {
                callback.onStartPlay();
            } else {
                callback.showError(error);
            }
        }, "imos-player").start();
    }

    private static int open(String token, String cameraCode) {
        TTransport transport = null;
        try {
            transport = new TSocket(InfoManager.getServer(), InfoManager.getServicePort(), 15000);
            transport.open();
            String camera = new imos.Client(new TBinaryProtocol(transport)).queryStream(InfoManager.getUserSession(), token);
            return camera.equals(cameraCode) ? 0 : ERROR_STREAM;
        } catch (AirException e) {
            return (int) e.getErrorCode();
        } catch (TException e) {
            return ERROR_NETWORK;
        } finally {
            if (transport != null && transport.isOpen()) {
                transport.close();
            }
        }
    }

    public synchronized void stopPlay() {
        stopRecord();
        mToken = null;
        mPlaying = false;
        mPaused = false;
    }

    public synchronized void pause() {
        mPaused = mPlaying;
    }

    public synchronized void resume() {
        mPaused = false;
    }

    /** Writes the current frame (surface sized, camera and time drawn on it) as a JPEG; none while paused. */
    public synchronized boolean snatch(String path) {
        if (!mPlaying || mPaused) {
            return false;
        }
        int width = mSurface.getWidth() > 0 ? mSurface.getWidth() : 640;
        int height = mSurface.getHeight() > 0 ? mSurface.getHeight() : 360;
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.DKGRAY);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(height / 12f);
        canvas.drawText(mCameraCode + "  " + now(), width / 20f, height / 2f, paint);
        try (FileOutputStream out = new FileOutputStream(path)) {
            return frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            frame.recycle();
        }
    }

    public synchronized boolean isRecording() {
        return mRecord != null;
    }

    /** Starts a record file of the stream; it holds the stream's header and, once stopped, its end. */
    public synchronized boolean startRecord(String path) {
        if (!mPlaying || mRecord != null) {
            return false;
        }
        try {
            mRecord = new FileOutputStream(path);
            write("IMOS-RECORD camera=" + mCameraCode + " stream=" + mToken + " begin=" + now() + "\n");
            return true;
        } catch (IOException e) {
            mRecord = null;
            return false;
        }
    }

    public synchronized void stopRecord() {
        if (mRecord == null) {
            return;
        }
        try {
            write("end=" + now() + "\n");
            mRecord.close();
        } catch (IOException ignored) {
            // the file keeps what was written
        }
        mRecord = null;
    }

    public void release() {
        stopPlay();
    }

    private void write(String text) throws IOException {
        mRecord.write(text.getBytes(Charset.forName("UTF-8")));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
