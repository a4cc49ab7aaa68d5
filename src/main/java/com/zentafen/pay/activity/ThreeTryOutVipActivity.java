/*
 * Shows a full-window, dialog-styled offer for one subscription, sells it through Google Play
 * Billing and sends each completed purchase to SystemPresenter for a server-side order check.
 * Creation builds the billing client. View setup fills the selling-point rows and the current
 * month's date range, then connects to Play. A successful connection queries the product's details
 * into productMaps, and the submit button launches the purchase flow from those details. Purchase
 * updates are acknowledged if needed and sent to the presenter, whose result in findDataCallBack
 * either offers a retry or records analytics, grants VIP state and closes the screen.
 */
package com.zentafen.pay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.AppConfigInfo;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.UpgradeBannerInfo;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.manager.FirebaseStatisticsManager;
import com.zentafen.library.manager.TenjinStatisticsManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.pay.R;
import com.zentafen.pay.entity.PurchaseInfo;
import com.zentafen.pay.presenter.SystemPresenter;
import com.zentafen.pay.utils.Tools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Registered under this ARouter path, so other modules can open the screen by path instead of by
 * class.
 */
@Route(path = "/pay/ThreeTryOutVipActivity")
public class ThreeTryOutVipActivity extends BaseMvpActivity<IBaseView, SystemPresenter> implements IBaseView {
    /**
     * Receives one inflated row per selling point, in the order findUpgradeBannerInfos returns
     * them.
     */
    private ViewGroup corePointVg;
    private TextView timeLimitTv;
    private View submitView;
    private View cancelView;
    private View closeView;
    /**
     * Built in onMyCreate, connected in initViews and closed in onDestroy; every query, purchase
     * and acknowledge call goes through this one instance.
     */
    private BillingClient billingClient;
    /**
     * Maps product id to details and is replaced whole by each successful query; while it is null
     * or empty the submit button does nothing and both analytics methods skip reporting.
     */
    private HashMap<String, ProductDetails> productMaps;
    /**
     * Only product queried and sold here, and the key used to find its details in productMaps.
     */
    private String tryOutSubId = "delay_1_m";

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_three_try_out_vip);
        // Applied right after the layout is set so the window is already resized before the views
        // are shown.
        activityDialogStyle();
        // The client must exist before startPlayService runs, since that method and every later
        // billing call use it without creating it.
        initPlayService();
        return true;
    }

    private void activityDialogStyle() {
        // Fills the whole screen and centres the content, and an outside touch does not finish the
        // activity, so the cancel or close view has to be tapped.
        super.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        super.getWindow().setGravity(Gravity.CENTER);
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void initViews() {
        Tools.statisticsEvent("Three_tryOut_upgrade_source");
        //设置核心tag数据
        Intent intent = super.getIntent();
        // A missing extra gives 0, which leaves the selling points in their default order.
        int sourceIndex = intent.getIntExtra("sourceIndex", 0);
        List<UpgradeBannerInfo> bannerInfos = findUpgradeBannerInfos(sourceIndex);

        corePointVg = super.findViewById(R.id.activity_three_try_out_vip_core_layout);
        timeLimitTv = super.findViewById(R.id.activity_three_try_out_vip_limit_tv);
        submitView = super.findViewById(R.id.activity_three_try_out_vip_submit_bt);
        cancelView = super.findViewById(R.id.activity_three_try_out_vip_cancel_bt);
        closeView = super.findViewById(R.id.activity_three_try_out_vip_close_view);

        // Both ends come from today's month in the default time zone, e.g. any day in April gives
        // 4.1 and 4.30.
        String beginTime = getSupportBeginDayOfMonth(new Date());
        String endTime = getSupportEndDayOfMonth(new Date());
        String timeLimitStr = UIHelper.getString(R.string.lab_three_try_out_time_limit, beginTime, endTime);
        timeLimitTv.setText(timeLimitStr);

        // Starts the async chain connect, then query details, then fill productMaps; submit stays
        // inert until that chain succeeds.
        startPlayService();

        for (UpgradeBannerInfo info : bannerInfos) {
            // Inflated with no parent, so layout attributes on the item's root are ignored and the
            // container's default layout params apply.
            View itemView = LayoutInflater.from(App.mContext).inflate(R.layout.three_try_out_vip_item, null);
            ImageView bannerImgView = itemView.findViewById(R.id.three_try_out_vip_item_img);
            TextView contentTv = itemView.findViewById(R.id.three_try_out_vip_item_tv);
            bannerImgView.setImageResource(info.getImageResId());
            // Only the first tag text of each entry is shown in the row.
            contentTv.setText(info.getTag1());
            corePointVg.addView(itemView);
        }
    }

    private String getSupportBeginDayOfMonth(Date date) {
        long currentTimeMillis = date.getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Day 1 of the same month; the time fields are cleared too, although the M.d pattern
        // prints only month and day.
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return Tools.getDateStr(calendar.getTime(), "M.d");
    }

    private String getSupportEndDayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // getActualMaximum follows the month's real length, giving 28 or 29 for February, 30 for
        // April and 31 for March.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return Tools.getDateStr(calendar.getTime(), "M.d");
    }

    /**
     * 获取付费点数据集合
     */
    private List<UpgradeBannerInfo> findUpgradeBannerInfos(int position) {
        // Eight entries are always added in fixed order, and one more, second to last, when the
        // contact flag is on, so the list holds 8 or 9 items.
        List<UpgradeBannerInfo> bannerInfos = new ArrayList<>();
        bannerInfos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade1, UIHelper.getString(R.string.lab_one_tag1), UIHelper.getString(R.string.lab_one_tag2)));
        bannerInfos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade2, UIHelper.getString(R.string.lab_two_tag1), UIHelper.getString(R.string.lab_two_tag2)));
        bannerInfos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade3, UIHelper.getString(R.string.lab_three_tag1), UIHelper.getString(R.string.lab_three_tag2)));
        bannerInfos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade4, UIHelper.getString(R.string.lab_four_tag1), UIHelper.getString(R.string.lab_four_tag2)));
        bannerInfos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade5, UIHelper.getString(R.string.lab_five_tag1), UIHelper.getString(R.string.lab_five_tag2)));
        bannerInfos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade6, UIHelper.getString(R.string.lab_sex_tag1), UIHelper.getString(R.string.lab_sex_tag2)));
        bannerInfos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade7, UIHelper.getString(R.string.lab_seven_tag1), UIHelper.getString(R.string.lab_seven_tag2)));
        AppConfigInfo appConfigInfo = (AppConfigInfo) AppUserManager.Instance().getConfigurationInfo();
        // A missing configuration counts the same as the flag being off.
        boolean contactFlag = (appConfigInfo != null && appConfigInfo.isContactFlag());
        if (contactFlag) {
            bannerInfos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade8, UIHelper.getString(R.string.lab_eight_tag1), UIHelper.getString(R.string.lab_eight_tag2)));
        }
        bannerInfos.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade9, UIHelper.getString(R.string.lab_nine_tag1), UIHelper.getString(R.string.lab_nine_tag2)));

        try {
            int dataSize = bannerInfos.size();
            // realPosition is position minus 1 and moves an item only when it is at least 1; past
            // the end it clamps to the last index. With nine items, position 4 moves index 3 to
            // the front, position 20 moves index 8, and positions 0 or 1 keep the order.
            int realPosition = position - 1;
            if (realPosition >= 1) {
                realPosition = (realPosition < dataSize) ? realPosition : (dataSize - 1);
                UpgradeBannerInfo info = bannerInfos.get(realPosition);
                bannerInfos.remove(realPosition);
                // Removing before inserting keeps the size unchanged, and the other items keep
                // their relative order.
                bannerInfos.add(0, info);
            }
        } catch (Exception e) {
            // On any failure the list is returned in the order it had reached.
            UIHelper.log("获取付费点定位索引失败!");
        }
        return bannerInfos;
    }

    private void playErrorLog(int resultCode) {
        // Converts the billing response code to text through Tools.playServiceConnMsg and only
        // logs it; callers show their own toast.
        String msg = Tools.playServiceConnMsg(resultCode);
        UIHelper.log(msg);
    }

    private void productOrderCheck(Purchase purchase) {
        // Only PURCHASED purchases go on; pending ones are left alone here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {  //未确认
                // Play refunds subscriptions that stay unacknowledged, so this is sent first, but
                // it is asynchronous and the server check below starts without waiting for it.
                acknowledgePurchase(purchase);
            }
            serviceCheckOrder(purchase);
        }
    }

    private void serviceCheckOrder(Purchase purchase) {
        // Only the first product id is reported; the signature and original JSON travel with it so
        // the server can check the receipt.
        String productId = purchase.getProducts().get(0);
        PurchaseInfo purchaseInfo = new PurchaseInfo(productId, purchase.getSignature(), purchase.getOriginalJson());
        purchaseInfo.setQuantity(purchase.getQuantity());
        // findDataCallBack later casts its object back to PurchaseInfo and resubmits it on retry.
        mPresenter.subOrderCheck(purchaseInfo, true);  //服务器端校验订单
    }

    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    UIHelper.log("订单已确认!");
                } else {
                    // A failed acknowledgement shows a toast and logs the code but is not retried
                    // here.
                    UIHelper.showToast(R.string.lab_play_failed);
                    playErrorLog(billingResult.getResponseCode());
                }
            }
        };

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    private void initPlayService() {
        // This one listener receives every purchase update for the client, including the result of
        // launchBillingFlow in onDelayClick.
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {  //支付成功
                    // Each purchase in the update is checked separately, so a multi-item update
                    // triggers one server check per purchase.
                    for (Purchase purchase : purchases) {
                        productOrderCheck(purchase);
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {  //用户取消支付
                    // A cancel only shows a toast and logs nothing.
                    UIHelper.showToast(R.string.lab_play_cancel);
                } else {   //支付失败
                    UIHelper.showToast(R.string.lab_play_failed);
                    playErrorLog(billingResult.getResponseCode());
                }
            }
        };
        // The billing library requires enablePendingPurchases before build() will create the
        // client.
        billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
    }

    private void startPlayService() {
        // The result arrives asynchronously; only an OK setup moves on to the product query.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    searchAvailableCommodities();
                } else {
                    playErrorLog(billingResult.getResponseCode());
                    UIHelper.showToast(R.string.lab_not_pay_info);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // After a disconnect only this toast appears; the connection is not restarted
                // here.
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        });
    }

    private List<QueryProductDetailsParams.Product> getProducts() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // One entry of type SUBS; if the id is not set up as a subscription the query returns no
        // details for it.
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(tryOutSubId)
                .setProductType(BillingClient.ProductType.SUBS)
                .build());
        return productList;
    }

    private void searchAvailableCommodities() {
        // The dialog shown here is dismissed in both branches of the details callback.
        super.showDialog(false);
        List<QueryProductDetailsParams.Product> products = this.getProducts();
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        ProductDetailsResponseListener listener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // The details callback may arrive off the main thread, so dialogs and productMaps
                // are touched only after switching to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // A fresh local map is filled and handed over whole, so the field is
                            // never seen half-built; a null details list gives an empty map, which
                            // submit treats like no data.
                            HashMap<String, ProductDetails> productMaps = new HashMap<>();
                            if (productDetailsList != null) {
                                for (ProductDetails info : productDetailsList) {
                                    productMaps.put(info.getProductId(), info);
                                }
                            }
                            dismissDialog();
                            initProductInfo(productMaps);
                        } else {
                            dismissDialog();
                            playErrorLog(billingResult.getResponseCode());
                            UIHelper.showToast(R.string.lab_not_pay_info);
                        }
                    }
                });
            }
        };
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, listener);
    }

    private void initProductInfo(HashMap<String, ProductDetails> productMaps) {
        this.productMaps = productMaps;
    }

    @Override
    protected void initListener() {
        submitView.setOnClickListener(new BaseActivity.ClickListener());
        cancelView.setOnClickListener(new BaseActivity.ClickListener());
        closeView.setOnClickListener(new BaseActivity.ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // Cancel and close both just finish the activity, with no purchase attempt.
        if (v.getId() == R.id.activity_three_try_out_vip_cancel_bt || v.getId() == R.id.activity_three_try_out_vip_close_view) {
            super.finish();
        } else if (v.getId() == R.id.activity_three_try_out_vip_submit_bt) {
            // Before details have loaded, a tap on submit does nothing, not even the toast.
            if (productMaps != null && productMaps.size() > 0) {
                ProductDetails productDetails = productMaps.get(tryOutSubId);
                if (productDetails != null) {
                    try {
                        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                        // The last offer is used, matching getPricingPhase, so the price reported
                        // after purchase is from the offer that was launched; an empty offer list
                        // throws here and ends in the toast.
                        int index = subscriptionOfferDetails.size() - 1;
                        String offerToken = subscriptionOfferDetails.get(index).getOfferToken();
                        productDetailsParamsList.add(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails)
                                        .setOfferToken(offerToken)
                                        .build()
                        );

                        String accountId = AppUserManager.Instance().getBaseUserInfo().getUserId();
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setObfuscatedAccountId(accountId)
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();

                        // OK only means the Play purchase sheet opened; the outcome arrives later
                        // through the purchases listener.
                        BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
                        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            return;
                        }
                    } catch (Exception ex) {
                        UIHelper.log(ex.getMessage());
                    }
                }
                // Reached when the product's details are missing, the launch is not OK or an
                // exception was thrown.
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        }
    }

    @Override
    public SystemPresenter createPresenter() {
        return new SystemPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        // Both a failed result and any code other than 200 count as a failed check.
        if (!result.isSuccess() || result.getCode() != 200) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(R.string.network_request_failed);
            // Not cancelable, so the user can only retry, and each failed retry opens a new
            // dialog.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPresenter.subOrderCheck((PurchaseInfo) object, true);
                }
            });
            builder.show();
        } else {
            PurchaseInfo purchaseInfo = (PurchaseInfo) object;
            UIHelper.showToast(UIHelper.getString(R.string.play_success_title));
            // Logged before VIP state is refreshed, tagged with the product id of the checked
            // purchase.
            goldUpgradeSuccessStatistics(purchaseInfo.getProductId());
            // VIP state is refreshed only after the server accepts the order, not when Play
            // reports the purchase.
            AppUserManager.Instance().refreshUserVipState(true);
            // Posts an array holding MainTabType.All through the event bus.
            EventBusManager.Instance().post(new MainTabType[]{MainTabType.All});

            //数据上报
            firebaseStatistics(purchaseInfo);
            tenJinStatistics(purchaseInfo);
            // The screen closes only on success; on failure it stays open behind the retry dialog.
            super.finish();
        }
    }

    private void goldUpgradeSuccessStatistics(String skuType) {
        Bundle bundle = new Bundle();
        // The product id is stored under goodsType in the event bundle.
        bundle.putString("goodsType", skuType);
        Tools.statisticsEvent("Three_tryOut_upgrade_success", bundle);
    }

    private void firebaseStatistics(PurchaseInfo purchaseInfo) {
        // Reports only when the product's details and a pricing phase are both known; otherwise
        // nothing is sent.
        if (productMaps != null) {
            ProductDetails productDetails = productMaps.get(purchaseInfo.getProductId());
            if (productDetails != null) {
                ProductDetails.PricingPhase pricingPhase = getPricingPhase(productDetails);
                if (pricingPhase != null) {
                    Bundle bundle = new Bundle();
                    // Micros divided by one million, e.g. 9990000 micros gives 9.99f before
                    // rounding.
                    float priceFloat = pricingPhase.getPriceAmountMicros() / 1000000f;
                    bundle.putString("item_id", purchaseInfo.getProductId());
                    bundle.putDouble("value", decimalFormat(priceFloat));
                    // Currency is the ISO code Play returns with the same pricing phase.
                    bundle.putString("currency", pricingPhase.getPriceCurrencyCode());
                    FirebaseStatisticsManager.Instance().statisticsEvent("purchase", bundle);
                }
            }
        }
    }

    private void tenJinStatistics(PurchaseInfo purchaseInfo) {
        // Skips silently under the same conditions as firebaseStatistics.
        if (productMaps != null) {
            ProductDetails productDetails = productMaps.get(purchaseInfo.getProductId());
            if (productDetails != null) {
                ProductDetails.PricingPhase pricingPhase = getPricingPhase(productDetails);
                if (pricingPhase != null) {
                    float priceFloat = pricingPhase.getPriceAmountMicros() / 1000000f;
                    String currencyCode = pricingPhase.getPriceCurrencyCode();
                    String json = purchaseInfo.getOriginalJson();
                    String signature = purchaseInfo.getSignature();
                    // Uses the same rounded price of the last pricing phase as the Firebase event.
                    double totalAmount = decimalFormat(priceFloat);  //当前商品总金额
                    int quantity = purchaseInfo.getQuantity();       //当前商品数量
                    String productId = purchaseInfo.getProductId(); //当前商品Id
                    // The receipt JSON and signature are passed along with the price, currency and
                    // quantity.
                    TenjinStatisticsManager.Instance().transaction(productId, currencyCode, quantity, totalAmount, json, signature);
                }
            }
        }
    }

    private ProductDetails.PricingPhase getPricingPhase(ProductDetails productDetails) {
        ProductDetails.PricingPhase pricingPhase = null;
        // Offer details are null for products that are not subscriptions, which gives null here.
        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
        if (subscriptionOfferDetails != null) {
            // Takes the last offer and then its last pricing phase; Play lists phases in billing
            // order, so after any trial the last one is the recurring charge. An empty list at
            // either level returns null.
            int index = subscriptionOfferDetails.size();
            if (index > 0) {
                index--;
                List<ProductDetails.PricingPhase> pricingPhaseList = subscriptionOfferDetails.get(index).getPricingPhases().getPricingPhaseList();
                index = pricingPhaseList.size();
                if (index > 0) {
                    index--;
                    pricingPhase = pricingPhaseList.get(index);
                }
            }
        }
        return pricingPhase;
    }

    private double decimalFormat(double amountDouble) {
        // new BigDecimal(double) keeps the exact binary value, so 9.99f widened to
        // 9.989999771118164 rounds HALF_UP to 9.99 at two places.
        BigDecimal decimal = new BigDecimal(amountDouble);
        decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return decimal.doubleValue();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the Play connection together with the screen so no billing callbacks stay bound
        // to it.
        endConnection();
    }

    private void endConnection() {
        // billingClient is null only if creation never reached initPlayService.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }
}
