/*
 * Collects a feedback text and at most one image and submits them through MainPresenter. The
 * add-photo button checks the write-storage permission, then opens a ResourceSelectDialog. The
 * dialog's callback stores the chosen Uri and previews it in the button. The send button resolves
 * that Uri to a cached file; with a file it uploads through OssUploadUtils first and submits the
 * returned URL, without one it submits the text alone. findDataCallBack closes the screen on
 * success and otherwise shows a toast.
 */
package com.zentafen.main.activity;

import android.Manifest;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.library.activity.BasePermissionMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.SourceType;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.OssUploadUtils;
import com.zentafen.library.utils.SDCard;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.ResourceSelectDialog;
import com.zentafen.main.R;
import com.zentafen.main.presenter.MainPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/main/FeedbackActivity")
public class FeedbackActivity extends BasePermissionMvpActivity<IBaseView, MainPresenter> implements IBaseView {

    /**
     * Uri of the image picked last; null until a selection is made, and replaced on each new pick.
     */
    private Uri imageUri;
    private Button sendBt;
    private ImageButton addPhotoIb;
    private EditText contentEt;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_feedback);
        return true;
    }

    @Override
    protected void initViews() {
        addPhotoIb = findViewById(R.id.activity_feed_back_add_photo_ib);
        contentEt = findViewById(R.id.activity_feed_back_content_et);
        TextView headerTv = findViewById(R.id.header_layout_content_tv);
        sendBt = findViewById(R.id.activity_feed_back_send_bt);
        addPhotoIb.setImageDrawable(getAddDrawable());
        UIHelper.showKeyBoard(contentEt);
        headerTv.setText(R.string.feedback);
    }

    /**
     * Tints the add icon with colorPrimary; SRC_ATOP keeps the icon's shape and changes its color.
     * If the drawable cannot be loaded, null is returned without tinting.
     */
    private Drawable getAddDrawable() {
        Drawable drawable = ContextCompat.getDrawable(App.mContext, R.mipmap.icon_add_stretch);
        if (drawable != null) {
            drawable.setColorFilter(ContextCompat.getColor(App.mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }

    @Override
    protected void initListener() {
        addPhotoIb.setOnClickListener(new ClickListener());
        sendBt.setOnClickListener(new ClickListener());
    }

    @Override
    public void showResourceSelectDialog() {
        String[] regStr = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean flag = UIHelper.isHasPermission(mActivity, regStr);
        // Without the permission this click only requests it with code 10020; the dialog is not
        // shown.
        if (!flag) {
            requestPermission(10020);
        } else {
            ResourceSelectDialog resourceSelectDialog = new ResourceSelectDialog();
            Bundle args = new Bundle();
            args.putSerializable("sourceType", SourceType.feedback);
            resourceSelectDialog.setArguments(args);
            resourceSelectDialog.setOnSelectListener(new ResourceSelectDialog.OnResourceSelectListener() {
                @Override
                public void onResourceSelect(ArrayList<Uri> uris) {
                    // Only the first returned Uri is kept; a null or empty result leaves the
                    // previous choice and its preview as they were.
                    if (uris != null && uris.size() > 0) {
                        RequestOptions options = new RequestOptions().placeholder(R.mipmap.app_default_pic).centerCrop();
                        imageUri = uris.get(0);
                        Glide.with(App.mContext).load(imageUri).apply(options).into(addPhotoIb);
                    }
                }
            });
            FragmentManager fm = mActivity.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(resourceSelectDialog, "resourceSelectDialog");
            // commitAllowingStateLoss lets the dialog be added even after the activity state was
            // saved, at the cost of the dialog not being restored with that state.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_feed_back_add_photo_ib) {
            showResourceSelectDialog();
        } else if (v.getId() == R.id.activity_feed_back_send_bt) {
            String content = contentEt.getText().toString();
            // A null file is treated as no image.
            File imageFile = Tools.getCacheFile(imageUri, SDCard.getImageName());
            // Refuses only when both text and image are missing; text alone or an image alone is
            // enough to submit.
            if (StringUtils.isEmpty(content) && imageFile == null) {
                UIHelper.showToast(R.string.not_submit_content);
            } else {
                if (imageFile != null) {
                    submitFeedback(content, imageFile);
                } else {
                    mPresenter.submitFeedback(content, null, true);
                }
            }
        }
    }

    /**
     * Shows a progress dialog, uploads the single file, and submits once every upload index has
     * reported a URL.
     */
    private void submitFeedback(final String content, File imageFile) {
        final List<File> resourceFiles = new ArrayList<>();
        final SparseArray<String> imgNetWorkUrls = new SparseArray<>();
        super.showDialog(false);
        resourceFiles.add(imageFile);
        new OssUploadUtils() {
            @Override
            public void uploadCallback(String netWorkUrl, int index) {
                // The lock keeps the put and the size check together in case callbacks arrive on
                // several threads; the dialog and presenter work is then posted with
                // runOnUiThread.
                synchronized (imgNetWorkUrls) {
                    imgNetWorkUrls.put(index, netWorkUrl);
                    // With one file, this fires on the first callback, and index 0 then holds the
                    // image URL passed to submitFeedback.
                    if (imgNetWorkUrls.size() == resourceFiles.size()) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                String imageUrl = imgNetWorkUrls.get(0);
                                mPresenter.submitFeedback(content, imageUrl, true);
                            }
                        });
                    }
                }
            }
        }.uploadImgFile(resourceFiles);
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object tag) {
        // Success needs both isSuccess and code 200; on failure the text and image stay in place
        // so the user can send again.
        if (result.isSuccess() && result.getCode() == 200) {
            UIHelper.showToast(R.string.lab_success);
            finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
