/*
 * Shows the app version and handles three taps: opening an introduction page in H5Activity,
 * checking for an update, and going back. An update check asks CHDZService for the latest AppInfo
 * and compares its version code with the installed one. If the server's version is newer, it
 * offers an upgrade dialog. Accepting it installs an APK already stored under the download
 * directory for that version code. Otherwise it downloads the APK from the file server with the
 * current access token and installs it once the download completes.
 */
package com.evlerex.zhzz.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.AccessToken;
import com.evlerex.rxjava.bean.AppInfo;
import com.evlerex.rxjava.model.RetrofitHelper;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;
import com.evlerex.zhzz.h5.H5Activity;
import com.evlerex.zhzz.h5.H5Urls;
import com.evlerex.zhzz.utils.AppUtil;
import com.evlerex.zhzz.utils.DialogUtils;
import com.evlerex.zhzz.utils.DownloadHelper;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.Installer;
import com.evlerex.zhzz.utils.StorageUtils;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AboutUsActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        TextView tvVersionName = findViewById(R.id.tv_version_name);
        // The version label is filled once, during view setup, by inserting the installed
        // package's version name into the about_us_version format string.
        tvVersionName.setText(getString(R.string.about_us_version, AppUtil.getVersionName(this)));
        findViewById(R.id.fl_app_introduce).setOnClickListener(this);
        findViewById(R.id.fl_app_update).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    /**
     * Builds and shows the upgrade prompt. Only the positive button acts, passing the same AppInfo
     * on to the install-or-download step; the negative callback does nothing itself.
     */
    private void showUpdateDialog(final AppInfo appInfo) {
        DialogUtils.createUpgradeDialog(this, appInfo, new DialogUtils.onDialogClickListener() {
            @Override
            public void onPositiveButtonClicked() {
                downloadApkFile(appInfo);
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        }).show();
    }

    /**
     * Downloads the APK named by appInfo's file id from the file server, authenticating with the
     * access token held in Globals. It saves the file as the version code plus .apk, so version
     * code 12 gives 12.apk. The listener receives either the saved path or an error code.
     */
    public void downloadApkFile(Context context, AppInfo appInfo, DownloadHelper.onDownLoadListener listener) {
        AccessToken accessToken = Globals.getAccessToken();
        String access_token = accessToken.getAccess_token();
        DownloadHelper downloadHelper = new DownloadHelper(context);
        final String fileUrl = String.format("fileserver/files/%1s/download?access_token=%2s", appInfo.getFileId(), access_token);
        downloadHelper.setResource(RetrofitHelper.BASE_FILE_SERVER_URL + fileUrl, String.valueOf(appInfo.getVersionCode()) + ".apk");
        downloadHelper.startDownload(listener);
    }

    //安装包已存在时直接安装，否则先在后台下载
    private void downloadApkFile(final AppInfo appInfo) {
        String absoluteDownloadDir = StorageUtils.getAbsoluteDownloadDir();
        int versionCode = appInfo.getVersionCode();
        // The path uses the same versionCode.apk name the download uses. An APK fetched earlier
        // for this version is therefore installed here without downloading again.
        final String apkPath = absoluteDownloadDir + versionCode + ".apk";
        if (StorageUtils.isFileExist(apkPath)) {
            Installer.install(this, apkPath);
        } else {
            // The toast only tells the user the download runs in the background. Installation
            // starts in onComplete, with the path the helper reports.
            Toast.makeText(this, getString(R.string.download_background), Toast.LENGTH_LONG).show();
            downloadApkFile(this, appInfo, new DownloadHelper.onDownLoadListener() {
                @Override
                public void onComplete(String apkPath) {
                    Installer.install(AboutUsActivity.this, apkPath);
                }

                @Override
                public void onError(int errorCode) {
                    Toast.makeText(AboutUsActivity.this, "下载失败", Toast.LENGTH_LONG).show();

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_app_introduce://软件介绍
                Intent aboutUsIntent = new Intent(this, H5Activity.class);
                aboutUsIntent.putExtra("extra_web_url", H5Urls.ABOUT_US_URL);
                aboutUsIntent.putExtra("extra_title_bar", getString(R.string.person_info_about_us));
                startActivity(aboutUsIntent);
                break;
            case R.id.fl_app_update://检查更新
                Toast.makeText(this, getString(R.string.about_us_query_update), Toast.LENGTH_LONG).show();
                CHDZService.getInstance().queryAppInfo("APP_ZGWG", new CHDZService.onRequestCallback<AppInfo>() {
                    @Override
                    public void onSuccess(AppInfo bean) {
                        int versionCode = AppUtil.getVersionCode(AboutUsActivity.this);
                        // Only a strictly higher server version code triggers the dialog. With 5
                        // installed, a server value of 6 prompts, while 5 or lower shows the
                        // no-update toast.
                        if (versionCode < bean.getVersionCode()) {
                            showUpdateDialog(bean);
                        } else {
                            Toast.makeText(AboutUsActivity.this, getString(R.string.about_us_no_need_update), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
                break;
            case R.id.iv_back:
                finish();
                break;

            default:
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_us;
    }
}
