/*
 * Lets the user pick an area down a four-level chain, with one TabLayout tab per level and a
 * single RecyclerView whose contents are swapped for the selected tab. Each level's items come
 * from CHDZService.queryChildArea with the parent item's id ("root" at the top) and are cached in
 * mYwpAddressBean, so a tab reuses a loaded list and fetches only when its level is null. Tapping
 * a row records it, clears every lower level and selects the next tab, which loads that level. The
 * last tapped item's name and id are what sure() passes to the listener.
 */
package com.evlerex.zhzz.report;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.AddressItemBean;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.report.bean.YwpAddressBean;
import com.evlerex.zhzz.utils.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * 省、市、区县、街道四级地址选择
 */

public class AddressPickerView extends RelativeLayout {
    private static final String TAG = "AddressPickerView";
    /**
     * Text colour of the row matching the current tab's selection; every other row gets the grey
     * below.
     */
    private int defaultSelectedColor = Color.parseColor("#409EFF");
    private int defaultUnSelectedColor = Color.parseColor("#666666");
    private String defaultProvince = "省份";// 默认值
    private String defaultCity = "城市";
    private String defaultDistrict = "区县";

    private TabLayout mTabLayout;
    private Snackbar mSnackbar;
    /**
     * Per-level cache of fetched lists; a null level means it was never loaded or was cleared
     * because a higher level changed, and the tab listener fetches it again.
     */
    private YwpAddressBean mYwpAddressBean;
    private RecyclerView mRvList;
    private AddressAdapter mAdapter;
    /**
     * Backing list of the adapter, shared by all four tabs: each tab switch clears it and refills
     * it from the cache or from a fetch reply, so it holds one level at a time.
     */
    private List<AddressItemBean> mRvData;

    /**
     * Chosen item per level, null when none; a level's tab only shows its list when every level
     * above it is non-null.
     */
    private AddressItemBean mSelectProvince;
    private AddressItemBean mSelectCity;
    private AddressItemBean mSelectDistrict;
    private String defaultStreet = "街道";
    private AddressItemBean mSelectStreet;

    /**
     * List positions of the chosen items, used to scroll back to them when their tab is shown
     * again; reset to 0 whenever a higher level is picked.
     */
    private int mSelectProvincePosition = 0;
    private int mSelectCityPosition = 0;
    private int mSelectDistrictPosition = 0;
    private int mSelectStreetPosition = 0;
    //选中地址的最低级别的名称
    private StringBuilder mSelectedAreaName;
    //选中地址的最低级别的code
    private String mSelectedAreaCode;
    private OnAddressPickerSureListener mOnAddressPickerSureListener;
    private Context mContext;

    public AddressPickerView(Context context) {
        super(context);
        init(context);
    }

    public AddressPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddressPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors. The adapter and mRvData must exist before
     * loadProvinceData, whose reply fills them. TabLayout selects the first tab added on its own,
     * but the listener is attached only afterwards, so that selection fires no callback and the
     * province list has to be requested here directly.
     */
    private void init(Context context) {
        mContext = context;
        mRvData = new ArrayList<>();
        mYwpAddressBean = new YwpAddressBean();
        mSelectedAreaName = new StringBuilder();

        View view = inflate(mContext, R.layout.address_picker_view, this);
        mTabLayout = view.findViewById(R.id.tlTabLayout);
        // Tab 的数量 = 地址级数
        mTabLayout.addTab(mTabLayout.newTab().setText(defaultProvince));
        mTabLayout.addTab(mTabLayout.newTab().setText(defaultCity));
        mTabLayout.addTab(mTabLayout.newTab().setText(defaultDistrict));
        mTabLayout.addTab(mTabLayout.newTab().setText(defaultStreet));
        mTabLayout.addOnTabSelectedListener(tabSelectedListener);

        mRvList = view.findViewById(R.id.rvList);
        mRvList.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new AddressAdapter();
        mRvList.setAdapter(mAdapter);

        loadProvinceData();
    }

    private void loadProvinceData() {
        //获取省（根据父级Id=root获取）
        String accessToken = Globals.getAccessToken().getAccess_token();
        // Asking for the children of "root" yields the top-level list; the reply is cached
        // whichever tab is shown.
        CHDZService.getInstance().queryChildArea(accessToken, "root", new CHDZService.onGetAreaCallback() {
            @Override
            public void onSuccess(List<AddressItemBean> provinceArea) {
                mYwpAddressBean.setProvince(provinceArea);
                // A reply that arrives after the user moved to another tab only fills the cache.
                if (mTabLayout.getSelectedTabPosition() == 0) {
                    mRvData.clear();
                    mRvData.addAll(mYwpAddressBean.getProvince());
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {
                // On failure the cache level stays null, so the next time this tab is selected the
                // list is requested again.
                Log.e(TAG, "onError: " + e);
                Toast.makeText(mContext, mContext.getString(R.string.info_load_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Creates one indefinite snackbar on first use and afterwards only replaces its text, so each
     * pick updates the same bar; its action runs sure().
     */
    private void showSnackBar(String msg) {
        if (mSnackbar == null) {
            mSnackbar = Snackbar.make(mRvList, msg, Snackbar.LENGTH_INDEFINITE)
                    .setAction(mContext.getString(R.string.dialog_ok), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sure();
                        }
                    });
            mSnackbar.show();
        } else {
            mSnackbar.setText(msg);
        }
    }

    /**
     * Same flow as the province load one level down: parentId is the chosen province's id, and the
     * list is shown only if the city tab is still selected when the reply arrives.
     */
    private void loadCityData(String parentId) {
        // 获取市区（接口参数是父级Id）
        String accessToken = Globals.getAccessToken().getAccess_token();
        CHDZService.getInstance().queryChildArea(accessToken, parentId, new CHDZService.onGetAreaCallback() {
            @Override
            public void onSuccess(List<AddressItemBean> cityArea) {
                mYwpAddressBean.setCity(cityArea);
                // A reply that arrives after the user moved to another tab only fills the cache.
                if (mTabLayout.getSelectedTabPosition() == 1) {
                    mRvData.clear();
                    mRvData.addAll(mYwpAddressBean.getCity());
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "onError: " + e);
                Toast.makeText(mContext, mContext.getString(R.string.info_load_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * District level of the same flow, keyed by the chosen city's id and shown only while tab 2 is
     * selected.
     */
    private void loadDistrictData(String parentId) {
        // 获取县区
        String accessToken = Globals.getAccessToken().getAccess_token();
        CHDZService.getInstance().queryChildArea(accessToken, parentId, new CHDZService.onGetAreaCallback() {
            @Override
            public void onSuccess(List<AddressItemBean> districtArea) {
                mYwpAddressBean.setDistrict(districtArea);
                // A reply that arrives after the user moved to another tab only fills the cache.
                if (mTabLayout.getSelectedTabPosition() == 2) {
                    mRvData.clear();
                    mRvData.addAll(mYwpAddressBean.getDistrict());
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "onError: " + e);
                Toast.makeText(mContext, mContext.getString(R.string.info_load_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Street level of the same flow, keyed by the chosen district's id and shown only while tab 3
     * is selected.
     */
    private void loadStreetData(String parentId) {
        // 获取乡镇
        String accessToken = Globals.getAccessToken().getAccess_token();
        CHDZService.getInstance().queryChildArea(accessToken, parentId, new CHDZService.onGetAreaCallback() {
            @Override
            public void onSuccess(List<AddressItemBean> streetArea) {
                mYwpAddressBean.setStreet(streetArea);
                // A reply that arrives after the user moved to another tab only fills the cache.
                if (mTabLayout.getSelectedTabPosition() == 3) {
                    mRvData.clear();
                    mRvData.addAll(mYwpAddressBean.getStreet());
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "onError: " + e);
                Toast.makeText(mContext, mContext.getString(R.string.info_load_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 点击确定时的操作
     */
    private void sure() {
        // 返回给Activity
        if (TextUtils.isEmpty(mSelectedAreaName.toString())) {
            // mSelectedAreaName holds only the name of the most recently tapped level, so it is
            // empty only before the first tap; confirming then just shows a prompt and reports
            // nothing.
            Toast.makeText(mContext, mContext.getString(R.string.enter_full_address), Toast.LENGTH_SHORT).show();
            return;
        }
        // The listener gets the lowest picked level alone: after tapping a province and then a
        // city, it receives the city's name and the city's id, not both levels.
        if (mOnAddressPickerSureListener != null) {
            mOnAddressPickerSureListener.onAreaSelected(mSelectedAreaName.toString(), mSelectedAreaCode);
        }
    }

    /**
     * Runs whenever a tab becomes selected, by the user or by the adapter calling select() after a
     * pick. It empties the list first, then shows the level's cache or requests it; levels 1 to 3
     * require every higher selection, otherwise a toast appears and the list stays empty.
     */
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            mRvData.clear();
            switch (tab.getPosition()) {
                case 0:
                    // 省
                    if (mYwpAddressBean.getProvince() == null) {
                        // The province cache is null before the first reply, after a failed load,
                        // or after detach, so the top level is requested again.
                        loadProvinceData();
                    } else {
                        mRvData.addAll(mYwpAddressBean.getProvince());
                        mAdapter.notifyDataSetChanged();
                        mRvList.smoothScrollToPosition(mSelectProvincePosition);
                    }
                    break;
                case 1:
                    // 市
                    if (mSelectProvince != null) {
                        if (mYwpAddressBean.getCity() != null) {
                            mRvData.addAll(mYwpAddressBean.getCity());
                        } else {
                            // The list is left empty here and filled by the reply's callback if
                            // this tab is still selected then.
                            loadCityData(mSelectProvince.getId());
                        }
                    } else {
                        Toast.makeText(mContext, "请您先选择省份", Toast.LENGTH_SHORT).show();

                    }
                    // Notified on every branch so the cleared list is drawn empty when the data is
                    // not yet there or a higher level is missing.
                    mAdapter.notifyDataSetChanged();
                    mRvList.smoothScrollToPosition(mSelectCityPosition);
                    break;
                case 2:
                    // 县
                    // 判断省与市一级是否为空
                    if (mSelectProvince != null && mSelectCity != null) {
                        // Both province and city must be chosen; the district cache always belongs
                        // to the chosen city, because tapping a city nulls it.
                        if (mYwpAddressBean.getDistrict() != null) {
                            mRvData.addAll(mYwpAddressBean.getDistrict());
                        } else {
                            loadDistrictData(mSelectCity.getId());
                        }
                    } else {
                        Toast.makeText(mContext, "请您先选择省份与城市", Toast.LENGTH_SHORT).show();
                    }

                    mAdapter.notifyDataSetChanged();
                    mRvList.smoothScrollToPosition(mSelectDistrictPosition);
                    break;
                case 3:
                    // 乡镇
                    // 判断省、市与县一级是否为空
                    if (mSelectProvince != null && mSelectCity != null && mSelectDistrict != null) {
                        if (mYwpAddressBean.getStreet() != null) {
                            mRvData.addAll(mYwpAddressBean.getStreet());
                        } else {
                            loadStreetData(mSelectDistrict.getId());
                        }
                    } else {
                        Toast.makeText(mContext, "请您先选择省份与城市", Toast.LENGTH_SHORT).show();
                    }

                    mAdapter.notifyDataSetChanged();
                    mRvList.smoothScrollToPosition(mSelectStreetPosition);
                    break;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Renders mRvData as plain text rows and turns each tap into a selection for the level of the
     * current tab.
     */
    class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_address_text, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int bindPosition) {
            // Position and tab are read at bind time and captured by the click listener below, so
            // a row's tap acts on the level that was shown when it was bound.
            int position = holder.getAdapterPosition();
            int tabSelectPosition = mTabLayout.getSelectedTabPosition();
            holder.mTitle.setText(mRvData.get(position).getText());
            // Colour is reset before the checks because recycled holders may still carry the
            // highlight from an earlier row.
            holder.mTitle.setTextColor(defaultUnSelectedColor);
            switch (tabSelectPosition) {
                case 0:
                    if (mRvData.get(position) != null && mSelectProvince != null) {
                        // Rows are matched to the selection by id, not by object identity, so a
                        // list fetched again still highlights the chosen item.
                        if (mRvData.get(position).getId().equals(mSelectProvince.getId())) {
                            holder.mTitle.setTextColor(defaultSelectedColor);
                        }
                    }
                    break;
                case 1:
                    if (mRvData.get(position) != null && mSelectCity != null) {
                        if (mRvData.get(position).getId().equals(mSelectCity.getId())) {
                            holder.mTitle.setTextColor(defaultSelectedColor);
                        }
                    }
                    break;
                case 2:
                    if (mRvData.get(position) != null && mSelectDistrict != null) {
                        if (mRvData.get(position).getId().equals(mSelectDistrict.getId())) {
                            holder.mTitle.setTextColor(defaultSelectedColor);
                        }
                    }
                    break;
                case 3:
                    if (mRvData.get(position) != null && mSelectStreet != null) {
                        if (mRvData.get(position).getId().equals(mSelectStreet.getId())) {
                            holder.mTitle.setTextColor(defaultSelectedColor);
                        }
                    }
                    break;
            }
            holder.mTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (tabSelectPosition) {
                        case 0:
                            // A province tap wipes all three lower levels (cache, selection and
                            // remembered position) before selecting tab 1; select() runs
                            // onTabSelected at once, which then finds the city cache null and
                            // fetches the new province's cities instead of showing the old ones.
                            mSelectProvince = mRvData.get(position);
                            // 上级变化后清空下级缓存
                            mYwpAddressBean.setCity(null);
                            mYwpAddressBean.setDistrict(null);
                            mYwpAddressBean.setStreet(null);
                            mSelectCity = null;
                            mSelectCityPosition = 0;
                            mSelectDistrict = null;
                            mSelectDistrictPosition = 0;
                            mSelectStreet = null;
                            mSelectStreetPosition = 0;
                            mTabLayout.getTabAt(1).setText(defaultCity);
                            mTabLayout.getTabAt(2).setText(defaultDistrict);
                            mTabLayout.getTabAt(3).setText(defaultStreet);
                            mTabLayout.getTabAt(1).select();
                            mSelectProvincePosition = position;
                            String provinceInfo = mContext.getString(R.string.selected_area, mSelectProvince.getText());
                            mSelectedAreaCode = mSelectProvince.getId();
                            // The name buffer is replaced, not appended to, so it holds just this
                            // item's name.
                            mSelectedAreaName.setLength(0);
                            mSelectedAreaName.append(mSelectProvince.getText());
                            showSnackBar(provinceInfo);
                            break;
                        case 1:
                            // A city tap clears only district and street, keeping the province
                            // list and choice, then moves to tab 2, which fetches that city's
                            // districts.
                            mSelectCity = mRvData.get(position);
                            // 上级变化后清空下级缓存
                            mYwpAddressBean.setDistrict(null);
                            mYwpAddressBean.setStreet(null);
                            mSelectDistrict = null;
                            mSelectDistrictPosition =0;
                            mSelectStreet = null;
                            mSelectStreetPosition = 0;
                            mTabLayout.getTabAt(2).select();
                            mSelectCityPosition = position;
                            String cityInfo = mContext.getString(R.string.selected_area, mSelectCity.getText());
                            mSelectedAreaCode = mSelectCity.getId();
                            mSelectedAreaName.setLength(0);
                            mSelectedAreaName.append(mSelectCity.getText());
                            showSnackBar(cityInfo);
                            break;
                        case 2:
                            // A district tap clears only the street level and moves to tab 3.
                            mSelectDistrict = mRvData.get(position);
                            // 上级变化后清空下级缓存
                            mYwpAddressBean.setStreet(null);
                            mSelectStreet= null;
                            mSelectStreetPosition = 0;
                            mTabLayout.getTabAt(3).select();
                            mSelectDistrictPosition = position;
                            String districtInfo = mContext.getString(R.string.selected_area, mSelectDistrict.getText());
                            mSelectedAreaCode = mSelectDistrict.getId();
                            mSelectedAreaName.setLength(0);
                            mSelectedAreaName.append(mSelectDistrict.getText());
                            showSnackBar(districtInfo);
                            break;
                        case 3:
                            // The street is the last level, so no tab changes; the adapter is
                            // notified directly to move the highlight to this row, and the pick is
                            // confirmed at once through sure().
                            mSelectStreet = mRvData.get(position);
                            notifyDataSetChanged();
                            mSelectStreetPosition = position;
                            String streetInfo = mContext.getString(R.string.selected_area, mSelectStreet.getText());
                            mSelectedAreaCode = mSelectStreet.getId();
                            mSelectedAreaName.setLength(0);
                            mSelectedAreaName.append(mSelectStreet.getText());
                            showSnackBar(streetInfo);
                            sure();
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mRvData.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView mTitle;

            ViewHolder(View itemView) {
                super(itemView);
                mTitle = itemView.findViewById(R.id.itemTvTitle);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The cached levels are dropped; the tab listener fetches them again when they are shown.
        mYwpAddressBean = new YwpAddressBean();
        // Only the cache is reset on detach; the selections, name and code stay, and the snackbar
        // is dismissed if it is still on screen.
        if (mSnackbar != null && mSnackbar.isShown()) {
            mSnackbar.dismiss();
        }
    }

    public void setOnAddressPickerSure(OnAddressPickerSureListener onAddressPickerSureListener) {
        this.mOnAddressPickerSureListener = onAddressPickerSureListener;
    }

    public interface OnAddressPickerSureListener {
        /**
         * address is the name of the lowest level picked so far and code is that item's id, both
         * taken from the last tapped row.
         */
        void onAreaSelected(String address, String code);
    }
}
