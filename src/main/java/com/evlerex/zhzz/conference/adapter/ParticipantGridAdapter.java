/*
 * Shows chosen participants in a grid followed by one extra cell that acts as an add button.
 * getItemCount reports one more than the list size. onBindViewHolder fills positions inside the
 * list with the participant's name, avatar letter and a delete icon, and turns the final position
 * into the add cell. Taps on a cell and on a delete icon are passed as positions to the two
 * listeners, and the caller must notify the adapter after changing the list.
 */
package com.evlerex.zhzz.conference.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerex.rxjava.bean.NewOrgMember;
import com.evlerex.zhzz.R;

import java.util.ArrayList;
import java.util.List;

public class ParticipantGridAdapter extends RecyclerView.Adapter<ParticipantGridAdapter.ViewHolder> {
    private List<NewOrgMember.ContentBean> mParticipantList;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private OnItemDeleteListener mOnItemDeleteListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener onItemDeleteListener) {
        this.mOnItemDeleteListener = onItemDeleteListener;
    }

    public ParticipantGridAdapter(Context context) {
        this.mContext = context;
        mParticipantList = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself; later changes to that list show after the adapter is
     * notified.
     */
    public void setList(List<NewOrgMember.ContentBean> participantList) {
        mParticipantList = participantList;
    }

    public List<NewOrgMember.ContentBean> getList() {
        return mParticipantList;
    }

    @Override
    public ParticipantGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(this.mContext).
                inflate(R.layout.item_particapants_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(final ParticipantGridAdapter.ViewHolder holder, int position) {
        // Example: with 3 participants, positions 0 to 2 are participants and position 3 fails
        // this test and becomes the add cell; with an empty list, position 0 is the add cell.
        if (position <= mParticipantList.size() - 1) {
            NewOrgMember.ContentBean contentBean = mParticipantList.get(position);
            holder.tvName.setText(contentBean.getName());
            holder.ivDelete.setVisibility(View.VISIBLE);
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int layoutPosition = holder.getLayoutPosition();
                    // The position is taken at tap time so it matches the current layout; this
                    // listener is called without a null check, so it has to be set before any
                    // delete icon can be tapped.
                    ParticipantGridAdapter.this.mOnItemDeleteListener.onItemDelete(holder.ivDelete, layoutPosition);
                }
            });
            if (TextUtils.isEmpty("")) {
                holder.tvAvatar.setBackgroundResource(R.drawable.ic_circle_avatar_24dp);
                // The avatar shows the first character of the name; an empty name shows none.
                holder.tvAvatar.setText(TextUtils.isEmpty(contentBean.getName()) ? ""
                        : contentBean.getName().substring(0, 1));
                holder.ivDelete.setVisibility(View.VISIBLE);
                holder.tvName.setText(contentBean.getName());
            }
        } else {
            // trailing slot: the "add participant" button
            holder.tvAvatar.setBackgroundResource(R.mipmap.ic_choose);
            holder.tvAvatar.setText("");
            holder.ivDelete.setVisibility(View.GONE);
            holder.tvName.setText("");
        }
        // The click listener is attached only when one is registered at bind time, so it must be
        // set before rows bind; a tap on the add cell reports a position equal to the list size.
        if (this.mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int layoutPosition = holder.getLayoutPosition();
                    ParticipantGridAdapter.this.mOnItemClickListener.onItemClick(holder.itemView, layoutPosition);
                }
            });
        }
    }

    public int getItemCount() {
        // The extra 1 is the add cell, so the grid always has at least one item.
        return this.mParticipantList.size() + 1;
    }

    /**
     * Returns the default type, so both cell kinds share one layout and each bind resets every
     * view it uses.
     */
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivDelete;
        TextView tvAvatar;
        TextView tvName;

        ViewHolder(View view) {
            super(view);
            this.tvName = view.findViewById(R.id.tv_name_contacts);
            this.tvAvatar = view.findViewById(R.id.tv_user_avatar);
            this.ivDelete = view.findViewById(R.id.iv_delete);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemDeleteListener {
        void onItemDelete(View view, int position);
    }
}
