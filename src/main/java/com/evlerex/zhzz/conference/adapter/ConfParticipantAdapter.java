/*
 * Lists the members of a conference by name in a RecyclerView. The member list is supplied with
 * setList, which only replaces the reference, and each bound row shows the name of the member at
 * its position; no clicks are handled.
 */
package com.evlerex.zhzz.conference.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerex.rxjava.bean.ConfDetailBean;
import com.evlerex.zhzz.R;

import java.util.ArrayList;
import java.util.List;

public class ConfParticipantAdapter extends RecyclerView.Adapter<ConfParticipantAdapter.ViewHolder> {
    private  List<ConfDetailBean.MembersBean> mList = new ArrayList<>();

    /**
     * Stores the caller's list as is without notifying the adapter, so the caller must request a
     * refresh after calling it.
     */
    public void setList(List<ConfDetailBean.MembersBean> list) {
        mList = list;
    }

    public List<ConfDetailBean.MembersBean> getList() {
        return mList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conf_participant, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Rows read the list by position, so the list must not shrink between a change and the
        // matching notify call.
        ConfDetailBean.MembersBean membersBean = mList.get(position);
        holder.tvParticipantName.setText(membersBean.getName());

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvOnline;
        final ImageView ivOnline;

        final TextView tvParticipantName;

        ViewHolder(View view) {
            super(view);
            tvOnline = view.findViewById(R.id.tv_online);
            ivOnline = view.findViewById(R.id.iv_online);
            tvParticipantName = view.findViewById(R.id.tv_participant_name);
        }
    }
}
