/*
 * Implements a three-level area picker in which a tab strip selects the level (city, district,
 * street) and one RecyclerView shows that level's rows from the shared mRvData list. Rows for a
 * level are fetched with CHDZService.queryChildArea using the parent row's id, then cached in
 * mYwpAddressBean. The tab listener either reads that cache or starts a fetch, and each fetch
 * reply refills the list only if its tab is still selected. Tapping a row records the choice for
 * its level, resets the levels below it, selects the next tab and shows a snackbar whose action
 * calls sure(). sure() passes the deepest chosen name and id to the registered listener, and
 * picking a street calls it at once.
 */
package com.evlerex.zhzz.widget;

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
import com.evlerex.zhzz.utils.DataMap;
import com.evlerex.zhzz.utils.Globals;

import java.util.ArrayList;
import java.util.List;

public class CustomAddressPickerView extends RelativeLayout {
    private static final String TAG = CustomAddressPickerView.class.getSimpleName();
    private Context mContext;
    private RecyclerView mRvList;
    private TabLayout mTabLayout;
    private Snackbar mSnackbar;
    /**
     * Cache of fetched rows per level; a null level means it has to be fetched, which is why
     * choosing a city or district sets the levels below it to null.
     */
    private YwpAddressBean mYwpAddressBean;
    /**
     * The row chosen on each level, null until chosen; onBindViewHolder matches rows against these
     * by id to colour the chosen one.
     */
    private AddressItemBean mSelectCity;
    private AddressItemBean mSelectDistrict;
    private AddressItemBean mSelectStreet;
    private AddressAdapter mAdapter;
    /**
     * Backing list for the adapter, shared by all three tabs; it is cleared and refilled on each
     * tab switch and each fetch reply, so it holds one level's rows at a time.
     */
    private List<AddressItemBean> mRvData;
    private OnAddressPickerSureListener mOnAddressPickerSureListener;
    private int defaultSelectedColor = Color.parseColor("#409EFF");
    private int defaultUnSelectedColor = Color.parseColor("#666666");
    private String defaultCity = "城市";
    private String defaultDistrict = "区县";
    private String defaultStreet = "街道";
    /**
     * Index of the chosen row on each level, used to scroll back to it when its tab is shown
     * again; a new choice on a higher level resets the lower ones to 0.
     */
    private int mSelectCityPosition = 0;
    private int mSelectDistrictPosition = 0;
    private int mSelectStreetPosition = 0;
    /**
     * Runs on each switch to a different tab, not on reselecting the current one. The list is
     * cleared first, so a level still loading, or one whose parent is missing, shows an empty list
     * until a fetch reply fills it.
     */
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            mRvData.clear();
            switch (tab.getPosition()) {
                case 0:
                    // The city level is fetched during init; if that reply has not arrived or
                    // failed, coming back to this tab starts another fetch.
                    if (mYwpAddressBean.getCity() == null) {
                        loadCityData(DataMap.getAreaCode("四川省"));
                    } else {
                        mRvData.addAll(mYwpAddressBean.getCity());
                        mAdapter.notifyDataSetChanged();
                        mRvList.smoothScrollToPosition(mSelectCityPosition);
                    }
                    break;
                case 1:
                    // Without a chosen city there is no parent id to query, so the tab only shows
                    // a toast and stays empty.
                    if (mSelectCity != null) {//判断已选择了城市
                        if (mYwpAddressBean.getDistrict() != null) {
                            mRvData.addAll(mYwpAddressBean.getDistrict());
                        } else {
                            loadDistrictData(mSelectCity.getId());
                        }
                    } else {
                        Toast.makeText(mContext, "请您先选择城市", Toast.LENGTH_SHORT).show();
                    }
                    // This also runs when a fetch was just started; the fetch reply refreshes the
                    // list itself if this tab is still selected.
                    mAdapter.notifyDataSetChanged();
                    mRvList.smoothScrollToPosition(mSelectDistrictPosition);
                    break;
                case 2:
                    if (mSelectCity != null && mSelectDistrict != null) {
                        if (mYwpAddressBean.getStreet() != null) {
                            mRvData.addAll(mYwpAddressBean.getStreet());
                        } else {
                            loadStreetData(mSelectDistrict.getId());
                        }
                    } else {
                        Toast.makeText(mContext, "请您先选择城市和区县", Toast.LENGTH_SHORT).show();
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
     * Name and id of the deepest choice so far; each row tap overwrites both, so after a district
     * is picked they hold the district, not the city.
     */
    private StringBuilder mSelectedAreaName;
    private String mSelectedAreaCode;

    public CustomAddressPickerView(Context context) {
        super(context);
        init(context);
    }

    public CustomAddressPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomAddressPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor ends here. The tabs are added before the listener is registered, so
     * selecting the first tab on add does not run it, and the city fetch below fills that tab
     * instead.
     */
    private void init(Context context) {
        mContext = context;
        mRvData = new ArrayList<>();
        mYwpAddressBean = new YwpAddressBean();
        mSelectedAreaName = new StringBuilder();

        // Inflating with this view as root attaches the layout to it, so rootView is this view and
        // lookups search the inflated layout.
        View rootView = inflate(mContext, R.layout.address_picker_view, this);
        mTabLayout = rootView.findViewById(R.id.tlTabLayout);
        mTabLayout.addTab(mTabLayout.newTab().setText(defaultCity));
        mTabLayout.addTab(mTabLayout.newTab().setText(defaultDistrict));
        mTabLayout.addTab(mTabLayout.newTab().setText(defaultStreet));
        mTabLayout.addOnTabSelectedListener(tabSelectedListener);
        mRvList = rootView.findViewById(R.id.rvList);
        mRvList.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new AddressAdapter();
        mRvList.setAdapter(mAdapter);

        loadCityData(DataMap.getAreaCode("四川省"));
    }

    /**
     * One snackbar per view: the first call creates it with an indefinite duration and shows it,
     * later calls only change its text, so its action keeps calling sure().
     */
    private void showSnackBar(String msg) {
        if (mSnackbar == null) {
            mSnackbar = Snackbar
                    .make(mRvList, msg, Snackbar.LENGTH_INDEFINITE)
                    .setAction(mContext.getString(R.string.dialog_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sure();
                        }
                    });

            mSnackbar.show();
        } else {
            mSnackbar.setText(msg);
        }
    }

    /**
     * Fetches the child areas of areaCode with the access token read at call time; the reply fills
     * the city cache and, while tab 0 is selected, the list.
     */
    private void loadCityData(String areaCode) {
        String accessToken = Globals.getAccessToken().getAccess_token();
        CHDZService.getInstance().queryChildArea(accessToken, areaCode, new CHDZService.onGetAreaCallback() {
            @Override
            public void onSuccess(List<AddressItemBean> items) {
                // The reply replaces the cache, and the rows shown only while the city tab is
                // current.
                mYwpAddressBean.setCity(items);
                if (mTabLayout.getSelectedTabPosition() == 0) {
                    mRvData.clear();
                    mRvData.addAll(mYwpAddressBean.getCity());
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // On failure the cache slot keeps its old value, so if it was null, selecting this
                // tab again retries the fetch.
                Log.e(TAG, "onError: " + throwable);
                Toast.makeText(mContext, mContext.getString(R.string.info_load_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same as loadCityData but fills the district slot and checks tab 1.
     */
    private void loadDistrictData(String areaCode) {
        String accessToken = Globals.getAccessToken().getAccess_token();
        CHDZService.getInstance().queryChildArea(accessToken, areaCode, new CHDZService.onGetAreaCallback() {
            @Override
            public void onSuccess(List<AddressItemBean> items) {
                mYwpAddressBean.setDistrict(items);
                // A reply that arrives after the user moved to another tab only fills the cache.
                if (mTabLayout.getSelectedTabPosition() == 1) {
                    mRvData.clear();
                    mRvData.addAll(mYwpAddressBean.getDistrict());
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Log.e(TAG, "onError: " + throwable);
                Toast.makeText(mContext, mContext.getString(R.string.info_load_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same as loadCityData but fills the street slot and checks tab 2.
     */
    private void loadStreetData(String areaCode) {
        String accessToken = Globals.getAccessToken().getAccess_token();
        CHDZService.getInstance().queryChildArea(accessToken, areaCode, new CHDZService.onGetAreaCallback() {
            @Override
            public void onSuccess(List<AddressItemBean> items) {
                mYwpAddressBean.setStreet(items);
                // A reply that arrives after the user moved to another tab only fills the cache.
                if (mTabLayout.getSelectedTabPosition() == 2) {
                    mRvData.clear();
                    mRvData.addAll(mYwpAddressBean.getStreet());
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Log.e(TAG, "onError: " + throwable);
                Toast.makeText(mContext, mContext.getString(R.string.info_load_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The name buffer is only filled by a row tap, so nothing is passed on until at least one
     * level has been picked; without a listener the choice is dropped.
     */
    private void sure() {
        if (TextUtils.isEmpty(mSelectedAreaName.toString())) {
            Toast.makeText(mContext, mContext.getString(R.string.enter_full_address), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mOnAddressPickerSureListener != null) {
            mOnAddressPickerSureListener.onAreaSelected(mSelectedAreaName.toString(), mSelectedAreaCode);
        }
    }

    public interface OnAddressPickerSureListener {
        void onAreaSelected(String title, String areaCode);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The cached levels are dropped; the tab listener fetches them again when they are shown.
        mYwpAddressBean = new YwpAddressBean();
        // The snackbar is indefinite, so it is dismissed here or it would stay on screen.
        if (mSnackbar != null && mSnackbar.isShown()) {
            mSnackbar.dismiss();
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnAddressPickerSure(OnAddressPickerSureListener addressPickerSure) {
        mOnAddressPickerSureListener = addressPickerSure;
    }

    /**
     * Renders mRvData; which level the rows belong to, and so which chosen row to highlight, is
     * read from the selected tab at bind time.
     */
    class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {


        @NonNull
        @Override
        public AddressAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_address_text, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull AddressAdapter.ViewHolder holder, int position) {
            // Position and tab are captured for the click listener; any change to the list goes
            // through notifyDataSetChanged, which rebinds rows and recaptures both.
            final int adapterPosition = holder.getAdapterPosition();
            final int tabSelectPosition = mTabLayout.getSelectedTabPosition();
            holder.mTitle.setText(mRvData.get(adapterPosition).getText());
            // The colour is reset before matching because a recycled holder keeps the colour of
            // the row it showed before.
            holder.mTitle.setTextColor(defaultUnSelectedColor);
            switch (tabSelectPosition) {
                case 0:
                    if (mRvData.get(adapterPosition) != null && mSelectCity != null) {
                        // Rows are matched by id rather than by reference, since a level fetched
                        // again brings new row objects.
                        if (mRvData.get(adapterPosition).getId().equals(mSelectCity.getId())) {
                            holder.mTitle.setTextColor(defaultSelectedColor);
                        }
                    }
                    break;
                case 1:
                    if (mRvData.get(adapterPosition) != null && mSelectDistrict != null) {
                        if (mRvData.get(adapterPosition).getId().equals(mSelectDistrict.getId())) {
                            holder.mTitle.setTextColor(defaultSelectedColor);
                        }
                    }
                    break;
                case 2:
                    if (mRvData.get(adapterPosition) != null && mSelectStreet != null) {
                        if (mRvData.get(adapterPosition).getId().equals(mSelectStreet.getId())) {
                            holder.mTitle.setTextColor(defaultSelectedColor);
                        }
                    }
                    break;
            }

            holder.mTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (tabSelectPosition) {
                        case 0://选择了城市
                            mSelectCity = mRvData.get(adapterPosition);
                            // Lower levels and the cached districts are cleared before the
                            // district tab is selected, so that tab's listener already sees
                            // position 0 and fetches the districts of this city.
                            mYwpAddressBean.setDistrict(null);
                            mSelectDistrict = null;//重置区县
                            mSelectDistrictPosition = 0;
                            mSelectStreet = null;
                            mSelectStreetPosition = 0;
                            // select() runs the tab listener at once, which clears mRvData and
                            // starts the district fetch for this city.
                            mTabLayout.getTabAt(1).select();
                            mSelectCityPosition = adapterPosition;

                            String title = mContext.getString(R.string.selected_area, mSelectCity.getText());
                            mSelectedAreaCode = mSelectCity.getId();
                            // setLength(0) empties the buffer, so it holds only the newest level's
                            // name, for example the district alone after a district tap.
                            mSelectedAreaName.setLength(0);
                            mSelectedAreaName.append(mSelectCity.getText());
                            showSnackBar(title);
                            break;
                        case 1://选择了区县
                            mSelectDistrict = mRvData.get(adapterPosition);
                            mSelectStreet = null;//重置街道
                            mSelectStreetPosition = 0;
                            // Clearing the street cache before selecting tab 2 makes its listener
                            // fetch the streets of this district instead of reusing the previous
                            // district's.
                            mYwpAddressBean.setStreet(null);
                            mTabLayout.getTabAt(2).select();
                            mSelectDistrictPosition = adapterPosition;

                            title = mContext.getString(R.string.selected_area, mSelectDistrict.getText());
                            mSelectedAreaCode = mSelectDistrict.getId();
                            mSelectedAreaName.setLength(0);
                            mSelectedAreaName.append(mSelectDistrict.getText());
                            showSnackBar(title);
                            break;
                        case 2://选择了街道
                            mSelectStreet = mRvData.get(adapterPosition);
                            // The street tab stays selected, so the list is rebound to move the
                            // highlight to the tapped row.
                            notifyDataSetChanged();
                            mSelectStreetPosition = adapterPosition;

                            title = mContext.getString(R.string.selected_area, mSelectStreet.getText());
                            mSelectedAreaCode = mSelectStreet.getId();
                            mSelectedAreaName.setLength(0);
                            mSelectedAreaName.append(mSelectStreet.getText());
                            showSnackBar(title);

                            // A street is the last level, so it is confirmed straight away rather
                            // than waiting for the snackbar action.
                            sure();
                            break;
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return mRvData.size();
        }

        /**
         * Holds the row's title view; the click listener is set on it in onBindViewHolder.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView mTitle;

            ViewHolder(View itemView) {
                super(itemView);
                mTitle = itemView.findViewById(R.id.itemTvTitle);
            }
        }
    }
}
