/*
 * Shows a list of camera records, each row with name, area, address and device type text and a
 * watch-video button. onCreateViewHolder inflates the row, and ViewHolder looks up its five text
 * views once. onBindViewHolder fills those views from the record at that position in the shared
 * data set. It also wires the button to the listener given to setOnClickListener.
 */
package com.evlerex.zhzz.shiny.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlerex.rxjava.bean.CameraResInfo;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.event.adapter.BaseAdapter;

public class CameraListAdapter extends BaseAdapter<CameraResInfo.ContentBean> {
    /**
     * Read at click time rather than bind time, so a listener set after rows are bound still gets
     * clicks; while it is null, clicks do nothing.
     */
    private onItemClickListener mListener;

    public void setOnClickListener(onItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_camera_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final CameraResInfo.ContentBean deviceInfo = getDataSet().get(position);
        viewHolder.tvDeviceName.setText(deviceInfo.getMonitorName());
        viewHolder.tvDeviceArea.setText(deviceInfo.getAreaName());
        viewHolder.tvDeviceAddress.setText(deviceInfo.getAddress());
        viewHolder.tvDeviceType.setText(deviceInfo.getDeviceTypeDesc());
        viewHolder.tvWatchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read when the click happens, so it follows later inserts or
                    // removals, while the record is the one captured at bind time.
                    mListener.onItemClick(viewHolder.getAdapterPosition(), deviceInfo);
                }
            }
        });
    }

    /**
     * Caching the views here avoids calling findViewById again on every bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvDeviceName;
        final TextView tvDeviceType;
        final TextView tvDeviceArea;
        final TextView tvDeviceAddress;
        final TextView tvWatchVideo;

        ViewHolder(View itemView) {
            super(itemView);
            tvDeviceName = itemView.findViewById(R.id.tv_device_name);
            tvDeviceType = itemView.findViewById(R.id.tv_device_type);
            tvDeviceArea = itemView.findViewById(R.id.tv_device_area);
            tvDeviceAddress = itemView.findViewById(R.id.tv_device_address);
            tvWatchVideo = itemView.findViewById(R.id.tv_watch_video);
        }
    }

    public interface onItemClickListener {
        void onItemClick(int position, CameraResInfo.ContentBean deviceInfo);
    }

}
