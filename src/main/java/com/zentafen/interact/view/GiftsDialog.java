/*
 * Shows a bottom dialog for choosing and sending a gift in a private chat or during a call;
 * subclasses supply the grid adapter. A radio group switches between the paged shop list and the
 * user's package list, which is fetched whole. Both are loaded through the presenter, and the
 * replies come back in findDataCallBack, keyed by the result tag. Sending calls the presenter's
 * giveGift; on success the dialog updates the cached coin balance, notifies OnSendListener, posts
 * a gift message to the target through RongIM and closes. The ask-for button sends a request
 * message carrying the selected gift directly through RongIM.
 */
package com.zentafen.interact.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.interact.R;
import com.zentafen.interact.adapter.GiftsAdapter;
import com.zentafen.interact.presenter.InteractPresenter;
import com.zentafen.library.dialog.DialogBaseMvpFragment;
import com.zentafen.library.entity.GiftInfo;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.RefreshCallEvent;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.listener.ISendGiftMessageCallback;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.GiftsManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.rong.CustomizeMessage;
import com.zentafen.library.rong.GeneralCallMessage;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.GeneralMsgDialog;
import com.zentafen.library.view.GeneralRefreshView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public abstract class GiftsDialog extends DialogBaseMvpFragment<IBaseView, InteractPresenter>
        implements IBaseView,GeneralRefreshView.LoadingListener, RadioGroup.OnCheckedChangeListener{

    private GiftsAdapter baseAdapter ;
    private View emptyView, sendView, topupView , askForView;
    private OnSendListener onSendListener ;
    private RadioGroup radioGroup ;
    private TextView coinsNumTv ;
    protected GeneralRefreshView refreshView ;
    /**
     * A non-empty channelId marks a call context and selects the call message type in
     * getMessageContent; targetId is the conversation that receives every message.
     */
    protected String targetId , channelId ;

    public void setOnSendListener(OnSendListener onSendListener) {
        this.onSendListener = onSendListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog exists, which is why it is called in onCreate.
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_gifts, container, false) ;
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        // Arguments must be set; when the flag is missing, the ask-for button is allowed.
        boolean showAskFor = super.getArguments().getBoolean("showAskForFlag",true) ;
        UserCoinsMinutes myCoinsMinutes = AppUserManager.Instance().getMyCoinsMinutes() ;
        int state = AppUserManager.Instance().getBaseUserInfo().getState() ;
        // Without a cached balance record the counter shows 0.
        int coinsNum = myCoinsMinutes != null ? myCoinsMinutes.getCoins() : 0 ;
        channelId = super.getArguments().getString("channelId");//通话消息
        targetId = super.getArguments().getString("targetId") ;//普通消息
        topupView = rootView.findViewById(R.id.dialog_gifts_coins_topup_bt) ;
        askForView = rootView.findViewById(R.id.dialog_gifts_ask_for_view) ;
        coinsNumTv = rootView.findViewById(R.id.dialog_gifts_coins_num_tv) ;
        radioGroup = rootView.findViewById(R.id.dialog_gifts_package_rg) ;
        refreshView = rootView.findViewById(R.id.dialog_gifts_grid_view) ;
        emptyView = rootView.findViewById(R.id.dialog_gifts_empty_view) ;
        sendView = rootView.findViewById(R.id.dialog_gifts_send_view) ;
        // Ask-for is visible only when the user's state is nonzero and the caller did not turn it
        // off.
        askForView.setVisibility(state != 0 && showAskFor ? View.VISIBLE  : View.GONE);
        baseAdapter = getGiftsAdapter(super.getContext(),radioGroup) ;
        coinsNumTv.setText(String.valueOf(coinsNum));
        refreshView.setBaseAdapter(baseAdapter);
        refreshView.setLoadingListener(this);
        // The adapter and loading listener are attached before loadData, so loaded rows have
        // somewhere to go.
        refreshView.initAppRecyclerView();
        refreshView.loadData();
        initListener();//设置好参数再执行监听函数
    }


    @Override
    protected void initListener() {
        askForView.setOnClickListener(new ClickListener());
        topupView.setOnClickListener(new ClickListener());
        emptyView.setOnClickListener(new ClickListener());
        sendView.setOnClickListener(new ClickListener());
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switching tabs drops the current rows and reloads from the newly chosen source.
        baseAdapter.clear();
        refreshView.loadData();
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId()==R.id.dialog_gifts_empty_view){//空隙，隐藏
            super.dismissAllowingStateLoss();
        }else if (v.getId()==R.id.dialog_gifts_send_view){
            GiftInfo selectItemObj = baseAdapter.getSelectItemObj();
            if (selectItemObj != null){
                // A VIP-only gift chosen by a non-VIP user opens the upgrade screen instead,
                // passing targetId when present, and nothing is sent.
                if (selectItemObj.isVipExclusiveFlag() && !AppUserManager.Instance().isVipFlag()){//VIP专属礼物且当前用户非VIP
                    HashMap<String,String> params = new HashMap<>() ;
                    if (!StringUtils.isEmpty(targetId))params.put("targetId",targetId) ;
                    UIHelper.startPlayActivity("Send_gift_upgrade_success",9,params);
                    return ;
                }
                // Any checked button other than the shop one counts as the package tab, and so
                // does none being checked (-1).
                boolean packageFlag = radioGroup.getCheckedRadioButtonId() != R.id.dialog_gifts_shop_rb ;
                selectItemObj.setSendUser(AppUserManager.Instance().getBaseUserInfo());
                // The outcome is handled in the giveGift branch of findDataCallBack.
                mPresenter.giveGift(selectItemObj,targetId,channelId,packageFlag);
            }
        }else if (v.getId()==R.id.dialog_gifts_coins_topup_bt){
            UIHelper.startBuyCoinsActivity();
            super.dismissAllowingStateLoss();
        }else if (v.getId()==R.id.dialog_gifts_ask_for_view){
            GiftInfo selectItemObj = baseAdapter.getSelectItemObj();
            if (selectItemObj != null){
                selectItemObj.setSendUser(AppUserManager.Instance().getBaseUserInfo());
                String data = new Gson().toJson(selectItemObj);
                // Ask-for bypasses the presenter: it sends a type 3 custom message with the gift
                // JSON to targetId and closes. Nothing happens if no gift is selected.
                CustomizeMessage customizeMessage = new CustomizeMessage(3,
                        data,"GiftMsg");
                Message message = Message.obtain(targetId,
                        Conversation.ConversationType.PRIVATE,
                        customizeMessage);
                RongIM.getInstance().sendMessage(message, null, null, new ISendGiftMessageCallback());
                super.dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onRefresh(int currentPage, int pageSize) {
        // The package list is fetched whole and ignores paging; only the shop list is paged.
        if (radioGroup.getCheckedRadioButtonId() != R.id.dialog_gifts_shop_rb){
            mPresenter.findPackageGift();
        }else {
            mPresenter.findGifts(currentPage,pageSize);
        }
    }

    @Override
    public void onLoadMore(int currentPage, int pageSize) {
        // Load-more on the package tab fetches the entire list again.
        if (radioGroup.getCheckedRadioButtonId() != R.id.dialog_gifts_shop_rb){
            mPresenter.findPackageGift();
        }else {
            mPresenter.findGifts(currentPage,pageSize);
        }
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        if ("findGifts".equals(result.getTag()) ||
                "findPackageGift".equals(result.getTag())){
            // data records which tab the request was made for. If it differs from the current tab,
            // the user switched while the request was running, so the reply is dropped and the
            // current tab is reloaded.
            Boolean packageFlag = (Boolean)data ;
            boolean remoteFlag = (radioGroup.getCheckedRadioButtonId() != R.id.dialog_gifts_shop_rb ? true : false) ;
            if (packageFlag!=remoteFlag){//标签已切换，重新加载
                refreshView.refreshComplete();
                refreshView.loadData();
                return ;
            }
            // Loading state is completed before parsing, whether or not the request succeeded.
            refreshView.refreshComplete(result);
            if (result.isSuccess() && result.getCode()==200){
                if ("findPackageGift".equals(result.getTag())){
                    Type type = new TypeToken<List<GiftInfo>>(){}.getType() ;
                    // The package reply is a bare list, so it is wrapped in a single PageDates.
                    List<GiftInfo> giftInfoList = new Gson().fromJson(result.getData(),type);
                    PageDates pageDates = new PageDates(giftInfoList) ;
                    refreshView.setRecyclerData(pageDates,true);
                }else if ("findGifts".equals(result.getTag())){
                    Type type = new TypeToken<PageDates<GiftInfo>>(){}.getType() ;
                    // The shop reply already arrives paged, and that page is also stored in
                    // GiftsManager.
                    PageDates<GiftInfo> pageDates = new Gson().fromJson(result.getData(),type);
                    refreshView.setRecyclerData(pageDates,true);
                    GiftsManager.Instance().setPageDateGifts(pageDates);//缓存用
                }
            }
        }else if ("giveGift".equals(result.getTag())){
            if (result.isSuccess() && result.getCode()==200){
                // data is serialized once and used as the gift payload for both the listener and
                // the chat message.
                String giftData = new Gson().toJson(data);
                // The response body carries the new coin balance used below.
                RefreshCallEvent refreshCallEvent = new Gson().fromJson(result.getData(),RefreshCallEvent.class) ;
                // As in initViews, a missing cached coin record is tolerated; the refresh is then
                // skipped.
                refreshMyCoinsMinutes(refreshCallEvent.getBalance());
                if (onSendListener != null) onSendListener.onSendSuccess(refreshCallEvent,giftData);
                MessageContent messageContent = getMessageContent(giftData);
                Message message = Message.obtain(targetId,
                        Conversation.ConversationType.PRIVATE,
                        messageContent);
                RongIM.getInstance().sendMessage(message, null, null, new ISendGiftMessageCallback());
                super.dismissAllowingStateLoss();
            }else if (result.getCode()==20001){
                if (AppUserManager.Instance().getBaseUserInfo().getState() != 4){
                    if (onSendListener != null){
                        onSendListener.onInsufficientBalance();
                    }else {
                        UIHelper.startBuyCoinsActivity();
                    }
                    super.dismissAllowingStateLoss();
                }else {//不充值
                    showGeneralMsgDialog(UIHelper.getString(R.string.lab_gold_inadequate));
                }
            }else {
                // Any other result shows a toast built from the result, with the network-failure
                // string as the fallback.
                UIHelper.showToast(result,R.string.network_request_failed);
            }
        }
    }

    private MessageContent getMessageContent(String data) {
        MessageContent messageContent ;
        // In a call (channelId set) the gift goes as call message type 4; in plain chat it goes as
        // custom message type 2.
        if (!StringUtils.isEmpty(channelId)){
            messageContent = new GeneralCallMessage(4,data,"GiftMsg") ;
        }else {
            messageContent = new CustomizeMessage(2,data,"GiftMsg");
        }
        return messageContent;
    }

    /**
     * 显示充值消息提醒框
     */
    private void showGeneralMsgDialog(String descMsg) {
        GeneralMsgDialog generalMsgDialog = new GeneralMsgDialog();
        Bundle bundle = new Bundle();
        bundle.putString("descMsg",descMsg);
        generalMsgDialog.setArguments(bundle);
        // The notice is added through the host activity's fragment manager, and
        // commitAllowingStateLoss avoids an exception if the activity state is already saved.
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager() ;
        FragmentTransaction mFragTransaction = fragmentManager.beginTransaction();
        mFragTransaction.add(generalMsgDialog, "generalMsgDialog");
        mFragTransaction.commitAllowingStateLoss();
    }

    private void refreshMyCoinsMinutes(int balance){
        UserCoinsMinutes myCoinsMinutes = AppUserManager.Instance().getMyCoinsMinutes() ;
        if (myCoinsMinutes == null) return ;
        // The cached record is updated in place and then handed back to the manager.
        myCoinsMinutes.setCoins(balance);
        AppUserManager.Instance().refreshMyCoinsMinutes(myCoinsMinutes);
    }

    @Override
    public InteractPresenter createPresenter() {
        return new InteractPresenter();
    }

    /**
     * Subclasses build the grid adapter and also receive the tab radio group.
     */
    public abstract GiftsAdapter getGiftsAdapter(Context context,RadioGroup radioGroup) ;

    //---------------------------------------函数式接口-----------------------------------------

    public interface OnSendListener{

        /**
         * Called after a successful send, with the parsed response and the gift JSON.
         */
        void onSendSuccess(RefreshCallEvent callDetail,String data) ;

        /**
         * Called on an insufficient balance for users not in state 4; without a listener, the
         * buy-coins screen opens instead.
         */
        void onInsufficientBalance() ;
    }
}
