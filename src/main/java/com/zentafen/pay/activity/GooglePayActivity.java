/*
 * Shows a dialog-styled subscription screen that lists three plans, buys the chosen plan through
 * the Play Billing library and has the server confirm it. The billing client is built first, the
 * plan rows are then filled with question-mark values, and then the connection starts. Once
 * connected, details for the comma-separated SKUs in a string resource are queried; if exactly
 * three come back, their prices replace the row texts and each row view keeps its ProductDetails
 * as a tag. Submit launches billing for the selected row, and purchase updates pass through
 * acknowledgement to the presenter's server check. findDataCallBack then either reports success to
 * statistics and the event bus and finishes, or offers a retry.
 */
package com.zentafen.pay.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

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
import com.zentafen.library.event.FindCoinsMinutes;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.manager.FirebaseStatisticsManager;
import com.zentafen.library.manager.TenjinStatisticsManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.pay.R;
import com.zentafen.pay.adapter.UpgradeBannerAdapter1;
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

/**
 * 金币升级页
 */
public class GooglePayActivity extends BaseMvpActivity<IBaseView, SystemPresenter> implements IBaseView {

    private View cancelView, submitView;
    private LinearLayout commodityLayout;
    /**
     * Auto-scrolling feature banner, started in onStart, stopped in onStop and destroyed in
     * onDestroy, so its lifecycle follows the activity.
     */
    private Banner<UpgradeBannerInfo, UpgradeBannerAdapter1> controViewBanner;
    private BillingClient billingClient;
    /**
     * Product details keyed by product id, set only after a successful details query; it stays
     * null until then, and the statistics methods check for that before reading prices.
     */
    private HashMap<String, ProductDetails> productMaps;
    /**
     * Read from the launching intent's URI query string; targetId goes into each order check,
     * eventName names the success event, and sourceIndex decides which banner page comes first.
     */
    private String targetId, eventName, sourceIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both source events are logged on every onCreate, including when the activity is
        // recreated.
        Tools.statisticsEvent("play_source");
        Tools.statisticsEvent("sub_play_source");
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_google_play);
        activityDialogStyle();
        // The billing client must exist before startPlayService runs, since that method calls
        // startConnection on it without a null check.
        initPlayService();
        return true;
    }

    /**
     * 设置弹框风格
     */
    private void activityDialogStyle() {
        // Stretches the window to full size and centres it, so the dialog-styled activity fills
        // the screen.
        Window win = super.getWindow();
        win.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);//设置窗口的大小
        win.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);//设置窗口的位置
        super.setFinishOnTouchOutside(false);  //点击区域之外，不消失弹框
    }

    @Override
    protected void initViews() {
        // Requires the launching intent to carry a data URI; the three query parameters may each
        // be absent and come back null.
        Uri data = super.getIntent().getData();
        targetId = data.getQueryParameter("targetId");
        eventName = data.getQueryParameter("eventName");
        sourceIndex = data.getQueryParameter("sourceIndex");
        commodityLayout = super.findViewById(R.id.activity_google_play_commodity_layout);
        controViewBanner = super.findViewById(R.id.activity_google_play_banner_view);
        submitView = super.findViewById(R.id.activity_google_play_submit_bt);
        cancelView = super.findViewById(R.id.activity_google_play_cancel_bt);
        //初始化banner
        initUpgradeBanner(controViewBanner, findUBannerInfos());
        //初始化商品
        initCommodity(findUpgradeInfos());
        //启动支付服务
        startPlayService();
    }

    /**
     * 启动支付服务
     */
    private void startPlayService() {
        // The listener is the only path to loading products: a successful setup triggers the
        // details query, and any other code leaves the rows on their question-mark values.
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
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        });
    }

    /**
     * 支付服务连接返回信息
     */
    private void playErrorLog(int responseCode) {
        // Tools turns the numeric billing response code into a readable message that is only
        // written to the log.
        String playServiceConnMsg = Tools.playServiceConnMsg(responseCode);
        UIHelper.log(playServiceConnMsg);
    }

    /**
     * 订单结果校验
     */
    private void productOrderCheck(Purchase purchase) {
        // Only purchases in the PURCHASED state are handled; pending purchases are ignored by this
        // method.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                // Acknowledgement runs asynchronously and its result is not awaited; the server
                // check below starts straight away, whether or not acknowledgement later succeeds.
                acknowledgePurchase(purchase);
            }
            serviceCheckOrder(purchase);
        }
    }

    private void serviceCheckOrder(Purchase purchase) {
        List<String> products = purchase.getProducts();
        // Only the first product id of the purchase is sent; the screen buys a single
        // subscription, so one id is expected.
        String productId = products.get(0);
        PurchaseInfo info = new PurchaseInfo(productId, purchase.getSignature(), purchase.getOriginalJson());
        info.setQuantity(purchase.getQuantity());
        info.setTargetId(targetId);
        // The presenter answers through findDataCallBack with this PurchaseInfo as its param,
        // which is why that method casts param back to PurchaseInfo.
        mPresenter.subOrderCheck(info, true);
    }

    /**
     * 购买成功，商品确认
     */
    private void acknowledgePurchase(Purchase purchase) {
        // The acknowledgement is identified only by the purchase token.
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                // A failed acknowledgement shows a failure toast even though the server check for
                // the same purchase is already running.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    UIHelper.log("订单已确认!");
                } else {
                    UIHelper.showToast(R.string.lab_play_failed);
                    playErrorLog(billingResult.getResponseCode());
                }
            }
        });
    }

    /**
     * 初始化服务管理类
     */
    private void initPlayService() {
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // On OK the purchases list is iterated directly and each entry goes through
                    // productOrderCheck, so several purchases in one update each trigger their own
                    // acknowledgement and server check.
                    for (Purchase purchase : purchases) {
                        productOrderCheck(purchase);
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    UIHelper.showToast(R.string.lab_play_cancel);
                } else {
                    UIHelper.showToast(R.string.lab_play_failed);
                    playErrorLog(billingResult.getResponseCode());
                }
            }
        });
        // Pending purchases must be enabled before build; the client then delivers them, and
        // productOrderCheck skips them because they are not yet PURCHASED.
        billingClient = builder.enablePendingPurchases().build();
    }

    /**
     * 获取商品
     */
    private List<QueryProductDetailsParams.Product> getProducts() {
        // The SKU order in this resource sets the row order: the first SKU fills the one-month row
        // and gives the base monthly price, and the second and third fill the three- and six-month
        // rows.
        String productSkus = UIHelper.getString(R.string.google_play_sub_skus);
        // String.split drops trailing empty strings, so "a,b,c," still gives three SKUs, but an
        // empty entry in the middle would be sent as a product id.
        String[] split = productSkus.split(",");
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        for (String sku : split) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku).setProductType(BillingClient.ProductType.SUBS).build();
            list.add(product);
        }
        return list;
    }

    /**
     * 查询可购买的商品
     */
    private void searchAvailableCommodities() {
        // Shows the base activity's dialog while the query runs; both branches of the response
        // dismiss it.
        super.showDialog(false);
        final List<QueryProductDetailsParams.Product> products = getProducts();
        QueryProductDetailsParams productDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        billingClient.queryProductDetailsAsync(productDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(final BillingResult billingResult, final List<ProductDetails> productDetails) {
                // The response is moved onto the UI thread before the map is built and views are
                // touched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Details are keyed by product id, so if the same id came back twice,
                            // the later entry would replace the earlier one.
                            HashMap<String, ProductDetails> maps = new HashMap<>();
                            if (productDetails != null) {
                                for (ProductDetails details : productDetails) {
                                    String productId = details.getProductId();
                                    maps.put(productId, details);
                                }
                            }
                            dismissDialog();
                            // The original request list is passed along so the rows can be matched
                            // to SKUs by position, not by the map's unordered iteration.
                            initProductViews(maps, products);
                        } else {
                            dismissDialog();
                            playErrorLog(billingResult.getResponseCode());
                            UIHelper.showToast(R.string.lab_not_pay_info);
                        }
                    }
                });
            }
        });
    }

    /**
     * 初始化商品风格
     */
    private void initProductViews(HashMap<String, ProductDetails> maps, List<QueryProductDetailsParams.Product> products) {
        productMaps = maps;
        // Rows are filled only when exactly three products came back; otherwise they keep their
        // question-mark texts and null tags, so submit ends with the not-available toast.
        if (productMaps.size() == 3) {
            // Positions 0, 1 and 2 of the request list are looked up in the map through zza() on
            // each requested product, tying each returned detail to its place in the SKU resource
            // order.
            ProductDetails oneDetail = productMaps.get(products.get(0).zza());
            ProductDetails twoDetail = productMaps.get(products.get(1).zza());
            ProductDetails threeDetail = productMaps.get(products.get(2).zza());
            // A product missing from the map stops the update entirely, so the rows are never
            // filled with a mix of real and question-mark prices.
            if (oneDetail == null || twoDetail == null || threeDetail == null) {
                UIHelper.showToast(R.string.lab_not_pay_info);
                return;
            }
            updateCommodity(oneDetail, twoDetail, threeDetail);
        }
    }

    /**
     * 获取商品信息
     */
    private List<UpgradeInfo> findUpgradeInfos() {
        // Initial rows for 1, 3 and 6 months, with question marks in place of the offer percentage
        // and price until updateCommodity overwrites them.
        UpgradeInfo info1 = new UpgradeInfo(1, UIHelper.getString(R.string.lab_month), null, null,
                UIHelper.getString(R.string.lab_average_price, "??.??"));
        UpgradeInfo info2 = new UpgradeInfo(3, UIHelper.getString(R.string.lab_months), UIHelper.getString(R.string.lab_most_popular),
                UIHelper.getString(R.string.lab_offer, "??") + "%", UIHelper.getString(R.string.lab_average_price, "??.??"));
        UpgradeInfo info3 = new UpgradeInfo(6, UIHelper.getString(R.string.lab_months), UIHelper.getString(R.string.lab_best_value),
                UIHelper.getString(R.string.lab_offer, "??") + "%", UIHelper.getString(R.string.lab_average_price, "??.??"));
        List<UpgradeInfo> list = new ArrayList<>();
        list.add(info1);
        list.add(info2);
        list.add(info3);
        return list;
    }

    /**
     * 获取商品信息
     */
    private UpgradeInfo getUpgradeInfo(ProductDetails.PricingPhase pricingPhase, float onePrice, int month, int monthTxtResId, String tag) {
        // Computes the saving against buying single months. For example, with a one-month price of
        // 9,990,000 micros and a three-month price of 24,990,000 micros: 24,990,000 / 29,970,000 ≈
        // 0.8338, times 100 is 83.38, 100 − 83.38 = 16.62, and ceil gives 17.
        int offerD = (int) Math.ceil(100 - (pricingPhase.getPriceAmountMicros() / (onePrice * month)) * 100);
        // Zero or negative savings give a null offer, which setCommodityData hides; the one-month
        // row always lands here, since it is compared with itself and gives exactly 0.
        String offerS = offerD <= 0 ? null : UIHelper.getString(R.string.lab_offer, String.valueOf(offerD)) + "%";
        UpgradeInfo info = new UpgradeInfo(month, UIHelper.getString(monthTxtResId), tag, offerS, pricingPhase.getFormattedPrice());
        return info;
    }

    /**
     * 获取最后一个订阅阶段
     */
    private ProductDetails.PricingPhase getPricingPhase(ProductDetails productDetails) {
        // Picks the last offer, then the last pricing phase within it. The phases are in order, so
        // the last one is the price that applies after any earlier phases end. onDelayClick also
        // buys the last offer, so the price shown and the offer bought match.
        List<ProductDetails.SubscriptionOfferDetails> details = productDetails.getSubscriptionOfferDetails();
        if (details != null) {
            int size = details.size();
            if (size > 0) {
                ProductDetails.SubscriptionOfferDetails offerDetail = details.get(size - 1);
                List<ProductDetails.PricingPhase> pricingPhaseList = offerDetail.getPricingPhases().getPricingPhaseList();
                int size1 = pricingPhaseList.size();
                if (size1 > 0) {
                    // Returns null when there are no offers or the chosen offer has no phases, and
                    // callers then skip the product.
                    return pricingPhaseList.get(size1 - 1);
                }
            }
        }
        return null;
    }

    /**
     * 设置商品信息
     */
    public void updateCommodity(ProductDetails oneDetail, ProductDetails twoDetail, ProductDetails threeDetail) {
        ProductDetails.PricingPhase oneDetailPricingPhase = getPricingPhase(oneDetail);
        ProductDetails.PricingPhase twoDetailPricingPhase = getPricingPhase(twoDetail);
        ProductDetails.PricingPhase threeDetailPricingPhase = getPricingPhase(threeDetail);
        // If any product lacks a pricing phase, no row is updated and every row keeps its null
        // tag, so none of them can be bought.
        if (oneDetailPricingPhase == null || twoDetailPricingPhase == null || threeDetailPricingPhase == null) {
            return;
        }
        // The one-month price in micros is the base for all three savings figures.
        float onePrice = oneDetailPricingPhase.getPriceAmountMicros();
        UpgradeInfo oneInfo = getUpgradeInfo(oneDetailPricingPhase, onePrice, 1, R.string.lab_month, null);
        UpgradeInfo twoInfo = getUpgradeInfo(twoDetailPricingPhase, onePrice, 3, R.string.lab_months, UIHelper.getString(R.string.lab_most_popular));
        UpgradeInfo threeInfo = getUpgradeInfo(threeDetailPricingPhase, onePrice, 6, R.string.lab_months, UIHelper.getString(R.string.lab_best_value));
        // Each row is found again by the id that initCommodity gave it, so initCommodity must have
        // run before this.
        setCommodityData(oneInfo, oneDetail, R.id.activity_google_play_left_month_view);
        setCommodityData(twoInfo, twoDetail, R.id.activity_google_play_center_month_view);
        setCommodityData(threeInfo, threeDetail, R.id.activity_google_play_right_month_view);
    }

    /**
     * 设置商品数据
     */
    private void setCommodityData(final UpgradeInfo info, ProductDetails details, int viewId) {
        View view = commodityLayout.findViewById(viewId);
        // The tag is what onDelayClick reads to know which product to buy; rows with no tag cannot
        // be purchased.
        view.setTag(details);
        TextView tagTxtView = view.findViewById(R.id.google_play_item_tag_tv);
        TextView offerTxtView = view.findViewById(R.id.google_play_item_offer_tv);
        TextView monthTxtView = view.findViewById(R.id.google_play_item_month_tv);
        TextView monthtracTxtView = view.findViewById(R.id.google_play_item_month_txt_tv);
        TextView averagePriceTxtView = view.findViewById(R.id.google_play_item_average_price_tv);
        tagTxtView.setText(info.getTag());
        offerTxtView.setText(info.getOffer());
        monthtracTxtView.setText(info.getMonthTxt());
        averagePriceTxtView.setText(info.getPrice());
        monthTxtView.setText(String.valueOf(info.getMonth()));
        // INVISIBLE rather than GONE keeps the row height the same whether or not a tag or offer
        // is shown.
        tagTxtView.setVisibility(StringUtils.isEmpty(info.getTag()) ? View.INVISIBLE : View.VISIBLE);
        offerTxtView.setVisibility(!StringUtils.isEmpty(info.getOffer()) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 初始化商品信息
     */
    private void initCommodity(List<UpgradeInfo> infos) {
        // Builds the three plan rows once and gives them the left, centre and right ids that
        // setCommodityData later looks up.
        for (int i = 0; i < infos.size(); i++) {
            final UpgradeInfo info = infos.get(i);
            // A weight of 1 on each row shares the layout's space evenly among the three rows.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            View view = LayoutInflater.from(this).inflate(R.layout.google_play_item, null);
            TextView tagTxtView = view.findViewById(R.id.google_play_item_tag_tv);
            TextView offerTxtView = view.findViewById(R.id.google_play_item_offer_tv);
            TextView monthTxtView = view.findViewById(R.id.google_play_item_month_tv);
            TextView monthtracTxtView = view.findViewById(R.id.google_play_item_month_txt_tv);
            TextView averagePriceTxtView = view.findViewById(R.id.google_play_item_average_price_tv);
            tagTxtView.setText(info.getTag());
            offerTxtView.setText(info.getOffer());
            monthtracTxtView.setText(info.getMonthTxt());
            averagePriceTxtView.setText(info.getPrice());
            monthTxtView.setText(String.valueOf(info.getMonth()));
            tagTxtView.setVisibility(StringUtils.isEmpty(info.getTag()) ? View.INVISIBLE : View.VISIBLE);
            offerTxtView.setVisibility(!StringUtils.isEmpty(info.getOffer()) ? View.VISIBLE : View.INVISIBLE);
            commodityLayout.addView(view);
            // The params are set after addView, so the row is laid out with these weighted params,
            // not with the ones addView would have created.
            view.setLayoutParams(params);
            // The centre (three-month) row starts selected, so submit buys it if the user never
            // taps a row.
            view.setSelected(i == 1);
            if (i == 0) {
                view.setId(R.id.activity_google_play_left_month_view);
            } else if (i == 1) {
                view.setId(R.id.activity_google_play_center_month_view);
            } else if (i == 2) {
                view.setId(R.id.activity_google_play_right_month_view);
            }
            if (i == 1) {
                View l_view = new View(this);
                l_view.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
                int childCount = commodityLayout.getChildCount();
                // After the second row is added, a 10×10 spacer goes in just before it and another
                // after it, giving the child order row0, spacer, row1, spacer, row2.
                commodityLayout.addView(l_view, childCount - 1);

                View r_view = new View(this);
                r_view.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
                commodityLayout.addView(r_view);
            }
            view.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    int childCount = commodityLayout.getChildCount();
                    for (int t = 0; t < childCount; t++) {
                        View cv = commodityLayout.getChildAt(t);
                        // Selects only the child whose id equals the tapped row's id; the spacers
                        // have no id set, so they and the other rows are deselected.
                        cv.setSelected(v.getId() == cv.getId());
                    }
                }
            });
        }
    }

    /**
     * 获取banner数据
     */
    private List<UpgradeBannerInfo> findUBannerInfos() {
        List<UpgradeBannerInfo> infos = new ArrayList<>();
        UpgradeBannerInfo bannerInfo1 = new UpgradeBannerInfo(R.mipmap.icon_upgrade1, UIHelper.getString(R.string.lab_one_tag1),
                UIHelper.getString(R.string.lab_one_tag2));
        infos.add(bannerInfo1);
        UpgradeBannerInfo bannerInfo2 = new UpgradeBannerInfo(R.mipmap.icon_upgrade2, UIHelper.getString(R.string.lab_two_tag1),
                UIHelper.getString(R.string.lab_two_tag2));
        infos.add(bannerInfo2);
        UpgradeBannerInfo bannerInfo3 = new UpgradeBannerInfo(R.mipmap.icon_upgrade3, UIHelper.getString(R.string.lab_three_tag1),
                UIHelper.getString(R.string.lab_three_tag2));
        infos.add(bannerInfo3);
        UpgradeBannerInfo bannerInfo4 = new UpgradeBannerInfo(R.mipmap.icon_upgrade4, UIHelper.getString(R.string.lab_four_tag1),
                UIHelper.getString(R.string.lab_four_tag2));
        infos.add(bannerInfo4);
        UpgradeBannerInfo bannerInfo5 = new UpgradeBannerInfo(R.mipmap.icon_upgrade5, UIHelper.getString(R.string.lab_five_tag1),
                UIHelper.getString(R.string.lab_five_tag2));
        infos.add(bannerInfo5);
        UpgradeBannerInfo bannerInfo6 = new UpgradeBannerInfo(R.mipmap.icon_upgrade6, UIHelper.getString(R.string.lab_sex_tag1),
                UIHelper.getString(R.string.lab_sex_tag2));
        infos.add(bannerInfo6);
        UpgradeBannerInfo bannerInfo7 = new UpgradeBannerInfo(R.mipmap.icon_upgrade7, UIHelper.getString(R.string.lab_seven_tag1),
                UIHelper.getString(R.string.lab_seven_tag2));
        infos.add(bannerInfo7);
        // Page 8 is added only when the config exists and its contact flag is true, so the list
        // holds 8 or 9 pages.
        boolean contactFlag = false;
        AppConfigInfo configinfo = (AppConfigInfo) AppUserManager.Instance().getConfigurationInfo();
        if (configinfo != null) contactFlag = configinfo.isContactFlag();
        if (contactFlag) {
            UpgradeBannerInfo bannerInfo8 = new UpgradeBannerInfo(R.mipmap.icon_upgrade8, UIHelper.getString(R.string.lab_eight_tag1),
                    UIHelper.getString(R.string.lab_eight_tag2));
            infos.add(bannerInfo8);
        }
        UpgradeBannerInfo bannerInfo9 = new UpgradeBannerInfo(R.mipmap.icon_upgrade9, UIHelper.getString(R.string.lab_nine_tag1),
                UIHelper.getString(R.string.lab_nine_tag2));
        infos.add(bannerInfo9);
        // Moves the page for sourceIndex to the front, converting from the caller's numbering to a
        // list index.
        if (!StringUtils.isEmpty(sourceIndex)) {
            try {
                int currentIndex = Integer.parseInt(sourceIndex);
                int size = infos.size();
                // Example: sourceIndex 5 becomes index 4 and that page moves to the front; 0, 1 or
                // a negative value becomes 0, and nothing moves.
                currentIndex = currentIndex >= 2 ? currentIndex - 1 : 0;
                if (currentIndex >= 1) {
                    // An index past the end is clamped to the last page; with 9 pages, sourceIndex
                    // 20 becomes 19 and then 8.
                    currentIndex = currentIndex >= size ? size - 1 : currentIndex;
                    UpgradeBannerInfo info = infos.get(currentIndex);
                    // Removing the page before inserting it at 0 keeps each page in the list only
                    // once.
                    infos.remove(currentIndex);
                    infos.add(0, info);
                }
            } catch (Exception e) {
                // A sourceIndex that is not a number lands here; it is only logged, and the banner
                // keeps its default order.
                UIHelper.log("获取付费点定位索引失败!");
            }
        }
        return infos;
    }

    /**
     * 初始化设置banner数据
     */
    private void initUpgradeBanner(Banner<UpgradeBannerInfo, UpgradeBannerAdapter1> banner, List<UpgradeBannerInfo> infos) {
        UpgradeBannerAdapter1 adapter = new UpgradeBannerAdapter1(infos);
        // The indicator is built on the application context, not on this activity.
        banner.setAdapter(adapter).setIndicator(new CircleIndicator(App.mContext));
    }

    @Override
    protected void initListener() {
        // Both buttons use the base ClickListener, which sends clicks on to onDelayClick.
        submitView.setOnClickListener(new BaseActivity.ClickListener());
        cancelView.setOnClickListener(new BaseActivity.ClickListener());
        // Lets the banner observe this activity's lifecycle, alongside the explicit start, stop
        // and destroy calls below.
        controViewBanner.addBannerLifecycleObserver(this);
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_google_play_cancel_bt) {
            this.onBackPressed();
        } else if (v.getId() == R.id.activity_google_play_submit_bt) {
            ProductDetails selectedDetail = null;
            // The first selected child wins; only rows are ever selected, since spacers never
            // match a row id.
            int childCount = commodityLayout.getChildCount();
            for (int t = 0; t < childCount; t++) {
                View cv = commodityLayout.getChildAt(t);
                if (cv.isSelected()) {
                    // The tag stays null until updateCommodity has run, so a submit before prices
                    // load falls through to the toast below.
                    selectedDetail = (ProductDetails) cv.getTag();
                    break;
                }
            }
            if (selectedDetail != null) {
                try {
                    List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = selectedDetail.getSubscriptionOfferDetails();
                    List<BillingFlowParams.ProductDetailsParams> pdParams = new ArrayList<>();
                    int size = subscriptionOfferDetails.size();
                    // Throws when the offer list is null or empty; the catch below turns that into
                    // a log line and the toast.
                    ProductDetails.SubscriptionOfferDetails offerDetails = subscriptionOfferDetails.get(size - 1);
                    String offerToken = offerDetails.getOfferToken();
                    pdParams.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(selectedDetail).setOfferToken(offerToken).build());
                    // The user id is attached to the purchase as its account id, and missing user
                    // info also ends in the catch.
                    String userId = AppUserManager.Instance().getBaseUserInfo().getUserId();
                    BillingFlowParams builder = BillingFlowParams.newBuilder().setObfuscatedAccountId(userId).setProductDetailsParamsList(pdParams).build();
                    BillingResult billingResult = billingClient.launchBillingFlow(this, builder);
                    if (billingResult != null) {
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            // On OK the purchase result arrives later through the listener set in
                            // initPlayService, so nothing more is done here.
                            return;
                        }
                    }
                } catch (Exception e) {
                    UIHelper.log(e.getMessage());
                }
            }
            // Reached when no product is selected, when the launch returns a non-OK code or null,
            // or when an exception was caught.
            UIHelper.showToast(R.string.lab_not_pay_info);
        }
    }

    @Override
    public SystemPresenter createPresenter() {
        return new SystemPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object param) {
        // Success needs both the success flag and code 200; anything else goes to the retry
        // dialog.
        if (result.isSuccess() && result.getCode() == 200) {
            PurchaseInfo info = (PurchaseInfo) param;
            UIHelper.showToast(UIHelper.getString(R.string.play_success_title));
            goldUpgradeSuccessStatistics(info.getProductId());
            AppUserManager.Instance().refreshUserVipState(true);
            // Posts a coins event and a tab array holding All, so listeners elsewhere refresh
            // their data after the VIP state refresh.
            EventBusManager.Instance().post(new FindCoinsMinutes());
            //刷新首页显示数据
            MainTabType[] styles = {MainTabType.All};
            EventBusManager.Instance().post(styles);
            //firebase统计信息
            firebaseStatistics(info);
            //tenjin统计信息
            tenJinStatistics(info);
            // The activity closes only after a confirmed server check.
            super.finish();
        } else {
            AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
            b.setMessage(R.string.network_request_failed);
            // The dialog cannot be cancelled and has only a retry button, so the user stays on
            // this screen until a check succeeds.
            b.setCancelable(false);
            b.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retries with the same PurchaseInfo; each failure shows a new dialog through
                    // this same branch.
                    mPresenter.subOrderCheck((PurchaseInfo) param, true);
                }
            });
            b.show();
        }
    }

    /**
     * 金币升级付费成功统计
     */
    private void goldUpgradeSuccessStatistics(String goodsType) {
        // An empty eventName defaults to sub_play_success, and the field itself is overwritten.
        eventName = StringUtils.isEmpty(eventName) ? "sub_play_success" : eventName;
        Bundle extra = new Bundle();
        extra.putString("goodsType", goodsType);
        Tools.statisticsEvent(eventName, extra);
        Tools.statisticsEvent("play_success", extra);
        // Stops sub_play_success from being logged twice. With eventName "x", the events are x,
        // play_success and sub_play_success; with no eventName, only sub_play_success and
        // play_success.
        if (!"sub_play_success".equals(eventName)) {
            Tools.statisticsEvent("sub_play_success", extra);
        }
    }

    private void firebaseStatistics(PurchaseInfo info) {
        // Price data exists only if the details query succeeded; otherwise no purchase event is
        // sent.
        if (productMaps != null) {
            ProductDetails details = productMaps.get(info.getProductId());
            if (details != null) {
                ProductDetails.PricingPhase pricingPhase = getPricingPhase(details);
                if (pricingPhase != null) {
                    Bundle bundle = new Bundle();
                    float priceAmountMicros = pricingPhase.getPriceAmountMicros();
                    // Micros to currency units, for example 9,990,000 / 1,000,000 = 9.99.
                    double priceAmount = priceAmountMicros / 1000000f;
                    bundle.putString("item_id", info.getProductId());
                    // Float division can leave a value such as 9.98999977, which decimalFormat
                    // rounds back to 9.99.
                    bundle.putDouble("value", decimalFormat(priceAmount));
                    bundle.putString("currency", pricingPhase.getPriceCurrencyCode());
                    FirebaseStatisticsManager.Instance().statisticsEvent("purchase", bundle);
                }
            }
        }
    }

    private void tenJinStatistics(PurchaseInfo info) {
        if (productMaps != null) {
            ProductDetails details = productMaps.get(info.getProductId());
            if (details != null) {
                ProductDetails.PricingPhase pricingPhase = getPricingPhase(details);
                if (pricingPhase != null) {
                    float priceAmountMicros = pricingPhase.getPriceAmountMicros();
                    double priceAmount = priceAmountMicros / 1000000f;
                    String currencyCode = pricingPhase.getPriceCurrencyCode();
                    String originalJson = info.getOriginalJson();
                    String signature = info.getSignature();
                    // Sends the purchase JSON and signature along with the rounded price and
                    // quantity, using the same lookups as the Firebase event.
                    TenjinStatisticsManager.Instance().transaction(info.getProductId(), currencyCode, info.getQuantity(), decimalFormat(priceAmount), originalJson, signature);
                }
            }
        }
    }

    private double decimalFormat(double priceAmount) {
        // Rounds half up to two decimals: 2.345 becomes 2.35, and a float-derived 9.98999977
        // becomes 9.99.
        return new BigDecimal(priceAmount).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Banner autoplay runs only while the activity is visible.
        controViewBanner.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        controViewBanner.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The billing connection is closed here.
        endConnection();
        controViewBanner.destroy();
    }

    private void endConnection() {
        // Guards the call in case the billing client was never built.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }
}
