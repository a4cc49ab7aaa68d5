/*
 * Shows a dialog that sells a single in-app coin product through Google Play Billing and reports
 * each completed purchase to the backend. The billing client is built in onCreate, connected in
 * onActivityCreated and closed in onDestroyView. Once connected, the client loads product details
 * into productMaps, which fills the price text and which the confirm button needs to start a
 * purchase. On connecting it also clears purchases the user already owns. Purchase results flow
 * from the update listener through acknowledge and consume calls and an order check on the
 * presenter; a successful check refreshes via the event bus, records statistics and closes the
 * dialog.
 */
package com.zentafen.pay.view;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.DismissDialogEvent;
import com.zentafen.library.event.RefreshCallEvent;
import com.zentafen.library.fragment.BaseMvpDialog;
import com.zentafen.library.fragment.NormalBaseDialog;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.manager.TenjinStatisticsManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.pay.R;
import com.zentafen.pay.entity.PurchaseInfo;
import com.zentafen.pay.presenter.SystemPresenter;
import com.zentafen.pay.utils.Tools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Registered under this route path so other modules can open the dialog by path.
 */
@Route(path = "/pay/CoinsPayDialog")
public class CoinsPayDialog extends BaseMvpDialog<IBaseView, SystemPresenter> implements IBaseView {
    /**
     * Created in initPlayService during onCreate and used by every billing call afterwards; only
     * startPlayService connects it and endConnection releases it.
     */
    private BillingClient billingClient;
    private View confirmView, emptyView;
    private TextView priceTv;
    /**
     * Id of the single coin product, read from a string resource when the dialog is constructed;
     * it is both the only product queried and the key looked up in productMaps.
     */
    private final String inappSku = UIHelper.getString(R.string.coins_pay_in_app_sku_call);
    /**
     * Maps product id to details once details arrive; it stays null until then, and the confirm
     * button and tenJinInappStatistics treat null as not loaded.
     */
    private HashMap<String, ProductDetails> productMaps;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // These entry events fire on every creation; goldUpgradeSuccessStatistics fires the
        // matching success events.
        Tools.statisticsEvent("play_source");
        Tools.statisticsEvent("inapp_play_source");
        Tools.statisticsEvent("inapp_calling_play_source");
        super.setStyle(0, R.style.Dialog_Top_Bottom_Select);
        // Must run before startPlayService in onActivityCreated, which dereferences billingClient.
        initPlayService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_coins_pay, container, false);
        Objects.requireNonNull(super.getDialog().getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = super.getView();
        // A missing "type" argument defaults to 0, which selects the video chat text; any other
        // value selects the gift text.
        int payType = getArguments().getInt("type", 0);

        confirmView = rootView.findViewById(R.id.dialog_coins_pay_confirm_bt);
        emptyView = rootView.findViewById(R.id.dialog_coins_pay_empty_view);
        TextView descTv = rootView.findViewById(R.id.dialog_coins_pay_desc_tv);
        priceTv = rootView.findViewById(R.id.dialog_coins_pay_price_tv);

        descTv.setText(
                payType == 0 ? R.string.lab_continue_video_catting :
                        R.string.lab_keep_giving_gifts);
        // Lets onEventMainThread receive DismissDialogEvent; onDestroy undoes the registration.
        EventBusManager.Instance().register(this);
        // Connects only after priceTv is found, because the product details callback writes to it.
        startPlayService();
        initListener();
    }

    @Override
    protected void initListener() {
        confirmView.setOnClickListener(new NormalBaseDialog.ClickListener());
        emptyView.setOnClickListener(new NormalBaseDialog.ClickListener());
    }

    @Override
    protected void onDelayClick(@NonNull View view) {
        int viewId = view.getId();
        if (viewId == R.id.dialog_coins_pay_empty_view) {// close
            super.dismissAllowingStateLoss();
        } else if (viewId == R.id.dialog_coins_pay_confirm_bt) {// confirm
            // Every failure below falls through to the not-available toast at the end: details not
            // loaded, product missing from the map, a non-OK launch result, or an exception.
            if (productMaps != null) {
                ProductDetails addProduct = productMaps.get(inappSku);
                if (addProduct != null) {
                    try {
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(addProduct).build());
                        // The current user's id is attached to the purchase as its account id.
                        String userId = AppUserManager.Instance().getBaseUserInfo().getUserId();
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setObfuscatedAccountId(userId)
                                .setProductDetailsParamsList(productDetailsParamsList).build();
                        BillingResult billingResult = billingClient.launchBillingFlow(mActivity, billingFlowParams);
                        // OK only means the Play purchase screen opened; the outcome arrives later
                        // in the listener built in initPlayService.
                        if (null != billingResult && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            return;
                        }
                    } catch (Exception e) {
                        UIHelper.log(e.getMessage());
                    }
                }
            }
            UIHelper.showToast(R.string.lab_not_pay_info);
        }
    }

    @NonNull
    @Override
    public SystemPresenter createPresenter() {
        return new SystemPresenter();
    }

    @Override
    public void findDataCallBack(@NonNull Result result, Object object) {
        String tag = result.getTag();
        // Only results tagged "inappOrderCheck" are handled, the name of the presenter call made
        // by serviceCheckOrder and by the retry button below.
        if ("inappOrderCheck".equals(tag)) {
            // Success needs both the success flag and code 200, and the object is then cast to
            // PurchaseInfo.
            if (result.isSuccess() && result.getCode() == 200) {
                PurchaseInfo purchaseInfo = (PurchaseInfo) object;
                goldUpgradeSuccessStatistics(purchaseInfo.getProductId());
                EventBusManager.Instance().post(new RefreshCallEvent());
                tenJinInappStatistics(purchaseInfo);
                super.dismissAllowingStateLoss();
            } else {
                // On failure, a non-cancelable dialog offers only a retry of the same order check,
                // and each further failure shows another such dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(R.string.network_request_failed);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.inappOrderCheck((PurchaseInfo) object, true);
                    }
                });
                builder.show();
            }
        }
    }

    private void goldUpgradeSuccessStatistics(String productId) {
        Bundle bundle = new Bundle();
        bundle.putString("goodsType", productId);
        // The product id goes under "goodsType" in all three success events.
        Tools.statisticsEvent("play_success", bundle);
        Tools.statisticsEvent("inapp_play_success", bundle);
        Tools.statisticsEvent("inapp_calling_play_success", bundle);
    }

    private void tenJinInappStatistics(PurchaseInfo purchaseInfo) {
        if (productMaps != null) {
            // Looked up by the purchase's product id, so nothing is reported if details were never
            // loaded or that id is absent.
            ProductDetails productDetails = productMaps.get(purchaseInfo.getProductId());
            if (null != productDetails) {
                ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                if (null != offerDetails) {
                    // Converts micros to units with float division, and decimalFormat then rounds
                    // the result. For example, 4990000 micros gives 4.99f, which widens to about
                    // 4.98999977 and rounds half-up back to 4.99.
                    double price = offerDetails.getPriceAmountMicros() / 1000000F;
                    String priceCurrencyCode = offerDetails.getPriceCurrencyCode();
                    String signature = purchaseInfo.getSignature();
                    String originalJson = purchaseInfo.getOriginalJson();
                    price = decimalFormat(price);
                    int quantity = purchaseInfo.getQuantity();
                    String productId = purchaseInfo.getProductId();
                    TenjinStatisticsManager.Instance().transaction(productId, priceCurrencyCode, quantity, price, originalJson, signature);
                }
            }
        }
    }

    private double decimalFormat(double price) {
        // new BigDecimal(double) keeps the exact binary value, so rounding to two places works on
        // digits such as 4.98999977, not on the printed form.
        return new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * The event bus calls this for any DismissDialogEvent while the dialog is registered; allowing
     * state loss keeps the dismiss from failing after state is saved.
     */
    public void onEventMainThread(@NonNull DismissDialogEvent event) {
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    private void playErrorLog(int responseCode) {
        // Only logs the mapped message; callers decide separately whether to show a toast.
        UIHelper.log(Tools.playServiceConnMsg(responseCode));
    }

    private void productOrderCheck(Purchase purchase) {
        // Pending purchases, which the client is built to allow, are skipped here and get no order
        // check.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                // Acknowledging is asynchronous, and on success its callback consumes the purchase
                // so the product can be bought again.
                acknowledgePurchase(purchase);
            }
            // The order check starts at once, without waiting for the acknowledge or consume
            // results.
            serviceCheckOrder(purchase);
        }
    }

    private void serviceCheckOrder(Purchase purchase) {
        // Only the first product id of the purchase is sent.
        String productId = purchase.getProducts().get(0);
        PurchaseInfo purchaseInfo = new PurchaseInfo(productId, purchase.getSignature(), purchase.getOriginalJson(), purchase.getPurchaseToken());
        // Quantity is set separately because the constructor takes only the id, signature,
        // original JSON and token.
        purchaseInfo.setQuantity(purchase.getQuantity());
        mPresenter.inappOrderCheck(purchaseInfo, true);
    }

    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        // Consuming is chained after a successful acknowledge. If the acknowledge
                        // fails, the purchase stays owned until queryAndConsumePurchase runs again
                        // on the next connection.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            consumePurchase(purchase.getPurchaseToken());
                        } else {
                            UIHelper.showToast(R.string.lab_play_failed);
                            playErrorLog(billingResult.getResponseCode());
                        }
                    }
                });
    }

    private void initPlayService() {
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                // OK delivers the updated purchases, and each one goes through productOrderCheck.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchases) {
                        productOrderCheck(purchase);
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // An owned item blocks buying the product again, so outstanding purchases are
                    // queried and consumed to free it.
                    queryAndConsumePurchase();
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // Cancellation gets its own toast and, unlike other failures, is not logged.
                    UIHelper.showToast(R.string.lab_play_cancel);
                } else {
                    UIHelper.showToast(R.string.lab_play_failed);
                    playErrorLog(billingResult.getResponseCode());
                }
            }
        };
        // Built with the application context and pending purchases enabled; startPlayService
        // starts the connection separately.
        billingClient = BillingClient.newBuilder(App.mContext)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
    }

    private void queryAndConsumePurchase() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchases) {
                        // Already acknowledged purchases are consumed directly, and unacknowledged
                        // ones go through acknowledgePurchase, which consumes them after
                        // acknowledging. This path does not call serviceCheckOrder.
                        if (purchase.isAcknowledged()) {
                            consumePurchase(purchase.getPurchaseToken());
                        } else {
                            acknowledgePurchase(purchase);
                        }
                    }
                } else {
                    playErrorLog(billingResult.getResponseCode());
                }
            }
        });
    }

    private void consumePurchase(String purchaseToken) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    UIHelper.log("商品被成功消耗，购买流程走完。");
                } else {
                    playErrorLog(billingResult.getResponseCode());
                }
            }
        });
    }

    private void startPlayService() {
        BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // After setup succeeds, product details are requested for the price and confirm
                // button, and owned purchases are cleared in the same step.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    searchAvailableCommodities();
                    queryAndConsumePurchase();
                } else {
                    playErrorLog(billingResult.getResponseCode());
                    UIHelper.showToast(R.string.lab_not_pay_info);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect only shows a toast; the connection is not restarted here.
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        };
        billingClient.startConnection(billingClientStateListener);
    }

    private List<QueryProductDetailsParams.Product> getProducts() {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // Exactly one entry: inappSku as a one-time product.
        products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(inappSku).setProductType(BillingClient.ProductType.INAPP).build());
        return products;
    }

    private void searchAvailableCommodities() {
        List<QueryProductDetailsParams.Product> products = getProducts();
        QueryProductDetailsParams productDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        billingClient.queryProductDetailsAsync(productDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // Switches to the UI thread because the result writes priceTv and the productMaps
                // field.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // A new map replaces the field on each response. For example, one
                            // returned product whose id equals inappSku gives a map of size 1
                            // whose price is shown, and a null list gives an empty map.
                            HashMap<String, ProductDetails> productMaps = new HashMap<>();
                            if (productDetailsList != null) {
                                for (ProductDetails productDetails : productDetailsList) {
                                    productMaps.put(productDetails.getProductId(), productDetails);
                                }
                            }
                            initProductViews(productMaps);
                        } else {
                            playErrorLog(billingResult.getResponseCode());
                            UIHelper.showToast(R.string.lab_not_pay_info);
                        }
                    }
                });
            }
        });
    }

    private void initProductViews(HashMap<String, ProductDetails> productMaps) {
        // The field is set even when the map is empty; onDelayClick then finds no entry and shows
        // the not-available toast.
        CoinsPayDialog.this.productMaps = productMaps;
        if (CoinsPayDialog.this.productMaps != null && CoinsPayDialog.this.productMaps.size() > 0) {
            ProductDetails addProduct = CoinsPayDialog.this.productMaps.get(inappSku);
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = addProduct.getOneTimePurchaseOfferDetails();
            // Shows the store's formatted price string, which already includes the currency.
            priceTv.setText(oneTimePurchaseOfferDetails.getFormattedPrice());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the billing connection together with the view, while the client object itself was
        // created in onCreate.
        endConnection();
    }

    private void endConnection() {
        if (null != billingClient) {
            billingClient.endConnection();
        }
    }
}
