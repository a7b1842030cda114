/*
 * Robolectric tests that drive the task, charge, flower and gift screens against a StubServer and
 * check both what the screens show and the user and order records in the server's store. Each test
 * signs in its own phone number and reaches a screen through the Mine tab with mineEntry or
 * fromMine. It then taps views and polls with waitFor until texts, toasts or stored values match.
 * Payments pass through the PayTask stub, whose static paid flag setUp and tearDown put back to
 * cancelled. A paid screen result leaves the balance at 0 until alipayNotify posts Alipay's notify
 * to the server.
 */
package com.symevik.remes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.symevik.remes.dialog.ClockinDialog;
import com.symevik.remes.dialog.MissingValueDialog;
import com.symevik.remes.dialog.NoEnoughMissingNoticeDialog;
import com.symevik.remes.server.StubServer;
import com.symevik.remes.ui.functions.BuyFlowerActivity;
import com.symevik.remes.ui.functions.ChargeActivity;
import com.symevik.remes.ui.functions.MyFlowerActivity;
import com.symevik.remes.ui.functions.MyGiftActivity;
import com.symevik.remes.ui.functions.TaskActivity;
import com.symevik.remes.ui.galaxy.GalaxyBuildActivity;
import com.symevik.remes.ui.mine.NameVerifyActivity;
import com.symevik.remes.utils.SPHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static com.symevik.remes.Screens.click;
import static com.symevik.remes.Screens.next;
import static com.symevik.remes.Screens.open;
import static com.symevik.remes.Screens.texts;
import static com.symevik.remes.Screens.toastSays;
import static com.symevik.remes.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tasks and clock-in, buying coins with Alipay, my flowers and exchanging coins for flowers, my gifts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskTest {
    /**
     * Assigned in setUp from Screens.server(); tests read balances, flower counts and orders
     * straight from its store rather than from the screens.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        // The paid flag is static in PayTask, so a test that sets it would make payV2 answer 9000
        // in every later test unless it is reset here and again in tearDown.
        PayTask.setPaidForTests(false);
    }

    @After
    public void tearDown() {
        Screens.stopRequests();
        PayTask.setPaidForTests(false);
    }

    /** Starts the app with a stored token (the start clocks in) and taps a Mine entry; returns what it started. */
    private Intent mineEntry(int entry) {
        SPHelper.setFirstEnter(false);
        LoadingActivity loading = open(LoadingActivity.class);
        // Blocks until the stored clock-in flag is set, so the taps below come after the start's
        // clock-in; waitFor gives false on timeout and the test fails here.
        assertTrue(waitFor(SPHelper::getClockin));
        click(loading, R.id.layout_loading_detail);
        MainActivity main = next(loading, MainActivity.class);
        click(main, R.id.layout_mine);
        // The Mine tab is a fragment, so the entry is clicked inside whichever attached fragment
        // is a MineFragment; if none is attached nothing is clicked and the intent returned below
        // may be null.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.symevik.remes.fragment.MineFragment) {
                f.getView().findViewById(entry).performClick();
            }
        }
        // Robolectric only records the started intent and does not launch the activity, so callers
        // build the next screen themselves.
        return shadowOf(main).getNextStartedActivity();
    }

    private <T extends Activity> T fromMine(int entry, Class<T> screen) {
        Intent intent = mineEntry(entry);
        // The screen is then built from this exact intent, so any extras the app put into it reach
        // the screen as they would on a device.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** Lays the screen out (so lists make rows) until it shows all the texts. */
    private static boolean shows(Activity activity, String... wanted) {
        // Layout is rerun on every poll because a RecyclerView only makes rows during layout; one
        // pass before the data arrives would never show them.
        return waitFor(() -> {
            Screens.layout(activity);
            return texts(activity).containsAll(java.util.Arrays.asList(wanted));
        });
    }

    private static List<String> toasts() {
        List<String> out = new java.util.ArrayList<>();
        // The list holds every toast shown so far in the test, in order, so a size check counts
        // them all; each toast carries a custom view, and its message is read from text_content.
        for (android.widget.Toast t : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts()) {
            out.add(((TextView) t.getView().findViewById(R.id.text_content)).getText().toString());
        }
        return out;
    }

    private Map<String, Object> user(String token) {
        return server.store.userByToken(token);
    }

    private int coins(String token) {
        // Read as a Number and narrowed to int, whatever numeric type the store keeps.
        return ((Number) user(token).get("acoin")).intValue();
    }

    /** The user's newest order (made by the app through /user/order/buy_acoin). */
    private Map<String, Object> lastOrder(String token) {
        // Filters the whole order table by the user's id; with no orders, size is 0 and get(-1)
        // throws.
        List<Map<String, Object>> orders = server.store.where("order", o -> user(token).get("id").equals(o.get("user_id")));
        return orders.get(orders.size() - 1);
    }

    /** Plays Alipay's server: its asynchronous notify to the order's notify_url. */
    private void alipayNotify(Map<String, Object> order, String status) throws Exception {
        // The order's own out_trade_no and total_price are sent back so the server can match the
        // order and its amount; the token is null because this notify comes from Alipay, not from
        // a signed-in user.
        Screens.call("/api/user/order/alipay_notify", null, "out_trade_no", (String) order.get("out_trade_no"),
                "trade_status", status, "total_amount", (String) order.get("total_price"));
    }

    /** Coins bought and paid outside the screens (the order path, then Alipay's notify). */
    private void paidCoins(String token, String comboId) throws Exception {
        Screens.call("/api/user/order/buy_acoin", token, "type", "2", "combo_id", comboId);
        // With combo 1 this leaves 60 coins, which the flower tests rely on: 60 - 18 = 42 after
        // one exchange, 60 - 45 = 15 after another.
        alipayNotify(lastOrder(token), "TRADE_SUCCESS");
    }

    private static View row(Activity activity, int recycler, int index) {
        Screens.layout(activity);
        // getChildAt counts laid-out child views, not adapter positions, so an index is only right
        // while every row up to it is on screen; a row that is not laid out gives null.
        return ((RecyclerView) activity.findViewById(recycler)).getChildAt(index);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theTaskScreenShowsTheClockInStreakAndANewUserRewardIsClaimedOnce() throws Exception {
        String token = Screens.signIn("13710000001");
        // Having a star is what makes the build-galaxy task claimable here; the next test signs in
        // without one, and the same tap opens GalaxyBuildActivity.
        Screens.call("/api/star/createStar", token, "name", "林振华", "dateOfBirth", "1940-01-01", "dateOfDeath", "2010-01-01");
        TaskActivity task = fromMine(R.id.layout_missing_num, TaskActivity.class);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ClockinDialog));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof MissingValueDialog));
        assertTrue(waitFor(() -> "去领取".equals(text(task, R.id.text_build_galaxy))));
        // Day 1 shows checked because the loading start clocked in.
        assertEquals(R.mipmap.task_checked, shadowOf(((ImageView) task.findViewById(R.id.image_day_1)).getDrawable()).getCreatedFromResId());
        assertEquals("0", text(task, R.id.text_missing_num));

        // Tapped twice on purpose: the first claims, the second must be refused, so there are two
        // toasts and the balance grows by 50 once, not 100.
        click(task, R.id.text_build_galaxy);
        click(task, R.id.text_build_galaxy);
        assertTrue(waitFor(() -> "已完成".equals(text(task, R.id.text_build_galaxy)) && toasts().size() == 2));
        assertTrue(toasts().containsAll(java.util.Arrays.asList("领取成功", "奖励已领取")));
        assertEquals(50, coins(token));
        Screens.screenshot(task, "task");
    }

    @Test
    public void unfinishedTasksLeadToWhereTheyAreDone() throws Exception {
        Screens.signIn("13710000002");
        TaskActivity task = fromMine(R.id.layout_missing_num, TaskActivity.class);
        assertTrue(waitFor(() -> "去完成".equals(text(task, R.id.text_task_name_verify))));
        assertEquals("待完成", text(task, R.id.text_add_memory));
        click(task, R.id.text_task_name_verify);
        assertEquals(NameVerifyActivity.class.getName(), shadowOf(task).getNextStartedActivity().getComponent().getClassName());
        click(task, R.id.text_build_galaxy);
        assertEquals(GalaxyBuildActivity.class.getName(), shadowOf(task).getNextStartedActivity().getComponent().getClassName());
        click(task, R.id.click_goNewGuide);
        assertTrue(toastSays("该功能暂未完善，尽情期待"));
    }

    @Test
    public void aCancelledAlipayPaymentLeavesTheBalanceAndWeChatPayIsNotOpen() throws Exception {
        String token = Screens.signIn("13710000003");
        TaskActivity task = fromMine(R.id.layout_missing_num, TaskActivity.class);
        click(task, R.id.click_goCharge);
        ChargeActivity charge = next(task, ChargeActivity.class);
        assertTrue(shows(charge, "60点", "30.00元"));
        Screens.screenshot(charge, "charge");
        // Before Alipay is picked, the charge tap answers with the WeChat notice, so WeChat is the
        // starting choice.
        click(charge, R.id.click_charge);
        assertTrue(toastSays("微信支付暂未开通，敬请期待"));

        click(charge, R.id.image_select_ali_pay);
        click(charge, R.id.click_charge);
        // The PayTask flag is still false, so payV2 answers 6001 and the screen shows a failed
        // payment with a retry option.
        assertTrue(waitFor(() -> "本次支付交易失败".equals(text(charge, R.id.text_pay_result))));
        assertEquals("重新支付", text(charge, R.id.text_pay_result_option));
        Map<String, Object> order = lastOrder(token);
        assertEquals("1", order.get("status"));
        // A TRADE_CLOSED notify must neither credit coins nor move the order's status off "1".
        alipayNotify(order, "TRADE_CLOSED");
        assertEquals(0, coins(token));
        assertEquals("1", order.get("status"));
    }

    @Test
    public void aPaidAlipayPaymentIsCreditedByAlipaysNotifyAndTheTaskScreenShowsIt() throws Exception {
        String token = Screens.signIn("13710000004");
        // Built through an ActivityController rather than open() so the task screen can be paused
        // and resumed below, as when the charge screen covers it and returns.
        ActivityController<TaskActivity> screen = Robolectric.buildActivity(TaskActivity.class, mineEntry(R.id.layout_missing_num)).setup();
        TaskActivity task = screen.get();
        click(task, R.id.click_goCharge);
        ChargeActivity charge = next(task, ChargeActivity.class);
        assertTrue(shows(charge, "300点"));
        // Row 1 is the 300-coin combo; its price, 30.00, is checked on the order below.
        row(charge, R.id.recycler_charge, 1).performClick();
        click(charge, R.id.image_select_ali_pay);
        // Set just before the tap, so only this payment is answered 9000.
        PayTask.setPaidForTests(true);
        click(charge, R.id.click_charge);
        assertTrue(waitFor(() -> "本次支付交易成功".equals(text(charge, R.id.text_pay_result))));
        // The screen already reports success, yet the balance is still 0: coins arrive with the
        // server-side notify.
        assertEquals(0, coins(token));
        assertEquals("30.00", lastOrder(token).get("total_price"));
        alipayNotify(lastOrder(token), "TRADE_SUCCESS");
        // The notify is sent twice for the same order: the balance must be 300, not 600.
        alipayNotify(lastOrder(token), "TRADE_SUCCESS");
        assertEquals(300, coins(token));

        screen.pause();
        click(charge, R.id.click_payReturn);
        assertEquals(100, shadowOf(charge).getResultCode());
        assertTrue(charge.isFinishing());
        screen.resume();
        // Passes only if the task screen reloads the balance when it resumes.
        assertTrue(waitFor(() -> "300".equals(text(task, R.id.text_missing_num))));
    }

    @Test
    public void myFlowersListTheCatalogueAndCoinsAreExchangedForFlowers() throws Exception {
        String token = Screens.signIn("13710000005");
        paidCoins(token, "1");
        MyFlowerActivity flowers = fromMine(R.id.layout_flower, MyFlowerActivity.class);
        assertTrue(shows(flowers, "康乃馨", "60"));
        // Buy starts BuyFlowerActivity for a result, so its intent comes from the for-result queue
        // and is fed back later with receiveResult.
        row(flowers, R.id.recycler_flower, 0).findViewById(R.id.layout_buy).performClick();
        Intent toBuy = shadowOf(flowers).getNextStartedActivityForResult().intent;
        BuyFlowerActivity buy = open(BuyFlowerActivity.class, toBuy);
        assertTrue(shows(buy, "9束", "18思念值"));
        assertEquals("拥有0束", text(buy, R.id.text_flower_num));
        row(buy, R.id.recycler_flower, 1).performClick();
        assertEquals("18思念值", text(buy, R.id.text_price));
        Screens.settle(); // the coins the user has
        click(buy, R.id.text_exchange);
        assertTrue(toastSays("兑换成功"));
        assertTrue(waitFor(() -> "拥有9束".equals(text(buy, R.id.text_flower_num))));
        // 60 - 18 = 42.
        assertEquals(42, coins(token));
        assertEquals(9, ((Number) user(token).get("flower_count")).intValue());
        Screens.screenshot(buy, "buy_flower");

        // Robolectric does not hand results between activities by itself, so the buy screen's
        // result code is delivered by hand; the list should then refresh its count.
        shadowOf(flowers).receiveResult(toBuy, shadowOf(buy).getResultCode(), null);
        assertTrue(waitFor(() -> "拥有9束".equals(((TextView) row(flowers, R.id.recycler_flower, 0).findViewById(R.id.text_flower_num)).getText().toString())));
        Screens.screenshot(flowers, "my_flower");
    }

    @Test
    public void notEnoughCoinsOffersChargingAndTheServerRefusesAStaleBalance() throws Exception {
        String token = Screens.signIn("13710000006");
        paidCoins(token, "1");
        MyFlowerActivity flowers = fromMine(R.id.layout_flower, MyFlowerActivity.class);
        assertTrue(shows(flowers, "白百合"));
        row(flowers, R.id.recycler_flower, 1).findViewById(R.id.layout_buy).performClick();
        BuyFlowerActivity buy = next(flowers, BuyFlowerActivity.class);
        assertTrue(shows(buy, "25束", "60"));

        // Row 2 costs more than the balance, so the screen opens the notice dialog instead of
        // exchanging.
        row(buy, R.id.recycler_flower, 2).performClick();
        click(buy, R.id.text_exchange);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NoEnoughMissingNoticeDialog);
        dialog.findViewById(R.id.text_exchange).performClick();
        assertEquals(ChargeActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());

        // Spends coins behind the screen, 60 - 45 = 15, so the balance the screen holds is stale;
        // it lets row 1 through and the server must refuse it, leaving 15.
        Screens.call("/api/galaxy/exchangeFlower", token, "flower_id", "3", "combo_id", "2");
        row(buy, R.id.recycler_flower, 1).performClick();
        click(buy, R.id.text_exchange);
        assertTrue(toastSays("思念值不足，请先充值"));
        assertEquals(15, coins(token));
    }

    @Test
    public void myGiftsShowOnlyTheFlowersIOwn() throws Exception {
        String token = Screens.signIn("13710000007");
        paidCoins(token, "2");
        // The two exchanges set what is owned: the gift list must show a carriage and nine bunches
        // and no flower never bought, such as 白百合.
        Screens.call("/api/galaxy/exchangeFlower", token, "flower_id", "12", "combo_id", "1");
        Screens.call("/api/galaxy/exchangeFlower", token, "flower_id", "2", "combo_id", "2");
        MyGiftActivity gifts = fromMine(R.id.layout_flower_num, MyGiftActivity.class);
        assertTrue(shows(gifts, "马车"));
        List<String> shown = texts(gifts);
        assertTrue(shown.contains("拥有1辆") && shown.contains("拥有9束") && shown.contains("康乃馨"));
        assertTrue(!shown.contains("白百合"));
        Screens.screenshot(gifts, "my_gift");
    }
}
