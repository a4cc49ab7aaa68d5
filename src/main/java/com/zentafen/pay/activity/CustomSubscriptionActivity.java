/*
 * Shows a subscription screen with three tier cards (silver, gold, bronze), a rotating benefits
 * banner, the user's coin balance and tappable terms and privacy links, and sells the tiers
 * through the Play Billing library. The billing client is built in onMyCreate; initViews reads the
 * launching URI, draws placeholder cards and then connects. A successful connection queries the
 * SKUs, fills the cards with real prices and tags each card with its ProductDetails. A card tap
 * launches the purchase flow, and the purchase listener acknowledges each bought order and sends
 * it to SystemPresenter, whose answer arrives in findDataCallBack. The productMaps field, set once
 * the product query succeeds, is shared by the post-purchase statistics methods, which report
 * nothing while it is null.
 */
package com.zentafen.pay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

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
import com.google.gson.Gson;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.UpgradeBannerInfo;
import com.zentafen.library.entity.WebInfo;
import com.zentafen.library.event.FindCoinsMinutes;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.manager.FirebaseStatisticsManager;
import com.zentafen.library.manager.TenjinStatisticsManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.pay.R;
import com.zentafen.pay.adapter.UpgradeBannerAdapter2;
import com.zentafen.pay.entity.PurchaseInfo;
import com.zentafen.pay.entity.UpgradeInfo;
import com.zentafen.pay.presenter.SystemPresenter;
import com.zentafen.pay.utils.Tools;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 订阅页
 */
public class CustomSubscriptionActivity extends BaseMvpActivity<IBaseView, SystemPresenter> implements IBaseView {
    private View backView;
    private TextView coinsTv, descTv;
    private LinearLayout commodityLayout;

    // 广告控件
    private Banner<UpgradeBannerInfo, UpgradeBannerAdapter2> controViewBanner;

    /**
     * Built by initPlayService and connected by startPlayService, so initPlayService must run
     * before initViews reaches startPlayService; every later billing call goes through this
     * instance until onDestroy ends the connection.
     */
    private BillingClient billingClient;

    /**
     * Read from the launching URI's "targetId" query parameter and attached to every PurchaseInfo
     * sent for server checking; it stays null when the parameter is absent.
     */
    private String targetId;
    /**
     * Read from the "eventName" query parameter; goldUpgradeSuccessStatistics overwrites it with
     * "sub_play_success" when it is empty, so it is only reliable as a success event name after
     * that call.
     */
    private String eventName;
    // 升级广告索引
    private String sourceIndex;
    /**
     * Null until the product query succeeds, then maps product id to its details; the statistics
     * methods look prices up here by the purchased product id.
     */
    private HashMap<String, ProductDetails> productMaps;

    /**
     * The two entry events are recorded on every creation of the activity, before any billing work
     * starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSystemBarTint();
        // 上报事件
        Tools.statisticsEvent("play_source");
        Tools.statisticsEvent("sub_play_source");
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_custom_subscription);

        initPlayService();
        return true;
    }

    @Override
    protected void setSystemBarTint() {
        // Window.setStatusBarColor only exists from API 21, so older devices keep the theme's
        // status bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.getWindow().setStatusBarColor(ContextCompat.getColor(App.mContext, R.color.colorPrimary));
        }
    }

    @Override
    protected void initViews() {
        // The activity expects to be started with a data URI; sourceIndex must be read here before
        // findUBannerInfos uses it to reorder the banner.
        Uri data = super.getIntent().getData();
        targetId = data.getQueryParameter("targetId");
        eventName = data.getQueryParameter("eventName");
        sourceIndex = data.getQueryParameter("sourceIndex");

        descTv = super.findViewById(R.id.activity_custom_subscription_desc_tv);
        coinsTv = super.findViewById(R.id.activity_custom_subscription_coins_tv);
        backView = super.findViewById(R.id.activity_custom_subscription_back_ib);

        // 金币数
        UserCoinsMinutes myCoinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
        controViewBanner = super.findViewById(R.id.activity_custom_subscription_banner_view);
        // 添加协议
        initAgreement(descTv, ContextCompat.getColor(App.mContext, R.color.colorPrimary));
        // 商品容器
        commodityLayout = super.findViewById(R.id.activity_custom_subscription_commodity_layout);
        // When no coin data is cached, the coin label keeps the text from the layout.
        if (myCoinsMinutes != null) {
            coinsTv.setText(String.valueOf(myCoinsMinutes.getCoins()));
        }
        // 初始化升级banner
        initUpgradeBanner(controViewBanner, findUBannerInfos());
        // 初始化商品
        initCommodity(findUpgradeInfos());
        // 运行服务
        startPlayService();
    }

    @Override
    protected void initListener() {
        // onDelayClick below branches on these views' ids, so both can share one listener class.
        backView.setOnClickListener(new ClickListener());
        coinsTv.setOnClickListener(new ClickListener());
    }

    private void startPlayService() {
        // startConnection returns at once and reports through this listener; only an OK setup
        // leads to the product query, so on any failure the cards keep their placeholder prices.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // 搜索可用商品
                    searchAvailableCommodities();
                } else {
                    // 错误日志
                    playErrorLog(billingResult.getResponseCode());
                    UIHelper.showToast(R.string.lab_not_pay_info);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Nothing here reconnects after a disconnect; the user only sees the toast and a
                // new connection needs a new startPlayService call.
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        });
    }

    /**
     * @param responseCode 配置结果码
     * @describe Google Play 链接失败日志
     **/
    private void playErrorLog(int responseCode) {
        // 通知失败
        String connMsg = Tools.playServiceConnMsg(responseCode);
        UIHelper.log(connMsg);
    }

    /**
     * @param purchase 订单信息
     * @describe 订单处理
     **/
    private void productOrderCheck(Purchase purchase) {
        // Orders in any state other than PURCHASED, such as pending ones, are left alone here. The
        // acknowledgement is started and the server check is sent straight after it without
        // waiting for the acknowledgement result, and an already acknowledged purchase still goes
        // to the server check.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                // 确认订单
                acknowledgePurchase(purchase);
            }
            // 订单校验
            serviceCheckOrder(purchase);
        }
    }

    /**
     * @param purchase 订单信息
     * @describe 订单校验
     **/
    private void serviceCheckOrder(Purchase purchase) {
        // Only the first product id is used; onDelayClick launches each flow with a single
        // product, so a purchase from this screen carries one id.
        String productId = purchase.getProducts().get(0);
        PurchaseInfo purchaseInfo = new PurchaseInfo(productId, purchase.getSignature(), purchase.getOriginalJson());
        // 数量
        purchaseInfo.setQuantity(purchase.getQuantity());
        // 目标id
        purchaseInfo.setTargetId(targetId);
        // The presenter reports back through findDataCallBack, which treats its object as this
        // PurchaseInfo and can resend it on retry.
        mPresenter.subOrderCheck(purchaseInfo, true);

    }

    /**
     * @param purchase 订单信息
     * @describe 订单确认
     **/
    private void acknowledgePurchase(Purchase purchase) {
        // 订单确认
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // The acknowledgement result only produces a log line or a toast; a failure here does not
        // stop the server check already sent by productOrderCheck.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    UIHelper.log("订单已确认!");
                } else {
                    UIHelper.showToast(R.string.lab_play_failed);
                    playErrorLog(billingResult.getResponseCode());
                }
            }
        });
    }

    private void initPlayService() {
        // The listener set here receives the outcome of every launchBillingFlow call from this
        // client: OK checks each purchase, a user cancel and any other code each show their own
        // toast.
        billingClient = BillingClient.newBuilder(this)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (Purchase purchase : purchases) {
                                productOrderCheck(purchase);
                            }
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            // Handle an error caused by a user cancelling the purchase flow.
                            UIHelper.showToast(R.string.lab_play_cancel);
                        } else {
                            // Handle any other error codes.
                            UIHelper.showToast(R.string.lab_play_failed);
                            playErrorLog(billingResult.getResponseCode());
                        }
                    }
                }).enablePendingPurchases().build();
    }

    private List<QueryProductDetailsParams.Product> getProducts() {
        // The string resource holds comma-separated product ids in tier order: position 0 is
        // silver, 1 gold and 2 bronze, as initProductViews reads them. Parts are not trimmed, so
        // "a, b,c" yields the id " b" with its space, and an empty resource yields one empty id.
        String skuIds = UIHelper.getString(R.string.google_play_sub_skus);
        String[] skuArr = skuIds.split(",");
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String skuId:skuArr) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(skuId)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();
            products.add(product);
        }
        return products;
    }

    private void searchAvailableCommodities() {
        // The loading dialog stays up until the query callback dismisses it on either branch.
        super.showDialog(false);

        List<QueryProductDetailsParams.Product> products = getProducts();
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {

                        // The product callback may arrive off the main thread, so the map building
                        // and view updates are posted to the UI thread.
                        CustomSubscriptionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // check billingResult
                                // process returned productDetailsList
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // Details are keyed by product id; a null list leaves the map
                                    // empty, which initProductViews then treats as too few
                                    // products and leaves the cards as they are.
                                    HashMap<String, ProductDetails> maps = new HashMap<>();
                                    if (productDetailsList != null) {
                                        for (ProductDetails productDetails : productDetailsList) {
                                            maps.put(productDetails.getProductId(), productDetails);
                                        }
                                    }
                                    // 关闭loading
                                    dismissDialog();
                                    // 初始化商品提示
                                    initProductViews(maps, products);
                                } else {
                                    // 关闭loading
                                    dismissDialog();
                                    // 错误日志
                                    playErrorLog(billingResult.getResponseCode());
                                    UIHelper.showToast(R.string.lab_not_pay_info);
                                }
                            }
                        });
                    }
                });
    }

    private void initProductViews(HashMap<String, ProductDetails> productMaps, List<QueryProductDetailsParams.Product> products) {
        // The map is stored even when it does not hold exactly three entries, so post-purchase
        // statistics can still find prices for whatever came back.
        this.productMaps = productMaps;
        // 更新商品视图
        if (this.productMaps.size() == 3) {
            // The first, second and third requested products feed the silver, gold and bronze
            // cards; if any of the three lookups misses, a toast is shown and all cards keep their
            // placeholder prices.
            ProductDetails silverPD = this.productMaps.get(products.get(0).zza());
            ProductDetails goldPD = this.productMaps.get(products.get(1).zza());
            ProductDetails bronzePD = this.productMaps.get(products.get(2).zza());
            if (silverPD == null || goldPD == null || bronzePD == null) {
                UIHelper.showToast(R.string.lab_not_pay_info);
                return;
            }
            updateCommodity(silverPD, goldPD, bronzePD);
        }
    }

    /**
     * @param silverPD 白银商品
     * @param goldPD 黄金商品
     * @param bronzePD 青铜商品
     * @describe 商品更新
     **/
    public void updateCommodity(ProductDetails silverPD, ProductDetails goldPD, ProductDetails bronzePD) {
        // All three tiers need a pricing phase; if any is missing none of the cards is updated, so
        // the cards never show a mix of real and placeholder prices.
        ProductDetails.PricingPhase silverPricingPhase = getPricingPhase(silverPD);
        ProductDetails.PricingPhase goldPricingPhase = getPricingPhase(goldPD);
        ProductDetails.PricingPhase bronzePricingPhase = getPricingPhase(bronzePD);

        if (silverPricingPhase == null || goldPricingPhase == null || bronzePricingPhase == null) {
            return;
        }

        // 获取商品信息项
        UpgradeInfo silverUpgradeInfo = new UpgradeInfo(1, UIHelper.getString(R.string.lab_month), UIHelper.getString(R.string.lab_vip_silver), 3600, silverPricingPhase.getFormattedPrice());
        UpgradeInfo goldUpgradeInfo = new UpgradeInfo(1, UIHelper.getString(R.string.lab_month), UIHelper.getString(R.string.lab_vip_gold), 8800, goldPricingPhase.getFormattedPrice());
        UpgradeInfo bronzeUpgradeInfo = new UpgradeInfo(1, UIHelper.getString(R.string.lab_month), UIHelper.getString(R.string.lab_vip_bronze), 1200, bronzePricingPhase.getFormattedPrice());

        setCommodityData(silverUpgradeInfo, silverPD, R.id.custom_subscription_item_silver_view);
        setCommodityData(goldUpgradeInfo, goldPD, R.id.custom_subscription_item_gold_view);
        setCommodityData(bronzeUpgradeInfo, bronzePD, R.id.custom_subscription_item_bronze_view);
    }

    /**
     *
     * @param upgradeInfo 商品信息
     * @param productDetails 商品数据
     * @param itemId item布局id
     */
    private void setCommodityData(UpgradeInfo upgradeInfo, ProductDetails productDetails, int itemId) {
        // Finds the card by the id initCommodity gave it, so initCommodity must have run first or
        // commodityItem is null.
        View commodityItem = commodityLayout.findViewById(itemId);
        TextView monthTv = commodityItem.findViewById(R.id.custom_subscription_item_month_tv);
        TextView priceTv = commodityItem.findViewById(R.id.custom_subscription_item_price_tv);
        TextView coinsTv = commodityItem.findViewById(R.id.custom_subscription_item_coins_tv);
        TextView tagTv = commodityItem.findViewById(R.id.custom_subscription_item_tag_tv);
        monthTv.setText(UIHelper.getString(R.string.lab_custom_month, upgradeInfo.getMonth(), upgradeInfo.getMonthTxt()));
        coinsTv.setText(String.valueOf(upgradeInfo.getGiveAway()));
        priceTv.setText(upgradeInfo.getPrice());
        tagTv.setText(upgradeInfo.getTag());
        // The tag is what onDelayClick reads to start the purchase; while it is unset a tap on the
        // card only shows the "no pay info" toast.
        commodityItem.setTag(productDetails);
    }

    /**
     * Example: if the last offer has a free-trial phase followed by a recurring phase, the
     * recurring phase is returned. Null comes back when there are no subscription offers or the
     * last offer has no phases.
     */
    private ProductDetails.PricingPhase getPricingPhase(ProductDetails productDetails) {
        // 取最后一个优惠方案的最后一个价格阶段
        List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();
        if (offerDetails != null) {
            int size = offerDetails.size();
            List<ProductDetails.PricingPhase> pricingPhaseList;
            if (size > 0) {
                pricingPhaseList = offerDetails.get(size - 1).getPricingPhases().getPricingPhaseList();
                int phaseSize = pricingPhaseList.size();
                if (phaseSize > 0) {
                    return pricingPhaseList.get(phaseSize - 1);
                }
            }
        }
        return null;
    }

    // 初始化商品
    private void initCommodity(List<UpgradeInfo> upgradeInfos) {
        // Index 0 gets the silver style, 1 the gold style and every later index the bronze style,
        // while only indexes 0 to 2 get tier ids, so the list from findUpgradeInfos must stay in
        // silver, gold, bronze order.
        for (int i = 0; i < upgradeInfos.size(); i++) {
            UpgradeInfo upgradeInfo = upgradeInfos.get(i);
            int bgId;
            int drawableId;
            // 设置背景图
            if (i == 0) {
                bgId = R.drawable.upgrade_silver_bg_shape;
                drawableId = R.mipmap.icon_vip_silver_trophy;
            } else if (i == 1) {
                bgId = R.drawable.upgrade_gold_bg_shape;
                drawableId = R.mipmap.icon_vip_gold_trophy;
            } else {
                bgId = R.drawable.upgrade_bronze_bg_shape;
                drawableId = R.mipmap.icon_vip_bronze_trophy;
            }

            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

            // Inflating with a null parent drops the root layout parameters from the XML, which is
            // why explicit parameters are set after the card is added.
            View commodityItem = LayoutInflater.from(this).inflate(R.layout.custom_subscription_item, null);
            View backdropLayout = commodityItem.findViewById(R.id.custom_subscription_item_content_layout);
            TextView monthTv = commodityItem.findViewById(R.id.custom_subscription_item_month_tv);
            TextView priceTv = commodityItem.findViewById(R.id.custom_subscription_item_price_tv);
            TextView coinsTv = commodityItem.findViewById(R.id.custom_subscription_item_coins_tv);
            TextView tagTv = commodityItem.findViewById(R.id.custom_subscription_item_tag_tv);
            monthTv.setText(UIHelper.getString(R.string.lab_custom_month, upgradeInfo.getMonth(), upgradeInfo.getMonthTxt()));
            coinsTv.setText(String.valueOf(upgradeInfo.getGiveAway()));
            monthTv.setBackgroundResource(drawableId);
            backdropLayout.setBackgroundResource(bgId);
            priceTv.setText(upgradeInfo.getPrice());
            tagTv.setText(upgradeInfo.getTag());
            commodityLayout.addView(commodityItem);
            commodityItem.setLayoutParams(layoutParams);
            // 设置商品项id
            if (i == 0) {
                commodityItem.setId(R.id.custom_subscription_item_silver_view);
            } else if (i == 1) {
                commodityItem.setId(R.id.custom_subscription_item_gold_view);
            } else if (i == 2) {
                commodityItem.setId(R.id.custom_subscription_item_bronze_view);
            }

            // 为金牌商品添加间距
            if (i == 1) {
                // 左间距
                View leftView = new View(this);
                // LayoutParams take pixels, so each spacer is 20 by 20 pixels whatever the screen
                // density.
                leftView.setLayoutParams(new LinearLayout.LayoutParams(20, 20));
                // If the layout starts empty, the child count after adding gold is 2, so index - 1
                // places the left spacer before gold, and the right spacer is appended before
                // bronze is added, giving silver, spacer, gold, spacer, bronze.
                int index = commodityLayout.getChildCount();
                commodityLayout.addView(leftView, index - 1);
                // 右间距
                View rightView = new View(this);
                rightView.setLayoutParams(new LinearLayout.LayoutParams(20, 20));
                commodityLayout.addView(rightView);
            }


            // Each card shares the click path to onDelayClick, which recognizes it only by the
            // tier id set above.
            commodityItem.setOnClickListener(new ClickListener());
        }

    }

    private List<UpgradeInfo> findUpgradeInfos() {
        // The three cards start with a "??.??" price inside the average-price text until
        // updateCommodity replaces it with the store price.
        UpgradeInfo silver = new UpgradeInfo(1, UIHelper.getString(R.string.lab_month), UIHelper.getString(R.string.lab_vip_silver), 3600, UIHelper.getString(R.string.lab_average_price, "??.??"));
        UpgradeInfo gold = new UpgradeInfo(1, UIHelper.getString(R.string.lab_month), UIHelper.getString(R.string.lab_vip_gold), 8800, UIHelper.getString(R.string.lab_average_price, "??.??"));
        UpgradeInfo bronze = new UpgradeInfo(1, UIHelper.getString(R.string.lab_month), UIHelper.getString(R.string.lab_vip_bronze), 1200, UIHelper.getString(R.string.lab_average_price, "??.??"));
        List<UpgradeInfo> upgradeInfos = new ArrayList<>();
        upgradeInfos.add(silver);
        upgradeInfos.add(gold);
        upgradeInfos.add(bronze);
        return upgradeInfos;
    }

    // 获取商品购买事件索引，将索引位置的标签内容提升至第一位置显示
    private List<UpgradeBannerInfo> findUBannerInfos() {
        List<UpgradeBannerInfo> list = new ArrayList<>();
        list.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade1, UIHelper.getString(R.string.lab_one_tag1), UIHelper.getString(R.string.lab_one_tag2)));
        list.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade2, UIHelper.getString(R.string.lab_two_tag1), UIHelper.getString(R.string.lab_two_tag2)));
        list.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade3, UIHelper.getString(R.string.lab_three_tag1), UIHelper.getString(R.string.lab_three_tag2)));
        list.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade4, UIHelper.getString(R.string.lab_four_tag1), UIHelper.getString(R.string.lab_four_tag2)));
        list.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade5, UIHelper.getString(R.string.lab_five_tag1), UIHelper.getString(R.string.lab_five_tag2)));
        list.add(new UpgradeBannerInfo(R.mipmap.icon_upgrade6, UIHelper.getString(R.string.lab_sex_tag1), UIHelper.getString(R.string.lab_sex_tag2)));
        // sourceIndex counts from 1: "1", "0" or a negative value leave the order as is, "3"
        // becomes index 2 and moves the third banner to the front, and "9" becomes 8, is clamped
        // to 5 and moves the last banner to the front. A value that is not an integer is caught
        // and only logged, keeping the default order.
        if (!StringUtils.isEmpty(sourceIndex)) {
            int ubIndex;
            try {
                ubIndex = Integer.parseInt(sourceIndex);
                int ubLength = list.size();
                if (ubIndex >= 2) {
                    ubIndex -= 1;
                } else {
                    ubIndex = 0;
                }
                if (ubIndex >= 1) {
                    if (ubIndex >= ubLength) {
                        ubIndex = ubLength - 1;
                    }
                    UpgradeBannerInfo upgradeBannerInfo = list.get(ubIndex);
                    list.remove(ubIndex);
                    list.add(0, upgradeBannerInfo);
                }
            } catch (Exception e) {
                UIHelper.log("获取付费点定位索引失败!");
            }
        }
        return list;
    }

    // 初始化升级Banner
    private void initUpgradeBanner(Banner<UpgradeBannerInfo, UpgradeBannerAdapter2> controViewBanner, List<UpgradeBannerInfo> upgradeBannerInfos) {
        // The adapter receives the already reordered list, so the item chosen by sourceIndex is
        // shown first.
        controViewBanner.setAdapter(new UpgradeBannerAdapter2(upgradeBannerInfos))
                .setIndicator(new CircleIndicator(App.mContext));
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_custom_subscription_back_ib) {
            super.finish();
        } else if (v.getId() == R.id.activity_custom_subscription_coins_tv) {
            // Opening the coin purchase screen also closes this one, so returning does not come
            // back here.
            UIHelper.startBuyCoinsActivity();
            super.finish();
        } else if (v.getId() == R.id.custom_subscription_item_silver_view || v.getId() == R.id.custom_subscription_item_gold_view || v.getId() == R.id.custom_subscription_item_bronze_view) {
            // 发起内购
            ProductDetails productDetails = (ProductDetails) v.getTag();
            if (productDetails != null) {
                try {
                    List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    // The offer token comes from the last offer, the same offer getPricingPhase
                    // reads, so the price charged matches the price shown on the card.
                    String offerToken = subscriptionOfferDetails.get(subscriptionOfferDetails.size() - 1).getOfferToken();
                    BillingFlowParams.ProductDetailsParams productDetailsParams =
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .setOfferToken(offerToken)
                                    .build();
                    productDetailsParamsList.add(productDetailsParams);
                    // 用户id
                    String userIds = AppUserManager.Instance().getBaseUserInfo().getUserId();
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setObfuscatedAccountId(userIds)
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();
                    BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
                    // A response code of 0 is the billing library's OK; the purchase result itself
                    // arrives later in the PurchasesUpdatedListener. Any other code, a null tag or
                    // an exception such as a null offer list falls through to the toast below.
                    if (billingResult != null && billingResult.getResponseCode() == 0) {
                        return;
                    }
                } catch (Exception e) {
                    UIHelper.log(e.getMessage());
                }
            }
            UIHelper.showToast(R.string.lab_not_pay_info);
        }
    }

    @Override
    public SystemPresenter createPresenter() {
        return new SystemPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        // 请求成功, 关闭页面
        if (result.isSuccess() && result.getCode() == 200) {
            PurchaseInfo purchaseInfo = (PurchaseInfo) object;
            UIHelper.showToast(UIHelper.getString(R.string.play_success_title));
            goldUpgradeSuccessStatistics(purchaseInfo.getProductId());
            // 数据刷新
            AppUserManager.Instance().refreshUserVipState(true);
            EventBusManager.Instance().post(new FindCoinsMinutes());
            MainTabType[] mainTabTypes = new MainTabType[1];
            mainTabTypes[0] = MainTabType.All;
            EventBusManager.Instance().post(mainTabTypes);

            firebaseStatistics(purchaseInfo);
            tenJinStatistics(purchaseInfo);
            super.finish();
        } else {
            // The dialog cannot be dismissed and its only button resends the same PurchaseInfo, so
            // the user stays on this screen until a check succeeds.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity); //先得到构造器
            builder.setMessage(R.string.network_request_failed); //设置内容
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPresenter.subOrderCheck((PurchaseInfo) object, true);
                }
            });
            builder.show();
        }
    }

    // 订阅成功统计
    private void goldUpgradeSuccessStatistics(String productId) {
        // Example: eventName "banner_x" records banner_x, play_success and sub_play_success; an
        // empty eventName records sub_play_success and play_success once each, since the last
        // check prevents a duplicate.
        eventName = StringUtils.isEmpty(eventName) ? "sub_play_success" : eventName;
        Bundle bundle = new Bundle();
        bundle.putString("goodsType", productId);
        Tools.statisticsEvent(eventName, bundle);
        // 全类型成功同步
        Tools.statisticsEvent("play_success", bundle);
        if (!"sub_play_success".equals(eventName)) {
            Tools.statisticsEvent("sub_play_success", bundle);
        }
    }


    private void firebaseStatistics(PurchaseInfo purchaseInfo) {
        // Reporting is skipped when the product query never succeeded, the purchased id is not in
        // the map or it has no pricing phase.
        if (productMaps != null) {
            ProductDetails productDetails = productMaps.get(purchaseInfo.getProductId());
            if (productDetails != null) {
                ProductDetails.PricingPhase pricingPhase = getPricingPhase(productDetails);
                if (pricingPhase != null) {
                    Bundle bundle = new Bundle();
                    // Prices come in micros: 4990000 becomes about 4.99 after the float division,
                    // and decimalFormat rounds it to two decimals.
                    double money = ((float)pricingPhase.getPriceAmountMicros()) / 1000000;
                    bundle.putString("item_id", purchaseInfo.getProductId());
                    bundle.putDouble("value", decimalFormat(money));
                    bundle.putString("currency", pricingPhase.getPriceCurrencyCode());
                    FirebaseStatisticsManager.Instance().statisticsEvent("purchase", bundle);
                }
            }
        }
    }

    private void tenJinStatistics(PurchaseInfo purchaseInfo) {
        // Uses the same price lookup and micros conversion as firebaseStatistics, and adds the
        // quantity, receipt JSON and signature from the purchase.
        if (productMaps != null) {
            ProductDetails productDetails = productMaps.get(purchaseInfo.getProductId());
            if (productDetails != null) {
                ProductDetails.PricingPhase pricingPhase = getPricingPhase(productDetails);
                if (pricingPhase != null) {
                    double money = ((float)pricingPhase.getPriceAmountMicros()) / 1000000;
                    String currences = pricingPhase.getPriceCurrencyCode();
                    String originalJson = purchaseInfo.getOriginalJson();
                    String signature = purchaseInfo.getSignature();
                    double value = decimalFormat(money);
                    int quantity = purchaseInfo.getQuantity();
                    String productId = purchaseInfo.getProductId();
                    TenjinStatisticsManager.Instance().transaction(productId, currences, quantity, value, originalJson, signature);
                }
            }
        }
    }

    private double decimalFormat(double value) {
        // new BigDecimal(double) keeps the exact binary value, so a float-derived
        // 4.9899997711181640625 rounds half up to 4.99.
        BigDecimal baseBigDecimal = new BigDecimal(value);
        BigDecimal setScaleBigDecimal = baseBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return setScaleBigDecimal.doubleValue();
    }



    /**
     * 开启轮播
     */
    @Override
    protected void onStart() {
        super.onStart();
        controViewBanner.start();
    }

    /**
     * 停止轮播
     */
    @Override
    protected void onStop() {
        super.onStop();
        controViewBanner.stop();
    }


    @Override
    public void onDestroy() {
        // The billing connection is ended and the banner released only here, so both live for the
        // whole activity.
        super.onDestroy();
        // 断开支付服务连接
        endConnection();
        controViewBanner.destroy();
    }

    private void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * 添加协议
     */
    public void initAgreement(TextView agreementTv, int color) {
        // Both localized titles must appear verbatim in the TextView's current text; if one is
        // missing, indexOf returns -1 and setSpan throws. Only the first occurrence of each title
        // becomes a link.
        String agreementStr = agreementTv.getText().toString();
        SpannableString spannableString = new SpannableString(agreementStr);
        String privacyPolicyStr = UIHelper.getString(R.string.privacy_policy);
        String serviceAgreementStr = UIHelper.getString(R.string.service_agreement);
        //设置服务协议
        String termsUrl = Tools.getCompleteUrl("terms");
        TxtClickListener txtClickListener = new TxtClickListener(serviceAgreementStr, termsUrl);
        Clickable serviceClickableSpan = new Clickable(txtClickListener, color);
        spannableString.setSpan(serviceClickableSpan, agreementStr.indexOf(serviceAgreementStr), agreementStr.indexOf(serviceAgreementStr) + serviceAgreementStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置隐私协议
        String privacyPolicyUrl = Tools.getCompleteUrl("privacy");
        TxtClickListener txtClickListener2 = new TxtClickListener(privacyPolicyStr, privacyPolicyUrl);
        Clickable serviceClickableSpan2 = new Clickable(txtClickListener2, color);
        spannableString.setSpan(serviceClickableSpan2, agreementStr.indexOf(privacyPolicyStr), agreementStr.indexOf(privacyPolicyStr) + privacyPolicyStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementTv.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans would be drawn but would not receive taps.
        agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
        //设置tv点击时的背景颜色透明
        agreementTv.setHighlightColor(0x00000000);
    }

    /**
     * Each instance carries the title and URL of one legal page and opens it through a deep link
     * rather than a direct activity class.
     */
    public class TxtClickListener extends NoDoubleClickListener {

        public String title, webUrl;

        public TxtClickListener(String title, String webUrl) {
            this.title = title;
            this.webUrl = webUrl;
        }

        @Override
        public void onNoDoubleClick(View v) {
            WebInfo webInfo = new WebInfo(title, webUrl);
            Uri uri = Uri.parse("stis://" + CustomSubscriptionActivity.this.getApplicationInfo().processName).buildUpon()
                    .appendPath("NetWeb")
                    .appendPath("params".toLowerCase(Locale.US))
                    .appendQueryParameter("webInfoJson", new Gson().toJson(webInfo))
                    .build();
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            CustomSubscriptionActivity.this.startActivity(intent);
        }
    }


    /**
     * Adapts a View.OnClickListener to a text span so the same listener class can serve a span
     * tap.
     */
    private class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;
        //设置字体的颜色
        private int color;

        public Clickable(View.OnClickListener mListener, int color) {
            this.mListener = mListener;
            this.color = color;
        }

        @Override
        public void onClick(View view) {
            mListener.onClick(view);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Called after the default link styling so the underline and the given color replace
            // the theme's link color.
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
            ds.setColor(this.color);
        }
    }

}
