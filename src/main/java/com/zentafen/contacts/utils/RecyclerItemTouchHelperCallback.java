/*
 * Drives the long-press drag of contact grid cells as a tilt-and-fade gesture rather than a
 * reorder. onSelectedChanged enlarges the cell and freezes scrolling and pull-to-refresh,
 * onChildDraw rotates the cell and fades in the left or right icon in proportion to horizontal
 * drag, and clearView undoes all of it. onMove always refuses a move, so items never change
 * places. Every view lookup goes through the GeneralGridRefreshView given to the constructor,
 * whose recycler view must hold an AppGridLayoutManager and a GeneralRecyclerAdapter for the casts
 * below to succeed. onSwiped turns a left or right swipe into a like or pass request sent to
 * MatchService.
 */
package com.zentafen.contacts.utils;

import android.content.Intent;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.contacts.R;
import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.contacts.view.GeneralGridRefreshView;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.ContactsInfo;
import com.zentafen.library.entity.LikeChooseInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.service.MatchService;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.AppRecyclerView;

/**
 * 拖动回调
 */
public class RecyclerItemTouchHelperCallback extends ItemTouchHelper.Callback{

    //旋转最大角度
    private static final float DEFAULT_ROTATE_DEGREE = 15.0f;

    /**
     * Sole source of the recycler view and tab type; it must be non-null before any callback runs,
     * since every helper dereferences it.
     */
    private GeneralGridRefreshView gridRefreshView;

    public RecyclerItemTouchHelperCallback(GeneralGridRefreshView gridRefreshView) {
        this.gridRefreshView = gridRefreshView;
    }

    public AppRecyclerView getRecyclerView() {
        return gridRefreshView.getAppRecyclerView();
    }

    public ContactsTabType getContactsTabType() {
        return gridRefreshView.getContactsTabType();
    }

    /**
     * 是否可以拖动
     * @param recyclerView
     * @param viewHolder
     * @return
     */
    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0 ;
        int swipeFlags = 0 ;
        // With a grid the cell may be dragged in all four directions and swipe stays off. Any
        // other layout manager allows only vertical drags and marks left/right as swipe
        // directions, although isItemViewSwipeEnabled keeps touch swipes from starting.
        if(recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            //是否支持拖动
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN ;
            //是否支持拖动删除
            swipeFlags = 0 ;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN ;
            swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT ;
        }
        return makeMovementFlags(dragFlags,swipeFlags);
    }

    /**
     * 是否可以swipe滑动(自定义滑动)
     * @return
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    /**
     * 是否可以直接长按拖动
     * @return
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    /**
     * Returning false means the dragged cell never takes the target's slot; the drag only feeds
     * the visual feedback in onChildDraw.
     */
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        GeneralRecyclerAdapter recyclerAdapter = getRecyclerAdapter();
        // The data item is read one behind the adapter position; e.g. adapter position 3 fetches
        // item index 2, and the cast to ContactsInfo throws if that item is of another type.
        Object object = recyclerAdapter.getItemObj(position - 1);
        ContactsInfo contactsInfo = (ContactsInfo) object;
        recyclerAdapter.onSwiped(object,position);

        // RIGHT/END send a like (second LikeChooseInfo argument true) and LEFT/START a pass
        // (false). Both build the same profile fields and start MatchService through UIHelper. Any
        // other direction only reaches the adapter's onSwiped.
        switch (direction){
            case ItemTouchHelper.RIGHT:
            case ItemTouchHelper.END:
                ObjectUserInfo objectUserInfo = contactsInfo.getUserInfo();

                Intent intent = new Intent(App.mContext, MatchService.class);
                LikeChooseInfo likeChooseInfo = new LikeChooseInfo(objectUserInfo.getUserId(),true);
                likeChooseInfo.setNickName(objectUserInfo.getNickName());
                likeChooseInfo.setAvatarUrl(objectUserInfo.getAvatar());
                likeChooseInfo.setVipFlag(objectUserInfo.isVipFlag());
                likeChooseInfo.setGender(objectUserInfo.getGender());
                intent.putExtra("likeChooseInfo",likeChooseInfo);
                UIHelper.startService(intent);

                break;
            case ItemTouchHelper.LEFT:
            case ItemTouchHelper.START:
                objectUserInfo = contactsInfo.getUserInfo();

                intent = new Intent(App.mContext, MatchService.class);
                likeChooseInfo = new LikeChooseInfo(objectUserInfo.getUserId(),false);
                likeChooseInfo.setNickName(objectUserInfo.getNickName());
                likeChooseInfo.setAvatarUrl(objectUserInfo.getAvatar());
                likeChooseInfo.setVipFlag(objectUserInfo.isVipFlag());
                likeChooseInfo.setGender(objectUserInfo.getGender());
                intent.putExtra("likeChooseInfo",likeChooseInfo);
                UIHelper.startService(intent);

                break;
        }
    }

    /**
     * ItemView选中时
     * @param viewHolder
     * @param actionState
     */
    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // In any non-idle state ItemTouchHelper passes the selected holder, so viewHolder is used
        // without a null check. The cell grows to 112%, and on the LikedMe tab the right icon is
        // switched to the match image.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            View right = viewHolder.itemView.findViewById(R.id.contacts_grid_child_item_right_iv);
            startScaleAnimation(1f,1.12f,viewHolder.itemView);

            if(right != null && getContactsTabType() == ContactsTabType.LikedMe){
                ((ImageView) right).setImageResource(R.mipmap.contacts_match);
            }

            // Scrolling and pull-to-refresh are frozen so the list doesn't take over the drag
            // gesture; the idle branch and clearView both turn them back on.
            getGridLayoutManager().setScrollEnabled(false);
            getRecyclerView().setPullRefreshEnabled(false);
        }else{
            getGridLayoutManager().setScrollEnabled(true);
            getRecyclerView().setPullRefreshEnabled(true);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * ItemView擦拭释放时
     * @param recyclerView
     * @param viewHolder
     */
    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        View right = viewHolder.itemView.findViewById(R.id.contacts_grid_child_item_right_iv);
        View left = viewHolder.itemView.findViewById(R.id.contacts_grid_child_item_left_iv);

        // Reverses what selection and drawing applied: the scale animates from 1.12 back to 1,
        // scrolling is re-enabled and both icons are hidden.
        startScaleAnimation(1.12f,1f,viewHolder.itemView);
        getGridLayoutManager().setScrollEnabled(true);
        getRecyclerView().setPullRefreshEnabled(true);
        if(right != null){
            right.setAlpha(0);
        }

        if(left != null){
            left.setAlpha(0);
        }

        super.clearView(recyclerView, viewHolder);

        // Rotation is set directly on the view by onChildDraw, so it is reset here explicitly
        // after super.clearView.
        viewHolder.itemView.setRotation(0);
    }

    /**
     * @Title:  startScaleAnimation   
     * @Description:  缩小和放大
     * @param: @param start
     * @param: @param end      
     * @return: void      
     * @throws
     */
    private void startScaleAnimation(float start,float end,View view){
        // Scales around the view's centre (pivot 0.5, 0.5 relative to itself) over 120 ms.
        // fillAfter keeps the end scale, so the 1.12 enlargement holds for the whole drag until
        // clearView animates it back.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                start, end, start, end,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(120);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.setFillAfter(true);

        view.startAnimation(animationSet);
    }

    /**
     * 拖动过程
     * @param c
     * @param recyclerView
     * @param viewHolder
     * @param dX
     * @param dY
     * @param actionState
     * @param isCurrentlyActive
     */
    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Only the drag state is handled, since swipes are disabled. dX divided by the pixel
        // threshold gives a ratio clamped to -1..1. Example: width 1000 px with the default swipe
        // threshold 0.5 gives 500. dX 250 then gives 0.5, a rotation of -7.5 degrees and the right
        // icon at alpha 0.5. dX -900 clamps to -1, giving rotation 15 degrees and the left icon
        // fully opaque.
        if(actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            View reject = viewHolder.itemView.findViewById(R.id.contacts_grid_child_item_right_iv);
            View choose = viewHolder.itemView.findViewById(R.id.contacts_grid_child_item_left_iv);

            //当前的X滑动允许的最大值
            float surplus = dX / getThreshold(recyclerView, viewHolder);

            //因为阈值可以小于1，所以修正阈值
            if (surplus > 1) {
                surplus = 1;
            } else if (surplus < -1) {
                surplus = -1;
            }

            //旋转角度
            float rotate = DEFAULT_ROTATE_DEGREE * surplus;
            viewHolder.itemView.setRotation(-rotate);

            //透明度
            if(choose != null) {
                // The icon on the other side is forced to 0, so only one shows at a time and
                // crossing the centre line swaps them.
                choose.setAlpha(surplus < 0 ? Math.abs(surplus) : 0);
            }

            if(reject != null) {
                reject.setAlpha(surplus > 0 ? Math.abs(surplus) : 0);
            }
        }

        // super is still called so ItemTouchHelper applies the dX/dY translation of the cell.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * 获取 滑动阈值
     * @param recyclerView
     * @param viewHolder
     * @return
     */
    private float getThreshold(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Threshold in pixels: the recycler width times the callback's swipe threshold fraction.
        return recyclerView.getWidth() * getSwipeThreshold(viewHolder);
    }

    /**
     * 获取 contacts recyclerViewAdapter
     * @return
     */
    private GeneralRecyclerAdapter getRecyclerAdapter(){
        return (GeneralRecyclerAdapter)getRecyclerView().getAdapter();
    }

    /**
     * 获取 contacts LayoutManager
     * @return
     */
    private AppGridLayoutManager getGridLayoutManager(){
        // The cast requires AppGridLayoutManager, which provides setScrollEnabled; any other
        // manager throws ClassCastException here.
        return (AppGridLayoutManager) getRecyclerView().getLayoutManager();
    }
}
