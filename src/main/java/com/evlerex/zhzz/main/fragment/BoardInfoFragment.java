/*
 * Personal-information screen that shows the user's display name, account name, avatar and unread
 * system-message count, plus menu rows that open native settings screens or web pages in
 * H5Activity. All user data comes from the shared access token in Globals. The fragment listens on
 * EventBus from onCreateView to onDestroyView for display-name changes, which it writes back to
 * that token and to ACache. Every onResume re-queries the unread count and reloads the avatar.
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

public class BoardInfoFragment
        extends Fragment implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores its identify argument.
     */
    private static final String EXTRA_IDENTIFY = "identify";
    private static final String TAG = "BoardInfoFragment";
    private TextView mTvUnreadSysInfo;   // 系统信息未读数量
    /**
     * Taken in onCreateView and used for intents and for ACache.
     */
    private Context mContext;
    private ImageView mIvAvatar;
    private TextView mTvDisplayName;

    /**
     * Puts identify into the arguments Bundle, which Android restores when it recreates the
     * fragment.
     */
    public static BoardInfoFragment newInstance(int identify) {
        final Bundle args = new Bundle();
        args.putInt(EXTRA_IDENTIFY, identify);
        final BoardInfoFragment infoFragment = new BoardInfoFragment();
        infoFragment.setArguments(args);
        return infoFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registration here is paired with unregistering in onDestroyView, so events are delivered
        // only while the views exist and mTvDisplayName is set when updateDisplayName runs.
        EventBusUtils.register(this);
        mContext = getContext();
        final View view = inflater.inflate(R.layout.fragment_person_info, container, false);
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
     * Runs on the main thread because it writes to a view. Only EVENT_UPDATE_USER_INFO messages
     * with a non-empty name have any effect; null or empty names are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDisplayName(EventMessage<String> message) {
        // display name changed
        if (message.getCode() == EventCode.EVENT_UPDATE_USER_INFO) {
            final String newName = message.getData();
            if (!TextUtils.isEmpty(newName)) {
                mTvDisplayName.setText(newName);
                Globals.getAccessToken().setName(newName);
                // Saves the whole updated token under "access_token" so the new name is kept in
                // the cache as well as in memory.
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
     * Skipped when the token has no icon id, leaving the current image in place. Otherwise the URL
     * is the file-server base plus the image path carrying the icon id and access token; icon "a1"
     * with token "t9" gives fileserver/images/a1/show?access_token=t9 after the base. The default
     * photo is shown while loading, on error and for a null model.
     */
    private void updateAvatar() {
        final String avatarId = Globals.getAccessToken().getIcon();
        if (!TextUtils.isEmpty(avatarId)) {
            final String token = Globals.getAccessToken().getAccess_token();
            final String url = RetrofitHelper.BASE_FILE_SERVER_URL +
                    String.format("fileserver/images/%1s/show?access_token=%2s", avatarId, token);
            final RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.icon_default_photo)
                    .error(R.mipmap.icon_default_photo)
                    .fallback(R.mipmap.icon_default_photo);
            // Glide.with(this) ties the load to the fragment's lifecycle, so it stops when the
            // fragment is destroyed.
            Glide.with(this).load(new CacheGlideUrl(url)).apply(options).into(mIvAvatar);
        }
    }

    /**
     * Fills the views from the global token, makes this fragment the click handler for the visible
     * menu rows and hides four rows.
     */
    private void initialView(View view) {
        final AccessToken token = Globals.getAccessToken();
        mTvUnreadSysInfo = view.findViewById(R.id.tv_red_spot);
        mTvDisplayName = view.findViewById(R.id.tv_display_name);
        mTvDisplayName.setText(token.getName());
        mIvAvatar = view.findViewById(R.id.iv_user_avatar);
        updateAvatar();

        final TextView tvAccountName = view.findViewById(R.id.tv_account);
        // Keeps only the part of the login name before the first underscore, so "user_01" shows as
        // "user" and a name without an underscore is shown whole.
        final String userName = token.getLoginName().split("_")[0];
        tvAccountName.setText(getString(R.string.person_info_account_name, userName));
        view.findViewById(R.id.ll_user_detail).setOnClickListener(this);
        view.findViewById(R.id.ll_system_news).setOnClickListener(this);  // 系统信息
        view.findViewById(R.id.ll_work_log).setOnClickListener(this);  // 工作日志
        view.findViewById(R.id.ll_about_us).setOnClickListener(this);   // 关于我们
        view.findViewById(R.id.ll_system_setting).setOnClickListener(this); // 设置页
        view.findViewById(R.id.ll_appState).setOnClickListener(this);   // 免责声明
        view.findViewById(R.id.ll_feedback).setOnClickListener(this);   // 意见反馈

        // These four rows are hidden and are not given this click listener.
        view.findViewById(R.id.ll_work_evaluation).setVisibility(View.GONE);  // 作业评估
        view.findViewById(R.id.ll_work_statistics).setVisibility(View.GONE);  // 工作统计
        view.findViewById(R.id.ll_checking_in).setVisibility(View.GONE);    // 考勤管理
        view.findViewById(R.id.ll_work_score).setVisibility(View.GONE);  // 工作评估
    }

    // 查询系统信息及设置未读信息的提示信息
    private void querySystemNews() {
        // Asks for messages with messageState "0" addressed to the current user's uuid,
        // authenticated with the access token.
        final AccessToken token = Globals.getAccessToken();
        final HashMap<String, String> params = new HashMap<>();
        params.put("messageState", "0");
        params.put("access_token", token.getAccess_token());
        params.put("receiveObjectId", token.getUuid());
        CHDZService.getInstance().querySystemInfo(params,
                new CHDZService.onRequestCallback<SystemInfoBean>() {
                    @Override
                    public void onSuccess(SystemInfoBean bean) {
                        // A non-zero totalElements is shown as the badge number. The badge is
                        // hidden only when content is empty. In any other case, such as a null
                        // bean or a zero total with non-empty content, the badge keeps its
                        // previous state.
                        if (bean != null && bean.getPage().getTotalElements() != 0) {
                            mTvUnreadSysInfo.setText(String.valueOf(bean.getPage().getTotalElements()));
                            mTvUnreadSysInfo.setVisibility(View.VISIBLE);
                        } else if (bean != null && bean.getContent().size() == 0) {
                            mTvUnreadSysInfo.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the badge is left as it was and only a log line is written.
                        Log.e(TAG, "querySystemInfo failed.");
                    }
                });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume rather than only at creation, so coming back from another
        // screen reloads the unread count and the avatar.
        querySystemNews();
        updateAvatar();
    }

    @Override
    public void onClick(View v) {
        // One intent starts out aimed at H5Activity. Rows for native screens retarget it with
        // setClass. Web rows keep H5Activity and pass the page URL and title as "extra_web_url"
        // and "extra_title_bar". Any other id falls to default and starts nothing.
        final Intent intent = new Intent(mContext, H5Activity.class);
        switch (v.getId()) {
            case R.id.ll_about_us: // 关于我们
                intent.setClass(mContext, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_system_news: // 系统消息
                intent.setClass(mContext, SystemInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_appState:
                intent.putExtra("extra_web_url", H5Urls.APP_STATE_URL);
                intent.putExtra("extra_title_bar", getString(R.string.person_info_disclaimer));
                startActivity(intent);
                break;
            case R.id.ll_feedback: // 问题反馈
                intent.putExtra("extra_web_url", H5Urls.SYSTEM_ONLINE_FEEDBACK);
                intent.putExtra("extra_title_bar", getString(R.string.person_feed_back));
                startActivity(intent);
                break;
            case R.id.ll_user_detail: {  // 个人信息
                intent.setClass(mContext, UserInfoActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.ll_checking_in: // 考勤管理
                intent.putExtra("extra_web_url", H5Urls.CHECKING_IN_URL);
                intent.putExtra("extra_title_bar", getString(R.string.person_info_attendance_management));
                startActivity(intent);
                break;
            case R.id.ll_work_evaluation: // 作业评估
                intent.putExtra("extra_web_url", H5Urls.WORK_EVALUATION_URL);
                intent.putExtra("extra_title_bar", getString(R.string.person_info_performance_evaluation)); // 业绩评估
                startActivity(intent);
                break;
            case R.id.ll_work_statistics: // 工作统计
                intent.putExtra("extra_web_url", H5Urls.WORK_STATISTICS_URL);
                intent.putExtra("extra_title_bar", getString(R.string.person_info_work_statistics));
                startActivity(intent);
                break;
            case R.id.ll_work_log: // 工作日志
                intent.putExtra("extra_web_url", H5Urls.WORK_LOG_URL);
                intent.putExtra("extra_title_bar", getString(R.string.person_info_work_log));
                startActivity(intent);
                break;
            case R.id.ll_system_setting: // 设置
                intent.setClass(mContext, SystemSettingActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

}
