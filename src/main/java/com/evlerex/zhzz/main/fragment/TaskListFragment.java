/*
 * Shows a vertical list of task entries loaded from a raw JSON resource, gives each one an icon by
 * its item id, and opens the matching H5Activity page when an entry is tapped. On every resume it
 * fires five independent requests through CHDZService, one each for events, special groups,
 * floating population, dispute resolution and temporary jobs. Each callback writes a count into
 * the red-point badge of its own item, fetched from the shared adapter by the item-id constant,
 * and then redraws the list. The ITEM_ and SERVICE_ constants must equal the itemId values in the
 * JSON, or items get no icon and tap to nothing.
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
import com.evlerex.rxjava.bean.SpecialGroupBean;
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

/**
 * 任务列表页
 */
public class TaskListFragment extends Fragment {


    /**
     * Arguments key for the identify value stored by newInstance.
     */
    private static final String EXTRA_IDENTIFY = "identify";

    private Context mContext;
    /**
     * Created in onCreateView and used by every query callback to find items and set their badges,
     * so those callbacks assume the view has been built.
     */
    private TaskListAdapter mAdapter;

    /**
     * Item ids, which must match the itemId field in grid_task_list; they key the icon switch, the
     * click switch and the adapter badge lookups.
     */
    public static final int ITEM_BASIC_DATA_COLLECTION = 100;//基础数据采集
    public static final int ITEM_FLOAT_POPULATION = 200;//流动人口
    public static final int ITEM_SPECIAL_GROUPS = 300;//特殊群体代办
    public static final int ITEM_SECURITY_PROBLEM = 400;//安全隐患
    public static final int ITEM_EVENT_HANDLER = 500;//事件处理
    public static final int ITEM_DISPUTE_RESOLUTION = 600;//矛盾调解
    public static final int ITEM_TEMP_JOB = 700;//临时工作
    /**
     * These two ids belong to this list's own numbering (800 and 900) and are not the
     * AppServiceAdapter constants with similar names.
     */
    public static final int SERVICE_INFO_MASSES = 800;
    public static final int SERVICE_PROVIDE_HELP = 900;

    /**
     * A public no-arg constructor is required so the framework can re-create the fragment.
     */
    public TaskListFragment() {
    }

    /**
     * Stores identify in the arguments bundle, which survives fragment re-creation.
     */
    public static TaskListFragment newInstance(int identify) {
        Bundle args = new Bundle();

        args.putInt(EXTRA_IDENTIFY, identify);
        TaskListFragment fragment = new TaskListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every branch targets H5Activity, so each case only adds the page URL and title extras; the
     * setClass calls in the last two cases set the same class again.
     */
    private TaskListAdapter.onTaskClickListener mClickListener = new TaskListAdapter.onTaskClickListener() {
        @Override
        public void onTaskClick(int id) {
            Intent intent = new Intent(mContext, H5Activity.class);
            switch (id) {
                case ITEM_BASIC_DATA_COLLECTION:
                    intent.putExtra("extra_web_url", H5Urls.BASIC_DATA_COLLECTION_URL);
                    intent.putExtra("extra_title_bar", getString(R.string.item_basic_data));
                    startActivity(intent);
                    break;
                case ITEM_FLOAT_POPULATION://流动人口
                    intent.putExtra("extra_web_url", H5Urls.FLOAT_POPULATION_URL);
                    intent.putExtra("extra_title_bar", getString(R.string.item_float_population));
                    startActivity(intent);
                    break;
                case ITEM_SPECIAL_GROUPS://特殊群体待办
                    // The login name is appended straight onto SPECIAL_GROUP_URL with nothing in
                    // between, so the base URL has to end where the name belongs.
                    AccessToken token = Globals.getAccessToken();
                    String loginName = token.getLoginName();
                    intent.putExtra("extra_web_url", H5Urls.SPECIAL_GROUP_URL + loginName);
                    intent.putExtra("extra_title_bar", getString(R.string.item_special_group));
                    startActivity(intent);
                    break;
                // Besides the main page, this entry passes a secondary history page and its title
                // through the sub URL and sub title extras.
                case ITEM_SECURITY_PROBLEM://安全隐患
                    intent.putExtra("extra_web_url", H5Urls.SECURITY_PROBLEM_URL);
                    intent.putExtra("extra_title_bar", getString(R.string.item_security_problem));
                    intent.putExtra("extra_sub_web_url", H5Urls.EVENT_HISTORY_SECURITY_REPORT_LIST_URL);
                    intent.putExtra("extra_sub_title_bar",getString(R.string.report_event_history_title));
                    startActivity(intent);
                    break;
                case ITEM_EVENT_HANDLER://事件处理
                    intent.putExtra("extra_web_url", H5Urls.EVENT_HANDLE_URL);
                    intent.putExtra("extra_title_bar", getString(R.string.item_event_handler));
                    startActivity(intent);
                    break;
                case ITEM_DISPUTE_RESOLUTION://矛盾调解
                    intent.putExtra("extra_web_url", H5Urls.EVENT_CONTRADICT_MEDIATE_URL);
                    intent.putExtra("extra_title_bar", getString(R.string.item_dispute_resolution));
                    startActivity(intent);
                    break;
                case ITEM_TEMP_JOB://临时工作
                    intent.putExtra("extra_web_url", H5Urls.EVENT_TEMP_JOB);
                    intent.putExtra("extra_title_bar", getString(R.string.item_temp_job));
                    startActivity(intent);
                    break;
                case SERVICE_INFO_MASSES:
                    intent.setClass(mContext, H5Activity.class);
                    intent.putExtra("extra_web_url", H5Urls.EVENT_INFO_MASSES);
                    intent.putExtra("extra_title_bar",getString(R.string.app_info_masses));
                    startActivity(intent);
                    break;
                case SERVICE_PROVIDE_HELP:
                    intent.setClass(mContext, H5Activity.class);
                    intent.putExtra("extra_web_url", H5Urls.EVENT_PROVIDE_HELP);
                    intent.putExtra("extra_title_bar",getString(R.string.app_provide_help));
                    startActivity(intent);
                    break;
                // Ids with no case here are ignored, and nothing is shown.
                default:
            }

        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_list, container, false);
        // Set before buildItemList, which reads the raw resource through mContext.
        mContext = getContext();
        RecyclerView recyclerView = view.findViewById(R.id.view_task_list);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        mAdapter = new TaskListAdapter();
        // The list is built once per view creation; later badge updates change these same item
        // objects in place.
        List<TaskItem> list = buildItemList();
        mAdapter.setList(list);
        mAdapter.setOnTaskClickListener(mClickListener);
        recyclerView.setAdapter(mAdapter);
        return view;
    }


    /**
     * Parses the JSON array into TaskItem objects via a TypeToken, because the generic List type
     * is otherwise lost at runtime. It then resets each badge and assigns an icon from the item's
     * id.
     */
    private List<TaskItem> buildItemList() {
        String jsonStr = FileUtil.readJsonFile(mContext, R.raw.grid_task_list);
        Type listType = new TypeToken<List<TaskItem>>() {
        }.getType();
        List<TaskItem> list = new Gson().fromJson(jsonStr, listType);
        for (TaskItem item : list) {
            // Starts every badge at zero, so items keep zero until their query in onResume
            // succeeds.
            item.setRedPoint(0);
            int itemId = item.getItemId();
            switch (itemId) {
                case ITEM_BASIC_DATA_COLLECTION:
                    item.setIconId(R.mipmap.icon_basic_data);
                    break;
                case ITEM_FLOAT_POPULATION:
                    item.setIconId(R.mipmap.icon_float_population);
                    break;
                case ITEM_SPECIAL_GROUPS:
                    item.setIconId(R.mipmap.icon_special_group);
                    break;
                case ITEM_SECURITY_PROBLEM:
                    item.setIconId(R.mipmap.icon_security_problem);
                    break;
                case ITEM_EVENT_HANDLER:
                    item.setIconId(R.mipmap.icon_event_handler);
                    break;
                case ITEM_DISPUTE_RESOLUTION:
                    item.setIconId(R.mipmap.icon_task_list_dispute_resolution);
                    break;
                case ITEM_TEMP_JOB:
                    item.setIconId(R.mipmap.icon_temp_job);
                    break;
                case SERVICE_INFO_MASSES:
                    item.setIconId(R.mipmap.icon_task_list_info_masses);
                    break;
                case SERVICE_PROVIDE_HELP:
                    item.setIconId(R.mipmap.icon_task_list_provide_help);
                    break;
                // Items whose id matches none of the constants keep whatever icon id they were
                // parsed with.
                default:
                    break;
            }
        }
        return list;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Refreshes all badge counts each time the fragment becomes visible. Each callback touches
     * only its own item, so the order in which the five requests complete does not change the
     * result.
     */
    @Override
    public void onResume() {
        super.onResume();
        queryUnHandledEvent();
        querySpecialGroup();
        queryFloatPopulation();
        queryDisputeResolutionNum();
        queryTempJobNum();
    }

    //矛盾调解(未处理)
    private void queryDisputeResolutionNum() {
        // Counts dispute-resolution events (eventType "3") assigned to the current user whose
        // status is "dealing" or "notAccept"; several statuses are sent as one comma-joined
        // string.
        AccessToken accessToken = Globals.getAccessToken();
        String uuid = Globals.getAccessToken().getUuid();

        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", accessToken.getAccess_token());
        // Only page 0 is requested, but the badge uses the page's totalElements, so it shows the
        // total across all pages rather than the size of this page.
        map.put("page", "0");
        map.put("eventType", "3");
        map.put("receivePerson", uuid);//接受人的用户id
        map.put("handleStatus", "dealing,notAccept");
        CHDZService.getInstance().queryEventList(map, new CHDZService.onGetEventListCallback() {
            @Override
            public void onSuccess(EventListBean bean) {
                // A response with no content list clears the badge to zero instead of reading the
                // page totals.
                if (bean.getContent() == null) {
                    mAdapter.getItem(TaskListFragment.ITEM_DISPUTE_RESOLUTION).setRedPoint(0);
                    mAdapter.notifyDataSetChanged();
                    return;
                }
                int unHandledNum = bean.getPage().getTotalElements();
                Log.e(TAG, "UnHandledEvent: " + unHandledNum);
                mAdapter.getItem(TaskListFragment.ITEM_DISPUTE_RESOLUTION).setRedPoint(unHandledNum);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {
                // Errors are only logged, and the badge keeps its previous value, which is zero at
                // first or the last successful count.
                Log.e(TAG, "queryUnHandledEvent" + throwable);
            }
        });
    }

    //临时工作（待接收）
    private void queryTempJobNum() {
        // Counts temporary jobs for this receiver with missionType "2" and missionStatus "2"; the
        // service returns the count directly as an Integer.
        AccessToken accessToken = Globals.getAccessToken();
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", accessToken.getAccess_token());
        map.put("receiver", accessToken.getUuid());//接受人uuid
        map.put("missionType", "2");
        map.put("missionStatus", "2");
        CHDZService.getInstance().queryTempJobNum(map, new CHDZService.onRequestCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                Log.e(TAG, "UnHandle TempJobNum: " + count);
                mAdapter.getItem(ITEM_TEMP_JOB).setRedPoint(count);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {
                Log.e(TAG, "UnHandle TempJobNum: " + throwable);
                // Unlike the event queries, a failure here resets the badge to zero.
                mAdapter.getItem(ITEM_TEMP_JOB).setRedPoint(0);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    //流动人口（待接收）
    private void queryFloatPopulation() {
        // Counts floating-population records in state "0" for the logged-in account; failure
        // resets the badge to zero.
        AccessToken accessToken = Globals.getAccessToken();
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", accessToken.getAccess_token());
        map.put("state", "0");
        map.put("userAccount", accessToken.getLoginName());//用户名称
        CHDZService.getInstance().queryFloatPopulationNum(map, new CHDZService.onRequestCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                Log.e(TAG, "UnHandle FloatPopulation: " + count);
                mAdapter.getItem(ITEM_FLOAT_POPULATION).setRedPoint(count);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {
                Log.e(TAG, "UnHandle FloatPopulation: " + throwable);
                mAdapter.getItem(ITEM_FLOAT_POPULATION).setRedPoint(0);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    //查询特殊群体
    private void querySpecialGroup() {
        // Counts special-group records in state "0" or "1" for this account, using the response's
        // page totalElements as the badge number.
        AccessToken accessToken = Globals.getAccessToken();
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", accessToken.getAccess_token());
        map.put("state", "0,1");
        map.put("userAccount", accessToken.getLoginName());
        CHDZService.getInstance().querySpecialGroup(map, new CHDZService.onRequestCallback<SpecialGroupBean>() {
            @Override
            public void onSuccess(SpecialGroupBean bean) {
                // A null bean clears the badge instead of dereferencing its page.
                if (bean == null) {
                    mAdapter.getItem(TaskListFragment.ITEM_SPECIAL_GROUPS).setRedPoint(0);
                    mAdapter.notifyDataSetChanged();
                    return;
                }
                int unHandledNum = bean.getPage().getTotalElements();
                Log.e(TAG, "UnHandle SpecialGroup: " + unHandledNum);
                mAdapter.getItem(TaskListFragment.ITEM_SPECIAL_GROUPS).setRedPoint(unHandledNum);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {
                // Only logged, so a failed request leaves the special-group badge as it was.
                Log.e(TAG, "queryUnHandledEvent" + throwable);
            }
        });
    }

    //查询未处理的事件
    private void queryUnHandledEvent() {
        // Counts general events (eventType "0") for this user across the statuses waitReceive,
        // receive, checking and replayOver, using only page 0 but the total count.
        AccessToken accessToken = Globals.getAccessToken();
        String uuid = Globals.getAccessToken().getUuid();
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", accessToken.getAccess_token());
        map.put("page", "0");
        map.put("eventType", "0");
        map.put("receivePerson", uuid);//接受人的用户id
        map.put("handleStatus", "waitReceive,receive,checking,replayOver");
        CHDZService.getInstance().queryEventList(map, new CHDZService.onGetEventListCallback() {
            @Override
            public void onSuccess(EventListBean bean) {
                // An empty content list sets the event badge to zero.
                if (bean.getContent() == null) {
                    mAdapter.getItem(TaskListFragment.ITEM_EVENT_HANDLER).setRedPoint(0);
                    mAdapter.notifyDataSetChanged();
                    return;
                }
                int unHandledNum = bean.getPage().getTotalElements();
                Log.e(TAG, "UnHandledEvent: " + unHandledNum);
                mAdapter.getItem(TaskListFragment.ITEM_EVENT_HANDLER).setRedPoint(unHandledNum);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {
                Log.e(TAG, "queryUnHandledEvent" + throwable);
            }
        });

    }

    /**
     * Log tag used by every query callback in this fragment.
     */
    private static final String TAG = "TaskListFragment";

}
