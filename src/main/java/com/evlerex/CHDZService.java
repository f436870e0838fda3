/*
 * Wraps the app's HTTP calls behind one lazily created CHDZService singleton, obtained through
 * getInstance. Most request methods fetch a RetrofitService from RetrofitHelper (the general, file
 * or conference server) and store it in the shared mRetrofitService field. They then build a JSON
 * body, multipart form or query map, subscribe on the IO scheduler and pass the result or error to
 * a caller-supplied callback on the Android main thread. disposeEvent, logout and eventUpload
 * instead create a fresh service from a Retrofit instance and enqueue a plain Call, while
 * downloadFile observes on the IO scheduler. Several methods reshape the reply first: status codes
 * become integers, numeric bodies become counts and JSON text is parsed with Gson.
 */
package com.evlerex;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evlerex.rxjava.bean.AccessToken;
import com.evlerex.rxjava.bean.AddressItemBean;
import com.evlerex.rxjava.bean.AppInfo;
import com.evlerex.rxjava.bean.AuthAreaItemBean;
import com.evlerex.rxjava.bean.CameraResInfo;
import com.evlerex.rxjava.bean.ConfDetailBean;
import com.evlerex.rxjava.bean.ConfListBean;
import com.evlerex.rxjava.bean.EventListBean;
import com.evlerex.rxjava.bean.FileInfo;
import com.evlerex.rxjava.bean.NewOrgMember;
import com.evlerex.rxjava.bean.NewsListBean;
import com.evlerex.rxjava.bean.OrgInfo;
import com.evlerex.rxjava.bean.OrgMember;
import com.evlerex.rxjava.bean.RefreshToken;
import com.evlerex.rxjava.bean.ServerConfig;
import com.evlerex.rxjava.bean.SpecialGroupBean;
import com.evlerex.rxjava.bean.StaticData;
import com.evlerex.rxjava.bean.SystemInfoBean;
import com.evlerex.rxjava.bean.UserInfo;
import com.evlerex.rxjava.callback.HttpRequestCallback;
import com.evlerex.rxjava.model.FileOperator;
import com.evlerex.rxjava.model.RetrofitHelper;
import com.evlerex.rxjava.model.RetrofitService;
import com.google.gson.Gson;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CHDZService {
    /**
     * Log tag used by every log call in this class.
     */
    private static String TAG = "CHDZService";
    /**
     * Created on the first getInstance call; volatile so that a thread which sees a non-null value
     * also sees the fully constructed object under double-checked locking.
     */
    private static volatile CHDZService sInstance = null;
    /**
     * Set only by initial and read only by getContext, so it stays null until initial has been
     * called.
     */
    private Context mContext;
    /**
     * Reassigned at the start of most request methods from RetrofitHelper's general, file or
     * conference server. Each method uses it straight after assigning it, so between calls it only
     * reflects whichever method ran last.
     */
    private RetrofitService mRetrofitService;

    /**
     * Result of login: onError gets the HTTP status and error-body text, or -1 with a fixed
     * message when the failure is not an HTTP error; onSuccess gets the parsed AccessToken.
     */
    public interface onLoginCallback {
        void onError(int code, String body);

        void onSuccess(AccessToken token);
    }


    /**
     * Result of refreshToken, reported the same way as login: HTTP status plus error text, or -1
     * with a fixed message for any other failure.
     */
    public interface onRefreshTokenCallback {
        void onError(int code, String body);

        void onSuccess(RefreshToken token);
    }

    /**
     * Result of queryEventList; onSuccess may receive an empty EventListBean when the reply is a
     * 2xx status other than 200.
     */
    public interface onGetEventListCallback {
        void onError(Throwable e);

        void onSuccess(EventListBean listBean);
    }

    /**
     * Result of queryConfDetail, carrying the parsed conference detail.
     */
    public interface onQueryConfDetailCallback {
        void onError(Throwable e);

        void onSuccess(ConfDetailBean bean);
    }

    /**
     * Result of uploadFile and uploadImage, carrying the FileInfo the file server returns.
     */
    public interface onUploadCallback {
        void onError(Throwable e);

        void onSuccess(FileInfo fileInfo);
    }

    /**
     * Result of eventUpload; onSuccess gets the raw reply body text, or an empty string if there
     * was no body.
     */
    public interface onEventUploadResultCallback {
        void onError(Throwable e);

        void onSuccess(String responseBody);
    }

    /**
     * Result of disposeEvent, delivered like eventUpload: raw body text on a 2xx reply, otherwise
     * a Throwable.
     */
    public interface onEventDisposeCallback {
        void onError(Throwable e);

        void onSuccess(String responseBody);
    }

    /**
     * Result of getNewsList with the parsed news list.
     */
    public interface onGetNewsCallback {
        void onError(Throwable e);

        void onSuccess(NewsListBean bean);
    }

    /**
     * Result of queryConfList with the parsed conference list.
     */
    public interface onGetConfListCallback {
        void onError(Throwable e);

        void onSuccess(ConfListBean bean);
    }

    /**
     * Result of queryChildArea: the area items the service returns for the requested parent.
     */
    public interface onGetAreaCallback {
        void onError(Throwable e);

        void onSuccess(List<AddressItemBean> list);
    }


    /**
     * Generic callback used by most request methods; T is whatever that method derives from the
     * reply, such as a status code, a count, raw text or a parsed bean.
     */
    public interface onRequestCallback<T> {
        void onError(Throwable e);

        void onSuccess(T object);
    }


    /**
     * Stores the context for later getContext calls; no request method here passes it on.
     */
    public void initial(Context context) {
        mContext = context;
    }

    /**
     * Returns null if initial has not been called yet.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists, and
     * the inner check, made while holding the lock, stops two threads that both saw null from each
     * creating an instance.
     */
    public static CHDZService getInstance() {
        if (sInstance == null) {
            synchronized (CHDZService.class) {
                if (sInstance == null) {
                    sInstance = new CHDZService();
                }
            }
        }

        return sInstance;
    }

    /**
     * Private so that getInstance is the only way to obtain the service.
     */
    private CHDZService() {

    }

    /**
     * Sends a heartbeat with params as a JSON body and reports the reply's HTTP status code.
     * Because the Observable emits the whole Response, any answered request reaches onSuccess,
     * including error codes such as 401; only failures that produce no Response reach onError.
     */
    public void startBeatHeart(String token, String id, String params, onRequestCallback<Integer> callback) {

        Log.e(TAG, "Heart Beat: " + params);

        // params is sent unchanged as the body with a JSON content type; it is not validated here.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params);
        mRetrofitService = RetrofitHelper.getInstance().getHttpServer();
        // delay(3, SECONDS) holds back the emitted Response and completion by three seconds.
        // RxJava's delay passes errors through at once unless delayError is requested, so failures
        // reach the callback without that wait.
        mRetrofitService.heartBeat(id, token, body)
            .delay(3, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Response<ResponseBody>>() {
                // The Disposable is not kept, so this class cannot cancel the request once it is
                // subscribed; the same holds for every Observer below.
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(Response<ResponseBody> value) {
                    Log.e(TAG, "response: " + value.code());
                    callback.onSuccess(value.code());
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                    callback.onError(e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    /**
     * 不需要回调
     *
     * @param token
     * @param id
     * @param params
     */
    public void startBeatHeart(String token, String id, String params) {

        // Variant with no callback: the same heartbeat request without the three-second delay, and
        // the status or failure is only logged.
        Log.e(TAG, "Heart Beat: " + params);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params);
        mRetrofitService = RetrofitHelper.getInstance().getHttpServer();
        mRetrofitService.heartBeat(id, token, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Response<ResponseBody>>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(Response<ResponseBody> value) {
                    // Only logged; nothing reaches the caller, whatever the status code.
                    Log.e(TAG, "response: " + value.code());
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    /**
     * Sends a password-change request with params as JSON and maps the reply to its status code.
     * Only a 200 reaches onSuccess; every other outcome becomes an Exception for onError.
     */
    public void requestModifyPassword(String token, String params, onRequestCallback<Integer> callback) {
        Log.i(TAG, "requestModifyPassword");
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params);

        mRetrofitService = RetrofitHelper.getInstance().getHttpServer();
        mRetrofitService.requestModifyPassword(token, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(new Function<Response<ResponseBody>, Integer>() {
                // Because map comes after observeOn, this conversion runs on the main thread.
                // Worked cases: a 200 returns 200; a 204 is successful but not 200, so it falls
                // through to the fixed message; a 400 with an error body throws that body's text;
                // a 400 with no error body also gets the fixed message.
                @Override
                public Integer apply(Response<ResponseBody> response) throws Exception {
                    if (response.isSuccessful()) {
                        if (response.code() == 200) {
                            return response.code();
                        }
                    } else {
                        if (response.errorBody() != null) {
                            // string() consumes the error body, so it can be read only once; its
                            // text becomes the exception message passed to onError.
                            String errorBody = response.errorBody().string();
                            throw new Exception(errorBody);
                        }
                    }
                    // Reached for a successful status other than 200 and for a failed reply that
                    // has no error body.
                    throw new Exception("更改密码失败");
                }
            })
            .subscribe(new Observer<Integer>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(Integer value) {
                    // value is always 200 here, since the mapping step throws for every other
                    // case.
                    callback.onSuccess(value);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                    callback.onError(e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    /**
     * 登录
     *
     * @param loginName
     * @param password
     */
    public void login(String loginName, String password, String clientId, String deviceTag, onLoginCallback callback) {

        // 构建 JSON 字符串
        JSONObject jsonParam = new JSONObject();
        // Builds the login JSON from the arguments, a fixed device type and a derived device id,
        // posts it, and reports either the parsed AccessToken or an error code and text.
        try {
            // org.json's put removes the key when the value is null, so a null clientId, loginName
            // or password is left out of the body rather than sent as null.
            jsonParam.put("clientId", clientId);
            jsonParam.put("loginName", loginName);
            jsonParam.put("password", password);

            //设备类型
            jsonParam.put("deviceType", "Android");
            // deviceId has the layout deviceTag@loginName_clientId; for example deviceTag "pad",
            // loginName "u2" and clientId "k1" give "pad@u2_k1". String concatenation writes a
            // null part as the text "null". refreshToken builds its device id with the same
            // layout.
            String deviceId = deviceTag + "@" + loginName + "_" + clientId;
            jsonParam.put("deviceId", deviceId);
        } catch (JSONException e) {
            // A JSONException is only logged; the request is still sent with whatever fields were
            // added before it.
            Log.e(TAG, "login JSONException: " + e);
        }


        // The object is serialised only after all puts, so the body holds every field added above.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonParam.toString());

        mRetrofitService = RetrofitHelper.getInstance().getHttpServer();
        mRetrofitService.postLogin(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<AccessToken>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(AccessToken value) {
                    Log.e(TAG, "onNext");
                    // value is the AccessToken the service's converter built from a 2xx reply;
                    // error statuses arrive in onError as HttpException.
                    callback.onSuccess(value);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "login onError" + e);
                    // HttpException means the server answered with an error status, so its code
                    // and error body go to onError(code, body). Any other Throwable, such as a
                    // network or conversion failure, is reported as -1 with a fixed message.
                    if (e instanceof HttpException) {
                        int code = ((HttpException) e).code();
                        // Starts empty so that onError still gets a string when the error body is
                        // absent or cannot be read.
                        String body = "";
                        try {
                            ResponseBody responseBody = ((HttpException) e).response().errorBody();
                            if (responseBody != null) {
                                body = responseBody.string();
                            }
                        } catch (Exception err) {
                            // A failed read leaves body empty, but the status code is still
                            // reported.
                            Log.e(TAG, err.getMessage());
                        }
                        // Example: a 401 whose error body reads "bad password" reaches
                        // onError(401, "bad password").
                        callback.onError(code, body);
                    } else {
                        callback.onError(-1, "请求失败");
                    }
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }

            });
    }

    /**
     * 刷新token
     *
     * @param refreshToken
     */
    public void refreshToken(String clientId, String deviceTag, String refreshToken, String userId, String loginName, onRefreshTokenCallback callback) {

        // 构建 JSON 字符串
        JSONObject jsonParam = new JSONObject();
        // Builds the refresh request from the client id, a device id in the same layout as
        // login's, the fixed device type, the refresh token and the user id, then posts it.
        String deviceType = "Android";
        try {
            jsonParam.put("clientId", clientId);
            // The id has the login layout, deviceTag@loginName_clientId. For example, deviceTag
            // "dev", loginName "user1" and clientId "c9" give "dev@user1_c9".
            jsonParam.put("deviceId", deviceTag + "@" + loginName + "_" + clientId);

            // The same fixed device type that login sends.
            jsonParam.put("deviceType", deviceType);
            jsonParam.put("refreshToken", refreshToken);
            jsonParam.put("userId", userId);

        } catch (JSONException e) {
            // Only logged, as in login; the request still goes out with the fields added before
            // the failure.
            Log.e(TAG, "login JSONException: " + e);
        }


        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonParam.toString());

        mRetrofitService = RetrofitHelper.getInstance().getHttpServer();
        mRetrofitService.postRefreshToken(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<RefreshToken>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(RefreshToken value) {
                    Log.e(TAG, "onNext");
                    callback.onSuccess(value);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                    // Same split as login: HTTP errors report their status and error body, and any
                    // other failure reports -1, with a different fixed text from login's.
                    if (e instanceof HttpException) {
                        int code = ((HttpException) e).code();
                        String body = "";
                        try {
                            ResponseBody responseBody = ((HttpException) e).response().errorBody();
                            if (responseBody != null) {
                                body = responseBody.string();
                            }
                        } catch (Exception err) {
                            Log.e(TAG, err.getMessage());
                        }
                        // Example: a 400 with an empty error body reports onError(400, "").
                        callback.onError(code, body);
                    } else {
                        callback.onError(-1, "Unknown error");
                    }
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }

            });
    }

    /**
     * 报警信息推送
     *
     * @param token
     * @param info
     * @param callback
     */
    public void requestPushAlarm(String token, String info, onRequestCallback callback) {
        // Posts info as a JSON body and passes the whole Response object to onSuccess, whatever
        // its status code. The callback is a raw onRequestCallback, so the caller receives the
        // Response as an untyped object.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), info);

        mRetrofitService = RetrofitHelper.getInstance().getHttpServer();

        mRetrofitService.requestPushAlarm(token, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Response<ResponseBody>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(Response<ResponseBody> value) {
                    Log.e(TAG, "onNext");
                    // No status check is made, so a 500 reply also arrives here; the caller must
                    // read the status from the Response.
                    callback.onSuccess(value);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                    callback.onError(e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    /**
     * Uploads the file at filePath as a multipart form to the file server, using the media type
     * the caller chose. The file is not checked here; OkHttp opens it while writing the request,
     * so a missing file surfaces as an IO error in onError.
     */
    public void uploadFile(String token, String mediaType, String filePath, onUploadCallback callback) {
        File file = new File(filePath);

        // MediaType.parse returns null for a malformed type string, and the part is then sent
        // without a content type.
        RequestBody requestFile = RequestBody.create(MediaType.parse(mediaType), file);
        // The single form field is named "file" and carries the file's own name, for example
        // "a.mp4" for the path "/sdcard/x/a.mp4".
        MultipartBody formData = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", file.getName(), requestFile).build();

        // Uploads go to the file server rather than the general HTTP server.
        mRetrofitService = RetrofitHelper.getInstance().getFileServer();
        mRetrofitService.uploadFile(token, formData)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<FileInfo>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(FileInfo value) {
                    Log.e(TAG, "onNext");
                    // value is the FileInfo converted from a 2xx reply; error statuses reach
                    // onError instead.
                    callback.onSuccess(value);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                    callback.onError(e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    /**
     * Same multipart upload as uploadFile, but sent through the service's uploadImage call with
     * the media type fixed to image/jpg, whatever the file's real format.
     */
    public void uploadImage(String token, String filePath, onUploadCallback callback) {
        File file = new File(filePath);

        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpg"), file);
        MultipartBody formData = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", file.getName(), requestFile).build();

        mRetrofitService = RetrofitHelper.getInstance().getFileServer();
        mRetrofitService.uploadImage(token, formData)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<FileInfo>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(FileInfo value) {
                    Log.e(TAG, "onNext");
                    callback.onSuccess(value);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError: " + e);
                    callback.onError(e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    /**
     * 查询事件数据
     *
     * @param parameters
     * @param callback
     */
    public void queryEventList(HashMap<String, String> parameters, onGetEventListCallback callback) {

        // Fetches the event list with parameters as the query map and parses the body with Gson
        // into an EventListBean.
        mRetrofitService = RetrofitHelper.getInstance().getHttpServer();

        mRetrofitService.getEventList(parameters)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(new Function<Response<ResponseBody>, EventListBean>() {
                // A non-2xx reply becomes an HttpException for onError; a 200 is parsed from its
                // body text; any other 2xx, such as 204, yields an empty EventListBean. A 200 with
                // a null body fails requireNonNull, and empty body text makes Gson return null,
                // which RxJava 2 rejects as a map result; both reach onError.
                @Override
                public EventListBean apply(Response<ResponseBody> response) throws Exception {
                    if (!response.isSuccessful()) {
                        throw new HttpException(response);
                    }
                    if (response.code() == 200) {
                        String result = Objects.requireNonNull(response.body()).string();
                        // A new Gson instance parses each reply.
                        return new Gson().fromJson(result, EventListBean.class);
                    } else {
                        return new EventListBean();
                    }
                }
            })
            .subscribe(new Observer<EventListBean>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(EventListBean value) {
                    Log.e(TAG, "onNext");
                    // Receives either the parsed bean or the empty one built for a 2xx reply other
                    // than 200.
                    callback.onSuccess(value);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                    callback.onError(e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    /**
     * 查询静态数据数据
     *
     * @param token
     * @param parameters
     * @param callback
     */
    public void requestStaticData(String token, String parameters, onRequestCallback<StaticData> callback) {

        // Passes token and the parameters string to the service as given and hands on the
        // StaticData the converter produces.
        mRetrofitService = RetrofitHelper.getInstance().getHttpServer();

        mRetrofitService.requestStaticData(token, parameters)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<StaticData>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(StaticData value) {
                    Log.e(TAG, "onNext");
                    callback.onSuccess(value);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                    callback.onError(e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    /**
     * 获取系统信息
     *
     * @param parameters
     * @param callback
     */
    public void querySystemInfo(HashMap<String, String> parameters, onRequestCallback<SystemInfoBean> callback) {

        // Queries system information with the parameter map; the service's converter builds the
        // SystemInfoBean, so a body it cannot convert reaches onError.
        mRetrofitService = RetrofitHelper.getInstance().getHttpServer();

        mRetrofitService.querySystemInfo(parameters)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<SystemInfoBean>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "querySystemInfo onSubscribe");
                }

                @Override
                public void onNext(SystemInfoBean value) {
                    Log.e(TAG, "onNext");
                    callback.onSuccess(value);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                    callback.onError(e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    /**
     * 更改用户状态
     *
     * @param token
     * @param userId
     * @param parameters
     * @param callback
     */
    public void updateUserState(String token, String userId, String parameters, onRequestCallback<Integer> callback) {

        // Sends parameters as a JSON body to update a user's state and reports the reply's status
        // code. As with the heartbeat, any answered request reaches onSuccess; only failures that
        // produce no Response reach onError.
        mRetrofitService = RetrofitHelper.getInstance().getHttpServer();

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), parameters);
        // The service takes userId before token, the reverse of this method's parameter order.
        mRetrofitService.updateUserState(userId, token, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Response<ResponseBody>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(Response<ResponseBody> value) {
                    Log.e(TAG, "onNext");
                    // Any status is reported here as a number, for example 403, so the caller has
                    // to check it.
                    callback.onSuccess(value.code());
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                    callback.onError(e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    /**
     * 更改消息状态
     *
     * @param token
     * @param msgId
     * @param newState
     */
    public void updateMsgState(String token, String msgId, String newState) {

        mRetrofitService = RetrofitHelper.getInstance().getHttpServer();

        // The arguments go to the service as msgId, newState, token. This call is fire-and-forget:
        // results and failures are only logged.
        mRetrofitService.updateMsgState(msgId, newState, token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Response<ResponseBody>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(Response<ResponseBody> value) {
                    Log.e(TAG, "onNext");
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    /**
     * 查询分类下上报事件总条数
     *
     * @param parameters
     * @param callback
     */
    public void queryPublishMsgNum(HashMap<String, String> parameters, onRequestCallback<Integer> callback) {

        // Asks for a count and turns the plain-text body into an int. Once a reply arrives the
        // caller always gets onSuccess: a non-200 status, an empty body or text that is not a
        // decimal integer all give 0.
        mRetrofitService = RetrofitHelper.getInstance().getHttpServer();

        mRetrofitService.queryPublishMsgNum(parameters)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Response<ResponseBody>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(Response<ResponseBody> value) {
                    Log.e(TAG, "onNext");
                    // Default used whenever the reply holds no usable number. Worked cases: body
                    // "42" gives 42; body "" gives 0; body "4.2" or "42 " makes parseInt throw,
                    // which is caught and leaves 0; a 404 skips parsing and gives 0.
                    int num = 0;
                    if (value.isSuccessful() && value.code() == 200) {
                        try {
                            // A null body becomes null text, which TextUtils.isEmpty treats as
                            // empty, so parsing is skipped.
                            String resultJson = value.body() != null ? value.body().string() : null;
                            if (!TextUtils.isEmpty(resultJson)) {
                                num = Integer.parseInt(resultJson);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Called even when parsing failed, so a count of 0 may also mean the reply was
                    // unusable.
                    callback.onSuccess(num);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                    callback.onError(e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    /**
     * 查询临时务工人员总条数
     *
     * @param parameters
     * @param callback
     */
    public void queryTempJobNum(HashMap<String, String> parameters, onRequestCallback<Integer> callback) {

        // Same count handling as queryPublishMsgNum, using the service's queryTempJobNum call: a
        // non-200 status, an empty body or a non-numeric body all give 0.
        mRetrofitService = RetrofitHelper.getInstance().getHttpServer();

        mRetrofitService.queryTempJobNum(parameters)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Response<ResponseBody>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(Response<ResponseBody> value) {
                    Log.e(TAG, "onNext");
                    // Example: body "7" gives 7, while "1e3" is not a decimal integer, so parseInt
                    // throws and the count stays 0.
                    int num = 0;
                    if (value.isSuccessful() && value.code() == 200) {
                        try {
                            String resultJson = value.body() != null ? value.body().string() : null;
                            if (!TextUtils.isEmpty(resultJson)) {
                                num = Integer.parseInt(resultJson);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    callback.onSuccess(num);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                    callback.onError(e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    /**
     * 查询流动人口总条数
     *
     * @param parameters
     * @param callback
     */
    public void queryFloatPopulationNum(HashMap<String, String> parameters, onRequestCallback<Integer> callback) {

        // Same count handling as queryPublishMsgNum, using the service's queryFloatPopulationNum
        // call.
        mRetrofitService = RetrofitHelper.getInstance().getHttpServer();

        mRetrofitService.queryFloatPopulationNum(parameters)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Response<ResponseBody>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(Response<ResponseBody> value) {
                    Log.e(TAG, "onNext");
                    // Example: a 500 reply is still delivered to onSuccess, with the count 0.
                    int num = 0;
                    if (value.isSuccessful() && value.code() == 200) {
                        try {
                            String resultJson = value.body() != null ? value.body().string() : null;
                            if (!TextUtils.isEmpty(resultJson)) {
                                num = Integer.parseInt(resultJson);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    callback.onSuccess(num);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                    callback.onError(e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    /**
     * 获取特殊群体数据
     *
     * @param parameters
     * @param callback
     */
    public void querySpecialGroup(HashMap<String, String> parameters, onRequestCallback<SpecialGroupBean> callback) {
        // Passes the parameter map through and hands on the SpecialGroupBean the converter
        // produces, unchanged.
        mRetrofitService = RetrofitHelper.getInstance().getHttpServer();

        mRetrofitService.querySpecialGroup(parameters)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<SpecialGroupBean>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(SpecialGroupBean value) {
                    Log.e(TAG, "onNext");
                    callback.onSuccess(value);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                    callback.onError(e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    /**
     * 获取新闻列表
     *
     * @param token
     * @param callback
     */
    public void getNewsList(String token, onGetNewsCallback callback) {

        // Uses the general server's service but passes it one complete address instead of separate
        // query values.
        mRetrofitService = RetrofitHelper.getInstance().getHttpServer();

        // The absolute URL is built by plain concatenation, and token is appended unencoded as the
        // access_token value. For example, token "abc" gives BASE_REQUEST_URL +
        // "appgateway/newss?access_token=abc".
        String path = "appgateway/newss" + "?access_token=";
        path += token;
        String url = RetrofitHelper.BASE_REQUEST_URL + path;
        mRetrofitService.getNewsList(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<NewsListBean>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(NewsListBean value) {
                    Log.e(TAG, "onNext");
                    callback.onSuccess(value);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                    callback.onError(e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    /**
     * Fetches the areas under parentId. The service takes parentId before token, the reverse of
     * this method's order, and the list it returns goes to onSuccess unchanged.
     */
    public void queryChildArea(String token, String parentId, onGetAreaCallback callback) {

        mRetrofitService = RetrofitHelper.getInstance().getHttpServer();

        mRetrofitService.getAreaInfo(parentId, token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<List<AddressItemBean>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(List<AddressItemBean> value) {
                    Log.e(TAG, "onNext");
                    callback.onSuccess(value);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                    callback.onError(e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    /**
     * 获取子系统的子区域信息
     */
    public void querySubAreaInfo(String token, String parentId, onRequestCallback<List<AuthAreaItemBean>> callback) {
        // Uses the same argument order as queryChildArea (parentId, then token), but returns
        // AuthAreaItemBean items through the generic callback.
        mRetrofitService = RetrofitHelper.getInstance().getHttpServer();

        mRetrofitService.getSubAreaInfo(parentId, token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<List<AuthAreaItemBean>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(List<AuthAreaItemBean> value) {
                    Log.e(TAG, "onNext");
                    callback.onSuccess(value);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                    callback.onError(e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    /**
     * 获取有权限的地域列表信息
     *
     * @param token
     * @param uuid
     * @param callback
     */
    public void queryAuthArea(String token, String uuid, onRequestCallback<List<AuthAreaItemBean>> callback) {

        // Returns the AuthAreaItemBean list that getAuthAreaInfo yields for uuid.
        mRetrofitService = RetrofitHelper.getInstance().getHttpServer();

        // The service takes uuid first, the reverse of this method's parameter order.
        mRetrofitService.getAuthAreaInfo(uuid, token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<List<AuthAreaItemBean>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(List<AuthAreaItemBean> value) {
                    Log.e(TAG, "onNext");
                    callback.onSuccess(value);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                    callback.onError(e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    /**
     * 获取组织下的负责人信息
     *
     * @param token
     * @param deptId
     * @param callback
     */
    public void queryOrgMembers(String token, String deptId, onRequestCallback<OrgMember> callback) {

        // Passes deptId before token to the service and hands on the parsed OrgMember.
        mRetrofitService = RetrofitHelper.getInstance().getHttpServer();

        mRetrofitService.queryOrgMembers(deptId, token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<OrgMember>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(OrgMember value) {
                    Log.e(TAG, "onNext");
                    callback.onSuccess(value);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                    callback.onError(e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    /**
     * 获取所有组织下的负责人信息(新)
     *
     * @param parameters
     * @param callback
     */
    public void newQueryOrgMembers(HashMap<String, String> parameters, onRequestCallback<NewOrgMember> callback) {

        // Unlike queryOrgMembers, takes a parameter map instead of a token and department id, and
        // yields a NewOrgMember.
        mRetrofitService = RetrofitHelper.getInstance().getHttpServer();

        mRetrofitService.queryNewOrgMember(parameters)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<NewOrgMember>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(NewOrgMember value) {
                    Log.e(TAG, "onNext");
                    callback.onSuccess(value);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                    callback.onError(e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    /**
     * 获取组织信息
     *
     * @param token
     * @param deptId
     * @param callback
     */
    public void queryOrgInfo(String token, String deptId, onRequestCallback<List<OrgInfo>> callback) {

        // deptId goes before token, as in queryOrgMembers; the reply is converted to a list of
        // OrgInfo.
        mRetrofitService = RetrofitHelper.getInstance().getHttpServer();

        mRetrofitService.queryOrgInfo(deptId, token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<List<OrgInfo>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(List<OrgInfo> value) {
                    Log.e(TAG, "onNext");
                    callback.onSuccess(value);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                    callback.onError(e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    /**
     * 事件处置
     *
     * @param token
     * @param disposeMsg
     * @param callback
     */
    public void disposeEvent(String token, String disposeMsg, onEventDisposeCallback callback) {
        // Posts disposeMsg as JSON through a plain Retrofit Call instead of an Observable. A new
        // service is created from the getHttpServerWithoutReturnValue Retrofit on every call, and
        // mRetrofitService is not touched.
        Retrofit retrofit = RetrofitHelper.getInstance().getHttpServerWithoutReturnValue();

        RetrofitService service = retrofit.create(RetrofitService.class);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), disposeMsg);

        // enqueue runs the call asynchronously and invokes exactly one of onResponse or onFailure.
        Call<ResponseBody> call = service.eventDispose(token, requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Starts empty so that a missing or unreadable body is reported as an empty
                // string.
                String result = "";
                try {
                    if (response.body() != null) {
                        result = response.body().string();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "body to string failed: " + result);
                }
                // The outcome depends on isSuccessful, meaning a 2xx status, not on the body: a
                // 2xx with no body still gives onSuccess(""), and any other status wraps result in
                // a plain Throwable.
                if (response.isSuccessful()) {
                    callback.onSuccess(result);
                } else {
                    // The Throwable's message is the text read from the body above.
                    Throwable throwable = new Throwable(result);
                    callback.onError(throwable);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "onFailure");
                // onFailure covers failures with no usable response, such as network errors, so no
                // status code is available here.
                callback.onError(t);
            }
        });
    }

    /**
     * Looks up app information by appCode without a token. delay(1, SECONDS) makes a successful
     * result reach the callback one second after it arrives, while an error passes through without
     * that wait.
     */
    public void queryAppInfo(String appCode, onRequestCallback<AppInfo> callback) {

        mRetrofitService = RetrofitHelper.getInstance().getHttpServer();

        mRetrofitService.queryAppInfo(appCode)
            .delay(1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<AppInfo>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(AppInfo value) {
                    Log.e(TAG, "onNext");
                    callback.onSuccess(value);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                    callback.onError(e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    /**
     * 请求登出
     *
     * @param token
     * @param uuid
     * @param callback
     */
    public void logout(String token, String uuid, onRequestCallback<String> callback) {
        // Same Call-based flow as disposeEvent: a fresh service from the same Retrofit, body text
        // to onSuccess on a 2xx status, otherwise a Throwable holding that text.
        Retrofit retrofit = RetrofitHelper.getInstance().getHttpServerWithoutReturnValue();

        RetrofitService service = retrofit.create(RetrofitService.class);

        // The service takes uuid first, the reverse of this method's parameter order.
        Call<ResponseBody> call = service.logout(uuid, token);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = "";
                try {
                    if (response.body() != null) {
                        result = response.body().string();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "body to string failed: " + result);
                }
                // Any 2xx status counts as a successful logout, whatever the body says.
                if (response.isSuccessful()) {
                    callback.onSuccess(result);
                } else {
                    Throwable throwable = new Throwable(result);
                    callback.onError(throwable);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "onFailure");
                callback.onError(t);
            }
        });
    }

    /**
     * 获得用户信息
     *
     * @param token
     * @param uuid
     * @param callback
     */
    public void queryUserInfo(String token, String uuid, onRequestCallback<UserInfo> callback) {

        // Hands on the UserInfo the service's converter produces; error statuses and conversion
        // failures reach onError.
        mRetrofitService = RetrofitHelper.getInstance().getHttpServer();

        // The service takes uuid first, the reverse of this method's parameter order.
        mRetrofitService.getUserInfo(uuid, token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<UserInfo>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(UserInfo value) {
                    Log.e(TAG, "onNext");
                    callback.onSuccess(value);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                    callback.onError(e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    /**
     * 获取服务器配置信息
     */
    public void queryServerConfig(String token, onRequestCallback<ServerConfig> callback) {

        // timeout(3, SECONDS) fails the stream with a TimeoutException if no ServerConfig arrives
        // within three seconds of subscribing, and disposes the pending request. A slow server
        // therefore reaches onError even if it would have answered later.
        mRetrofitService = RetrofitHelper.getInstance().getHttpServer();

        mRetrofitService.queryServerConfig(token)
            .timeout(3, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<ServerConfig>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(ServerConfig value) {
                    Log.e(TAG, "onNext");
                    callback.onSuccess(value);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                    callback.onError(e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    public void createConference(String token, String params, onRequestCallback<String> callback) {

        // Posts params as JSON to the conference server and returns the raw reply body text.
        // Unlike queryEventList, every status other than 200, including 201 or 204, becomes an
        // HttpException.
        mRetrofitService = RetrofitHelper.getInstance().getConferenceServer();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params);

        mRetrofitService.createConference(token, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(new Function<Response<ResponseBody>, String>() {
                // A 200 with a null body fails requireNonNull and reaches onError as a
                // NullPointerException.
                @Override
                public String apply(Response<ResponseBody> response) throws Exception {
                    if (!response.isSuccessful()) {
                        throw new HttpException(response);
                    }
                    if (response.code() == 200) {
                        return Objects.requireNonNull(response.body()).string();
                    } else {
                        throw new HttpException(response);
                    }
                }
            })
            .subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(String value) {
                    Log.e(TAG, "onNext");
                    // value is the exact body text of a 200 reply and may be empty.
                    callback.onSuccess(value);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                    callback.onError(e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    public void queryConfDetail(String token, String confId, onQueryConfDetailCallback callback) {

        // Queries the conference server for one conference's detail, passing confId before token.
        mRetrofitService = RetrofitHelper.getInstance().getConferenceServer();

        mRetrofitService.getConfDetail(confId, token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<ConfDetailBean>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(ConfDetailBean value) {
                    Log.e(TAG, "onNext");
                    callback.onSuccess(value);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                    callback.onError(e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    /**
     * Uses the same mapping as queryEventList to build a CameraResInfo from the general server's
     * queryRemoteCameraList, and sends results to an HttpRequestCallback rather than one of this
     * class's callback types.
     */
    public void queryRemoteResource(HashMap<String, String> parameters, HttpRequestCallback<CameraResInfo> callback) {

        mRetrofitService = RetrofitHelper.getInstance().getHttpServer();

        mRetrofitService.queryRemoteCameraList(parameters)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(new Function<Response<ResponseBody>, CameraResInfo>() {
                // Worked cases: a 404 becomes an HttpException; a 200 is parsed with Gson; a 204
                // yields an empty CameraResInfo.
                @Override
                public CameraResInfo apply(Response<ResponseBody> response) throws Exception {
                    if (!response.isSuccessful()) {
                        throw new HttpException(response);
                    }
                    if (response.code() == 200) {
                        String result = Objects.requireNonNull(response.body()).string();
                        return new Gson().fromJson(result, CameraResInfo.class);
                    } else {
                        return new CameraResInfo();
                    }
                }
            })
            .subscribe(new Observer<CameraResInfo>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(CameraResInfo value) {
                    Log.e(TAG, "onNext");
                    callback.onSuccess(value);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                    callback.onError(e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    public void queryConfList(HashMap<String, String> parameters, onGetConfListCallback callback) {

        // Reads the conference list from the conference server using the parameter map.
        mRetrofitService = RetrofitHelper.getInstance().getConferenceServer();

        mRetrofitService.getConfList(parameters)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<ConfListBean>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe");
                }

                @Override
                public void onNext(ConfListBean value) {
                    Log.e(TAG, "onNext");
                    callback.onSuccess(value);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError" + e);
                    callback.onError(e);
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "onComplete");
                }
            });
    }

    /**
     * 上报事件
     *
     * @param token
     * @param uploadMsg
     * @param callback
     */
    public void eventUpload(String token, String uploadMsg, onEventUploadResultCallback callback) {
        // Same Call-based flow as disposeEvent, sending uploadMsg through the service's
        // eventUpload call.
        Retrofit retrofit = RetrofitHelper.getInstance().getHttpServerWithoutReturnValue();

        RetrofitService service = retrofit.create(RetrofitService.class);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), uploadMsg);

        Call<ResponseBody> call = service.eventUpload(token, requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = "";
                try {
                    if (response.body() != null) {
                        result = response.body().string();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "body to string failed: " + result);
                }
                // A 2xx with no body still reports success, with an empty string.
                if (response.isSuccessful()) {
                    callback.onSuccess(result);
                } else {
                    Throwable throwable = new Throwable(result);
                    callback.onError(throwable);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "onFailure");
                callback.onError(t);
            }
        });
    }

    /**
     * Events for downloadFile: onDownloadStart fires as the subscription starts, onError on
     * failure and onComplete with localPath once the stream ends. onDownloadProgress is not called
     * directly in this class; the listener is handed to FileOperator.writeFileToSdCard.
     */
    public interface onDownLoadListener {
        void onError(Throwable e);

        void onDownloadStart();

        void onDownloadProgress(int progress);

        void onComplete(String filePath);
    }

    /**
     * 下载文件
     *
     * @param downloadUrl
     * @param localPath
     */
    public void downloadFile(Uri downloadUrl, String localPath, onDownLoadListener listener) {
        // Downloads downloadUrl from the file server and writes the body to localPath. Unlike the
        // other methods it observes on the IO scheduler, so the write and the listener's error and
        // completion events run off the main thread; a listener that updates views must switch
        // threads itself.
        Log.i(TAG, "Download start.");

        mRetrofitService = RetrofitHelper.getInstance().getFileServer();

        // The Uri is passed to the service in its full string form.
        mRetrofitService.downloadFile(downloadUrl.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(new Observer<ResponseBody>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // onSubscribe runs synchronously during subscribe, on the thread that called
                    // downloadFile, so onDownloadStart fires there before the request is sent.
                    Log.e(TAG, "onSubscribe");
                    if (null != listener) {
                        listener.onDownloadStart();
                    }
                }

                @Override
                public void onNext(ResponseBody response) {
                    Log.e(TAG, "downloadFile onNext");
                    //保存文件到本地
                    if (null != listener) {
                        // With a listener, the writer also receives it; without one, the overload
                        // without a listener is used.
                        FileOperator.writeFileToSdCard(response, localPath, listener);
                    } else {
                        FileOperator.writeFileToSdCard(response, localPath);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // With no listener, errors are only logged.
                    Log.e(TAG, "onError" + e);
                    if (null != listener) {
                        listener.onError(e);
                    }
                }

                @Override
                public void onComplete() {
                    // onComplete is delivered only after onNext returns, so listener.onComplete
                    // runs after writeFileToSdCard returns; it reports localPath as given, not a
                    // path returned by the writer.
                    Log.e(TAG, "downloadFile onComplete");
                    if (null != listener) {
                        listener.onComplete(localPath);
                    }
                }
            });
    }
}
