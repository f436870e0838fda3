/*
 * Shows a dialog that downloads one file from a URL into the app's download directory and then
 * opens it. The download button's progress value doubles as its state: 0 starts the download,
 * values in between show it running, 100 opens the file, and -1 marks a failure that one tap
 * resets to 0. When a download starts, this dialog puts itself into the map passed to the
 * constructor, keyed by its URL. initial() must run before show(), showPlayButton() or any click,
 * because it builds the dialog, the views and the Handler.
 */
package com.evlerex.zhzz.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerex.download.DownloadListener;
import com.evlerex.download.DownloadUtils;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.h5.VideoPlayer;
import com.evlerex.zhzz.utils.FileUtil;
import com.evlerex.zhzz.utils.StorageUtils;
import com.dd.CircularProgressButton;

import java.io.File;
import java.util.HashMap;

public class DownloadFileDialog implements View.OnClickListener, DialogInterface.OnCancelListener {
	private static final String TAG = DownloadFileDialog.class.getSimpleName();
	private Context mContext;
	private Dialog mDialog;
	private Handler mHandler;
	private TextView mTvFile;
	private CircularProgressButton mButton;
	private CircularProgressButton mPlayButton;
	/**
	 * Map supplied by the caller; this dialog only puts itself in it on download start and never
	 * removes itself.
	 */
	private HashMap<String, DownloadFileDialog> mDownloadMap;

	/**
	 * Last progress value seen, so a repeated value posts no extra UI update.
	 */
	private int mCurProgress = 0;
	/**
	 * Set by the download callbacks; while true, taps on the download button are ignored.
	 */
	private boolean mDownloading = false;
	private File mDownloadFile;
	private String mDownloadUrl;

	public DownloadFileDialog(HashMap<String, DownloadFileDialog> downloadMap) {
		mDownloadMap = downloadMap;
	}

	public void initial(Context context, String fileName, String downloadUrl) {
		mDownloadUrl = downloadUrl;
		mContext = context;
		mHandler = new Handler();
		mDialog = new Dialog(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_download_file, null);

		mTvFile = view.findViewById(R.id.tv_file);
		mTvFile.setText(fileName);

		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setContentView(view);
		mDialog.setOnCancelListener(this);

		mButton = view.findViewById(R.id.btn_download);
		mButton.setOnClickListener(this);

		mPlayButton = view.findViewById(R.id.btn_play);
		mPlayButton.setOnClickListener(this);

		view.findViewById(R.id.iv_close).setOnClickListener(this);

		// The target path is built from the shown file name, and openFile reads the MIME type from
		// this same path.
		mDownloadFile = new File(StorageUtils.getAbsoluteDownloadDir(), fileName);

		setIcon(fileName);
	}

	/**
	 * Icon follows the MIME type guessed from the name: video, the two Excel types, audio,
	 * otherwise a generic icon; an unknown type returns early and leaves the layout's icon.
	 */
	private void setIcon(String fileName) {
		String mimeType = FileUtil.getMimeType(fileName);
		if (TextUtils.isEmpty(mimeType)) return;
		Drawable drawable = mContext.getResources().getDrawable(R.mipmap.ic_file_others);
		if (mimeType.startsWith("video")) {
			drawable = mContext.getResources().getDrawable(R.mipmap.ic_file_video);
		}
		// Excel
		else if (mimeType.equals("application/vnd.ms-excel")
				|| mimeType.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
			drawable = mContext.getResources().getDrawable(R.mipmap.ic_file_excel);
		}
		else if (mimeType.startsWith("audio")) {
			drawable = mContext.getResources().getDrawable(R.mipmap.ic_file_audio);
		}
		mTvFile.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
	}

	public void show() {
		if (mDialog != null) {
			mDialog.show();
		}
	}

	/**
	 * Lets the URL be streamed before downloading; progress 100 shows the button in its completed
	 * state, and this listener replaces the dialog's own click handler.
	 */
	public void showPlayButton() {
		mPlayButton.setVisibility(View.VISIBLE);
		mPlayButton.setProgress(100);
		mPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoPlayer.openOnlineVideo(mContext, mDownloadUrl, mTvFile.getText().toString());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_download:
				if(!mDownloading) {
					if (mButton.getProgress() == 100) {
						openFile();
					} else if (mButton.getProgress() == 0) {
						startDownload();
					} else if (mButton.getProgress() == -1) {
						mButton.setProgress(0);
					}
				}
				break;

			case R.id.iv_close:
				mDialog.cancel();
				break;

			default:
				break;
		}
	}

	private void openFile() {
		String mimeType = FileUtil.getMimeType(mDownloadFile.getPath());
		if (TextUtils.isEmpty(mimeType)) {
			Toast.makeText(mContext, mContext.getString(R.string.toast_unsupport_file_format), Toast.LENGTH_LONG).show();
			return;
		}

		Uri uri;
		// From Android N, a file URI passed to another app throws FileUriExposedException, so a
		// FileProvider content URI is used with the authority from config_file_provider.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(mContext, mContext.getString(R.string.config_file_provider), mDownloadFile);
		} else {
			uri = Uri.fromFile(mDownloadFile);
		}

		// Video
		if (mimeType.startsWith("video")) {
			VideoPlayer.openOnlineVideo(mContext, mDownloadFile.getPath(), mTvFile.getText().toString());
		}
		// Other
		else {
			Intent intent = new Intent();
			// NEW_TASK lets startActivity work when mContext is not an Activity; the read grant
			// lets the viewer open the content URI.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, mimeType);
			mContext.startActivity(intent);
			mDialog.cancel();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Log.e(TAG, "onCancel called.");
	}

	private void startDownload() {
		DownloadUtils.downLoadFile(mDownloadUrl, mDownloadFile, new DownloadListener() {

			@Override
			public void onDownloadStart() {
				Log.i(TAG, "onDownloadStart");
				mDownloading = true;
				mDownloadMap.put(mDownloadUrl, DownloadFileDialog.this);
				mButton.setProgress(1);
			}

			@Override
			public void onProgress(final int progress) {
				Log.i(TAG, "onProgress: " + progress);
				if (mCurProgress != progress) {
					mCurProgress = progress;
					//进度条显示，必须在主线程中操作才有效，所以用handler
					Log.e(TAG, "onDownloadProgress: " + progress);
					// Each new value posts one task; the button reaching 100 is what lets the next
					// tap open the file, and the play button is hidden then.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mButton.setProgress(progress);
							if(mButton.getProgress() == 100) {
								mPlayButton.setVisibility(View.GONE);
							}
						}
					});
				}
			}

			@Override
			public void onDownloadFinish(File file) {
				Log.i(TAG, "onDownloadFinish");
				// The button's open state comes from the progress callback reaching 100, not from
				// this callback.
				mDownloading = false;
				mCurProgress = 100;
			}

			@Override
			public void onFail(String error, final int errCode) {
				Log.e(TAG, "onFail: " + error);
				mDownloading = false;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Only positive error codes are shown; the button is set to -1 in every
						// case, so one tap resets it to 0 and the next restarts the download.
						if (errCode > 0) {
							Toast.makeText(mContext, mContext.getString(R.string.button_download_failed) + ": " + errCode, Toast.LENGTH_LONG).show();
						}
						mButton.setProgress(-1);
					}
				});
			}
		});
	}
}
