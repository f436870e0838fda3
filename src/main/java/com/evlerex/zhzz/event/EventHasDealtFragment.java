/*
 * Shows the user's finished events as a paged list and lets them receive or refuse items still
 * waiting to be received. LoadMoreAdapterWrapper wraps EventListAdapter and calls onLoad for each
 * page. onLoad queries CHDZService with eventStatus "end", appends the results, and updates both
 * the wrapper's page state and the second tab's count in EventMainActivity. Clicking an eligible
 * row opens a dialog whose choice is sent as a JSON DisposeEvent, and a successful update
 * refreshes the list.
 */
package com.evlerex.zhzz.event;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.AccessToken;
import com.evlerex.rxjava.bean.EventListBean;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.event.adapter.BaseAdapter;
import com.evlerex.zhzz.event.adapter.EventListAdapter;
import com.evlerex.zhzz.event.adapter.LoadMoreAdapterWrapper;
import com.evlerex.zhzz.event.bean.DisposeEvent;
import com.evlerex.zhzz.utils.Globals;
import com.google.gson.Gson;

import java.util.HashMap;

public class EventHasDealtFragment extends Fragment implements
        LoadMoreAdapterWrapper.OnLoadListener, BaseAdapter.onClickListener {

    private static final String TAG = "EventHasDealtFragment";
    private EventListAdapter mAdapter;
    private LoadMoreAdapterWrapper mLoadMoreAdapter;
    /**
     * Captured in onCreateView and used for the adapter, dialogs and toasts.
     */
    private Context mContext;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Shares its layout, including the rv_event_to_deal list, with EventToDealFragment.
        View view  = inflater.inflate(R.layout.fragment_event_to_deal, container, false);
        mContext = getContext();
        initialView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }

    private void initialView(View v) {
        mAdapter = new EventListAdapter(mContext);
        mAdapter.setOnClickListener(this);
        // The wrapper gets this fragment as its OnLoadListener, and the wrapper, not mAdapter, is
        // what gets set on the RecyclerView below.
        mLoadMoreAdapter = new LoadMoreAdapterWrapper(mAdapter, this);
        RecyclerView recyclerView = v.findViewById(R.id.rv_event_to_deal);

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(mLoadMoreAdapter);
    }

    /**
     * Index 1 is this fragment's position in EventMainAdapter. A response that arrives after
     * the fragment is detached has no tab left to update.
     */
    private void updateTabTitle(int total) {
        if (getActivity() != null) {
            ((EventMainActivity) getActivity()).updateTabTitle(1,
                    String.valueOf(total));
        }
    }

    @Override
    public void onLoad(final int currentPage, int totalPages, final LoadMoreAdapterWrapper.ILoadCallback callback) {
        Log.e(TAG, "load page: " + currentPage + ", page size: " + totalPages);
        // Once the requested page reaches the page count, loading stops without a request. For
        // example, currentPage 3 with totalPages 3 goes straight to onLoadComplete.
        if (currentPage >= totalPages) {
            callback.onLoadComplete();
            return;
        } else {
            AccessToken token = Globals.getAccessToken();
            // The token's uuid is sent below as receivePerson.
            String userId = Globals.getAccessToken().getUuid();
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", token.getAccess_token());
            params.put("page", String.valueOf(currentPage));
            params.put("eventType", "0");
            params.put("receivePerson", userId);
            // eventStatus "end" is what separates this query from EventToDealFragment's, which
            // sends "handling"; the other parameters match.
            params.put("eventStatus", "end");
            CHDZService.getInstance().queryEventList(params, new CHDZService.onGetEventListCallback() {
                @Override
                public void onSuccess(EventListBean eventListBean) {
                    // A null content list ends loading and leaves the wrapper's page state and the
                    // data unchanged.
                    if (eventListBean.getContent() == null) {
                        callback.onLoadComplete();
                    } else {
                        // The server's page number, page count and element total go to the wrapper
                        // before the rows are appended and the callback fires.
                        mLoadMoreAdapter.setPageBean(eventListBean.getPage().getNumber(),
                                eventListBean.getPage().getTotalPages(),
                                eventListBean.getPage().getTotalElements());
                        mAdapter.appendData(eventListBean.getContent());
                        callback.onSuccess();
                        // The tab shows the server's total, not the rows loaded so far. If the
                        // server reports 45 in total and returns 10 rows, the tab reads 45 after
                        // the first page.
                        updateTabTitle(eventListBean.getPage().getTotalElements());
                    }

                }

                @Override
                public void onError(Throwable e) {
                    // Any request error is passed on as a load failure, and the list and tab title
                    // stay as they were.
                    callback.onFailure();
                }
            });

        }
    }

    @Override
    public void onItemClick(int position) {
        // position indexes the inner adapter's data set, whose entries are cast to ContentBean.
        EventListBean.ContentBean contentBean = (EventListBean.ContentBean) mAdapter.getDataSet().get(position);
        showDialog(contentBean);
    }

    private void showDialog(final EventListBean.ContentBean content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Only items whose handleStatus is "waitReceive" open a dialog; tapping any other row does
        // nothing.
        if (content.getHandleStatus().equals("waitReceive")) {
            String[] options = new String[]{"接收该事件", "拒绝该事件"};
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String handleType = "refuse";
                    // The first option maps to "receive", the other to "refuse".
                    if (which == 0) {
                        handleType = "receive";
                    }
                    // buildDisposeEvent serialises the choice to JSON, and the result is sent with
                    // the current access token.
                    String eventJson = buildDisposeEvent(content, handleType);
                    AccessToken token = Globals.getAccessToken();
                    // Success reloads the list, so the row shows the server's new state.
                    CHDZService.getInstance().disposeEvent(token.getAccess_token(), eventJson, new CHDZService.onEventDisposeCallback() {
                        @Override
                        public void onSuccess(String res) {
                            Toast.makeText(mContext, "事件状态更新成功", Toast.LENGTH_LONG).show();
                            mLoadMoreAdapter.refresh();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(mContext, "事件状态更新失败", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
            builder.show();
        }
    }

    /**
     * Builds the update body with no reply content, serialised with Gson. It holds the event id,
     * the chosen handle type, the user's uuid as personId and attachmentFlag set to false.
     */
    private String buildDisposeEvent(EventListBean.ContentBean bean, String handleType) {
        AccessToken token = Globals.getAccessToken();
        DisposeEvent event = new DisposeEvent();
        event.setEventId(bean.getId());
        event.setHandleType(handleType);
        event.setPersonId(token.getUuid());
        event.setAttachmentFlag(false);
        Gson gson = new Gson();
        return gson.toJson(event);
    }
}
