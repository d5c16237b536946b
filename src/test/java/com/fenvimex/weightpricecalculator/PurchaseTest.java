/*
 * Covers three ways of unlocking the paid version: a coupon code checked against a local coupon
 * server, the billing purchase flow started from AddActivity, and a rewarded ad in RewardActivity.
 * Each path is judged by the "pro", "purchased" and "purchase_token" values in AppSettings and by
 * whether a main screen still shows its banner. The last test checks the analytics events the
 * screens log. It also checks that a messaging topic is subscribed only when the "FCM" preferences
 * mark it as pending.
 */
package com.fenvimex.weightpricecalculator;

import static com.fenvimex.weightpricecalculator.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.facebook.ads.AdView;
import com.facebook.ads.RewardedVideoAd;

import coupons.CouponServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Taps remove-ads, checks that the started intent targets AddActivity, then builds that
     * activity from the same intent so it receives the same extras.
     */
    static AddActivity openRemoveAds(Main2Activity main) {
        click(main, R.id.btn_remove_add);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AddActivity.class, intent).setup().get();
    }

    /**
     * Counts as a banner only when the container exists and holds exactly one ad view. An unlocked
     * screen has no container at all.
     */
    static boolean hasBanner(Main2Activity main) {
        ViewGroup banner = (ViewGroup) main.findViewById(R.id.banner_container);
        return banner != null && banner.getChildCount() == 1 && banner.getChildAt(0) instanceof AdView;
    }

    @Test
    public void couponIsCheckedWithTheServerAndRefused_anEmptyCodeSendsNothing() throws Exception {
        // The server's address is saved under "coupon_server" before AddActivity starts, so the
        // coupon check reaches this local server. The finally block stops the server even when an
        // assertion fails.
        CouponServer server = new CouponServer(0);
        try {
            new AppSettings().saveMiscData("coupon_server", server.address());
            AddActivity add = openRemoveAds(startMain());

            // With the code field empty, the tap sends no request, so the server has recorded no
            // token.
            click(add, R.id.btn_apply_code);
            assertTrue(server.tokensAsked.isEmpty());

            type(add, R.id.txt_coupen_code, "FREE2024");
            click(add, R.id.btn_apply_code);
            // The reply arrives off the main thread. This loop polls up to 200 times with 25 ms
            // sleeps, about five seconds, running the main looper each time until a toast appears.
            for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(25);
                idle();
            }
            // A refused code leaves "purchased" at "no" and keeps AddActivity open.
            assertEquals("Token not found", ShadowToast.getTextOfLatestToast());
            assertEquals("FREE2024", server.tokensAsked.get(0));
            assertEquals("no", new AppSettings().getMiscData("purchased", "no"));
            assertFalse(add.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void purchaseFlowEndsUnpaid_aDeliveredPurchaseUnlocks() {
        Main2Activity main = startMain();
        assertTrue(hasBanner(main));
        AddActivity add = openRemoveAds(main);
        assertEquals("", text(add, R.id.purchase_token));

        // With no purchase to deliver, the tap still closes AddActivity and returns to the main
        // screen. Nothing is unlocked, and a newly started main screen still has its banner.
        click(add, R.id.btn_remove_add);
        assertTrue(add.isFinishing());
        assertEquals(Main2Activity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        assertEquals("no", new AppSettings().getMiscData("purchased", "no"));
        assertTrue(hasBanner(startMain()));

        // Once a purchase is delivered, the same tap stores "pro" as yes and keeps the purchase
        // token.
        BillingClient.setTestPurchase(new Purchase("GPA.1234", "token-1"));
        add = openRemoveAds(main);
        click(add, R.id.btn_remove_add);
        assertTrue(add.isFinishing());
        assertEquals("yes", new AppSettings().getMiscData("pro", "no"));
        assertEquals("token-1", new AppSettings().getMiscData("purchase_token", ""));

        // A main screen started after the unlock has no banner and hides remove-ads. AddActivity
        // then shows the order id and hides its own buy button.
        Main2Activity unlocked = startMain();
        assertNull(unlocked.findViewById(R.id.banner_container));
        assertEquals(View.GONE, unlocked.findViewById(R.id.btn_remove_add).getVisibility());
        add = openRemoveAds(unlocked);
        assertEquals("GPA.1234", text(add, R.id.purchase_token));
        assertEquals(View.INVISIBLE, add.findViewById(R.id.btn_remove_add).getVisibility());
        // AddActivity's own onCreateOptionsMenu hides the menu from the shadow: tap the item directly
        add.onOptionsItemSelected(new RoboMenuItem(R.id.action_main_menu));
        assertTrue(add.isFinishing());
        assertEquals(Main2Activity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rewardedAdMarksProSoASixthLineSaves() {
        // With no ad loaded, the tap only shows the no-ad message and pro stays "no". Once an ad
        // fills, the same tap marks the user pro.
        RewardActivity reward = Robolectric.buildActivity(RewardActivity.class).setup().get();
        click(reward, R.id.btn_reward_add);
        assertEquals(reward.getString(R.string.no_reward_ad), ShadowToast.getTextOfLatestToast());
        assertEquals("no", new AppSettings().getMiscData("pro", "no"));

        RewardedVideoAd.setTestFill(true);
        click(reward, R.id.btn_reward_add);
        assertEquals("yes", new AppSettings().getMiscData("pro", "no"));

        Main2Activity main = startMain();
        // Six saves get past the free five-line limit because pro is now set.
        for (int i = 0; i < 6; i++) {
            saveLine(main, "100", "10");
        }
        assertEquals("Items: 6", text(main, R.id.item_count));
    }

    @Test
    public void screensLogTheirAnalyticsEvent_topicSubscribesThroughMessaging() {
        Main2Activity main = startMain();
        // Starting the main screen logs the calculator event, and opening the invoice list logs
        // the bill list event; both are read from the analytics log tag.
        menu(main, R.id.action_invoice_list);
        StringBuilder events = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.append(item.msg).append('\n');
        }
        assertTrue(events.toString(), events.toString().contains("content_type=calculator"));
        assertTrue(events.toString(), events.toString().contains("content_type=bill list"));

        AppSettings settings = (AppSettings) main.getApplication();
        // The first call logs nothing because the topic is not marked. After it is marked
        // "pending", the call subscribes, logs it and rewrites the mark to "subscribed".
        settings.firebase_topic_subscribe(AppSettings.TOPIC_GLOBAL);
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").isEmpty());
        main.getSharedPreferences("FCM", 0).edit().putString(AppSettings.TOPIC_GLOBAL, "pending").commit();
        settings.firebase_topic_subscribe(AppSettings.TOPIC_GLOBAL);
        assertEquals("subscribed to global", ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg);
        assertEquals("subscribed", main.getSharedPreferences("FCM", 0).getString(AppSettings.TOPIC_GLOBAL, ""));
    }
}
