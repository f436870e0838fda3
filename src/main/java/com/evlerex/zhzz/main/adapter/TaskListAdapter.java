/*
 * Shows task items in a RecyclerView, each with an icon, a subject and an unread-count badge, and
 * reports a tap by the item's own id rather than its position. Callers fill it with setList,
 * register a listener, and can look an item up by id with getItem.
 */
package com.evlerex.zhzz.main.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.main.entity.TaskItem;

import java.util.ArrayList;
import java.util.List;

public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.ViewHolder> {

    /**
     * Starts as an empty list so getItemCount returns 0 before setList is called.
     */
    private List<TaskItem> mList = new ArrayList<>();
    private onTaskClickListener mListener;

    public void setList(List<TaskItem> list) {
        // Keeps the caller's list reference and does not call any notify method, so the
        // RecyclerView redraws only after the caller notifies it; passing null would make
        // getItemCount throw.
        mList = list;
    }

    public List<TaskItem> getList() {
        return mList;
    }

    /**
     * Linear scan that returns the first item whose getItemId equals itemId, or null if none
     * matches; itemId is the item's id, not an adapter position.
     */
    public TaskItem getItem(int itemId) {
        for (TaskItem item : mList) {
            if (item.getItemId() == itemId) return item;
        }
        return null;
    }

    public void setOnTaskClickListener(onTaskClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_task_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final TaskItem taskItem = mList.get(position);
        holder.icon.setBackgroundResource(taskItem.getIconId());
        holder.subject.setText(taskItem.getSubject());
        // Both branches set visibility because holders are recycled: a count of 0 hides the badge,
        // while a count of 3 shows it with the text "3".
        if (taskItem.getRedPoint() == 0) {
            holder.redSpot.setVisibility(View.GONE);
        } else {
            holder.redSpot.setVisibility(View.VISIBLE);
            holder.redSpot.setText(String.valueOf(taskItem.getRedPoint()));
        }

        // The listener is read at click time, so one set after binding still receives the item id
        // captured here.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onTaskClick(taskItem.getItemId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the row's views once per inflated layout so binding avoids repeated findViewById
     * calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView subject;
        final TextView redSpot;
        final ImageView icon;
        final LinearLayout root;

        public ViewHolder(View view) {
            super(view);
            subject = view.findViewById(R.id.tv_subject);
            redSpot = view.findViewById(R.id.tv_red_spot);
            icon = view.findViewById(R.id.tv_icon);
            root = view.findViewById(R.id.ll_root);
        }
    }

    public interface onTaskClickListener {
        void onTaskClick(int id);
    }

}
