/*
 * Shows a festival subscription upgrade screen with a grid of perk tiles, three selectable plan
 * cards and a continue button backed by Google Play Billing. The billing client is built first and
 * then connected. Once connected, the subscription ids from a comma-separated string resource are
 * queried, and the returned ProductDetails are stored by product id in productMaps and attached as
 * tags to the three cards, along with real prices and discount percentages. Tapping continue
 * launches the billing flow for the selected card's tag. Finished purchases come back through the
 * PurchasesUpdatedListener, are acknowledged when needed and passed to the presenter, whose answer
 * in findDataCallBack either offers a retry or records analytics, refreshes VIP state and closes
 * the screen.
 */
package com.zentafen.pay.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.AppConfigInfo;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.UpgradeBannerInfo;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.manager.FirebaseStatisticsManager;
import com.zentafen.library.manager.TenjinStatisticsManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.pay.R;
import com.zentafen.pay.entity.PurchaseInfo;
import com.zentafen.pay.entity.UpgradeInfo;
import com.zentafen.pay.presenter.SystemPresenter;
import com.zentafen.pay.utils.Tools;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Route(path = "/pay/FestivalPayActivity")
public class FestivalPayActivity extends BaseMvpActivity<IBaseView,SystemPresenter> implements IBaseView {

    /**
     * Cancel and close both end the screen through onDelayClick; continue starts the purchase.
     */
    private View cancelView;
    private View closeView;
    /**
     * Holds the three plan cards and the two 10x10 spacer views that initCommodity inserts around
     * the center card. Selection state is kept on these children, and onDelayClick reads the
     * purchase target from the selected child's tag.
     */
    private ViewGroup typeLayout;
    private View continueView;
    private LinearLayout payPointLayout;
    /**
     * Built in initPlayService, connected in startPlayService and ended in onDestroy; every
     * billing call in this class goes through this one client.
     */
    private BillingClient billingClient;
    /**
     * Stays null until a product query succeeds, and is filled before the three-product check in
     * initProductViews. The two purchase statistics methods return early while it is null or lacks
     * the bought product id.
     */
    private HashMap<String, ProductDetails> productMaps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(false);
        // These three source events pair with the three success events sent in
        // goldUpgradeSuccessStatistics.
        Tools.statisticsEvent("play_source");
        Tools.statisticsEvent("sub_play_source");
        Tools.statisticsEvent("Festival_upgrade_source");
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_festival_play);
        // startPlayService, which initViews calls, dereferences billingClient, so the client has
        // to be built here before that happens.
        initPlayService();
        return true;
    }

    @Override
    protected void initViews() {
        payPointLayout = super.findViewById(R.id.activity_festival_play_point_layout);
        continueView = super.findViewById(R.id.activity_festival_play_continue_bt);
        typeLayout =  super.findViewById(R.id.activity_festival_play_type_layout);
        cancelView = super.findViewById(R.id.activity_festival_play_cancel_bt);
        ImageView festivalIconView = super.findViewById(R.id.activity_festival_play_icon_iv);
        closeView = super.findViewById(R.id.activity_festival_play_close_ib);
        // The cards are created from fixed placeholder infos first, so the views with the left,
        // center and right ids exist when setCommodityData later looks them up to fill in store
        // prices.
        List<UpgradeInfo> upgradeInfoList = findUpgradeInfos();
        initPayPointViews(payPointLayout);
        initFestivalIconView(festivalIconView);
        initCommodity(upgradeInfoList);
        // Connecting comes last because its success path ends in setCommodityData, which needs the
        // cards already added to typeLayout.
        startPlayService();
    }

    @Override
    protected void initListener() {
        continueView.setOnClickListener(new ClickListener());
        cancelView.setOnClickListener(new ClickListener());
        closeView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // Close and cancel both finish the screen. Continue looks for the selected card and starts
        // billing for the ProductDetails stored in its tag.
        int clickId = v.getId();
        if (clickId == R.id.activity_festival_play_close_ib ||
                clickId == R.id.activity_festival_play_cancel_bt) {
            super.finish();
        } else if (clickId == R.id.activity_festival_play_continue_bt) {
            // Spacer views are never selected, so only a plan card can supply the product. The tag
            // stays null until setCommodityData runs, and a tap before prices load falls through
            // to the toast.
            ProductDetails productDetails = null;
            int childCount = typeLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = typeLayout.getChildAt(i);
                if (childView.isSelected()) {
                    productDetails = (ProductDetails) childView.getTag();
                    break;
                }
            }
            if (productDetails != null) {
                try {
                    List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    // Takes the last subscription offer. getPricingPhase reads the price from that
                    // same last offer, so the price shown on the card and the offer token bought
                    // match.
                    ProductDetails.SubscriptionOfferDetails offerDetails = subscriptionOfferDetailsList.get(subscriptionOfferDetailsList.size()-1);
                    String offerToken = offerDetails.getOfferToken();
                    productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                                   .setProductDetails(productDetails)
                                                   .setOfferToken(offerToken).build()
                    );
                    String userId = AppUserManager.Instance().getBaseUserInfo().getUserId();
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setObfuscatedAccountId(userId)
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();
                    BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
                    // An OK launch returns without a toast. The outcome of the purchase arrives
                    // later in the PurchasesUpdatedListener built in initPlayService.
                    if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        return;
                    }
                } catch (Exception e) {
                    UIHelper.log(e.getMessage());
                }
            }
            // Reached when no card is selected, when the selected card has no product yet, when
            // building or launching the flow throws, or when the launch result is not OK.
            UIHelper.showToast(R.string.lab_not_pay_info);
        }
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Success needs both the result flag and code 200; any other combination is treated as a
        // failed request.
        if (!result.isSuccess() || result.getCode() != 200) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(R.string.network_request_failed);
            // The dialog cannot be dismissed, so the only way out is retry, which sends the same
            // PurchaseInfo again and comes back to this method.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPresenter.subOrderCheck((PurchaseInfo) obj, true);
                }
            });
            builder.show();
            return;
        }
        PurchaseInfo purchaseInfo = (PurchaseInfo) obj;
        UIHelper.showToast(UIHelper.getString(R.string.play_success_title));
        goldUpgradeSuccessStatistics(purchaseInfo.getProductId());
        // The VIP state is refreshed before the event is posted and the screen closes, so
        // listeners react to the new subscription.
        AppUserManager.Instance().refreshUserVipState(true);
        // A one-element array holding MainTabType.All is posted on the event bus.
        MainTabType mainTabType[] = {MainTabType.All,};
        EventBusManager.Instance().post(mainTabType);
        // Both statistics calls read prices from productMaps; if the product query never
        // succeeded, they return without sending anything.
        firebaseStatistics(purchaseInfo);
        tenJinStatistics(purchaseInfo);
        super.finish();
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Each success event carries the bought product id under "goodsType".
     */
    private void goldUpgradeSuccessStatistics(String productId) {
        Bundle bundle = new Bundle();
        bundle.putString("goodsType",productId);
        Tools.statisticsEvent("play_success",bundle);
        Tools.statisticsEvent("sub_play_success",bundle);
        Tools.statisticsEvent("Festival_upgrade_success",bundle);
    }

    @Override
    public SystemPresenter createPresenter() {
        return new SystemPresenter();
    }

    /**
     * Lays the perk tiles out in rows of three, each row with equal weight. With 9 entries, 9 / 3
     * = 3.0 gives 3 rows, and the item at row x, column y is index x*3+y. With 10 entries,
     * ceil(3.33) gives 4 rows, and the last row gets one filled cell and two empty ones that keep
     * the column widths even.
     */
    private void initPayPointViews(LinearLayout payPointLayout){
        List<UpgradeBannerInfo> data = findUpgradeLists();
        float verticalCount = 3;
        float rowCount = (float) data.size() / verticalCount;
        int rowCountInt = (int) Math.ceil(rowCount);
        for (int x = 0; x < rowCountInt; x++) {
            LinearLayout.LayoutParams paramsLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0,1.0f);
            LinearLayout rowLayout = new LinearLayout(App.mContext);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            payPointLayout.addView(rowLayout);
            rowLayout.setLayoutParams(paramsLL);
            for(int y = 0; y < verticalCount; y++){
                int index = x * 3 + y;
                // Cells past the end of the data are still added, empty, so every row keeps three
                // equal-width columns.
                TextView tagView = (TextView) LayoutInflater.from(App.mContext).inflate(R.layout.upgrade_festival_item,null);
                LinearLayout.LayoutParams paramsTv = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,1.0f);
                rowLayout.addView(tagView);
                tagView.setLayoutParams(paramsTv);
                if(index < data.size()) {
                    UpgradeBannerInfo bannerInfo = data.get(index);
                    tagView.setCompoundDrawablesWithIntrinsicBounds(0, bannerInfo.getImageResId(), 0, 0);
                    tagView.setText(bannerInfo.getTag1());
                }
            }
        }
    }

    /**
     * There are nine fixed perk tiles, each pairing a drawable with a label; their order decides
     * their position in the grid.
     */
    private List<UpgradeBannerInfo> findUpgradeLists() {
        List<UpgradeBannerInfo> list = new ArrayList<>();
        list.add(new UpgradeBannerInfo(R.mipmap.icon_festival_upgrade1, UIHelper.getString(R.string.lab_one_tag1)));
        list.add(new UpgradeBannerInfo(R.mipmap.icon_festival_upgrade2, UIHelper.getString(R.string.lab_two_tag1)));
        list.add(new UpgradeBannerInfo(R.mipmap.icon_festival_upgrade3, UIHelper.getString(R.string.lab_three_tag1)));
        list.add(new UpgradeBannerInfo(R.mipmap.icon_festival_upgrade4, UIHelper.getString(R.string.lab_four_tag1)));
        list.add(new UpgradeBannerInfo(R.mipmap.icon_festival_upgrade5, UIHelper.getString(R.string.lab_five_tag1)));
        list.add(new UpgradeBannerInfo(R.mipmap.icon_festival_upgrade6, UIHelper.getString(R.string.lab_sex_tag1)));
        list.add(new UpgradeBannerInfo(R.mipmap.icon_festival_upgrade7, UIHelper.getString(R.string.lab_seven_tag1)));
        list.add(new UpgradeBannerInfo(R.mipmap.icon_festival_upgrade8, UIHelper.getString(R.string.lab_eight_tag1)));
        list.add(new UpgradeBannerInfo(R.mipmap.icon_festival_upgrade9, UIHelper.getString(R.string.lab_nine_tag1)));
        return list;
    }

    /**
     * Builds one card per info and adds it to typeLayout. The first three cards get the left,
     * center and right ids that setCommodityData and the selection listener depend on.
     */
    private void initCommodity(List<UpgradeInfo> infos) {
        for (int i = 0; i < infos.size(); i++) {
            UpgradeInfo upgradeInfo = infos.get(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            View view = LayoutInflater.from(this).inflate(R.layout.festival_play_item, null);
            TextView tagTextView = view.findViewById(R.id.festival_play_item_tag_tv);
            TextView offerTextView = view.findViewById(R.id.festival_play_item_offer_tv);
            TextView monthView = view.findViewById(R.id.festival_play_item_month_tv);
            TextView monthTxtView = view.findViewById(R.id.festival_play_item_month_txt_tv);
            TextView averagePriceView = view.findViewById(R.id.festival_play_item_average_price_tv);
            tagTextView.setText(upgradeInfo.getTag());
            offerTextView.setText(upgradeInfo.getOffer());
            monthTxtView.setText(upgradeInfo.getMonthTxt());
            averagePriceView.setText(upgradeInfo.getPrice());
            monthView.setText(String.valueOf(upgradeInfo.getMonth()));
            tagTextView.setVisibility(StringUtils.isEmpty(upgradeInfo.getTag()) ? View.INVISIBLE : View.VISIBLE);
            offerTextView.setVisibility(StringUtils.isEmpty(upgradeInfo.getOffer()) ? View.INVISIBLE : View.VISIBLE);
            typeLayout.addView(view);
            view.setLayoutParams(params);
            // The center card, which is the second one, starts selected, so continue works without
            // a tap once prices have loaded.
            view.setSelected(i == 1);
            if(i == 0){
                view.setId(R.id.activity_google_play_left_month_view);
            }else if(i == 1){
                view.setId(R.id.activity_google_play_center_month_view);
            }else if(i == 2){
                view.setId(R.id.activity_google_play_right_month_view);
            }
            // After the center card is added, the child count is 2, so the left spacer goes in at
            // index 1, ahead of the center card, and the right spacer is appended. The third card
            // then follows, giving the order left, spacer, center, spacer, right.
            if (i == 1) {
                View leftView = new View(this);
                LinearLayout.LayoutParams paramsLeft = new LinearLayout.LayoutParams(10, 10);
                leftView.setLayoutParams(paramsLeft);
                int centerIndex = typeLayout.getChildCount();
                typeLayout.addView(leftView, centerIndex - 1);
                View rightView = new View(this);
                LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(10, 10);
                rightView.setLayoutParams(paramsRight);
                typeLayout.addView(rightView);
            }
            view.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    int count = typeLayout.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View itemView = typeLayout.getChildAt(i);
                        // Selection is matched by view id. Spacers have no id set, so they never
                        // match; clicking a card selects it and deselects all other children.
                        itemView.setSelected(v.getId() == itemView.getId());
                    }
                }
            });
        }
    }

    private void initFestivalIconView(ImageView festivalIconView) {

        // The configuration object is cast to AppConfigInfo. A remote image is loaded only when
        // its activity URL is not empty; otherwise the view keeps whatever the layout gives it.
        AppConfigInfo configurationInfo = (AppConfigInfo) AppUserManager.Instance().getConfigurationInfo();

        if (!StringUtils.isEmpty(configurationInfo.getActivityUrl())) {
            // The festival wording image is shown while the remote image loads.
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.mipmap.icon_festival_wording)
                    .fitCenter();
            Glide.with(App.mContext)
                    .load(configurationInfo.getActivityUrl())
                    .apply(requestOptions)
                    .into(festivalIconView);
        }

    }

    /**
     * Gives the initial 1-, 3- and 6-month cards. Their price and offer texts are fixed strings
     * until updateCommodity replaces them with store data; the 1-month card has no tag and no
     * offer, so both views start invisible.
     */
    private List<UpgradeInfo> findUpgradeInfos() {
        UpgradeInfo month1 = new UpgradeInfo(1,
                UIHelper.getString(R.string.lab_month),
                null, null,
                UIHelper.getString(R.string.lab_average_price,"??.??")
        );
        UpgradeInfo month3 = new UpgradeInfo(3,
                UIHelper.getString(R.string.lab_months),
                UIHelper.getString(R.string.lab_most_popular),
                UIHelper.getString(R.string.lab_offer,"??") + "%",
                UIHelper.getString(R.string.lab_average_price,"??.??")
        );
        UpgradeInfo month6 = new UpgradeInfo(6,
                UIHelper.getString(R.string.lab_months),
                UIHelper.getString(R.string.lab_best_value),
                UIHelper.getString(R.string.lab_offer,"??") + "%",
                UIHelper.getString(R.string.lab_average_price,"??.??")
        );
        List<UpgradeInfo> infos = new ArrayList<>();
        infos.add(month1);
        infos.add(month3);
        infos.add(month6);
        return infos;
    }

    /**
     * Only a successful setup goes on to the product query. Any other setup result, or a later
     * disconnect, just shows the no-payment-info toast.
     */
    private void startPlayService() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    searchAvailableCommodities();
                }else{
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

    private void playErrorLog(int responseCode) {
        // Turns the billing response code into a message through Tools and only logs it.
        String errorMsg = Tools.playServiceConnMsg(responseCode);
        UIHelper.log(errorMsg);
    }

    /**
     * Only PURCHASED purchases go further, so pending ones are ignored here. Acknowledging runs
     * asynchronously, and the server order check starts right away without waiting for its result.
     */
    private void productOrderCheck(Purchase purchase) {
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
            if (!purchase.isAcknowledged()) {
                acknowledgePurchase(purchase);
            }
            serviceCheckOrder(purchase);
        }
    }

    private void serviceCheckOrder(Purchase purchase) {
        List<String> products = purchase.getProducts();
        // Only the first product id is sent; the signature and original JSON go along for the
        // server check.
        String productId = products.get(0);
        PurchaseInfo purchaseInfo = new PurchaseInfo(productId,
                purchase.getSignature(), purchase.getOriginalJson());
        purchaseInfo.setQuantity(purchase.getQuantity());
        // The presenter's reply comes back through findDataCallBack.
        mPresenter.subOrderCheck(purchaseInfo,true);
    }

    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
        // A failed acknowledgement shows a failure toast and logs the code, but does not stop the
        // server check that productOrderCheck has already started.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        if (billingResult.getResponseCode() ==
                                BillingClient.BillingResponseCode.OK) {
                            UIHelper.log("订单已确认!");
                        }else {
                            UIHelper.showToast(R.string.lab_play_failed);
                            playErrorLog(billingResult.getResponseCode());
                        }
                    }
                });
    }



    private void initPlayService() {
        // This listener receives every purchase result started by launchBillingFlow in
        // onDelayClick.
        billingClient = BillingClient.newBuilder(this)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                                   @Nullable List<Purchase> purchases) {
                        // On OK, each reported purchase goes through productOrderCheck. A user
                        // cancel gets its own toast, and every other code counts as a failure and
                        // is logged.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (Purchase purchase : purchases) {
                                productOrderCheck(purchase);
                            }
                        } else if(billingResult.getResponseCode() ==
                                BillingClient.BillingResponseCode.USER_CANCELED){
                            UIHelper.showToast(R.string.lab_play_cancel);
                        }else{
                            UIHelper.showToast(R.string.lab_play_failed);
                            playErrorLog(billingResult.getResponseCode());
                        }
                    }
                })
                .enablePendingPurchases()
                .build();
    }

    /**
     * Splits the SKU resource on commas, with no trimming, so the ids must be written without
     * spaces. The list keeps the resource order, which initProductViews relies on to map the
     * first, second and third product to the left, center and right cards.
     */
    private List<QueryProductDetailsParams.Product> getProducts() {
        String skuStr = UIHelper.getString(R.string.google_play_sub_skus);
        String[] skus = skuStr.split(",");
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku : skus) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();
            products.add(product);
        }
        return products;
    }

    private void searchAvailableCommodities() {
        // A non-cancelable progress dialog is shown here and dismissed on both branches of the
        // response.
        super.showDialog(false);
        final List<QueryProductDetailsParams.Product> products = getProducts();
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        // The response is handled on the UI thread because it touches the dialog
                        // and the card views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (billingResult.getResponseCode() ==
                                        BillingClient.BillingResponseCode.OK) {
                                    // Product details are stored by product id so initProductViews
                                    // can look them up in the order of the requested products
                                    // rather than the order in which the response lists them.
                                    HashMap<String, ProductDetails> productMaps = new HashMap<>();
                                    if (productDetailsList != null) {
                                        for (ProductDetails productDetails : productDetailsList) {
                                            productMaps.put(productDetails.getProductId(), productDetails);
                                        }
                                    }
                                    dismissDialog();
                                    initProductViews(productMaps, products);
                                }else{
                                    dismissDialog();
                                    playErrorLog(billingResult.getResponseCode());
                                    UIHelper.showToast(R.string.lab_not_pay_info);
                                }
                            }
                        });
                    }
                }
        );
    }

    private void initProductViews(HashMap<String, ProductDetails> productMaps, List<QueryProductDetailsParams.Product> products) {
        // The map is stored before the size check, so the purchase statistics can still find
        // prices even when the cards are not updated.
        this.productMaps = productMaps;
        // Exactly three products are required; any other count leaves the placeholder cards as
        // they are, with no toast.
        if(productMaps.size() != 3) return;
        // Each requested product is looked up by its zza() value. A product that is missing from
        // the response gives null, and the no-payment-info toast is shown instead.
        ProductDetails month1 = productMaps.get(products.get(0).zza());
        ProductDetails month3 = productMaps.get(products.get(1).zza());
        ProductDetails month12 = productMaps.get(products.get(2).zza());
        if(month1 != null && month3 != null && month12 != null){
            updateCommodity(month1, month3, month12);
        }else{
            UIHelper.showToast(R.string.lab_not_pay_info);
        }
    }

    /**
     * Returns the last pricing phase of the last subscription offer, or null when there are no
     * offers or the last offer has no phases; every caller checks for null.
     */
    private ProductDetails.PricingPhase getPricingPhase(ProductDetails productDetails) {
        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList =
                productDetails.getSubscriptionOfferDetails();
        if (subscriptionOfferDetailsList != null) {
            int size = subscriptionOfferDetailsList.size();
            if (size > 0) {
                List<ProductDetails.PricingPhase> pricingPhaseList =
                        subscriptionOfferDetailsList.get(size - 1)
                                .getPricingPhases().getPricingPhaseList();
                int pricingSize = pricingPhaseList.size();
                if (pricingSize > 0) {
                    return pricingPhaseList.get(pricingSize - 1);
                }
            }
        }
        return null;
    }

    /**
     * The first product's price is the baseline for every discount. The cards are updated only
     * when all three products have a pricing phase; otherwise they stay unchanged.
     */
    public void updateCommodity(ProductDetails month1,
                                ProductDetails month3,
                                ProductDetails month12) {
        ProductDetails.PricingPhase month1PricingPhs = getPricingPhase(month1);
        ProductDetails.PricingPhase month3PricingPhs = getPricingPhase(month3);
        ProductDetails.PricingPhase month12PricingPhs = getPricingPhase(month12);
        if (month1PricingPhs != null && month3PricingPhs != null && month12PricingPhs != null) {
            float month1MicrosPrice = (float) month1PricingPhs.getPriceAmountMicros();
            UpgradeInfo one = getUpgradeInfo(month1PricingPhs, month1MicrosPrice, 1, R.string.lab_month, null);
            UpgradeInfo three = getUpgradeInfo(month3PricingPhs, month1MicrosPrice, 3, R.string.lab_months, UIHelper.getString(R.string.lab_most_popular));
            // The third product fills the right card with a month count of 6, and its discount is
            // measured against six times the first product's price.
            UpgradeInfo twelve = getUpgradeInfo(month12PricingPhs, month1MicrosPrice, 6, R.string.lab_months, UIHelper.getString(R.string.lab_best_value));
            setCommodityData(one, month1, R.id.activity_google_play_left_month_view);
            setCommodityData(three, month3, R.id.activity_google_play_center_month_view);
            setCommodityData(twelve, month12, R.id.activity_google_play_right_month_view);
        }
    }

    /**
     * The discount is 100 minus the price as a percentage of month1 price times month count,
     * rounded up. For example, a 1-month price of 10,000,000 micros and a 3-month price of
     * 22,500,000 micros give 22.5/30 = 0.75, so 100 - 75 = 25 and the card shows "25%".
     */
    private UpgradeInfo getUpgradeInfo(ProductDetails.PricingPhase pricingPhase, float month1MicrosPrice,
                                       int month, int monthTxtId, String tag) {
        float monthMicrosPrice = (float) pricingPhase.getPriceAmountMicros();
        int offer = (int) Math.ceil(100 - (((monthMicrosPrice / (month1MicrosPrice * month)) * 100f)));
        String offerTxt;
        // A price at or above the undiscounted total gives zero or less, and the null offer hides
        // the offer view in setCommodityData.
        if (offer <= 0) {
            offerTxt = null;
        } else {
            offerTxt = UIHelper.getString(R.string.lab_offer,
                    String.valueOf(offer)) + "%";
        }
        // The card's price text is the store's formatted price for the whole period, not a monthly
        // average.
        return new UpgradeInfo(month,
                UIHelper.getString(monthTxtId),
                tag, offerTxt,
                pricingPhase.getFormattedPrice()
        );
    }

    /**
     * Finds the card by its position id and stores the ProductDetails in its tag for onDelayClick.
     * The text views are then filled the same way initCommodity filled them.
     */
    private void setCommodityData(UpgradeInfo upgradeInfo, ProductDetails productDetails, int viewId) {
        View view = typeLayout.findViewById(viewId);
        view.setTag(productDetails);
        TextView tagTextView = view.findViewById(R.id.festival_play_item_tag_tv);
        TextView offerTextView = view.findViewById(R.id.festival_play_item_offer_tv);
        TextView monthView = view.findViewById(R.id.festival_play_item_month_tv);
        TextView monthTxtView = view.findViewById(R.id.festival_play_item_month_txt_tv);
        TextView averagePriceView = view.findViewById(R.id.festival_play_item_average_price_tv);
        tagTextView.setText(upgradeInfo.getTag());
        offerTextView.setText(upgradeInfo.getOffer());
        monthTxtView.setText(upgradeInfo.getMonthTxt());
        averagePriceView.setText(upgradeInfo.getPrice());
        monthView.setText(String.valueOf(upgradeInfo.getMonth()));
        // INVISIBLE rather than GONE keeps the three cards the same height when one has no tag or
        // offer.
        tagTextView.setVisibility(StringUtils.isEmpty(upgradeInfo.getTag()) ? View.INVISIBLE : View.VISIBLE);
        offerTextView.setVisibility(StringUtils.isEmpty(upgradeInfo.getOffer()) ? View.INVISIBLE : View.VISIBLE);
    }

    private void firebaseStatistics(PurchaseInfo purchaseInfo){
        if(productMaps == null) return;
        ProductDetails productDetails = productMaps.get(purchaseInfo.getProductId());
        if (productDetails == null) return;
        ProductDetails.PricingPhase pricingPhase = getPricingPhase(productDetails);
        if (pricingPhase == null) return;
        Bundle bundle = new Bundle();
        // Micros divided by a float million gives float precision before widening to double;
        // decimalFormat then rounds the value to cents.
        double basePrice = pricingPhase.getPriceAmountMicros() / 1000000f;
        bundle.putString("item_id", purchaseInfo.getProductId());
        bundle.putDouble("value", decimalFormat(basePrice));
        bundle.putString("currency", pricingPhase.getPriceCurrencyCode());
        // Sends a "purchase" event with item id, rounded value and currency code.
        FirebaseStatisticsManager.Instance().statisticsEvent("purchase",bundle);
    }

    private void tenJinStatistics(PurchaseInfo purchaseInfo){
        if(productMaps == null) return;
        ProductDetails productDetails = productMaps.get(purchaseInfo.getProductId());
        if (productDetails == null) return;
        ProductDetails.PricingPhase pricingPhase = getPricingPhase(productDetails);
        if (pricingPhase == null) return;
        double basePrice = pricingPhase.getPriceAmountMicros() / 1000000f;
        String currencyCode = pricingPhase.getPriceCurrencyCode();
        String originalJson = purchaseInfo.getOriginalJson();
        String signature = purchaseInfo.getSignature();
        basePrice = decimalFormat(basePrice);
        int quantity = purchaseInfo.getQuantity();
        String productId = purchaseInfo.getProductId();
        // The transaction uses the quantity, original JSON and signature from the purchase, plus
        // the same rounded price as the Firebase event.
        TenjinStatisticsManager.Instance().transaction(productId,currencyCode,quantity,basePrice,originalJson,signature);
    }

    /**
     * BigDecimal takes the exact binary value of the double and HALF_UP rounds it to two places.
     * For 4,990,000 micros, the float 4.98999... rounds back to 4.99.
     */
    private double decimalFormat(double basePrice) {
        BigDecimal bigDecimal = new BigDecimal(basePrice);
        return bigDecimal.setScale(2,RoundingMode.HALF_UP).doubleValue();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The billing connection is closed when the activity is destroyed, because the client was
        // created with this activity.
        endConnection();
    }

    private void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

}
