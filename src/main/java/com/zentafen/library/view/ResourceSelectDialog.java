/*
 * Shows a dialog that lets the user get one image, either by taking a photo with the camera or by
 * picking one from the system content picker, and passes the result to a registered listener. Taps
 * are routed by ClickListener. The camera path first checks the CAMERA permission, and the
 * EasyPermissions callbacks start the capture once it is granted. Results come back through
 * onActivityResult, keyed by request code. For the addPhoto and album source types the image is
 * first cropped by UCrop, and the cropped Uri is delivered when UCrop returns. imageUri is shared
 * between launching the camera and reading its result, so it is saved and restored with the
 * instance state.
 */
package com.zentafen.library.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.R;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.SourceType;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.utils.SDCard;
import com.zentafen.library.utils.UIHelper;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * 资源来源选择器
 */
public class ResourceSelectDialog extends DialogFragment implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * Read from the "sourceType" argument. It decides whether a picked image is cropped (addPhoto,
     * album) or delivered as is; with no arguments it stays null and images are delivered
     * uncropped.
     */
    private SourceType sourceType;
    private View cancelView;
    private View emptyView;
    private View photoView;
    private View libView;
    /**
     * The request codes are distinct so onActivityResult can tell which launch returned; the
     * camera permission code is also reused for the app-settings screen in onPermissionsDenied.
     */
    private static final int TAKE_A_PHOTO_REQUEST_CODE = 20020;
    private static final int PERMISSION_REQUEST_CAMERA_PHOTO_CODE = 20030;
    private static final int GALLERY_REQUEST_CODE = 20010;
    /**
     * Target file for the camera capture, set before the camera starts and read when it returns;
     * it is stored in the saved state because the fragment may be recreated while the camera is
     * open.
     */
    private Uri imageUri = null;
    /**
     * May be null; each delivery checks it before calling.
     */
    private OnResourceSelectListener onSelectListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog is built.
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
        if(null != savedInstanceState) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_resource_select, container,false);
        // A transparent window background lets only the inflated layout show, without the default
        // dialog frame behind it.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    public void setOnSelectListener(OnResourceSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = super.getArguments();
        View view = super.getView();
        if(null != bundle) {
            sourceType = (SourceType) bundle.getSerializable("sourceType");
        }
        // The views must be looked up here, before initListener, which dereferences them.
        cancelView = view.findViewById(R.id.dialog_resource_select_cancel_view);
        emptyView = view.findViewById(R.id.dialog_resource_select_empty_view);
        photoView = view.findViewById(R.id.dialog_resource_select_photo_view);
        libView = view.findViewById(R.id.dialog_resource_select_lib_view);
        initListener();
    }

    private void initListener(){
        cancelView.setOnClickListener(new ClickListener());
        emptyView.setOnClickListener(new ClickListener());
        photoView.setOnClickListener(new ClickListener());
        libView.setOnClickListener(new ClickListener());
    }

    public class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            // Tapping the empty area or cancel closes the dialog without delivering anything.
            if(v.getId() == R.id.dialog_resource_select_empty_view || v.getId() == R.id.dialog_resource_select_cancel_view) {
                dismissAllowingStateLoss();
            } else if(v.getId() == R.id.dialog_resource_select_photo_view) {
                takePhoto();     // 拍照
            } else if(v.getId() == R.id.dialog_resource_select_lib_view) {
                goToGallery();    // 去相册
            }
        }
    }

    /**
     * 拍照
     */
    private void takePhoto(){
        String[] perms = {Manifest.permission.CAMERA};
        // With permission already held the camera starts at once; otherwise onPermissionsGranted
        // starts it after the request succeeds.
        if(UIHelper.isHasPermission(App.mContext, perms)) {
            goToTakeAPhoto();
        } else {
            requestPermission(PERMISSION_REQUEST_CAMERA_PHOTO_CODE, R.string.lab_permission_camera, perms);
        }
    }

    /**
     * 拍照
     */
    private void goToTakeAPhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The result of mkdirs is ignored, so a directory that cannot be created only shows up
        // when the camera tries to write.
        File imageDir = new File(SDCard.getCachePath(), "/stis/img/");
        if(!imageDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            imageDir.mkdirs();
        }
        File imageFile = new File(imageDir, SDCard.getImageName());
        imageUri = Uri.fromFile(imageFile);
        if (Build.VERSION.SDK_INT >= 24) {
            // setFlags replaces all flags, so it has to come before the addFlags call that adds
            // the write grant, or that grant would be lost.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String authority = App.mContext.getPackageName() + ".FileProvider";
            imageUri = FileProvider.getUriForFile(App.mContext, authority, imageFile);
        }
        // EXTRA_OUTPUT makes the camera write the full image to imageUri; the camera branch of
        // onActivityResult reads imageUri rather than the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        super.startActivityForResult(intent, TAKE_A_PHOTO_REQUEST_CODE);
    }

    /**
     * 从图片库选择图片
     */
    private void goToGallery(){
        // The chosen image's Uri comes back as data.getData() under GALLERY_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }

    /**
     * The rationale text is formatted with the app name. The grant or deny outcome reaches this
     * class only because onRequestPermissionsResult forwards it to EasyPermissions.
     */
    protected void requestPermission(int requestCode, int rationaleId, @NonNull String[] perms) {
        String appName = UIHelper.getString(R.string.app_name);
        EasyPermissions.requestPermissions(
                new PermissionRequest.Builder(this, requestCode, perms)
                        .setRationale(UIHelper.getString(rationaleId, appName))
                        .setPositiveButtonText(R.string.lab_confirm)
                        .setNegativeButtonText(R.string.lab_cancel)
                        .build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branches that start a crop return without dismissing, so the fragment stays alive to
        // receive the UCrop result; every other handled branch closes the dialog.
        if (requestCode == GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri selectImageUri = data.getData();
            // If the picker returns no Uri, nothing is delivered and the dialog still closes.
            if(null != selectImageUri) {
                if(sourceType == SourceType.addPhoto || sourceType == SourceType.album) {
                    // Crops to a square of at most 500 by 500 pixels.
                    uCropImage(selectImageUri, 1, 1, 500, 500);
                    return;
                } else {
                    ArrayList<Uri> imageUriList = new ArrayList<>();
                    imageUriList.add(selectImageUri);
                    if(null != onSelectListener){
                        onSelectListener.onResourceSelect(imageUriList);
                    }
                }
            }
            super.dismissAllowingStateLoss();
        } else if(requestCode == TAKE_A_PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if(sourceType == SourceType.addPhoto || sourceType == SourceType.album) {
                uCropImage(imageUri, 1, 1, 500, 500);
                return;
            } else {
                ArrayList<Uri> imageUriList = new ArrayList<>();
                imageUriList.add(imageUri);
                if(null != onSelectListener){
                    onSelectListener.onResourceSelect(imageUriList);
                }
            }
            super.dismissAllowingStateLoss();
        } else if(resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            ArrayList<Uri> imageUriList = new ArrayList<>();
            if(null != data) {
                final Uri resultUri = UCrop.getOutput(data);
                imageUriList.add(resultUri);
                if(null != onSelectListener){
                    onSelectListener.onResourceSelect(imageUriList);
                }
            }
            super.dismissAllowingStateLoss();
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
            UIHelper.showToast(cropError.getMessage());
            super.dismissAllowingStateLoss();
        } else if(requestCode == PERMISSION_REQUEST_CAMERA_PHOTO_CODE) {
            String[] perms = {Manifest.permission.CAMERA};
            if(!UIHelper.isHasPermission(App.mContext, perms)) {
                UIHelper.showToast(UIHelper.getString(R.string.lab_permission_not_title, UIHelper.getString(R.string.lab_camera )));
                super.dismissAllowingStateLoss();
            }
        }
        // The early returns after starting a crop skip this call.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //剪裁图片
    private void uCropImage(Uri sourceUri, int aspectRatioX, int aspectRatioY, int mMaxWidth, int mMaxHeight) {
        UCrop.Options options = new UCrop.Options();
        options.setStatusBarColor(Color.BLACK);
        UCrop.of(sourceUri, getOutPutUri()).withAspectRatio(aspectRatioX, aspectRatioY).withMaxResultSize(mMaxWidth, mMaxHeight)
                .withOptions(options).start(App.mContext, this, UCrop.REQUEST_CROP);
    }

    /**
     * Each call builds a new file name from SDCard.getImageName() and returns a file Uri. On API
     * 30 and up the base is the Pictures path from SDCard.getFilePath; below that it is the cache
     * path.
     */
    private Uri getOutPutUri() {
        File baseFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            baseFile = new File(SDCard.getFilePath(Environment.DIRECTORY_PICTURES));
        } else {
            baseFile = new File(SDCard.getCachePath());
        }
        File imageDir = new File(baseFile, "/stis/img/");
        if(!imageDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            imageDir.mkdirs();
        }
        File imageFile = new File(imageDir, SDCard.getImageName());
        return Uri.fromFile(imageFile);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Only a camera grant for the camera request code starts the capture.
        if (perms.contains(Manifest.permission.CAMERA)
                && (requestCode == PERMISSION_REQUEST_CAMERA_PHOTO_CODE)) {
            goToTakeAPhoto();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // After a permanent denial the app-settings dialog is shown with the same request code, so
        // its return is handled in onActivityResult. permissionName stays null for any other code.
        if(EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            String permissionName = null;
            if(requestCode == PERMISSION_REQUEST_CAMERA_PHOTO_CODE) {
                permissionName = UIHelper.getString(R.string.lab_camera);
            }
            new AppSettingsDialog.Builder(this).setRationale(UIHelper.getString(R.string.lab_permission_setting, permissionName))
                    .setPositiveButton(R.string.lab_allow).setNegativeButton(R.string.lab_deny).setRequestCode(requestCode).build().show();
        } else {
            // If the denial is not permanent, the same rationale and request are shown again.
            if(requestCode == PERMISSION_REQUEST_CAMERA_PHOTO_CODE) {
                requestPermission(requestCode, R.string.lab_permission_camera, perms.toArray(new String[0]));
            }
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        // Only logs; the actual grant or denial arrives through onPermissionsGranted or
        // onPermissionsDenied.
        if(requestCode == PERMISSION_REQUEST_CAMERA_PHOTO_CODE) {
            String[] perms = {Manifest.permission.CAMERA};
            if(UIHelper.isHasPermission(App.mContext, perms)) {
                UIHelper.log("相机权限获取成功.");
            } else {
                UIHelper.log("再次请求相机权限.");
            }
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Declining the rationale shows a toast and closes the dialog.
        if(requestCode == PERMISSION_REQUEST_CAMERA_PHOTO_CODE) {
            UIHelper.showToast(UIHelper.getString(R.string.lab_permission_not_title, UIHelper.getString(R.string.lab_camera )));
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding to EasyPermissions is what triggers the PermissionCallbacks implemented
        // above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Every call in this class passes a list holding exactly one Uri.
     */
    public interface OnResourceSelectListener {
        void onResourceSelect(ArrayList<Uri> list);
    }

}
