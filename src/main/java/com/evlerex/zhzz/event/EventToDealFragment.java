/*
 * Shows the user's events still in progress as a paged list and lets them act on each one
 * according to its handle status. LoadMoreAdapterWrapper wraps EventListAdapter and calls onLoad
 * per page. onLoad queries CHDZService with eventStatus "handling", appends the rows and puts the
 * server total in the first tab of EventMainActivity. A row click picks a dialog from the row's
 * handleStatus, and the dialog builds a JSON DisposeEvent. disposeEvent then sends it, and on
 * success reloads the list and scrolls to the top.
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
import android.widget.EditText;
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

public class EventToDealFragment extends Fragment implements
        LoadMoreAdapterWrapper.OnLoadListener, BaseAdapter.onClickListener {

    private static final String TAG = "EventToDealFragment";
    private EventListAdapter mAdapter;
    private LoadMoreAdapterWrapper mLoadMoreAdapter;
    /**
     * Kept as a field so disposeEvent can scroll back to the first row after a reload.
     */
    private RecyclerView mRecyclerView;
    private Context mContext;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Read before initialView, which passes it to the adapter.
        mContext = getContext();
        View view = inflater.inflate(R.layout.fragment_event_to_deal, container, false);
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
        // mAdapter reports clicks to this fragment, and the wrapper, which is set on the
        // RecyclerView below, asks this fragment for pages.
        mLoadMoreAdapter = new LoadMoreAdapterWrapper(mAdapter, this);
        mRecyclerView = v.findViewById(R.id.rv_event_to_deal);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mLoadMoreAdapter);
    }

    /**
     * Index 0 is this fragment's position in EventMainAdapter. A response that arrives after
     * the fragment is detached has no tab left to update.
     */
    private void updateTabTitle(int total) {
        if (getActivity() != null) {
            ((EventMainActivity) getActivity()).updateTabTitle(0,
                    String.valueOf(total));
        }
    }

    @Override
    public void onLoad(final int currentPage, int totalPages, final LoadMoreAdapterWrapper.ILoadCallback callback) {
        Log.e(TAG, "load page: " + currentPage + ", page size: " + totalPages);
        // No request is made once the requested page reaches the page count; for example,
        // currentPage 2 with totalPages 2 completes at once.
        if (currentPage >= totalPages) {
            callback.onLoadComplete();
        } else {
            AccessToken token = Globals.getAccessToken();
            String userId = Globals.getAccessToken().getUuid();
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", token.getAccess_token());
            params.put("page", String.valueOf(currentPage));
            params.put("eventType", "0");
            params.put("receivePerson", userId);
            // eventStatus "handling" is the only parameter that differs from
            // EventHasDealtFragment's query, which sends "end".
            params.put("eventStatus", "handling");
            CHDZService.getInstance().queryEventList(params, new CHDZService.onGetEventListCallback() {
                @Override
                public void onSuccess(EventListBean eventListBean) {
                    // A null content list ends loading with the data and page state untouched.
                    if (eventListBean.getContent() == null) {
                        callback.onLoadComplete();
                    } else {
                        // The wrapper's page state comes from the server reply before rows are
                        // appended and success is reported.
                        mLoadMoreAdapter.setPageBean(eventListBean.getPage().getNumber(),
                                eventListBean.getPage().getTotalPages(),
                                eventListBean.getPage().getTotalElements());
                        mAdapter.appendData(eventListBean.getContent());
                        callback.onSuccess();
                        // The first tab shows the server's total of in-progress events, not the
                        // number of rows loaded so far.
                        updateTabTitle(eventListBean.getPage().getTotalElements());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // A request error reaches the wrapper only as a load failure.
                    callback.onFailure();
                }
            });

        }
    }

    @Override
    public void onItemClick(int position) {
        EventListBean.ContentBean contentBean = (EventListBean.ContentBean) mAdapter.getDataSet().get(position);
        // Status "receive" opens the submit dialog and "checking" the check dialog. Any other
        // status goes to showDialog, which acts only on "waitReceive".
        if (contentBean.getHandleStatus().equals("receive")) {
            showSubmitDialog(contentBean);
        } else if (contentBean.getHandleStatus().equals("checking")) {
            showCheckingDialog(contentBean);
        } else {
            showDialog(contentBean);
        }
    }

    /**
     * Asks for check text. OK sends it with handle type "submit", the same type the submit dialog
     * uses, and Cancel closes without a request.
     */
    private void showCheckingDialog(final EventListBean.ContentBean content) {
        final EditText et = new EditText(mContext);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("请输入核查内容")
                .setView(et)
                .setPositiveButton(mContext.getString(R.string.dialog_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The text is read when OK is pressed, so an empty box sends an
                                // empty reply.
                                String eventJson = buildDisposeEvent(content, "submit", et.getText().toString());
                                disposeEvent(eventJson);
                            }
                        }).setNegativeButton(mContext.getString(R.string.dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
        builder.show();
    }

    /**
     * Same flow as showCheckingDialog with a different title: the typed text is sent as the reply
     * with handle type "submit".
     */
    private void showSubmitDialog(final EventListBean.ContentBean content) {
        final EditText et = new EditText(mContext);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.dialog_enter_submit_content))
                .setView(et)
                .setPositiveButton(mContext.getString(R.string.dialog_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String eventJson = buildDisposeEvent(content, "submit", et.getText().toString());
                                disposeEvent(eventJson);
                            }
                        }).setNegativeButton(mContext.getString(R.string.dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
        builder.show();
    }

    /**
     * Sends a prepared JSON update with the current access token; every dialog in this fragment
     * ends here.
     */
    private void disposeEvent(String eventJson) {
        AccessToken token = Globals.getAccessToken();
        CHDZService.getInstance().disposeEvent(token.getAccess_token(),
                eventJson, new CHDZService.onEventDisposeCallback() {
                    @Override
                    public void onSuccess(String res) {
                        Toast.makeText(mContext, "事件状态更新成功", Toast.LENGTH_LONG).show();
                        // On success the list reloads through the wrapper so rows show the
                        // server's new status, then the list scrolls to the top.
                        mLoadMoreAdapter.refresh();
                        mRecyclerView.scrollToPosition(0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only a toast is shown, and the list is not reloaded.
                        Toast.makeText(mContext, "事件状态更新失败", Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void showDialog(final EventListBean.ContentBean content) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // Only "waitReceive" items get the receive/refuse choice; anything else just gets a toast
        // asking the user to wait for staff.
        if (content.getHandleStatus().equals("waitReceive")) {
            String[] options = new String[]{"接收该事件", "拒绝该事件"};
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String handleType = "";
                    // Option 0 maps to "receive" and option 1 to "refuse". Because of the repeated
                    // status check, handleType would stay empty for any other status.
                    if (content.getHandleStatus().equals("waitReceive")) {
                        if (which == 0) handleType = "receive";
                        else handleType = "refuse";
                    }

                    // Receive and refuse carry no reply text, so an empty string is passed.
                    String eventJson = buildDisposeEvent(content, handleType, "");
                    disposeEvent(eventJson);
                }
            });
            builder.show();
        } else {
            Toast.makeText(mContext, "请等待后台人员处理", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds the same body as EventHasDealtFragment's builder plus replyContent, serialised with
     * Gson. It holds the event id, the handle type, the user's uuid as personId and attachmentFlag
     * set to false.
     */
    private String buildDisposeEvent(EventListBean.ContentBean bean,
                                     String handleType, String replyContent) {
        AccessToken token = Globals.getAccessToken();
        DisposeEvent event = new DisposeEvent();
        event.setEventId(bean.getId());
        event.setHandleType(handleType);
        event.setPersonId(token.getUuid());
        event.setAttachmentFlag(false);
        event.setReplyContent(replyContent);
        Gson gson = new Gson();
        return gson.toJson(event);
    }
}
