/*
 * Lets the user pick an authorized area by walking three tabs. At construction it fetches the
 * top-level authorized areas and caches them under tab 0 of mTabLists. A tap on an item does one
 * of two things. If the item isn't authorized, its embedded children move to the next tab. If it
 * is authorized, it becomes mSelectedAreaItem, is offered through a snackbar, and its sub-areas
 * are fetched from the service into the next tab. Tab changes only swap which cached list the
 * adapter shows. The pick reaches OnAddressPickerSureListener through sure(), the snackbar's OK
 * action, or a tap on the last tab.
 */
package com.evlerex.zhzz.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.AuthAreaItemBean;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.utils.DialogUtils;
import com.evlerex.zhzz.utils.Globals;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A three-level area picker with city, district and street tabs. mTabLists holds the list for
 * each tab position. Selecting a tab with no cached list shows an empty list and a hint to pick
 * the parent first.
 */
public class AuthAddressPickerView extends RelativeLayout {
  private static final String TAG = "AuthAddressPickerView";
  private TabLayout mTabLayout;
  private RecyclerView mRvList;
  private AddressAdapter mAdapter;
  private Context mContext;
  private List<AuthAreaItemBean> mAreaList;
  private AuthAreaItemBean mSelectedAreaItem;
  private Dialog mLoadingDialog;
  private OnAddressPickerSureListener mOnAddressPickerSureListener;
  private Snackbar mSnackbar;

  /**
   * Every constructor ends in init, which reads Globals.getAccessToken() and starts the city
   * request at once.
   */
  public AuthAddressPickerView(Context context) {
    super(context);
    init(context);
  }

  public AuthAddressPickerView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public AuthAddressPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  /**
   * These field initializers, like those of mTabLists and tabSelectedListener, run after super()
   * and before the constructor calls init, so init and its callbacks can use them although they
   * are declared further down.
   */
  private int defaultSelectedColor = Color.parseColor("#409EFF");
  private int defaultUnSelectedColor = Color.parseColor("#666666");

  private void init(Context context) {
    mContext = context;
    mAreaList = new ArrayList<>();
    // Inflating with this as root attaches the layout, so view is this view, and the tab and list
    // views are looked up inside it.
    View view = LayoutInflater.from(mContext).inflate(R.layout.address_picker_view, this);
    mTabLayout = view.findViewById(R.id.tlTabLayout);
    mTabLayout.addTab(
        mTabLayout.newTab().setText(mContext.getString(R.string.picker_select_city)));
    mTabLayout.addTab(
        mTabLayout.newTab().setText(mContext.getString(R.string.picker_select_district)));
    mTabLayout.addTab(
        mTabLayout.newTab().setText(mContext.getString(R.string.picker_select_street)));
    // Registered only after the three tabs are added, so adding the first tab, which selects it,
    // does not run onTabSelected against the still empty cache.
    mTabLayout.addOnTabSelectedListener(tabSelectedListener);
    mRvList = view.findViewById(R.id.rvList);
    mRvList.setLayoutManager(new LinearLayoutManager(context));
    mAdapter = new AddressAdapter();
    mRvList.setAdapter(mAdapter);
    // The result arrives asynchronously; until then tab 0 shows only the footer row.
    loadCityData(Globals.getAccessToken().getUuid());
  }

  /**
   * The snackbar is built once and afterwards relabelled and shown again, since its OK action
   * dismisses it. The action confirms mSelectedAreaItem, which its only caller sets before calling
   * this.
   */
  private void showSnackBar(String msg) {
    if (mSnackbar == null) {
      mSnackbar = Snackbar.make(mRvList, msg,
          Snackbar.LENGTH_INDEFINITE).setAction(mContext.getString(R.string.dialog_ok),
          new OnClickListener() {
            @Override
            public void onClick(View v) {
              sure();
            }
          });
      mSnackbar.show();
    } else {
      mSnackbar.setText(msg);
      mSnackbar.show();
    }
  }

  /**
   * Reports the last authorized area picked, as the snackbar's OK action does; with none picked
   * yet it only asks for one.
   */
  public void sure() {
    if (mSelectedAreaItem == null) {
      Toast.makeText(mContext, mContext.getString(R.string.please_select_area),
          Toast.LENGTH_SHORT).show();
    } else if (mOnAddressPickerSureListener != null) {
      mOnAddressPickerSureListener
          .onAreaSelected(mSelectedAreaItem.getAreaName(), mSelectedAreaItem.getId());
    }
  }

  private void loadCityData(String uuid) {
    String token = Globals.getAccessToken().getAccess_token();
    CHDZService.getInstance().queryAuthArea(token, uuid,
        new CHDZService.onRequestCallback<List<AuthAreaItemBean>>() {
          @Override
          public void onSuccess(List<AuthAreaItemBean> data) {
            mAreaList = data;
            // Shown only while the city tab is current, and stored under it whichever tab the
            // user has moved to meanwhile.
            if (mTabLayout.getSelectedTabPosition() == 0) {
              mAdapter.setList(mAreaList);
              mAdapter.notifyDataSetChanged();
            }
            mTabLists.put(0, mAreaList);
          }

          @Override
          public void onError(Throwable e) {
            Log.e(TAG, "onError: " + e);
            Toast.makeText(mContext, mContext.getString(R.string.info_load_failed),
                Toast.LENGTH_SHORT).show();
          }
        });
  }

  /**
   * Keyed by tab position: 0 city, 1 district, 2 street. A missing key means that level has not
   * been reached from the current parent.
   */
  private SparseArray<List<AuthAreaItemBean>> mTabLists = new SparseArray<>();

  TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
      // SparseArray returns null for a position with no list, which leads to the branch that
      // empties the adapter.
      List<AuthAreaItemBean> list = mTabLists.get(tab.getPosition());
      if (list != null) {
        mAdapter.setList(list);
        mAdapter.notifyDataSetChanged();
      } else {
        mAdapter.setList(new ArrayList<AuthAreaItemBean>());
        mAdapter.notifyDataSetChanged();
        Toast.makeText(mContext, mContext.getString(R.string.toast_select_parent_area),
            Toast.LENGTH_SHORT).show();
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
   * Fetches the children of an authorized area. On success they are cached under the tab after the
   * one the area was picked on, and that tab is selected, so onTabSelected shows them.
   */
  private void loadSubArea(String areaId) {
    // Computed before the request, so the result lands one level below the tab the item was picked
    // on even if the user switches tabs while waiting. The only caller runs this when the current
    // tab is not the last, so index is at most the last position and getTabAt does not return null
    // here.
    final int index = mTabLayout.getSelectedTabPosition() + 1;
    String token = Globals.getAccessToken().getAccess_token();
    showDialog(mContext.getString(R.string.video_buffering));
    CHDZService.getInstance().querySubAreaInfo(token, areaId,
        new CHDZService.onRequestCallback<List<AuthAreaItemBean>>() {
          @Override
          public void onSuccess(List<AuthAreaItemBean> data) {
            cancelDialog();
            mAreaList = data;
            mTabLists.put(index, mAreaList);
            TabLayout.Tab tab = mTabLayout.getTabAt(index);
            // Selecting the tab lets onTabSelected read the list just cached and show it.
            Objects.requireNonNull(tab).select();
          }

          @Override
          public void onError(Throwable e) {
            cancelDialog();
            Log.e(TAG, "onError: " + e);
            Toast.makeText(mContext, mContext.getString(R.string.info_load_failed),
                Toast.LENGTH_SHORT).show();
          }
        });
  }

  public void showDialog(String msg) {
    // Keeps a second loading dialog from being created while one is still showing.
    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
      return;
    }
    mLoadingDialog = DialogUtils.createLoadingDialog(mContext, msg);
  }

  public void cancelDialog() {
    if (mLoadingDialog != null) {
      // The reference is kept, but a cancelled dialog is no longer showing, so the next showDialog
      // builds a new one.
      mLoadingDialog.cancel();
    }
  }

  private void onAreaItemClick(AuthAreaItemBean bean) {
    int tabCount = mTabLayout.getTabCount();
    int index = mTabLayout.getSelectedTabPosition();
    // With three tabs, only taps on tabs 0 and 1 go down a level; a tap on the street tab reports
    // that area straight to the listener.
    if (index < tabCount - 1) {
      // A new pick here makes the lists of the levels below the next one stale.
      for (int level = index + 2; level < tabCount; level++) {
        mTabLists.remove(level);
      }
      if (!bean.isAuth()) {
        // Children share the item's JSON shape, so convert them through Gson
        List<AuthAreaItemBean.ChildrenBean> beanList = bean.getChildren();
        // serializeNulls keeps null fields in the JSON, which a plain Gson then reads back as
        // AuthAreaItemBean.
        Gson gson = new GsonBuilder().serializeNulls().create();
        String json = gson.toJson(beanList);
        List<AuthAreaItemBean> list = new Gson().fromJson(json,
            new TypeToken<List<AuthAreaItemBean>>() {}.getType());

        int nextIndex = index + 1;
        mTabLists.put(nextIndex, list);
        TabLayout.Tab tab = mTabLayout.getTabAt(nextIndex);
        Objects.requireNonNull(tab).select();
      } else {
        String msg = mContext.getString(R.string.selected_area, bean.getAreaName());
        // The authorized item becomes the pick that sure() reports while its sub-areas still load,
        // so the user can confirm this level or go deeper.
        mSelectedAreaItem = bean;
        showSnackBar(msg);
        loadSubArea(bean.getId());
      }
    } else {
      Log.e(TAG, "reach the end of selected subarea");
      if (mOnAddressPickerSureListener != null) {
        mOnAddressPickerSureListener
            .onAreaSelected(bean.getAreaName(), bean.getId());
      }
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // The snackbar is indefinite and would otherwise stay up after the picker leaves the window.
    if (mSnackbar != null && mSnackbar.isShown()) {
      mSnackbar.dismiss();
    }
  }

  class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {
    private List<AuthAreaItemBean> mList;

    AddressAdapter() {
      mList = new ArrayList<>();
    }

    public void setList(List<AuthAreaItemBean> list) {
      // The list is held by reference, not copied; every caller follows with notifyDataSetChanged.
      mList = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      // Type 0 is an area row and type 1 the footer, as getItemViewType assigns them.
      if (viewType == 0) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_address_text,
            parent, false));
      } else {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_footer_view,
            parent, false));
      }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
      // The footer position has no bean behind it, so binding stops there; with 3 areas, positions
      // 0 to 2 are bound and 3 is the footer.
      int index = holder.getAdapterPosition();
      if (index == getItemCount() - 1) {
        return;
      }

      final AuthAreaItemBean bean = mList.get(index);
      holder.mTitle.setText(bean.getAreaName());
      if (bean.isSelected()) {
        holder.mTitle.setTextColor(defaultSelectedColor);
      } else {
        holder.mTitle.setTextColor(defaultUnSelectedColor);
      }
      holder.mTitle.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // Clears the flag on every row of the current list first, so at most one row is marked
          // selected; rows are not rebound here, so colours change when the list is next rebound.
          clearSelected();
          bean.setSelected(true);
          onAreaItemClick(bean);
        }
      });
    }

    @Override
    public int getItemViewType(int position) {
      if (position == getItemCount() - 1) {
        return 1;
      } else {
        return 0;
      }
    }

    @Override
    public int getItemCount() {
      // One extra row for the footer, so an empty list still shows the footer alone.
      return mList.size() + 1;
    }

    private void clearSelected() {
      for (AuthAreaItemBean bean : mList) {
        bean.setSelected(false);
      }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
      TextView mTitle;

      ViewHolder(View itemView) {
        super(itemView);
        mTitle = itemView.findViewById(R.id.itemTvTitle);
      }
    }
  }

  public void setOnAddressPickerSure(
      OnAddressPickerSureListener listener) {
    mOnAddressPickerSureListener = listener;
  }

  public interface OnAddressPickerSureListener {
    /**
     * areaId carries the area's getId() value.
     */
    void onAreaSelected(String areaName, String areaId);
  }
}
