/*
 * Presenter for the leader role's main screen. Tab 0 shows an area-info web page in an H5Fragment,
 * and a subtitle is visible only while that tab is selected. Tab 2 launches the emergency report
 * page and restores the previous tab. It also drives an area picker: selectArea starts
 * AddressPickerActivity for a result, and onActivityResult keeps the returned name and code once
 * the host forwards the result. requestDataStatic fetches static data for an area and publishes it
 * on the event bus with the area name attached.
 */
package com.evlerex.zhzz.main.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.StaticData;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.h5.H5Activity;
import com.evlerex.zhzz.h5.H5Fragment;
import com.evlerex.zhzz.h5.H5Urls;
import com.evlerex.zhzz.main.fragment.InfoSquareFragment;
import com.evlerex.zhzz.main.fragment.LeaderInfoFragment;
import com.evlerex.zhzz.main.fragment.NewAppServiceFragment;
import com.evlerex.zhzz.report.AddressPickerActivity;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.eventbus.EventBusUtils;
import com.evlerex.zhzz.utils.eventbus.EventCode;
import com.evlerex.zhzz.utils.eventbus.EventMessage;

import me.majiajie.pagerbottomtabstrip.NavigationController;
import me.majiajie.pagerbottomtabstrip.PageNavigationView;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

public class LeaderPresenter extends BaseMainPresenter implements OnTabItemSelectedListener {

    private static final String TAG = "LeaderPresenter";

    private static final int NAV_AREA_INFO = 0;
    private static final int NAV_INFO_SQUARE = 1;
    private static final int NAV_EVENT_REPORT = 2;
    private static final int NAV_APP_SERVICE = 3;
    private static final int NAV_LEADER_INFO = 4;
    /**
     * This request code is how onActivityResult recognises the picker's answer among other results
     * the host forwards.
     */
    private static final int REQUEST_ADDRESS_INFO = 0x102;
    private PageNavigationView mNavigationView;
    /**
     * mAreaAddress and mAreaCode are filled only from a successful picker result; both stay null
     * until then.
     */
    private String mAreaAddress;
    private String mAreaCode;

    public LeaderPresenter(Context context) {
        super(context);
    }

    @Override
    public NavigationController initialBottomTab(PageNavigationView navigationView) {
        this.mNavigationView = navigationView;
        PageNavigationView.CustomBuilder builder = this.mNavigationView.custom();
        builder.addItem(newItem(R.mipmap.tab_bar_area_detail_normal, R.mipmap.tab_bar_area_detail_press, mContext.getString(R.string.nav_area_info)))
                .addItem(newItem(R.mipmap.tab_bar_info_normal, R.mipmap.tab_bar_info_press, mContext.getString(R.string.nav_info_square)))
                .addItem(newRoundItem(R.mipmap.tab_bar_report_normal, R.mipmap.tab_bar_report_normal, mContext.getString(R.string.nav_emergency_event_report)))
                .addItem(newItem(R.mipmap.tab_bar_app_service_normal, R.mipmap.tab_bar_app_service_press, mContext.getString(R.string.nav_app_service)))
                .addItem(newItem(R.mipmap.tab_bar_leader_info_normal, R.mipmap.tab_bar_leader_info_press, mContext.getString(R.string.nav_leader_info)))
                .addTabItemSelectedListener(this);
        // The listener is registered before building, so selections are routed to onSelected from
        // then on.
        return builder.build();
    }

    @Override
    public Fragment newFragInstance(int fragIndex) {
        switch (fragIndex) {
            case NAV_AREA_INFO:
                // The area tab hosts the AREA_INFO web page, with the tab index passed along.
                return H5Fragment.newInstance(fragIndex, H5Urls.AREA_INFO);
            case NAV_INFO_SQUARE:
                return InfoSquareFragment.newInstance(fragIndex);
            case NAV_APP_SERVICE:
                return NewAppServiceFragment.newInstance(fragIndex);
            case NAV_LEADER_INFO:
                return LeaderInfoFragment.newInstance(fragIndex);
            // Index 2 and any unknown index get an empty Fragment, because the report tab opens an
            // activity instead.
            default:
                return new Fragment();
        }
    }

    @Override
    public void onSelected(int index, int old) {
        // Only index 0 shows the subtitle: selecting 0 shows it, while selecting 3 hides it. The
        // NAV_AREA_INFO case below sets it to visible a second time.
        if (index == NAV_AREA_INFO) {
            getView().showSubTitle(true);
        } else {
            getView().showSubTitle(false);
        }
        switch (index) {
            case NAV_AREA_INFO: {
                String title = mContext.getString(R.string.nav_area_info);
                getView().switchBottomTab(index, title);
                getView().showSubTitle(true);
                break;
            }
            case NAV_INFO_SQUARE: {
                String title = mContext.getString(R.string.nav_info_square);
                getView().switchBottomTab(index, title);
                break;
            }
            case NAV_EVENT_REPORT: {
                // Opens the report page with its URL and title extras; setSelect(old) afterwards
                // restores the previously selected tab.
                Intent intent = new Intent(mContext, H5Activity.class);
                intent.putExtra("extra_web_url", H5Urls.EMERGENCY_REPORT);
                intent.putExtra("extra_title_bar", mContext.getString(R.string.nav_emergency_event_report));
                mContext.startActivity(intent);
                //切换到旧选中
                mNavigationView.setSelect(old);
                break;
            }
            case NAV_APP_SERVICE: {
                String title = mContext.getString(R.string.nav_app_service);
                getView().switchBottomTab(index, title);
                break;
            }
            case NAV_LEADER_INFO: {
                // The title comes from the same nav_leader_info resource used for the tab label.
                String title = mContext.getString(R.string.nav_leader_info);
                getView().switchBottomTab(index, title);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Re-selecting the current tab does nothing.
     */
    @Override
    public void onRepeat(int index) {
    }

    /**
     * The picker is started from the given activity rather than mContext, so its result returns to
     * that activity, which must pass it on to onActivityResult.
     */
    public void selectArea(Activity activity) {
        Intent intent = new Intent(activity, AddressPickerActivity.class);
        activity.startActivityForResult(intent, REQUEST_ADDRESS_INFO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // All three checks must pass; a cancelled pick, another request code or a null intent
        // leaves the stored name and code as they were.
        if (requestCode == REQUEST_ADDRESS_INFO && resultCode == Activity.RESULT_OK && data != null) {
            mAreaAddress = data.getStringExtra("extra_address_name");
            mAreaCode = data.getStringExtra("extra_address_code");
        }
    }

    /**
     * The access token is read at call time. On success the areaName argument, not the stored
     * mAreaAddress, is set on the result before posting, so subscribers get the label and the data
     * together. Errors are only logged.
     */
    public void requestDataStatic(final String areaName, final String areaCode) {
        Log.e(TAG, "请求数据，区域： " + mAreaAddress + ", 区域ID： " + areaCode);
        String accessToken = Globals.getAccessToken().getAccess_token();
        mModel.requestStaticData(accessToken, areaCode, new CHDZService.onRequestCallback<StaticData>() {
            @Override
            public void onSuccess(StaticData staticData) {
                staticData.setAreaName(areaName);
                // Subscribers tell this message apart by EVENT_REQUEST_STATIC_DATA, with the
                // StaticData as its payload.
                EventBusUtils.post(new EventMessage<>(EventCode.EVENT_REQUEST_STATIC_DATA, staticData));
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "queryAppInfo failed: " + e);
            }
        });
    }
}
