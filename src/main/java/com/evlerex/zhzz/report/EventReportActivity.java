/*
 * Collects an event report from form fields, dialogs and picker screens, checks it, then submits
 * it as a chain of asynchronous steps. The optional image is uploaded first and the optional video
 * second, and each success adds its FileInfo to the shared attachment list. Only when those
 * uploads finish is the report built as JSON and posted. Choices made in dialogs and pickers are
 * kept as indexes, paths and an area code in fields that the check and the JSON builder read
 * later. Back navigation asks for confirmation, and a successful post opens the result screen and
 * closes this form.
 */
package com.evlerex.zhzz.report;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.FileInfo;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;
import com.evlerex.zhzz.report.bean.ReportEventBean;
import com.evlerex.zhzz.utils.DataMap;
import com.evlerex.zhzz.utils.DatePickerUtil;
import com.evlerex.zhzz.utils.FileUtil;
import com.evlerex.zhzz.utils.Globals;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class EventReportActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "EventReportActivity";

    private EditText mEtEventTitle;
    private TextView mTvDatePicker;
    private TextView mTvAddressPicker;
    private TextView mTvDetailAddress;  //todo 具体位置

    private EditText mEtEventReporter;
    private EditText mEtEventTelephone;
    private TextView mTvEventType;
    private TextView mTvEventSubType;
    private EditText mEtEventDescription;

    private LinearLayout mUploadImage;
    private LinearLayout mUploadVideo;
    private EditText mEtReporterOrg;

    /**
     * Set by onActivityResult; an empty or null path means no attachment of that kind, and
     * startUploadProcess uses that to decide which upload steps run. Picking again overwrites the
     * earlier path.
     */
    private String mImagePath;
    private String mVideoPath;
    /**
     * Starts empty and is replaced by the code returned from AddressPickerActivity;
     * buildReportEvent sends it as the area id.
     */
    private String mAreaCode = "";

    /**
     * Filled by the upload callbacks, image before video, and serialized as the report's
     * attachments in buildReportEvent.
     */
    private ArrayList<FileInfo> mAttachments = new ArrayList<>();

    /**
     * These request codes let onActivityResult tell which picker a result comes from.
     */
    private static final int REQUEST_IMAGE_PICK = 0x100;
    private static final int REQUEST_VIDEO_PICK = 0x101;
    private static final int REQUEST_ADDRESS_INFO = 0x102;
    /**
     * -1 means nothing chosen yet. The sub-type index can only be set after a main type exists,
     * and it is reset to -1 whenever the main type changes.
     */
    private int mEventTypeIndex = -1, mEventSubTypeIndex = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_event_report;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mEtEventTitle = findViewById(R.id.et_report_event_title);
        mTvDatePicker = findViewById(R.id.tv_report_event_date);
        mTvDatePicker.setOnClickListener(this);
        mTvAddressPicker = findViewById(R.id.tv_report_event_area);
        mTvAddressPicker.setOnClickListener(this);
        mTvDetailAddress = findViewById(R.id.tv_report_event_address);
        mTvDetailAddress.setOnClickListener(this);

        mEtEventReporter = findViewById(R.id.et_report_event_reporter);
        mEtEventReporter.setOnClickListener(this);
        mEtEventTelephone = findViewById(R.id.et_report_event_telephone);
        mEtReporterOrg = findViewById(R.id.et_report_event_org);

        mTvEventType = findViewById(R.id.tv_report_event_type);
        mTvEventType.setOnClickListener(this);
        mTvEventSubType = findViewById(R.id.tv_report_event_sub_type);
        mTvEventSubType.setOnClickListener(this);
        mEtEventDescription = findViewById(R.id.et_report_event_description);
        mEtEventDescription.setOnClickListener(this);

        mUploadImage = findViewById(R.id.ll_upload_image);
        mUploadImage.setOnClickListener(this);
        mUploadVideo = findViewById(R.id.ll_upload_video);
        mUploadVideo.setOnClickListener(this);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_event_upload).setOnClickListener(this);
        findViewById(R.id.tv_history_report).setOnClickListener(this);

    }

    @Override
    public void onBackPressed() {
        showAlertDialog();
    }

    /**
     * The positive button finishes the activity and discards the form; the negative button only
     * closes the dialog and leaves all input in place.
     */
    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_exit_edit_title))
                .setMessage(getString(R.string.dialog_exit_edit))
                .setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The chosen image comes back in onActivityResult under REQUEST_IMAGE_PICK.
     */
    private void getPhotoAlbum() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_IMAGE_PICK);
    }

    private void getVideoAlbum() {
        // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks only for videos that can be opened as a
        // stream; the result arrives under REQUEST_VIDEO_PICK.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_VIDEO_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each branch also requires RESULT_OK and non-null data, so a cancelled picker leaves the
        // earlier selection unchanged.
        if (requestCode == REQUEST_IMAGE_PICK && resultCode == RESULT_OK && data != null) {
            // The Uri is turned into a file path, because the path is what uploadImage later
            // sends.
            Uri imageUri = data.getData();
            String filePath = FileUtil.getRealPathFromUri(this, imageUri);

            // Clearing the tile first means it always shows one preview: the latest pick.
            mUploadImage.removeAllViews();
            ImageView photo = new ImageView(this);
            mUploadImage.addView(photo);
            Glide.with(this).load(filePath).into(photo);
            mImagePath = filePath;
        } else if (requestCode == REQUEST_VIDEO_PICK && resultCode == RESULT_OK && data != null) {
            mVideoPath = FileUtil.getPath(this, data.getData());
            // A micro-size thumbnail is built from the video file itself and shown in place of the
            // video tile's contents.
            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(mVideoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
            mUploadVideo.removeAllViews();
            ImageView iv = new ImageView(this);
            mUploadVideo.addView(iv);
            Glide.with(this).load(thumbnail).into(iv);

        } else if (requestCode == REQUEST_ADDRESS_INFO && resultCode == RESULT_OK && data != null) {
            // The picker returns both a display name, shown in the area field, and a code, kept
            // for the report.
            String areaName = data.getStringExtra(AddressPickerActivity.EXTRA_ADDRESS_NAME);
            mAreaCode = data.getStringExtra(AddressPickerActivity.EXTRA_ADDRESS_CODE);
            mTvAddressPicker.setText(areaName);
        }
    }

    /**
     * This is the last step of every upload chain. On success it opens the result screen and
     * finishes this form. On error it shows a toast and dismisses the progress dialog, leaving the
     * form filled.
     */
    private void uploadEvent() {
        String json = buildReportEvent();
        Log.e(TAG, "upload json: \n" + json);
        String token = Globals.getAccessToken().getAccess_token();
        CHDZService.getInstance().eventUpload(token, json, new CHDZService.onEventUploadResultCallback() {
            @Override
            public void onSuccess(String eventID) {
                cancelDialog();
                Intent intent = new Intent(EventReportActivity.this, EventReportResultActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(Throwable err) {
                Log.e(TAG, "eventUpload failed: " + err);
                Toast.makeText(EventReportActivity.this, "Event upload failed", Toast.LENGTH_SHORT).show();
                cancelDialog();
            }
        });
    }

    /**
     * A different main type resets the sub-type to -1 and puts the placeholder back. A sub-type
     * picked from the old type's list therefore can't be sent with the new type. Example: type 0
     * with sub-type 2, then type 1 picked, gives sub-type -1; picking type 0 again while it is
     * current keeps sub-type 2.
     */
    private void showEventDialog(String title, final String[] choices) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EventReportActivity.this);
        builder.setTitle(title);
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mTvEventType.setText(choices[which]);
                if (which != mEventTypeIndex) {
                    //change sub event type
                    mEventSubTypeIndex = -1;
                    mTvEventSubType.setText(getString(R.string.report_event_please_choose));
                }
                mEventTypeIndex = which; //for map purpose, should also sync the current type index
            }
        });
        builder.show();
    }

    /**
     * The choices are the sub-type list DataMap returns for the current main type index. The
     * chosen position is stored as that type's sub-type index.
     */
    private void showSubEventDialog(String title, final String[] choices) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EventReportActivity.this);
        builder.setTitle(title);
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mTvEventSubType.setText(choices[which]);
                mEventSubTypeIndex = which;
            }
        });
        builder.show();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                showAlertDialog();
                break;
            case R.id.ll_upload_image:
                getPhotoAlbum();
                break;
            case R.id.ll_upload_video:
                getVideoAlbum();
                break;
            case R.id.btn_event_upload:
                startUploadProcess();
                break;
            case R.id.tv_report_event_area:
                //show place selector
                startActivityForResult(new Intent(EventReportActivity.this, AddressPickerActivity.class), REQUEST_ADDRESS_INFO);
                break;
            case R.id.tv_report_event_type:
                String[] eventArr = DataMap.getEventType(this);
                showEventDialog(getString(R.string.report_event_type), eventArr);
                break;
            case R.id.tv_report_event_sub_type:
                // A sub-type list depends on the main type, so the dialog is refused until a main
                // type is picked.
                if (mEventTypeIndex == -1) {
                    Toast.makeText(this, getString(R.string.toast_please_select_type), Toast.LENGTH_SHORT).show();
                    break;
                }
                String[] subEventArr = DataMap.getEventSubType(this, mEventTypeIndex);
                showSubEventDialog(getString(R.string.report_event_sub_type), subEventArr);
                break;
            case R.id.tv_report_event_date:
                // The chosen moment is stored only as formatted text in the date field.
                // checkConditions and buildReportEvent later read that text.
                DatePickerUtil.showDatePicker(this, new DatePickerUtil.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int month, int day, int hour, int minute) {
                        Calendar c = Calendar.getInstance();
                        // The five-argument set leaves seconds and milliseconds at the current
                        // clock's values, so the ss part of the text carries whatever second it
                        // was when the dialog was confirmed.
                        c.set(year, month, day, hour, minute);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                        String dateTime = dateFormat.format(c.getTime());
                        mTvDatePicker.setText(dateTime);
                    }
                });
                break;
            case R.id.tv_history_report:
                // Opening the history screen finishes this form directly, without the exit
                // confirmation, so any input is lost.
                startActivity(new Intent(this, HistoryReportActivity.class));
                finish();
                break;
        }
    }

    /**
     * 上传照片
     */
    private void uploadImage() {
        // First step of the chain. On success the FileInfo is stored, and control moves to the
        // video upload if a video path is set, otherwise straight to the event post. On failure
        // only the progress dialog is closed and nothing is posted.
        String token = Globals.getAccessToken().getAccess_token();
        CHDZService.getInstance().uploadImage(token, mImagePath, new CHDZService.onUploadCallback() {
            @Override
            public void onSuccess(FileInfo fileInfo) {
                Log.e(TAG, fileInfo.getFileName() + " uploadImage complete.");
                mAttachments.add(fileInfo);
                if (!TextUtils.isEmpty(mVideoPath))
                    uploadFile();
                else
                    uploadEvent();
            }

            @Override
            public void onError(Throwable err) {
                Log.e(TAG, "uploadImage failed." + err);
                cancelDialog();
            }
        });
    }

    /**
     * Reached either after the image upload or directly when there is no image. Success always
     * continues to uploadEvent.
     */
    private void uploadFile() {
        String token = Globals.getAccessToken().getAccess_token();
        CHDZService.getInstance().uploadFile(token, "", mVideoPath, new CHDZService.onUploadCallback() {
            @Override
            public void onSuccess(FileInfo fileInfo) {
                Log.e(TAG, fileInfo.getFileName() + " uploadFile complete.");
                mAttachments.add(fileInfo);
                uploadEvent();
            }

            @Override
            public void onError(Throwable err) {
                Log.e(TAG, "uploadFile failed." + err);
                cancelDialog();
            }
        });
    }

    /**
     * The upload order depends on which paths are set. With image and video it runs uploadImage,
     * then uploadFile, then uploadEvent. With only a video it runs uploadFile, then uploadEvent.
     * With neither it runs uploadEvent alone. The progress dialog opened here is closed by each
     * ending callback.
     */
    private void startUploadProcess() {
        if (!checkConditions())
            return;
        showDialog(getString(R.string.dialog_upload_ongoing));
        if (!TextUtils.isEmpty(mImagePath)) {
            uploadImage();
        } else if (!TextUtils.isEmpty(mVideoPath)) {
            uploadFile();
        } else {
            uploadEvent();
        }
    }

    /**
     * 检查提交事件的内容完整性
     */
    private boolean checkConditions() {
        //check input fields
        if (TextUtils.isEmpty(mEtEventTitle.getText().toString())) {
            // The checks run in form order and stop at the first missing field, so only one toast
            // appears per attempt.
            Toast.makeText(this, "请输入事件标题", Toast.LENGTH_SHORT).show();
            return false;
        }
        // A picker field counts as unset while its text still equals the placeholder string
        // report_event_please_choose.
        if (mTvDatePicker.getText().toString().equals(getString(R.string.report_event_please_choose))) {
            Toast.makeText(this, "请输入日期", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mTvAddressPicker.getText().toString().equals(getString(R.string.report_event_please_choose))) {
            Toast.makeText(this, "请选择区域", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(mEtEventReporter.getText().toString())) {
            Toast.makeText(this, "请选择爆料人", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(mEtEventTelephone.getText().toString())) {
            Toast.makeText(this, "请选择联系方式", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Only the sub-type index is checked, since it can't be set without a main type. This
        // single test therefore also requires a main type.
        if (mEventSubTypeIndex == -1) {
            Toast.makeText(this, "请选择事件类型", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(mEtEventDescription.getText().toString())) {
            Toast.makeText(this, "请输入事件情况", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * The selected indexes are mapped to server codes through DataMap. The area field's text fills
     * both happenAddress and happenPlace. The date text is sent as the happen time. The status and
     * flag fields are fixed values, and location is an empty LocationBean.
     */
    private String buildReportEvent() {
        Gson gson = new Gson();
        ReportEventBean report = new ReportEventBean();

        report.setAreaId(mAreaCode);
        report.setEventCatalog(DataMap.mapEventCode(mEventTypeIndex));
        report.setEventCategory(DataMap.mapSubEventCode(mEventTypeIndex, mEventSubTypeIndex));
        report.setEventFrom("1");
        report.setEventLevel("1");
        report.setEventName(mEtEventTitle.getText().toString());
        report.setEventNumber("");
        report.setEventSituation(mEtEventDescription.getText().toString());
        report.setEventStatus("waitHandle");
        report.setEventType("0");
        report.setHandleStatus("notHandle");
        report.setHandleType("");
        report.setHappenAddress(mTvAddressPicker.getText().toString());
        report.setHappenPlace(mTvAddressPicker.getText().toString());

        report.setHappenTime(mTvDatePicker.getText().toString());
        report.setLocation(new ReportEventBean.LocationBean());

        // Takes the first org id of the stored access token, so the token must carry at least one.
        report.setOrgId(Globals.getAccessToken().getOrgId().get(0));
        report.setReporterOrg(mEtReporterOrg.getText().toString());
        report.setReporterId(Globals.getAccessToken().getUuid());
        report.setReporterName(mEtEventReporter.getText().toString());
        report.setReporterTel(mEtEventTelephone.getText().toString());
        report.setSubmitFlag(false);
        report.setUrgentFlag(false);
        report.setEvaluateFlag(false);
        report.setAttachments(mAttachments);

        return gson.toJson(report);
    }

}
