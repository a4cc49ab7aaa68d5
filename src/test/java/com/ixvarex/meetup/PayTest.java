/*
 * Drives the pay screens of the running app end to end under Robolectric: each test signs in a
 * member on a local server, reaches a pay screen through the app's own taps, routes or events, and
 * buys once unpaid and once after BillingClient.approveNextPurchase. Screens are reached by
 * following each intent the app starts, and Flow.waitFor polls until the UI or the server reaches
 * the expected state. Results are checked both in the server's record of the member, read under
 * the store's lock, and in AppUserManager. Every controller built goes into shown and is destroyed
 * in tearDown before the server stops.
 */
package com.ixvarex.meetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixvarex.meetup.activity.LauncherActivity;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.BeginnersStartEvent;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.activity.MainActivity;
import com.zentafen.pay.activity.BeginnersPayActivity;
import com.zentafen.pay.activity.CoinsPayActivity;
import com.zentafen.pay.activity.CustomSubscriptionActivity;
import com.zentafen.pay.activity.FestivalPayActivity;
import com.zentafen.pay.activity.GooglePayActivity;
import com.zentafen.pay.activity.NetWebPayActivity;
import com.zentafen.pay.activity.ThreeTryOutVipActivity;
import com.zentafen.pay.entity.PurchaseInfo;
import com.zentafen.pay.model.SystemModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import server.AppServer;
import server.Store;

/**
 * VIP, coins, the beginner offer and web pay, on the billing stand-in (unpaid unless
 * a test arms one purchase) and the server stand-in's purchase checks.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private AppServer server;
    private JsonObject me;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server and a signed-in member. me is the member's record as the
        // server keeps it, which is why the vipFlag and coins reads below change after a purchase
        // without fetching anything.
        server = Flow.server();
        me = Flow.signIn(server, "Ann", 2);
        // each test is a fresh start of the app: no toast shown yet
        Field lastToast = UIHelper.class.getDeclaredField("lastToastTime");
        // The field is reached by reflection, so setAccessible lets the write through whatever its
        // access is. The null target in setLong works because the field is static.
        lastToast.setAccessible(true);
        lastToast.setLong(null, 0);
    }

    /** Screens shown by this test: closed at its end, so none of them hears the next test's events. */
    private final List<ActivityController<? extends Activity>> shown = new ArrayList<>();

    @After
    public void tearDown() {
        // Screens are destroyed in the order they were built, each walked through pause and stop
        // first, before the server they talk to goes away.
        for (ActivityController<? extends Activity> c : shown) c.pause().stop().destroy();
        server.stop();
    }

    /** From the launcher with the stored session to the main screen. */
    private MainActivity startMain() throws Exception {
        // The launcher is kept in shown as well, so tearDown destroys it.
        shown.add(Robolectric.buildActivity(LauncherActivity.class).setup());
        Activity screen;
        // Creates each started activity in turn until the app reaches MainActivity. Any screens on
        // the way are created and kept in shown too.
        do {
            screen = open();
        } while (!(screen instanceof MainActivity));
        return (MainActivity) screen;
    }

    /** The next activity the app starts, found as the system would (links by their intent filter). */
    private Activity open() {
        Intent next = Flow.nextStarted();
        // Links are implicit intents with no component. resolveActivity matches them against the
        // manifest's intent filters, and setClassName makes the intent explicit so its class can
        // be loaded below.
        if (next.getComponent() == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
            next.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            // A class name that cannot be loaded is rethrown as an AssertionError, so the test
            // fails without open declaring a checked exception.
            Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown.add(Robolectric.buildActivity(c, next).setup());
            // The controller was just appended, so the last element is the activity built from
            // this intent.
            return shown.get(shown.size() - 1).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A tap, a second after the last one (the app drops quicker repeats). */
    static void tap(View v) {
        // Advancing the main looper's clock by a second moves time past the app's repeat-tap
        // window. performClick returns true only when a click listener ran, so a view with no
        // listener fails here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(v.performClick());
    }

    /** The Me tab's upgrade button, once the member's profile has loaded. */
    private View upgradeButton(MainActivity main) {
        TabLayout tabs = main.findViewById(com.zentafen.main.R.id.activity_main_tab_view);
        // Tab index 4 is the Me tab; selecting it makes that page build its header.
        tap(tabs.getTabAt(4).view);
        // A one-element array holds the view because the lambda can only capture effectively final
        // locals.
        View[] bt = new View[1];
        // isShown is true only when the view and all its ancestors are visible and attached, so
        // this waits for the page to be on screen, not just inflated.
        Flow.waitFor(() -> (bt[0] = main.findViewById(R.id.me_header_item_upgrade_bt)) != null && bt[0].isShown());
        return bt[0];
    }

    private boolean vipOnServer() {
        // The read holds the store's monitor, so it cannot interleave with code on the server's
        // side that holds the same monitor while changing the record.
        synchronized (server.store) {
            return me.get("vipFlag").getAsBoolean();
        }
    }

    /** Views of the given type under a root, depth first. */
    static <T extends View> T find(View root, Class<T> type) {
        // Pre-order depth first: the root is checked before its children, and the first match
        // found is returned. A result of null means there is no view of that type under root.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    private static void waitToast(String text) {
        Flow.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting after the match makes a later waitToast with the same text wait for a new
        // toast instead of seeing this one again.
        ShadowToast.reset();
    }

    /** Runs the looper for a second of real time, for replies that should change nothing. */
    private static void settle() {
        // end is fixed before waiting, so the condition turns true on the first poll after one
        // second of wall-clock time, whatever the app does meanwhile.
        long end = System.currentTimeMillis() + 1000;
        Flow.waitFor(() -> System.currentTimeMillis() > end);
    }

    private int coinsOnServer() {
        synchronized (server.store) {
            return me.getAsJsonObject("coinsMinutes").get("coins").getAsInt();
        }
    }

    @Test
    public void upgradeShowsTrialThreeTimesADayThenVipPlansUnpaidThenPaid() throws Exception {
        // The button is fetched once and tapped repeatedly; each tap starts a pay screen, which
        // open() creates.
        View upgrade = upgradeButton(startMain());
        // The first three taps show the trial offer, each closed with its cancel button, which
        // finishes that screen.
        for (int i = 0; i < 3; i++) {
            tap(upgrade);
            Activity trial = open();
            assertEquals(ThreeTryOutVipActivity.class, trial.getClass());
            tap(trial.findViewById(com.zentafen.pay.R.id.activity_three_try_out_vip_cancel_bt));
            assertTrue(trial.isFinishing());
        }
        // The fourth tap goes to the plan list instead of the trial.
        tap(upgrade);
        GooglePayActivity plans = (GooglePayActivity) open();
        View month = plans.findViewById(com.zentafen.pay.R.id.activity_google_play_left_month_view);
        // The month plan is tapped only after its view carries a tag; the test treats the tag as
        // the sign the plan is ready to buy.
        Flow.waitFor(() -> month.getTag() != null);
        tap(month);
        assertTrue(month.isSelected());
        View submit = plans.findViewById(com.zentafen.pay.R.id.activity_google_play_submit_bt);
        // With no purchase armed, the billing flow ends unpaid: the app shows "Payment cancelled"
        // and the server's VIP flag stays false.
        tap(submit);
        waitToast("Payment cancelled");
        assertFalse(vipOnServer());

        // This arms one approved purchase. The same submit button now completes, the screen
        // finishes, and both the server record and AppUserManager report VIP.
        BillingClient.approveNextPurchase();
        tap(submit);
        Flow.waitFor(plans::isFinishing);
        assertTrue(vipOnServer());
        assertTrue(AppUserManager.Instance().isVipFlag());
    }

    /** Sends a receipt to the server's subscription check through the app's own model. */
    private static Result sendReceipt(Activity host, String json) {
        // Holds the callback's result for the wait below, because the callback can run after
        // subOrderCheck returns.
        Result[] out = new Result[1];
        // The product id is taken from the receipt itself, so a receipt altered to another product
        // is checked as that product. The second field is left empty, and the whole receipt JSON
        // is passed as the third.
        PurchaseInfo info = new PurchaseInfo(new Gson().fromJson(json, JsonObject.class).get("productId").getAsString(), "", json);
        new SystemModel().subOrderCheck("subOrderCheck", info, (FragmentActivity) host, false, (result, extra) -> out[0] = result);
        Flow.waitFor(() -> out[0] != null);
        return out[0];
    }

    @Test
    public void trialBoughtOnceMakesVipAndItsReceiptIsNotTakenAgainOrForged() throws Exception {
        MainActivity main = startMain();
        tap(upgradeButton(main));
        ThreeTryOutVipActivity trial = (ThreeTryOutVipActivity) open();
        View submit = trial.findViewById(com.zentafen.pay.R.id.activity_three_try_out_vip_submit_bt);
        // Unpaid first: the trial stays unbought, and neither the server nor the app marks the
        // member VIP.
        tap(submit);
        waitToast("Payment cancelled");
        assertFalse(vipOnServer());
        assertFalse(AppUserManager.Instance().isVipFlag());

        BillingClient.approveNextPurchase();
        tap(submit);
        Flow.waitFor(trial::isFinishing);
        assertTrue(vipOnServer());
        assertTrue(AppUserManager.Instance().isVipFlag());

        // the store still reports the trial; its receipt, sent again, or altered, is refused
        List<Purchase> owned = new ArrayList<>();
        // A separate client asks the store for owned subscriptions. The callback fills owned, and
        // the wait ends once the trial shows up.
        BillingClient.newBuilder(main).build().queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (result, list) -> owned.addAll(list));
        Flow.waitFor(() -> !owned.isEmpty());
        // getOriginalJson gives the receipt as the store issued it, the one already accepted by
        // the purchase above.
        String receipt = owned.get(0).getOriginalJson();
        // Sending the used receipt again is refused with 409.
        assertEquals(409, sendReceipt(main, receipt).getCode());
        JsonObject forged = new Gson().fromJson(receipt, JsonObject.class);
        forged.addProperty("purchaseToken", "made-up-token");
        // The same receipt with a purchase token the store never issued is refused with 400.
        assertEquals(400, sendReceipt(main, forged.toString()).getCode());
        JsonObject other = new Gson().fromJson(receipt, JsonObject.class);
        other.addProperty("productId", "vip_6_m");
        // The same receipt claiming a different product, vip_6_m, is also refused with 400.
        assertEquals(400, sendReceipt(main, other.toString()).getCode());
    }

    /** The shop's row showing the given coins, once the store's price is on it. */
    private static View pack(CoinsPayActivity shop, String coins) {
        // The first RecyclerView found under the window is taken as the pack list.
        RecyclerView list = find(shop.getWindow().getDecorView(), RecyclerView.class);
        View[] row = new View[1];
        Flow.waitFor(() -> {
            // Only rows currently attached to the list are checked, so a pack scrolled out of view
            // is not found.
            for (int i = 0; i < list.getChildCount(); i++) {
                View r = list.getChildAt(i);
                TextView number = r.findViewById(com.zentafen.pay.R.id.coins_product_item_number_tv);
                TextView money = r.findViewById(com.zentafen.pay.R.id.coins_product_item_money_tv);
                // A row matches when its coin text equals the wanted label exactly and its price
                // starts with "$" and contains no "?". The null check skips children without the
                // number view. If several rows match, the last one wins.
                if (number != null && coins.equals(number.getText().toString()) && money.getText().toString().startsWith("$") && !money.getText().toString().contains("?"))
                    row[0] = r;
            }
            return row[0] != null;
        });
        return row[0];
    }

    @Test
    public void coinShopFromShortCoinsDialogUnpaidThenPaid() throws Exception {
        MainActivity main = startMain();
        // Bob is the member the dialog is about. He is added to the store under its lock, like the
        // other server reads.
        JsonObject bob = new JsonObject();
        bob.addProperty("nickName", "Bob");
        bob.addProperty("gender", 1);
        synchronized (server.store) {
            server.store.addUser(bob);
        }
        Bundle args = new Bundle();
        // The dialog gets Bob as a parcelable ObjectUserInfo, built by round-tripping the store's
        // public view of him through Gson.
        args.putParcelable("userInfo", new Gson().fromJson(Store.publicView(bob).toString(), ObjectUserInfo.class));
        // The dialog is made through its ARouter path and shown on the main screen.
        DialogFragment shortCoins = (DialogFragment) ARouter.getInstance().build("/app/GoldInadequateDialog").with(args).navigation();
        shortCoins.show(main.getSupportFragmentManager(), "goldInadequateDialog");
        Flow.waitFor(() -> shortCoins.getDialog() != null && shortCoins.getDialog().isShowing());
        tap(shortCoins.getDialog().findViewById(R.id.dialog_gold_inadequate_recharge_bt));
        CoinsPayActivity shop = (CoinsPayActivity) open();
        View pack = pack(shop, "500+50");
        // each pack at its own price
        assertEquals("$0.99", ((TextView) pack(shop, "100").findViewById(com.zentafen.pay.R.id.coins_product_item_money_tv)).getText().toString());
        assertEquals("$4.99", ((TextView) pack.findViewById(com.zentafen.pay.R.id.coins_product_item_money_tv)).getText().toString());
        tap(pack);
        waitToast("Payment cancelled");
        // The unpaid attempt leaves the server balance at 0.
        assertEquals(0, coinsOnServer());

        BillingClient.approveNextPurchase();
        tap(pack);
        Flow.waitFor(shop::isFinishing);
        // "500+50" adds 550 coins on the server. The app's own balance catches up asynchronously,
        // hence the wait.
        assertEquals(550, coinsOnServer());
        Flow.waitFor(() -> AppUserManager.Instance().getMyCoinsMinutes().getCoins() == 550);
        // the pack was consumed, so it can be bought again
        shown.add(Robolectric.buildActivity(CoinsPayActivity.class, shop.getIntent()).setup());
        shop = (CoinsPayActivity) shown.get(shown.size() - 1).get();
        BillingClient.approveNextPurchase();
        tap(pack(shop, "500+50"));
        Flow.waitFor(shop::isFinishing);
        assertEquals(1100, coinsOnServer());
    }

    @Test
    public void callCoinsDialogBuysTheCallPack() throws Exception {
        MainActivity main = startMain();
        // The pay dialog comes from its ARouter path. Type 0 in its arguments selects the call
        // pack, priced $1.99.
        DialogFragment pay = (DialogFragment) ARouter.getInstance().build("/pay/CoinsPayDialog").navigation();
        Bundle args = new Bundle();
        args.putInt("type", 0);
        pay.setArguments(args);
        pay.show(main.getSupportFragmentManager(), "coinsPayDialog");
        Flow.waitFor(() -> pay.getDialog() != null && pay.getDialog().isShowing());
        TextView price = pay.getDialog().findViewById(com.zentafen.pay.R.id.dialog_coins_pay_price_tv);
        // Waits for the store price before tapping.
        Flow.waitFor(() -> "$1.99".equals(price.getText().toString()));
        View confirm = pay.getDialog().findViewById(com.zentafen.pay.R.id.dialog_coins_pay_confirm_bt);
        tap(confirm);
        waitToast("Payment cancelled");

        BillingClient.approveNextPurchase();
        tap(confirm);
        // getDialog may already be null once the dialog is dismissed. The paid pack adds 300
        // coins.
        Flow.waitFor(() -> pay.getDialog() == null || !pay.getDialog().isShowing());
        assertEquals(300, coinsOnServer());
    }

    @Test
    public void beginnerOfferShownUntilBoughtOnce() throws Exception {
        MainActivity main = startMain();
        // Posting the event makes the app start the beginner offer, which open() creates.
        EventBusManager.Instance().post(new BeginnersStartEvent(null));
        BeginnersPayActivity offer = (BeginnersPayActivity) open();
        TextView hours = offer.findViewById(com.zentafen.pay.R.id.activity_beginners_pay_hours_tv);
        // Waits until the hours field shows 23 and, below, the price shows the store's $2.99.
        Flow.waitFor(() -> "23".equals(hours.getText().toString()));
        TextView price = offer.findViewById(com.zentafen.pay.R.id.activity_beginners_pay_price_tv);
        Flow.waitFor(() -> "$2.99".equals(price.getText().toString()));
        View confirm = offer.findViewById(com.zentafen.pay.R.id.activity_beginners_pay_confirm_view);
        tap(confirm);
        waitToast("Payment cancelled");

        BillingClient.approveNextPurchase();
        tap(confirm);
        Flow.waitFor(offer::isFinishing);
        // The offer adds 600 coins on the server, and the local balance follows.
        assertEquals(600, coinsOnServer());
        Flow.waitFor(() -> AppUserManager.Instance().getMyCoinsMinutes().getCoins() == 600);

        Intent next;
        // Drains every activity already started, so that only starts caused by the second event
        // are checked below.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // offers asked for by screens of earlier tests are dropped
        }
        EventBusManager.Instance().post(new BeginnersStartEvent(null));
        // Once the offer has been bought, the same event must start no BeginnersPayActivity;
        // settle gives it a second to do so. A start with no component maps to null and never
        // matches.
        settle();
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            assertFalse(next.toString(), BeginnersPayActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()));
    }

    @Test
    public void settingsOpensWebPageAndThePageSellsVip() throws Exception {
        MainActivity main = startMain();
        // Called only for its wait: it opens the Me tab and waits for the header, which holds the
        // settings entry.
        upgradeButton(main); // the Me tab, loaded
        tap(main.findViewById(R.id.header_layout_setting_view));
        Activity settings = open();
        tap(settings.findViewById(com.zentafen.main.R.id.activity_setting_service_agreement_bt));
        NetWebPayActivity web = (NetWebPayActivity) open();
        String url = shadowOf((WebView) web.findViewById(com.zentafen.pay.R.id.activity_web_view)).getLastLoadedUrl();
        // The terms page is loaded from the server's terms path, with the member's token in the
        // query.
        assertTrue(url, url.startsWith(server.address() + "terms?"));
        assertTrue(url, url.contains("token=" + me.get("token").getAsString()));

        // what the page's script does when the member takes its offer
        settle();
        String offer = "{\"productId\":\"vip_3_m\",\"customProductId\":\"web_vip_3\",\"type\":4}";
        // prizeExchange is the method the page's script calls; here it is called directly with the
        // offer JSON. Nothing is armed, so the member stays non-VIP.
        web.prizeExchange(offer);
        waitToast("Payment cancelled");
        assertFalse(vipOnServer());

        BillingClient.approveNextPurchase();
        // With one purchase armed, the same call buys the plan, finishes the screen and makes the
        // member VIP.
        web.prizeExchange(offer);
        Flow.waitFor(web::isFinishing);
        assertTrue(vipOnServer());
        assertTrue(AppUserManager.Instance().isVipFlag());
    }

    @Test
    public void customAndFestivalPagesFromTheirRoutes() throws Exception {
        startMain();
        // Opens the custom subscription page through UIHelper with an empty extras map.
        UIHelper.startCustomSubscriptionActivity("Custom_upgrade_success", 0, new HashMap<>());
        CustomSubscriptionActivity custom = (CustomSubscriptionActivity) open();
        View gold = custom.findViewById(com.zentafen.pay.R.id.custom_subscription_item_gold_view);
        // The gold plan is tapped once its view has a tag. Nothing is armed, so the purchase ends
        // cancelled and the member stays non-VIP.
        Flow.waitFor(() -> gold.getTag() != null);
        tap(gold);
        waitToast("Payment cancelled");
        assertFalse(vipOnServer());
        // The back button leaves this page before the festival page opens.
        tap(custom.findViewById(com.zentafen.pay.R.id.activity_custom_subscription_back_ib));

        ARouter.getInstance().build("/pay/FestivalPayActivity").navigation();
        FestivalPayActivity festival = (FestivalPayActivity) open();
        // The festival page's right month plan is selected before continuing.
        View half = festival.findViewById(com.zentafen.pay.R.id.activity_google_play_right_month_view);
        Flow.waitFor(() -> half.getTag() != null);
        tap(half);
        // The purchase is armed before continue is tapped, so it goes through and makes the member
        // VIP.
        BillingClient.approveNextPurchase();
        tap(festival.findViewById(com.zentafen.pay.R.id.activity_festival_play_continue_bt));
        Flow.waitFor(festival::isFinishing);
        assertTrue(vipOnServer());
        assertTrue(AppUserManager.Instance().isVipFlag());
    }
}
