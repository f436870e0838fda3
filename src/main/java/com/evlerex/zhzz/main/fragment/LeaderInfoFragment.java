/*
 * Shows the signed-in user's profile page. Name, avatar and account come from the global access
 * token, alongside two unread-count badges and a set of rows that open web pages or settings
 * screens. The counts and the avatar are refreshed from the server in every onResume. The name can
 * also change through an EventBus message, which updates the view, the global token and the ACache
 * copy. The fragment stays registered with EventBus from onCreateView until onDestroyView, which
 * matches the lifetime of its view.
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

/**
 * Implements View.OnClickListener so that a single onClick serves every row registered in
 * initialView.
 */
public class LeaderInfoFragment extends Fragment implements View.OnClickListener {
    private static final String EXTRA_IDENTIFY = "identify";
    private static final String TAG = LeaderInfoFragment.class.getSimpleName();

    /**
     * View references filled in by initialView; the two badge TextViews are shown or hidden by the
     * server queries.
     */
    private ImageView mIvAvatar;
    private TextView mTvDisplayName;
    private TextView mTvUnreadSysInfo;
    private TextView mTvUnreadPublish;
    private Context mContext;

    /**
     * Only the identify value is put into the arguments.
     */
    public static LeaderInfoFragment newInstance(int identify) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_IDENTIFY, identify);
        LeaderInfoFragment fragment = new LeaderInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so name updates are delivered only
        // while the fragment has a view.
        EventBusUtils.register(this);
        mContext = getContext();
        View view = inflater.inflate(R.layout.fragment_leader_info, container, false);
        initialView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusUtils.unregister(this);
        Log.e(TAG, "onDestroyView");
    }

    /**
     * Delivered on the main thread because it writes to a TextView. Only EVENT_UPDATE_USER_INFO is handled, and
     * an empty name is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDisplayName(EventMessage<String> msg) {
        if (msg.getCode() == EventCode.EVENT_UPDATE_USER_INFO) {
            String name = msg.getData();
            if (!TextUtils.isEmpty(name)) {
                mTvDisplayName.setText(name);
                // Changes the shared token object in memory and then stores it again under the
                // access_token key, so the cached copy matches the in-memory token.
                Globals.getAccessToken().setName(name);
                ACache.get(mContext).put("access_token", Globals.getAccessToken());
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Does nothing when the token has no icon, leaving whatever the ImageView already shows. For
     * icon "abc" and token "t" the URL is BASE_FILE_SERVER_URL +
     * "fileserver/images/abc/show?access_token=t".
     */
    private void updateAvatar() {
        String icon = Globals.getAccessToken().getIcon();
        if (!TextUtils.isEmpty(icon)) {
            String access = Globals.getAccessToken().getAccess_token();
            String iconUrl = RetrofitHelper.BASE_FILE_SERVER_URL +
                    String.format("fileserver/images/%1s/show?access_token=%2s", icon, access);
            // The default photo covers loading, a failed load and a null model alike.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.icon_default_photo)
                    .error(R.mipmap.icon_default_photo)
                    .fallback(R.mipmap.icon_default_photo);
            // Glide.with(this) ties the load to this fragment's lifecycle.
            Glide.with(this)
                    .load(new CacheGlideUrl(iconUrl))
                    .apply(options)
                    .into(mIvAvatar);
        }
    }

    /**
     * UI Initialize.
     *
     * @param view The fragment's root view.
     */
    private void initialView(View view) {
        AccessToken accessToken = Globals.getAccessToken();
        //info view.
        mTvUnreadSysInfo = view.findViewById(R.id.tv_red_spot);
        mTvUnreadPublish = view.findViewById(R.id.tv_red_spot_publish);
        mTvDisplayName = view.findViewById(R.id.tv_display_name);
        // The name and account are read once here; later name changes arrive through
        // updateDisplayName.
        mTvDisplayName.setText(accessToken.getName());
        mIvAvatar = view.findViewById(R.id.iv_user_avatar);
        updateAvatar();
        TextView tvUserID = view.findViewById(R.id.tv_account);
        // Only the part of the login name before the first underscore is shown; for example,
        // "abc_01" gives "abc", and a name with no underscore is shown whole.
        tvUserID.setText(getString(R.string.person_info_account_name, accessToken.getLoginName().split("_")[0]));

        // Every row uses this fragment as its listener, and onClick tells the rows apart by view
        // id.
        View workLog = view.findViewById(R.id.ll_work_log);
        workLog.setOnClickListener(this);
        View workEvaluation = view.findViewById(R.id.ll_work_evaluation);
        workEvaluation.setOnClickListener(this);
        View appStates = view.findViewById(R.id.ll_appState);
        appStates.setOnClickListener(this);
        View aboutUs = view.findViewById(R.id.ll_about_us);
        aboutUs.setOnClickListener(this);
        View infoApprove = view.findViewById(R.id.ll_info_approve);
        infoApprove.setOnClickListener(this);
        View systemSetting = view.findViewById(R.id.ll_system_setting);
        systemSetting.setOnClickListener(this);
        View systemNews = view.findViewById(R.id.ll_system_news);
        systemNews.setOnClickListener(this);
        View userInfo = view.findViewById(R.id.ll_user_detail);
        userInfo.setOnClickListener(this);
        View feedBack = view.findViewById(R.id.ll_feedback);
        feedBack.setOnClickListener(this);
    }


    /**
     * 查询待审批事宜
     */
    private void queryPublishInfo() {
        AccessToken token = Globals.getAccessToken();
        HashMap<String, String> queryMap = new HashMap<>();
        queryMap.put("access_token", token.getAccess_token());
        queryMap.put("currentFlowNodeId", token.getUuid());
        queryMap.put("messageStatus", "1");
        CHDZService.getInstance().queryPublishMsgNum(queryMap, new CHDZService.onRequestCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                // The text is set before the visibility check, so a count of 0 is written but
                // hidden. A failure hides the badge rather than keeping an old count.
                mTvUnreadPublish.setText(String.valueOf(count));
                if (count == 0) {
                    mTvUnreadPublish.setVisibility(View.GONE);
                } else {
                    mTvUnreadPublish.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable t) {
                Log.e(TAG, "UnHandle PublishInfo: " + t);
                mTvUnreadPublish.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 查询未查阅的消息系统通知
     */
    private void querySystemNews() {
        AccessToken token = Globals.getAccessToken();
        HashMap<String, String> queryMap = new HashMap<>();

        queryMap.put("messageState", "0"); //未读
        queryMap.put("access_token", token.getAccess_token());
        queryMap.put("receiveObjectId", token.getUuid());

        CHDZService.getInstance().querySystemInfo(queryMap, new CHDZService.onRequestCallback<SystemInfoBean>() {
            @Override
            public void onSuccess(SystemInfoBean bean) {
                // A non-zero total shows the badge with that number. Otherwise the badge is hidden
                // only when the content list is empty. A null bean, or a zero total with non-empty
                // content, leaves the badge as it was.
                if (bean != null && bean.getPage().getTotalElements() != 0) {
                    mTvUnreadSysInfo.setText(String.valueOf(bean.getPage().getTotalElements()));
                    mTvUnreadSysInfo.setVisibility(View.VISIBLE);
                } else if (bean != null && bean.getContent().size() == 0) {
                    mTvUnreadSysInfo.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable t) {
                // Errors are only logged, so the badge keeps its last state.
                Log.e(TAG, "querySystemInfo failed.");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the fragment, so the counts and the avatar reflect changes made
        // in the screens opened from it.
        querySystemNews();
        queryPublishInfo();
        updateAvatar();
    }

    @Override
    public void onClick(View v) {
        // One intent aimed at H5Activity is prepared up front. Web rows add a URL and a title
        // extra. About us and user detail retarget the intent with setClass and carry no extras,
        // while settings and system news replace it with new intents. An id not listed in the
        // switch starts nothing.
        Intent intent = new Intent(mContext, H5Activity.class);
        switch (v.getId()) {
            case R.id.ll_work_log: //工作动态.
                intent.putExtra("extra_web_url", H5Urls.WORK_LOG_URL);
                intent.putExtra("extra_title_bar", getString(R.string.person_info_work_log));
                startActivity(intent);
                break;
            case R.id.ll_work_evaluation: //工作绩效.
                intent.putExtra("extra_web_url", H5Urls.EVENT_LEADER_REVIEW_URL);
                intent.putExtra("extra_title_bar", getString(R.string.person_info_performance_evaluation));
                startActivity(intent);
                break;
            case R.id.ll_appState: //App状态
                intent.putExtra("extra_web_url", H5Urls.APP_STATE_URL);
                intent.putExtra("extra_title_bar", getString(R.string.person_info_disclaimer));
                startActivity(intent);
                break;
            case R.id.ll_about_us: //关于我们.
                intent.setClass(mContext, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_info_approve: // 信息发布审批
                intent.putExtra("extra_web_url", H5Urls.LEADER_PUBLISH_APPROVE);
                intent.putExtra("extra_title_bar", getString(R.string.person_info_approve));
                startActivity(intent);
                break;
            case R.id.ll_system_setting: //系统设置.
                intent = new Intent(mContext, SystemSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_system_news: //系统消息.
                intent = new Intent(mContext, SystemInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_user_detail: //用户信息.
                intent.setClass(mContext, UserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_feedback: //在线反馈.
                intent.putExtra("extra_web_url", H5Urls.SYSTEM_ONLINE_FEEDBACK);
                intent.putExtra("extra_title_bar", getString(R.string.person_feed_back));
                startActivity(intent);
                break;
        }
    }
}
