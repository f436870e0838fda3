/*
 * Shows the signed-in user's profile and lets the user change the avatar or open an editor for one
 * profile field. The avatar is drawn at once from the icon id cached on the access token, and the
 * rest of the profile comes from queryUserInfo into updateInfo. A new avatar is taken by camera or
 * picked from the gallery, returns through onActivityResult, and then goes through uploadAvatar
 * and updateUserState before it is redrawn. An EVENT_UPDATE_USER_INFO event on the event bus
 * triggers the profile query again.
 */
package com.evlerex.zhzz.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.AccessToken;
import com.evlerex.rxjava.bean.FileInfo;
import com.evlerex.rxjava.bean.UserInfo;
import com.evlerex.rxjava.model.RetrofitHelper;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;
import com.evlerex.zhzz.utils.FileUtil;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.StorageUtils;
import com.evlerex.zhzz.utils.eventbus.EventBusUtils;
import com.evlerex.zhzz.utils.eventbus.EventCode;
import com.evlerex.zhzz.utils.eventbus.EventMessage;
import com.evlerex.zhzz.widget.CacheGlideUrl;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description: 用户信息
 */

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

  private static final String TAG = UserInfoActivity.class.getSimpleName();

  /**
   * Fixed file name in the upload directory, shared by takePhoto (where the camera writes) and
   * onActivityResult (which reads it back), so each new photo overwrites the last one.
   */
  private static final String USER_AVATAR = "user_avatar.png";

  /**
   * Request codes 256 (1 << 8) for the gallery and 258 for the camera; onActivityResult tells the
   * two answers apart by these values.
   */
  public static final int REQUEST_IMAGE_PICK = 1 << 8; //相册选择
  public static final int REQUEST_TAKE_PHOTO = 258; //拍照

  /**
   * Last profile returned by queryUserInfo; it stays null until the first query succeeds, and
   * until then the field rows ignore taps.
   */
  private UserInfo mUserInfo;
  private CircleImageView mIvAvatar;

  @Override public int getLayoutId() {
    return R.layout.activity_user_info;
  }


  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registering here pairs with the unregister in onDestroy, so updateUserInfo gets events for
    // the whole life of the activity.
    EventBusUtils.register(this);
  }


  @Override protected void onDestroy() {
    super.onDestroy();
    EventBusUtils.unregister(this);
  }

  @Override protected void initView() {
    mIvAvatar = findViewById(R.id.iv_user_avatar);
    mIvAvatar.setOnClickListener(this);

    findViewById(R.id.iv_back).setOnClickListener(this);

    findViewById(R.id.fl_nick_name).setOnClickListener(this);
    findViewById(R.id.fl_telephone).setOnClickListener(this);
    findViewById(R.id.fl_user_email).setOnClickListener(this);
    findViewById(R.id.fl_live_address).setOnClickListener(this);

    AccessToken accessToken = Globals.getAccessToken();
    updateAvatar(accessToken.getIcon());

    queryUserInfo();
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.iv_user_avatar:
        showUploadDialog();
        break;
      case R.id.iv_back:
        finish();
        break;
      case R.id.fl_nick_name:
        // Each field row opens ModifyUserInfoActivity with the row title, the field key and its
        // current value; with no profile loaded there is no value, so the tap is ignored.
        if (mUserInfo == null) return;
        Intent intent = new Intent(UserInfoActivity.this, ModifyUserInfoActivity.class);
        intent.putExtras(
            createBundle(getString(R.string.modify_nick_name), "name", mUserInfo.getName()));
        startActivity(intent);
        break;
      case R.id.fl_telephone:
        if (mUserInfo == null) return;
        Intent phoneIntent = new Intent(UserInfoActivity.this, ModifyUserInfoActivity.class);
        phoneIntent.putExtras(
            createBundle(getString(R.string.modify_telephone), "tel", mUserInfo.getTel()));
        startActivity(phoneIntent);
        break;
      case R.id.fl_user_email:
        if (mUserInfo == null) return;
        Intent emailIntent = new Intent(UserInfoActivity.this, ModifyUserInfoActivity.class);
        emailIntent.putExtras(
            createBundle(getString(R.string.modify_email), "email", mUserInfo.getEmail()));
        startActivity(emailIntent);
        break;
      case R.id.fl_live_address:
        if (mUserInfo == null) return;
        Intent addressIntent = new Intent(UserInfoActivity.this, ModifyUserInfoActivity.class);
        addressIntent.putExtras(createBundle(getString(R.string.modify_house_address),
            "houseAddress", mUserInfo.getHouseAddress()));
        startActivity(addressIntent);
        break;
      default:
        break;
    }
  }

  /**
   * Puts the values under extra_title_bar, extra_update_key and extra_update_value; the key is a
   * field name such as "tel" or "houseAddress".
   */
  private Bundle createBundle(String barTitle, String key, String value) {
    Bundle bundle = new Bundle();
    bundle.putString("extra_title_bar", barTitle);
    bundle.putString("extra_update_key", key);
    bundle.putString("extra_update_value", value);
    return bundle;
  }

  /**
   * Shows a loading dialog and fetches the profile with the token and uuid. Both callbacks close
   * the dialog; success passes the result to updateInfo, and failure shows a toast and leaves
   * mUserInfo unchanged.
   */
  private void queryUserInfo() {
    showDialog(getString(R.string.video_buffering));
    AccessToken accessToken = Globals.getAccessToken();
    if (accessToken == null) {
      Log.e(TAG, "accessToken is null.");
      return;
    }
    CHDZService.getInstance()
        .queryUserInfo(accessToken.getAccess_token(), accessToken.getUuid(),
            new CHDZService.onRequestCallback<UserInfo>() {
              @Override public void onSuccess(UserInfo userInfo) {
                cancelDialog();
                updateInfo(userInfo);
              }

              @Override public void onError(Throwable e) {
                cancelDialog();
                Log.e(TAG, "queryUserInfo failed: " + e);
                Toast.makeText(UserInfoActivity.this, getString(R.string.info_load_failed),
                    Toast.LENGTH_SHORT).show();
              }
            });
  }

  private void updateInfo(UserInfo userInfo) {
    // Stores the profile first so the field rows become active, then fills each text view from it.
    mUserInfo = userInfo;
    TextView tvNickName = findViewById(R.id.tv_nick_name);
    tvNickName.setText(userInfo.getName());

    TextView tvAccount = findViewById(R.id.tv_account);
    // Only the part before the first underscore is shown, so "abc_123" becomes "abc"; a name with
    // no underscore is shown whole.
    tvAccount.setText(userInfo.getUsername().split("_")[0]);

    TextView tvTelephone = findViewById(R.id.tv_telephone);
    tvTelephone.setText(userInfo.getTel());

    TextView tvEmail = findViewById(R.id.tv_user_email);
    tvEmail.setText(userInfo.getEmail());

    TextView tvJob = findViewById(R.id.tv_work_job);
    tvJob.setText(userInfo.getPosition());

    TextView tvArea = findViewById(R.id.tv_area);
    // Shows the first org's name; with no orgs, the area text is left unchanged.
    if (userInfo.getOrgs() != null && userInfo.getOrgs().size() != 0) {
      tvArea.setText(userInfo.getOrgs().get(0).getOrgName());
    }

    TextView tvAddress = findViewById(R.id.tv_live_address);
    tvAddress.setText(userInfo.getHouseAddress());
  }

  private void updateAvatar(String avatarId) {
    // A null or empty id loads nothing, so the layout's image stays. Otherwise the URL is built on
    // the file server with the token as a query parameter, e.g. id "abc" and token "t0k" give
    // ".../fileserver/images/abc/show?access_token=t0k". The default photo is shown while loading,
    // on error and for a null model.
    if (!TextUtils.isEmpty(avatarId)) {
      String token = Globals.getAccessToken().getAccess_token();
      String url = RetrofitHelper.BASE_FILE_SERVER_URL + String
          .format("fileserver/images/%1s/show?" + "access_token=%2s", avatarId, token);
      final RequestOptions requestOptions = new RequestOptions().placeholder(
          R.mipmap.icon_default_photo)
          .error(R.mipmap.icon_default_photo)
          .fallback(R.mipmap.icon_default_photo);
      Glide.with(this).load(new CacheGlideUrl(url)).apply(requestOptions).into(mIvAvatar);
    }
  }


  @Override protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    String filePath = "";
    // A pick needs a result intent that carries the content Uri. The camera branch ignores data
    // and reads the fixed file that takePhoto told the camera to write. Cancelled or unknown
    // results upload nothing.
    if (requestCode == REQUEST_IMAGE_PICK
        && resultCode == RESULT_OK
        && data != null) {
      filePath = FileUtil.getPath(this, data.getData());
      Log.e(TAG, "filePath: " + filePath);
      uploadAvatar(filePath);
    } else if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
      String uploadDir = StorageUtils.getUploadDir(true);
      filePath = new File(uploadDir, USER_AVATAR).getAbsolutePath();
      uploadAvatar(filePath);
    }
  }

  private void uploadAvatar(String filePath) {
    // The dialog opened here stays up across the upload and the updateUserState call that follows;
    // it is closed by whichever of them ends the chain.
    showDialog(getString(R.string.h5_attach_uploading));
    String token = Globals.getAccessToken().getAccess_token();
    String mimeType = FileUtil.getMimeType(filePath);
    CHDZService.getInstance()
        .uploadFile(token, mimeType, filePath, new CHDZService.onUploadCallback() {
          @Override public void onSuccess(FileInfo response) {
            // The update payload is a new UserInfo that carries only the new icon id, serialised
            // with Gson, not the whole loaded profile.
            UserInfo userInfo = new UserInfo();
            userInfo.setIcon(response.getId());
            if (mUserInfo != null) {// null until the profile query succeeds
              mUserInfo.setIcon(response.getId());
            }
            // The token's icon is set before updateUserState because that method's success path
            // reloads the avatar from this value.
            Globals.getAccessToken().setIcon(response.getId());
            updateUserState(new Gson().toJson(userInfo));
          }

          @Override public void onError(Throwable e) {
            Log.e(TAG, "uploadAvatar failed: " + e);
            cancelDialog();
            Toast.makeText(UserInfoActivity.this, getString(R.string.h5_attach_upload_failed),
                Toast.LENGTH_SHORT).show();
          }
        });
  }

  /**
   * Sends the JSON with the token and uuid. Success closes the dialog, shows a success toast and
   * redraws the avatar; failure closes the dialog and shows the upload-failed toast.
   */
  private void updateUserState(String json) {
    String token = Globals.getAccessToken().getAccess_token();
    String uuid = Globals.getAccessToken().getUuid();
    CHDZService.getInstance()
        .updateUserState(token, uuid, json, new CHDZService.onRequestCallback<Integer>() {
          @Override public void onSuccess(Integer code) {
            cancelDialog();
            Log.e(TAG, "更新成功");
            Toast.makeText(UserInfoActivity.this, getString(R.string.h5_attach_upload_success),
                Toast.LENGTH_SHORT).show();
            updateAvatar(Globals.getAccessToken().getIcon());
          }

          @Override public void onError(Throwable e) {
            cancelDialog();
            Log.e(TAG, "更新失败");
            Toast.makeText(UserInfoActivity.this, getString(R.string.h5_attach_upload_failed),
                Toast.LENGTH_SHORT).show();
          }
        });
  }

  public void showUploadDialog() {
    final String[] itemsOptions = getResources().getStringArray(R.array.user_upload_option);
    AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);
    builder.setItems(itemsOptions, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int item) {
        // Item 0 opens the camera and item 1 the gallery, so R.array.user_upload_option must list
        // them in that order; any other index does nothing.
        switch (item) {
          case 0:
            takePhoto();

            break;
          case 1:

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_IMAGE_PICK);
            break;
        }
      }
    });
    builder.setCancelable(true);
    builder.show();
  }

  private void takePhoto() {
    String uploadDir = StorageUtils.getUploadDir(true);
    File file = new File(uploadDir, USER_AVATAR);
    Uri fileUri;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      //如果是7.0以上，就采用内容提供器的方式进行文件访问
      fileUri =
          FileProvider.getUriForFile(this, getString(R.string.config_file_provider), file);
    } else {
      fileUri = Uri.fromFile(file);
    }
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // The camera writes the full image to this Uri, which is why onActivityResult reads the file
    // rather than the result intent.
    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
    startActivityForResult(intent, REQUEST_TAKE_PHOTO);
  }


  /**
   * Runs on the main thread because the reload updates views. Only EVENT_UPDATE_USER_INFO triggers it.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void updateUserInfo(EventMessage<String> msg) {
    if (msg.getCode() == EventCode.EVENT_UPDATE_USER_INFO) {
      queryUserInfo();
    }
  }
}
