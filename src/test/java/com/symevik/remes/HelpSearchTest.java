/*
 * Robolectric tests drive the app's public-good screens (help index, campaign list, apply form,
 * detail, donors and donate popup), the care web pages with their share links, and memorial and
 * story search, all against a stub server. Each test signs in a user, sometimes seeds rows through
 * server calls, opens an activity, taps views, and then checks both what is shown and the rows the
 * stub server stored. Screens are chained with next(previous, Class), which follows the activity
 * the previous screen started, so taps must come in the order a user would make them. The helpers
 * poll with waitFor and lay views out before reading them, because list rows only exist after
 * layout. setUp clears both first-start flags before any screen opens, and tearDown calls
 * Screens.stopRequests after every test.
 */
package com.symevik.remes;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.symevik.remes.fragment.GalaxyFragment;
import com.symevik.remes.fragment.StoryFragment;
import com.symevik.remes.server.StubServer;
import com.symevik.remes.ui.functions.HelpActivity;
import com.symevik.remes.ui.functions.HelpDetailActivity;
import com.symevik.remes.ui.functions.HelpIndexActivity;
import com.symevik.remes.ui.functions.HelpPeopleActivity;
import com.symevik.remes.ui.galaxy.StarDetailActivity;
import com.symevik.remes.ui.search.GalaxySearchActivity;
import com.symevik.remes.ui.story.StoryDetailActivity;
import com.symevik.remes.ui.story.bean.StoryListBean;
import com.symevik.remes.ui.web.WebActivity;
import com.symevik.remes.ui.web.WebActivity2;
import com.symevik.remes.utils.SPHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static com.symevik.remes.Screens.click;
import static com.symevik.remes.Screens.next;
import static com.symevik.remes.Screens.open;
import static com.symevik.remes.Screens.texts;
import static com.symevik.remes.Screens.toastSays;
import static com.symevik.remes.Screens.type;
import static com.symevik.remes.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Public good (help index, lists, apply, detail, donate), the care web pages and their share,
 * searching memorials and stories.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpSearchTest {
    /**
     * Fresh for each test from Screens.server(); its store is queried to check what the app's
     * requests wrote.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        SPHelper.setFirstEnter(false); // past the first start: its guide popup on the main screen, due 1 s later on the clock each drawn frame moves, would cover the popups tapped here
        SPHelper.setFirstEntePersonal(false); // and past the Mine tab's guide popup, due 200 ms after the tab opens
    }

    @After
    public void tearDown() {
        Screens.stopRequests();
    }

    /**
     * The title must match a seeded public_good row: find returns null for an unknown title (as
     * the apply test relies on), and get on that null throws.
     */
    private String goodId(String title) {
        return String.valueOf(server.store.find("public_good", "title", title).get("id"));
    }

    /** Lays the screen out until it shows the text (so list rows are made). */
    private static boolean shows(Activity activity, String text) {
        // The whole check, layout included, is repeated by waitFor, so an answer that arrives late
        // still counts; the boolean from waitFor is returned for the caller to assert.
        return waitFor(() -> {
            Screens.layout(activity);
            return texts(activity).contains(text);
        });
    }

    /** Waits until the search results (not the typed word) show the text. */
    private static boolean found(GalaxySearchActivity search, String text) {
        // Only the result container is read, because the word just typed also sits in
        // edit_search_key, so texts(search) would match at once, before any result has come back.
        return waitFor(() -> Screens.shown(search, search.findViewById(R.id.layout_search_result)).contains(text));
    }

    /** Taps the list row (or tag) that shows the text. */
    private static void tapRow(View root, String text) {
        // Depth-first search that stops at the first visible TextView whose whole text equals the
        // argument.
        View view = find(root, text);
        assertNotNull("no row shows " + text, view);
        // Climbs from the matched text to the first clickable ancestor, or stops at the view whose
        // parent is the RecyclerView, which is the row itself. For example, a title inside a row's
        // layout climbs until that layout is reached.
        while (!(view.getParent() instanceof RecyclerView) && !view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // The main looper is drained so that work posted by the click, such as starting an
        // activity or showing a toast, has run before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Hidden subtrees (INVISIBLE or GONE) are skipped, so only text that is actually on screen
        // can match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is exact equality, not contains, so a longer title that merely includes the
        // text is passed over.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the view of the first attached fragment of the given type. If there is none, an
     * AssertionError naming the class fails the test.
     */
    private static View fragmentView(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static PopupWindow popup() {
        // The most recent PopupWindow recorded by the application shadow. Callers read it straight
        // after the tap that shows the popup they need.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void search(GalaxySearchActivity search, String word) {
        // Typing alone does not search. The editor action with IME_ACTION_SEARCH stands in for the
        // keyboard's search key, which triggers the screen's own listener.
        type(search, R.id.edit_search_key, word);
        ((EditText) search.findViewById(R.id.edit_search_key)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void theHelpIndexShowsMyDonationsAndTheCampaignsOfBothTabs() throws Exception {
        String token = Screens.signIn("13700000001");
        // The donation is made through the API before the app opens, so the index loads a count
        // that already includes it.
        Screens.call("/api/public_good/contribute", token, "public_good_id", goodId("安宁疗护病房陪伴计划"),
                "money_amount", "20", "pay_type", "1", "is_anonymous", "1");
        MainActivity main = open(MainActivity.class);
        click(main, R.id.layout_mine);
        click(main, R.id.layout_care);
        HelpIndexActivity index = next(main, HelpIndexActivity.class);
        assertTrue(shows(index, "为留守老人送温暖"));
        assertTrue(shows(index, "安宁疗护病房陪伴计划"));
        // text_gyjz shows 1, the single contribution this user made above. Both campaign titles
        // come from the two tabs of the index.
        assertEquals("1", ((TextView) index.findViewById(R.id.text_gyjz)).getText().toString());
        Screens.screenshot(index, "help_index");
    }

    @Test
    public void theCarePagesLoadTheirUrlsAndShareTheirLinks() throws Exception {
        Screens.signIn("13700000002");
        // The name set here reaches the share link as user_name. Waiting until SPHelper holds the
        // nickname ensures the app has synced it before the link is built.
        Screens.call("/api/user/modifyInfo", SPHelper.getUid(), "name", "许静");
        MainActivity main = open(MainActivity.class);
        assertTrue(waitFor(() -> "许静".equals(SPHelper.getNickname())));
        // The signed-in user's id is expected as user_id in every loaded care URL.
        String me = SPHelper.getLoginUserId();
        click(main, R.id.layout_mine);
        click(main, R.id.layout_care);
        HelpIndexActivity index = next(main, HelpIndexActivity.class);
        assertTrue(shows(index, "为留守老人送温暖"));

        tapRow(index.getWindow().getDecorView(), "为留守老人送温暖");
        WebActivity web = next(index, WebActivity.class);
        WebView page = web.findViewById(R.id.webview);
        String id = goodId("为留守老人送温暖");
        // The URL the WebActivity loads is built from the campaign's stored id and the signed-in
        // user's id.
        assertEquals("http://share.sample-app.example/#/publicWact?public_good_id=" + id + "&user_id=" + me,
                shadowOf(page).getLastLoadedUrl());
        click(web, R.id.click_share);
        // The link option of the share popup copies a different page path carrying the user's name
        // rather than the id. The clipboard is read back to check it.
        popup().getContentView().findViewById(R.id.layout_link).performClick();
        assertTrue(toastSays("已复制到剪贴板"));
        ClipboardManager clip = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://share.sample-app.example/#/publicWact1?public_good_id=" + id + "&user_name=许静",
                clip.getPrimaryClip().getItemAt(0).getText().toString());
        Screens.screenshot(web, "help_web");
        // the page asks to close with ?action=back; other links stay inside
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://share.sample-app.example/?x=1"));
        assertFalse(web.isFinishing());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://share.sample-app.example/?action=back");
        assertTrue(web.isFinishing());

        // The index is still alive after the web page finishes. The second campaign opens
        // WebActivity2, whose URL adds a bgcolor parameter.
        assertTrue(shows(index, "安宁疗护病房陪伴计划"));
        tapRow(index.getWindow().getDecorView(), "安宁疗护病房陪伴计划");
        WebActivity2 web2 = next(index, WebActivity2.class);
        assertEquals("http://share.sample-app.example/#/careDetails?public_good_id=" + goodId("安宁疗护病房陪伴计划")
                + "&user_id=" + me + "&bgcolor=1F2436", shadowOf((WebView) web2.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aUserAppliesForHelpAndTheApplicationIsListed() throws Exception {
        Screens.signIn("13700000003");
        HelpIndexActivity index = open(HelpIndexActivity.class);
        // Skipping to more opens the full campaign list, where the apply button lives.
        click(index, R.id.click_skipToMore);
        HelpActivity list = next(index, HelpActivity.class);
        assertTrue(shows(list, "为留守老人送温暖"));
        Screens.settle(); // no later answer opens a loading dialog over the one the tap opens

        click(list, R.id.click_apply_help);
        // The latest dialog is the apply form opened by the tap above.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_name)).setText("王芳");
        // The type row opens a chooser. text_type_1 picks the type that is stored as type_id 1 and
        // checked below.
        dialog.findViewById(R.id.layout_select_type).performClick();
        dialog.findViewById(R.id.text_type_1).performClick();
        ((TextView) dialog.findViewById(R.id.edit_phone)).setText("13712345678");
        ((TextView) dialog.findViewById(R.id.edit_desc)).setText("独居老人需要冬衣");
        dialog.findViewById(R.id.text_send_apply).performClick();
        assertTrue(toastSays("服务申请成功"));
        assertFalse(dialog.isShowing());
        // The new application is listed by its description, and the stored public_good row holds
        // the name, phone and type sent from the form.
        assertTrue(shows(list, "独居老人需要冬衣"));
        Map<String, Object> row = server.store.find("public_good", "content", "独居老人需要冬衣");
        assertEquals("王芳", row.get("name"));
        assertEquals("13712345678", row.get("mobile"));
        assertEquals("1", row.get("type_id"));
        Screens.screenshot(list, "help_list");
    }

    @Test
    public void aUserReadsACampaignAndDonatesAnonymously() throws Exception {
        String token = Screens.signIn("13700000004");
        // Opens the list directly with type_id 1, skipping the index.
        HelpActivity list = open(HelpActivity.class, new Intent().putExtra("type_id", "1"));
        assertTrue(shows(list, "为留守老人送温暖"));
        tapRow(list.getWindow().getDecorView(), "为留守老人送温暖");
        HelpDetailActivity detail = next(list, HelpDetailActivity.class);
        assertTrue(shows(detail, "为偏远山区的留守老人送去冬衣和生活用品。"));
        assertTrue(texts(detail).contains("善款将全部用于购买冬衣与生活用品。"));
        Screens.screenshot(detail, "help_detail");

        click(detail, R.id.click_help);
        // Peeking leaves the intent queued so next can still follow it. The copy is kept to reopen
        // the donor list later with the same extras.
        Intent toPeople = shadowOf(detail).peekNextStartedActivity();
        HelpPeopleActivity people = next(detail, HelpPeopleActivity.class);
        assertTrue(shows(people, "0 位爱心人士参与捐款"));
        click(people, R.id.click_help);
        View pop = popup().getContentView();
        // These taps choose a payment method and the anonymous option. The stored row below
        // records them as pay_type 2 and is_anonymous 2, with the amount 30 typed next.
        pop.findViewById(R.id.layout_ali_pay).performClick();
        pop.findViewById(R.id.layout_anonymous).performClick();
        ((TextView) pop.findViewById(R.id.edit_input_money)).setText("30");
        pop.findViewById(R.id.text_help).performClick();
        assertTrue(toastSays("非常感谢您的捐助!"));
        Map<String, Object> gift = server.store.find("contribution", "public_good_id", goodId("为留守老人送温暖"));
        assertEquals("30", gift.get("money_amount"));
        assertEquals("2", gift.get("pay_type"));
        assertEquals("2", gift.get("is_anonymous"));
        // The contribution is tied to the signed-in user, found through the token signIn returned.
        assertEquals(String.valueOf(server.store.userByToken(token).get("id")), gift.get("user_id"));

        // A fresh donor screen reloads from the server, so the count rises from 0 to 1 and the
        // donor is listed anonymously.
        HelpPeopleActivity again = open(HelpPeopleActivity.class, toPeople);
        assertTrue(shows(again, "1 位爱心人士参与捐款"));
        assertTrue(shows(again, "匿名用户"));
        Screens.screenshot(again, "help_people");
    }

    @Test
    public void aPresetTappedAfterTypingAnAmountIsTheOneDonated() throws Exception {
        Screens.signIn("13700000012");
        HelpActivity list = open(HelpActivity.class, new Intent().putExtra("type_id", "1"));
        assertTrue(shows(list, "为留守老人送温暖"));
        tapRow(list.getWindow().getDecorView(), "为留守老人送温暖");
        HelpDetailActivity detail = next(list, HelpDetailActivity.class);
        click(detail, R.id.click_help);
        HelpPeopleActivity people = next(detail, HelpPeopleActivity.class);
        click(people, R.id.click_help);
        View pop = popup().getContentView();
        ((TextView) pop.findViewById(R.id.edit_input_money)).setText("30");
        // Measuring and laying out the popup (720 px wide) makes the RecyclerView create its
        // holders. Without this, findViewHolderForAdapterPosition returns null.
        pop.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        pop.layout(0, 0, 720, pop.getMeasuredHeight());
        ((RecyclerView) pop.findViewById(R.id.recycler_money)).findViewHolderForAdapterPosition(1).itemView.performClick();
        pop.findViewById(R.id.text_help).performClick();
        assertTrue(toastSays("非常感谢您的捐助!"));
        assertEquals("10", server.store.find("contribution", "public_good_id", goodId("为留守老人送温暖")).get("money_amount"));
    }

    @Test
    public void applyAndDonateCheckTheirFieldsBeforeSending() throws Exception {
        Screens.signIn("13700000005");
        HelpActivity list = open(HelpActivity.class, new Intent().putExtra("type_id", "1"));
        click(list, R.id.click_apply_help);
        // Each send below lacks one more field. The checks run in order (name, type, phone,
        // description), each stopping at its own toast.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View send = dialog.findViewById(R.id.text_send_apply);
        send.performClick();
        assertTrue(toastSays("请填写患者真实姓名"));
        ((TextView) dialog.findViewById(R.id.edit_name)).setText("赵敏");
        send.performClick();
        assertTrue(toastSays("请选择服务类型"));
        dialog.findViewById(R.id.layout_select_type).performClick();
        dialog.findViewById(R.id.text_type_2).performClick();
        // Picking text_type_2 writes its label into text_type, which the form now counts as
        // chosen.
        assertEquals("疾病救助", ((TextView) dialog.findViewById(R.id.text_type)).getText().toString());
        send.performClick();
        assertTrue(toastSays("请填写您常用手机号"));
        ((TextView) dialog.findViewById(R.id.edit_phone)).setText("13700000055");
        send.performClick();
        assertTrue(toastSays("请将您的求助信息简单的描述一下"));
        // After four refused sends the form is still showing and no public_good row carries the
        // entered name.
        assertTrue(dialog.isShowing());
        assertNull(server.store.find("public_good", "name", "赵敏"));

        // The contribution count is taken before the donate attempt to prove that no row is added.
        int gifts = server.store.table("contribution").size();
        // The bean is passed as the helpData extra, so the donor screen opens without going
        // through the list.
        HelpPeopleActivity people = open(HelpPeopleActivity.class, new Intent().putExtra("helpData", helpData("安宁疗护病房陪伴计划")));
        click(people, R.id.click_help);
        View pop = popup().getContentView();
        pop.findViewById(R.id.edit_input_money).performClick(); // the typed amount replaces the preset
        pop.findViewById(R.id.text_help).performClick();
        // With no preset chosen and nothing typed, sending is refused, the popup stays open and
        // the contribution table keeps its size.
        assertTrue(toastSays("请选择或输入捐款金额"));
        assertTrue(popup().isShowing());
        assertEquals(gifts, server.store.table("contribution").size());
    }

    /**
     * Builds only the id and title the donor screen is given here. The id comes from the stored
     * campaign row.
     */
    private com.symevik.remes.ui.functions.bean.HelpBean.HelpData helpData(String title) {
        com.symevik.remes.ui.functions.bean.HelpBean.HelpData data = new com.symevik.remes.ui.functions.bean.HelpBean.HelpData();
        data.id = goodId(title);
        data.title = title;
        return data;
    }

    @Test
    public void aMemorialIsFoundByNameFromTheGalaxyTab() throws Exception {
        String owner = Screens.newUser("13700000006", "secret1");
        // Another user creates the memorial, so the searcher finds a memorial they do not own.
        Screens.call("/api/star/createStar", owner, "name", "周文清", "gender", "1", "epitaph", "温良一生",
                "dateOfBirth", "1931-05-02", "dateOfDeath", "2015-10-09", "placeOfBirth", "浙江省-杭州市-西湖区",
                "placeOfDeath", "杭州", "briefIntroduction", "一位老教师", "imgList", "[]", "status", "1");
        Screens.signIn("13700000007");
        MainActivity main = open(MainActivity.class);
        fragmentView(main, GalaxyFragment.class).findViewById(R.id.layout_search).performClick();
        GalaxySearchActivity search = next(main, GalaxySearchActivity.class);
        // Waiting for seeded content shows that the search screen has finished its first load
        // before the word is typed.
        assertTrue(shows(search, "张桂兰"));

        search(search, "周文清");
        assertTrue(found(search, "周文清"));
        // The result line is derived from the dates and place sent above: dateOfBirth 1931-05-02
        // and dateOfDeath 2015-10-09 give the years, and the three-part placeOfBirth is cut to its
        // first two parts without their suffixes.
        assertTrue(texts(search).contains("1931 - 2015    浙江-杭州"));
        // A successful search stores its word as the history string.
        assertEquals("周文清", SPHelper.getHistoryKeyWords());
        Screens.screenshot(search, "search_galaxy");
        tapRow(search.findViewById(R.id.layout_search_result), "周文清");
        // getNextStartedActivity removes the intent it returns. Its star_id must equal the id of
        // the stored galaxy row.
        Intent star = shadowOf(search).getNextStartedActivity();
        assertEquals(StarDetailActivity.class.getName(), star.getComponent().getClassName());
        assertEquals(String.valueOf(server.store.find("galaxy", "name", "周文清").get("id")), star.getStringExtra("star_id"));
    }

    @Test
    public void aStoryIsFoundByTappingAHotWordFromTheStoryTab() throws Exception {
        Screens.signIn("13700000008");
        MainActivity main = open(MainActivity.class);
        click(main, R.id.layout_story);
        fragmentView(main, StoryFragment.class).findViewById(R.id.layout_search).performClick();
        GalaxySearchActivity search = next(main, GalaxySearchActivity.class);
        assertTrue(shows(search, "清明"));
        // Tapping a hot word runs the search for that word without typing.
        tapRow(search.findViewById(R.id.hotWordsView), "清明");
        assertTrue(shows(search, "清明，写给父亲的信"));
        Screens.screenshot(search, "search_story");
        // The count is keyed by the search type used for stories in this class (2) joined with the
        // word. It is at least 1 because the tap ran a search.
        assertTrue(((Number) server.store.find("search_word", "key", "2/清明").get("count")).intValue() >= 1);

        tapRow(search.findViewById(R.id.layout_search_result), "清明，写给父亲的信");
        Intent story = shadowOf(search).getNextStartedActivity();
        assertEquals(StoryDetailActivity.class.getName(), story.getComponent().getClassName());
        // The story screen receives the whole result bean as storyData, and its story_id is
        // compared.
        assertEquals("4", ((StoryListBean.StoryData) story.getSerializableExtra("storyData")).story_id);
    }

    @Test
    public void aNewStorySearchShowsOnlyItsOwnResults() throws Exception {
        Screens.signIn("13700000013");
        GalaxySearchActivity search = open(GalaxySearchActivity.class, new Intent().putExtra("searchType", "2"));
        search(search, "清明");
        // A second word is searched before answers for the first arrive. After settling, only the
        // second word's results may show.
        search(search, "灯塔"); // before the first answers
        Screens.settle();
        assertTrue(shows(search, "守灯塔的人"));
        assertFalse(Screens.shown(search, search.findViewById(R.id.layout_search_result)).contains("清明，写给父亲的信"));
    }

    @Test
    public void searchNeedsAWordKeepsItsHistoryAndGuardsClosedMemorials() throws Exception {
        String owner = Screens.newUser("13700000009", "secret1");
        Screens.call("/api/star/createStar", owner, "name", "孙秀英", "dateOfBirth", "1940-01-01",
                "dateOfDeath", "2010-01-01", "placeOfBirth", "北京市", "briefIntroduction", "-", "status", "1");
        Map<String, Object> star = server.store.find("galaxy", "name", "孙秀英");
        // The owner sets read_type 3 on the memorial, which makes the searcher's tap below be
        // refused.
        Screens.call("/api/galaxy/setPermission", owner, "star_id", String.valueOf(star.get("id")), "read_type", "3");
        Screens.signIn("13700000010");
        GalaxySearchActivity search = open(GalaxySearchActivity.class, new Intent().putExtra("searchType", "1"));
        search(search, "");
        assertTrue(toastSays("请输入搜索关键字"));
        // An empty word only shows a toast, and the history panel stays hidden because nothing was
        // stored.
        assertEquals(View.GONE, search.findViewById(R.id.layout_history_search).getVisibility());

        search(search, "孙秀英");
        assertTrue(found(search, "孙秀英"));
        tapRow(search.findViewById(R.id.layout_search_result), "孙秀英");
        assertTrue(toastSays("抱歉，该馆主已设置不可查看"));
        // The refused tap starts no activity, so the queue of started intents is empty.
        assertNull(shadowOf(search).getNextStartedActivity());

        click(search, R.id.click_back);
        // Going back from the results shows the history panel again, now holding the searched
        // word.
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_history_search).getVisibility());
        click(search, R.id.click_clearHistory);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming in the dialog clears the stored history to an empty string and hides the
        // panel.
        dialog.findViewById(R.id.text_delete).performClick();
        assertEquals("", SPHelper.getHistoryKeyWords());
        assertEquals(View.GONE, search.findViewById(R.id.layout_history_search).getVisibility());
    }
}
