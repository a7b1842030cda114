/*
 * Robolectric tests drive the family-relation screens of the app against the stub server, with
 * NATIVE graphics so screenshots can be drawn. Users, friendships, memorials and gardens are made
 * first by posting straight to the server's paths; then the app is opened through Mine to the
 * relation hub. The helpers add relatives through the selection screen and hand its result back to
 * the hub by hand. Each test checks the toasts, the texts on screen and the rows in the server's
 * store. The server must exist before any call, because call posts to its url, and signIn must
 * come before openHub, which waits for a logged-in user.
 */
package com.symevik.remes;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.symevik.remes.server.StubServer;
import com.symevik.remes.ui.relation.RelationActivity;
import com.symevik.remes.ui.relation.RelationDetailActivity;
import com.symevik.remes.ui.relation.SelectionRelationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import static com.symevik.remes.Screens.call;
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
 * Family tree: the relation hub from Mine, picking relatives, a relative's memorials and gardens,
 * the tree itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RelationTest {
    /**
     * Set again for every test in setUp; the tests read its store to check what the app saved.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before any call, since call posts to this server's url.
        server = Screens.server();
    }

    @After
    public void tearDown() {
        Screens.stopRequests();
    }

    /** A user with a nickname, made through the server's handlers; returns the token. */
    static String user(String mobile, String name) throws IOException {
        // Every user made here gets the same password.
        String token = Screens.newUser(mobile, "secret1");
        call("/api/user/modifyInfo", token, "name", name);
        return token;
    }

    /**
     * Reads data.id from the info answer; the casts throw if the answer lacks that shape.
     */
    static String id(String token) throws IOException {
        return (String) ((Map<?, ?>) call("/api/user/info", token).get("data")).get("id");
    }

    /** b applies to a, a agrees. */
    @SuppressWarnings("unchecked")
    static void befriend(String a, String b) throws IOException {
        // The apply and the accept must come in this order; a then accepts the first apply in its
        // list with status "2", so an empty list throws.
        call("/api/contact/familyApply", b, "family_user_id", id(a), "content", "我是你的亲人");
        List<Map<String, Object>> applies = (List<Map<String, Object>>) call("/api/contact/familyApplyList", a).get("data");
        call("/api/contact/operateFamilyApply", a, "apply_id", (String) applies.get(0).get("id"), "apply_status", "2");
    }

    private static RelationActivity openHub() {
        MainActivity main = open(MainActivity.class);
        // Waits up to twenty seconds for a non-empty login user id before tapping Mine.
        assertTrue(waitFor(() -> !com.symevik.remes.utils.SPHelper.getLoginUserId().isEmpty()));
        click(main, R.id.layout_mine);
        click(main, R.id.layout_relation);
        RelationActivity hub = next(main, RelationActivity.class);
        // Waits until every request is answered and handled, so the hub's list has its data.
        Screens.settle();
        return hub;
    }

    static void toastIs(String text) {
        toastSays(text);
        // toastSays only waits and its result is not checked; the assertEquals is what fails,
        // showing the toast's actual text.
        assertEquals(text, Screens.toast());
    }

    /** Waits until the screen (laid out, so lists make their rows) shows the text, or stops showing it. */
    static boolean shows(android.app.Activity activity, String text, boolean expected) {
        // Lays the screen out on every round because lists make rows only after layout; with
        // expected false this waits until the text is gone.
        return waitFor(() -> {
            Screens.layout(activity);
            return texts(activity).contains(text) == expected;
        });
    }

    private static View cell(RelationActivity hub, int position) {
        Screens.layout(hub);
        RecyclerView list = hub.findViewById(R.id.recycler_relation);
        // Indexes the attached children, not adapter positions; the two agree only while the list
        // shows from its first row.
        return list.getChildAt(position);
    }

    /** Taps the add tile, picks the relation type and the friends named, and hands the choice back. */
    private static void addRelatives(RelationActivity hub, int type, String... names) {
        RecyclerView list = hub.findViewById(R.id.recycler_relation);
        // The last item of the adapter is the add tile.
        cell(hub, list.getAdapter().getItemCount() - 1).performClick();
        // Dialog items count from zero, so type 1 taps item 0 and type 2 taps item 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type - 1);
        SelectionRelationActivity select = next(hub, SelectionRelationActivity.class);
        for (String name : names) {
            assertTrue(shows(select, name, true));
            Screens.layout(select);
            tapText(select.getWindow().getDecorView(), name);
        }
        click(select, R.id.click_select);
        // The hub is not handed the result on its own, so the intent it started for a result and
        // the select screen's result intent are delivered to it here with the same code 1000.
        assertEquals(1000, shadowOf(select).getResultCode());
        shadowOf(hub).receiveResult(shadowOf(hub).getNextStartedActivityForResult().intent, 1000, shadowOf(select).getResultIntent());
    }

    /** Clicks the nearest clickable ancestor of the text view showing the text. */
    static void tapText(View root, String text) {
        View view = find(root, text);
        // Climbs to the nearest clickable ancestor; the text must be on screen, since find returns
        // null when no text view matches.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs what the click posted.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static View find(View root, String text) {
        // Searches depth-first and returns the first match in child order; contentEquals compares
        // characters, so styled text matches too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pickAParentAmongFriendsNameThemAndSeeTheirMemorialsGardensAndTree() throws Exception {
        String me = Screens.signIn("13711000001");
        call("/api/user/modifyInfo", me, "name", "林远");
        String mother = user("13711000002", "周慧");
        befriend(me, mother);
        // The memorial and garden belong to the mother, so they should appear once she is picked
        // on the hub.
        call("/api/star/createStar", mother, "name", "周老太爷", "dateOfBirth", "1920-01-01", "dateOfDeath", "1990-02-02",
                "placeOfBirth", "浙江省-杭州市-西湖区", "epitaph", "家风长存");
        call("/api/garden/create", mother, "content", "清明回乡扫墓", "imgList", "[]");

        RelationActivity hub = openHub();
        assertTrue(texts(hub).contains("我的纪念馆与花园"));
        addRelatives(hub, 1, "周慧");
        toastIs("添加成功");
        assertTrue(shows(hub, "周慧", true));
        // The store keeps values as strings, so type 1 is checked as "1".
        assertEquals("1", server.store.find("relation", "relation_user_id", id(mother)).get("type"));

        // 长按：修改称谓
        cell(hub, 1).performLongClick();
        // Item 0 of the long-press menu renames; item 1 deletes, as the second test uses.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.edit_relation)).setText("母亲");
        edit.findViewById(R.id.text_ok).performClick();
        assertTrue(shows(hub, "母亲", true));
        assertEquals("母亲", server.store.find("relation", "relation_user_id", id(mother)).get("salutation"));

        // 点选亲人：下方是她的纪念馆和花园
        cell(hub, 1).performClick();
        // Picking the relative swaps the heading from the user's own to her salutation.
        assertTrue(texts(hub).contains("母亲的纪念馆与花园"));
        assertTrue(shows(hub, "周老太爷", true));
        android.support.v4.view.ViewPager pager = hub.findViewById(R.id.view_pager);
        // Page 1 of the pager holds the gardens; page 0 shows the memorials.
        pager.setCurrentItem(1);
        assertTrue(shows(hub, "清明回乡扫墓", true));
        Screens.screenshot(hub, "relation");

        // 回到自己，看自己的族谱
        cell(hub, 0).performClick();
        assertTrue(texts(hub).contains("我的纪念馆与花园"));
        click(hub, R.id.text_genealogy);
        RelationDetailActivity tree = next(hub, RelationDetailActivity.class);
        // The tree screen is expected to show the mother's name in its text_father view.
        assertTrue(waitFor(() -> "周慧".contentEquals(((TextView) tree.findViewById(R.id.text_father)).getText())));
        Screens.screenshot(tree, "relation_tree");
    }

    @Test
    public void choosingRelativesKeepsToTheLimitsAndARelationCanBeDeleted() throws Exception {
        String me = Screens.signIn("13711000011");
        String[] names = {"安然", "白雪", "陈晨"};
        for (int i = 0; i < names.length; i++) {
            // Mobiles are built by appending the index: i=0 gives 13711000020.
            befriend(me, user("1371100002" + i, names[i]));
        }
        RelationActivity hub = openHub();
        RecyclerView list = hub.findViewById(R.id.recycler_relation);
        cell(hub, list.getAdapter().getItemCount() - 1).performClick();
        // Picks the second relation type, the one the toasts below limit to one person.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        SelectionRelationActivity select = next(hub, SelectionRelationActivity.class);
        assertTrue(shows(select, "陈晨", true));
        Screens.layout(select);
        // Submitting with nothing picked must leave the screen with a toast.
        click(select, R.id.click_select);
        toastIs("请选择至少一个亲友");
        tapText(select.getWindow().getDecorView(), "安然");
        tapText(select.getWindow().getDecorView(), "白雪");
        // The second pick is refused, so only 安然 stays chosen and only 安然 is added.
        toastIs("配偶最多选一个");
        Screens.screenshot(select, "relation_select");
        click(select, R.id.click_select);
        shadowOf(hub).receiveResult(shadowOf(hub).getNextStartedActivityForResult().intent, 1000, shadowOf(select).getResultIntent());
        assertTrue(shows(hub, "安然", true));

        // 配偶已有一位：不再进入选择页
        java.lang.reflect.Field data = RelationActivity.class.getDeclaredField("relationData");
        data.setAccessible(true);
        assertTrue(waitFor(() -> {
            try {
                com.symevik.remes.ui.relation.bean.RelationBean.RelationData d = (com.symevik.remes.ui.relation.bean.RelationBean.RelationData) data.get(hub);
                return d != null && d.spouse != null && !d.spouse.isEmpty();
            } catch (IllegalAccessException e) {
                return false;
            }
        }));
        cell(hub, list.getAdapter().getItemCount() - 1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // With one already present, the type is refused at the dialog and no select screen opens.
        toastIs("配偶最多添加一位");

        // 长按：删除关系
        cell(hub, 1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The delete item opens a confirm dialog whose text_delete view must be tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_delete).performClick();
        assertTrue(shows(hub, "安然", false));
        // Fetched outside the lambda because it makes a server call and may throw IOException.
        String myId = id(me);
        assertTrue(server.store.where("relation", r -> myId.equals(r.get("user_id"))).isEmpty());
    }
}
