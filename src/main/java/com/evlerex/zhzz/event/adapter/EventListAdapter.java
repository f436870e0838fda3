/*
 * Binds each event record from the inherited dataSet into one list row, showing its subject, time,
 * a type line built from the catalog and category descriptions, and a status badge. The
 * handle-status string picks the badge's background, text color and label. A tap on the row's root
 * layout reports the row's current adapter position to the inherited mListener. The Context given
 * to the constructor is used for every formatted string and color lookup.
 */
package com.evlerex.zhzz.event.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerex.rxjava.bean.EventListBean;
import com.evlerex.zhzz.R;

public class EventListAdapter extends BaseAdapter<EventListBean.ContentBean> {

    /**
     * Used for resource lookups only; inflation uses the parent's context instead.
     */
    private Context mContext;

    public EventListAdapter(Context context) {
        this.mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params, while
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Position indexes dataSet directly because this adapter adds no extra rows, so it must be
        // below dataSet's size.
        EventListBean.ContentBean bean = dataSet.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tvSubject.setText(mContext.getString(R.string.report_event_history_list_title_more, bean.getEventName()));
        viewHolder.tvTime.setText(mContext.getString(R.string.report_event_time, bean.getHappenTime()));
        // String concatenation turns a null description into the text "null", e.g. catalog "A" and
        // a null category give "A null".
        viewHolder.tvType.setText(mContext.getString(R.string.report_event_type_more, bean.getEventCatalogDesc() + " " + bean.getEventCategoryDesc()));
        // A new listener is set on every bind and replaces the one left on a recycled row.
        viewHolder.llRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Reading the position at click time rather than capturing the position
                    // argument reports the row's current index after moves; it is
                    // RecyclerView.NO_POSITION (-1) when the item has been removed but the layout
                    // has not yet updated.
                    mListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        updateEventState(viewHolder.tvStatus, bean.getHandleStatus());
    }

    /**
     * Styles the badge from the status. A non-empty status that matches no case changes nothing,
     * so a recycled row keeps the badge from its previous binding.
     */
    private void updateEventState(TextView tvStatus, String status) {
        // TextUtils.isEmpty is true for both null and "", and this check must come before the
        // switch because switching on a null String throws NullPointerException.
        if (TextUtils.isEmpty(status)) {
            // A color resource used as a background fills the badge with that solid color.
            tvStatus.setBackgroundResource(R.color.status_reject_background);
            tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_reject));
            tvStatus.setText(mContext.getString(R.string.event_state_unknown));
            return;
        }
        // Matching is exact and case-sensitive. Ready colors cover waitReceive and notHandle;
        // working colors cover receive, handing, replayOver, checking, check and reportLeader;
        // done colors cover checkOver and closeEvent; reject colors cover dismissal, notPass and
        // refuseAccept.
        switch (status) {
            case "waitReceive":
                //待接收
                tvStatus.setBackgroundResource(R.color.status_ready_background);
                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_ready));
                tvStatus.setText(mContext.getString(R.string.event_state_wait_receive));
                break;
            // Uses the same ready style as waitReceive, with its own label.
            case "notHandle":
                tvStatus.setBackgroundResource(R.color.status_ready_background);
                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_ready));
                tvStatus.setText(mContext.getString(R.string.event_state_not_handle));
                break;
            case "receive":
                //已接收
                tvStatus.setBackgroundResource(R.color.status_working_background);
                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_working));
                tvStatus.setText(mContext.getString(R.string.event_state_receive));
                break;
            case "handing":
                //处理中
                tvStatus.setBackgroundResource(R.color.status_working_background);
                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_working));
                tvStatus.setText(mContext.getString(R.string.event_state_handing));
                break;
            case "replayOver":
                //已回复
                tvStatus.setBackgroundResource(R.color.status_working_background);
                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_working));
                tvStatus.setText(mContext.getString(R.string.event_state_replay_over));
                break;
            case "checking":
                //核校中
                tvStatus.setBackgroundResource(R.color.status_working_background);
                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_working));
                tvStatus.setText(mContext.getString(R.string.event_state_checking));
                break;
            // Uses the same working style as checking, with its own label.
            case "check":
                tvStatus.setBackgroundResource(R.color.status_working_background);
                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_working));
                tvStatus.setText(mContext.getString(R.string.event_state_check));
                break;
            case "checkOver":
                //核校完成
                tvStatus.setBackgroundResource(R.color.status_done_background);
                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_done));
                tvStatus.setText(mContext.getString(R.string.event_state_check_over));
                break;
            case "reportLeader":
                //呈报领导
                tvStatus.setBackgroundResource(R.color.status_working_background);
                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_working));
                tvStatus.setText(mContext.getString(R.string.event_state_report_leader));
                break;
            case "closeEvent":
                //已办结
                tvStatus.setBackgroundResource(R.color.status_done_background);
                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_done));
                tvStatus.setText(mContext.getString(R.string.event_state_close_event));
                break;
            // The reject group reuses the colors that the empty-status branch uses for unknown.
            case "dismissal":
                tvStatus.setBackgroundResource(R.color.status_reject_background);
                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_reject));
                tvStatus.setText(mContext.getString(R.string.event_state_dismissal));
                break;
            case "notPass":
                tvStatus.setBackgroundResource(R.color.status_reject_background);
                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_reject));
                tvStatus.setText(mContext.getString(R.string.event_state_not_pass));
                break;
            case "refuseAccept":
                tvStatus.setBackgroundResource(R.color.status_reject_background);
                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_reject));
                tvStatus.setText(mContext.getString(R.string.event_state_refuse_accept));
                break;
        }
    }

    /**
     * Looks up the row's views once per created holder. The fields require tv_subject, tv_time,
     * tv_type and tv_status to be TextViews and ll_root a LinearLayout, otherwise construction
     * throws ClassCastException.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvSubject;
        final TextView tvTime;
        final TextView tvType;
        final TextView tvStatus;
        final LinearLayout llRoot;

        ViewHolder(View itemView) {
            super(itemView);
            tvSubject = itemView.findViewById(R.id.tv_subject);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvType = itemView.findViewById(R.id.tv_type);
            tvStatus = itemView.findViewById(R.id.tv_status);
            llRoot = itemView.findViewById(R.id.ll_root);
        }
    }
}
