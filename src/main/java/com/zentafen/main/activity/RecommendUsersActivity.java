/*
 * Shows up to nine recommended users in a fixed grid of image cards, each paired with a checkbox,
 * and likes the chosen ones in a single batch. initViews reads the users from the "recommendUsers"
 * intent extra and gathers the nine cards and nine checkboxes into two arrays in matching order.
 * initImageView stores each user as the tag of its card's parent view and loads the avatar.
 * Clicking like walks the checkboxes, reads those tags back and sends the collected ids to
 * batchDoLike. A successful reply posts a switch to the Contacts tab and closes the screen, and
 * the back key is ignored.
 */
package com.zentafen.main.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.NotifyMainTabInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;
import com.zentafen.main.presenter.MainPresenter;

import java.util.ArrayList;
import java.util.List;

public abstract class RecommendUsersActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView {
    /**
     * Parcelable list from the launching intent; initImageView reads its size, so the extra is
     * required.
     */
    private ArrayList<BaseUserInfo> recommendUsers;
    private View skipView;
    private View likeThemView;
    private ImageView modelCardIv1;
    private ImageView modelCardIv2;
    private ImageView modelCardIv3;
    private ImageView modelCardIv4;
    private ImageView modelCardIv5;
    private ImageView modelCardIv6;
    private ImageView modelCardIv7;
    private ImageView modelCardIv8;
    private ImageView modelCardIv9;
    /**
     * Index i here and in modelCbs must refer to the same slot, since onDelayClick pairs checkbox
     * i with the tag on card i's parent.
     */
    private ImageView[] modelCardIvs;
    private CheckBox modelCb1;
    private CheckBox modelCb2;
    private CheckBox modelCb3;
    private CheckBox modelCb4;
    private CheckBox modelCb5;
    private CheckBox modelCb6;
    private CheckBox modelCb7;
    private CheckBox modelCb8;
    private CheckBox modelCb9;
    private CheckBox[] modelCbs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_recommend_users);
        return true;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void initViews() {
        recommendUsers = super.getIntent().getParcelableArrayListExtra("recommendUsers");
        skipView = super.findViewById(R.id.activity_recommend_users_skip_view);
        likeThemView = super.findViewById(R.id.activity_recommend_users_like_bt);

        modelCardIv1 = super.findViewById(R.id.activity_recommend_users_model_iv1);
        modelCardIv2 = super.findViewById(R.id.activity_recommend_users_model_iv2);
        modelCardIv3 = super.findViewById(R.id.activity_recommend_users_model_iv3);
        modelCardIv4 = super.findViewById(R.id.activity_recommend_users_model_iv4);
        modelCardIv5 = super.findViewById(R.id.activity_recommend_users_model_iv5);
        modelCardIv6 = super.findViewById(R.id.activity_recommend_users_model_iv6);
        modelCardIv7 = super.findViewById(R.id.activity_recommend_users_model_iv7);
        modelCardIv8 = super.findViewById(R.id.activity_recommend_users_model_iv8);
        modelCardIv9 = super.findViewById(R.id.activity_recommend_users_model_iv9);
        modelCardIvs = new ImageView[]{modelCardIv1, modelCardIv2, modelCardIv3, modelCardIv4, modelCardIv5, modelCardIv6, modelCardIv7, modelCardIv8, modelCardIv9};

        modelCb1 = super.findViewById(R.id.activity_recommend_users_check_cb1);
        modelCb2 = super.findViewById(R.id.activity_recommend_users_check_cb2);
        modelCb3 = super.findViewById(R.id.activity_recommend_users_check_cb3);
        modelCb4 = super.findViewById(R.id.activity_recommend_users_check_cb4);
        modelCb5 = super.findViewById(R.id.activity_recommend_users_check_cb5);
        modelCb6 = super.findViewById(R.id.activity_recommend_users_check_cb6);
        modelCb7 = super.findViewById(R.id.activity_recommend_users_check_cb7);
        modelCb8 = super.findViewById(R.id.activity_recommend_users_check_cb8);
        modelCb9 = super.findViewById(R.id.activity_recommend_users_check_cb9);
        modelCbs = new CheckBox[]{modelCb1, modelCb2, modelCb3, modelCb4, modelCb5, modelCb6, modelCb7, modelCb8, modelCb9};
        initImageView();
    }

    private void initImageView(){
        // Users past the ninth are skipped because only nine cards exist: with 12 users, indices 0
        // to 8 fill the grid and the loop breaks at index 9.
        for(int index = 0; index < recommendUsers.size(); index++){
            BaseUserInfo userInfo = recommendUsers.get(index);
            if(index >= 9){
                break;
            }
            int gender = userInfo.getGender();
            ViewGroup group = (ViewGroup) modelCardIvs[index].getParent();
            // The user is kept as the tag of the card's parent, which is the lookup key
            // onDelayClick uses; cards past the end of the list get no tag here.
            group.setTag(userInfo);
            // The gender-specific placeholder comes from Tools, using the subclass's
            // getGenderParams, and shows while the cropped avatar loads.
            int diffAvatar = Tools.getUserGenderAvatarBigImg(gender, getGenderParams());
            RequestOptions requestOptions = new RequestOptions().placeholder(diffAvatar).centerCrop();
            Glide.with(App.mContext).load(userInfo.getCropUrl(200)).apply(requestOptions).into(modelCardIvs[index]);
        }
    }

    /**
     * Supplied by subclasses and passed to Tools.getUserGenderAvatarBigImg to choose the
     * placeholder image.
     */
    protected abstract int[] getGenderParams();

    @Override
    protected void initListener() {
        skipView.setOnClickListener(new ClickListener());
        likeThemView.setOnClickListener(new ClickListener());
    }

    /**
     * Left empty without calling super, so the back key does not close the screen; the skip view
     * or a successful like does.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDelayClick(View v) {
        if(v.getId() == R.id.activity_recommend_users_skip_view){
            super.finish();
        }else if(v.getId() == R.id.activity_recommend_users_like_bt){
            // Checked slots with no user tag are dropped: with 5 users and boxes 2 and 7 checked,
            // index 1 yields the second user's id, and index 6, having no tag, is skipped.
            List<String> userIds = new ArrayList<>();
            for(int index = 0; index < modelCbs.length; index++){
                if(modelCbs[index].isChecked()){
                    ViewGroup group = (ViewGroup) modelCardIvs[index].getParent();
                    BaseUserInfo userInfoByTag = (BaseUserInfo) group.getTag();
                    if(userInfoByTag != null) {
                        userIds.add(userInfoByTag.getUserId());
                    }
                }
            }
            // Nothing is sent when no tagged slot is checked; a toast asks for at least one choice
            // instead.
            if(userIds.size() > 0){
                mPresenter.batchDoLike(userIds, true);
            }else{
                UIHelper.showToast(R.string.lab_at_least_choose);
            }
        }
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Any successful reply, with no tag check, posts a NotifyMainTabInfo set to the Contacts
        // tab type with child tab values 2 and 2, then finishes; failures keep the screen open
        // with a toast.
        if(result.isSuccess() && result.getCode() == 200){
            NotifyMainTabInfo notifyMainTabInfo = new NotifyMainTabInfo();
            notifyMainTabInfo.setMainChildTab(2, 2);
            notifyMainTabInfo.setTabType(MainTabType.Contacts);
            EventBusManager.Instance().post(notifyMainTabInfo);
            super.finish();
        }else{
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
