/*
 * Native methods that an H5 page shown in an X5WebView calls with string arguments, usually JSON
 * of the form {callback, params}, and that answer through invokeJavaScript, which posts a
 * javascript:Local.newCall(...) URL to the web view on its UI thread. Several handlers strip a
 * leading byte order mark from params, parse it, then act directly with toasts, dialogs, the
 * dialer or orientation, while others forward the raw string over EventBus under a per-action
 * EventCode. Picker and camera methods only start activities with the REQUEST_* codes. Download
 * dialogs are reused through mDownloadMap keyed by URL, and onFileUpload checks a local file,
 * uploads it and sends its server id back to the page.
 */
package com.evlerex.zhzz.h5;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.AccessToken;
import com.evlerex.rxjava.bean.FileInfo;
import com.evlerex.rxjava.model.RetrofitHelper;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.event.CameraActivity;
import com.evlerex.zhzz.gallery.bean.GalleryBean;
import com.evlerex.zhzz.gallery.utils.GalleryGlobal;
import com.evlerex.zhzz.gallery.view.ImageFullScreenActivity;
import com.evlerex.zhzz.h5.bean.JsAttachFileInfo;
import com.evlerex.zhzz.h5.bean.JsFileInfo;
import com.evlerex.zhzz.h5.bean.JsVideoInfo;
import com.evlerex.zhzz.login.LoginActivity;
import com.evlerex.zhzz.service.ZHZZService;
import com.evlerex.zhzz.utils.ACache;
import com.evlerex.zhzz.utils.ActivityCollector;
import com.evlerex.zhzz.utils.AppUtil;
import com.evlerex.zhzz.utils.DialogUtils;
import com.evlerex.zhzz.utils.FileUtil;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.StorageUtils;
import com.evlerex.zhzz.utils.eventbus.EventBusUtils;
import com.evlerex.zhzz.utils.eventbus.EventCode;
import com.evlerex.zhzz.utils.eventbus.EventMessage;
import com.evlerex.zhzz.widget.DownloadFileDialog;
import com.evlerex.zhzz.widget.PlaySoundDialog;
import com.evlerex.zhzz.widget.RecordingDialog;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 供H5页面调用的本地方法<br>
 * i.toast提示 js调用： function showToast(json) 说明将参数转化成
 * toast给予用户提示
 * <p/>
 * 参数：json串 { callback: "showToast", params : { param1 ：“msg” } }
 */
public class JavaScriptMethods {
    private static final String TAG = "JavaScriptMethods";

    private X5WebView webView;
    private Activity mActivity;
    /**
     * Open download dialogs keyed by URL. This class only reads the map, to reuse the dialog it
     * finds for a URL, and hands the same map to each new DownloadFileDialog.
     */
    private HashMap<String, DownloadFileDialog> mDownloadMap = new HashMap<>();

    /**
     * Request codes for startActivityForResult; the activity behind mActivity gets each result in
     * its onActivityResult with the matching code. REQUEST_FILE_PICK is shared by every
     * openFileBrowser caller, so the code alone doesn't tell which MIME type was asked for.
     */
    public static final int REQUEST_IMAGE_PICK = 256;
    public static final int REQUEST_VIDEO_PICK = 257;
    public static final int REQUEST_TAKE_PHOTO = 258;
    public static final int REQUEST_TAKE_VIDEO = 259;
    public static final int REQUEST_FILE_PICK = 260;
    public static final int REQUEST_AUDIO_RECORD = 261;
    public static final int REQUEST_OPEN_CAMERA = 262;
    public static final int REQUEST_SYSTEM_FILE_PICK = 514;

    /**
     * The activity is used for toasts, dialogs, resources and starting activities; the web view is
     * the only target of replies to the page.
     */
    public JavaScriptMethods(Activity activity, X5WebView webView) {
        mActivity = activity;
        this.webView = webView;
    }

    /**
     * The page's string goes unparsed as the event payload; this and the next three methods differ
     * only in EventCode, and parsing is left to whoever subscribes.
     */
    public void updateTitleBar(final String param) {
        EventBusUtils.post(new EventMessage<>(EventCode.EVENT_H5_UPDATE_TITLE, param));
    }

    public void showSubtitle(String param) {
        EventBusUtils.post(new EventMessage<>(EventCode.EVENT_H5_SHOW_SUB_TITLE, param));
    }

    public void showToolbar(String param) {
        EventBusUtils.post(new EventMessage<>(EventCode.EVENT_H5_SHOW_TOOLBAR, param));
    }

    public void hideSubtitle(String param) {
        EventBusUtils.post(new EventMessage<>(EventCode.EVENT_H5_HIDE_SUB_TITLE, param));
    }

    /**
     * The reply is built from fixed literal values, not from the request, and always uses callback
     * name getHotelData with status 0; a malformed jsonParam throws JSONException before any
     * reply, so the page gets none.
     */
    public void getHotelData(String jsonParam) {
        try {
            JSONObject paramObj = new JSONObject(jsonParam);
            String callback = paramObj.optString("callback");
            JSONObject hotelObj = new JSONObject();

            hotelObj.put("hotel_name", "维多利亚大酒店");// 0酒店名字
            hotelObj.put("order_status", "已支付");// 1订单状态
            hotelObj.put("orderId", "201612291809626");// 2订单号
            hotelObj.put("seller", "携程");// 3订单来源
            hotelObj.put("expire_time", "2017年1月6日 23:00");// 4剩余支付时间

            hotelObj.put("price", "688.0");// 5应付款
            hotelObj.put("back_price", "128.0");// 6返回款
            hotelObj.put("pay_tpye", "支付宝支付");// 7支付方式
            hotelObj.put("room_size", "3间房");// 8房间大小
            hotelObj.put("room_count", "3");// 9预定房间数量
            hotelObj.put("in_date", "2017年1月6日 12:00");// 10入住日期
            hotelObj.put("out_date", "2017年1月8日 12:00");// 11离店日期
            hotelObj.put("contact", "赵子龙先生");// 12联系人
            hotelObj.put("phone", "10000000000");// 13联系电话
            hotelObj.put("server_phone", "0000-00000000");// 14客服电话
            hotelObj.put("address", "深圳市宝安区兴东地铁站旁边");// 15酒店地址
            invokeJavaScript("getHotelData", "0", hotelObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 向H5 发送js回调
     *
     * @param callbackName  回调的方法名
     * @param status 0:操作成功，其他：错误
     * @param param  回调数据
     */
    public void invokeJavaScript(final String callbackName, final String status, final String param) {
        // View.post queues the work on the UI thread, where WebView calls must run, so this can be
        // called from any thread. For callbackName getToken, status 0 and param
        // {"access_token":"x"}, the loaded URL is javascript:Local.newCall('getToken', 0,
        // '{\"access_token\":\"x\"}'). Status is inserted unquoted, so it must be a JS numeric
        // literal such as 0, 1, -1 or 404.
        webView.post(new Runnable() {

            @Override
            public void run() {
                // 转义后作为JS单引号字符串传递
                String escapedParam = param == null ? null : escapeJsString(param);
                // A null param is concatenated as the text null inside quotes, so the page
                // receives the string 'null' rather than JS null.
                String command = "('" + callbackName + "', " + status + ", '" + escapedParam + "')";
                String jsUrl = "javascript:Local.newCall" + command;
                Log.e("invokeJavaScript: ", callbackName);
                webView.loadUrl(jsUrl);
            }
        });

    }

    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == '%' || c == '&'
                            || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Gives {"Longitude":..,"Latitude":..}. With a null location both values stay null, and
     * JSONObject.put removes a key whose value is null, so the result is {}.
     */
    private String buildLocation(Location location) {
        Double longitude = null;
        Double latitude = null;
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        }
        JSONObject locationObj = new JSONObject();
        try {
            locationObj.put("Longitude", longitude);
            locationObj.put("Latitude", latitude);
        } catch (JSONException ex) {
            Log.e(TAG, "getToken failed: " + ex);
            return null;
        }
        return locationObj.toString();
    }

    /**
     * H5请求位置信息
     *
     * @param jsonParam
     */
    public void requestLocationUpdates(String jsonParam) {
        // Answers once from the location cached in Globals: status -1 with an error JSON when none
        // is cached, otherwise 0 with the JSON from buildLocation. jsonParam is ignored.
        Log.i(TAG, "requireLocation");
        Location location = Globals.getLocation();
        if (null == location) {
            invokeJavaScript("requestLocationUpdates", "-1", "{\"error\":\"failed to get location\"}");
        } else {
            invokeJavaScript("requestLocationUpdates", "0", buildLocation(location));
        }
    }

    /**
     * H5 取消请求位置信息
     *
     * @param jsonParam
     */
    public void removeLocationUpdates(String jsonParam) {

    }

    /**
     * Takes params either as a nested object or as a JSON string, since optString returns a nested
     * object's text. A missing params yields "", which new JSONObject rejects, so only a log line
     * results; a missing param1 shows an empty toast.
     */
    public void showToast(String jsonParam) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonParam);
            String paramsJson = jsonObject.optString("params");
            JSONObject paramsObj = new JSONObject(paramsJson);
            String msg = paramsObj.optString("param1");
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
        } catch (JSONException ex) {
            Log.e(TAG, "showToast failed: " + ex);
        }
    }

    /**
     * Same forwarding as updateTitleBar, with the whole request passed on unparsed.
     */
    public void downloadFile(String jsonParam) {
        EventBusUtils.post(new EventMessage<>(EventCode.EVENT_H5_DOWNLOAD_FILE, jsonParam));
    }

    /**
     * Sends the whole AccessToken serialized by Gson; without one the status is 404 and the param
     * is plain text, not JSON, so the page must check status before parsing.
     */
    public void requireUserInfo(String params) {
        AccessToken accessToken = Globals.getAccessToken();
        if (accessToken != null) {
            Gson gson = new Gson();
            invokeJavaScript("requireUserInfo", "0", gson.toJson(accessToken));
        } else {
            invokeJavaScript("requireUserInfo", "404", "empty user info");
        }
    }

    /**
     * Gson returns null for an empty params string, and that case, like a missing access token,
     * ends in the load-failed toast with no gallery opened.
     */
    public void openImageGallery(String jsonParam) {

        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            String params = jsonObject.optString("params");
            Gson gson = new Gson();
            GalleryBean galleryBean = gson.fromJson(params, GalleryBean.class);

            if (galleryBean == null || Globals.getAccessToken() == null) {
                Toast.makeText(mActivity, mActivity.getString(R.string.info_load_failed), Toast.LENGTH_SHORT).show();
                return;
            }
            // 设置浏览图片时位置信息
            GalleryGlobal.index = galleryBean.getPage().getIndex(); // 当前显示的图片的位置

            // 设置浏览图片的url地址信息

            String access_token = Globals.getAccessToken().getAccess_token();
            // One URL per image in list order, BASE_FILE_SERVER_URL +
            // fileserver/images/<fileId>/show?access_token=<token>, so URL i matches
            // getImageBeans().get(i) and the stored index.
            ArrayList<String> strings = new ArrayList<>();
            for (int i = 0; i < galleryBean.getImageBeans().size(); i++) {
                GalleryBean.ImageBeansBean imageBean = galleryBean.getImageBeans().get(i);
                String url = RetrofitHelper.BASE_FILE_SERVER_URL + String.format("fileserver/images/%1s/show?access_token=%2s", imageBean.getFileId(), access_token);
                strings.add(url);
            }
            // Both GalleryGlobal fields are static and written before actionStart is called; a
            // later gallery request overwrites them.
            GalleryGlobal.urls = strings;

            ImageFullScreenActivity.actionStart(mActivity, galleryBean);

        } catch (JSONException e) {
            Log.e(TAG, "openImageGallery failed: " + e);
            Toast.makeText(mActivity, mActivity.getString(R.string.info_load_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 登出
     */
    public void logout(String param) {
        // Steps run in this order: toast, drop the cached access_token from ACache, stop
        // ZHZZService, close the activities ActivityCollector holds, then open LoginActivity from
        // mActivity. The param is ignored.
        Toast.makeText(mActivity, mActivity.getString(R.string.toast_token_expired), Toast.LENGTH_SHORT).show();
        ACache.get(mActivity).remove("access_token");
        // 停止后台服务
        Intent intent = new Intent(mActivity, ZHZZService.class);
        mActivity.stopService(intent);
        ActivityCollector.removeAllActivity();

        mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
    }

    /**
     * Asks before playing: the 播放 button opens the file as a local video by its path and name, and
     * 取消 only closes the dialog.
     */
    private void showPlayVideoDialog(String filePath) {
        final File file = new File(filePath);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage("视频下载完成，是否播放？");
        builder.setPositiveButton("播放", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VideoPlayer.openLocalVideo(mActivity, file.getPath(), file.getName());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    public void playVideo(String jsonParam) {
        JsVideoInfo jsVideoInfo = new Gson().fromJson(jsonParam, JsVideoInfo.class);
        // The video URL is the key, so a second request for the same URL shows the existing
        // dialog; only a newly built dialog gets showPlayButton.
        DownloadFileDialog dialog = mDownloadMap.get(jsVideoInfo.getParams().getVideoUrl());
        if (dialog == null) {
            dialog = new DownloadFileDialog(mDownloadMap);
            dialog.initial(mActivity, jsVideoInfo.getParams().getFileName(), jsVideoInfo.getParams().getVideoUrl());
            dialog.showPlayButton();
        }
        dialog.show();
    }

    public void showDownloadDialog(String jsonParam) {
        JsFileInfo file = new Gson().fromJson(jsonParam, JsFileInfo.class);
        // Same reuse by URL as playVideo, read from a JsFileInfo, but without the play button.
        DownloadFileDialog dialog = mDownloadMap.get(file.getParams().getUrl());
        if (dialog == null) {
            dialog = new DownloadFileDialog(mDownloadMap);
            dialog.initial(mActivity, file.getParams().getFileName(), file.getParams().getUrl());
        }
        dialog.show();
    }

    /**
     * params.orientation goes straight to Activity.setRequestedOrientation, so it takes
     * ActivityInfo constants, e.g. 1 for portrait and 0 for landscape. optInt gives 0 when the key
     * is missing or not a number, so such a request switches to landscape.
     */
    public void setRequestedOrientation(String jsonParam) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonParam);
            String params = jsonObject.optString("params");
            // A leading U+FEFF byte order mark would make JSONObject reject the text, so it is cut
            // off before parsing; the same step recurs in the handlers below.
            if (params.startsWith("\ufeff")) {
                params = params.substring(1);
            }
            JSONObject paramsObject = new JSONObject(params);
            int orientation = paramsObject.optInt("orientation");
            mActivity.setRequestedOrientation(orientation);
        } catch (JSONException e) {
            Log.e(TAG, "setRequestedOrientation failed: " + e);
        }
    }

    /**
     * Each call builds a fresh PlaySoundDialog for params.path; audio dialogs are not reused the
     * way download dialogs are. A missing path gives an empty string, not null.
     */
    public void playAudio(String jsonParam) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonParam);
            String params = jsonObject.optString("params");
            if (params.startsWith("\ufeff")) {
                params = params.substring(1);
            }
            JSONObject paramsObject = new JSONObject(params);
            String filePath = paramsObject.optString("path");
            PlaySoundDialog dialog = new PlaySoundDialog();
            dialog.initial(mActivity, filePath);
            dialog.show();
        } catch (JSONException e) {
            Log.e(TAG, "playAudio failed: " + e);
        }

    }

    /**
     * 使用系统相机拍照
     *
     * @param params
     */
    public void takePhoto(String params) {
        // The camera app writes the picture into this file, and the result comes back under
        // REQUEST_TAKE_PHOTO.
        File file = StorageUtils.getUploadPhotoFile();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mActivity, mActivity.getString(R.string.config_file_provider), file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        mActivity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /**
     * 使用系统相机录像
     *
     * @param params
     */
    public void takeVideo(String params) {
        // Same URI choice as takePhoto; EXTRA_VIDEO_QUALITY 0 requests low quality, where 1 would
        // be high. The result returns under REQUEST_TAKE_VIDEO.
        File file = StorageUtils.getUploadVideoFile();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mActivity, mActivity.getString(R.string.config_file_provider), file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        mActivity.startActivityForResult(intent, REQUEST_TAKE_VIDEO);
    }

    /**
     * 使用系统浏览器选择文件
     *
     * @param mimeType
     */
    public void openFileBrowser(String mimeType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        mActivity.startActivityForResult(intent, REQUEST_FILE_PICK);
    }

    /**
     * 打开app自有相机
     *
     * @param params
     */
    public void openCameraView(String params) {
        // Starts the app's own CameraActivity, whose result uses REQUEST_OPEN_CAMERA, distinct
        // from REQUEST_TAKE_PHOTO used by the system camera.
        Intent intent = new Intent(mActivity, CameraActivity.class);
        mActivity.startActivityForResult(intent, REQUEST_OPEN_CAMERA);
    }

    /**
     * 打开图片浏览器
     */
    public void openImageBrowser(String params) {
        openFileBrowser("image/*");
    }

    /**
     * 显示其他文件的下载对话框
     *
     * @param jsonParam
     */
    public void showOther(String jsonParam) {
        // Reads url and fileName from params and reuses or creates a download dialog keyed by url,
        // as showDownloadDialog does.
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonParam);
            String paramsJson = jsonObject.optString("params");
            if (paramsJson.startsWith("\ufeff")) {
                paramsJson = paramsJson.substring(1);
            }
            JSONObject paramsObject = new JSONObject(paramsJson);
            String url = paramsObject.optString("url");

            String fileName = paramsObject.optString("fileName");
            String fileSize = paramsObject.optString("fileSize");

            DownloadFileDialog dialog = mDownloadMap.get(url);
            if (dialog == null) {
                dialog = new DownloadFileDialog(mDownloadMap);
                dialog.initial(mActivity, fileName, url);
            }

            dialog.show();
        } catch (JSONException e) {
            Log.e(TAG, "playAudio failed: " + e);
        }
    }

    /**
     * 返回上一层
     *
     * @param params
     */
    public void finish(String params) {
        mActivity.finish();
    }

    public void showAvatarDialog(String params) {
        // which is the position in R.array.user_upload_option, so that array's order must match
        // the cases: 0 system camera, 1 image picker; any other position does nothing.
        String[] datas = mActivity.getResources().getStringArray(R.array.user_upload_option);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setItems(datas, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    //拍照
                    case 0:
                        takePhoto("");
                        break;
                    //从相册中选择
                    case 1:
                        openImageBrowser("");
                        break;
                    default:
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * 提交反馈附件
     *
     * @param params
     */
    public void showFeedbackDialog(String params) {
        // Positions in R.array.feedback_popup_options: 0 opens CameraActivity, 1 picks an image, 2
        // picks a video.
        String[] datas = mActivity.getResources().getStringArray(R.array.feedback_popup_options);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setItems(datas, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    //拍照
                    case 0:
                        openCameraView("");
                        break;
                    //选择图片
                    case 1:
                        openFileBrowser("image/*");
                        break;
                    //选择视频
                    case 2:
                        openFileBrowser("video/*");
                        break;
                    default:
                        break;
                }
            }
        });
        builder.show();
    }

    public void showAttachDialog(String params) {
        // Positions in R.array.attach_popup_options: 0 records audio and uploads it, 1 opens
        // CameraActivity, 2 picks a file of any type.
        String[] datas = mActivity.getResources().getStringArray(R.array.attach_popup_options);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setItems(datas, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // 录音
                    case 0:
                        showAudioRecord("");
                        break;
                    //拍照
                    case 1:
                        openCameraView("");
                        break;
                    //选择文件
                    case 2:
                        openFileBrowser("*/*");
                        break;
                    default:
                        break;
                }
            }
        });
        builder.show();
    }

    public void showAudioRecord(String params) {
        // A new RecordingDialog per call. Only a finished recording has an effect: its path goes
        // to onFileUpload, which checks and uploads it; start, failure and cancel do nothing.
        RecordingDialog dialog = new RecordingDialog();
        dialog.initial(mActivity);
        dialog.show();
        dialog.setStateChangeListener(new RecordingDialog.RecordStateChangeListener() {
            @Override
            public void onRecordStart() {

            }

            @Override
            public void onRecordFailed(Exception e) {

            }

            @Override
            public void onRecordFinish(String path) {
                onFileUpload(path);
            }

            @Override
            public void onRecordCancel() {

            }
        });
    }

    /**
     * ACTION_DIAL only opens the dialer with tel:<dialNumber> filled in, so no call permission is
     * needed. The OK reply with status 0 is sent as soon as the dialer starts, not after a call.
     */
    public void showDial(String jsonParam) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonParam);
            String paramsJson = jsonObject.optString("params");
            if (paramsJson.startsWith("\ufeff")) {
                paramsJson = paramsJson.substring(1);
            }
            JSONObject paramsObject = new JSONObject(paramsJson);
            String phoneNumber = paramsObject.optString("dialNumber");
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            mActivity.startActivity(intent);
            invokeJavaScript("showDial", "0", "OK");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty absoluteUrl wins; otherwise relativeUrl is appended to H5Urls.BASE_URL with no
     * separator added, e.g. pages/a.html gives BASE_URL + pages/a.html. Title and URL reach the
     * new H5Activity as extra_title_bar and extra_web_url.
     */
    public void openInNewWindow(String jsonParam) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonParam);
            String paramsJson = jsonObject.optString("params");
            if (paramsJson.startsWith("\ufeff")) {
                paramsJson = paramsJson.substring(1);
            }
            JSONObject paramsObject = new JSONObject(paramsJson);
            String absoluteUrl = paramsObject.optString("absoluteUrl");
            String relativeUrl = paramsObject.optString("relativeUrl");
            String title = paramsObject.optString("title");

            if (TextUtils.isEmpty(absoluteUrl)) {
                absoluteUrl = H5Urls.BASE_URL + relativeUrl;
            }

            Intent intent = new Intent(mActivity, H5Activity.class);
            intent.putExtra("extra_title_bar", title);
            intent.putExtra("extra_web_url", absoluteUrl);
            mActivity.startActivity(intent);
        } catch (JSONException e) {
            Log.e(TAG, "openInNewWindow failed: " + e);
        }
    }

    /**
     * 选择照片
     *
     * @param param
     */
    public void getPhotoAlbum(String param) {

        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        /* 取得相片后返回本画面 */
        mActivity.startActivityForResult(intent, REQUEST_IMAGE_PICK);
    }

    /**
     * 选择视频
     *
     * @param params
     */
    public void getVideoAlbum(String params) {
        // Uses ACTION_GET_CONTENT like openFileBrowser but answers under REQUEST_VIDEO_PICK.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        mActivity.startActivityForResult(intent, REQUEST_VIDEO_PICK);
    }

    public void getToken(String param) {
        // Sends only the token string as {"access_token":...}, unlike requireUserInfo, which sends
        // the whole AccessToken. Status 1 with an empty param means no token is held or, in the
        // catch, the JSON could not be built.
        if (Globals.getAccessToken() == null) {
            invokeJavaScript("getToken", "1", "");
            return;
        }
        String token = Globals.getAccessToken().getAccess_token();
        JSONObject tokenObj = new JSONObject();
        try {
            tokenObj.put("access_token", token);
            invokeJavaScript("getToken", "0", tokenObj.toString());
        } catch (JSONException ex) {
            Log.e(TAG, "getToken failed: " + ex);
            invokeJavaScript("getToken", "1", "");
        }

    }

    public void getMobileInfo(String params) {
        // kernelVersion is sent as text via String.valueOf; a JSON failure answers status 1 with
        // an empty param.
        JSONObject mobileInfo = new JSONObject();
        try {

            mobileInfo.put("telFirm", AppUtil.getDeviceBrand());// 手机厂商
            mobileInfo.put("telType", AppUtil.getSystemModel());// 手机型号
            mobileInfo.put("sysVersion", AppUtil.getSystemVersion());// 系统版本
            mobileInfo.put("browerKernel", "X5 core");// 浏览器内核
            mobileInfo.put("kernelVersion", String.valueOf(QbSdk.getTbsVersion(mActivity)));// 内核版本

            invokeJavaScript("getMobileInfo", "0", mobileInfo.toString());
        } catch (JSONException ex) {
            Log.e(TAG, "getToken failed: " + ex);
            invokeJavaScript("getMobileInfo", "1", "");
        }
    }

    public void share2QQ(String result) {
        try {
            // Reads title, url, summary and imgUrl from the top level of result, not from a params
            // object.
            JSONObject resultJson = new JSONObject(result);
            Log.e("result", resultJson.toString());

            JSONObject jsonObject = new JSONObject(resultJson.toString());
            String title = jsonObject.optString("title");
            String url = jsonObject.optString("url");
            String summary = jsonObject.optString("summary");
            String imgUrl = jsonObject.optString("imgUrl");

            // TODO 调用QQ分享SDK

            Toast.makeText(mActivity, "你调用了QQ分享SDK这个方法", Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showLog(String obj) {

        Log.i("result", "" + obj);
    }

    /**
     * Checks run in order and each failure shows its own toast and stops: the file exists,
     * FileUtil finds a MIME type, and the size is within the limit.
     */
    public void onFileUpload(final String path) {
        final File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(mActivity, mActivity.getString(R.string.h5_attach_empty_file), Toast.LENGTH_SHORT).show();
            return;
        }
        String mimeType = FileUtil.getMimeType(path);
        if (TextUtils.isEmpty(mimeType)) {
            Toast.makeText(mActivity, mActivity.getString(R.string.h5_attach_unsupported_format), Toast.LENGTH_SHORT).show();
            return;
        }
        // 5242880 bytes is 5 × 1024 × 1024, 5 MiB; a file of exactly that size passes and one of
        // 5242881 bytes is refused.
        if (file.length() > 5242880L) {
            Toast.makeText(mActivity, mActivity.getString(R.string.h5_attach_max_size), Toast.LENGTH_SHORT).show();
            return;
        }

        // The loading dialog is cancelled in both upload callbacks; on error only a long toast
        // appears and the page gets no callback.
        final Dialog uploadDialog = DialogUtils.createLoadingDialog(mActivity, mActivity.getString(R.string.h5_attach_uploading));
        String accessToken = Globals.getAccessToken().getAccess_token();
        CHDZService.getInstance().uploadFile(accessToken, mimeType, path, new CHDZService.onUploadCallback() {
            @Override
            public void onSuccess(FileInfo fileInfo) {
                uploadDialog.cancel();
                Toast.makeText(mActivity, mActivity.getString(R.string.h5_attach_upload_success), Toast.LENGTH_SHORT).show();
                // On success the page gets status 0 with Gson JSON holding the file's name,
                // absolute path, MIME type and the id the server returned.
                JsAttachFileInfo attachFileInfo = new JsAttachFileInfo();
                attachFileInfo.setFileName(file.getName());
                attachFileInfo.setPath(file.getAbsolutePath());
                attachFileInfo.setMimeType(FileUtil.getMimeType(path));
                attachFileInfo.setFileId(fileInfo.getId());
                String data = new Gson().toJson(attachFileInfo);
                invokeJavaScript("onFileUpload", "0", data);
            }

            @Override
            public void onError(Throwable throwable) {
                uploadDialog.cancel();
                Toast.makeText(mActivity, mActivity.getString(R.string.h5_attach_upload_failed), Toast.LENGTH_LONG).show();
            }
        });
    }
}
