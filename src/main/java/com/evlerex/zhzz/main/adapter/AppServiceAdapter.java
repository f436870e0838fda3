/*
 * Feeds a sectioned RecyclerView with groups of app services. Each section shows its name as a
 * header and its services as icon cells, and has no footer. setData replaces the whole data set
 * and triggers a full refresh, and counts and bindings read straight from that list. A section
 * with eight or more services shows only eight cells unless it is flagged in mExpandedSections.
 * Each cell's icon is chosen from its service id, and a tap passes the id and the service record
 * to the registered listener.
 */
package com.evlerex.zhzz.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.main.entity.AppServiceEntity;
import com.evlerex.zhzz.widget.sectionrecyclerview.SectionedRecyclerViewAdapter;

import java.util.List;

public class AppServiceAdapter extends SectionedRecyclerViewAdapter<HeaderHolder, DescHolder, RecyclerView.ViewHolder> {

    /**
     * Service ids in the data are matched against these constants to pick icons; RecentUseAdapter
     * imports the same constants for its own icon lookup.
     */
    public static final int SERVICE_VIDEO_CONFERENCE = 101;       // 视频会议
    public static final int SERVICE_H5_TEST = 103;                // H5测试
    public static final int SERVICE_COMMON_SENSE = 201;           // 常识

    public static final int SERVICE_EVENT = 401;                  // 事件上报
    public static final int SERVICE_EVENT_WARNING = 402;          // 事件预警
    public static final int SERVICE_DISPUTE_CONCILIATION = 501;  // 纠纷调解
    public static final int SERVICE_SHINY_PROJECT = 601;          // 靓点项目

    public static final int SERVICE_CONTACTS = 102;               // 通讯录
    public static final int SERVICE_LEGAL_KNOWLEDGE = 202;        // 法律知识
    public static final int SERVICE_LABOR_EMPLOYMENT = 203;       // 劳务就业

    public static final int SERVICE_WORK_GUIDE = 301;             // 工作指南
    public static final int SERVICE_DISPUTE_SAMPLE = 502;         // 纠纷样本
    public static final int SERVICE_INFO_MASSES = 702;            // 信息报民
    public static final int SERVICE_PROVIDE_HELP = 703;           // 求助

    public static final int SERVICE_COUNTRY_BROADCAST = 602;      // 全国广播

    public static final int SERVICE_SWEEP_EVIL = 701;             // 扫黑除恶

    /**
     * 服务点击监听
     */
    private onServiceClickListener mListener;

    private LayoutInflater mInflater;
    /**
     * Expanded flag per section index; a section with no entry reads as false, so it stays
     * collapsed.
     */
    private SparseBooleanArray mExpandedSections;

    private List<AppServiceEntity.SectionListBean> mSectionList;

    public void setOnServiceClickListener(onServiceClickListener listener) {
        this.mListener = listener;
    }

    public AppServiceAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mExpandedSections = new SparseBooleanArray();
    }

    /**
     * Keeps the caller's list itself and redraws everything; a null or empty list yields zero
     * sections.
     */
    public void setData(List<AppServiceEntity.SectionListBean> data) {
        mSectionList = data;
        notifyDataSetChanged();
    }

    @Override
    protected int getSectionCount() {
        return isEmpty(mSectionList) ? 0 : mSectionList.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        // A null or empty service list gives the section zero items.
        if (isEmpty(mSectionList.get(section).getServiceList())) {
            return 0;
        }
        int result = mSectionList.get(section).getServiceList().size();

        // 服务菜单项超过8个时，未标记展开的分组只显示8个
        if (result >= 8 && !mExpandedSections.get(section)) {
            // Example: a collapsed section with 11 services shows 8, and the same section flagged
            // as expanded shows all 11; a section with 5 services shows 5 either way, and exactly
            // 8 is capped to 8, so nothing changes in that case.
            result = 8;
        }

        return result;
    }

    /**
     * Null-or-empty check used both for the section list and for each section's service list.
     */
    private <T> boolean isEmpty(List<T> list) {
        return list == null || list.isEmpty();
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        return false;
    }

    @Override
    protected HeaderHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View headerView = mInflater.inflate(R.layout.item_section_header_view, parent, false);
        return new HeaderHolder(headerView);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        // No holder is built, which matches hasFooterInSection returning false for every section.
        return null;
    }

    @Override
    protected DescHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_app_service, parent, false);
        return new DescHolder(view);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(HeaderHolder holder, int section) {
        holder.titleView.setText(mSectionList.get(section).getSectionName());
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {

    }

    @Override
    protected void onBindItemViewHolder(DescHolder holder, final int section, int position) {
        // position is the index inside the section, so it indexes that section's service list
        // directly; in a collapsed section the capped count keeps it below 8.
        final AppServiceEntity.SectionListBean.ServiceListBean serviceInfo = mSectionList.get(section).getServiceList().get(position);
        holder.appName.setText(serviceInfo.getServiceName());

        holder.appIcon.setBackgroundResource(R.mipmap.icon_legal_knowledge);
        int serviceId = mSectionList.get(section).getServiceList().get(position).getServiceId();
        // Example: 702 maps to the info-masses icon; an id with no case gets the default warning
        // icon.
        int iconResourceId = getIconResource(serviceId);
        holder.appIcon.setBackgroundResource(iconResourceId);

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing when no listener is registered.
                if (mListener != null) {
                    mListener.onServiceClick(serviceInfo.getServiceId(), serviceInfo);
                }
            }
        });
    }

    // 获取图标资源id
    private int getIconResource(int serviceId) {
        // Example: 602 and 103 share the broadcast icon, and an id such as 999 falls to the
        // default, which is the plain warning icon rather than the one used for 402.
        int resource;
        switch (serviceId) {
            case SERVICE_SHINY_PROJECT:
                resource = R.mipmap.icon_shiny_project_new;
                break;
            case SERVICE_COUNTRY_BROADCAST:
            case SERVICE_H5_TEST:
                resource = R.mipmap.icon_country_broadcast;
                break;
            case SERVICE_VIDEO_CONFERENCE:
                resource = R.mipmap.icon_app_service_video_new;
                break;
            case SERVICE_CONTACTS:
                resource = R.mipmap.icon_app_service_contacts_new;
                break;
            case SERVICE_EVENT:
                resource = R.mipmap.icon_app_service_event_new;
                break;
            case SERVICE_EVENT_WARNING:
                resource = R.mipmap.icon_app_service_warning_new;
                break;
            case SERVICE_DISPUTE_CONCILIATION:
                resource = R.mipmap.icon_dispute_resolution_new;
                break;
            case SERVICE_DISPUTE_SAMPLE:
                resource = R.mipmap.icon_dispute_sample_new;
                break;
            case SERVICE_INFO_MASSES:
                resource = R.mipmap.icon_app_service_info_masses_new;
                break;
            case SERVICE_PROVIDE_HELP:
                resource = R.mipmap.icon_app_service_provide_help_new;
                break;
            case SERVICE_WORK_GUIDE:
                resource = R.mipmap.icon_work_guide_new;
                break;
            case SERVICE_LEGAL_KNOWLEDGE:
                resource = R.mipmap.icon_legal_knowledge_new;
                break;
            case SERVICE_LABOR_EMPLOYMENT:
                resource = R.mipmap.icon_labor_employment_new;
                break;
            case SERVICE_COMMON_SENSE:
                resource = R.mipmap.icon_live_service_new;
                break;
            case SERVICE_SWEEP_EVIL:
                resource = R.mipmap.icon_sweep_evil_new;
                break;
            default:
                resource = R.mipmap.icon_app_service_warning;
        }
        return resource;
    }

    /**
     * Handlers get the tapped cell's id alongside the full record, so they can switch on the id
     * constants above.
     */
    public interface onServiceClickListener {
        /**
         * serviceId is the service id of the clicked cell.
         */
        void onServiceClick(int serviceId, AppServiceEntity.SectionListBean.ServiceListBean serviceInfo);
    }

}
