/*
 * Holds the shared logic behind the main-screen presenters. On construction it asks the model for
 * app info under the code "APP_ZGWG" and, when the server's version code is higher than the
 * installed one, asks the view to show an update dialog. Subclasses build the bottom tab bar and
 * map tab indices to fragments, using two helpers that create normal and round tab items with the
 * same text colours. downloadApkFile installs an already-downloaded APK named after the version
 * code, or otherwise starts a background download through the model and installs the file once it
 * is complete.
 */
package com.evlerex.zhzz.main.presenter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.AppInfo;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.main.base.BasePresenter;
import com.evlerex.zhzz.main.contract.MainContract;
import com.evlerex.zhzz.main.custom.SpecialTab;
import com.evlerex.zhzz.main.custom.SpecialTabRound;
import com.evlerex.zhzz.main.model.MainModel;
import com.evlerex.zhzz.utils.AppUtil;
import com.evlerex.zhzz.utils.DownloadHelper;
import com.evlerex.zhzz.utils.Installer;
import com.evlerex.zhzz.utils.StorageUtils;

import me.majiajie.pagerbottomtabstrip.NavigationController;
import me.majiajie.pagerbottomtabstrip.PageNavigationView;
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

public abstract class BaseMainPresenter extends BasePresenter<MainContract.View> implements MainContract.Presenter {

    private static final String TAG = "BaseMainPresenter";
    protected Context mContext;
    protected MainContract.Model mModel;

    BaseMainPresenter(Context context) {
        mContext = context;
        mModel = new MainModel();
        // The query is sent while the presenter is still being constructed, before any subclass
        // constructor body runs; the reply arrives later through this callback.
        mModel.queryAppInfo("APP_ZGWG", new CHDZService.onRequestCallback<AppInfo>() {
            @Override
            public void onSuccess(AppInfo appInfo) {
                int versionCode = AppUtil.getVersionCode(mContext);
                // A strict comparison: installed 5 with server 6 shows the dialog, while equal or
                // lower server versions do nothing.
                if (versionCode < appInfo.getVersionCode()) {
                    getView().showUpdateDialog(appInfo);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Failures are only logged; the user sees nothing and the check is not retried.
                Log.e(TAG, "queryAppInfo failed: " + e);
            }
        });
    }

    public abstract NavigationController initialBottomTab(PageNavigationView navigationView);

    public abstract Fragment newFragInstance(int fragIndex);

    /**
     * Builds a standard tab whose label switches from the subject colour to the accent colour when
     * checked.
     */
    BaseTabItem newItem(int normalDrawable, int pressedDrawable, String text) {
        SpecialTab tabItem = new SpecialTab(mContext);
        tabItem.initialize(normalDrawable, pressedDrawable, text);
        tabItem.setTextDefaultColor(ContextCompat.getColor(mContext, R.color.font_color_subject));
        tabItem.setTextCheckedColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        return tabItem;
    }

    /**
     * Same as newItem but with the round tab style, which each subclass uses for the report tab at
     * index 2.
     */
    BaseTabItem newRoundItem(int normalDrawable, int pressedDrawable, String text) {
        SpecialTabRound tabItem = new SpecialTabRound(mContext);
        tabItem.initialize(normalDrawable, pressedDrawable, text);
        tabItem.setTextDefaultColor(ContextCompat.getColor(mContext, R.color.font_color_subject));
        tabItem.setTextCheckedColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        return tabItem;
    }

    @Override
    public void downloadApkFile(AppInfo appInfo) {

        // The file name matches the one the model gives DownloadHelper, so an APK for this version
        // that is already on disk is installed without downloading again.
        String absFile = StorageUtils.getAbsoluteDownloadDir() + appInfo.getVersionCode() + ".apk";
        if (StorageUtils.isFileExist(absFile)) {
            Installer.install(mContext, absFile);
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.download_background), Toast.LENGTH_LONG).show();
            // On completion the helper's reported save path is installed; any error status shows
            // the same fixed failure toast.
            mModel.downloadApkFile(mContext, appInfo, new DownloadHelper.onDownLoadListener() {
                @Override
                public void onComplete(String savePath) {
                    Installer.install(mContext, savePath);
                }

                @Override
                public void onError(int status) {
                    Toast.makeText(mContext, "下载失败", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
