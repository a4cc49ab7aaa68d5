/*
 * Registration step for the profile photo. initViews shows whatever avatar basicInfo already
 * holds. The button opens ResourceSelectDialog, asking for storage permission first when needed.
 * The first picked image is shown at once and uploaded through OssUploadUtils. The upload callback
 * runs on the UI thread, re-enables RegisterActivity's submit button and writes the returned URL
 * into basicInfo; getBasicInfo hands basicInfo back as it stands. Subclasses supply the gender
 * parameters for the placeholder.
 */
package com.zentafen.sign.fragment;

import android.Manifest;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.SourceType;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.OssUploadUtils;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.ResourceSelectDialog;
import com.zentafen.sign.R;
import com.zentafen.sign.activity.RegisterActivity;
import com.zentafen.sign.presenter.SignPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册头像: a picked photo is uploaded at once and its address set as the avatar. The step may be
 * passed without one; the gender placeholder shows until then.
 */
public abstract class RegisterAvatarFragment extends BaseRegisterFragment<IBaseView, SignPresenter> implements IBaseView {

    private ImageView avatarIv;
    private View avatarBt;

    protected abstract int[] getGenderParams();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_avatar, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        avatarIv = view.findViewById(R.id.fragment_register_avatar_iv);
        avatarBt = view.findViewById(R.id.fragment_register_avatar_bt);
        // With no avatar yet, Glide has nothing to load and the placeholder stays.
        showAvatar(basicInfo.getAvatar());
    }

    private void showAvatar(String path) {
        // The placeholder follows basicInfo's gender, so a gender chosen in an earlier step picks
        // it.
        RequestOptions options = new RequestOptions().placeholder(Tools.getUserGenderAvatarSvgCircleImg(basicInfo.getGender(), getGenderParams())).transform(new CircleCrop());
        Glide.with(App.mContext).load(path).apply(options).into(avatarIv);
    }

    @Override
    protected void initListener() {
        avatarBt.setOnClickListener(clickListener);
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.fragment_register_avatar_bt) {
            // The permission is checked on every tap, so if access is revoked later, it is asked
            // for again.
            if (UIHelper.isHasPermission(App.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) showResourceSelectDialog();
            else requestPermission(PERMISSION_REQUEST_WRITE_CODE);
        }
    }

    /**
     * Reached directly or once the storage permission is granted.
     */
    @Override
    public void showResourceSelectDialog() {
        ResourceSelectDialog dialog = new ResourceSelectDialog();
        Bundle args = new Bundle();
        args.putSerializable("sourceType", SourceType.addPhoto);
        dialog.setArguments(args);
        dialog.setOnSelectListener(new ResourceSelectDialog.OnResourceSelectListener() {
            @Override
            public void onResourceSelect(ArrayList<Uri> list) {
                // Only the first selected item is used; a Uri that yields no file path is ignored,
                // and the avatar keeps its old image.
                String path = Tools.getPathForUri(list.get(0));
                if (!StringUtils.isEmpty(path)) {
                    // The local file is shown before the upload finishes; basicInfo keeps the
                    // earlier avatar until the callback sets the URL.
                    showAvatar(path);
                    upload(path);
                }
            }
        });
        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, "resourceSelectDialog");
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, for example when the tap lands as the screen goes to the background; such a
        // dialog is not restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * The submit button stays off while the photo uploads.
     */
    private void upload(String path) {
        // The host must be RegisterActivity; the cast throws otherwise.
        final RegisterActivity registerActivity = (RegisterActivity) mActivity;
        registerActivity.setSubmitViewEnable(false);
        List<String> paths = new ArrayList<>();
        paths.add(path);
        new OssUploadUtils() {
            @Override
            public void uploadCallback(final String url, int index) {
                // Posted to the UI thread because it touches views; the thread the callback itself
                // runs on is up to OssUploadUtils.
                registerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        registerActivity.setSubmitViewEnable(true);
                        // On an empty URL, the submit button is still re-enabled; the view keeps
                        // the local picture, and basicInfo keeps its earlier avatar.
                        if (StringUtils.isEmpty(url)) UIHelper.showToast(R.string.network_request_failed);
                        else basicInfo.setAvatar(url);
                    }
                });
            }
        }.uploadImgPath(paths);
    }

    @Override
    public String getMessage() {
        // The step never blocks: with or without a photo, it is valid.
        return null;
    }

    @Override
    public BasicInfo getBasicInfo() {
        return basicInfo;
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    /**
     * This step sends no request, so there is no result to handle.
     */
    @Override
    public void findDataCallBack(Result result, Object object) {
    }
}
