package com.evlerex.rxjava.model;

import android.os.Handler;
import android.os.Looper;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the Retrofit clients of the HTTP server, the file server and the conference server.
 * {@link #configServer} must run first; it rebuilds every client for the new address.
 */
public class RetrofitHelper {
    /** HTTP server base URL, ending with "/". */
    public static String BASE_REQUEST_URL;
    /** File server base URL, ending with "/"; paths below it start with "fileserver/". */
    public static String BASE_FILE_SERVER_URL;
    private static String sConferenceUrl;

    private static RetrofitHelper sInstance;

    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();
    private RetrofitService mHttpServer;
    private RetrofitService mFileServer;
    private RetrofitService mConferenceServer;
    private Retrofit mHttpServerWithoutReturnValue;

    private RetrofitHelper() {
    }

    public static synchronized RetrofitHelper getInstance() {
        if (sInstance == null) {
            sInstance = new RetrofitHelper();
        }
        return sInstance;
    }

    /**
     * Sets the three servers on one host. The address may come with or without "http://".
     */
    public static synchronized void configServer(String address, String httpPort, String filePort,
                                                 String confPort) {
        String host = address.trim();
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        if (!host.startsWith("http://") && !host.startsWith("https://")) {
            host = "http://" + host;
        }
        BASE_REQUEST_URL = host + ":" + httpPort + "/";
        BASE_FILE_SERVER_URL = host + ":" + filePort + "/";
        sConferenceUrl = host + ":" + confPort + "/";
        getInstance().build();
    }

    private void build() {
        mHttpServer = rxRetrofit(BASE_REQUEST_URL).create(RetrofitService.class);
        mFileServer = rxRetrofit(BASE_FILE_SERVER_URL).create(RetrofitService.class);
        mConferenceServer = rxRetrofit(sConferenceUrl).create(RetrofitService.class);
        // Retrofit picks the main thread for Call callbacks only on a Dalvik VM; set it always.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mHttpServerWithoutReturnValue = new Retrofit.Builder()
                .baseUrl(BASE_REQUEST_URL)
                .client(mClient)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private Retrofit rxRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(mClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public synchronized RetrofitService getHttpServer() {
        return mHttpServer;
    }

    public synchronized RetrofitService getFileServer() {
        return mFileServer;
    }

    public synchronized RetrofitService getConferenceServer() {
        return mConferenceServer;
    }

    /**
     * The HTTP server without the Rx adapter, for services whose methods return {@code Call}.
     */
    public synchronized Retrofit getHttpServerWithoutReturnValue() {
        return mHttpServerWithoutReturnValue;
    }
}
