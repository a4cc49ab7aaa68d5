/*
 * Full-screen purchase page for a beginners offer sold as a one-time Google Play in-app product,
 * with a countdown of the offer's remaining time. The billing client built in initPlayService must
 * exist before initViews connects it. Once connected, the product's details fill in the price, and
 * any owned purchases are acknowledged if needed and then consumed. Confirm launches the billing
 * flow; each completed purchase is acknowledged and sent to the server through SystemPresenter,
 * and findDataCallBack then either records statistics, posts events and finishes, or offers a
 * retry.
 */
package com.zentafen.pay.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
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
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BeginnersInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.BeginnersCloseEvent;
import com.zentafen.library.event.FindCoinsMinutes;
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

@Route(path = "/pay/BeginnersPayActivity")
public class BeginnersPayActivity extends BaseMvpActivity<IBaseView, SystemPresenter> implements IBaseView {

    private TextView hoursTv,
            minutesTv,
            secondsTv;
    private View confirmView;
    private ImageButton closeIb;
    /**
     * Offer data from the launching intent; it supplies the countdown length, the product id
     * queried from Play and the custom id sent with orders.
     */
    private BeginnersInfo beginnersInfo;
    private CountDownTimer beginnersDownTimer;
    private TextView priceTv;
    private BillingClient billingClient;
    /**
     * Product details keyed by product id, filled only after a successful details query; while it
     * is null, a confirm click falls through to the error toast.
     */
    private HashMap<String, ProductDetails> productMaps;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.statisticsEvent("inapp_beginners_play_source");
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_beginners_pay);
        activityDialogStyle();
        initPlayService();
        return true;
    }

    private void activityDialogStyle() {
        // 设置页面占满全屏并居中
        super.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        super.getWindow().setGravity(Gravity.CENTER);

        // 设置点击外部不消失
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void initViews() {
        // The extra must be present, because the countdown and the product query below dereference
        // it without a null check.
        beginnersInfo = (BeginnersInfo) super.getIntent().getSerializableExtra("beginnersInfo");
        boolean eventBuried = super.getIntent().getBooleanExtra("eventBuried", false);

        confirmView = super.findViewById(R.id.activity_beginners_pay_confirm_view);
        secondsTv = super.findViewById(R.id.activity_beginners_pay_seconds_tv);
        minutesTv = super.findViewById(R.id.activity_beginners_pay_minutes_tv);
        hoursTv = super.findViewById(R.id.activity_beginners_pay_hours_tv);
        closeIb = super.findViewById(R.id.activity_beginners_pay_close_ib);
        priceTv = super.findViewById(R.id.activity_beginners_pay_price_tv);

        // When the flag is set, two source events are logged in addition to the one logged in
        // onCreate.
        if (eventBuried) {
            Tools.statisticsEvent("inapp_play_source");
        }

        if (eventBuried) {
            Tools.statisticsEvent("play_source");
        }

        onBeginnersDialogTime(beginnersInfo);

        startPlayService();
    }

    public void onBeginnersDialogTime(BeginnersInfo beginnersInfo) {
        // Seconds are converted to milliseconds, so 3661 valid seconds gives a 3,661,000 ms timer
        // ticking every second; the fields are filled at once so they are not blank before the
        // first tick.
        long mills = (beginnersInfo.getValidSeconds() * 1000L);
        initHourMinuteSecondTv(beginnersInfo.getValidSeconds());

        // Cancelling any earlier timer stops repeated calls from leaving two timers writing to the
        // same fields.
        if (beginnersDownTimer != null) {
            beginnersDownTimer.cancel();
        }

        // 新手礼包开始倒计时
        beginnersDownTimer = new CountDownTimer(mills, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 3,660,500 ms remaining is shown as 3660 seconds.
                long seconds = (millisUntilFinished  / 1000L);
                initHourMinuteSecondTv(seconds);
            }

            @Override
            public void onFinish() {
                // Only logs; the fields keep the last value they showed and the page stays open.
                UIHelper.log("新手大礼包倒计时已结束!");
            }
        };
        beginnersDownTimer.start();
    }

    private void initHourMinuteSecondTv(long seconds) {
        String formatTime = Tools.formatDateTimeWhole(seconds);
        // The fields are updated only when the formatted text splits into exactly three parts on
        // ':'; any other shape leaves the previous text in place.
        String[] times = formatTime.split(":");
        if (times.length == 3) {
            hoursTv.setText(times[0]);
            minutesTv.setText(times[1]);
            secondsTv.setText(times[2]);
        }
    }

    private void initPlayService() {
        // Only builds the client with its purchase-update listener; the connection is opened later
        // in startPlayService.
        billingClient = BillingClient.newBuilder(App.mContext).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                // OK sends each returned purchase through productOrderCheck; ITEM_ALREADY_OWNED
                // means an unconsumed earlier purchase blocks a new one, so owned purchases are
                // cleared; a cancel only shows a toast; any other code shows a failure toast and
                // logs the reason.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // 处理购买成功！
                    for (Purchase purchase : purchases) {
                        productOrderCheck(purchase);
                    }

                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // 异常操作，创单发现没有消耗
                    queryAndConsumePurchase();

                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    UIHelper.showToast(R.string.lab_play_cancel);
                } else {
                    UIHelper.showToast(R.string.lab_play_failed);
                    playErrorLog(billingResult.getResponseCode());
                }

            }
        }).enablePendingPurchases().build();
    }

    private void queryAndConsumePurchase() {
        // 查询未消耗的凭单
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    // 已确认的直接消耗，未确认的先确认
                    for (Purchase purchase : list) {
                        // Unacknowledged purchases are consumed through acknowledgePurchase once
                        // acknowledgement succeeds, so each owned purchase ends up consumed unless
                        // one of the asynchronous steps fails.
                        if (purchase.isAcknowledged()) {
                            // 进入消耗
                            BeginnersPayActivity.this.consumePurchase(purchase.getPurchaseToken());
                        } else {
                            // 首先进行确认订单
                            BeginnersPayActivity.this.acknowledgePurchase(purchase);
                        }
                    }

                } else {
                    playErrorLog(billingResult.getResponseCode());
                }
            }
        });
    }

    private void consumePurchase(String purchaseToken) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        // Consuming makes the product purchasable again; a failure is only logged, and the
        // purchase stays owned until the next cleanup query at setup or after ITEM_ALREADY_OWNED.
        billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // 商品被成功消耗，购买流程走完。
                    UIHelper.log("商品被成功消耗，购买流程走完。");

                } else {
                    playErrorLog(billingResult.getResponseCode());
                }
            }
        });
    }

    private void startPlayService() {
        // Setup is asynchronous, and the details query and the leftover-purchase cleanup run only
        // after it succeeds. A disconnect only shows a toast, and no reconnect is attempted here.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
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
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        });
    }

    private List<QueryProductDetailsParams.Product> getProducts() {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // Exactly one product is queried: the offer's product id, as an INAPP item.
        products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(beginnersInfo.getProductId()).setProductType(BillingClient.ProductType.INAPP).build());
        return products;
    }

    /**
     * 查询所有商品
     */
    private void searchAvailableCommodities() {
        List<QueryProductDetailsParams.Product> products = getProducts();
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                // The results are handled on the UI thread because they end up updating priceTv.
                BeginnersPayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // This local map shadows the field and is stored into it by
                            // initProductViews. A null list gives an empty map, which leaves the
                            // price text untouched and the confirm click without details.
                            HashMap<String, ProductDetails> productMaps = new HashMap<>();
                            if (list != null) {
                                for (ProductDetails productDetails1 : list) {
                                    productMaps.put(productDetails1.getProductId(), productDetails1);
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
        this.productMaps = productMaps;
        // An empty map leaves the price as laid out; a non-empty map is expected to hold the
        // offer's product id, because its details and offer are read without null checks.
        if (this.productMaps != null && this.productMaps.size() > 0) {
            ProductDetails productDetails = this.productMaps.get(beginnersInfo.getProductId());
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
            priceTv.setText(oneTimePurchaseOfferDetails.getFormattedPrice());
        }
    }

    /**
     * 确认订单
     */
    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        // On success the same purchase is consumed, so in this path acknowledgement always comes
        // before consumption; on failure a toast is shown and the purchase stays owned.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // 进入消耗
                    BeginnersPayActivity.this.consumePurchase(purchase.getPurchaseToken());
                } else {
                    UIHelper.showToast(R.string.lab_play_failed);
                    playErrorLog(billingResult.getResponseCode());
                }
            }
        });
    }

    private void productOrderCheck(Purchase purchases) {
        // Pending and other states are ignored, and only PURCHASED purchases go further. The
        // server check starts right away and does not wait for the asynchronous acknowledgement to
        // finish.
        if (purchases.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // 订单完成付款
            if (!purchases.isAcknowledged()) {
                // 未确认订单
                acknowledgePurchase(purchases);
            }

            // 服务端验证
            serviceCheckOrder(purchases);

        }
    }

    private void serviceCheckOrder(Purchase purchases) {
        // The billing flow is launched with a single product, so the first entry is the purchased
        // one.
        String productId = purchases.getProducts().get(0);
        PurchaseInfo purchaseInfo = new PurchaseInfo(
                productId,
                purchases.getSignature(),
                purchases.getOriginalJson(),
                purchases.getPurchaseToken()
        );
        // The custom product id, also passed as the profile id when the flow was launched, goes
        // along with Play's purchase data, token and quantity.
        purchaseInfo.setCustomProductId(beginnersInfo.getCustomProductId());
        purchaseInfo.setQuantity(purchases.getQuantity());
        // findDataCallBack handles the reply tagged inappOrderCheck and casts its subclass
        // argument back to this PurchaseInfo.
        mPresenter.inappOrderCheck(purchaseInfo, true);
    }

    private void playErrorLog(int responseCode) {
        // Converts the billing response code to readable text and only logs it; nothing is shown
        // to the user here.
        String errMsg = Tools.playServiceConnMsg(responseCode);
        UIHelper.log(errMsg);
    }

    @Override
    protected void initListener() {
        closeIb.setOnClickListener(new BaseActivity.ClickListener());
        confirmView.setOnClickListener(new BaseActivity.ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // The close button and a successful server check are the ways this page finishes, since
        // the back key is ignored.
        if (v.getId() == R.id.activity_beginners_pay_close_ib) {
            super.finish();

        } else if (v.getId() == R.id.activity_beginners_pay_confirm_view) {

            // Every failure falls through to the toast at the end: details not loaded, product
            // missing, an exception, or a null or non-OK launch result. A successful launch
            // returns early, and the outcome arrives in onPurchasesUpdated.
            if (productMaps != null) {
                ProductDetails productDetails = productMaps.get(beginnersInfo.getProductId());
                if (productDetails != null) {
                    try {
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
                        String customProductId = beginnersInfo.getCustomProductId();
                        String userId = AppUserManager.Instance().getBaseUserInfo().getUserId();
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setObfuscatedAccountId(userId) // 设置用户ID
                                .setObfuscatedProfileId(customProductId) // 设置销售策略ID
                                .setProductDetailsParamsList(productDetailsParamsList).build();
                        BillingResult billingResult = billingClient.launchBillingFlow(mActivity, billingFlowParams);
                        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            return;
                        }

                    } catch (Exception e) {
                       UIHelper.log(e.getMessage());
                    }

                }
            }

            // 进入购买流程失败
            UIHelper.showToast(R.string.lab_not_pay_info);
        }
    }

    @Override
    public SystemPresenter createPresenter() {
        return new SystemPresenter();
    }

    @Override
    public void findDataCallBack(Result data, Object subclass) {
        if ("inappOrderCheck".equals(data.getTag())) {
            // The check passes only when the result succeeded and its code is 200.
            if (data.isSuccess() && data.getCode() == 200) {
                PurchaseInfo purchaseInfo = (PurchaseInfo) subclass;

                goldUpgradeSuccessStatistics(purchaseInfo.getProductId());
                EventBusManager.Instance().post(new BeginnersCloseEvent());
                EventBusManager.Instance().post(new FindCoinsMinutes());

                // 发送 Tenjin Sdk 支付事务
                tenJinInappStatistics(purchaseInfo);


                // 厂商支付成功，服务端验证通过后
                super.finish();

            } else {
                // A failed check shows a dialog that cannot be cancelled, whose only button
                // repeats the check with the same PurchaseInfo; each retry that fails again opens
                // another such dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(R.string.network_request_failed);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.inappOrderCheck((PurchaseInfo) subclass, true);
                    }
                });
                builder.show();
            }

        }
    }


    private void goldUpgradeSuccessStatistics(String productId) {
        Bundle bundle = new Bundle();
        bundle.putString("goodsType", productId);
        Tools.statisticsEvent("play_success", bundle);
        Tools.statisticsEvent("inapp_play_success", bundle);
        Tools.statisticsEvent("inapp_beginners_play_success", bundle);
    }

    private void tenJinInappStatistics(PurchaseInfo purchaseInfo) {
        // The purchase is reported to Tenjin only when the product's details were loaded and
        // include a one-time offer; otherwise nothing is sent.
        if (productMaps != null) {
            ProductDetails productDetails = productMaps.get(purchaseInfo.getProductId());
            if (productDetails != null) {
                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                if (oneTimePurchaseOfferDetails != null) {
                    // Micros are converted to currency units by float division: 4,990,000 micros
                    // gives about 4.9899998, which decimalFormat turns into 4.99.
                    double unitPrice = oneTimePurchaseOfferDetails.getPriceAmountMicros() / 1E06F;
                    String currency = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
                    String receiptData = purchaseInfo.getOriginalJson();
                    String signature = purchaseInfo.getSignature();
                    double amount = decimalFormat(unitPrice);
                    int quantity = purchaseInfo.getQuantity();
                    String productId = purchaseInfo.getProductId();
                    TenjinStatisticsManager.Instance().transaction(productId, currency, quantity, amount, receiptData, signature);
                }
            }
        }
    }

    /**
     * 保留小数点后两位 四舍五入
     */
    private double decimalFormat(double productPrice) {
        // BigDecimal takes the exact binary value of the double, which is then rounded half up to
        // two decimal places.
        BigDecimal bigDecimal = new BigDecimal(productPrice).setScale(2, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.doubleValue();
    }


    /**
     * Because super is not called, the back key never finishes the page.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks that would keep writing to the views after destruction, and
        // ending the connection releases the billing service.
        if (beginnersDownTimer != null) {
            beginnersDownTimer.cancel();
        }

        if (billingClient != null) {
            billingClient.endConnection();
        }

        super.onDestroy();
    }
}
