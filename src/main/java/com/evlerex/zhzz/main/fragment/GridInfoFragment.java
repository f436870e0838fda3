/*
 * Shows the logged-in user's display name, account name, avatar and unread system-message badge,
 * all taken from the access token held in Globals, and routes taps on ten rows to web pages or
 * activities. onCreateView registers with EventBus and fills the view through initialView.
 * onResume reloads the badge and avatar each time the page comes back to the front.
 * updateDisplayName takes new names from EventBus messages and writes them into both the shared
 * token and its ACache copy. Registration ends in onDestroyView, matching the register call at the
 * start of onCreateView.
 */
package com.evlerex.zhzz.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.AccessToken;
import com.evlerex.rxjava.bean.SystemInfoBean;
import com.evlerex.rxjava.model.RetrofitHelper;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.h5.H5Activity;
import com.evlerex.zhzz.h5.H5Urls;
import com.evlerex.zhzz.setting.AboutUsActivity;
import com.evlerex.zhzz.setting.SystemInfoActivity;
import com.evlerex.zhzz.setting.SystemSettingActivity;
import com.evlerex.zhzz.setting.UserInfoActivity;
import com.evlerex.zhzz.utils.ACache;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.eventbus.EventBusUtils;
import com.evlerex.zhzz.utils.eventbus.EventCode;
import com.evlerex.zhzz.utils.eventbus.EventMessage;
import com.evlerex.zhzz.widget.CacheGlideUrl;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GridInfoFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "GridInfoFragment";
    private static final String EXTRA_IDENTIFY = "identify";
    private Context mContext;
    private TextView mTvUnreadSysInfo;
    private TextView mTvDisplayName;
    private ImageView mIvAvatar;

    public static GridInfoFragment newInstance(int identify) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_IDENTIFY, identify);
        GridInfoFragment fragment = new GridInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration comes first, so name updates can arrive as soon as the view exists;
        // onDestroyView removes it.
        EventBusUtils.register(this);
        mContext = getContext();
        View rootView = inflater.inflate(R.layout.fragment_person_info, container, false);
        initialView(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusUtils.unregister(this);
        Log.e(TAG, "onDestroyView");

    }

    /**
     * EventBus matches on the erased EventMessage type, so DataStaticFragment's StaticData
     * messages also arrive here; the code check keeps them out. An empty name is ignored. The
     * Globals token is updated first and then stored in ACache under "access_token", so the memory
     * copy and the cached copy of the login info hold the same name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDisplayName(EventMessage<String> eventMessage) {
        if (eventMessage.getCode() == EventCode.EVENT_UPDATE_USER_INFO) {
            String name = eventMessage.getData();
            if (!TextUtils.isEmpty(name)) {
                mTvDisplayName.setText(name);
                Globals.getAccessToken().setName(name);
                ACache.get(mContext).put("access_token", Globals.getAccessToken());
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated");
    }

    /**
     * Does nothing when the token has no icon id, leaving the image as it was. Otherwise it builds
     * the URL from the file-server base, the icon id and the access token: id "abc" and token "t"
     * give the base followed by "fileserver/images/abc/show?access_token=t". The default photo is
     * used as placeholder, on error and for a null model, and Glide.with(this) ties the load to
     * this fragment's lifecycle.
     */
    private void updateAvatar() {
        String id = Globals.getAccessToken().getIcon();
        if (!TextUtils.isEmpty(id)) {
            String access_token = Globals.getAccessToken().getAccess_token();
            String url = RetrofitHelper.BASE_FILE_SERVER_URL
                    + String.format("fileserver/images/%1s/show?access_token=%2s", id, access_token);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.icon_default_photo)
                    .error(R.mipmap.icon_default_photo)
                    .fallback(R.mipmap.icon_default_photo);
            Glide.with(this)
                    .load(new CacheGlideUrl(url))
                    .apply(options)
                    .into(mIvAvatar);
        }
    }

    private void initialView(View view) {
        AccessToken loginInfo = Globals.getAccessToken();
        mTvUnreadSysInfo = view.findViewById(R.id.tv_red_spot);
        mTvDisplayName = view.findViewById(R.id.tv_display_name);
        mTvDisplayName.setText(loginInfo.getName());
        mIvAvatar = view.findViewById(R.id.iv_user_avatar);
        updateAvatar();
        String loginName = loginInfo.getLoginName();
        TextView tvAccount = view.findViewById(R.id.tv_account);
        // The account shows only the text before the first underscore: "abc_01" becomes "abc", and
        // a name with no underscore is shown whole.
        String[] split = loginName.split("_");
        tvAccount.setText(getString(R.string.person_info_account_name, split[0]));
        view.findViewById(R.id.ll_work_log).setOnClickListener(this);
        view.findViewById(R.id.ll_work_evaluation).setOnClickListener(this);
        view.findViewById(R.id.ll_work_statistics).setOnClickListener(this);
        view.findViewById(R.id.ll_checking_in).setOnClickListener(this);
        view.findViewById(R.id.ll_appState).setOnClickListener(this);
        view.findViewById(R.id.ll_about_us).setOnClickListener(this);
        view.findViewById(R.id.ll_system_news).setOnClickListener(this);
        view.findViewById(R.id.ll_system_setting).setOnClickListener(this);
        view.findViewById(R.id.ll_user_detail).setOnClickListener(this);
        view.findViewById(R.id.ll_feedback).setOnClickListener(this);
    }

    /**
     * Asks for the current user's system messages with messageState "0". A nonzero total element
     * count is shown on the badge and made visible. An empty content list hides the badge. A null
     * result, or a zero total with non-empty content, leaves the badge as it was.
     */
    private void querySystemNews() {
        AccessToken loginInfo = Globals.getAccessToken();

        HashMap<String, String> map = new HashMap<>();
        map.put("messageState", "0");
        map.put("access_token", loginInfo.getAccess_token());
        map.put("receiveObjectId", loginInfo.getUuid());
        CHDZService.getInstance().querySystemInfo(map,
                new CHDZService.onRequestCallback<SystemInfoBean>() {
                    @Override
                    public void onSuccess(SystemInfoBean systemInfoBean) {
                        if (systemInfoBean != null && systemInfoBean.getPage().getTotalElements() != 0) {
                            mTvUnreadSysInfo.setText(String.valueOf(systemInfoBean.getPage().getTotalElements()));
                            mTvUnreadSysInfo.setVisibility(View.VISIBLE);
                        } else if (systemInfoBean != null && systemInfoBean.getContent().size() == 0) {
                            mTvUnreadSysInfo.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed query leaves the badge unchanged.
                        Log.e(TAG, "querySystemInfo failed.");
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        querySystemNews();
        updateAvatar();
    }

    /**
     * One H5Activity intent is prepared for every tap. Six rows give it a page URL and a title,
     * the about-us and user-detail rows only switch its target class, and the system-news and
     * settings rows replace it with a fresh intent. An unknown id starts nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = new Intent(mContext, H5Activity.class);
        switch (id) {
            case R.id.ll_work_log:
                intent.putExtra("extra_web_url", H5Urls.WORK_LOG_URL);
                intent.putExtra("extra_title_bar", getString(R.string.person_info_work_log));
                startActivity(intent);
                break;
            case R.id.ll_work_evaluation:
                intent.putExtra("extra_web_url", H5Urls.WORK_EVALUATION_URL);
                intent.putExtra("extra_title_bar", getString(R.string.person_info_performance_evaluation));
                startActivity(intent);
                break;
            case R.id.ll_work_statistics:
                intent.putExtra("extra_web_url", H5Urls.WORK_STATISTICS_URL);
                intent.putExtra("extra_title_bar", getString(R.string.person_info_work_statistics));
                startActivity(intent);
                break;
            case R.id.ll_checking_in:
                intent.putExtra("extra_web_url", H5Urls.CHECKING_IN_URL);
                intent.putExtra("extra_title_bar", getString(R.string.person_info_attendance_management));
                startActivity(intent);
                break;
            case R.id.ll_appState:
                intent.putExtra("extra_web_url", H5Urls.APP_STATE_URL);
                intent.putExtra("extra_title_bar", getString(R.string.person_info_disclaimer));
                startActivity(intent);
                break;
            case R.id.ll_about_us:
                // setClass changes the target to AboutUsActivity; no extras were put before this
                // point, so the intent carries none.
                intent.setClass(mContext, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_system_news:
                intent = new Intent(mContext, SystemInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_system_setting:
                intent = new Intent(mContext, SystemSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_user_detail:
                intent.setClass(mContext, UserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_feedback:
                intent.putExtra("extra_web_url", H5Urls.SYSTEM_ONLINE_FEEDBACK);
                intent.putExtra("extra_title_bar", getString(R.string.person_feed_back));
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
