/*
 * Bridges a view to RoomModel. Each call takes the view from the weak reference, gets its
 * activity, and passes this presenter as the ResultCallBack, so the results come back to the
 * presenter.
 */
package com.zentafen.room.presenter;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.room.model.RoomModel;

/**
 * Each call returns silently when weakReference.get() is null. The tags equal the method names.
 */
public class RoomPresenter extends BasePresenter<IBaseView> {

    /**
     * One model per presenter; RoomModel has no fields, so it holds no state between calls.
     */
    private RoomModel model = new RoomModel();

    /**
     * 获取视频房间列表
     */
    public void getVideoRooms(int pageNum, int pageSize) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.getVideoRooms("getVideoRooms", pageNum, pageSize, activity, this);
        }
    }

    /**
     * 获取房间内的用户
     */
    public void getVideoRoomUsers(int pageNum, int pageSize, String roomId) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.getVideoRoomUsers("getVideoRoomUsers", pageNum, pageSize, roomId, activity, this);
        }
    }
}
