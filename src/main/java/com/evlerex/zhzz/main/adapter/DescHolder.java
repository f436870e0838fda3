/*
 * Holds one service cell's views, looked up once in the constructor so that binding reuses them:
 * the clickable root, the name text and the icon image.
 */
package com.evlerex.zhzz.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerex.zhzz.R;

public class DescHolder extends RecyclerView.ViewHolder {

    public TextView appName;
    public View rootLayout;
    public ImageView appIcon;

    public DescHolder(View itemView) {
        super(itemView);
        initView();
    }

    private void initView() {
        rootLayout = itemView.findViewById(R.id.root_layout);
        appName = itemView.findViewById(R.id.tv_app_name);
        appIcon = itemView.findViewById(R.id.tv_app_icon);
    }

}
