/*
 * Lets the user walk the organisation tree one level at a time and tick members, keeping the ticks
 * across levels. onCreate seeds mSelected from the incoming "map" extra and loads the top level. A
 * row click pushes onto mPath and back pops from it; both then call loadOrg, whose callbacks hand
 * the results to show. show rebuilds the rows and marks each member that mSelected holds. Checkbox
 * changes write straight into mSelected, which the OK view returns.
 */
package com.evlerex.zhzz.conference;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.NewOrgMember;
import com.evlerex.rxjava.bean.OrgInfo;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;
import com.evlerex.zhzz.conference.adapter.OrgInfoAdapter;
import com.evlerex.zhzz.utils.Globals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks conference participants from the org tree. An organisation row opens that organisation
 * (its sub-organisations, then its members); back goes up one level. The members already chosen
 * come in as the "map" extra, and OK returns the whole choice the same way: id → member.
 */
public class SelectContactsActivity extends BaseActivity implements View.OnClickListener,
        OrgInfoAdapter.OnItemClickListener, OrgInfoAdapter.OnCheckedChangeListener {

    /**
     * Organisation id sent to queryOrgInfo in place of a real org id when the top level is shown.
     */
    private static final String ROOT_DEPT = "root";
    /**
     * Row types written into OrgInfoAdapter.Organization by show; only TYPE_MEMBER rows affect
     * mSelected.
     */
    private static final int TYPE_ORG = 0;
    private static final int TYPE_MEMBER = 1;

    private TextView mTvTitle;
    private OrgInfoAdapter mAdapter;
    /**
     * The organisations opened from the top down; empty at the top level.
     */
    private final List<OrgInfo> mPath = new ArrayList<>();
    /**
     * Keyed by member id, so ticking the same member twice leaves one entry. It outlives
     * navigation, so members ticked on one level still show checked when that level is opened
     * again.
     */
    private final HashMap<String, NewOrgMember.ContentBean> mSelected = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The extra is read as a plain Object. Only values that are ContentBean are kept, and each
        // is re-keyed by its own getId(), so the incoming keys do not matter.
        Object map = extras == null ? null : extras.get("map");
        if (map instanceof Map) {
            for (Object value : ((Map<?, ?>) map).values()) {
                if (value instanceof NewOrgMember.ContentBean) {
                    NewOrgMember.ContentBean member = (NewOrgMember.ContentBean) value;
                    mSelected.put(member.getId(), member);
                }
            }
        }
        // loadOrg sets mTvTitle and the dialog, so the views from initView must already exist
        // here.
        loadOrg(null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_contacts;
    }

    @Override
    protected void initView() {
        mTvTitle = findViewById(R.id.tv_title);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_sub_title).setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.rv_org_info);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new OrgInfoAdapter(this);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnCheckedChangeListener(this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_sub_title:
                Intent data = new Intent();
                // HashMap is Serializable, so the whole selection travels as one extra under the
                // same key it came in with.
                data.putExtra("map", mSelected);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Example: with mPath [A, B], back removes B and reloads A; with [A], it removes A and
        // reloads the top level; only an empty path leaves the screen.
        if (mPath.isEmpty()) {
            super.onBackPressed();
        } else {
            mPath.remove(mPath.size() - 1);
            loadOrg(mPath.isEmpty() ? null : mPath.get(mPath.size() - 1));
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The clicked row's organisation becomes the new deepest level before it is loaded.
        OrgInfo org = mAdapter.getList().get(position).getOrgInfo();
        mPath.add(org);
        loadOrg(org);
    }

    @Override
    public void onCheckedChanged(boolean isChecked, int position) {
        OrgInfoAdapter.Organization row = mAdapter.getList().get(position);
        // Checkbox changes on organisation rows never reach mSelected.
        if (row.getType() == TYPE_ORG) {
            return;
        }
        NewOrgMember.ContentBean member = row.getOrgMember();
        if (isChecked) {
            mSelected.put(member.getId(), member);
        } else {
            mSelected.remove(member.getId());
        }
    }

    /**
     * Shows the sub-organisations of org (null = the top level), followed by its members.
     */
    private void loadOrg(final OrgInfo org) {
        mTvTitle.setText(org == null ? getString(R.string.select_contacts_title) : org.getText());
        final String token = Globals.getAccessToken().getAccess_token();
        showDialog(getString(R.string.dialog_searching));
        // Sub-organisations are fetched first. Members are fetched only after that succeeds and
        // only below the top level, so the top level lists organisations alone.
        CHDZService.getInstance().queryOrgInfo(token, org == null ? ROOT_DEPT : org.getId(),
                new CHDZService.onRequestCallback<List<OrgInfo>>() {
                    @Override
                    public void onSuccess(final List<OrgInfo> orgs) {
                        if (org == null) {
                            show(orgs, null);
                            return;
                        }
                        HashMap<String, String> params = new HashMap<>();
                        params.put("access_token", token);
                        params.put("orgId", org.getId());
                        // Up to 1000 members are asked for in this one request.
                        params.put("size", "1000");
                        CHDZService.getInstance().newQueryOrgMembers(params, new CHDZService.onRequestCallback<NewOrgMember>() {
                            @Override
                            public void onSuccess(NewOrgMember members) {
                                // Both lists are shown together, so the rows change only when both
                                // requests succeed; either failure goes to loadFailed and the old
                                // rows stay.
                                show(orgs, members.getContent());
                            }

                            @Override
                            public void onError(Throwable e) {
                                loadFailed();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadFailed();
                    }
                });
    }

    /**
     * Rows are organisations first, then members; a null list adds none. The checkbox state of
     * each member comes from mSelected, not from the server.
     */
    private void show(List<OrgInfo> orgs, List<NewOrgMember.ContentBean> members) {
        cancelDialog();
        List<OrgInfoAdapter.Organization> rows = new ArrayList<>();
        if (orgs != null) {
            for (OrgInfo orgInfo : orgs) {
                OrgInfoAdapter.Organization row = new OrgInfoAdapter.Organization();
                row.setType(TYPE_ORG);
                row.setOrgInfo(orgInfo);
                rows.add(row);
            }
        }
        if (members != null) {
            for (NewOrgMember.ContentBean member : members) {
                OrgInfoAdapter.Organization row = new OrgInfoAdapter.Organization();
                row.setType(TYPE_MEMBER);
                row.setOrgMember(member);
                row.setChecked(mSelected.containsKey(member.getId()));
                rows.add(row);
            }
        }
        mAdapter.setList(rows);
        // The whole list is replaced, so a full refresh is needed rather than item-level
        // notifications.
        mAdapter.notifyDataSetChanged();
    }

    private void loadFailed() {
        // Closes the dialog opened in loadOrg but keeps the current rows and mPath.
        cancelDialog();
        Toast.makeText(this, getString(R.string.info_load_failed), Toast.LENGTH_LONG).show();
    }
}
