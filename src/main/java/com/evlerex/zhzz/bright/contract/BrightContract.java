/*
 * Lists what BrightPresenter asks of its screen: layout switching between landscape and portrait,
 * buffering and record indicators, camera info and toasts.
 */
package com.evlerex.zhzz.bright.contract;

import com.evlerex.rxjava.bean.CameraResInfo;
import com.evlerex.zhzz.main.base.BaseView;

/**
 * 雪亮工程视频监控：界面与 BrightPresenter 之间的约定。
 */
public interface BrightContract {

    interface View extends BaseView {
        void showBufferingBar(boolean bufferingBar);

        /**
         * The presenter compares this with Configuration.ORIENTATION_LANDSCAPE to pick the layout
         * and views.
         */
        int getOrientation();

        void initLandView();

        void initPortView();

        void showToast(String msg);

        void setLayoutView(int layout);

        void updateInfo(CameraResInfo.ContentBean item);

        void updateRecordIcon(boolean isRecording);

        void setFullScreen(boolean full);

        void startOrientationListener();
    }
}
