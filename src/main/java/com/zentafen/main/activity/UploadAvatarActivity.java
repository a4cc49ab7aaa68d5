/*
 * Runs the avatar upload flow as an abstract screen whose subclasses supply gender image
 * parameters and build the updated user info. A picked image is shown at once, then checked for a
 * face through the presenter: an access token is fetched first if none is cached, then the image
 * is sent as base64. If at least one face is found, the file is uploaded with OssUploadUtils and
 * the returned URL is saved through mPresenter.updateUserAvatar. Every presenter reply arrives in
 * findDataCallBack and is routed by its tag to the next step. On success the stored user info is
 * replaced, an event is posted and the screen closes.
 */
package com.zentafen.main.activity;

import android.Manifest;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.activity.BasePermissionMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.SourceType;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.OssUploadUtils;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.ResourceSelectDialog;
import com.zentafen.main.R;
import com.zentafen.main.entity.BaiDuAuthInfo;
import com.zentafen.main.entity.FaceInfo;
import com.zentafen.main.presenter.MainPresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 上传头像页面
 */
public abstract class UploadAvatarActivity extends BasePermissionMvpActivity<IBaseView, MainPresenter> implements IBaseView {
  /**
   * errorIv and descTv work as one error indicator: a failed face check shows errorIv and turns
   * descTv red, and a new pick hides errorIv and restores descTv's color.
   */
  private ImageView errorIv;
  private TextView descTv;
  private ImageView avatarIv;
  private Button submitBt;
  /**
   * Local path of the last picked image. While it is non-empty, the submit button re-runs the face
   * check instead of reopening the picker. It is cleared when no face is found.
   */
  private String userAvatar;
  /**
   * Token from the "baiDuFaceAuth" reply, reused so later checks skip the auth request. Any failed
   * callback clears it, so the next check fetches a new one.
   */
  private String accountToken;

  @Override
  protected boolean onMyCreate(Bundle savedInstanceState) {
    super.setContentView(R.layout.activity_upload_avatar);
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setSystemBarTint();
  }

  /**
   * 设置绑定 Presenter
   *
   * @return Presenter对象
   */
  @Override
  public MainPresenter createPresenter() {
    return new MainPresenter();
  }

  @Override
  protected void initViews() {
    submitBt = super.findViewById(R.id.activity_upload_avatar_submit_bt);
    avatarIv = super.findViewById(R.id.activity_upload_avatar_icon_iv);
    errorIv = super.findViewById(R.id.activity_upload_avatar_error_iv);
    descTv = super.findViewById(R.id.activity_upload_avatar_desc_tv);
    // Shows the gender placeholder before any image is picked. It may finish the activity if there
    // is no logged-in user.
    setDefaultUserAvatar();
  }

  /**
   * 设置默认性别头像
   */
  private void setDefaultUserAvatar() {
    BaseUserInfo userInfo = AppUserManager.Instance().getBaseUserInfo();
    // Without stored user info there is no gender to pick a placeholder from, so the screen closes
    // at once.
    if(userInfo == null){
      super.finish();
      return;
    }

    // The image depends on the user's gender and on the parameters the subclass returns from
    // getGenderParams.
    int drawableResId = Tools.getUserGenderAvatarSvgCircleImg(userInfo.getGender(), getGenderParams());
    avatarIv.setImageResource(drawableResId);
  }


  @Override
  protected void initListener() {
    submitBt.setOnClickListener(new BaseActivity.ClickListener());
  }

  @Override
  protected void onDelayClick(View v) {
    if (v.getId() == R.id.activity_upload_avatar_submit_bt) {
      // Opens the picker on the first press. After an image is picked, pressing again retries the
      // face check on the same path, for example after a network failure.
      if (StringUtils.isEmpty(userAvatar)) {
        this.showResourceSelectDialog();
      } else {
        this.checkImageIdentification(userAvatar);
      }
    }
  }

  /**
   * 显示资源选择弹框
   */
  @Override
  public void showResourceSelectDialog() {
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    boolean hasPermission = UIHelper.isHasPermission(App.mContext, permissions);
    // Without storage permission, no dialog is shown and only the permission request with code
    // 10020 is made, so the user has to press again afterwards.
    if (!hasPermission) {
      this.requestPermission(10020);
    } else {
      final ResourceSelectDialog resourceSelectDialog = new ResourceSelectDialog();
      Bundle args = new Bundle();
      args.putSerializable("sourceType", SourceType.addPhoto);
      resourceSelectDialog.setArguments(args);
      resourceSelectDialog.setOnSelectListener(new ResourceSelectDialog.OnResourceSelectListener() {
        @Override
        public void onResourceSelect(ArrayList<Uri> uriPaths) {
          // A cancelled or empty selection leaves the current avatar and state unchanged.
          if (uriPaths == null || uriPaths.size() <= 0) {
            return;
          }

          int gender = AppUserManager.Instance().getBaseUserInfo().getGender();
          // The loaded image is circle-cropped, then center-cropped; the gender placeholder shows
          // while it loads.
          Transformation[] transformation = {new CircleCrop(), new CenterCrop()};
          int drawableResId = Tools.getUserGenderAvatarSvgCircleImg(gender, getGenderParams());
          RequestOptions requestOptions = new RequestOptions().placeholder(drawableResId).transform(transformation);

          // Only the first selected URI is used. If no file path can be resolved from it, the pick
          // is ignored.
          String imagePath = Tools.getPathForUri(uriPaths.get(0));
          if(!StringUtils.isEmpty(imagePath)){
            Glide.with(App.mContext).load(imagePath).apply(requestOptions).into(avatarIv);
            // Resets the description from the red error color set after a failed check.
            descTv.setTextColor(Color.parseColor("#804e4e4e"));
            checkImageIdentification(imagePath);
            errorIv.setVisibility(View.GONE);
          }
        }
      });
      FragmentManager manager = super.getSupportFragmentManager();
      FragmentTransaction fragmentTransaction = manager.beginTransaction();
      fragmentTransaction.add(resourceSelectDialog, "resourceSelectDialog");
      fragmentTransaction.commitAllowingStateLoss();
    }
  }


  /**
   * 检测图片是否有人脸
   *
   * @param imagePath 图片路径
   */
  private void checkImageIdentification(String imagePath) {
    // Stored before any request, so a later submit press can retry with the same image.
    this.userAvatar = imagePath;
    // With no cached token, the auth request is sent first. Its reply calls
    // startBaiDuIdentification with the new token.
    if (StringUtils.isEmpty(this.accountToken)) {
      mPresenter.baiDuFaceAuth(imagePath, true);
    } else {
      startBaiDuIdentification(imagePath, this.accountToken);
    }
  }


  /**
   * 启动百度面部识别
   *
   * @param imageUrl 图片路径
   */
  private void startBaiDuIdentification(String imageUrl, String accountToken) {
    this.accountToken = accountToken;
    // The detection request carries the file contents as base64. The path goes along as well, so
    // the reply can return it as the callback object.
    String identificationParam = UIHelper.fileToBase64(imageUrl);
    mPresenter.startBaiDuIdentification(identificationParam, imageUrl, this.accountToken, true);
  }

  /**
   * 开始上传OSS
   */
  private void startUploadOss(String userAvatarPath) {
    super.showDialog(false);
    final List<String> imageFiles = new ArrayList<>();
    // Keyed by upload position, so URLs are kept in order even if callbacks arrive out of order.
    final SparseArray<String> imgNetWorkUrls = new SparseArray<>();
    imageFiles.add(userAvatarPath);

    //图片上传功能
    OssUploadUtils ossUploadUtils = new OssUploadUtils() {
      @Override
      public void uploadCallback(String url, int position) {
        // Callbacks are serialized on imgNetWorkUrls, and the UI work is posted with
        // runOnUiThread.
        synchronized (imgNetWorkUrls) {
          imgNetWorkUrls.put(position, url);
          // Only one file is queued, so imageFiles.size() is 1 and the first callback, for
          // position 0, brings the map to size 1 and finishes the upload.
          if (imgNetWorkUrls.size() == imageFiles.size()) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                dismissDialog();
                // An empty URL at position 0 is treated as a failed upload and shows a toast
                // instead of saving.
                String headUrl = imgNetWorkUrls.valueAt(0);
                if(!StringUtils.isEmpty(headUrl)){
                  mPresenter.updateUserAvatar(headUrl);
                }else{
                  UIHelper.showToast(R.string.network_request_failed);
                }
              }
            });
          }
        }
      }
    };

    ossUploadUtils.uploadImgPath(imageFiles);
  }


  @Override
  public void findDataCallBack(Result result, final Object o) {
    // A non-success result, a code other than 200, or an unknown tag falls through to the failure
    // path at the end.
    if (result.isSuccess() && result.getCode() == 200) {
      if ("baiDuFaceAuth".equals(result.getTag())) {//百度面部识别权限
        BaiDuAuthInfo baiDuAuthInfo = new Gson().fromJson(result.getData(), BaiDuAuthInfo.class);
        // Here o is the image path given to baiDuFaceAuth, and it is passed on together with the
        // new access token.
        this.startBaiDuIdentification(o.toString(), baiDuAuthInfo.getAccess_token());
        return;
      } else if ("startBaiDuIdentification".equals(result.getTag())) {//是否有人脸
        try {
          JSONObject jsonObject = new JSONObject(result.getData());
          // A reply missing either key skips both branches and reaches the failure path below.
          if (jsonObject.has("error_msg") && jsonObject.has("result")) {
            String errorMsg = jsonObject.optString("error_msg");
            String data = jsonObject.optString("result");
            // The check passes only when error_msg is "SUCCESS" and result is a non-empty object
            // other than "null" whose face_num is at least 1. A face_num of 0 counts as no face.
            if ("SUCCESS".equals(errorMsg) && !StringUtils.isEmpty(data) && !"null".equalsIgnoreCase(data)) {
              FaceInfo faceInfo = new Gson().fromJson(data, FaceInfo.class);
              if (faceInfo.getFace_num() >= 1) {
                this.startUploadOss(o.toString());//上传OSS
                return;
              }
            }

            // Clears the picked image and puts the placeholder back, so the next submit press
            // reopens the picker.
            this.userAvatar = null;
            this.setDefaultUserAvatar();
            descTv.setTextColor(Color.RED);
            errorIv.setVisibility(View.VISIBLE);
            return;
          }
        } catch (Exception e) {
          // After logging, control falls through to the failure path, which clears the token and
          // shows a toast.
          UIHelper.log("百度人脸检测JSON解析错误:" + e.getMessage());
        }
      } else if ("updateUserAvatar".equals(result.getTag())) {
        // o.toString() is passed as getBasicInfo's imagePath, with 1 as faceFlag. The subclass
        // builds the user info that replaces the stored one.
        BasicInfo basicInfo = getBasicInfo(o.toString(), 1);
        final MainTabType[] mainTabType = {MainTabType.Card, MainTabType.Me};
        AppUserManager.Instance().setUserInfo(basicInfo);
        // Posts the Card and Me tab types through the event bus before the screen closes.
        EventBusManager.Instance().post(mainTabType);
        super.finish();
        return;
      }
    }

    // Dropping the token makes the next check request a fresh one.
    accountToken = null;
    UIHelper.showToast(result, R.string.network_request_failed);
  }

  @Override
  public void onBackPressed() {
  }

  /**
   * Subclasses build the updated user info saved after a successful avatar update.
   */
  protected abstract BasicInfo getBasicInfo(String imagePath, int faceFlag);

  /**
   * Subclasses supply the parameters Tools uses to choose the gender placeholder image.
   */
  protected abstract int[] getGenderParams();
}
