/*
 * Shows a list of conferences, one title per row, and reports row taps. A caller hands over the
 * data with setList and then has to notify the adapter itself, because setList only swaps the list
 * reference. onBindViewHolder reads from that list and wires each row's click to the listener
 * registered through setOnItemClickListener.
 */
package com.evlerex.zhzz.conference.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerex.rxjava.bean.ConfListBean;
import com.evlerex.zhzz.R;

import java.util.ArrayList;
import java.util.List;

public class ConfListAdapter extends RecyclerView.Adapter<ConfListAdapter.ViewHolder> {
    private List<ConfListBean.ContentBean> mList = new ArrayList<>();
    private onClickListener mListener;

    /**
     * Keeps the given list itself, not a copy, and triggers no redraw; getItemCount and binding
     * read it directly afterwards.
     */
    public void setList(List<ConfListBean.ContentBean> list) {
        mList = list;
    }

    public List<ConfListBean.ContentBean> getList() {
        return mList;
    }

    public void setOnItemClickListener(onClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_conf_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The bean is captured here, so a tap reports the item shown at bind time, while the
        // position comes from getAdapterPosition at tap time.
        final ConfListBean.ContentBean contentBean = mList.get(position);
        holder.tvConfTitle.setText(contentBean.getConfName());
        holder.llRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at tap time, so one registered after binding still receives
                // taps on rows already shown.
                if (mListener != null) {
                    mListener.onItemClick(holder.getAdapterPosition(), contentBean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvConfTitle;
        final LinearLayout llRootLayout;

        ViewHolder(View view) {
            super(view);
            tvConfTitle = view.findViewById(R.id.tv_conf_title);
            llRootLayout = view.findViewById(R.id.ll_main_layout);
        }
    }

    public interface onClickListener {
        void onItemClick(int position, ConfListBean.ContentBean contentBean);
    }

}
