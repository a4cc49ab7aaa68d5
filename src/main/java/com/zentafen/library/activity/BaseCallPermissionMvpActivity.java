/*
 * Adds a call request code to the permission base class. For that code it supplies camera,
 * microphone and storage permissions, the call rationale and the camera-microphone name, and it
 * passes every other code to the parent. When all call permissions are held, onPermissionReady
 * calls requestCallPermission again with the kept param.
 */
package com.zentafen.library.activity;

import android.Manifest;

import com.zentafen.library.R;
import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;

/**
 * Description: 视频通话权限(相机,录音,存储)的mvp activity基类
 */
public abstract class BaseCallPermissionMvpActivity<V extends IBaseView, T extends BasePresenter<V>> extends BasePermissionMvpActivity<V, T> {

    /**
     * 视频通话权限请求码
     */
    protected static final int PERMISSION_REQUEST_CALL_CODE = 10040;

    /**
     * Set by requestCallPermission and kept until the next call, so the grant path replays the
     * same param.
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
        // Only the call code uses the call rationale string; every other code keeps the parent's
        // storage rationale.
        if (code == PERMISSION_REQUEST_CALL_CODE) requestPermission(code, R.string.lab_permission_call, getPermissions(code));
        else super.requestPermission(code);
    }

    @Override
    protected String[] getPermissions(int code) {
        // The permission set that onPermissionsGranted and onActivityResult in the parent check
        // before calling onPermissionReady.
        return code == PERMISSION_REQUEST_CALL_CODE ? new String[]{Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE} : super.getPermissions(code);
    }

    @Override
    protected int getPermissionName(int code) {
        return code == PERMISSION_REQUEST_CALL_CODE ? R.string.lab_camera_microphone : super.getPermissionName(code);
    }

    @Override
    protected void onPermissionReady(int code) {
        // Calls requestCallPermission again with the stored param, which an override receives
        // after the grant.
        if (code == PERMISSION_REQUEST_CALL_CODE) requestCallPermission(callParam);
        else super.onPermissionReady(code);
    }
}
