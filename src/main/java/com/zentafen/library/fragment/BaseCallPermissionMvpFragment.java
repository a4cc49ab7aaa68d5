/*
 * Adds a camera, microphone and storage permission flow for calls, keyed on request code 10041,
 * and passes every other code to BasePermissionMvpFragment. A subclass calls requestCallPermission
 * with its call parameter, which is stored in callParam. When the whole set is granted, in the
 * dialog or after coming back from the settings screen, requestCallPermission runs again with that
 * stored value. An ordinary denial asks again, a permanent denial opens the app settings dialog,
 * and a refused rationale shows a toast.
 */
package com.zentafen.library.fragment;

import android.Manifest;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.zentafen.library.R;
import com.zentafen.library.application.App;
import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.UIHelper;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Description: 视频通话权限(相机,录音,存储)的mvp fragment基类; other codes go to the parent.
 */
public abstract class BaseCallPermissionMvpFragment<V extends IBaseView, T extends BasePresenter<V>> extends BasePermissionMvpFragment<V, T> {

    /**
     * 视频通话权限请求码
     */
    protected static final int PERMISSION_REQUEST_CALL_CODE = 10041;

    private static final String[] CALL_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Kept between the first request and the grant callbacks so the call can resume with the same
     * argument. It is only set in requestCallPermission.
     */
    private Object callParam;

    /**
     * Only keeps the param; subclasses check the permissions and start the call. It is asked
     * again with the same param once the permissions are granted.
     */
    public void requestCallPermission(Object param) {
        callParam = param;
    }

    @Override
    protected void requestPermission(int code) {
        if (code != PERMISSION_REQUEST_CALL_CODE) {
            super.requestPermission(code);
            return;
        }
        // The rationale text is the call-permission string filled in with the app name.
        String appName = UIHelper.getString(R.string.app_name);
        EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, code, CALL_PERMISSIONS)
                .setRationale(UIHelper.getString(R.string.lab_permission_call, appName))
                .setPositiveButtonText(R.string.lab_confirm)
                .setNegativeButtonText(R.string.lab_cancel)
                .build());
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Called per granted group, so the whole set is checked before going on.
        if (requestCode != PERMISSION_REQUEST_CALL_CODE) super.onPermissionsGranted(requestCode, perms);
        else if (UIHelper.isHasPermission(App.mContext, CALL_PERMISSIONS)) requestCallPermission(callParam);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode != PERMISSION_REQUEST_CALL_CODE) {
            super.onPermissionsDenied(requestCode, perms);
        } else if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // Only the settings screen can grant it now; its result comes back to onActivityResult.
            new AppSettingsDialog.Builder(this).setRationale(UIHelper.getString(R.string.lab_permission_setting, UIHelper.getString(R.string.lab_camera_microphone)))
                    .setPositiveButton(R.string.lab_allow)
                    .setNegativeButton(R.string.lab_deny).setRequestCode(requestCode).build().show();
        } else {
            // An ordinary denial shows the same request again.
            requestPermission(requestCode);
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        if (requestCode != PERMISSION_REQUEST_CALL_CODE) super.onRationaleDenied(requestCode);
        else UIHelper.showToast(UIHelper.getString(R.string.lab_permission_not_title, UIHelper.getString(R.string.lab_camera_microphone)));
    }

    /**
     * 在设置界面设置权限结束后触发
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PERMISSION_REQUEST_CALL_CODE) {
            // The settings screen can return without all three permissions granted, so the set is
            // checked again. A shortfall is handled like a refused rationale and shows the toast.
            if (UIHelper.isHasPermission(App.mContext, CALL_PERMISSIONS)) requestCallPermission(callParam);
            else onRationaleDenied(requestCode);
        }
        // Runs for every request code, so the parent also sees this result.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
