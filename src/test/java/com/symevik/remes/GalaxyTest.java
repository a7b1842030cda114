/*
 * Drives the memorial screens under Robolectric against the stub server. Each test seeds users,
 * memorials and records through handler calls, signs a user in, opens an activity, taps its views,
 * and then checks both what the screen shows and which rows the server's store holds. Helpers
 * build memorials from a fixed form and wait until a laid-out screen shows given texts. They also
 * lay out popups and RecyclerViews at a 720-pixel width so that row views exist, and count the
 * store rows tied to a memorial. A static counter gives each created user its own phone number,
 * setUp takes the server from Screens, and tearDown stops requests after every test.
 */
package com.symevik.remes;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.symevik.remes.dialog.FlowerAnimDialog;
import com.symevik.remes.dialog.NoEnoughNoticeDialog;
import com.symevik.remes.dialog.SuccessNoticeDialog2;
import com.symevik.remes.server.StubServer;
import com.symevik.remes.ui.functions.BuyFlowerActivity;
import com.symevik.remes.ui.functions.MyMovingNewActivity;
import com.symevik.remes.ui.galaxy.FlowerRecordActivity;
import com.symevik.remes.ui.galaxy.GalaxyCommentActivity;
import com.symevik.remes.ui.galaxy.GalaxyCommentListActivity;
import com.symevik.remes.ui.galaxy.ReportActivity;
import com.symevik.remes.ui.galaxy.ReportEditActivity;
import com.symevik.remes.ui.galaxy.StarDetailActivity;
import com.symevik.remes.utils.SPHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.symevik.remes.Screens.call;
import static com.symevik.remes.Screens.click;
import static com.symevik.remes.Screens.later;
import static com.symevik.remes.Screens.next;
import static com.symevik.remes.Screens.open;
import static com.symevik.remes.Screens.texts;
import static com.symevik.remes.Screens.toastSays;
import static com.symevik.remes.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Memorials, part 1: the public list, the detail, candles, flowers and gifts, who gave flowers,
 * collecting, comments, sharing and reporting, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalaxyTest {
    /**
     * The stub server whose store the assertions read; it is taken again from Screens in each
     * setUp.
     */
    private StubServer server;
    /**
     * Counts the numbers mobile() has handed out. It is static and never reset, so every user made
     * while this class runs gets a different number.
     */
    private static int users;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        SPHelper.setScreenWidth(720); // what LoadingActivity stores at start
    }

    @After
    public void tearDown() {
        // Runs after each test, pass or fail, so requests a test started are stopped before the
        // next test begins.
        Screens.stopRequests();
    }

    private static String mobile() {
        // The counter is raised before use, so the first call gives "1377" + "0000001" =
        // 13770000001, an 11-digit number; %07d pads to seven digits but does not cut longer
        // values.
        return "1377" + String.format("%07d", ++users);
    }

    /**
     * A memorial made through the server's createStar handler, with the fields GalaxyBuildActivity
     * sends (status 1 publish, 4 draft); later pairs in extra replace earlier ones.
     */
    @SuppressWarnings("unchecked")
    private static String star(String token, String name, String status, String... extra) throws IOException {
        // A flat list of name/value pairs: even indexes are field names and odd ones their values,
        // so extra must also come in name, value order.
        List<String> form = new ArrayList<>(Arrays.asList("name", name, "gender", "2", "salutation", "母亲",
                "epitaph", "一生勤俭，温暖如春", "dateOfBirth", "1930-05-01", "dateOfDeath", "2018-03-02",
                "placeOfBirth", "浙江-杭州-西湖区", "placeOfDeath", "", "briefIntroduction", "她在山村小学教了四十年书。",
                "imgList", "[]", "status", status));
        // Extra pairs are appended after the defaults rather than merged, so a repeated name such
        // as gender is sent twice and the server's handling decides which value wins.
        form.addAll(Arrays.asList(extra));
        call("/api/star/createStar", token, form.toArray(new String[0]));
        // Reads the creator's list back (offset 1, limit 200) and returns the first entry's id, so
        // this relies on myCreate listing the newest memorial first; j1 creates a draft right
        // after and still uses the first id returned.
        List<Map<String, Object>> mine = (List<Map<String, Object>>) call("/api/star/myCreate", token, "offset", "1", "limit", "200").get("data");
        return (String) mine.get(0).get("id");
    }

    /** Waits until the screen, laid out so its lists make rows, shows all the texts. */
    private static void shows(android.app.Activity activity, String... wanted) {
        // Layout runs inside the polled condition because answers arrive asynchronously and the
        // lists only bind rows after measure and layout; containsAll ignores order and duplicates.
        boolean all = waitFor(() -> { Screens.layout(activity); return texts(activity).containsAll(Arrays.asList(wanted)); });
        // On failure the message lists every text the screen showed.
        assertTrue(texts(activity).toString(), all);
    }

    private static StarDetailActivity detail(String starId) {
        StarDetailActivity detail = open(StarDetailActivity.class, new Intent().putExtra("star_id", starId));
        // The screen counts as loaded once the heading for a memorial with the default gender 2
        // shows and the candle count is filled. A memorial given gender 1, as in j2, never
        // satisfies this wait, so j2 opens its detail directly.
        assertTrue(waitFor(() -> texts(detail).contains("关于她") && !text(detail, R.id.text_bottom_candle_number).isEmpty()));
        Screens.settle(); // the flower list (onResume)
        return detail;
    }

    /** The content of the latest popup, laid out so its lists make rows. */
    private static View popup() {
        // The latest popup window is read from the shadow of the application, so a call returns
        // whichever popup was shown most recently.
        View root = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The width is exactly 720, and the height may be at most 1280, so the popup takes only
        // the height its content needs; it is then laid out at that measured height.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 720, root.getMeasuredHeight());
        return root;
    }

    private static View row(View parent, int recyclerId, int position) {
        RecyclerView list = parent.findViewById(recyclerId);
        // Sizing the list to exactly 720 by 1280 makes RecyclerView create holders for the rows
        // that fit. For a position outside them, findViewHolderForAdapterPosition returns null and
        // this helper throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int rows(String table, String starId) {
        // Matches rows on either target_id or star_id, so the same count works for tables keyed
        // either way. j7 passes a comment id here to count its praise rows.
        return server.store.where(table, r -> starId.equals(r.get("target_id")) || starId.equals(r.get("star_id"))).size();
    }

    @Test
    public void j1_theListShowsPublishedMemorialsAndLightsACandleOnACard() throws Exception {
        String owner = Screens.newUser(mobile(), "secret1");
        String starId = star(owner, "张桂兰", "1");
        // A second memorial saved with status 4 (draft) must not appear in the public list.
        star(owner, "草稿中的人", "4");
        // Signs in a second, new user, so the viewer is not the owner.
        Screens.signIn(mobile());
        MainActivity main = open(MainActivity.class);
        shows(main, "张桂兰", "1930 - 2018", "浙江-杭州");
        assertFalse(texts(main).contains("草稿中的人"));
        // The card is taken at adapter position 1 of recycler_galaxy.
        View card = row(main.getWindow().getDecorView(), R.id.recycler_galaxy, 1);
        card.findViewById(R.id.layout_candle).performClick();
        later(700);
        assertTrue(toastSays("点烛成功"));
        // The row is looked up again instead of reusing card; after one candle its
        // text_comment_number view reads 1.
        assertEquals("1", ((TextView) row(main.getWindow().getDecorView(), R.id.recycler_galaxy, 1).findViewById(R.id.text_comment_number)).getText().toString());
        assertEquals(1, rows("candle", starId));
        row(main.getWindow().getDecorView(), R.id.recycler_galaxy, 1).performClick();
        // Tapping the card must start the detail with the card's memorial id as its star_id extra.
        assertEquals(starId, next(main, StarDetailActivity.class).getIntent().getStringExtra("star_id"));
        Screens.screenshot(main, "galaxy_list");
    }

    @Test
    public void j2_theDetailShowsTheMemorialCountsTheViewAndFitsTheViewersRole() throws Exception {
        String owner = Screens.newUser(mobile(), "secret1");
        // The extra pairs override gender and epitaph and add a recalling type and place, so the
        // detail shows the gender-1 heading and the place text.
        String starId = star(owner, "陈守望", "1", "gender", "1", "epitaph", "灯塔长明", "recallingType", "3", "recallingPlace", "舟山东极岛");
        String other = Screens.newUser(mobile(), "secret1");
        // A comment by a second user, so the comment count reads "（1）".
        call("/api/galaxy/createCommet", other, "star_id", starId, "content", "您辛苦了");
        Screens.signIn(mobile());
        StarDetailActivity visitor = open(StarDetailActivity.class, new Intent().putExtra("star_id", starId));
        shows(visitor, "陈守望", "\" 灯塔长明 \"", "关于他", "舟山东极岛", "申请加入", "您辛苦了", "（1）");
        // The permission texts checked for the owner below must be missing for a visitor.
        assertFalse(texts(visitor).contains("任何人可以查看"));
        // Until this settles, pageviews may still read 0, since the count is sent separately from
        // the detail request.
        Screens.settle(); // the view is counted by a request of its own
        assertEquals(1, ((Number) server.store.get("galaxy", starId).get("pageviews")).intValue());
        Screens.screenshot(visitor, "galaxy_detail");

        // The stored uid holds the session token (j3 clears it to act as a visitor), so setting
        // the owner's token makes the next screen view the memorial as its owner.
        SPHelper.setUid(owner);
        StarDetailActivity own = open(StarDetailActivity.class, new Intent().putExtra("star_id", starId));
        shows(own, "亲友管理", "任何人可以查看", "任何人可以留言");
        Screens.settle();
        // The owner's visit is counted as well: one visit by the visitor plus one by the owner
        // gives 2.
        assertEquals(2, ((Number) server.store.get("galaxy", starId).get("pageviews")).intValue());
    }

    @Test
    public void j3_aCandleIsLitAndPutOutOnTheDetailAndAVisitorIsSentToLogIn() throws Exception {
        String owner = Screens.newUser(mobile(), "secret1");
        String starId = star(owner, "张桂兰", "1");
        Screens.signIn(mobile());
        StarDetailActivity detail = detail(starId);
        click(detail, R.id.click_candleOption);
        assertTrue(toastSays("点烛成功"));
        assertEquals("1", text(detail, R.id.text_bottom_candle_number));
        // A second tap on the same option puts the candle out: the count goes from 1 back to 0,
        // and the candle row is removed from the store.
        click(detail, R.id.click_candleOption);
        assertTrue(toastSays("已取消"));
        assertEquals("0", text(detail, R.id.text_bottom_candle_number));
        assertEquals(0, rows("candle", starId));

        // An empty uid makes the viewer a visitor: the candle tap must start LoadingActivity and
        // write no candle row.
        SPHelper.setUid("");
        StarDetailActivity visitor = detail(starId);
        click(visitor, R.id.click_candleOption);
        next(visitor, LoadingActivity.class);
        assertEquals(0, rows("candle", starId));
    }

    /** Opens the flower popup on the detail, picks a flower (and a preset count) and sends it. */
    private static void give(StarDetailActivity detail, int flower, int countId) {
        // Opens the flower popup; flower is an adapter position in recycler_flower, and a countId
        // of 0 keeps the popup's default count.
        click(detail, R.id.click_flowerOption);
        View pop = popup();
        row(pop, R.id.recycler_flower, flower).performClick();
        // Only a non-zero countId opens the count chooser and taps that preset view before
        // sending.
        if (countId != 0) {
            pop.findViewById(R.id.layout_flower_number).performClick();
            pop.findViewById(countId).performClick();
        }
        pop.findViewById(R.id.text_send_flower).performClick();
    }

    @Test
    public void j4_theDailyFlowerIsFreeOnceAndOtherGiftsComeFromFlowersBoughtWithCoins() throws Exception {
        String owner = Screens.newUser(mobile(), "secret1");
        String starId = star(owner, "张桂兰", "1");
        String token = Screens.signIn(mobile());
        StarDetailActivity detail = detail(starId);
        // Position 0 is the free daily flower. It plays the animation dialog and raises the bottom
        // flower count to 1, and unlike the paid gift later it shows no thanks dialog.
        give(detail, 0, 0);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof FlowerAnimDialog));
        // Moves the clock 3.6 s so the animation dialog can run out before the count is read.
        later(3600);
        assertTrue(waitFor(() -> "1".equals(text(detail, R.id.text_bottom_flower_number))));
        assertFalse(ShadowDialog.getLatestDialog() instanceof SuccessNoticeDialog2);

        // Sending the free flower again on the same day must be refused with a notice dialog
        // instead of an animation.
        give(detail, 0, 0);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof NoEnoughNoticeDialog));
        Dialog usedUp = ShadowDialog.getLatestDialog();
        assertEquals("“小雏菊”今日免费次数已用完，请选择其它礼物。", text(usedUp, R.id.text_content));
        usedUp.dismiss();

        // Position 1 is a flower the user owns none of. The notice offers an exchange, and tapping
        // text_exchange starts BuyFlowerActivity.
        give(detail, 1, 0);
        // Compares against usedUp because the refused-free notice is of the same dialog class and
        // would otherwise satisfy the wait at once.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != usedUp && ShadowDialog.getLatestDialog() instanceof NoEnoughNoticeDialog));
        Dialog none = ShadowDialog.getLatestDialog();
        assertEquals("花束不足去兑换", text(none, R.id.text_content));
        none.findViewById(R.id.text_exchange).performClick();
        call("/api/user/order/buy_acoin", token, "type", "2", "combo_id", "1"); // 60 思念值, paid by Alipay:
        // The order row is found by the buyer's user id and its out_trade_no is posted to the
        // notify handler with TRADE_SUCCESS, which pays the order without any screen.
        Object tradeNo = server.store.find("order", "user_id", server.store.userByToken(token).get("id")).get("out_trade_no");
        call("/api/user/order/alipay_notify", null, "out_trade_no", tradeNo.toString(), "trade_status", "TRADE_SUCCESS");
        BuyFlowerActivity buy = next(detail, BuyFlowerActivity.class);
        assertTrue(waitFor(() -> texts(buy).contains("康乃馨") && texts(buy).contains("60") && texts(buy).contains("2思念值")));
        Screens.screenshot(buy, "galaxy_buy_flower");
        row(buy.getWindow().getDecorView(), R.id.recycler_flower, 1).performClick();
        // Position 1 in the buy screen is priced at 18; exchanging gives 9 bunches and leaves 60 −
        // 18 = 42, which the next checks confirm.
        assertEquals("18思念值", text(buy, R.id.text_price));
        click(buy, R.id.text_exchange);
        assertTrue(toastSays("兑换成功"));
        assertTrue(waitFor(() -> text(buy, R.id.text_flower_num).equals("拥有9束")));
        assertEquals(42, ((Number) server.store.userByToken(token).get("acoin")).intValue());

        // Sends the bought flower with the preset count view text_9, so all 9 bunches go out.
        give(detail, 1, R.id.text_9);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof FlowerAnimDialog));
        later(3600);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof SuccessNoticeDialog2));
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertEquals("感谢您为张桂兰献花，", text(thanks, R.id.text_name));
        // The thanks dialog reports +9, the number of flowers sent.
        assertEquals("此次您共获得思念值 +9", text(thanks, R.id.text_content_1));
        // The memorial's count goes from the free flower's 1 to 1 + 9 = 10, and the user's stock
        // goes from 9 to 0.
        assertTrue(waitFor(() -> "10".equals(text(detail, R.id.text_bottom_flower_number))));
        assertEquals(0, ((Number) server.store.userByToken(token).get("flowers")).intValue());
    }

    @Test
    public void j5_theFlowerRecordListsWhoGaveWhat() throws Exception {
        String owner = Screens.newUser(mobile(), "secret1");
        String starId = star(owner, "张桂兰", "1");
        String giver = Screens.newUser(mobile(), "secret1");
        call("/api/user/modifyInfo", giver, "name", "林远");
        // Seeds one gift directly through the handler, so the detail and the record list both show
        // that giver under the nickname set just before.
        call("/api/galaxy/giveFlower", giver, "star_id", starId, "flower_id", "1", "flower_num", "1");
        Screens.signIn(mobile());
        StarDetailActivity detail = detail(starId);
        shows(detail, "（1）", "林远");
        click(detail, R.id.click_skipToFlowerRecord);
        FlowerRecordActivity record = next(detail, FlowerRecordActivity.class);
        shows(record, "林远", "在张桂兰纪念馆献上", "小雏菊 *1");
        Screens.screenshot(record, "galaxy_flower_record");
    }

    @Test
    public void j6_aMemorialIsCollectedShownInMyCollectionAndRemovedAfterConfirming() throws Exception {
        String owner = Screens.newUser(mobile(), "secret1");
        String starId = star(owner, "张桂兰", "1");
        Screens.signIn(mobile());
        StarDetailActivity detail = detail(starId);
        // The first tap collects the memorial with no confirmation; a second tap asks first and
        // removes it only after text_delete is tapped.
        click(detail, R.id.click_recallOption);
        assertTrue(toastSays("已添加到收藏"));
        assertEquals("1", text(detail, R.id.text_bottom_recall_number));
        // The collection screen is opened directly to check that it lists the memorial; the detail
        // stays usable afterwards.
        MyMovingNewActivity mine = open(MyMovingNewActivity.class);
        shows(mine, "张桂兰");
        Screens.screenshot(mine, "galaxy_collected");

        click(detail, R.id.click_recallOption);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认取消收藏该纪念馆吗？", text(confirm, R.id.text_content));
        confirm.findViewById(R.id.text_delete).performClick();
        assertTrue(toastSays("已取消"));
        assertEquals(0, rows("moving", starId));
    }

    @Test
    public void j7_aCommentIsWrittenListedAndPraisedAndAnEmptyOneIsRefused() throws Exception {
        String owner = Screens.newUser(mobile(), "secret1");
        String starId = star(owner, "张桂兰", "1");
        Screens.signIn(mobile());
        StarDetailActivity detail = detail(starId);
        click(detail, R.id.layout_galaxy_bottom_comment);
        // The intent is peeked rather than taken, so it stays for next() and is kept to hand the
        // result back to the detail later.
        Intent toWrite = shadowOf(detail).peekNextStartedActivity();
        GalaxyCommentActivity write = next(detail, GalaxyCommentActivity.class);
        // Confirming with an empty comment box must be refused before anything is sent.
        click(write, R.id.layout_confirm);
        assertTrue(toastSays("请输入留言内容"));
        Screens.type(write, R.id.edit_comment, "永远怀念您");
        click(write, R.id.layout_confirm);
        assertTrue(toastSays("留言添加成功"));
        assertEquals(1000, shadowOf(write).getResultCode());
        // Delivering result code 1000 to the detail is what makes it show the new comment.
        shadowOf(detail).receiveResult(toWrite, 1000, null);
        shows(detail, "永远怀念您");

        click(detail, R.id.click_skipToMoreComment);
        GalaxyCommentListActivity list = next(detail, GalaxyCommentListActivity.class);
        shows(list, "永远怀念您");
        row(list.getWindow().getDecorView(), R.id.recycler_comment, 0).findViewById(R.id.layout_zan).performClick();
        // The praise row is keyed by the comment's id, so the comment row is found by the memorial
        // id first and its id is passed to rows().
        assertTrue(waitFor(() -> rows("praise", server.store.find("comment", "target_id", starId).get("id").toString()) == 1));
        Screens.screenshot(list, "galaxy_comments");

        // Sets commet_type to 3 directly on the stored memorial, after which the comment screen
        // gets a refusal instead of a new comment.
        server.store.get("galaxy", starId).put("commet_type", "3");
        GalaxyCommentActivity refused = open(GalaxyCommentActivity.class, new Intent().putExtra("star_id", starId));
        Screens.type(refused, R.id.edit_comment, "再写一条");
        click(refused, R.id.layout_confirm);
        assertTrue(toastSays("该纪念馆不允许留言"));
    }

    @Test
    public void j8_sharingCountsOnTheServerAndTheLinkIsCopied() throws Exception {
        String owner = Screens.newUser(mobile(), "secret1");
        String starId = star(owner, "张桂兰", "1");
        Screens.signIn(mobile());
        StarDetailActivity detail = detail(starId);
        click(detail, R.id.click_share);
        popup().findViewById(R.id.layout_wx).performClick();
        // The layout_wx entry shows a not-installed toast, yet the share still counts on the
        // server, so each of the three entries raises shares by one: 1, 2, 3.
        assertTrue(toastSays("您还没有安装微信"));
        assertTrue(waitFor(() -> ((Number) server.store.get("galaxy", starId).get("shares")).intValue() == 1));
        click(detail, R.id.click_share);
        popup().findViewById(R.id.layout_qq).performClick();
        assertTrue(toastSays("分享成功"));
        assertTrue(waitFor(() -> ((Number) server.store.get("galaxy", starId).get("shares")).intValue() == 2));
        click(detail, R.id.click_share);
        popup().findViewById(R.id.layout_sina).performClick();
        assertTrue(waitFor(() -> ((Number) server.store.get("galaxy", starId).get("shares")).intValue() == 3));
        click(detail, R.id.click_share);
        // layout_link only copies a link; the copied text must contain ofriendShare?star_id=
        // followed by the memorial id.
        popup().findViewById(R.id.layout_link).performClick();
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("ofriendShare?star_id=" + starId));
    }

    @Test
    public void j9_aReportIsSentWithItsReasonAndNeedsADescription() throws Exception {
        String owner = Screens.newUser(mobile(), "secret1");
        String starId = star(owner, "张桂兰", "1");
        Screens.signIn(mobile());
        StarDetailActivity detail = detail(starId);
        click(detail, R.id.click_share);
        // Reporting is reached through layout_jubao in the same share popup.
        popup().findViewById(R.id.layout_jubao).performClick();
        ReportActivity reasons = next(detail, ReportActivity.class);
        shows(reasons, "无有效人物", "色情淫秽", "其他");
        Screens.screenshot(reasons, "galaxy_report");
        // Row 5 of the reasons list carries the title checked next, but the reason stored with the
        // report is "7", so a row's position and its stored code differ.
        row(reasons.getWindow().getDecorView(), R.id.recycler_report, 5).performClick();
        ReportEditActivity edit = next(reasons, ReportEditActivity.class);
        assertEquals("色情淫秽", text(edit, R.id.text_report_title));
        // Sending without a description must be refused before anything is sent.
        click(edit, R.id.click_report);
        assertTrue(toastSays("请输入举报详细说明"));
        Screens.type(edit, R.id.edit_report_content, "头像不当");
        click(edit, R.id.click_report);
        assertTrue(toastSays("举报成功"));
        // A sent report finishes the edit screen with result code 1000 and stores the reason code
        // and the typed description under the memorial's id.
        assertEquals(1000, shadowOf(edit).getResultCode());
        Map<String, Object> report = server.store.find("report", "target_id", starId);
        assertEquals("7", report.get("reason"));
        assertEquals("头像不当", report.get("content"));
    }
}
