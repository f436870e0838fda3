/*
 * Shows a mixed list of organizations and members for picking contacts, where each Organization
 * entry's type chooses the row form. Type 0 shows the organization's name; any other type shows a
 * member with a checkbox, avatar letter, phone number and the name of the last tapped
 * organization. Checking a member writes the new state back into its Organization entry and
 * reports it through OnCheckedChangeListener, and tapping a member row flips its checkbox, which
 * takes the same path. Tapping an organization row reports the position through
 * OnItemClickListener and remembers that organization's name for member rows bound later.
 */
package com.evlerex.zhzz.conference.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerex.rxjava.bean.NewOrgMember;
import com.evlerex.rxjava.bean.OrgInfo;
import com.evlerex.zhzz.R;

import java.util.ArrayList;
import java.util.List;

public class OrgInfoAdapter extends RecyclerView.Adapter<OrgInfoAdapter.ViewHolder> {

    private List<Organization> mList = new ArrayList<>();
    private OnCheckedChangeListener mOnCheckedChangeListener;
    private OnItemClickListener mOnItemClickListener;
    private Context context;
    /**
     * Name of the organization tapped last; member rows show it, and it stays empty until an
     * organization row is tapped.
     */
    private String mCurrentOrgName = "";

    public OrgInfoAdapter(Context context) {
        this.context = context;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.mOnCheckedChangeListener = onCheckedChangeListener;
    }


    /**
     * Replaces the list reference without notifying, so the caller refreshes the view; a null list
     * yields zero items in getItemCount.
     */
    public void setList(List<Organization> mList) {
        this.mList = mList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public List<Organization> getList() {
        return mList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(context).
                inflate(R.layout.item_org_info, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Organization organization = mList.get(position);
        // Type 0 marks an organization entry, whose orgInfo is read; other types are members,
        // whose orgMember is read, so the matching field must be set for the type.
        int itemType = organization.getType();
        if (itemType == 0) {
            holder.mOrgLayout.setVisibility(View.VISIBLE);
            holder.mMemberLayout.setVisibility(View.GONE);
            holder.mOrgName.setText(organization.getOrgInfo().getText());
        } else {
            holder.mOrgLayout.setVisibility(View.GONE);
            holder.mMemberLayout.setVisibility(View.VISIBLE);
            // The previous bind's listener is dropped first, so restoring the state reports no change.
            holder.mCheckBox.setOnCheckedChangeListener(null);
            holder.mCheckBox.setChecked(organization.isChecked());

            NewOrgMember.ContentBean contentBean = organization.getOrgMember();

            String memberName = contentBean.getName();
            holder.mMemberName.setText(memberName);//成员名称

            // Shows the first character as the avatar, e.g. "Wang" gives "W"; an empty name shows none.
            holder.mAvatar.setText(TextUtils.isEmpty(memberName) ? "" : memberName.substring(0, 1));

            holder.mMemberMobile.setText(contentBean.getTel());
            // The text is whatever organization was tapped last when this row was bound, not one
            // stored in the member entry.
            holder.mMemberOrg.setText(mCurrentOrgName);
        }
        // Set for both row kinds and after setChecked above, so restoring a member's state during
        // binding does not fire it.
        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mOnCheckedChangeListener != null) {
                    mOnCheckedChangeListener.onCheckedChanged(isChecked, holder.getLayoutPosition());
                }
                // Writing the state back into the entry lets a recycled row restore it through
                // isChecked on the next bind.
                mList.get(holder.getLayoutPosition()).setChecked(isChecked);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener == null) {
                    return;
                }
                if (itemType == 0) {//当type为0时，表示点击的是组织
                    int layoutPosition = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, layoutPosition);
                    // The name is stored after the listener returns, so member rows bound from
                    // then on show this organization.
                    mCurrentOrgName = organization.getOrgInfo().getText();
                } else {//当type为非0时，表示点击的是人员
                    // Flipping the box fires the checked-change listener set above, so a row tap
                    // reports and stores the new state exactly as a direct tap on the box does.
                    boolean isChecked = holder.mCheckBox.isChecked();
                    holder.mCheckBox.setChecked(!isChecked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (mList != null) {
            return mList.size();
        } else {
            return 0;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout mOrgLayout;
        TextView mOrgName;
        //组织相关信息结束
        LinearLayout mMemberLayout;
        CheckBox mCheckBox;
        TextView mAvatar;
        TextView mMemberName;
        TextView mMemberOrg;
        TextView mMemberMobile;

        ViewHolder(View view) {
            super(view);
            //组织部分信息
            mOrgLayout = view.findViewById(R.id.fl_org_department);
            mOrgName = view.findViewById(R.id.tv_org_name);

            ///人员部分信息
            mMemberLayout = view.findViewById(R.id.ll_org_member);

            mCheckBox = view.findViewById(R.id.cb_select_contact);
            mAvatar = view.findViewById(R.id.tv_avatar);
            mMemberName = view.findViewById(R.id.tv_member_name);
            mMemberOrg = view.findViewById(R.id.tv_member_org_name);
            mMemberMobile = view.findViewById(R.id.tv_member_mobile);
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * One list entry: either an organization (orgInfo) or a member (orgMember), told apart by
     * type, plus the member's checked state kept across row recycling.
     */
    public static class Organization {
        private NewOrgMember.ContentBean orgMember;
        private OrgInfo orgInfo;
        private boolean isChecked;
        private int type;

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public OrgInfo getOrgInfo() {
            return orgInfo;
        }

        public void setOrgInfo(OrgInfo orgInfo) {
            this.orgInfo = orgInfo;
        }

        public NewOrgMember.ContentBean getOrgMember() {
            return orgMember;
        }

        public void setOrgMember(NewOrgMember.ContentBean orgMember) {
            this.orgMember = orgMember;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

}
