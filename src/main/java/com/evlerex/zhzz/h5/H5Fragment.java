/*
 * Shows a web page in a fragment hosted by an activity, wiring a script bridge, a request
 * interceptor and a file chooser into one web view. onCreateView reads the URL from the arguments,
 * installs the bridge and clients, then loads the page behind a loading dialog that the progress
 * callback closes at 100. Picker results come back through onActivityResult and go to the page
 * through the bridge or the pending chooser callback. Page events from the event bus update the
 * host MainActivity's title, subtitle and bars or start downloads. The web view, the bridge's
 * location updates and the bus registration are torn down when the view and the fragment are
 * destroyed.
 */
package com.evlerex.zhzz.h5;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerex.CHDZService;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.h5.bean.JsSubTitleInfo;
import com.evlerex.zhzz.main.MainActivity;
import com.evlerex.zhzz.utils.ActivityCollector;
import com.evlerex.zhzz.utils.DialogUtils;
import com.evlerex.zhzz.utils.DownloadHelper;
import com.evlerex.zhzz.utils.FileUtil;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.StorageUtils;
import com.evlerex.zhzz.utils.Validator;
import com.evlerex.zhzz.utils.eventbus.EventBusUtils;
import com.evlerex.zhzz.utils.eventbus.EventCode;
import com.evlerex.zhzz.utils.eventbus.EventMessage;
import com.google.gson.Gson;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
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
import org.json.JSONObject;

public class H5Fragment extends Fragment {
	private static final String TAG = H5Fragment.class.getSimpleName();

	private static final String EXTRA_IDENTIFY = "identify";
	private static final String EXTRA_WEB_URL = "web_url";

	/**
	 * Host context taken in onCreateView; the event handlers cast it to MainActivity only after an
	 * instanceof check.
	 */
	private Context mContext;
	private View mRootLayout;
	private X5WebView mWebView;
	private String mWebUrl;
	/**
	 * Script bridge built in setWebViewClient. Replies to the page go through its invokeJavaScript
	 * or onFileUpload, and the teardown methods call it without a null check, so it must exist
	 * before they run.
	 */
	private JavaScriptMethods mScriptMethod;
	private boolean isLoadSuccess = true;
	/**
	 * Chooser callback held between onShowFileChooser and the matching REQUEST_SYSTEM_FILE_PICK
	 * result; null when no page chooser is waiting.
	 */
	private ValueCallback<Uri[]> mFilePathCallback;

	/**
	 * Last loading dialog created; showDialog and cancelDialog share it.
	 */
	private Dialog mLoadingDialog;

	/**
	 * Packs the id and URL into the argument bundle so the fragment system can rebuild the
	 * fragment with them; initView reads the URL back.
	 */
	public static H5Fragment newInstance(int identify, String url) {

		Bundle args = new Bundle();
		args.putInt(EXTRA_IDENTIFY, identify);
		args.putString(EXTRA_WEB_URL, url);
		H5Fragment fragment = new H5Fragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters. initView sets mWebView and mWebUrl, and setWebViewClient needs mWebView
		// and creates the bridge. loadingContent needs both, plus the chrome client, so that
		// progress 100 can close the dialog it opens.
		mContext = getContext();
		View rootView = inflater.inflate(R.layout.fragment_h5, container, false);
		initView(rootView);
		setWebViewClient();
		loadingContent();
		// Registered only after the bridge exists, since the title, download and subtitle handlers
		// call into mScriptMethod.
		EventBusUtils.register(this);
		return rootView;
	}

	/**
	 * Keeps an already showing dialog instead of stacking a second one; otherwise replaces the
	 * field with a new loading dialog carrying the tip.
	 */
	public void showDialog(String tip) {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			return;
		}
		mLoadingDialog = DialogUtils.createLoadingDialog(mContext, tip);
	}

	/**
	 * Cancels the last dialog but keeps the field, so a later showDialog finds it not showing and
	 * creates a new one.
	 */
	public void cancelDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.cancel();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e(TAG, "onDestroyView");
		// Asks the bridge to remove location updates, then destroys the web view before
		// unregistering from the bus.
		mScriptMethod.removeLocationUpdates("");
		if (mWebView != null) {
			mWebView.destroy();
		}
		EventBusUtils.unregister(this);
	}

	private void loadingContent() {
		// When getX5WebViewExtension returns null and Globals.needRestart() is true, the page is
		// not loaded at all and the user is offered an app restart instead.
		boolean needRestart = mWebView.getX5WebViewExtension() == null && Globals.needRestart();
		if (needRestart) {
			showRestartDialog(mContext);
			return;
		}
		// An empty or missing URL loads nothing and opens no dialog.
		if (!TextUtils.isEmpty(mWebUrl)) {
			showDialog(mContext.getString(R.string.video_buffering));
			mWebView.loadUrl(mWebUrl);
		}
	}

	/**
	 * Confirming clears the activities kept by ActivityCollector and ends the process with
	 * System.exit(0). Declining does nothing, so when reached from loadingContent the fragment
	 * stays without a page.
	 */
	public void showRestartDialog(Context context) {
		DialogUtils.createRestartDialog(
				context,
				context.getString(R.string.h5_dialog_restart_app),
				new DialogUtils.onDialogClickListener() {
					@Override
					public void onPositiveButtonClicked() {
						ActivityCollector.removeAllActivity();
						System.exit(0);
					}

					@Override
					public void onNegativeButtonClicked() {

					}
				});
	}

	/**
	 * getArguments is null when the fragment was built without arguments; mWebUrl then stays null
	 * and loadingContent skips loading.
	 */
	protected void initView(View rootView) {
		mRootLayout = rootView.findViewById(R.id.fl_root);
		mWebView = rootView.findViewById(R.id.x5_web_view);
		if (getArguments() != null) {
			mWebUrl = getArguments().getString(EXTRA_WEB_URL);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
		EventBusUtils.unregister(this);
		// On final destruction the bus registration, the bridge's location updates and the web
		// view are released here as well.
		mScriptMethod.removeLocationUpdates("");
		if (mWebView != null) {
			mWebView.destroy();
		}
	}

	private void setWebViewClient() {
		// Creates the bridge against the host activity and this web view, exposes it to page
		// scripts, then installs the request and chrome clients defined below.
		mScriptMethod = new JavaScriptMethods(getActivity(), mWebView);
		mWebView.addBridgeInterface(mScriptMethod);

		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// The bridge starts its pickers on the activity, which hands their results (256-262) on to this fragment.
	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each request code maps to one picker. Album picks reply to the page directly with a path
		// JSON, camera and file picks go through onFileUpload, and the page's own chooser answers
		// mFilePathCallback.
		if (requestCode == JavaScriptMethods.REQUEST_IMAGE_PICK) {
			// photo picked from album
			if (resultCode == Activity.RESULT_OK && data != null) {
				String path = FileUtil.getRealPathFromUri(mContext, data.getData());
				// Example: a picked image resolved to /sdcard/a.jpg gives
				// {"imagePath":"/sdcard/a.jpg"}, sent as getPhotoAlbum with status "0".
				String result = "{\"imagePath\":\"" + path + "\"}";
				mScriptMethod.invokeJavaScript("getPhotoAlbum", "0", result);
			}
		} else if (requestCode == JavaScriptMethods.REQUEST_VIDEO_PICK) {
			// video picked from album
			if (resultCode == Activity.RESULT_OK && data != null) {
				String path = FileUtil.getPath(mContext, data.getData());
				String result = "{\"videoPath\":\"" + path + "\"}";
				mScriptMethod.invokeJavaScript("getVideoAlbum", "0", result);
			}
		} else if (requestCode == JavaScriptMethods.REQUEST_TAKE_PHOTO) {
			// photo taken with camera
			if (resultCode == Activity.RESULT_OK) {
				// data is not consulted here; the captured file is taken from the upload location
				// StorageUtils provides.
				File photoFile = StorageUtils.getUploadPhotoFile();
				mScriptMethod.onFileUpload(photoFile.getAbsolutePath());
			}
		} else if (requestCode == JavaScriptMethods.REQUEST_TAKE_VIDEO) {
			// video recorded with camera
			if (resultCode == Activity.RESULT_OK) {
				File videoFile = StorageUtils.getUploadVideoFile();
				mScriptMethod.onFileUpload(videoFile.getAbsolutePath());
			}
		} else if (requestCode == JavaScriptMethods.REQUEST_FILE_PICK) {
			// file chosen from file manager
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri uri = data.getData();
				String path = FileUtil.getPath(mContext, uri);
				mScriptMethod.onFileUpload(path);
			}
		} else if (requestCode == JavaScriptMethods.REQUEST_SYSTEM_FILE_PICK) {
			// web page file chooser
			if (mFilePathCallback != null) {
				if (resultCode == Activity.RESULT_OK) {
					// On success the page gets a one-element array whose item stays null if data
					// is null; any other result sends null.
					Uri[] uris = new Uri[1];
					if (data != null) {
						uris[0] = data.getData();
					}
					mFilePathCallback.onReceiveValue(uris);
				} else {
					mFilePathCallback.onReceiveValue(null);
				}
				// Cleared after answering so the callback is used once and a later result cannot
				// reach a chooser that already finished.
				mFilePathCallback = null;
			}
		} else if (requestCode == JavaScriptMethods.REQUEST_OPEN_CAMERA) {
			// Only data is checked here, not resultCode; the path comes from the "path" extra.
			if (data != null) {
				String path = data.getStringExtra("path");
				mScriptMethod.onFileUpload(path);
			}
		}
	}

	// Title, download and subtitle events come from the page in front: when an H5Activity is in front of
	// the main screen (this fragment is not resumed), they are that activity's own.
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void callbackJavaScript(EventMessage<String> message) {
		// Each case expects data shaped like {"params":"<json string>"}: the outer object is
		// parsed, params is read as a string and parsed again. A missing params yields "", whose
		// parse throws and is logged by the catch.
		switch (message.getCode()) {
			case EventCode.EVENT_H5_UPDATE_TITLE:
				// Example: {"params":"{\"titleText\":\"Orders\"}"} sets the MainActivity title to
				// Orders, then replies updateTitleBar with status "0".
				if (isResumed() && mContext instanceof MainActivity) {
					TextView title = ((MainActivity) mContext).findViewById(R.id.tv_title_text);
					JSONObject jsonObject;
					try {
						String json = message.getData();
						jsonObject = new JSONObject(json);
						String params = jsonObject.optString("params");
						jsonObject = new JSONObject(params);
						String titleText = jsonObject.optString("titleText");
						title.setText(titleText);
						mScriptMethod.invokeJavaScript("updateTitleBar", "0", "");
					} catch (Exception e) {
						Log.e(TAG, "updateTitleBar failed: " + e);
					}
				}
				break;
			case EventCode.EVENT_H5_DOWNLOAD_FILE:
				if (isResumed()) {
					JSONObject jsonObject;
					try {
						String json = message.getData();
						jsonObject = new JSONObject(json);
						String params = jsonObject.optString("params");
						jsonObject = new JSONObject(params);
						// An empty fileName, or one with a slash, a backslash, "." or "..", makes
						// break leave the whole switch before any download starts.
						String fileUrl = jsonObject.optString("fileUrl");
						String fileName = jsonObject.optString("fileName");
						if (!isPlainFileName(fileName)) {// 只下载到下载目录中
							Log.e(TAG, "download file refused: " + fileName);
							break;
						}
						DownloadHelper helper = new DownloadHelper(mContext);
						helper.setResource(fileUrl, fileName);
						// Both outcomes reply under downloadFile. Success sends status "0" with
						// {"filePath":...} and shows a toast. Failure sends the code both as
						// status and as errCode, so code 3 gives "3" and {"errCode":"3"}.
						helper.startDownload(new DownloadHelper.onDownLoadListener() {
							@Override
							public void onComplete(String filePath) {
								String result = "{\"filePath\":\"" + filePath + "\"}";
								mScriptMethod.invokeJavaScript("downloadFile", "0", result);
								Toast.makeText(mContext,
									mContext.getString(R.string.h5_download_file_complete, filePath),
									Toast.LENGTH_LONG).show();
							}

							@Override
							public void onError(int errorCode) {
								String result = "{\"errCode\":\"" + errorCode + "\"}";
								mScriptMethod.invokeJavaScript("downloadFile", String.valueOf(errorCode), result);
							}
						});
					} catch (Exception e) {
						Log.e(TAG, "download file failed: " + e);
					}
				}
				break;
			case EventCode.EVENT_H5_HIDE_SUB_TITLE:
				if (isResumed() && mContext instanceof MainActivity) {
					TextView subTitle = ((MainActivity) mContext).getSubTitle();
					subTitle.setVisibility(View.GONE);
				}
				break;
			case EventCode.EVENT_H5_SHOW_TOOLBAR:
				// Unlike the title, download and hide cases, this case and the show-subtitle case
				// do not check isResumed, so they act whenever MainActivity is the host.
				if (mContext instanceof MainActivity) {
					View toolbar = ((MainActivity) mContext).getToolbar();
					View navigationBar = ((MainActivity) mContext).getNavigationBar();

					JSONObject jsonObject;
					try {
						String json = message.getData();
						jsonObject = new JSONObject(json);
						String params = jsonObject.optString("params");
						jsonObject = new JSONObject(params);
						// optBoolean gives false when show is absent, so params without it hide
						// both the toolbar and the navigation bar.
						boolean show = jsonObject.optBoolean("show");
						toolbar.setVisibility(show ? View.VISIBLE : View.GONE);
						navigationBar.setVisibility(show ? View.VISIBLE : View.GONE);
					} catch (Exception e) {
						Log.e(TAG, "show toolbar bar failed: " + e);
					}
				}
				break;
			case EventCode.EVENT_H5_SHOW_SUB_TITLE:
				if (mContext instanceof MainActivity) {
					TextView subTitle = ((MainActivity) mContext).getSubTitle();

					JSONObject jsonObject;
					try {
						String json = message.getData();
						jsonObject = new JSONObject(json);
						String params = jsonObject.optString("params");

						JsSubTitleInfo info = new Gson().fromJson(params, JsSubTitleInfo.class);
						// A non-zero resource from H5DataMap is shown as the background, and zero
						// falls back to the text. A new click listener replaces any earlier one on
						// each event.
						int id = H5DataMap.getSubtitleIcon(info.getIconId());
						if (id != 0) {
							subTitle.setBackgroundResource(id);
						} else {
							subTitle.setText(info.getText());
						}
						subTitle.setVisibility(View.VISIBLE);
						subTitle.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mScriptMethod.invokeJavaScript("showSubtitle", "0", "");
							}
						});
					} catch (Exception e) {
						Log.e(TAG, "show subtitle bar failed: " + e);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * True only for a non-null, non-empty name with no slash or backslash that is not "." or "..".
	 * "report.pdf" passes, while "a/b.css" and "../x" fail. Used for downloads and cache file
	 * names so the name stays a single entry in its directory.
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

			// The decoded part after the last slash, e.g. "app.css" for .../static/app.css, or
			// null for an empty path, which isPlainFileName rejects.
			String fileName = uri.getLastPathSegment();
			// matches app css files.
			if (isPlainFileName(fileName) && Validator.isAppCssFile(fileName)) {
				Log.e(TAG, "matches app css file: " + uri);

				// A cached copy is returned in place of the network response, typed text/css in
				// utf-8. Without one, CHDZService is asked to fetch the file into the cache
				// directory and the request falls through to default loading.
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

				// Same handling for js files: a cached copy is served as text/javascript,
				// otherwise a fetch into the cache directory is requested and loading continues
				// normally.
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

			// Anything not matched, or matched without a cached copy, is loaded by the default
			// client.
			return super.shouldInterceptRequest(webView, webResourceRequest);
		}

		@Override
		public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
			super.onReceivedError(webView, webResourceRequest, webResourceError);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Log.e(TAG, "onReceivedError: " + webResourceError.getDescription());
			}
			isLoadSuccess = false;
		}

		@Override
		public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
			// Only logs; the decision is left to the default handler.
			Log.e(TAG, "onReceivedSslError: " + sslError.toString());
			super.onReceivedSslError(webView, sslErrorHandler, sslError);
		}
	};

	private WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView webView, int newProgress) {
			super.onProgressChanged(webView, newProgress);
			Log.i(TAG, "onProgressChanged: " + newProgress);
			// Progress 100 closes the loading dialog opened by loadingContent; earlier values are
			// only logged.
			if (newProgress == 100) {
				cancelDialog();
			}
		}

		@Override
		public void onReceivedTitle(WebView webView, String title) {
			super.onReceivedTitle(webView, title);
			Log.e(TAG, "onReceivedTitle: " + title);
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			// Only the first accept type is checked, and an empty list becomes "" and goes to the
			// default chooser. Example: image/png opens the image picker, video/mp4 opens a
			// content chooser for videos, and application/pdf goes to super.
			String[] acceptTypeList = fileChooserParams.getAcceptTypes();
			String acceptTypes = acceptTypeList.length > 0 ? acceptTypeList[0] : "";
			if (acceptTypes.startsWith("image/")) {
				// Stored before starting the picker so onActivityResult can answer it; returning
				// true tells the web view this code will deliver the result.
				mFilePathCallback = filePathCallback;
				Intent imageIntent = new Intent();
				imageIntent.setAction(Intent.ACTION_PICK);
				imageIntent.setType("image/*");
				startActivityForResult(imageIntent, JavaScriptMethods.REQUEST_SYSTEM_FILE_PICK);
				return true;
			} else if (acceptTypes.startsWith("video/")) {
				mFilePathCallback = filePathCallback;
				Intent videoIntent = new Intent(Intent.ACTION_GET_CONTENT);
				videoIntent.setType("video/*");
				videoIntent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(videoIntent, JavaScriptMethods.REQUEST_SYSTEM_FILE_PICK);
				return true;
			} else {
				return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
			}
		}
	};
}
