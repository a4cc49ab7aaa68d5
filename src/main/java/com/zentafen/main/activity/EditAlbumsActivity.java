/*
 * Edits a nine-slot photo album in which slot one is the cover and slots seven to nine need VIP.
 * initViews collects the nine buttons in order, shows an add icon in each, then fills slots from
 * the intent's album list. imagePaths maps each filled slot's button id to an existing URL or a
 * newly picked local path. Tapping a slot offers delete or opens the picker, whose result goes to
 * the slot remembered in selectId. Save needs a cover and hands every stored path to the uploader.
 * When all upload callbacks are in, it sends the URLs to the presenter, the first one as the main
 * URL, and a successful reply refreshes the Me tab and closes the screen.
 */
package com.zentafen.main.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.activity.BasePermissionMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.AlbumInfo;
import com.zentafen.library.entity.BaseUserInfo;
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
import com.zentafen.main.entity.UpdateAlbumInfo;
import com.zentafen.main.presenter.MainPresenter;

import java.util.ArrayList;
import java.util.List;

public abstract class EditAlbumsActivity extends BasePermissionMvpActivity<IBaseView, MainPresenter> implements IBaseView {
    protected View rightView;
    /**
     * Id of the slot button tapped last. setImageData uses it to find where a picked image goes,
     * and resets it to 0 when the picked Uri yields no path.
     */
    private int selectId;
    /**
     * Slot buttons in display order, slot one first. Entry i of the intent's album list is shown
     * in button i.
     */
    protected List<ImageButton> albumIbs = new ArrayList<>();

    /**
     * Keyed by button view id. An absent key means the slot is empty. SparseArray keeps keys
     * sorted, so valueAt walks entries in ascending view id order.
     */
    protected SparseArray<String> imagePaths = new SparseArray<>();

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_albums);
        return true;
    }

    @Override
    protected void initViews() {
        ArrayList<AlbumInfo> albumInfos = super.getIntent().getParcelableArrayListExtra("albumInfos");
        rightView = super.findViewById(R.id.header_layout_right_operate_view);
        ImageButton item9Ib = super.findViewById(R.id.activity_edit_albums_9_ib);
        ImageButton item8Ib = super.findViewById(R.id.activity_edit_albums_8_ib);
        ImageButton item7Ib = super.findViewById(R.id.activity_edit_albums_7_ib);
        ImageButton item6Ib = super.findViewById(R.id.activity_edit_albums_6_ib);
        ImageButton item5Ib = super.findViewById(R.id.activity_edit_albums_5_ib);
        ImageButton item4Ib = super.findViewById(R.id.activity_edit_albums_4_ib);
        ImageButton item3Ib = super.findViewById(R.id.activity_edit_albums_3_ib);
        ImageButton item2Ib = super.findViewById(R.id.activity_edit_albums_2_ib);
        ImageButton item1Ib = super.findViewById(R.id.activity_edit_albums_1_ib);
        TextView contentTv = super.findViewById(R.id.header_layout_content_tv);
        contentTv.setText(R.string.lab_photos);
        albumIbs.add(item1Ib);
        albumIbs.add(item2Ib);
        albumIbs.add(item3Ib);
        albumIbs.add(item4Ib);
        albumIbs.add(item5Ib);
        albumIbs.add(item6Ib);
        albumIbs.add(item7Ib);
        albumIbs.add(item8Ib);
        albumIbs.add(item9Ib);
        // Add icons are drawn first, so slots past the end of the album list, or with an empty
        // URL, keep the add icon.
        initDefaultAlbum();
        initAlbumData(albumInfos);
    }

    protected void initDefaultAlbum() {
        for (ImageButton imageButton : albumIbs) {
            imageButton.setImageDrawable(getAddDrawable());
        }
    }

    private Drawable getAddDrawable() {
        Drawable drawable = ContextCompat.getDrawable(App.mContext, R.mipmap.icon_add_stretch);
        if (drawable != null) {
            // SRC_ATOP tints only the icon's drawn pixels with the primary colour, keeping its
            // shape.
            drawable.setColorFilter(ContextCompat.getColor(App.mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }

    protected abstract int placeHolderImgResId();

    protected abstract int[] getGenderParams();

    protected int getDefaultAvatarImg() {
        BaseUserInfo baseUserInfo = AppUserManager.Instance().getBaseUserInfo();
        int[] genderParams = getGenderParams();
        // Picks the large avatar for the signed-in user's gender using the subclass's gender
        // params. It is the cover slot's placeholder.
        return Tools.getUserGenderAvatarBigImg(baseUserInfo.getGender(), genderParams);
    }

    private void initAlbumData(List<AlbumInfo> datas) {
        for (int i = 0; i < datas.size(); i++) {
            AlbumInfo albumInfo = datas.get(i);
            // Stops once all nine buttons are used. For example, twelve albums fill slots one to
            // nine and the last three are dropped.
            if (i == albumIbs.size()) {
                break;
            }
            if (!StringUtils.isEmpty(albumInfo.getUrl())) {
                ImageButton imageButton = albumIbs.get(i);
                // Recorded before the image loads, so the slot counts as filled for save and
                // delete even while it is still loading.
                imagePaths.put(imageButton.getId(), albumInfo.getUrl());
                boolean isPhoto = imageButton.getId() == R.id.activity_edit_albums_1_ib;
                // While loading, the cover slot shows the gender avatar and the other slots show
                // the subclass placeholder.
                int resId = isPhoto ? getDefaultAvatarImg() : placeHolderImgResId();
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(resId)
                        .centerCrop();
                Glide.with(App.mContext)
                        .load(albumInfo.getCropUrl(200))
                        .apply(requestOptions)
                        .into(imageButton);
            }
        }
    }

    @Override
    protected void initListener() {
        // The save button and all nine slots share one kind of listener. onDelayClick tells their
        // clicks apart by view id.
        rightView.setOnClickListener(new BaseActivity.ClickListener());
        for (ImageButton imageButton : albumIbs) {
            imageButton.setOnClickListener(new BaseActivity.ClickListener());
        }
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.header_layout_right_operate_view) {
            // Save is refused unless slot one has an entry in imagePaths.
            if (StringUtils.isEmpty(imagePaths.get(R.id.activity_edit_albums_1_ib))) {
                UIHelper.showToast(R.string.cover_null_title);
                return;
            }
            uploadOssService();
        } else if (v.getId() == R.id.activity_edit_albums_1_ib
                || v.getId() == R.id.activity_edit_albums_2_ib
                || v.getId() == R.id.activity_edit_albums_3_ib
                || v.getId() == R.id.activity_edit_albums_4_ib
                || v.getId() == R.id.activity_edit_albums_5_ib
                || v.getId() == R.id.activity_edit_albums_6_ib) {
            onAddCheck(v);
        } else if (v.getId() == R.id.activity_edit_albums_7_ib
                || v.getId() == R.id.activity_edit_albums_8_ib
                || v.getId() == R.id.activity_edit_albums_9_ib) {
            // Non-VIP users who tap slots seven to nine get the upgrade flow instead of the
            // picker. Slots one to six are open to everyone.
            if (!AppUserManager.Instance().isVipFlag()) {
                UIHelper.startPlayActivity("Edit_albums_upgrade_success", 0);
            } else {
                onAddCheck(v);
            }
        }
    }


    private void onAddCheck(final View v) {
        // Stored before any dialog opens, because the picker returns later and setImageData needs
        // to know the target slot.
        selectId = v.getId();
        // A filled slot other than the cover offers only delete. The cover and all empty slots go
        // to the picker, so the cover can be replaced but never cleared.
        if (!StringUtils.isEmpty(imagePaths.get(selectId)) && v.getId() != R.id.activity_edit_albums_1_ib) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(new String[]{UIHelper.getString(R.string.lab_delete)}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Removing the key empties the slot for save. Clearing the Glide target
                    // cancels any pending load so it cannot overwrite the add icon set next.
                    imagePaths.remove(v.getId());
                    Glide.with(App.mContext).clear(v);
                    ((ImageButton) v).setImageDrawable(getAddDrawable());
                }
            });
            builder.show();
        } else {
            showResourceSelectDialog();
        }
    }

    protected void uploadOssService() {
        final List<String> resourcePaths = new ArrayList<>();
        final SparseArray<String> imgNetWorkUrls = new SparseArray<>();
        // Paths are collected in SparseArray order. The uploader reports each result with a
        // position, and the results are stored under those positions.
        for (int i = 0; i < imagePaths.size(); i++) {
            resourcePaths.add(imagePaths.valueAt(i));
        }
        super.showDialog(false);
        new OssUploadUtils() {
            @Override
            public void uploadCallback(String imgNetworkUrl, int position) {
                // Callbacks lock on the result array so that each put and the count check happen
                // together. The finish step runs on the UI thread.
                synchronized (imgNetWorkUrls) {
                    imgNetWorkUrls.put(position, imgNetworkUrl);
                    // With three paths, the step runs when the third distinct position arrives. A
                    // repeated position overwrites the earlier one and does not raise the count.
                    if (imgNetWorkUrls.size() == resourcePaths.size()) {
                        EditAlbumsActivity.this.mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EditAlbumsActivity.this.dismissDialog();
                                List<String> newImageUrls = new ArrayList<>();
                                for (int i = 0; i < imgNetWorkUrls.size(); i++) {
                                    String url = imgNetWorkUrls.valueAt(i);
                                    // Results are read in position order and empty URLs are
                                    // dropped, so later URLs move up. This can change which one
                                    // becomes the main URL.
                                    if (!StringUtils.isEmpty(url)) {
                                        newImageUrls.add(imgNetWorkUrls.valueAt(i));
                                    }
                                }
                                updateAlbum(newImageUrls);
                            }
                        });
                    }
                }
            }
        }.uploadImgPath(resourcePaths);
    }

    private void updateAlbum(List<String> imgNetWorkUrls) {
        // For example, [a, b, c] gives main URL a and list [b, c]. With a single URL the list is
        // left unset. The passed list is changed in place.
        if (imgNetWorkUrls.size() > 0) {
            UpdateAlbumInfo updateAlbumInfo = new UpdateAlbumInfo();
            updateAlbumInfo.setMainUrl(imgNetWorkUrls.get(0));
            if (imgNetWorkUrls.size() > 1) {
                imgNetWorkUrls.remove(0);
                updateAlbumInfo.setUrlList(imgNetWorkUrls);
            }
            String json = new Gson().toJson(updateAlbumInfo);
            mPresenter.updateAlbums(json, true);
        } else {
            // Reached when every upload result was empty. Nothing is sent, and the progress dialog
            // is already dismissed.
            UIHelper.showToast(R.string.network_request_failed);
        }
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        // Success needs both the success flag and code 200.
        if (result.isSuccess() && result.getCode() == 200) {
            MainTabType[] type ={MainTabType.Me};
            // Posts a one-element array naming the Me tab before the screen closes.
            EventBusManager.Instance().post(type);
            UIHelper.showToast(R.string.lab_success);
            super.finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    @Override
    public void showResourceSelectDialog() {
        boolean hasPermission = UIHelper.isHasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without storage permission, a request goes out with code 10020 and the picker is not
        // opened from here.
        if (!hasPermission) {
            requestPermission(10020);
        } else {
            ResourceSelectDialog resourceSelectDialog = new ResourceSelectDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable("sourceType", SourceType.album);
            resourceSelectDialog.setArguments(bundle);
            resourceSelectDialog.setOnSelectListener(new ResourceSelectDialog.OnResourceSelectListener() {
                @Override
                public void onResourceSelect(ArrayList<Uri> resultImages) {
                    // Only the first picked image is used. An empty or null result leaves the slot
                    // unchanged.
                    if (resultImages != null && resultImages.size() > 0) {
                        setImageData(resultImages.get(0));
                    }
                }
            });
            FragmentTransaction fragmentTransaction = super.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(resourceSelectDialog, "resourceSelectDialog");
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void setImageData(final Uri data) {
        ImageButton imageButton = findViewById(selectId);
        String path;
        path = Tools.getPathForUri(data);
        if (!StringUtils.isEmpty(path)) {
            boolean isAvatar = imageButton.getId() == R.id.activity_edit_albums_1_ib;
            int imgResId = isAvatar ? getDefaultAvatarImg() : placeHolderImgResId() ;
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(imgResId)
                    .centerCrop();
            Glide.with(App.mContext).load(path).apply(requestOptions).into(imageButton);
            // Replaces any earlier URL or path for this slot, so the next save uploads the newly
            // picked file.
            imagePaths.put(selectId, path);
        } else {
            // A Uri with no file path leaves the slot as it was and forgets the target.
            selectId = 0;
        }
    }
}
