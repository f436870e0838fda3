/*
 * Lists recently used services as icon-and-name cells and reports taps on the icon to a listener.
 * Each RecentUseBean works out its icon once, in its constructor, from its id, using the
 * service-id constants of AppServiceAdapter, so binding only copies stored values. The list is
 * held by reference and replaced whole through setList.
 */
package com.evlerex.zhzz.main.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerex.zhzz.R;

import java.util.ArrayList;
import java.util.List;

import static com.evlerex.zhzz.main.adapter.AppServiceAdapter.*;

public class RecentUseAdapter extends RecyclerView.Adapter<RecentUseAdapter.ViewHolder> {

    private Context mContext;
    private List<RecentUseBean> mList;
    private onRecentClickListener mListener;

    /**
     * Starts with an empty list, so getItemCount works before setList is called.
     */
    public RecentUseAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<>();
    }

    public void setOnRecentClickListener(onRecentClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Keeps the caller's list; no change notification is sent from here.
     */
    public void setList(List<RecentUseBean> list) {
        mList = list;
    }

    public List<RecentUseBean> getList() {
        return mList;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_use, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final RecentUseBean recentUse = mList.get(position);
        holder.appName.setText(recentUse.appName);
        holder.appIcon.setBackgroundResource(recentUse.appIconRes);
        // Only the icon takes taps, not the whole cell, and a tap does nothing when no listener is
        // set.
        holder.appIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener)
                    mListener.onClick(recentUse.recentId, recentUse);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;
        TextView appName;

        ViewHolder(View view) {
            super(view);
            appIcon = view.findViewById(R.id.tv_app_icon);
            appName = view.findViewById(R.id.tv_app_name);
        }
    }

    /**
     * The entry's id is passed separately from the entry because the bean has no getters.
     */
    public interface onRecentClickListener {
        void onClick(int recentId, RecentUseBean recentUse);
    }

    /**
     * One recent entry: its id, its display name, and the icon resource worked out from the id;
     * there are no setters, so all three stay fixed after construction.
     */
    public static class RecentUseBean {

        private int recentId;
        private int appIconRes;
        private String appName;

        public RecentUseBean(int id, String name) {
            this.recentId = id;
            this.appName = name;
            // recentId is assigned above this line, so the lookup sees the id that was passed in.
            this.appIconRes = getIconResource(recentId);

        }

        // 获取图标资源id
        private int getIconResource(int recentId) {
            // Uses the same ids as AppServiceAdapter's lookup but maps them to the icons without
            // the new suffix, and has no case for 402. Example: 701 gives the sweep-evil icon,
            // while 402 and 999 both fall to the default warning icon.
            int resource;
            switch (recentId) {
                case SERVICE_COUNTRY_BROADCAST:
                    resource = R.mipmap.icon_country_broadcast;
                    break;
                case SERVICE_SHINY_PROJECT:
                    resource = R.mipmap.icon_shiny_project;
                    break;
                case SERVICE_H5_TEST:
                    resource = R.mipmap.icon_country_broadcast;
                    break;
                case SERVICE_VIDEO_CONFERENCE:
                    resource = R.mipmap.icon_app_service_video;
                    break;
                case SERVICE_CONTACTS:
                    resource = R.mipmap.icon_app_service_contacts;
                    break;
                case SERVICE_EVENT:
                    resource = R.mipmap.icon_app_service_event;
                    break;
                case SERVICE_DISPUTE_CONCILIATION:
                    resource = R.mipmap.icon_dispute_resolution;
                    break;
                case SERVICE_DISPUTE_SAMPLE:
                    resource = R.mipmap.icon_dispute_sample;
                    break;
                case SERVICE_INFO_MASSES:
                    resource = R.mipmap.icon_app_service_info_masses;
                    break;
                case SERVICE_PROVIDE_HELP:
                    resource = R.mipmap.icon_app_service_provide_help;
                    break;
                case SERVICE_WORK_GUIDE:
                    resource = R.mipmap.icon_work_guide;
                    break;
                case SERVICE_LEGAL_KNOWLEDGE:
                    resource = R.mipmap.icon_legal_knowledge;
                    break;
                case SERVICE_LABOR_EMPLOYMENT:
                    resource = R.mipmap.icon_labor_employment;
                    break;
                case SERVICE_COMMON_SENSE:
                    resource = R.mipmap.icon_live_service;
                    break;
                case SERVICE_SWEEP_EVIL:
                    resource = R.mipmap.icon_sweep_evil;
                    break;
                default:
                    resource = R.mipmap.icon_app_service_warning;
            }
            return resource;
        }
    }
}
