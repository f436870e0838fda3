/*
 * Binds each string in mList to the tv_conf_summary view of one inflated item_conf_summary row.
 * getList hands out the live list, which is never replaced. Callers change it in place and then
 * call a notify method themselves, and getItemCount always reads its current size.
 */
package com.evlerex.zhzz.conference.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlerex.zhzz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One text row per conference summary. Callers add to getList() and notify.
 */
public class ConfSummaryAdapter extends RecyclerView.Adapter<ConfSummaryAdapter.ViewHolder> {

    /**
     * Final and shared through getList, so edits made by callers are the adapter's data.
     */
    private final List<String> mList = new ArrayList<>();

    public List<String> getList() {
        return mList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conf_summary, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvSummary.setText(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvSummary;

        ViewHolder(View view) {
            super(view);
            tvSummary = view.findViewById(R.id.tv_conf_summary);
        }
    }
}
