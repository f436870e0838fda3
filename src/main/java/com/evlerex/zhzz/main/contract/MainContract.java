/*
 * Groups the three roles of the main screen's MVP split. Model does the network work (looking up
 * app info by code, downloading an APK, requesting static data for a token and area) and reports
 * through CHDZService or DownloadHelper callbacks. View exposes the UI actions a presenter drives:
 * switching the bottom tab, toggling the subtitle and showing an update dialog for an AppInfo.
 * Presenter receives activity results and starts the APK download.
 */
package com.evlerex.zhzz.main.contract;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.AppInfo;
import com.evlerex.rxjava.bean.StaticData;
import com.evlerex.zhzz.utils.DownloadHelper;

public interface MainContract {

    interface Model {

        void queryAppInfo(String appCode, CHDZService.onRequestCallback callback);

        void downloadApkFile(Context context, AppInfo appInfo,
                             DownloadHelper.onDownLoadListener listener);

        void requestStaticData(String accessToken, String areaCode, CHDZService.onRequestCallback<StaticData> callback);
    }

    interface View {

        void switchBottomTab(int index, String title);

        void showSubTitle(boolean visible);

        void showUpdateDialog(AppInfo appInfo);

    }

    interface Presenter {

        void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);

        void downloadApkFile(AppInfo appInfo);
    }
}
