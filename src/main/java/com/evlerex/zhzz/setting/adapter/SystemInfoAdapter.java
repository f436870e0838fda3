/*
 * Binds system message items into list rows that show the title, body, creation time and an
 * optional creator line, plus a red spot for any message whose state is not "1". The item list
 * (dataSet) and click listener (mListener) are inherited from BaseAdapter. A row tap reports only
 * the row's current adapter position, so the listener must look the item up itself.
 */
package com.evlerex.zhzz.setting.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerex.rxjava.bean.SystemInfoBean;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.event.adapter.BaseAdapter;

public class SystemInfoAdapter extends BaseAdapter<SystemInfoBean.ContentBean> {
    /**
     * Kept only to format the creator string resource in onBindViewHolder.
     */
    private Context mContext;

    public SystemInfoAdapter(Context context){
        this.mContext = context;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_system_info, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final SystemInfoBean.ContentBean itemData = dataSet.get(position);
        final ViewHolder holder = (ViewHolder) viewHolder;
        holder.tvSubject.setText(itemData.getMessageTitle());
        holder.tvSummary.setText(itemData.getMessageBody());
        // Only state "1" hides the spot; any other value, such as "0", shows it. Both branches set
        // visibility because recycled holders keep the previous row's state.
        if(itemData.getMessageState().equals("1")) {
            holder.ivRedSpot.setVisibility(View.GONE);
        } else {
            holder.ivRedSpot.setVisibility(View.VISIBLE);
        }
        holder.tvTime.setText(itemData.getCreateTime());
        if(!TextUtils.isEmpty(itemData.getCreateBy())) {
            holder.tvSource.setText(mContext.getString(R.string.system_info_create_by, itemData.getCreateBy()));
        } else {
            // Cleared explicitly so a recycled row does not keep the previous item's creator text.
            holder.tvSource.setText("");
        }
        holder.llRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    // Reads the position at tap time rather than capturing the bind-time position,
                    // which can be stale after inserts or removals. The value may be
                    // RecyclerView.NO_POSITION (-1) during a removal and is passed on unchanged.
                    mListener.onItemClick(viewHolder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Looks up each child view once per inflated row so binding does no findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout llRoot;
        final ImageView ivRedSpot;
        final TextView tvSubject;
        final TextView tvSummary;
        final TextView tvTime;
        final TextView tvSource;

        ViewHolder(View v) {
            super(v);
            llRoot = v.findViewById(R.id.ll_root);
            ivRedSpot = v.findViewById(R.id.red_spot);
            tvSubject = v.findViewById(R.id.tv_subject);
            tvSummary = v.findViewById(R.id.tv_summary);
            tvTime = v.findViewById(R.id.tv_time);
            tvSource = v.findViewById(R.id.tv_source_from);
        }
    }

}
