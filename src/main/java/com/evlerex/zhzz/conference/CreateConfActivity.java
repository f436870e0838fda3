/*
 * Collects the settings for a new conference and submits them to CHDZService. initView fills each
 * field with a default, and the dialogs, the date picker and the pickers started for a result
 * change those defaults. The selected participants are kept twice: in mParticipantsMap, which is
 * sent to and returned from the contact picker, and in the adapter's list, which the grid shows
 * and createConf reads. createConf checks the form, builds a CreateConfParam, serialises it with
 * Gson and posts it. On success it returns RESULT_OK to the caller.
 */
package com.evlerex.zhzz.conference;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.AccessToken;
import com.evlerex.rxjava.bean.NewOrgMember;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;
import com.evlerex.zhzz.conference.adapter.ParticipantGridAdapter;
import com.evlerex.zhzz.conference.bean.CreateConfParam;
import com.evlerex.zhzz.report.AddressPickerActivity;
import com.evlerex.zhzz.utils.DatePickerUtil;
import com.evlerex.zhzz.utils.Globals;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class CreateConfActivity extends BaseActivity implements View.OnClickListener,
        ParticipantGridAdapter.OnItemClickListener, ParticipantGridAdapter.OnItemDeleteListener {

    private static final String TAG = "CreateConfActivity";

    /**
     * 接收返回的联系人数据
     */
    public static final int REQUEST_SELECT_CONTACT = 0x100;
    private static final int REQUEST_ADDRESS_INFO = 0x102;

    private EditText mEtConfSubject;
    private TextView mTvConfForm;
    private TextView mTvConfType;

    private TextView mTvDatePicker;
    /**
     * 联系人 VM的集合
     */
    private HashMap<String, Object> mParticipantsMap = new HashMap<>();

    /**
     * Set only by the date picker; createConf reads the begin time from mTvDatePicker's text
     * instead, so the time initView writes there is also used.
     */
    private String mDate;

    private EditText mEtConfDuration;

    private EditText mEtConfSummary;

    private TextView mTvConfArea;

    private Button mBtnCreateConf;

    private ParticipantGridAdapter mAdapter;

    /**
     * Each index points into two arrays at once: the display array (conf_form or conf_type) and
     * the submitted array (conf_form_json or conf_type_json). Those arrays must keep the same
     * order and length, or a different value is sent than the one shown.
     */
    private int mConfFormIndex;

    private int mConfTypeIndex;

    /**
     * Stays null until an area is picked, and createConf only sends it when it is non-empty.
     */
    private String mAreaCode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_conf;
    }

    @Override
    protected void initView() {

        AccessToken accessToken = Globals.getAccessToken();
        findViewById(R.id.iv_back).setOnClickListener(this);

        // 会议主题
        mEtConfSubject = findViewById(R.id.et_conf_subject);
        // This hint doubles as the default conference name: createConf sends it when the subject
        // is left blank.
        mEtConfSubject.setHint(getString(R.string.create_conf_name_des, accessToken.getName()));

        mTvConfForm = findViewById(R.id.tv_conf_form);
        mTvConfForm.setOnClickListener(this);
        String[] formArray = getResources().getStringArray(R.array.conf_form);
        // Both selections default to the first entry, so a valid value is submitted even if the
        // user never opens the dialog.
        mConfFormIndex = 0;
        mTvConfForm.setText(formArray[mConfFormIndex]);

        mTvConfType = findViewById(R.id.tv_conf_type);
        mTvConfType.setOnClickListener(this);
        String[] typeArray = getResources().getStringArray(R.array.conf_type);
        mConfTypeIndex = 0;
        mTvConfType.setText(typeArray[mConfTypeIndex]);

        mTvDatePicker = findViewById(R.id.tv_conf_date_picker);
        mTvDatePicker.setOnClickListener(this);
        // Same pattern as showTimerPickerDialog, so the initial text and a picked time have one
        // format, and createConf can send either one as the begin time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String dateString = formatter.format(System.currentTimeMillis());
        mTvDatePicker.setText(dateString);

        mEtConfDuration = findViewById(R.id.et_conf_duration);

        mEtConfSummary = findViewById(R.id.et_conf_summary);

        mTvConfArea = findViewById(R.id.tv_conf_area);
        mTvConfArea.setOnClickListener(this);

        // The participant grid shows four members per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        RecyclerView recyclerView = findViewById(R.id.rv_Grid_view);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new ParticipantGridAdapter(this);
        mAdapter.setOnItemDeleteListener(this);
        mAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(mAdapter);

        mBtnCreateConf = findViewById(R.id.btn_create_conf);
        mBtnCreateConf.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_CONTACT && resultCode == Activity.RESULT_OK) {
            // The contact result must carry an Intent, since requireNonNull throws when it is
            // missing. The address branch below checks for null instead.
            Bundle bundle = Objects.requireNonNull(data).getExtras();
            HashMap selectMap = (HashMap) bundle.get("map");
            if (selectMap != null) {
                refreshData(selectMap);
            }
        } else if (requestCode == REQUEST_ADDRESS_INFO && resultCode == RESULT_OK) {
            if (data != null) {
                String name = data.getStringExtra("extra_address_name");
                // The code is what gets submitted as the area id; the name is only displayed.
                mAreaCode = data.getStringExtra("extra_address_code");
                mTvConfArea.setText(name);
            }
        }
    }

    /**
     * 刷新数据
     *
     * @param selectMap
     */
    private void refreshData(HashMap selectMap) {
        // The grid order follows the HashMap's iteration order, not the order in which contacts
        // were picked.
        List<NewOrgMember.ContentBean> adapterData = new ArrayList<>();
        Iterator iterator = selectMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            NewOrgMember.ContentBean contentBean = (NewOrgMember.ContentBean) entry.getValue();
            adapterData.add(contentBean);
        }

        // 刷新数据到界面
        mParticipantsMap = selectMap;
        mAdapter.setList(adapterData);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_conf_form:
                showConfFormDialog("请选择会议形式", getResources().getStringArray(R.array.conf_form));
                break;
            case R.id.tv_conf_type:
                showConfTypeDialog("请选择会议类型", getResources().getStringArray(R.array.conf_type));
                break;
            case R.id.tv_conf_area:
                Intent intent = new Intent(this, AddressPickerActivity.class);
                startActivityForResult(intent, REQUEST_ADDRESS_INFO);
                break;
            case R.id.tv_conf_date_picker:
                showTimerPickerDialog();
                break;
            case R.id.btn_create_conf:
                createConf();
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        int count = mAdapter.getItemCount();
        if (position == count - 1) {
            // 说明点击的是最后一项（增加），则跳转到添加界面
            Intent intent = new Intent(CreateConfActivity.this, SelectContactsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("map", mParticipantsMap);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_SELECT_CONTACT);
        }
    }

    @Override
    public void onItemDelete(View view, int position) {
        // The entry is removed from both the map and the list. This keeps the grid, the submitted
        // members and the selection passed to the picker in step; removing it from the list alone
        // would make a deleted member show up again after the next pick.
        String id = mAdapter.getList().get(position).getId();
        mParticipantsMap.remove(id);
        mAdapter.getList().remove(position);
        // notifyItemRemoved animates only the one row, and the list entry was already removed
        // above, so the adapter's positions match its data.
        mAdapter.notifyItemRemoved(position);
    }

    private void showConfTypeDialog(String title, final String[] choices) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mTvConfType.setText(choices[which]);
                // Only the index is kept; createConf uses it to look up the value in the json
                // array.
                mConfTypeIndex = which;
            }
        }).show();
    }

    private void showConfFormDialog(String title, final String[] choices) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mTvConfForm.setText(choices[which]);
                mConfFormIndex = which;
            }
        }).show();
    }


    private void showTimerPickerDialog() {
        DatePickerUtil.showDatePicker(this, new DatePickerUtil.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int month, int day, int hour, int minute) {
                // Calendar.set leaves seconds and milliseconds as they were, so the seconds in the
                // text come from the current time. The month is passed straight to Calendar, which
                // counts months from 0.
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day, hour, minute);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                String dateString = formatter.format(calendar.getTime());
                mTvDatePicker.setText(dateString);
                mDate = dateString;
            }
        });
    }


    /**
     * Checks run in a fixed order: a missing duration is reported first, then an empty participant
     * list, and only then is the request built. Either failure shows a toast and sends nothing.
     */
    private void createConf() {

        String durationStr = mEtConfDuration.getText().toString();
        if (TextUtils.isEmpty(durationStr)) {
            Toast.makeText(CreateConfActivity.this, "请输入会议时长", Toast.LENGTH_LONG).show();
            return;
        }

        if (mAdapter.getList().size() == 0) {
            Toast.makeText(CreateConfActivity.this, "请选择与会人员", Toast.LENGTH_LONG).show();
            return;
        }

        CreateConfParam createConfParam = new CreateConfParam();

        String confName = mEtConfSubject.getText().toString();
        if (TextUtils.isEmpty(confName)) {
            confName = mEtConfSubject.getHint().toString();
        }
        createConfParam.setConfName(confName);

        String[] formArray = getResources().getStringArray(R.array.conf_form_json);
        String confForm = formArray[mConfFormIndex];
        createConfParam.setConfModel(confForm);

        String[] typeArray = getResources().getStringArray(R.array.conf_type_json);
        String confType = typeArray[mConfTypeIndex];
        createConfParam.setConfType(confType);

        if (!TextUtils.isEmpty(mAreaCode)) {
            createConfParam.setAreaId(mAreaCode);
        }

        // The begin time is the displayed text, for example "2024-05-01 14:30:12". It is either
        // the time at screen open or the last time picked.
        String date = mTvDatePicker.getText().toString();
        createConfParam.setBeginTime(date);

        // The duration field was only checked for being empty; its text is parsed as a whole
        // number here.
        int duration = Integer.parseInt(durationStr);
        createConfParam.setDuration(duration);

        String summary = mEtConfSummary.getText().toString();
        if (TextUtils.isEmpty(summary)) {
            summary = "";
        }
        createConfParam.setConfTheme(summary);

        createConfParam.setCreateBy(Globals.getAccessToken().getLoginName());

        List<CreateConfParam.MembersBean> membersBeans = new ArrayList<>();

        List<NewOrgMember.ContentBean> contentBeans = mAdapter.getList();

        // Each member is sent with its conference account, id and name, in grid order.
        for (NewOrgMember.ContentBean contentBean : contentBeans) {
            CreateConfParam.MembersBean bean = new CreateConfParam.MembersBean();
            bean.setConferenceAccount(contentBean.getConferenceAccount());
            bean.setMemberId(contentBean.getId());
            bean.setName(contentBean.getName());
            membersBeans.add(bean);
        }

        createConfParam.setMembers(membersBeans);

        Gson gson = new Gson();
        String json = gson.toJson(createConfParam);

        Log.e(TAG, "postBody: " + json);

        // The progress dialog stays up until one of the callbacks below closes it.
        showDialog(getString(R.string.dialog_submiting));
        CHDZService.getInstance().createConference(Globals.getAccessToken().getAccess_token(), json, new CHDZService.onRequestCallback<String>() {
            @Override
            public void onSuccess(String data) {
                cancelDialog();
                Log.e(TAG, "createConference onSuccess");
                // RESULT_OK tells the starting activity that a conference was created. On error
                // the screen stays open with its input intact, so the user can submit again.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onError(Throwable throwable) {
                cancelDialog();
                Log.e(TAG, "createConference onError: " + throwable);
                Toast.makeText(CreateConfActivity.this, getString(R.string.create_conf_failed), Toast.LENGTH_LONG).show();
            }
        });
    }
}
