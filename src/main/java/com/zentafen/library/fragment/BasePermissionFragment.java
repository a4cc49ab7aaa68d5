/*
 * Fragment base that asks for storage or location permission through EasyPermissions and routes
 * each outcome by request code. requestPermission builds the request, and the platform result is
 * forwarded to EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied. A grant
 * runs requestLocationData or showResourceSelectDialog, which are hooks for subclasses. A
 * permanent denial opens the app-settings dialog, and its return arrives in onActivityResult,
 * where the permissions are checked again.
 */
package com.zentafen.library.fragment;

import android.Manifest;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.zentafen.library.R;
import com.zentafen.library.application.App;
import com.zentafen.library.utils.UIHelper;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Description: fragment基类
 */

public abstract class BasePermissionFragment extends NormalBaseFragment implements EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks{

    /***************************权限请求******************************/

    /**
     * 读取文件资源权限请求码
     */
    protected static final int PERMISSION_REQUEST_WRITE_CODE = 10021;

    /**
     * 位置权限请求码：定位
     */
    protected static final int PERMISSION_REQUEST_LOCATION_CODE = 10031;

    private Object[] objects;

    /**
     * Any code other than PERMISSION_REQUEST_LOCATION_CODE selects storage. 10031 asks for fine
     * and coarse location with the location rationale, while 10021 or any other value asks for
     * WRITE_EXTERNAL_STORAGE with the storage rationale.
     */
    protected void requestPermission(int code){
        String appName = UIHelper.getString(R.string.app_name);
        String storagePermissions[] = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        String locationPermissions[] = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        String[] requestedPermissions = code == PERMISSION_REQUEST_LOCATION_CODE ? locationPermissions : storagePermissions;
        int rationaleResId = code == PERMISSION_REQUEST_LOCATION_CODE ? R.string.lab_permission_location : R.string.lab_permission_lib;
        // The rationale text is built from the chosen string resource together with the app name.
        // The confirm and cancel labels come from resources.
        PermissionRequest r = new PermissionRequest.Builder(this, code, requestedPermissions)
                .setRationale(UIHelper.getString(rationaleResId, appName))
                .setPositiveButtonText(R.string.lab_confirm)
                .setNegativeButtonText(R.string.lab_cancel)
                .build();
        EasyPermissions.requestPermissions(r);
    }

    /**
     * EasyPermissions dispatches grants and denials from this forwarded result, so without it none
     * of the callbacks below would run.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //权限回调，use easyPermission
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Only the two known codes trigger work; a grant reported for any other code is ignored.
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            requestLocationData();
        } else if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            showResourceSelectDialog();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // The settings dialog reuses requestCode so that onActivityResult knows which
            // permission to recheck when the user returns. Its text names location for 10031 and
            // storage for any other code.
            int permissionNameResId = requestCode == PERMISSION_REQUEST_LOCATION_CODE ? R.string.lab_location : R.string.lab_storage;
            new AppSettingsDialog.Builder(this).setRationale(UIHelper.getString(R.string.lab_permission_setting, UIHelper.getString(permissionNameResId)))
                    .setPositiveButton(R.string.lab_allow)
                    .setNegativeButton(R.string.lab_deny).setRequestCode(requestCode).build().show();
        } else {
            // A denial without "never ask again" immediately requests the same permissions again
            // with the same code.
            requestPermission(requestCode);
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        // This only logs whether the permissions are already held, since the request itself
        // continues inside EasyPermissions and a grant still arrives through onPermissionsGranted.
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            String locationPermissions[] = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
            if (UIHelper.isHasPermission(App.mContext, locationPermissions)) {
                UIHelper.log("位置权限获取成功.");
            } else {
                UIHelper.log("再次请求位置权限.");
            }
        } else if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            String storagePermissions[] = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            if (UIHelper.isHasPermission(App.mContext, storagePermissions)) {
                UIHelper.log("读取权限获取成功.");
            } else {
                UIHelper.log("再次请求读取权限.");
            }
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Shows a toast naming the permission: location for 10031 and storage for any other code.
        // onActivityResult also calls this when the permissions are still missing after the
        // settings screen.
        int permissionNameResId = requestCode == PERMISSION_REQUEST_LOCATION_CODE ? R.string.lab_location : R.string.lab_storage;
        UIHelper.showToast(UIHelper.getString(R.string.lab_permission_not_title, UIHelper.getString(permissionNameResId)));
    }

    /**
     * 在设置界面设置权限结束后触发
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs when the settings screen opened by AppSettingsDialog returns with the same request
        // code. resultCode is ignored, and the current permission state alone decides whether the
        // hook or the denial toast runs.
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            String locationPermissions[] = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
            if (UIHelper.isHasPermission(App.mContext, locationPermissions)) {
                requestLocationData();
            } else {
                onRationaleDenied(requestCode);
            }
        } else if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            String storagePermissions[] = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            if (UIHelper.isHasPermission(App.mContext, storagePermissions)) {
                showResourceSelectDialog();
            } else {
                onRationaleDenied(requestCode);
            }
        }
        // super is called for every code, including the two handled above, so the parent still
        // receives every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*********************权限end******************/


    //请求获取定位信息等
    public void requestLocationData(Object... obs) {
        objects = objects;
    }

    //选择资源(相机,图库)
    public void showResourceSelectDialog() {

    }
}
