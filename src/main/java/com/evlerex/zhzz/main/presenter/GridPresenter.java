/*
 * Presenter for the grid role's main screen, with five bottom tabs and the same index-2 behaviour
 * as the board presenter: it opens the emergency report page and restores the old tab. The first
 * tab depends on whether Globals holds a plugin APK. With a plugin, that tab is labelled nav_net_e
 * and its page is a ProxyFragment hosting a class from the plugin; without one, it shows a
 * TaskListFragment. initialBottomTab must run before newFragInstance, because only it caches the
 * plugin in mThirdApk; until then, index 0 always yields a TaskListFragment.
 */
package com.evlerex.zhzz.main.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import august.plugin.PluginManager;
import august.plugin.entity.PluginApk;
import august.plugin.fragment.ProxyFragment;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.h5.H5Activity;
import com.evlerex.zhzz.h5.H5Urls;
import com.evlerex.zhzz.main.fragment.GridInfoFragment;
import com.evlerex.zhzz.main.fragment.InfoSquareFragment;
import com.evlerex.zhzz.main.fragment.NewAppServiceFragment;
import com.evlerex.zhzz.main.fragment.TaskListFragment;
import com.evlerex.zhzz.utils.Globals;

import me.majiajie.pagerbottomtabstrip.NavigationController;
import me.majiajie.pagerbottomtabstrip.PageNavigationView;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

public class GridPresenter extends BaseMainPresenter implements OnTabItemSelectedListener {

    private static final int NAV_TASK_LIST = 0;
    private static final int NAV_INFO_SQUARE = 1;
    private static final int NAV_EVENT_REPORT = 2;
    private static final int NAV_APP_SERVICE = 3;
    private static final int NAV_PERSON_INFO = 4;
    private PageNavigationView mNavigationView;
    /**
     * Set only by loadThirdApk during initialBottomTab; null means no plugin, and newFragInstance
     * reads it.
     */
    private PluginApk mThirdApk;

    public GridPresenter(Context context) {
        super(context);
        // The plugin manager is set up after the base constructor, which has already sent the
        // app-info query.
        PluginManager.getInstance().init(context);
    }

    @Override
    public NavigationController initialBottomTab(PageNavigationView navigationView) {
        this.mNavigationView = navigationView;
        PageNavigationView.CustomBuilder builder = this.mNavigationView.custom();

        // Besides choosing the first tab's label, this call stores the plugin in mThirdApk for
        // newFragInstance.
        PluginApk thirdApk = loadThirdApk();
        if (thirdApk == null) {
            builder.addItem(newItem(R.mipmap.tab_bar_task_list_normal, R.mipmap.tab_bar_task_list_press, mContext.getString(R.string.nav_task_list)));
        } else {
            builder.addItem(newItem(R.mipmap.tab_bar_task_list_normal, R.mipmap.tab_bar_task_list_press, mContext.getString(R.string.nav_net_e)));
        }
        // The round report tab uses one drawable for both states; the remaining tabs match the
        // board layout except for the person-info label.
        builder.addItem(newItem(R.mipmap.tab_bar_info_normal, R.mipmap.tab_bar_info_press, mContext.getString(R.string.nav_info_square)))
                .addItem(newRoundItem(R.mipmap.tab_bar_report_normal, R.mipmap.tab_bar_report_normal, mContext.getString(R.string.nav_emergency_event_report)))
                .addItem(newItem(R.mipmap.tab_bar_app_service_normal, R.mipmap.tab_bar_app_service_press, mContext.getString(R.string.nav_app_service)))
                .addItem(newItem(R.mipmap.tab_bar_my_info_normal, R.mipmap.tab_bar_my_info_press, mContext.getString(R.string.nav_person_info)))
                .addTabItemSelectedListener(this);
        return builder.build();
    }

    private PluginApk loadThirdApk() {
        // Reads Globals on every call and overwrites the field, so the field reflects the most
        // recent tab build.
        mThirdApk = Globals.getPluginApk();
        return mThirdApk;
    }

    @Override
    public Fragment newFragInstance(int fragIndex) {
        switch (fragIndex) {
            case NAV_TASK_LIST: {
                if (mThirdApk == null) {
                    return TaskListFragment.newInstance(fragIndex);
                } else {
                    // ProxyFragment receives the account, the password, the plugin's package name
                    // and the fully qualified fragment class name to load from the plugin under
                    // these extra keys.
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_plugin_account", "demo_user@");
                    bundle.putString("extra_plugin_password", "YOUR_PLUGIN_PASSWORD");
                    // The package name comes from the plugin's packageInfo, so that must be filled
                    // in for the plugin.
                    bundle.putString("extra_plugin_package_name", mThirdApk.packageInfo.packageName);
                    bundle.putString("extra_plugin_class_name", "com.tianque.cmm.app.main.workbench.WorkBenchPluginFragment");

                    return ProxyFragment.newInstance(bundle);
                }
            }
            case NAV_INFO_SQUARE:
                return InfoSquareFragment.newInstance(fragIndex);
            case NAV_APP_SERVICE:
                return NewAppServiceFragment.newInstance(fragIndex);
            case NAV_PERSON_INFO:
                return GridInfoFragment.newInstance(fragIndex);
            // Index 2 has no page of its own and gets an empty Fragment, as does any other unknown
            // index.
            default:
                return new Fragment();
        }
    }

    @Override
    public void onSelected(int index, int old) {

        switch (index) {
            case NAV_TASK_LIST: {
                // The title is nav_task_list even when the tab label is nav_net_e because a plugin
                // is loaded.
                String title = mContext.getString(R.string.nav_task_list);
                getView().switchBottomTab(index, title);
                break;
            }
            case NAV_INFO_SQUARE: {
                String title = mContext.getString(R.string.nav_info_square);
                getView().switchBottomTab(index, title);
                break;
            }
            case NAV_EVENT_REPORT: {
                Intent intent = new Intent(mContext, H5Activity.class);
                intent.putExtra("extra_web_url", H5Urls.EMERGENCY_REPORT);
                intent.putExtra("extra_title_bar", mContext.getString(R.string.nav_emergency_event_report));
                // Launches the report page with its URL and title extras, then setSelect(old) puts
                // the highlight back on the tab that was selected before.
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
            case NAV_PERSON_INFO: {
                String title = mContext.getString(R.string.nav_person_info);
                getView().switchBottomTab(index, title);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Re-selecting the current tab is ignored.
     */
    @Override
    public void onRepeat(int index) {

    }

    /**
     * No activity results are handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

    }
}
