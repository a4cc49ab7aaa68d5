/*
 * Hosts a web page that can buy Google Play products through a JavaScript bridge and reports each
 * completed order to the server. When the views are set up, a BillingClient is built and connected
 * first, and then the page URL is loaded with session and locale query parameters added. The page
 * calls prizeExchange with a JSON product request. Product details are looked up when none are
 * cached, the billing flow is launched, and purchase updates go through acknowledgement,
 * consumption of in-app items and a server order check done by the presenter. The presenter's
 * answer arrives in findDataCallBack, which records statistics and then either closes the page or
 * offers a retry dialog.
 */
package com.zentafen.pay.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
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
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.WebInfo;
import com.zentafen.library.event.FindCoinsMinutes;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.manager.FirebaseStatisticsManager;
import com.zentafen.library.manager.TenjinStatisticsManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.utils.WebChromeClientImpl;
import com.zentafen.pay.R;
import com.zentafen.pay.entity.PurchaseInfo;
import com.zentafen.pay.presenter.SystemPresenter;
import com.zentafen.pay.utils.Tools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 浏览器
 */
public class NetWebPayActivity extends BaseMvpActivity<IBaseView, SystemPresenter> implements IBaseView {
    /**
     * Page script reaches this activity through this view under the name "javaCode".
     */
    private WebView mWebView;
    private ProgressBar progressBar;
    private WebInfo mWebInfo;

    /**
     * Built once in initPlayService. Every billing call below goes through it, so it must exist
     * before the page can call prizeExchange.
     */
    private BillingClient billingClient;
    /**
     * The last product passed to startPrizeExchange. It is reused when the page asks for the same
     * productId again, and it is the only price source for the purchase statistics.
     */
    private ProductDetails checkProductDetails;
    /**
     * The latest request from the page. Its customProductId becomes the billing flow's profile id
     * and is attached to the server order check.
     */
    private ActivityJsonInfo activityJsonInfo;
    /**
     * Set true only when billing setup returns OK. The disconnect callback leaves it unchanged.
     */
    private boolean googleConnectionFlag;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_web);
        Tools.statisticsEvent("play_source");
        Tools.statisticsEvent("web_play_source");
        return true;
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        // 打开页面时， 自适应屏幕
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        mWebView.setWebChromeClient(new WebChromeClientImpl(progressBar));
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.addJavascriptInterface(this, "javaCode");
        mWebView.loadUrl(getAppendUrl(mWebInfo.getWebUrl()));
    }

    @Override
    public void initViews() {
        Uri uri = super.getIntent().getData();
        String webInfoJson = uri.getQueryParameter("webInfoJson");
        TextView headerLayoutContentTv = super.findViewById(R.id.header_layout_content_tv);
        progressBar = super.findViewById(R.id.activity_web_view_pb);
        mWebInfo = new Gson().fromJson(webInfoJson, WebInfo.class);
        mWebView = super.findViewById(R.id.activity_web_view);
        headerLayoutContentTv.setText(mWebInfo.getName());

        // Billing is started before the page loads so that billingClient is not null when the page
        // script first calls in.
        initPlayService();
        initWebView();
    }

    /**
     * Keeps the original query and appends the device, token, locale and version parameters.
     * equipmentId is added only when App.gaId is non-empty. Example: a URL ending "?a=1", with
     * locale en-US, becomes "?a=1&deviceId=Android&token=…&locale=en&country=US&versionCode=…".
     */
    private String getAppendUrl(String url) {
        String token = AppUserManager.Instance().getToken();
        Locale systemLocale;
        // From API 24 the first entry of the user's LocaleList is used. Older systems fall back to
        // Locale.getDefault().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            systemLocale = LocaleList.getDefault().get(0);
        } else {
            systemLocale = Locale.getDefault();
        }
        Uri.Builder builder = Uri.parse(url).buildUpon()
                .appendQueryParameter("deviceId", "Android")
                .appendQueryParameter("token", token)
                .appendQueryParameter("locale", systemLocale.getLanguage())
                .appendQueryParameter("country", systemLocale.getCountry())
                .appendQueryParameter("versionCode", String.valueOf(202302100));
        if (!StringUtils.isEmpty(App.gaId)) {
            builder.appendQueryParameter("equipmentId", App.gaId);
        }
        return builder.build().toString();
    }

    /**
     * Called from page script on the WebView's bridge thread, not on the UI thread.
     */
    @JavascriptInterface
    public void closePage() {
        super.finish();
    }

    /**
     * Only records an event tagged with the page name. It does not navigate anywhere.
     */
    @JavascriptInterface
    public void goHomeCoins() {
        Bundle bundle = new Bundle();
        bundle.putString("entrance", mWebInfo.getName());
        Tools.statisticsEvent("H5_go_coins", bundle);
    }

    /**
     * Entry point for page purchases. When the cached details have the same productId, the flow
     * launches at once, without the connection check or a new query. Otherwise a successful
     * connection is required, and type 3 maps to INAPP and type 4 to SUBS. Example:
     * {"productId":"p1","type":4} with nothing cached queries p1 as a subscription.
     */
    @JavascriptInterface
    public void prizeExchange(String json) {
        activityJsonInfo = new Gson().fromJson(json, ActivityJsonInfo.class);
        if (checkProductDetails != null && checkProductDetails.getProductId().equals(activityJsonInfo.productId)) {
            startPrizeExchange(checkProductDetails);
        } else {
            if (!googleConnectionFlag) {
                UIHelper.showToast(R.string.lab_not_pay_info);
                return;
            }
            String type = null;
            if (activityJsonInfo.type == 3) {
                type = BillingClient.ProductType.INAPP;
            } else if (activityJsonInfo.type == 4) {
                type = BillingClient.ProductType.SUBS;
            }
            // For any type other than 3 or 4, type stays null and the request is dropped without a
            // message.
            if (!StringUtils.isEmpty(type)) {
                searchAvailableCommodities(activityJsonInfo.productId, type);
            }
        }
    }

    /**
     * Caches the given details even when they are null. It builds a single-product flow with the
     * current user id as account id and the page's customProductId as profile id. The outcome of
     * the flow arrives later in the PurchasesUpdatedListener set in initPlayService. Exceptions
     * here are only logged.
     */
    private void startPrizeExchange(ProductDetails productDetails) {
        checkProductDetails = productDetails;
        if (productDetails != null) {
            try {
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build());
                String customProductId = activityJsonInfo.customProductId;
                String userId = AppUserManager.Instance().getBaseUserInfo().getUserId();
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(userId)
                        .setObfuscatedProfileId(customProductId)
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();
                BillingResult result = billingClient.launchBillingFlow(mActivity, billingFlowParams);
                if (result == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                }
            } catch (Exception e) {
                UIHelper.log(e.getMessage());
            }
        }
    }

    /**
     * Wraps one id and type into the one-element list that QueryProductDetailsParams expects.
     */
    private List<QueryProductDetailsParams.Product> getProducts(String productId, String productType) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build());
        return productList;
    }

    /**
     * Asynchronous lookup. On OK, each returned ProductDetails launches a flow, so an empty list
     * does nothing and shows no message. A non-OK code is logged and shown as a toast.
     */
    private void searchAvailableCommodities(final String productId, final String productType) {
        List<QueryProductDetailsParams.Product> products = getProducts(productId, productType);
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (ProductDetails productDetails : productDetailsList) {
                        startPrizeExchange(productDetails);
                    }
                } else {
                    playErrorLog(billingResult.getResponseCode());
                    UIHelper.showToast(R.string.lab_not_pay_info);
                }
            }
        });
    }

    /**
     * The purchase listener routes results by code. OK sends each purchase to productOrderCheck.
     * ITEM_ALREADY_OWNED runs reconciliation, because an unconsumed in-app item blocks buying it
     * again. A cancel shows a toast, and any other code shows a toast and is logged.
     * enablePendingPurchases is required by the builder before build().
     */
    private void initPlayService() {
        // 启动 Play 服务
        billingClient = BillingClient.newBuilder(NetWebPayActivity.this).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchases) {
                        productOrderCheck(purchase);
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    queryAndConsumePurchase();
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    UIHelper.showToast(R.string.lab_play_cancel);
                } else {
                    UIHelper.showToast(R.string.lab_play_failed);
                    playErrorLog(billingResult.getResponseCode());
                }
            }
        }).enablePendingPurchases().build();

        // 建立连接
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    googleConnectionFlag = true;
                    // Reconciles leftover in-app purchases as soon as the connection is ready.
                    queryAndConsumePurchase();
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
     * Only the PURCHASED state is handled, so pending purchases are ignored here. The
     * acknowledgement is asynchronous, so the server check starts without waiting for it.
     */
    private void productOrderCheck(final Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) { //付款成功
            if (!purchase.isAcknowledged()) {
                acknowledgePurchase(purchase);
            }
            serviceCheckOrder(purchase);
        }
    }

    /**
     * Only the first product id of the purchase is sent. The presenter's reply comes back through
     * findDataCallBack.
     */
    private void serviceCheckOrder(Purchase purchase) {
        String productId = purchase.getProducts().get(0);
        PurchaseInfo purchaseInfo = new PurchaseInfo(productId, purchase.getSignature(), purchase.getOriginalJson(), purchase.getPurchaseToken());
        if (activityJsonInfo != null) {
            purchaseInfo.setCustomProductId(activityJsonInfo.customProductId);
        }
        purchaseInfo.setQuantity(purchase.getQuantity());
        mPresenter.inappOrderCheck(purchaseInfo, true);
    }

    /**
     * After a successful acknowledgement, products that getProductType classes as in-app are
     * consumed. Subscriptions are only acknowledged. A failure shows a toast and logs the code.
     */
    private void acknowledgePurchase(final Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (getProductType(purchase.getProducts().get(0)) == BillingClient.ProductType.INAPP) {
                        consumePurchase(purchase.getPurchaseToken());
                    }
                    UIHelper.log("订单已确认!");
                } else {
                    UIHelper.showToast(R.string.lab_play_failed);
                    playErrorLog(billingResult.getResponseCode());
                }
            }
        });
    }

    /**
     * The type comes from the id text, not from Play data. Ids containing "com_odatings_vcall"
     * count as INAPP and every other id as SUBS. Example: "a_com_odatings_vcall_1" is INAPP and
     * "vip_month" is SUBS.
     */
    private String getProductType(String productId) {
        return productId.contains("com_odatings_vcall") ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS;
    }

    /**
     * Queries only in-app purchases. Acknowledged ones are consumed directly. Unacknowledged ones
     * go through acknowledgePurchase, which consumes them afterwards. This path sends no server
     * order check.
     */
    private void queryAndConsumePurchase() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchases) {
                        if (purchase.isAcknowledged()) {
                            consumePurchase(purchase.getPurchaseToken());
                        } else {
                            acknowledgePurchase(purchase);
                        }
                    }
                } else {
                    playErrorLog(result.getResponseCode());
                }
            }
        });
    }

    /**
     * The consume result is only logged. No server call follows from it.
     */
    private void consumePurchase(String purchaseToken) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    UIHelper.log("商品被成功消耗，购买流程走完。");
                } else {
                    playErrorLog(billingResult.getResponseCode());
                }
            }
        });
    }

    /**
     * Tools turns the billing response code into a readable message for the log.
     */
    private void playErrorLog(int code) {
        UIHelper.log(Tools.playServiceConnMsg(code));
    }

    @Override
    public void initListener() {

    }

    /**
     * Success requires both isSuccess() and code 200. object is the PurchaseInfo that was given to
     * the presenter. Every product type posts FindCoinsMinutes. Subscriptions also show a toast,
     * refresh the VIP state, post MainTabType.All and send two statistics, while in-app items send
     * one. The page closes after any success.
     */
    @Override
    public void findDataCallBack(Result result, final Object object) {
        if (result.isSuccess() && result.getCode() == 200) {
            PurchaseInfo purchaseInfo = (PurchaseInfo) object;
            String productId = purchaseInfo.getProductId();
            goldUpgradeSuccessStatistics(productId);
            String productType = getProductType(productId);
            EventBusManager.Instance().post(new FindCoinsMinutes());
            if (BillingClient.ProductType.SUBS.equals(productType)) {
                UIHelper.showToast(UIHelper.getString(R.string.play_success_title));
                AppUserManager.Instance().refreshUserVipState(true);
                EventBusManager.Instance().post(new MainTabType[]{MainTabType.All});
                tenJinSubsStatistics(purchaseInfo);
                firebaseStatistics(purchaseInfo);
            } else {
                tenJinInappStatistics(purchaseInfo);
            }
            super.finish();
        } else {
            // On failure a non-cancelable dialog appears. Its retry resends the same PurchaseInfo
            // through subOrderCheck, and the reply comes back to this method.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(R.string.network_request_failed);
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

    /**
     * The back key does nothing. The page closes only through closePage or after a successful
     * order check.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Sends a type-specific event plus two general success events, each tagged with the product id
     * as goodsType.
     */
    private void goldUpgradeSuccessStatistics(String productId) {
        Bundle bundle = new Bundle();
        bundle.putString("goodsType", productId);
        String productType = getProductType(productId);
        Tools.statisticsEvent(productType == BillingClient.ProductType.INAPP ? "inapp_play_success" : "sub_play_success", bundle);
        Tools.statisticsEvent("play_success", bundle);
        Tools.statisticsEvent("web_play_success", bundle);
    }

    /**
     * Skipped when no details are cached or no pricing phase exists. Micros are divided in float
     * arithmetic and then rounded, so 4990000 micros gives 4.99.
     */
    private void firebaseStatistics(PurchaseInfo purchaseInfo) {
        if (checkProductDetails != null) {
            ProductDetails.PricingPhase pricingPhase = getPricingPhase(checkProductDetails);
            if (pricingPhase != null) {
                Bundle bundle = new Bundle();
                double value = pricingPhase.getPriceAmountMicros() / 1000000F;
                bundle.putString("item_id", purchaseInfo.getProductId());
                bundle.putDouble("value", decimalFormat(value));
                bundle.putString("currency", pricingPhase.getPriceCurrencyCode());
                FirebaseStatisticsManager.Instance().statisticsEvent("purchase", bundle);
            }
        }
    }

    /**
     * Uses the same subscription price as firebaseStatistics and adds quantity, original JSON and
     * signature to the transaction record.
     */
    private void tenJinSubsStatistics(PurchaseInfo purchaseInfo) {
        if (checkProductDetails != null) {
            ProductDetails.PricingPhase pricingPhase = getPricingPhase(checkProductDetails);
            if (pricingPhase != null) {
                double value = pricingPhase.getPriceAmountMicros() / 1000000F;
                String currencyCode = pricingPhase.getPriceCurrencyCode();
                String originalJson = purchaseInfo.getOriginalJson();
                String signature = purchaseInfo.getSignature();
                // 统计消费者在APP内发生的应用内购买行为
                TenjinStatisticsManager.Instance().transaction(purchaseInfo.getProductId(), currencyCode, purchaseInfo.getQuantity(), decimalFormat(value), originalJson, signature);
            }
        }
    }

    /**
     * The price comes from the one-time offer. That offer is null for subscription details, and
     * then nothing is sent.
     */
    private void tenJinInappStatistics(PurchaseInfo purchaseInfo) {
        if (checkProductDetails != null) {
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = checkProductDetails.getOneTimePurchaseOfferDetails();
            if (offerDetails != null) {
                double value = offerDetails.getPriceAmountMicros() / 1000000F;
                String currencyCode = offerDetails.getPriceCurrencyCode();
                String originalJson = purchaseInfo.getOriginalJson();
                String signature = purchaseInfo.getSignature();
                // 统计消费者在APP内发生的应用内购买行为
                TenjinStatisticsManager.Instance().transaction(purchaseInfo.getProductId(), currencyCode, purchaseInfo.getQuantity(), decimalFormat(value), originalJson, signature);
            }
        }
    }

    /**
     * new BigDecimal(double) takes the exact binary value before HALF_UP rounding to two places,
     * so 12.3456 becomes 12.35.
     */
    private double decimalFormat(double price) {
        BigDecimal bigDecimal = new BigDecimal(price);
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * Takes the last offer and, within it, the last pricing phase. In Play's ordering that is the
     * phase reached after any trial or intro phases. Returns null for non-subscription details or
     * for empty lists.
     */
    private ProductDetails.PricingPhase getPricingPhase(ProductDetails productDetails) {
        ProductDetails.PricingPhase pricingPhase = null;
        List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
        if (offerDetailsList != null) {
            int size = offerDetailsList.size();
            if (size > 0) {
                ProductDetails.SubscriptionOfferDetails offerDetails = offerDetailsList.get(size - 1);
                List<ProductDetails.PricingPhase> pricingPhases = offerDetails.getPricingPhases().getPricingPhaseList();
                int length = pricingPhases.size();
                if (length > 0) {
                    pricingPhase = pricingPhases.get(length - 1);
                }
            }
        }
        return pricingPhase;
    }

    @Override
    public SystemPresenter createPresenter() {
        return new SystemPresenter();
    }

    @Override
    protected void onDelayClick(View v) {
    }

    /**
     * Gson fills these package-private fields by name from the prizeExchange JSON. type 3 means
     * in-app and type 4 means subscription. desc is not read in this class.
     */
    public static class ActivityJsonInfo {
        String productId, customProductId, desc;
        int type;
    }
}
