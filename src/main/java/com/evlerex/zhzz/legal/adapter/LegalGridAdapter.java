/*
 * A RecyclerView adapter that shows a list of LegalInfo entries, each as an item with a name label
 * and an icon, and passes a tap on the icon to an optional listener along with that entry's
 * serviceId. The adapter reads from a single backing list, which setLegalList replaces whole. That
 * setter does not refresh the view, so the caller must notify the adapter after calling it.
 */
package com.evlerex.zhzz.legal.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerex.zhzz.R;

import java.util.ArrayList;

public class LegalGridAdapter extends RecyclerView.Adapter<LegalGridAdapter.ViewHolder>{
    /**
     * Starts as an empty list so getItemCount returns 0 before any data is supplied.
     */
    private ArrayList<LegalInfo> mList = new ArrayList<>();
    private onLegalClickListener mListener;

    public interface onLegalClickListener {
        void onServiceClick(int serviceId, LegalInfo info);
    }

    public void setOnLegalClickListener(onLegalClickListener listener) {
        mListener = listener;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes the caller makes show
     * through; passing null makes getItemCount throw a NullPointerException.
     */
    public void setLegalList(ArrayList<LegalInfo> list) {
        this.mList = list;
    }

    public ArrayList<LegalInfo> getLegalList() {
        return this.mList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_legal_knowledge,
                viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // The entry is final so the click listener created for this binding captures it; mListener
        // is checked at click time, so a listener set after binding still receives taps.
        final LegalInfo legalInfo = mList.get(position);
        viewHolder.appName.setText(legalInfo.serviceName);
        // resId is applied as the view background, not as the ImageView's image source.
        viewHolder.appIcon.setBackgroundResource(legalInfo.resId);
        viewHolder.appIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onServiceClick(legalInfo.serviceId, legalInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class LegalInfo {
        public String serviceName;
        public int serviceId;
        public int resId;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView appName;
        final ImageView appIcon;

        ViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.tv_app_icon);
            appName = itemView.findViewById(R.id.tv_app_name);
        }
    }
}
