/*
 * Forwards app-info and static-data requests to the CHDZService singleton, and builds an
 * authenticated file-server download for an APK file.
 */
package com.evlerex.zhzz.main.model;

import android.content.Context;

import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.AppInfo;
import com.evlerex.rxjava.bean.StaticData;
import com.evlerex.rxjava.model.RetrofitHelper;
import com.evlerex.zhzz.main.contract.MainContract;
import com.evlerex.zhzz.utils.DownloadHelper;
import com.evlerex.zhzz.utils.Globals;

public class MainModel implements MainContract.Model {

    @Override
    public void queryAppInfo(String appCode, CHDZService.onRequestCallback callback) {
        CHDZService.getInstance().queryAppInfo(appCode, callback);
    }

    @Override
    public void downloadApkFile(Context context, AppInfo appInfo, DownloadHelper.onDownLoadListener listener) {
        DownloadHelper helper;
        // The access token is read at call time and goes into the download URL as a query
        // parameter.
        String accessToken = Globals.getAccessToken().getAccess_token();
        helper = new DownloadHelper(context);
        // The URL is the file server base plus the APK's file id and the token; %1s and %2s just
        // insert each string, since strings are never shorter than width 1 or 2.
        String url = RetrofitHelper.BASE_FILE_SERVER_URL +
                String.format("fileserver/files/%1s/download?access_token=%2s", appInfo.getFileId(), accessToken);
        // Saved as the version code plus ".apk" (version 6 gives "6.apk"), which is the name
        // BaseMainPresenter checks for a cached copy.
        helper.setResource(url, appInfo.getVersionCode() + ".apk");
        helper.startDownload(listener);
    }

    @Override
    public void requestStaticData(String accessToken, String areaCode, CHDZService.onRequestCallback<StaticData> callback) {
        CHDZService.getInstance().requestStaticData(accessToken, areaCode, callback);
    }
}
