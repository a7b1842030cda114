/*
 * Drives the garden post screens under Robolectric against the stub server. Certified users,
 * memorials and posts are seeded through handler calls; then the feed on the main screen, the post
 * detail, the comment screens and the add and edit screens are tapped, and the server's store is
 * checked. Helpers find fragments through nested fragment managers, switch the galaxy page to its
 * second tab, tap views in whichever popup showed last, and wait for a shown dialog by its
 * text_content. One test replaces the static OkHttp client inside OkHttpUtils with an interceptor
 * that holds back the first photo's upload until the second is answered. This checks that photo
 * order survives, and the client field is cleared again in finally. Each test uses its own fixed
 * phone numbers, and tearDown stops requests after every test.
 */
package com.symevik.remes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.symevik.remes.fragment.GalaxyFragment;
import com.symevik.remes.fragment.GardenFragment;
import com.symevik.remes.server.StubServer;
import com.symevik.remes.ui.functions.MyRemarkNewActivity;
import com.symevik.remes.ui.functions.fragment.RemarkGardenFragment;
import com.symevik.remes.ui.galaxy.ReportActivity;
import com.symevik.remes.ui.garden.AddGardenActivity;
import com.symevik.remes.ui.garden.EditGardenActivity;
import com.symevik.remes.ui.garden.GardenCommentActivity;
import com.symevik.remes.ui.garden.GardenCommentListActivity;
import com.symevik.remes.ui.garden.GardenDetailActivity;
import com.symevik.remes.ui.garden.GardenPictureDetailActivity;
import com.symevik.remes.ui.mine.NameVerifyActivity;
import com.symevik.remes.ui.mine.PersonalCenterActivity;
import com.symevik.remes.ui.mine.fragment.MyCreateGardenListFragment;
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

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import static com.symevik.remes.Screens.popup;
import static com.symevik.remes.Screens.row;
import static com.symevik.remes.Screens.shown;
import static com.symevik.remes.Screens.call;
import static com.symevik.remes.Screens.click;
import static com.symevik.remes.Screens.next;
import static com.symevik.remes.Screens.open;
import static com.symevik.remes.Screens.texts;
import static com.symevik.remes.Screens.toastSays;
import static com.symevik.remes.Screens.type;
import static com.symevik.remes.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gardens: browse the feed (candle, collect, share, report, photos), open a post and comment,
 * create a post from the "+" panel, edit a post or a draft.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GardenTest {
    /**
     * The stub server whose store the tests seed and check; it is taken again from Screens in each
     * setUp.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        SPHelper.setFirstEnter(false); // past the first start: its guide popup on the main screen, due 1 s later on the clock each drawn frame moves, would cover the popups tapped here
        SPHelper.setScreenWidth(720); // as the launcher stores it at start; lists size their rows from it
    }

    @After
    public void tearDown() {
        // Runs after each test, pass or fail, so requests a test started are stopped before the
        // next one begins.
        Screens.stopRequests();
    }

    /** A new user with a nickname, really named through the server's own certification handler. */
    private static String verifiedUser(String mobile, String name) throws Exception {
        // The same name goes to both the nickname change and the certification call, so the feed
        // shows the name the user was certified under.
        String token = Screens.newUser(mobile, "secret1");
        call("/api/user/modifyInfo", token, "name", name);
        call("/api/user/checkCertification", token, "name", name, "idNo", "11010519491231002X");
        return token;
    }

    private String memorial(String token, String name) throws Exception {
        // Only the name and status 1 are sent. The memorial is then found by name, and the last
        // match is taken as the one just created.
        call("/api/star/createStar", token, "name", name, "status", "1");
        List<Map<String, Object>> mine = server.store.where("galaxy", g -> name.equals(g.get("name")));
        return String.valueOf(mine.get(mine.size() - 1).get("id"));
    }

    private Map<String, Object> post(String token, String content, String starId, String photo) throws Exception {
        // Permission 1 and status 2 make a published post; the draft test below expects status 1
        // for a draft. imgList is a JSON array holding the one photo URL, or an empty array.
        call("/api/garden/create", token, "content", content, "star_id", starId, "permission", "1", "status", "2",
                "imgList", photo == null ? "[]" : "[\"" + photo + "\"]");
        // Tests read this map again later, wait for its fields to change, and compare it by
        // identity after deletion, so they treat it as the store's own row.
        return server.store.find("garden", "content", content);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            // The search is depth-first in the manager's fragment order and returns the first
            // instance of the type, or null when none exists anywhere in the tree.
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // Only fragments that are added are searched for children; the others are skipped.
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The main screen on the garden tab of the galaxy page. */
    private static GardenFragment openFeed(MainActivity main) {
        GalaxyFragment galaxy = find(main.getSupportFragmentManager(), GalaxyFragment.class);
        ((TabLayout) galaxy.getView().findViewById(R.id.indicator_galaxy)).getTabAt(1).select();
        // The garden fragment is looked up after tab 1 is selected.
        return find(main.getSupportFragmentManager(), GardenFragment.class);
    }


    /** Taps a view in the popup the app showed last, once that popup is the one holding it. */
    private static void tapIn(int id) {
        // Polls until the latest popup holds the id, because right after a tap the latest popup
        // may still be an earlier one without that view.
        assertTrue("no popup holds the view", waitFor(() -> popup().getContentView().findViewById(id) != null));
        popup().getContentView().findViewById(id).performClick();
        // Runs the work the tap posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Once the answers have landed, runs the main looper with the clock moving (delayed posts, animations). */
    private static void later() {
        Screens.settle();
        // The extra second of clock time lets delayed posts and animations run, for example before
        // a toast is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The shown dialog whose text says the given words, or null. */
    private static Dialog dialogSaying(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView content = d.findViewById(R.id.text_content);
            // A dialog matches only while it is showing, has a text_content view, and shows
            // exactly the given text; the first match in the shadow's list is returned.
            if (d.isShowing() && content != null && text.contentEquals(content.getText())) {
                return d;
            }
        }
        return null;
    }

    private static Dialog waitForDialog(String text) {
        // The dialog is looked up once more after the wait so the caller gets the matching
        // instance, for example to tap its buttons.
        assertTrue("no dialog saying " + text, waitFor(() -> dialogSaying(text) != null));
        return dialogSaying(text);
    }

    @Test
    public void theFeedShowsPostsAndAUserLightsACandleCollectsSharesReportsAndOpensAPhoto() throws Exception {
        String author = verifiedUser("15691000001", "周岚");
        String star = memorial(author, "周伯年");
        Map<String, Object> garden = post(author, "父亲走后的第一个春天", star, "http://127.0.0.1/files/spring.png");
        String gid = String.valueOf(garden.get("id"));
        // Signs in a second user, so the feed is seen by someone other than the author.
        Screens.signIn("15691000002");

        MainActivity main = open(MainActivity.class);
        GardenFragment feed = openFeed(main);
        assertTrue(waitFor(() -> shown(main, feed.getView()).contains("父亲走后的第一个春天")));
        View item = row(main, feed.recycler_garden, 1);
        // The post is the row at adapter position 1. It shows the author's name, the memorial line
        // and counts that start at 0.
        assertTrue(texts(item).containsAll(List.of("周岚", "发布于 周伯年 的纪念馆", "0")));
        Screens.screenshot(main, "garden_feed");

        item.findViewById(R.id.layout_candle).performClick();
        // Waits for the candle row in the store before advancing the clock, so the toast and the
        // count of 1 are checked after the answer has landed.
        assertTrue(waitFor(() -> server.store.where("candle", c -> gid.equals(c.get("target_id"))).size() == 1));
        later();
        assertTrue(toastSays("点烛成功"));
        assertEquals("1", ((TextView) row(main, feed.recycler_garden, 1).findViewById(R.id.text_candle_number)).getText().toString());

        // layout_option opens the options popup: layout_garden_moving collects the post, which is
        // stored with type garden, and layout_garden_remark opens reporting.
        row(main, feed.recycler_garden, 1).findViewById(R.id.layout_option).performClick();
        tapIn(R.id.layout_garden_moving);
        assertTrue(toastSays("已添加收藏"));
        assertEquals(1, server.store.where("moving", m -> "garden".equals(m.get("type")) && gid.equals(m.get("target_id"))).size());
        assertTrue(waitFor(() -> shown(main, feed.getView()).contains("父亲走后的第一个春天"))); // collecting reloads the feed

        // layout_flower opens the share popup: layout_link copies GardenFragment.share_url, and
        // layout_qq raises the post's shares to 1, which the row then shows in text_flower_number.
        row(main, feed.recycler_garden, 1).findViewById(R.id.layout_flower).performClick();
        tapIn(R.id.layout_link);
        android.content.ClipboardManager clip = (android.content.ClipboardManager) main.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals(GardenFragment.share_url, clip.getPrimaryClip().getItemAt(0).getText().toString());
        row(main, feed.recycler_garden, 1).findViewById(R.id.layout_flower).performClick();
        tapIn(R.id.layout_qq);
        assertTrue(toastSays("分享成功"));
        assertTrue(waitFor(() -> "1".equals(String.valueOf(server.store.find("garden", "id", gid).get("shares")))));
        assertTrue(waitFor(() -> shown(main, feed.getView()).contains("父亲走后的第一个春天") // sharing reloads it too
                && "1".equals(((TextView) row(main, feed.recycler_garden, 1).findViewById(R.id.text_flower_number)).getText().toString())));

        row(main, feed.recycler_garden, 1).findViewById(R.id.layout_option).performClick();
        tapIn(R.id.layout_garden_remark);
        ReportActivity report = next(main, ReportActivity.class);
        assertEquals(gid, report.getIntent().getStringExtra("garden_id"));

        // image_desc_1 opens the picture screen with the post's one photo URL as the imageList
        // extra.
        row(main, feed.recycler_garden, 1).findViewById(R.id.image_desc_1).performClick();
        GardenPictureDetailActivity pictures = next(main, GardenPictureDetailActivity.class);
        assertEquals(List.of("http://127.0.0.1/files/spring.png"), pictures.getIntent().getSerializableExtra("imageList"));

        // Tapping the avatar opens the author's personal center. Tapping the candle there, as the
        // same signed-in user, puts out the candle lit earlier, so the stored count returns to 0.
        row(main, feed.recycler_garden, 1).findViewById(R.id.image).performClick();
        PersonalCenterActivity center = next(main, PersonalCenterActivity.class);
        MyCreateGardenListFragment gardens = find(center.getSupportFragmentManager(), MyCreateGardenListFragment.class);
        assertTrue(waitFor(() -> shown(center, gardens.getView()).contains("父亲走后的第一个春天")));
        row(center, gardens.getView().findViewById(R.id.recycler_moving), 0).findViewById(R.id.layout_candle).performClick();
        assertTrue(toastSays("已取消"));
        assertEquals("0", String.valueOf(server.store.find("garden", "id", gid).get("candles")));
    }

    @Test
    public void aUserOpensAPostCommentsPraisesACommentAndSeesTheFullList() throws Exception {
        String author = verifiedUser("15691000011", "沈青");
        String star = memorial(author, "沈外公");
        // read_type 3 on the memorial makes the detail refuse entry to it with a no-permission
        // toast, while the post itself still shows.
        call("/api/galaxy/setPermission", author, "star_id", star, "read_type", "3");
        Map<String, Object> garden = post(author, "外公的小院又开满了月季", star, null);
        Screens.signIn("15691000012");
        MainActivity main = open(MainActivity.class);
        GardenFragment feed = openFeed(main);
        assertTrue(waitFor(() -> shown(main, feed.getView()).contains("外公的小院又开满了月季")));
        row(main, feed.recycler_garden, 1).performClick();
        GardenDetailActivity detail = next(main, GardenDetailActivity.class);
        assertTrue(waitFor(() -> shown(detail).contains("（0）")));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.text_no_comment).getVisibility());
        click(detail, R.id.click_enterGalaxy);
        assertTrue(toastSays("暂无权限查看该纪念馆"));
        click(detail, R.id.click_candleOption);
        // The candle count is read from the map post() returned, which changes once the server
        // records the candle.
        assertTrue(waitFor(() -> "1".equals(String.valueOf(garden.get("candles")))));

        click(detail, R.id.text_comment_number);
        // The intent is taken and opened explicitly, and kept so its result can later be delivered
        // back to the detail.
        Intent toComment = shadowOf(detail).getNextStartedActivity();
        GardenCommentActivity comment = Screens.open(GardenCommentActivity.class, toComment);
        type(comment, R.id.edit_comment, "月季开得真好");
        click(comment, R.id.layout_confirm);
        assertTrue(toastSays("留言添加成功"));
        assertEquals(1000, shadowOf(comment).getResultCode());
        // Result code 1000 makes the detail reload, so the new comment shows and the count changes
        // from (0) to (1).
        shadowOf(detail).receiveResult(toComment, 1000, null);
        assertTrue(waitFor(() -> shown(detail).containsAll(List.of("月季开得真好", "（1）"))));
        Screens.screenshot(detail, "garden_detail");

        RecyclerView comments = detail.findViewById(R.id.recycler_comment);
        row(detail, comments, 0).findViewById(R.id.layout_zan).performClick();
        // The stored uid is the session token, so the signed-in user's id comes from the user row
        // that token maps to.
        Object me = server.store.userByToken(SPHelper.getUid()).get("id");
        assertTrue(waitFor(() -> server.store.where("praise", p -> me.equals(p.get("user_id"))).size() == 1));
        assertTrue(waitFor(() -> "1".equals(((TextView) row(detail, comments, 0).findViewById(R.id.text_zan_num)).getText().toString())));

        click(detail, R.id.click_skipToCommentList);
        GardenCommentListActivity list = next(detail, GardenCommentListActivity.class);
        assertTrue(waitFor(() -> shown(list).contains("月季开得真好")));
    }

    @Test
    public void aVerifiedUserPostsWithAPhotoAndAMemorialFromThePlusPanelAndTheFeedShowsIt() throws Exception {
        String token = verifiedUser("15691000021", "陆远");
        // Stores the token as uid, so MainActivity starts as this certified user.
        SPHelper.setUid(token);
        memorial(token, "陆母");
        Screens.grantPictures();

        // A controller is kept instead of using open() so the screen can be paused and resumed
        // later to make the feed reload.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        // Waits until the app has stored identity status "1" from the server, so the plus panel
        // lets the certified user create a post.
        assertTrue(waitFor(() -> "1".equals(SPHelper.getIdentityStatus())));
        GardenFragment feed = openFeed(main);
        click(main, R.id.layout_add);
        click(main, R.id.layout_garden_add);
        AddGardenActivity add = next(main, AddGardenActivity.class);
        Screens.settle();

        type(add, R.id.edit_garden_content, "又梦见妈妈包的饺子");
        click(add, R.id.click_selectGalaxy);
        RecyclerView galaxies = popup().getContentView().findViewById(R.id.pop_recycler_galaxy);
        // The popup's list is measured and laid out directly so row 0, the user's only memorial,
        // has a view to tap.
        galaxies.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        galaxies.layout(0, 0, 720, galaxies.getMeasuredHeight());
        galaxies.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_galaxy_item).performClick();
        assertEquals("陆母", ((TextView) add.findViewById(R.id.text_sub_1)).getText().toString());

        pickPhoto(add, 40, 30);
        // After one pick the grid holds 2 items: the photo and the plus tile that pickPhoto taps.
        assertEquals(2, ((RecyclerView) add.findViewById(R.id.recycler_pic)).getAdapter().getItemCount());

        click(add, R.id.click_confirmCreate);
        Dialog done = waitForDialog("发布成功");
        Map<String, Object> garden = server.store.find("garden", "content", "又梦见妈妈包的饺子");
        assertEquals("2", garden.get("status"));
        assertEquals(1, ((List<?>) garden.get("photo_url")).size());
        String url = String.valueOf(((List<?>) garden.get("photo_url")).get(0));
        // The upload is stored under the last path segment of the post's photo URL, so the URL is
        // cut after its last slash to find the file.
        assertTrue(server.store.files.containsKey(url.substring(url.lastIndexOf('/') + 1)));

        done.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the success dialog finishes the add screen.
        assertTrue(add.isFinishing());
        // Pausing and resuming the main screen is what makes the feed reload and show the new post
        // with its memorial line.
        screen.pause().resume(); // back on the main screen, the feed reloads
        assertTrue(waitFor(() -> shown(main, feed.getView()).containsAll(List.of("又梦见妈妈包的饺子", "发布于 陆母 的纪念馆"))));
    }

    /** Picks a photo of the given size from the gallery into the post's grid, at the plus tile. */
    private static void pickPhoto(AddGardenActivity add, int width, int height) throws Exception {
        RecyclerView pics = add.findViewById(R.id.recycler_pic);
        // The plus tile is always the grid's last item, so its position is the item count minus 1.
        row(add, pics, pics.getAdapter().getItemCount() - 1).findViewById(R.id.image).performClick();
        tapIn(R.id.text_select_gallery);
        Intent pick = shadowOf(add).getNextStartedActivity();
        // Choosing the gallery must start a picker with ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Writes a real PNG of the given size into the app's external files directory, so the
        // upload has bytes to decode. The widths later tell the two photos apart.
        File photo = new File(add.getExternalFilesDir(null), width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns RESULT_OK with the file's Uri as if the picker had chosen it.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    @Test
    public void aPostPublishedWithTwoPhotosKeepsBothInOrderWhenTheFirstUploadAnswersLast() throws Exception {
        SPHelper.setUid(verifiedUser("15691000061", "江月"));
        Screens.grantPictures();
        AddGardenActivity add = open(AddGardenActivity.class);
        Screens.settle();
        type(add, R.id.edit_garden_content, "两张老照片");
        pickPhoto(add, 40, 30);
        pickPhoto(add, 20, 50);
        java.lang.reflect.Field names = AddGardenActivity.class.getDeclaredField("photoFileNameList");
        names.setAccessible(true);
        // Reads the screen's private list of photo file names; the first name plus ".png" is what
        // the first photo's upload body contains.
        String firstPhoto = ((List<?>) names.get(add)).get(0) + ".png";
        java.lang.reflect.Field client = com.zhy.http.okhttp.OkHttpUtils.class.getDeclaredField("client");
        client.setAccessible(true);
        java.util.concurrent.CountDownLatch secondAnswered = new java.util.concurrent.CountDownLatch(1);
        // The static client inside OkHttpUtils is replaced. A request whose body contains the
        // first photo's name waits for the latch before proceeding. Any other request proceeds and
        // then counts the latch down, so the first upload is answered after the second.
        client.set(null, new okhttp3.OkHttpClient.Builder().addInterceptor(chain -> {
            okio.Buffer body = new okio.Buffer();
            chain.request().body().writeTo(body);
            if (body.readUtf8().contains(firstPhoto)) {
                try {
                    // After 20 s without the second answer, the first upload proceeds anyway.
                    secondAnswered.await(20, java.util.concurrent.TimeUnit.SECONDS); // the first photo's upload answers after the second's
                } catch (InterruptedException ignored) {
                }
                return chain.proceed(chain.request());
            }
            okhttp3.Response second = chain.proceed(chain.request());
            secondAnswered.countDown();
            return second;
        }).build());
        try {
            click(add, R.id.click_confirmCreate);
            waitForDialog("发布成功");
        } finally {
            // Clears the client field whether or not the success dialog came, so the replaced
            // client does not outlive this test.
            client.set(null, null);
        }
        List<?> urls = (List<?>) server.store.find("garden", "content", "两张老照片").get("photo_url");
        assertEquals(2, urls.size());
        int[] widths = new int[2];
        for (int i = 0; i < 2; i++) {
            String url = String.valueOf(urls.get(i));
            byte[] png = server.store.files.get(url.substring(url.lastIndexOf('/') + 1));
            // Decodes each stored PNG by its URL's file name. Widths 40 then 20 show the URLs keep
            // the order the photos were picked, even though the first upload answered last.
            widths[i] = android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length).getWidth();
        }
        assertEquals(40, widths[0]);
        assertEquals(20, widths[1]);
    }

    @Test
    public void creatingAPostNeedsLoginVerificationAndText() throws Exception {
        // This user is signed in but not certified, so the plus panel shows the certification
        // dialog, whose text_ok starts NameVerifyActivity.
        Object me = server.store.userByToken(Screens.signIn("15691000031")).get("id");
        MainActivity main = open(MainActivity.class);
        Screens.settle();
        click(main, R.id.layout_add);
        click(main, R.id.layout_garden_add);
        waitForDialog("抱歉，您还未实名认证，暂不能创建纪念馆").findViewById(R.id.text_ok).performClick();
        next(main, NameVerifyActivity.class);

        AddGardenActivity add = open(AddGardenActivity.class);
        // Both publish and save-as-draft must refuse an empty post, and no garden row for this
        // user may exist afterwards.
        click(add, R.id.click_confirmCreate);
        assertTrue(toastSays("请输入您的思念"));
        click(add, R.id.click_confirmCaoGao);
        assertTrue(toastSays("请输入您的思念"));
        assertTrue(server.store.where("garden", g -> true).stream().noneMatch(g -> me.equals(g.get("user_id"))));

        GardenCommentActivity comment = open(GardenCommentActivity.class, new Intent().putExtra("garden_id", "1"));
        click(comment, R.id.layout_confirm);
        assertTrue(toastSays("请输入留言内容"));

        // With an empty uid the plus button itself shows the login dialog, before the panel opens.
        SPHelper.setUid("");
        MainActivity visitor = open(MainActivity.class);
        click(visitor, R.id.layout_add);
        waitForDialog("还未登录，请先去登录");
    }

    @Test
    public void theAuthorEditsAPostFromItsDetailAndDeletesIt() throws Exception {
        String token = verifiedUser("15691000041", "韩笑");
        SPHelper.setUid(token);
        // An empty star_id makes a post tied to no memorial.
        Map<String, Object> garden = post(token, "给奶奶的信", "", null);
        MainActivity main = open(MainActivity.class);
        GardenFragment feed = openFeed(main);
        assertTrue(waitFor(() -> shown(main, feed.getView()).contains("给奶奶的信")));
        row(main, feed.recycler_garden, 1).performClick();
        GardenDetailActivity detail = next(main, GardenDetailActivity.class);
        assertTrue(waitFor(() -> shown(detail).contains("给奶奶的信")));

        click(detail, R.id.click_doOption);
        tapIn(R.id.layout_garden_edit);
        Intent toEdit = shadowOf(detail).getNextStartedActivity();
        EditGardenActivity edit = Screens.open(EditGardenActivity.class, toEdit);
        assertTrue(waitFor(() -> "给奶奶的信".equals(((TextView) edit.findViewById(R.id.edit_garden_content)).getText().toString())));
        // When a published post is edited, the save-as-draft view text_caogao is hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.text_caogao).getVisibility());
        Screens.screenshot(edit, "garden_edit");
        // Clearing the text must be refused on text_fabu the same way as on the add screen.
        type(edit, R.id.edit_garden_content, "");
        click(edit, R.id.text_fabu);
        assertTrue(toastSays("请输入您的思念"));
        type(edit, R.id.edit_garden_content, "给奶奶的第二封信");
        click(edit, R.id.click_scanPermissionSetting);
        // Choosing text_relation_can_scan in the permission popup stores permission "2" when the
        // post is sent, along with the new text.
        tapIn(R.id.text_relation_can_scan);
        click(edit, R.id.text_fabu);
        Dialog edited = waitForDialog("编辑成功");
        assertEquals("给奶奶的第二封信", garden.get("content"));
        assertEquals("2", garden.get("permission"));
        edited.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The edit screen finishes with result 1000; delivering that to the detail makes it show
        // the new text.
        assertEquals(1000, shadowOf(edit).getResultCode());
        shadowOf(detail).receiveResult(toEdit, 1000, null);
        assertTrue(waitFor(() -> shown(detail).contains("给奶奶的第二封信")));

        click(detail, R.id.click_doOption);
        tapIn(R.id.layout_garden_delete);
        // Confirming text_delete in the dialog finishes the detail and removes the post's row,
        // which is checked by identity against the map post() returned.
        waitForDialog("确定删除该花园吗？").findViewById(R.id.text_delete).performClick();
        assertTrue(waitFor(detail::isFinishing));
        assertTrue(server.store.where("garden", g -> g == garden).isEmpty());
    }

    @Test
    public void aDraftIsKeptOutOfTheFeedAndPublishedFromTheDraftList() throws Exception {
        String token = verifiedUser("15691000051", "程雨");
        SPHelper.setUid(token);
        AddGardenActivity add = open(AddGardenActivity.class);
        type(add, R.id.edit_garden_content, "还没写完的话");
        click(add, R.id.click_confirmCaoGao);
        waitForDialog("保存成功");
        Map<String, Object> draft = server.store.find("garden", "content", "还没写完的话");
        // A draft is saved with status 1 and is missing from the public list fetched without a
        // token; only the first 10 entries, from offset 1, are checked.
        assertEquals("1", draft.get("status"));
        assertTrue(((List<?>) call("/api/garden/getList", null, "offset", "1", "limit", "10").get("data")).stream()
                .noneMatch(g -> "还没写完的话".equals(((Map<?, ?>) g).get("content"))));

        MyRemarkNewActivity drafts = open(MyRemarkNewActivity.class);
        assertTrue(waitFor(() -> shown(drafts).contains("还没写完的话")));
        // The draft is tapped through the RemarkGardenFragment's list, since the draft screen
        // holds it inside a fragment.
        RecyclerView list = find(drafts.getSupportFragmentManager(), RemarkGardenFragment.class).getView().findViewById(R.id.recycler_remark);
        row(drafts, list, 0).performClick();
        EditGardenActivity edit = next(drafts, EditGardenActivity.class);
        assertTrue(waitFor(() -> "还没写完的话".equals(((TextView) edit.findViewById(R.id.edit_garden_content)).getText().toString())));
        // For a draft, text_fabu reads as a publish button.
        assertEquals("发布", ((TextView) edit.findViewById(R.id.text_fabu)).getText().toString());
        click(edit, R.id.text_fabu);
        waitForDialog("发布成功");
        // Publishing the draft changes the same row's status from 1 to 2, so the public list now
        // includes it.
        assertEquals("2", draft.get("status"));
        assertTrue(((List<?>) call("/api/garden/getList", null, "offset", "1", "limit", "10").get("data")).stream()
                .anyMatch(g -> "还没写完的话".equals(((Map<?, ?>) g).get("content"))));
    }
}
