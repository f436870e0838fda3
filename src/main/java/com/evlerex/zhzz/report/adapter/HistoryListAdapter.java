/*
 * Shows a list of history events in a RecyclerView, one row per HistoryEventInfo with subject,
 * time, type and a coloured status badge. Each ViewHolder caches the four text views of an
 * inflated row, and onBindViewHolder copies the item at a position into them. updateEventState
 * turns the status string into one of four colour pairs and a localised label. The Context given
 * to the constructor supplies those colours and strings. The list is held by reference and can be
 * swapped or read through setList and getList.
 */
package com.evlerex.zhzz.report.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlerex.zhzz.R;

import java.util.ArrayList;

public class HistoryListAdapter extends RecyclerView.Adapter<HistoryListAdapter.ViewHolder> {

    /**
     * Starts empty, so getItemCount returns 0 and nothing binds before setList is called.
     */
    private ArrayList<HistoryEventInfo> mList = new ArrayList<>();
    private Context mContext;


    /**
     * Keeps the given list itself, not a copy. No change notification is sent here, so rows
     * already on screen change only once RecyclerView is told the data changed.
     */
    public void setList(ArrayList<HistoryEventInfo> items) {
        mList = items;
    }

    /**
     * Returns the live backing list, so edits made through it change what later binds.
     */
    public ArrayList<HistoryEventInfo> getList() {
        return mList;
    }

    /**
     * The context is kept for the colour and string lookups done while binding.
     */
    public HistoryListAdapter(Context context) {
        this.mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflates against the parent so the row gets its layout params, but with attachToRoot
        // false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_history_list,
                        viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        HistoryEventInfo info = mList.get(position);
        viewHolder.tvSubject.setText(info.subject);
        viewHolder.tvTime.setText(info.time);
        viewHolder.tvType.setText(info.type);
        // A null status skips updateEventState, whose string switch would throw on null, and the
        // badge keeps whatever it showed before.
        if (info.status != null) {
            updateEventState(viewHolder.tvStatus, info.status);
        }
    }

    /**
     * Each known status sets a background colour, a text colour and a label. refuseAccept, notPass
     * and dismissal use the reject colours, checkOver and closeEvent the done colours, and
     * notHandle the ready colours. The remaining seven cases use the working colours. An unknown
     * value matches no case and leaves the view unchanged.
     */
    private void updateEventState(TextView textView, String status) {
        switch (status) {
            case "notHandle"://尚未处理
                // setBackgroundResource with a colour resource paints a plain colour fill behind
                // the text.
                textView.setBackgroundResource(R.color.status_ready_background);
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.status_ready));
                textView.setText(mContext.getString(R.string.event_state_not_handle));
                break;
            case "waitReceive"://等待接警
                textView.setBackgroundResource(R.color.status_working_background);
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.status_working));
                textView.setText(mContext.getString(R.string.event_state_wait_receive));
                break;
            case "receive"://已接警
                textView.setBackgroundResource(R.color.status_working_background);
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.status_working));
                textView.setText(mContext.getString(R.string.event_state_receive));
                break;
            case "refuseAccept"://拒绝接警
                textView.setBackgroundResource(R.color.status_reject_background);
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.status_reject));
                textView.setText(mContext.getString(R.string.event_state_refuse_accept));
                break;
            case "handing"://处理中
                textView.setBackgroundResource(R.color.status_working_background);
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.status_working));
                textView.setText(mContext.getString(R.string.event_state_handing));
                break;
            case "reportLeader"://处理已上报
                textView.setBackgroundResource(R.color.status_working_background);
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.status_working));
                textView.setText(mContext.getString(R.string.event_state_report_leader));
                break;
            case "replayOver"://反馈已结束
                textView.setBackgroundResource(R.color.status_working_background);
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.status_working));
                textView.setText(mContext.getString(R.string.event_state_replay_over));
                break;
            case "check"://待核查
                textView.setBackgroundResource(R.color.status_working_background);
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.status_working));
                textView.setText(mContext.getString(R.string.event_state_check));
                break;
            case "checking"://核查中
                textView.setBackgroundResource(R.color.status_working_background);
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.status_working));
                textView.setText(mContext.getString(R.string.event_state_checking));
                break;
            case "notPass"://核查不通过
                textView.setBackgroundResource(R.color.status_reject_background);
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.status_reject));
                textView.setText(mContext.getString(R.string.event_state_not_pass));
                break;
            case "checkOver"://核查已结束
                textView.setBackgroundResource(R.color.status_done_background);
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.status_done));
                textView.setText(mContext.getString(R.string.event_state_check_over));
                break;
            case "closeEvent"://事件已关闭
                textView.setBackgroundResource(R.color.status_done_background);
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.status_done));
                textView.setText(mContext.getString(R.string.event_state_close_event));
                break;
            case "dismissal" ://驳回
                textView.setBackgroundResource(R.color.status_reject_background);
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.status_reject));
                textView.setText(mContext.getString(R.string.event_state_dismissal));
                break;
        }
    }


    @Override
    public int getItemCount() {
        // The row count is read from the current backing list each time RecyclerView asks.
        return mList.size();
    }

    /**
     * Looks up the row's views once at creation, so binding avoids repeated findViewById calls.
     * The item layout must contain all four ids.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvSubject;
        final TextView tvTime;
        final TextView tvType;
        final TextView  tvStatus;

        ViewHolder(View itemView) {
            super(itemView);
            tvSubject = itemView.findViewById(R.id.tv_subject);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvType = itemView.findViewById(R.id.tv_type);
            tvStatus = itemView.findViewById(R.id.tv_status);
        }
    }

    /**
     * Plain data holder for one row; every field is public and set by callers.
     */
    public static class HistoryEventInfo {
        public static final int STATE_READY = 0;
        public static final int STATE_REJECT = 1;
        public static final int STATE_WORKING = 2;
        public static final int STATE_DONE = 3;

        public String subject;
        public String time;
        public String type;
        public String status;
        /**
         * Defaults to STATE_READY; the adapter picks its display from status, not from this field.
         */
        public int    state = STATE_READY;
    }
}
