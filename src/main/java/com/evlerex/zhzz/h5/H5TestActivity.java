/*
 * Lets a user type a URL, load it in a bridged web view and watch page events change this
 * activity's own title, subtitle and toolbar. The last URL is kept in ACache and restored into the
 * input field, and the word local loads a bundled test page instead. Picker results return through
 * onActivityResult to the bridge or the pending chooser callback. Bus events are handled only
 * between onResume and onPause. Requests for app css and js files can be answered from a local
 * cache, and landscape orientation switches to full screen with the bars hidden.
 */
package com.evlerex.zhzz.h5;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerex.CHDZService;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;
import com.evlerex.zhzz.h5.bean.JsSubTitleInfo;
import com.evlerex.zhzz.utils.ACache;
import com.evlerex.zhzz.utils.DownloadHelper;
import com.evlerex.zhzz.utils.FileUtil;
import com.evlerex.zhzz.utils.StorageUtils;
import com.evlerex.zhzz.utils.Validator;
import com.evlerex.zhzz.utils.eventbus.EventBusUtils;
import com.evlerex.zhzz.utils.eventbus.EventCode;
import com.evlerex.zhzz.utils.eventbus.EventMessage;
import com.google.gson.Gson;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.InputStream;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class H5TestActivity extends BaseActivity {
	private static final String TAG = H5TestActivity.class.getSimpleName();

	/**
	 * Bars hidden in landscape and shown otherwise; mToolBar is also toggled by the page's
	 * show-toolbar event.
	 */
	private View mToolBar, mEnterBar;
	private TextView mTvSubTitle;
	private EditText mEtEnterUrl;
	private TextView mTvTitle;
	private X5WebView mWebView;
	private JavaScriptMethods mScriptMethod;
	/**
	 * Set by onShowFileChooser and answered when the REQUEST_SYSTEM_FILE_PICK result arrives.
	 */
	private ValueCallback<Uri[]> mFilePathCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses mWebView, which is assigned only in initView, so initView must already have run
		// when this line is reached.
		setWebViewClient();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			mWebView.destroy();
		}
		// Asks the bridge to remove location updates once the web view is destroyed.
		mScriptMethod.removeLocationUpdates("");
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history first and closes the activity only when there is none left.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEtEnterUrl.getWindowToken(), 0);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_h5_test;
	}

	@Override
	protected void initView() {
		mToolBar = findViewById(R.id.toolbar);
		mEnterBar = findViewById(R.id.ll_enter_url);
		mTvSubTitle = findViewById(R.id.tv_sub_title);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEtEnterUrl.setText("");
			}
		});
		findViewById(R.id.tv_load).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput();
				String url = mEtEnterUrl.getText().toString();
				// The word local loads the bundled asset page and is itself saved, so it is
				// restored into the field next time.
				if (url.equals("local")) {
					mWebView.loadUrl("file:///android_asset/BridgeWebView/index.html");
					ACache.get(H5TestActivity.this).put("url_address", url);
					return;
				}
				// Empty input does nothing.
				if (TextUtils.isEmpty(url)) return;

				if (!url.startsWith("http")) {
					url = "http://" + url;
				}
				mEtEnterUrl.setText(url);
				mWebView.loadUrl(url);
				ACache.get(H5TestActivity.this).put("url_address", url);
			}
		});
		// The listeners above read mEtEnterUrl only when clicked, which is after this assignment.
		mEtEnterUrl = findViewById(R.id.et_enter_url);
		// Restores the last URL saved by the load button.
		String url = ACache.get(this).getAsString("url_address");
		if (!TextUtils.isEmpty(url)) {
			mEtEnterUrl.setText(url);
		}
		mTvTitle = findViewById(R.id.tv_title);

		mWebView = findViewById(R.id.bridge_web_view);

		// Bridge bound to this activity and web view; replies to the page go through it.
		mScriptMethod = new JavaScriptMethods(H5TestActivity.this, mWebView);
		mWebView.addBridgeInterface(mScriptMethod);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Album picks reply with a path JSON, camera and file picks go through onFileUpload, and
		// the page's own chooser answers mFilePathCallback.
		if (requestCode == JavaScriptMethods.REQUEST_IMAGE_PICK) {
			// photo picked from album
			if (resultCode == RESULT_OK && data != null) {
				String path = FileUtil.getRealPathFromUri(this, data.getData());
				String result = "{\"imagePath\":\"" + path + "\"}";
				mScriptMethod.invokeJavaScript("getPhotoAlbum", "0", result);
			}
		} else if (requestCode == JavaScriptMethods.REQUEST_VIDEO_PICK) {
			// video picked from album
			if (resultCode == RESULT_OK && data != null) {
				String path = FileUtil.getPath(this, data.getData());
				String result = "{\"videoPath\":\"" + path + "\"}";
				mScriptMethod.invokeJavaScript("getVideoAlbum", "0", result);
			}
		} else if (requestCode == JavaScriptMethods.REQUEST_TAKE_PHOTO) {
			// photo taken with camera
			if (resultCode == RESULT_OK) {
				File photoFile = StorageUtils.getUploadPhotoFile();
				mScriptMethod.onFileUpload(photoFile.getAbsolutePath());
			}
		} else if (requestCode == JavaScriptMethods.REQUEST_TAKE_VIDEO) {
			// video recorded with camera
			if (resultCode == RESULT_OK) {
				File videoFile = StorageUtils.getUploadVideoFile();
				mScriptMethod.onFileUpload(videoFile.getAbsolutePath());
			}
		} else if (requestCode == JavaScriptMethods.REQUEST_FILE_PICK) {
			// file chosen from file manager
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				String path = FileUtil.getPath(this, uri);
				mScriptMethod.onFileUpload(path);
			}
		} else if (requestCode == JavaScriptMethods.REQUEST_SYSTEM_FILE_PICK) {
			// web page file chooser
			if (resultCode == RESULT_OK) {
				// Success sends a one-element array whose item stays null if data is null; any
				// other result sends null.
				Uri[] uris = new Uri[1];
				if (data != null) {
					uris[0] = data.getData();
				}
				mFilePathCallback.onReceiveValue(uris);
			} else {
				mFilePathCallback.onReceiveValue(null);
			}
		} else if (requestCode == JavaScriptMethods.REQUEST_OPEN_CAMERA) {
			// Only data is checked here, not resultCode; the path comes from the "path" extra.
			if (data != null) {
				String path = data.getStringExtra("path");
				mScriptMethod.onFileUpload(path);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering in onResume and unregistering in onPause means page events are handled only
		// while this activity is in front, so the cases below need no resumed check.
		EventBusUtils.register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBusUtils.unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void callbackJavaScript(EventMessage<String> message) {
		// Data has the form {"params":"<json string>"}, and params is parsed a second time; a
		// missing params gives "", whose parse throws.
		switch (message.getCode()) {
			case EventCode.EVENT_H5_UPDATE_TITLE:
				// Declared in this case but visible in the whole switch block, so later cases
				// reuse it by assignment.
				JSONObject jsonObject;
				try {
					String json = message.getData();
					jsonObject = new JSONObject(json);
					String params = jsonObject.optString("params");
					jsonObject = new JSONObject(params);
					String titleText = jsonObject.optString("titleText");
					// Example: {"params":"{\"titleText\":\"Cart\"}"} sets the title to Cart and
					// replies updateTitleBar with status "0".
					mTvTitle.setText(titleText);
					mScriptMethod.invokeJavaScript("updateTitleBar", "0", "");
				} catch (JSONException e) {
					Log.e(TAG, "updateTitleBar failed: " + e);
				}
				break;
			case EventCode.EVENT_H5_SHOW_TOOLBAR:
				try {
					String json = message.getData();
					jsonObject = new JSONObject(json);
					String params = jsonObject.optString("params");
					jsonObject = new JSONObject(params);
					// A missing show reads as false and hides the toolbar.
					boolean show = jsonObject.optBoolean("show");
					mToolBar.setVisibility(show ? View.VISIBLE : View.GONE);
				} catch (Exception e) {
					Log.e(TAG, "show toolbar bar failed: " + e);
				}
				break;
			case EventCode.EVENT_H5_SHOW_SUB_TITLE:
				jsonObject = null;
				try {
					String json = message.getData();
					jsonObject = new JSONObject(json);
					String params = jsonObject.optString("params");

					JsSubTitleInfo info = new Gson().fromJson(params, JsSubTitleInfo.class);
					// A non-zero icon resource is set as the background, and zero falls back to
					// the text. The click listener is replaced on each event and sends
					// showSubtitle to the page.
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
				} catch (Exception e) {
					Log.e(TAG, "show subtitle bar failed: " + e);
				}
				break;
			case EventCode.EVENT_H5_HIDE_SUB_TITLE:
				mTvSubTitle.setVisibility(View.GONE);
				break;
			case EventCode.EVENT_H5_DOWNLOAD_FILE:
				try {
					String json = message.getData();
					jsonObject = new JSONObject(json);
					String params = jsonObject.optString("params");
					jsonObject = new JSONObject(params);
					String fileUrl = jsonObject.optString("fileUrl");
					// A refused fileName breaks out of the whole switch before any download
					// starts.
					String fileName = jsonObject.optString("fileName");
					if (!isPlainFileName(fileName)) {// 只下载到下载目录中
						Log.e(TAG, "download file refused: " + fileName);
						break;
					}
					DownloadHelper helper = new DownloadHelper(this);
					helper.setResource(fileUrl, fileName);
					// Success replies downloadFile with "0" and {"filePath":...} plus a toast.
					// Failure sends the code as status and as errCode, so code 2 gives "2" and
					// {"errCode":"2"}.
					helper.startDownload(new DownloadHelper.onDownLoadListener() {
						@Override
						public void onComplete(String filePath) {
							String result = "{\"filePath\":\"" + filePath + "\"}";
							mScriptMethod.invokeJavaScript("downloadFile", "0", result);
							Toast.makeText(H5TestActivity.this,
								getString(R.string.h5_download_file_complete, filePath),
								Toast.LENGTH_LONG).show();
						}

						@Override
						public void onError(int errorCode) {
							String result = "{\"errCode\":\"" + errorCode + "\"}";
							mScriptMethod.invokeJavaScript("downloadFile", String.valueOf(errorCode), result);
						}
					});
				} catch (JSONException e) {
					Log.e(TAG, "download file failed: " + e);
				}
				break;
			default:
				break;
		}
	}

	private void setWebViewClient() {
		// Installs the request and chrome clients defined below on the web view.
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
	}

	/**
	 * Accepts only a non-empty single name: "app.css" passes, while "a/app.css", "..\\x", ".",
	 * ".." and null fail.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && !name.isEmpty()
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& !name.equals(".") && !name.equals("..");
	}

	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
			Uri uri = webResourceRequest.getUrl();

			Log.i(TAG, "InterceptRequest Uri: " + uri);

			// The decoded last segment, e.g. "vendor.js" for .../js/vendor.js, or null for an
			// empty path, which isPlainFileName rejects.
			String fileName = uri.getLastPathSegment();
			// matches app css files.
			if (isPlainFileName(fileName) && Validator.isAppCssFile(fileName)) {
				Log.e(TAG, "matches app css file: " + uri);

				// A cached css copy is returned as the response. Otherwise CHDZService is asked to
				// fetch it into the cache directory and the request continues to default loading.
				InputStream inputStream = FileUtil.queryCssFileStream(fileName);
				if (inputStream != null) {
					Log.e(TAG, "app cache file found, will intercept.");
					return new WebResourceResponse("text/css", "utf-8", inputStream);
				} else {
					Log.e(TAG, "cache file not found, will download: " + uri);
					String filePath = StorageUtils.getCacheDir() + fileName;
					CHDZService.getInstance().downloadFile(uri, filePath, null);
				}
			} else if (isPlainFileName(fileName) && Validator.isAppJsFile(fileName)) {
				// matches vendor js files.
				Log.e(TAG, "matches vendor js file: " + uri);

				// Same handling for js files, served as text/javascript when a cached copy exists.
				InputStream inputStream = FileUtil.queryJsFileStream(fileName);
				if (inputStream != null) {
					Log.e(TAG, "js cache file found, will intercept.");
					return new WebResourceResponse("text/javascript", "utf-8", inputStream);
				} else {
					Log.e(TAG, "cache file not found, will download: " + uri);
					String filePath = StorageUtils.getCacheDir() + fileName;
					CHDZService.getInstance().downloadFile(uri, filePath, null);
				}
			}

			return super.shouldInterceptRequest(webView, webResourceRequest);
		}

		@Override
		public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
			super.onReceivedError(webView, webResourceRequest, webResourceError);
			// The error description is logged only on API 23 and above; older versions log
			// nothing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Log.e(TAG, "onReceivedError: " + webResourceError.getDescription());
			}
		}
	};

	private WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView webView, int newProgress) {
			super.onProgressChanged(webView, newProgress);
			Log.e(TAG, "onProgressChanged: " + newProgress);
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			Log.e(TAG, "onShowFileChooser.");
			mFilePathCallback = filePathCallback;
			// Only the first accept type decides the picker: image types open the image picker,
			// video types a content chooser, anything else the default chooser. The callback is
			// stored before the check, even when super handles the request.
			String acceptTypes = fileChooserParams.getAcceptTypes()[0];
			if (acceptTypes.startsWith("image/")) {
				Intent imageIntent = new Intent();
				imageIntent.setAction(Intent.ACTION_PICK);
				imageIntent.setType("image/*");
				startActivityForResult(imageIntent, JavaScriptMethods.REQUEST_SYSTEM_FILE_PICK);
				return true;
			} else if (acceptTypes.startsWith("video/")) {
				Intent videoIntent = new Intent(Intent.ACTION_GET_CONTENT);
				videoIntent.setType("video/*");
				videoIntent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(videoIntent, JavaScriptMethods.REQUEST_SYSTEM_FILE_PICK);
				return true;
			} else {
				return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
			}
		}

		@Override
		public void onReceivedTitle(WebView webView, String title) {
			super.onReceivedTitle(webView, title);
			Log.e(TAG, "onReceivedTitle: " + title);
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the toolbar and URL bar and goes full screen; every other orientation
		// restores both.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setFullScreen(true);
			hideView();
		} else {
			setFullScreen(false);
			showView();
		}
	}

	private void hideView() {
		mToolBar.setVisibility(View.GONE);
		mEnterBar.setVisibility(View.GONE);
	}

	private void showView() {
		mToolBar.setVisibility(View.VISIBLE);
		mEnterBar.setVisibility(View.VISIBLE);
	}

	private void setFullScreen(boolean enable) {
		// FLAG_FULLSCREEN is changed through the layout attributes and FLAG_LAYOUT_NO_LIMITS
		// through addFlags and clearFlags, so enabling and disabling set and clear the same pair.
		WindowManager.LayoutParams attrs = getWindow().getAttributes();

		if (enable) {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}
}
