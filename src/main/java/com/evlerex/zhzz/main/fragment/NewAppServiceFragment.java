/*
 * Builds the app-services screen out of two grids, a fixed four-item "recent use" row and a
 * sectioned two-column list of services read from a role-specific raw JSON resource and parsed
 * with Gson. Both grids report clicks with a service id, and both listeners pass that id to
 * startActivityById. That method maps the id to a screen, mostly H5Activity with a web URL and
 * title as extras. onCreateView has to store the context before building the views, because
 * loading the JSON and building the recent row both read it.
 */
package com.evlerex.zhzz.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.bright.view.BrightProjectActivity;
import com.evlerex.zhzz.conference.ConfListActivity;
import com.evlerex.zhzz.h5.H5Activity;
import com.evlerex.zhzz.h5.H5TestActivity;
import com.evlerex.zhzz.h5.H5Urls;
import com.evlerex.zhzz.main.adapter.AppServiceAdapter;
import com.evlerex.zhzz.main.adapter.RecentUseAdapter;
import com.evlerex.zhzz.main.entity.AppServiceEntity;
import com.evlerex.zhzz.utils.FileUtil;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.widget.sectionrecyclerview.SectionedSpanSizeLookup;
import com.google.gson.Gson;

import java.util.ArrayList;

public class NewAppServiceFragment extends Fragment {

    /**
     * Arguments key under which newInstance stores the caller's identify value.
     */
    private static final String EXTRA_IDENTIFY = "identify";
    /**
     * Set in onCreateView, so it is null until then; the click handlers and initRecentView rely on
     * it having been set.
     */
    private Context mContext;

    /**
     * Android re-creates fragments through this public no-arg constructor, so any state must
     * travel in the arguments bundle instead.
     */
    public NewAppServiceFragment() {
    }

    /**
     * Puts identify into the arguments bundle, which the framework keeps across fragment
     * re-creation, unlike constructor parameters.
     */
    public static NewAppServiceFragment newInstance(int identify) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_IDENTIFY, identify);
        NewAppServiceFragment serviceFragment = new NewAppServiceFragment();
        serviceFragment.setArguments(bundle);
        return serviceFragment;
    }

    /**
     * Grid clicks pass only the id on; the clicked service entity is ignored, so the id alone
     * picks the destination.
     */
    private AppServiceAdapter.onServiceClickListener mServiceClickListener = new AppServiceAdapter.onServiceClickListener() {
        @Override
        public void onServiceClick(int serviceId, AppServiceEntity.SectionListBean.ServiceListBean service) {
            startActivityById(serviceId);
        }
    };

    /**
     * Recent-row clicks go through the same dispatcher, so recent-row ids must use the
     * AppServiceAdapter service constants.
     */
    private RecentUseAdapter.onRecentClickListener mRecentClickListener = new RecentUseAdapter.onRecentClickListener() {
        @Override
        public void onClick(int id, RecentUseAdapter.RecentUseBean recentUse) {
            startActivityById(id);
        }
    };

    /**
     * One Intent is built per click and its target is chosen by id. The web-based services all
     * reuse H5Activity and differ only in the "extra_web_url" and "extra_title_bar" extras, while
     * conference, H5 test and bright-project ids open their own activities with no extras.
     */
    private void startActivityById(int id) {
        Intent intent = new Intent();
        switch (id) {
            case AppServiceAdapter.SERVICE_VIDEO_CONFERENCE:
                intent.setClass(mContext, ConfListActivity.class);
                startActivity(intent);
                break;
            case AppServiceAdapter.SERVICE_CONTACTS:
                intent.setClass(mContext, H5Activity.class);
                intent.putExtra("extra_web_url", H5Urls.MAIL_LIST_URL);
                intent.putExtra("extra_title_bar", getString(R.string.app_video_contacts));
                startActivity(intent);
                break;
            case AppServiceAdapter.SERVICE_H5_TEST:
                intent.setClass(mContext, H5TestActivity.class);
                startActivity(intent);
                break;
            case AppServiceAdapter.SERVICE_COMMON_SENSE:
                intent.setClass(mContext, H5Activity.class);
                intent.putExtra("extra_web_url", H5Urls.TIPS_LIFE);
                intent.putExtra("extra_title_bar", getString(R.string.app_common_sense));
                startActivity(intent);
                break;
            case AppServiceAdapter.SERVICE_LEGAL_KNOWLEDGE:
                intent.setClass(mContext, H5Activity.class);
                intent.putExtra("extra_web_url", H5Urls.LAW_KNOWLEDGE_URL);
                intent.putExtra("extra_title_bar", getString(R.string.app_legal_knowledge));
                startActivity(intent);
                break;
            case AppServiceAdapter.SERVICE_LABOR_EMPLOYMENT:
                intent.setClass(mContext, H5Activity.class);
                intent.putExtra("extra_web_url", H5Urls.LABOR_URL);
                intent.putExtra("extra_title_bar", getString(R.string.app_labor_employment));
                startActivity(intent);
                break;

            case AppServiceAdapter.SERVICE_WORK_GUIDE:
                intent.setClass(mContext, H5Activity.class);
                intent.putExtra("extra_web_url", H5Urls.GUIDE_AFFAIRS);
                intent.putExtra("extra_title_bar", getString(R.string.app_work_guide));
                startActivity(intent);
                break;

            case AppServiceAdapter.SERVICE_EVENT:
                intent.setClass(mContext, H5Activity.class);
                intent.putExtra("extra_web_url", H5Urls.EVENT_LEADER_LIST_URL);
                intent.putExtra("extra_title_bar", getString(R.string.app_leader_event_list));
                startActivity(intent);
                break;
            case AppServiceAdapter.SERVICE_EVENT_WARNING:
                intent.setClass(mContext, H5Activity.class);
                intent.putExtra("extra_web_url", H5Urls.EVENT_LEADER_WARN_LIST_URL);
                intent.putExtra("extra_title_bar", getString(R.string.app_leader_warn_list));
                startActivity(intent);
                break;
            // Only this service also passes a secondary page, "extra_sub_web_url" with its own
            // title, pointing at the history list.
            case AppServiceAdapter.SERVICE_DISPUTE_CONCILIATION:
                intent.setClass(mContext, H5Activity.class);
                intent.putExtra("extra_web_url", H5Urls.DISPUTE_RESOLUTION_URL);
                intent.putExtra("extra_title_bar", getString(R.string.app_schedule_resolution));
                intent.putExtra("extra_sub_web_url", H5Urls.DISPUTE_RESOLUTION_HISTORY_URL);
                intent.putExtra("extra_sub_title_bar", getString(R.string.report_event_history_title));
                startActivity(intent);
                break;
            case AppServiceAdapter.SERVICE_DISPUTE_SAMPLE:
                intent.setClass(mContext, H5Activity.class);
                intent.putExtra("extra_web_url", H5Urls.DISPUTE_SAMPLE_URL);
                intent.putExtra("extra_title_bar", getString(R.string.app_dispute_sample));
                startActivity(intent);
                break;
            case AppServiceAdapter.SERVICE_SHINY_PROJECT:
                intent.setClass(mContext, BrightProjectActivity.class);
                startActivity(intent);
                break;
            case AppServiceAdapter.SERVICE_COUNTRY_BROADCAST:
                break;
            case AppServiceAdapter.SERVICE_SWEEP_EVIL:
                intent.setClass(mContext, H5Activity.class);
                intent.putExtra("extra_web_url", H5Urls.EVENT_REMOVE_BULLY_URL);
                intent.putExtra("extra_title_bar", getString(R.string.app_sweep_evil));
                startActivity(intent);
                break;
            case AppServiceAdapter.SERVICE_INFO_MASSES:
                intent.setClass(mContext, H5Activity.class);
                intent.putExtra("extra_web_url", H5Urls.EVENT_INFO_MASSES);
                intent.putExtra("extra_title_bar",getString(R.string.app_info_masses));
                startActivity(intent);
                break;
            case AppServiceAdapter.SERVICE_PROVIDE_HELP:
                intent.setClass(mContext, H5Activity.class);
                intent.putExtra("extra_web_url", H5Urls.EVENT_PROVIDE_HELP);
                intent.putExtra("extra_title_bar",getString(R.string.app_provide_help));
                startActivity(intent);
                break;
            // Any id with no case here, for example one that appears in the JSON but has no
            // matching constant, shows a short toast instead of opening a screen.
            default:
                Toast.makeText(mContext, "error service id", Toast.LENGTH_SHORT).show();
                break;
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before initialView because the JSON read and the recent-row setup both use
        // mContext.
        mContext = getContext();
        View view = inflater.inflate(R.layout.new_fragment_app_service, container, false);
        initialView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    /**
     * Wires the adapter and its click listener, sets up the recent row, attaches a two-column
     * grid, and then fills the adapter with the sections parsed from JSON.
     */
    private void initialView(View view) {
        Context context = getContext();
        RecyclerView serviceList = view.findViewById(R.id.rv_section);
        AppServiceAdapter appServiceAdapter = new AppServiceAdapter(context);
        appServiceAdapter.setOnServiceClickListener(mServiceClickListener);

        initRecentView(view);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        // The lookup gets both the adapter and the layout manager so it can decide, per position,
        // how many of the two columns an item occupies.
        layoutManager.setSpanSizeLookup(new SectionedSpanSizeLookup(appServiceAdapter, layoutManager));
        serviceList.setLayoutManager(layoutManager);
        serviceList.setAdapter(appServiceAdapter);

        String jsonStr;
        // LEADER and BOARD each get their own service layout; every other role falls back to the
        // grid_app_service resource.
        Globals.Role role = Globals.getRole();
        switch (role) {
            case LEADER:
                jsonStr = FileUtil.readJsonFile(mContext, R.raw.leader_app_service);
                break;
            case BOARD:
                jsonStr = FileUtil.readJsonFile(mContext, R.raw.board_app_service);
                break;
            default:
                jsonStr = FileUtil.readJsonFile(mContext, R.raw.grid_app_service);
                break;
        }
        // The JSON must match AppServiceEntity's shape, and its section list is handed to the
        // adapter as is.
        AppServiceEntity entity = new Gson().fromJson(jsonStr, AppServiceEntity.class);
        appServiceAdapter.setData(entity.getSectionList());
    }


    /**
     * Builds the recent row from a hard-coded list instead of stored usage. It always holds four
     * entries, which fill exactly one row of the four-column grid.
     */
    private void initRecentView(View view) {
        GridLayoutManager recentManager = new GridLayoutManager(mContext, 4);
        RecyclerView recentView = view.findViewById(R.id.rv_recent_use);
        RecentUseAdapter recentAdapter = new RecentUseAdapter(mContext);
        recentView.setLayoutManager(recentManager);
        recentView.setAdapter(recentAdapter);

        ArrayList<RecentUseAdapter.RecentUseBean> data = new ArrayList<>();
        data.add(new RecentUseAdapter.RecentUseBean(AppServiceAdapter.SERVICE_SHINY_PROJECT, getString(R.string.seq_shiny_service)));
        data.add(new RecentUseAdapter.RecentUseBean(AppServiceAdapter.SERVICE_VIDEO_CONFERENCE, getString(R.string.seq_video_conference)));
        // The third slot depends on role: leaders get the event list, and everyone else gets
        // dispute conciliation. Both ids are handled in startActivityById.
        if (Globals.getRole() == Globals.Role.LEADER) {
            data.add(new RecentUseAdapter.RecentUseBean(AppServiceAdapter.SERVICE_EVENT, getString(R.string.app_leader_event_list)));
        } else {
            data.add(new RecentUseAdapter.RecentUseBean(AppServiceAdapter.SERVICE_DISPUTE_CONCILIATION, getString(R.string.item_dispute_resolution)));
        }
        data.add(new RecentUseAdapter.RecentUseBean(AppServiceAdapter.SERVICE_SWEEP_EVIL, getString(R.string.app_sweep_evil)));
        recentAdapter.setList(data);
        recentAdapter.notifyDataSetChanged();
        recentAdapter.setOnRecentClickListener(mRecentClickListener);
    }
}
