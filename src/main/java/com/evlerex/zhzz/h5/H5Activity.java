package com.evlerex.zhzz.h5;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerex.CHDZService;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;
import com.evlerex.zhzz.h5.bean.JsSubTitleInfo;
import com.evlerex.zhzz.utils.DownloadHelper;
import com.evlerex.zhzz.utils.FileUtil;
import com.evlerex.zhzz.utils.StorageUtils;
import com.evlerex.zhzz.utils.Validator;
import com.evlerex.zhzz.utils.eventbus.EventBusUtils;
import com.evlerex.zhzz.utils.eventbus.EventMessage;
import com.google.gson.Gson;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.InputStream;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main H5 host: shows "extra_web_url" under the title "extra_title_bar" in an X5 web view joined to
 * the app through {@link JavaScriptMethods}. With "extra_sub_web_url" the title bar gets an action
 * ("extra_sub_title_bar") that opens that page in a new H5Activity.
 */
public class H5Activity extends BaseActivity {
	private static final String TAG = H5Activity.class.getSimpleName();

	public static final String EXTRA_WEB_URL = "extra_web_url";
	public static final String EXTRA_TITLE_BAR = "extra_title_bar";
	public static final String EXTRA_SUB_WEB_URL = "extra_sub_web_url";
	public static final String EXTRA_SUB_TITLE_BAR = "extra_sub_title_bar";

	private View mToolBar;
	private TextView mTvTitle, mTvSubTitle;
	private X5WebView mWebView;
	private JavaScriptMethods mScriptMethod;
	private ValueCallback<Uri[]> mFilePathCallback;

	@Override
	public int getLayoutId() {
		return R.layout.activity_h5;
	}

	@Override
	protected void initView() {
		mToolBar = findViewById(R.id.toolbar);
		mTvTitle = findViewById(R.id.tv_title);
		mTvSubTitle = findViewById(R.id.tv_sub_title);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mTvTitle.setText(getIntent().getStringExtra(EXTRA_TITLE_BAR));

		final String subUrl = getIntent().getStringExtra(EXTRA_SUB_WEB_URL);
		final String subTitle = getIntent().getStringExtra(EXTRA_SUB_TITLE_BAR);
		if (!TextUtils.isEmpty(subUrl)) {
			mTvSubTitle.setText(subTitle);
			mTvSubTitle.setVisibility(View.VISIBLE);
			mTvSubTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(H5Activity.this, H5Activity.class);
					intent.putExtra(EXTRA_WEB_URL, subUrl);
					intent.putExtra(EXTRA_TITLE_BAR, subTitle);
					startActivity(intent);
				}
			});
		}

		mWebView = findViewById(R.id.x5_web_view);
		mScriptMethod = new JavaScriptMethods(this, mWebView);
		mWebView.addBridgeInterface(mScriptMethod);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);

		String url = getIntent().getStringExtra(EXTRA_WEB_URL);
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventBusUtils.register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBusUtils.unregister(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			mWebView.destroy();
		}
		if (mScriptMethod != null) {
			mScriptMethod.removeLocationUpdates("");
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case JavaScriptMethods.REQUEST_IMAGE_PICK:
				if (resultCode == RESULT_OK && data != null) {
					String path = FileUtil.getRealPathFromUri(this, data.getData());
					mScriptMethod.invokeJavaScript("getPhotoAlbum", "0", "{\"imagePath\":\"" + path + "\"}");
				}
				break;
			case JavaScriptMethods.REQUEST_VIDEO_PICK:
				if (resultCode == RESULT_OK && data != null) {
					String path = FileUtil.getPath(this, data.getData());
					mScriptMethod.invokeJavaScript("getVideoAlbum", "0", "{\"videoPath\":\"" + path + "\"}");
				}
				break;
			case JavaScriptMethods.REQUEST_TAKE_PHOTO:
				if (resultCode == RESULT_OK) {
					mScriptMethod.onFileUpload(StorageUtils.getUploadPhotoFile().getAbsolutePath());
				}
				break;
			case JavaScriptMethods.REQUEST_TAKE_VIDEO:
				if (resultCode == RESULT_OK) {
					mScriptMethod.onFileUpload(StorageUtils.getUploadVideoFile().getAbsolutePath());
				}
				break;
			case JavaScriptMethods.REQUEST_FILE_PICK:
				if (resultCode == RESULT_OK && data != null) {
					mScriptMethod.onFileUpload(FileUtil.getPath(this, data.getData()));
				}
				break;
			case JavaScriptMethods.REQUEST_OPEN_CAMERA:
				if (data != null) {
					mScriptMethod.onFileUpload(data.getStringExtra("path"));
				}
				break;
			case JavaScriptMethods.REQUEST_SYSTEM_FILE_PICK:
				if (mFilePathCallback != null) {
					Uri[] uris = null;
					if (resultCode == RESULT_OK) {
						uris = new Uri[]{data != null ? data.getData() : null};
					}
					mFilePathCallback.onReceiveValue(uris);
					mFilePathCallback = null;
				}
				break;
			default:
				break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void callbackJavaScript(EventMessage<String> message) {
		try {
			switch (message.getCode()) {
				case 2001: {
					JSONObject params = new JSONObject(new JSONObject(message.getData()).optString("params"));
					mTvTitle.setText(params.optString("titleText"));
					mScriptMethod.invokeJavaScript("updateTitleBar", "0", "");
					break;
				}
				case 2002: {
					JSONObject params = new JSONObject(new JSONObject(message.getData()).optString("params"));
					mToolBar.setVisibility(params.optBoolean("show") ? View.VISIBLE : View.GONE);
					break;
				}
				case 2005: {
					JSONObject params = new JSONObject(new JSONObject(message.getData()).optString("params"));
					download(params.optString("fileUrl"), params.optString("fileName"));
					break;
				}
				case 2006: {
					String params = new JSONObject(message.getData()).optString("params");
					JsSubTitleInfo info = new Gson().fromJson(params, JsSubTitleInfo.class);
					int id = H5DataMap.getSubtitleIcon(info.getIconId());
					if (id != 0) {
						mTvSubTitle.setBackgroundResource(id);
					} else {
						mTvSubTitle.setText(info.getText());
					}
					mTvSubTitle.setVisibility(View.VISIBLE);
					mTvSubTitle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mScriptMethod.invokeJavaScript("showSubtitle", "0", "");
						}
					});
					break;
				}
				case 2007:
					mTvSubTitle.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		} catch (JSONException | RuntimeException e) {
			Log.e(TAG, "bridge event " + message.getCode() + " failed: " + e);
		}
	}

	private void download(String fileUrl, String fileName) {
		DownloadHelper helper = new DownloadHelper(this);
		helper.setResource(fileUrl, fileName);
		helper.startDownload(new DownloadHelper.onDownLoadListener() {
			@Override
			public void onComplete(String filePath) {
				mScriptMethod.invokeJavaScript("downloadFile", "0", "{\"filePath\":\"" + filePath + "\"}");
				Toast.makeText(H5Activity.this, getString(R.string.h5_download_file_complete, filePath),
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onError(int i) {
				mScriptMethod.invokeJavaScript("downloadFile", String.valueOf(i), "{\"errCode\":\"" + i + "\"}");
			}
		});
	}

	private static boolean isPlainFileName(String name) {
		return name != null && !name.isEmpty()
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& !name.equals(".") && !name.equals("..");
	}

	/** Serves the app's CSS/JS files from the cache folder; a missing one is fetched for next time. */
	private final WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
			Uri uri = request.getUrl();
			String fileName = uri.getLastPathSegment();
			if (isPlainFileName(fileName)) {
				boolean css = Validator.isAppCssFile(fileName);
				if (css || Validator.isAppJsFile(fileName)) {
					InputStream inputStream = css ? FileUtil.queryCssFileStream(fileName) : FileUtil.queryJsFileStream(fileName);
					if (inputStream != null) {
						return new WebResourceResponse(css ? "text/css" : "text/javascript", "utf-8", inputStream);
					}
					Log.i(TAG, "cache file not found, will download: " + uri);
					CHDZService.getInstance().downloadFile(uri, StorageUtils.getCacheDir() + fileName, null);
				}
			}
			return super.shouldInterceptRequest(webView, request);
		}

		@Override
		public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(webView, request, error);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Log.e(TAG, "onReceivedError: " + error.getDescription());
			}
		}
	};

	private final WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
			String[] acceptTypes = params.getAcceptTypes();
			String acceptType = acceptTypes != null && acceptTypes.length > 0 ? acceptTypes[0] : "";
			Intent intent;
			if (acceptType.startsWith("image/")) {
				intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
			} else if (acceptType.startsWith("video/")) {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("video/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
			} else {
				return super.onShowFileChooser(webView, filePathCallback, params);
			}
			mFilePathCallback = filePathCallback;
			startActivityForResult(intent, JavaScriptMethods.REQUEST_SYSTEM_FILE_PICK);
			return true;
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (landscape) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		mToolBar.setVisibility(landscape ? View.GONE : View.VISIBLE);
	}
}
