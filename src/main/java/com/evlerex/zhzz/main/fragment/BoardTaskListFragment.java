/*
 * Shows a vertical list of task entries read from a raw JSON resource and opens an H5Activity web
 * page when an entry is tapped, with per-entry badge counts fetched from the server. onCreateView
 * builds the list through buildItemList, which parses TaskItem objects with Gson, zeroes their
 * red-point counts and picks icons by item id. Each onResume starts two asynchronous queries whose
 * callbacks pass an item-id constant to the adapter's getItem, set that item's count and then call
 * notifyDataSetChanged. The constants 500 and 700 are matched in the icon switch, the click switch
 * and both badge lookups, so all four places must use the same values.
 */
package com.evlerex.zhzz.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.AccessToken;
import com.evlerex.rxjava.bean.EventListBean;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.h5.H5Activity;
import com.evlerex.zhzz.h5.H5Urls;
import com.evlerex.zhzz.main.adapter.TaskListAdapter;
import com.evlerex.zhzz.main.entity.TaskItem;
import com.evlerex.zhzz.utils.FileUtil;
import com.evlerex.zhzz.utils.Globals;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class BoardTaskListFragment extends Fragment {
    private static final String TAG = "BoardTaskListFragment";
    /**
     * Key under which newInstance stores the identify value in the arguments bundle.
     */
    private static final String EXTRA_IDENTIFY = "identify";
    /**
     * Item id of the event-handling entry, compared with TaskItem.getItemId in buildItemList and
     * with the id the click listener receives.
     */
    public static final int ITEM_EVENT_HANDLER = 500;
    /**
     * 临时工作
     */
    public static final int ITEM_TEMP_JOB = 700;
    private Context mContext;
    private TaskListAdapter mAdapter;
    /**
     * Receives the tapped entry's item id; an id other than the two constants starts nothing,
     * although an intent is still created.
     */
    private TaskListAdapter.onTaskClickListener mClickListener = new TaskListAdapter.onTaskClickListener() {
        @Override
        public void onTaskClick(int id) {
            Intent intent = new Intent(mContext, H5Activity.class);
            switch (id) {
                case ITEM_TEMP_JOB:
                    // The page URL and title bar text go to H5Activity as the extras
                    // "extra_web_url" and "extra_title_bar".
                    intent.putExtra("extra_web_url", H5Urls.EVENT_TEMP_JOB);
                    intent.putExtra("extra_title_bar", getString(R.string.item_temp_job));
                    startActivity(intent);
                    break;
                case ITEM_EVENT_HANDLER:
                    intent.putExtra("extra_web_url", H5Urls.EVENT_HANDLE_URL);
                    intent.putExtra("extra_title_bar", getString(R.string.item_event_handler));
                    startActivity(intent);
                    break;

                default:
                    break;
            }


        }
    };

    /**
     * Keeps identify in the fragment arguments rather than in a field, because the framework keeps
     * arguments when it recreates a fragment.
     */
    public static BoardTaskListFragment newInstance(int identify) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_IDENTIFY, identify);
        BoardTaskListFragment fragment = new BoardTaskListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_task_list, container, false);
        /**init context*/
        mContext = getContext();
        RecyclerView recyclerView = rootView.findViewById(R.id.view_task_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new TaskListAdapter();
        // The list is rebuilt from the resource on every view creation, so every badge shows 0
        // until the resume queries return.
        List<TaskItem> itemList = buildItemList();
        mAdapter.setList(itemList);
        mAdapter.setOnTaskClickListener(mClickListener);
        recyclerView.setAdapter(mAdapter);
        return rootView;
    }

    /**
     * A TypeToken subclass is needed because a class literal cannot carry the List<TaskItem> type
     * argument through erasure. Every parsed item gets red point 0, and only ids 500 and 700 get
     * an icon here; any other id keeps whatever icon the parsed item has.
     */
    private List<TaskItem> buildItemList() {
        String jsonFile = FileUtil.readJsonFile(mContext, R.raw.board_task_list);
        Type taskType = new TypeToken<List<TaskItem>>() {
        }.getType();
        Gson gson = new Gson();
        List<TaskItem> itemList = gson.fromJson(jsonFile, taskType);
        for (TaskItem it : itemList) {
            it.setRedPoint(0);
            switch (it.getItemId()) {
                case ITEM_EVENT_HANDLER:
                    it.setIconId(R.mipmap.icon_event_handler);
                    break;
                case ITEM_TEMP_JOB:
                    it.setIconId(R.mipmap.icon_temp_job);
                    break;
                default:
                    break;
            }
        }
        return itemList;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both queries run on every resume, so the counts refresh when the user comes back from a
        // web page.
        queryUnHandledEvent();
        queryTempJobNum();
    }

    /**
     * Counts temporary jobs whose receiver is the logged-in user's uuid, with fixed missionType
     * and missionStatus filters of "2"; the server returns the count as an Integer.
     */
    private void queryTempJobNum() {
        AccessToken loginInfo = Globals.getAccessToken();
        String access_token = loginInfo.getAccess_token();
        String uuid = loginInfo.getUuid();
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", access_token);
        map.put("receiver", uuid);
        map.put("missionType", "2");
        map.put("missionStatus", "2");
        CHDZService.getInstance().queryTempJobNum(map,
                new CHDZService.onRequestCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer number) {
                        Log.e(TAG, "UnHandle TempJobNum: " + number);
                        mAdapter.getItem(ITEM_TEMP_JOB).setRedPoint(number);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "UnHandle TempJobNum: " + e);
                        // 重置通知图标
                        mAdapter.getItem(ITEM_TEMP_JOB).setRedPoint(0);
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Requests the first page of events received by the current user in any of the four listed
     * handling states. The badge uses the page object's total element count rather than the number
     * of rows returned, so it counts every page: 45 matching events with ten rows per page show
     * 45.
     */
    private void queryUnHandledEvent() {
        AccessToken accessToken = Globals.getAccessToken();
        String uuid = Globals.getAccessToken().getUuid();
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", accessToken.getAccess_token());
        map.put("page", "0");// 请求第一页列表数据
        map.put("eventType", "0");
        map.put("receivePerson", uuid);
        map.put("handleStatus", "waitReceive,receive,checking,replayOver");
        CHDZService.getInstance().queryEventList(map, new CHDZService.onGetEventListCallback() {
            @Override
            public void onSuccess(EventListBean eventListBean) {
                // With null content the badge goes to 0 and the page object is never read.
                if (eventListBean.getContent() == null) {
                    // 重置通知图标
                    mAdapter.getItem(ITEM_EVENT_HANDLER).setRedPoint(0);
                    mAdapter.notifyDataSetChanged();
                    return;
                }

                int totalElements = eventListBean.getPage().getTotalElements();
                Log.e(TAG, "UnHandledEvent: " + totalElements);
                mAdapter.getItem(ITEM_EVENT_HANDLER).setRedPoint(totalElements);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // On error the event badge keeps its previous count, unlike the temporary-job
                // query, which resets to 0.
                Log.e(TAG, "queryUnHandledEvent" + e);
            }
        });

    }
}
