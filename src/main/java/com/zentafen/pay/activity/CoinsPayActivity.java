/*
 * Runs the coin top-up screen: it loads the coin product list from the server through the
 * presenter, then uses Google Play Billing to fetch store prices and sell the chosen item. A
 * successful findCoinsProducts result fills the adapter and opens the billing connection, which
 * loads product details into productMaps and settles leftover in-app purchases. specifyCoinsBuy
 * can launch a purchase only after productMaps has been filled. A purchased item is acknowledged
 * if needed, consumed once acknowledgement succeeds, and sent to the server for an order check,
 * whose success posts a coin refresh event, records statistics and closes the screen.
 */
package com.zentafen.pay.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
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
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.AppConfigInfo;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.FindCoinsMinutes;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.manager.TenjinStatisticsManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.pay.R;
import com.zentafen.pay.adapter.CoinsProductAdapter;
import com.zentafen.pay.entity.CoinsProductInfo;
import com.zentafen.pay.entity.PurchaseInfo;
import com.zentafen.pay.presenter.SystemPresenter;
import com.zentafen.pay.utils.Tools;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own presenter view (results arrive in findDataCallBack) and as the refresh view's
 * loading listener (onRefresh triggers the product request).
 */
public class CoinsPayActivity extends BaseMvpActivity<IBaseView, SystemPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {
    /**
     * Created in onMyCreate but connected only in startPlayService, so billing calls made before
     * the product list arrives have no live connection.
     */
    private BillingClient billingClient;
    private GeneralRefreshView refreshView;
    /**
     * Store product details keyed by product id; stays null until the first successful details
     * query, and specifyCoinsBuy and the Tenjin statistics both do nothing useful while it is
     * null.
     */
    private HashMap<String, ProductDetails> productMaps;
    /**
     * Product last chosen in specifyCoinsBuy; it supplies the custom product id attached to the
     * server order check, so purchases settled before any choice carry none.
     */
    private CoinsProductInfo coinsProductInfo;
    private CoinsProductAdapter baseAdapter;
    private TextView descTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Two event names are logged for the same screen opening, one general and one specific to
        // in-app payments.
        Tools.statisticsEvent("play_source");
        Tools.statisticsEvent("inapp_play_source");
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_coins_play);
        // Only builds the client and its purchase listener here; connecting waits until the
        // product list has loaded.
        initPlayService();
        return true;
    }

    private void playErrorLog(int code) {
        UIHelper.log(Tools.playServiceConnMsg(code));
    }

    /**
     * Pending or other non-purchased states are ignored here, so a pending purchase is neither
     * acknowledged nor sent to the server from this path.
     */
    private void productOrderCheck(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                acknowledgePurchase(purchase);
            }
            // Runs whether or not the acknowledgement above is still in flight, so the server
            // check and the acknowledge/consume callbacks can finish in either order.
            serviceCheckOrder(purchase);
        }
    }

    /**
     * Builds the order-check payload from the purchase's first product id, signature, raw JSON,
     * token and quantity and hands it to the presenter; the reply comes back to findDataCallBack
     * under the "inappOrderCheck" tag.
     */
    private void serviceCheckOrder(Purchase purchase) {
        // Takes only the first product id, which fits the single-product billing flows launched by
        // specifyCoinsBuy.
        String originalProductId = purchase.getProducts().get(0);
        PurchaseInfo purchaseInfo = new PurchaseInfo(originalProductId, purchase.getSignature(), purchase.getOriginalJson(), purchase.getPurchaseToken());
        // Left unset when no product was chosen on this screen, for example when the purchase
        // update follows a flow not started by specifyCoinsBuy.
        if (coinsProductInfo != null) purchaseInfo.setCustomProductId(coinsProductInfo.getCustomProductId());
        purchaseInfo.setQuantity(purchase.getQuantity());
        mPresenter.inappOrderCheck(purchaseInfo, true);
    }

    /**
     * Acknowledges asynchronously and, on success, consumes the same token so the coin item can be
     * bought again; a failure shows the failed-payment toast and logs the code.
     */
    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Consuming happens only after a successful acknowledgement, so an acknowledge
                    // failure leaves the item owned until queryAndConsumePurchase settles it
                    // later.
                    consumePurchase(purchase.getPurchaseToken());
                } else {
                    UIHelper.showToast(R.string.lab_play_failed);
                    playErrorLog(billingResult.getResponseCode());
                }
            }
        });
    }

    /**
     * Builds the client with pending purchases enabled and one listener that receives every
     * purchase update produced by launchBillingFlow.
     */
    private void initPlayService() {
        billingClient = BillingClient.newBuilder(this).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
                // An OK result with a null list simply does nothing; each purchase in a non-null
                // list is checked on its own.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (purchases != null) {
                        for (Purchase purchase : purchases) {
                            productOrderCheck(purchase);
                        }
                    }
                } else if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // The store reports the item is still owned from an earlier unconsumed
                    // purchase, so the owned purchases are queried and settled instead of showing
                    // an error.
                    queryAndConsumePurchase();
                } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    UIHelper.showToast(R.string.lab_play_cancel);
                } else {
                    UIHelper.showToast(R.string.lab_play_failed);
                    playErrorLog(result.getResponseCode());
                }
            }
        }).enablePendingPurchases().build();
    }

    /**
     * Lists the in-app purchases the store still holds and settles each one: already acknowledged
     * ones are consumed directly, others go through acknowledgePurchase, which consumes after
     * success. These purchases are not sent to the server order check from here.
     */
    private void queryAndConsumePurchase() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult queryPurchaseResult, List<Purchase> purchaseList) {
                if (queryPurchaseResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Assumes the list is non-null whenever the response code is OK; an empty list
                    // means nothing is left to settle.
                    for (Purchase purchase : purchaseList) {
                        if (purchase.isAcknowledged()) {
                            consumePurchase(purchase.getPurchaseToken());
                        } else {
                            acknowledgePurchase(purchase);
                        }
                    }
                } else {
                    playErrorLog(queryPurchaseResult.getResponseCode());
                }
            }
        });

    }

    /**
     * Final step of the purchase cycle; a consume failure is only logged, leaving the item owned
     * until the next queryAndConsumePurchase run.
     */
    private void consumePurchase(String purchaseToken) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult consumeResult, String purchaseToken) {
                if (consumeResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    UIHelper.log("商品被成功消耗，购买流程走完。");
                } else {
                    playErrorLog(consumeResult.getResponseCode());
                }
            }
        });
    }

    @Override
    protected void initViews() {
        // A missing coin record shows 0 coins in the header.
        UserCoinsMinutes userCoinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
        int coins = userCoinsMinutes != null ? userCoinsMinutes.getCoins() : 0;
        refreshView = super.findViewById(R.id.general_refresh_content_view);
        TextView contentTv = super.findViewById(R.id.header_layout_content_tv);
        TextView coinsView = super.findViewById(R.id.header_layout_coins_view);
        descTv = super.findViewById(R.id.activity_coins_play_desc_tv);
        baseAdapter = new CoinsProductAdapter(this);
        refreshView.setBaseAdapter(baseAdapter);
        coinsView.setText(String.valueOf(coins));
        refreshView.setLoadingListener(this);
        refreshView.initAppRecyclerView();
        contentTv.setText(R.string.lab_recharge);
        // loadData leads to onRefresh, which requests the products; the billing connection opens
        // only after that request succeeds.
        refreshView.loadData();
        initDescTextView();
    }

    private void initDescTextView() {
        AppConfigInfo configInfo = (AppConfigInfo) AppUserManager.Instance().getConfigurationInfo();
        // A missing configuration counts as the paid-chat flag being off and selects the first
        // description text.
        boolean coinsPaidChatFlag = configInfo == null ? false : configInfo.isCoinsPaidChatFlag();
        descTv.setText(coinsPaidChatFlag ? R.string.lab_coins_play_desc2 : R.string.lab_coins_play_desc1);
    }

    /**
     * Called with the product the user tapped; it launches the billing flow only when the store
     * details for that product id are known. Every other outcome, including a null product map, a
     * missing entry, a launch result other than OK or an exception, falls through to the "no
     * payment info" toast.
     */
    public void specifyCoinsBuy(CoinsProductInfo coinsProductInfo) {
        if (productMaps != null) {
            // Stored before the launch so serviceCheckOrder can attach this product's custom id
            // when the purchase update arrives.
            this.coinsProductInfo = coinsProductInfo;
            String productId = coinsProductInfo.getProductId();
            ProductDetails productDetails = productMaps.get(productId);
            if (productDetails != null) {
                try {
                    List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<BillingFlowParams.ProductDetailsParams>();
                    productList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails).build());
                    String customProductId = coinsProductInfo.getCustomProductId();
                    // The user id and the custom product id travel with the purchase as its
                    // account id and profile id fields.
                    String userId = AppUserManager.Instance().getBaseUserInfo().getUserId();
                    BillingFlowParams billingFlowParams =
                            BillingFlowParams.newBuilder().setObfuscatedAccountId(userId)
                                    .setObfuscatedProfileId(customProductId)
                                    .setProductDetailsParamsList(productList)
                                    .build();
                    BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
                    // An OK launch returns early; the outcome of the purchase itself arrives later
                    // in the PurchasesUpdatedListener.
                    if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        return;
                } catch (Exception e) {
                    UIHelper.log(e.getMessage());
                }
            }
        }
        // Reached for every case that did not return above.
        UIHelper.showToast(R.string.lab_not_pay_info);
    }

    @Override
    public void onRefresh(int page, int pageSize) {
        // Paging is ignored: the whole product list is requested each time, and onLoadMore does
        // nothing.
        mPresenter.findCoinsProducts();
    }

    @Override
    public void onLoadMore(int page, int pageSize) {

    }

    @Override
    public void findDataCallBack(Result receiveResult, Object tag) {
        // Results are told apart by the request tag; any other tag is ignored.
        if ("findCoinsProducts".equals(receiveResult.getTag())) {
            refreshView.refreshComplete(receiveResult);
            // Both the success flag and a 200 code are required; otherwise only refreshComplete
            // runs and the list keeps its old contents.
            if (receiveResult.isSuccess() && receiveResult.getCode() == 200) {
                Type type = new TypeToken<List<CoinsProductInfo>>() {
                }.getType();
                List<CoinsProductInfo> productInfoList = new Gson().fromJson(receiveResult.getData(), type);
                PageDates pageDates = new PageDates(productInfoList);
                refreshView.setRecyclerData(pageDates, true);
                // An empty or null list skips billing entirely, so productMaps stays unset and
                // every purchase attempt shows the no-payment-info toast. Each successful refresh
                // with products calls startPlayService again.
                if (productInfoList != null && productInfoList.size() > 0) {
                    startPlayService(productInfoList);
                }
            }
        } else if ("inappOrderCheck".equals(receiveResult.getTag())) {
            if (receiveResult.isSuccess() && receiveResult.getCode() == 200) {
                // The tag handed back is the PurchaseInfo built in serviceCheckOrder.
                PurchaseInfo purchaseInfo = (PurchaseInfo) tag;
                // Tells other screens to reload the user's coins now that the server has accepted
                // the order.
                EventBusManager.Instance().post(new FindCoinsMinutes());
                goldUpgradeSuccessStatistics(purchaseInfo.getProductId());
                tenJinInappStatistics(purchaseInfo);
                // The screen closes after the first accepted order.
                super.finish();
            } else {
                // A failed check shows a dialog that cannot be dismissed, so the user can only
                // retry; each retry sends the same PurchaseInfo again and lands back in this
                // method.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(R.string.network_request_failed);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mPresenter.inappOrderCheck((PurchaseInfo) tag, true);
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Logs both success events with the product id under the goodsType key.
     */
    private void goldUpgradeSuccessStatistics(String productId) {
        Bundle bundle = new Bundle();
        bundle.putString("goodsType", productId);
        Tools.statisticsEvent("play_success", bundle);
        Tools.statisticsEvent("inapp_play_success", bundle);
    }

    /**
     * Reports the transaction with the store price of the purchased product; it sends nothing when
     * productMaps, the product details or its one-time offer is missing.
     */
    private void tenJinInappStatistics(PurchaseInfo purchaseInfo) {
        if (productMaps != null) {
            ProductDetails productDetails = productMaps.get(purchaseInfo.getProductId());
            if (productDetails != null) {
                ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                if (offerDetails != null) {
                    // Micros become currency units through float division, for example 4990000
                    // micros gives 4.99f, which widens to about 4.9899997 as a double.
                    double priceAmount = offerDetails.getPriceAmountMicros() / 1000000f;
                    String currency = offerDetails.getPriceCurrencyCode();
                    String receipt = purchaseInfo.getOriginalJson();
                    String signature = purchaseInfo.getSignature();
                    // Rounding to two decimals turns the widened value, for example 4.9899997,
                    // back into 4.99.
                    double amount = decimalFormat(priceAmount);
                    int quantity = purchaseInfo.getQuantity();
                    String productId = purchaseInfo.getProductId();
                    TenjinStatisticsManager.Instance().transaction(productId, currency, quantity, amount, receipt, signature);
                }
            }
        }
    }

    private double decimalFormat(double number) {
        // BigDecimal takes the exact binary value of the double, then HALF_UP at scale 2 rounds,
        // for example 1.235 stored as 1.23499999 to 1.23.
        BigDecimal bg = new BigDecimal(number).setScale(2, RoundingMode.HALF_UP);
        return bg.doubleValue();
    }

    /**
     * Connects the billing client; once setup is OK it loads store details for the given products
     * and settles any leftover purchases, and on failure or disconnect it shows the
     * no-payment-info toast.
     */
    private void startPlayService(List<CoinsProductInfo> productInfoList) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    searchAvailableCommodities(productInfoList);
                    // Leftover owned purchases are settled at every successful connection so
                    // earlier unconsumed coin items do not block new purchases.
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
     * Maps each server product id to an in-app store product query entry, keeping list order and
     * duplicates as given.
     */
    private List<QueryProductDetailsParams.Product> getProducts(List<CoinsProductInfo> productInfoList) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (CoinsProductInfo productInfo : productInfoList) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productInfo.getProductId())
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        return productList;
    }

    /**
     * Asks the store for details of the server's products and hands a map keyed by product id to
     * initProductViews on the UI thread.
     */
    private void searchAvailableCommodities(List<CoinsProductInfo> productInfoList) {
        List<QueryProductDetailsParams.Product> productList = getProducts(productInfoList);
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                // The adapter and productMaps are changed inside this Runnable, which moves the
                // work onto the main thread before any view is touched.
                CoinsPayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Ids the store does not return are absent from the map; a duplicate
                            // id keeps the last details seen.
                            HashMap<String, ProductDetails> productDetailsMaps = new HashMap<>();
                            if (list != null) {
                                for (ProductDetails productDetails : list) {
                                    productDetailsMaps.put(productDetails.getProductId(), productDetails);
                                }
                            }
                            initProductViews(productDetailsMaps);
                        } else {
                            playErrorLog(billingResult.getResponseCode());
                            UIHelper.showToast(R.string.lab_not_pay_info);
                        }
                    }
                });
            }
        });
    }

    private void initProductViews(HashMap<String, ProductDetails> productDetailsMaps) {
        // Replaced even when the map is empty, which still lets specifyCoinsBuy run but makes
        // every lookup miss.
        productMaps = productDetailsMaps;
        if (productMaps != null && productMaps.size() > 0) {
            List<CoinsProductInfo> productInfoList = baseAdapter.getObjects();
            for (CoinsProductInfo productInfo : productInfoList) {
                ProductDetails productDetails = productMaps.get(productInfo.getProductId());
                // Products unknown to the store keep their current price text
                if (productDetails == null || productDetails.getOneTimePurchaseOfferDetails() == null) {
                    continue;
                }
                String formattedPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                productInfo.setProductPrice(formattedPrice);
            }
            // One refresh of the list after all store prices are copied into the adapter's items.
            baseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDelayClick(View view) {

    }

    @Override
    public SystemPresenter createPresenter() {
        return new SystemPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the billing connection along with the screen; the null check covers a destroy
        // before onMyCreate created the client.
        endConnection();
    }

    private void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }
}
