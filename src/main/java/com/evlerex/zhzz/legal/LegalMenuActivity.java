/*
 * Shows a three-column grid of seven law categories. getLegalInfo builds each entry from its id,
 * with a localized name and an icon. initView fills the adapter in a fixed order and attaches a
 * click listener. For every id, that listener only shows a toast naming the chosen category and
 * its id.
 */
package com.evlerex.zhzz.legal;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;
import com.evlerex.zhzz.legal.adapter.LegalGridAdapter;

import java.util.ArrayList;

/**
 * The ids 0 to 6 act both as list entries and as switch keys in getLegalInfo. Adding a category
 * therefore takes a constant, a case there and an add call in initView.
 */
public class LegalMenuActivity extends BaseActivity {

    //婚姻
    private static final int LAW_OF_MARRIAGE = 0;
    //继承
    private static final int LAW_OF_INHERITANCE = 1;
    //劳动
    private static final int LAW_OF_LABOUR = 2;
    //合同
    private static final int LAW_OF_CONTRACT = 3;
    //民事
    private static final int LAW_OF_CIVIL = 4;
    //刑法
    private static final int LAW_OF_CRIMINAL = 5;
    //治安
    private static final int LAW_OF_PUBLIC_SECURITY = 6;

    @Override
    public int getLayoutId() {
        return R.layout.activity_legal_menu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // With a span count of 3, the seven entries fill two full rows plus one item on a third
        // row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        RecyclerView recyclerView = findViewById(R.id.rv_legal);
        recyclerView.setLayoutManager(layoutManager);

        LegalGridAdapter adapter = new LegalGridAdapter();
        // mLegalClickListener is a field initializer, so it is already assigned when the
        // constructor finishes and is not null here.
        adapter.setOnLegalClickListener(mLegalClickListener);

        ArrayList<LegalGridAdapter.LegalInfo> list = new ArrayList<>();
        list.add(getLegalInfo(LAW_OF_MARRIAGE));
        list.add(getLegalInfo(LAW_OF_INHERITANCE));
        list.add(getLegalInfo(LAW_OF_LABOUR));
        list.add(getLegalInfo(LAW_OF_CONTRACT));
        list.add(getLegalInfo(LAW_OF_CIVIL));
        list.add(getLegalInfo(LAW_OF_CRIMINAL));
        list.add(getLegalInfo(LAW_OF_PUBLIC_SECURITY));
        adapter.setLegalList(list);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 注册点击响应函数
     */
    private LegalGridAdapter.onLegalClickListener mLegalClickListener = new LegalGridAdapter
            .onLegalClickListener() {
        @Override
        public void onServiceClick(int serviceId,  LegalGridAdapter.LegalInfo legalInfo) {
            // The switch holds only a default branch, so every id, including all seven above,
            // takes the same toast path.
            switch (serviceId) {
                //其他服务点击事件
                default:
                    // For example, tapping the labour entry shows "查看" followed by its localized
                    // name and ", ServiceId = 2".
                    Toast.makeText(LegalMenuActivity.this, "查看" + legalInfo.serviceName + ", ServiceId = " + serviceId, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 服务除了初始化服务Id，服务图标之外，还需要初始化服务对应的名称
     * @param serviceId 服务Id
     * @return 服务信息
     */
    private LegalGridAdapter.LegalInfo getLegalInfo(int serviceId) {
        LegalGridAdapter.LegalInfo legalInfo = new LegalGridAdapter.LegalInfo();
        // The id is set before the switch, so an unknown id still yields an entry with that id but
        // with serviceName and resId left unassigned.
        legalInfo.serviceId = serviceId;

        switch (serviceId) {
            case LAW_OF_MARRIAGE:
                legalInfo.serviceName = getString(R.string.legal_law_marriage);
                legalInfo.resId = R.mipmap.icon_law_marriage;
                break;
            case LAW_OF_INHERITANCE:
                legalInfo.serviceName = getString(R.string.legal_law_inheritance);
                legalInfo.resId = R.mipmap.icon_law_inheritance;
                break;
            case LAW_OF_LABOUR:
                legalInfo.serviceName = getString(R.string.legal_law_labour);
                legalInfo.resId = R.mipmap.icon_law_labour;
                break;
            case LAW_OF_CONTRACT:
                legalInfo.serviceName = getString(R.string.legal_law_contract);
                legalInfo.resId = R.mipmap.icon_law_contract;
                break;
            case LAW_OF_CIVIL:
                legalInfo.serviceName = getString(R.string.legal_law_civil);
                legalInfo.resId = R.mipmap.icon_law_civil;
                break;
            case LAW_OF_CRIMINAL:
                legalInfo.serviceName = getString(R.string.legal_law_criminal);
                legalInfo.resId = R.mipmap.icon_law_criminal;
                break;
            case LAW_OF_PUBLIC_SECURITY:
                legalInfo.serviceName = getString(R.string.legal_law_public_security);
                legalInfo.resId = R.mipmap.icon_public_security;
                break;
            // No grid entry uses an id outside 0 to 6, so this branch is only reached if another
            // caller passes such an id.
            default:
                break;
        }

        return  legalInfo;
    }

}
