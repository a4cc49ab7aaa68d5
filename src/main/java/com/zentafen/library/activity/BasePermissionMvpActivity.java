package com.zentafen.library.activity;

import android.Manifest;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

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
 * Description: 带权限请求的mvp activity基类
 */
public abstract class BasePermissionMvpActivity<V extends IBaseView, T extends BasePresenter<V>> extends BaseMvpActivity<V, T>
        implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * 读取文件资源权限请求码
     */
    protected static final int PERMISSION_REQUEST_WRITE_CODE = 10020;

    /**
     * Asks for storage; the Call subclass adds its own code.
     */
    protected void requestPermission(int code) {
        requestPermission(code, R.string.lab_permission_lib, getPermissions(code));
    }

    protected void requestPermission(int code, @StringRes int rationaleResId, String[] perms) {
        String appName = UIHelper.getString(R.string.app_name);
        PermissionRequest r = new PermissionRequest.Builder(this, code, perms)
                .setRationale(UIHelper.getString(rationaleResId, appName))
                .setPositiveButtonText(R.string.lab_confirm)
                .setNegativeButtonText(R.string.lab_cancel)
                .build();
        EasyPermissions.requestPermissions(r);
    }

    /**
     * The permissions behind a request code of this class, or null for any other code.
     */
    protected String[] getPermissions(int code) {
        return code == PERMISSION_REQUEST_WRITE_CODE ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} : null;
    }

    /**
     * The permission name shown in the toast and the settings prompt.
     */
    @StringRes
    protected int getPermissionName(int code) {
        return R.string.lab_storage;
    }

    /**
     * Runs once every permission of the code is held.
     */
    protected void onPermissionReady(int code) {
        showResourceSelectDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Called per granted group, so the whole set is checked before going on.
        if (UIHelper.isHasPermission(App.mContext, getPermissions(requestCode))) onPermissionReady(requestCode);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // After "never ask again" only the settings screen can grant it; its result comes back to
        // onActivityResult with the same code.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setRationale(UIHelper.getString(R.string.lab_permission_setting, UIHelper.getString(getPermissionName(requestCode))))
                    .setPositiveButton(R.string.lab_allow)
                    .setNegativeButton(R.string.lab_deny).setRequestCode(requestCode).build().show();
        } else {
            requestPermission(requestCode);
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        UIHelper.showToast(UIHelper.getString(R.string.lab_permission_not_title, UIHelper.getString(getPermissionName(requestCode))));
    }

    /**
     * 在设置界面设置权限结束后触发
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code does not say whether access was granted, so it is checked again.
        String[] perms = getPermissions(requestCode);
        if (perms != null) {
            if (UIHelper.isHasPermission(App.mContext, perms)) onPermissionReady(requestCode);
            else onRationaleDenied(requestCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //选择资源(相机,图库)
    public void showResourceSelectDialog() {
    }
}
