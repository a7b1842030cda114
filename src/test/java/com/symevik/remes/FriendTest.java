/*
 * Robolectric tests that drive the friend screens against a stub server and check both what the
 * screens show and the rows the server stores. Each test first signs a user in and seeds other
 * users, friendships, applications or posts through server calls, then opens screens through the
 * Screens helpers and taps views by id or by the text of a list row. Screens that were started for
 * a result get that result handed back by hand, so the screen that launched them refreshes. The
 * server field and the SPHelper values set in setUp are shared by all the steps of a test; signIn
 * must run before any screen opens, because it stores the user the screens read.
 */
package com.symevik.remes;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.king.zxing.util.CodeUtils;
import com.symevik.remes.server.StubServer;
import com.symevik.remes.ui.friend.AddFriendActivity;
import com.symevik.remes.ui.friend.ContactActivity;
import com.symevik.remes.ui.friend.CustomCaptureActivity;
import com.symevik.remes.ui.friend.FriendApplyActivity;
import com.symevik.remes.ui.friend.FriendApplyDetailActivity;
import com.symevik.remes.ui.friend.FriendApplyListActivity;
import com.symevik.remes.ui.friend.MyFriendDynamicActivity;
import com.symevik.remes.ui.friend.MyFriendListActivity;
import com.symevik.remes.ui.friend.SearchFriendActivity;
import com.symevik.remes.ui.friend.TwoCodeActivity;
import com.symevik.remes.utils.SPHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import static com.symevik.remes.RelationTest.befriend;
import static com.symevik.remes.RelationTest.find;
import static com.symevik.remes.RelationTest.id;
import static com.symevik.remes.RelationTest.shows;
import static com.symevik.remes.RelationTest.toastIs;
import static com.symevik.remes.RelationTest.user;
import static com.symevik.remes.Screens.call;
import static com.symevik.remes.Screens.click;
import static com.symevik.remes.Screens.next;
import static com.symevik.remes.Screens.open;
import static com.symevik.remes.Screens.texts;
import static com.symevik.remes.Screens.type;
import static com.symevik.remes.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Friends: the friend list with its letters, search and apply, phone contacts, applications,
 * the friends' feed, my QR code and adding a friend by scanning one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendTest {
    /**
     * Stub server from Screens.server(); tests read its store to check what the app's requests
     * wrote.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        SPHelper.setFirstEnter(false); // past the first start: its guide popup on the main screen, due 1 s later on the clock each drawn frame moves, would cover the popups tapped here
        SPHelper.setScreenWidth(720); // the launcher stores it
    }

    @After
    public void tearDown() {
        Screens.stopRequests();
    }

    /** Signs the app in as a new user with a nickname (and the mobile and id the login screens store); returns the token. */
    private static String signIn(String mobile, String name) throws Exception {
        String token = Screens.signIn(mobile);
        // The nickname is set through the API before any screen opens, so other users' searches,
        // lists and dialogs show it.
        call("/api/user/modifyInfo", token, "name", name);
        SPHelper.setUsername(mobile);
        SPHelper.setLoginUserId(id(token));
        return token;
    }

    /** The main screen on the Friend tab. */
    private static MainActivity friendTab() {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.layout_friend);
        return main;
    }

    /** Friend tab, "+", 添加亲友. */
    private static AddFriendActivity addFriend() {
        MainActivity main = friendTab();
        click(main, R.id.layout_friend_add);
        // The "+" button opens a popup window rather than a screen; the latest popup is the one it
        // just showed, and its item is clicked through the popup's content view.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.layout_add_friend).performClick();
        // Returns the AddFriendActivity that the main screen started.
        return next(main, AddFriendActivity.class);
    }

    /** The view with the given id in the list row that shows the text. */
    private static View inRow(Activity activity, String text, int id) {
        // Lays the screen out first, so the list has built its rows before the text is searched
        // for.
        Screens.layout(activity);
        View view = find(activity.getWindow().getDecorView(), text);
        // Climbs from the view that shows the text to the nearest ancestor holding the id, which
        // is that text's own row; for example, "李雷" climbs to the row whose text_delete deletes
        // 李雷, not to another row's. If no ancestor holds the id, the climb runs past the window
        // root and throws instead of returning null.
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    private static boolean isFriend(String a, String b) throws Exception {
        // Reads the friendship straight from the stub server's store by user id, not through any
        // screen.
        return com.symevik.remes.server.FriendApi.isFriend(Screens.server().store, id(a), id(b));
    }

    @Test
    public void myFriendsAreListedByLetterAndOneCanBeDeleted() throws Exception {
        String me = signIn("13712000001", "林远");
        String wang = user("13712000002", "王芳");
        String li = user("13712000003", "李雷");
        befriend(me, wang);
        befriend(me, li);

        MainActivity main = friendTab();
        click(main, R.id.layout_my_friend);
        MyFriendListActivity list = next(main, MyFriendListActivity.class);
        assertTrue(shows(list, "王芳", true));
        // Friends are grouped under letter headers: 李雷 under "L" and 王芳 under "W".
        assertTrue(texts(list).containsAll(java.util.Arrays.asList("L", "李雷", "W")));
        Screens.screenshot(list, "friend_list");

        // Deleting asks for confirmation first; the dialog names the friend.
        inRow(list, "李雷", R.id.text_delete).performClick();
        TextView ask = ShadowDialog.getLatestDialog().findViewById(R.id.text_content);
        assertEquals("确认删除亲友「李雷」吗？", ask.getText().toString());
        // The dialog's confirm button uses the same id, text_delete, as the row's button.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_delete).performClick();
        assertTrue(shows(list, "李雷", false));
        // Only the deleted friendship is gone; the other stays.
        assertFalse(isFriend(me, li));
        assertTrue(isFriend(me, wang));
    }

    @Test
    public void searchAUserAndSendAFriendApplication() throws Exception {
        String me = signIn("13712000011", "林远");
        String zhao = user("13712000012", "赵敏");

        AddFriendActivity add = addFriend();
        click(add, R.id.layout_search);
        SearchFriendActivity search = next(add, SearchFriendActivity.class);
        type(search, R.id.edit_search_key, "赵敏");
        ((TextView) search.findViewById(R.id.edit_search_key)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(shows(search, "添加", true));
        Screens.screenshot(search, "friend_search");
        inRow(search, "赵敏", R.id.text_add_friend).performClick();
        FriendApplyActivity apply = next(search, FriendApplyActivity.class);

        // Applying with empty verification text is rejected with a toast.
        click(apply, R.id.rl_apply);
        toastIs("请输入验证信息");
        type(apply, R.id.edit_apply_content, "我是林远");
        click(apply, R.id.rl_apply);
        toastIs("申请已提交，等待亲友验证");
        // A successful application finishes the form with result code 1000.
        assertEquals(1000, shadowOf(apply).getResultCode());
        // In family_apply, user_id holds the applicant and family_user_id holds the user applied
        // to.
        assertEquals("我是林远", server.store.find("family_apply", "user_id", id(me)).get("content"));
        assertEquals(id(zhao), server.store.find("family_apply", "user_id", id(me)).get("family_user_id"));

        // The search screen started the form for a result; handing result 1000 back makes the row
        // change to "等待验证".
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent, 1000, null);
        assertTrue(shows(search, "等待验证", true));
    }

    @Test
    public void phoneContactsOfferToAddUsersAndInviteTheOthers() throws Exception {
        String me = signIn("13712000021", "林远");
        String qian = user("13712000022", "钱钟");
        // Fake phone contacts with only a name and a number column; the numbers carry spaces, a
        // +86 prefix and dashes, as typed into a phone book.
        MatrixCursor rows = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER});
        rows.addRow(new Object[]{"钱老师", "137 1200 0022"});
        rows.addRow(new Object[]{"孙阿姨", "+86 137-1200-0029"});
        // The provider returns the same cursor for every query and ignores its arguments.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                return rows;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        // Granting the permission up front lets the contacts screen read the provider without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        AddFriendActivity add = addFriend();
        click(add, R.id.layout_contact);
        ContactActivity contacts = next(add, ContactActivity.class);
        // The contact whose number, with spaces removed, belongs to a registered user shows that
        // user's nickname.
        assertTrue(shows(contacts, "昵称：钱钟", true));
        // The other contact is not registered: its number is shown as 13712000029, without +86 or
        // dashes, with an invite button.
        assertTrue(texts(contacts).containsAll(java.util.Arrays.asList("钱老师", "添加", "孙阿姨", "（13712000029）", "邀请")));
        Screens.screenshot(contacts, "friend_contacts");

        // Inviting a contact who is not registered stores a recommend row keyed by the bare
        // number, with the inviter's id.
        inRow(contacts, "孙阿姨", R.id.text_invite).performClick();
        toastIs("邀请成功");
        assertTrue(shows(contacts, "已邀请", true));
        assertEquals(id(me), server.store.find("recommend", "mobile", "13712000029").get("user_id"));

        // For a registered contact the same text_invite view reads "添加" and opens the application
        // form for that user's id.
        inRow(contacts, "钱老师", R.id.text_invite).performClick();
        FriendApplyActivity apply = next(contacts, FriendApplyActivity.class);
        assertEquals(id(qian), apply.getIntent().getStringExtra("friendId"));
    }

    @Test
    public void agreeToAFriendApplicationFromItsDetail() throws Exception {
        String me = signIn("13712000031", "林远");
        String zhou = user("13712000032", "周杰");
        // 周杰 applies to me through the API before the app shows anything.
        call("/api/contact/familyApply", zhou, "family_user_id", id(me), "content", "我是你表哥");

        MainActivity main = friendTab();
        // The Friend tab's badge counts pending applications, here one.
        assertTrue(waitFor(() -> "1".contentEquals(((TextView) main.findViewById(R.id.text_friend_apply)).getText())));
        click(main, R.id.layout_my_friend);
        MyFriendListActivity friends = next(main, MyFriendListActivity.class);
        click(friends, R.id.layout_friend_apply);
        FriendApplyListActivity applies = next(friends, FriendApplyListActivity.class);
        assertTrue(shows(applies, "我是你表哥", true));
        assertTrue(texts(applies).containsAll(java.util.Arrays.asList("周杰", "同意")));
        Screens.screenshot(applies, "friend_applies");

        // Tapping the row, not its button, opens the application's detail.
        inRow(applies, "周杰", R.id.layout_apply).performClick();
        FriendApplyDetailActivity detail = next(applies, FriendApplyDetailActivity.class);
        assertEquals("我是你表哥", ((TextView) detail.findViewById(R.id.text_content)).getText().toString());
        click(detail, R.id.click_agreeAdd);
        // Agreeing finishes the detail with result code 1000 once the request returns.
        assertTrue(waitFor(() -> shadowOf(detail).getResultCode() == 1000));
        assertTrue(isFriend(me, zhou));
        // Handing that result back to the list makes the row read "已添加".
        shadowOf(applies).receiveResult(shadowOf(applies).getNextStartedActivityForResult().intent, 1000, null);
        assertTrue(shows(applies, "已添加", true));
    }

    @Test
    public void applicationsCanBeRefusedAgreedInTheListDeletedAndCleared() throws Exception {
        String me = signIn("13712000041", "林远");
        String[] names = {"吴一", "郑二", "冯三"};
        String[] tokens = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            // Numbers end in 2, 3 and 4 (i + 2), giving 13712000042 to 13712000044; the contents
            // are 你好0 to 你好2.
            tokens[i] = user("1371200004" + (i + 2), names[i]);
            call("/api/contact/familyApply", tokens[i], "family_user_id", id(me), "content", "你好" + i);
        }
        // The list is opened directly, without going through the main screen.
        FriendApplyListActivity applies = open(FriendApplyListActivity.class);
        assertTrue(shows(applies, "吴一", true));

        inRow(applies, "吴一", R.id.layout_apply).performClick();
        FriendApplyDetailActivity detail = next(applies, FriendApplyDetailActivity.class);
        // Refusing also ends with result 1000; after it is passed back, the row reads "已拒绝".
        click(detail, R.id.click_refuseAdd);
        assertTrue(waitFor(() -> shadowOf(detail).getResultCode() == 1000));
        shadowOf(applies).receiveResult(shadowOf(applies).getNextStartedActivityForResult().intent, 1000, null);
        assertTrue(shows(applies, "已拒绝", true));

        // The row's option button agrees in place, without the detail screen.
        inRow(applies, "郑二", R.id.text_option).performClick();
        assertTrue(shows(applies, "已添加", true));
        assertTrue(isFriend(me, tokens[1]));
        inRow(applies, "郑二", R.id.text_option).performClick(); // the label of a handled application is no button
        Screens.settle();
        // Tapping the handled label shows no "该申请已处理" toast.
        assertNotEquals("该申请已处理", Screens.toast());

        // Deleting one application goes through the same confirm dialog as deleting a friend.
        inRow(applies, "冯三", R.id.text_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_delete).performClick();
        assertTrue(shows(applies, "冯三", false));

        // Clearing asks for confirmation in a dialog whose button reads "清空".
        click(applies, R.id.layout_clear);
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.text_delete);
        assertEquals("清空", confirm.getText().toString());
        confirm.performClick();
        assertTrue(shows(applies, "郑二", false));
        // Once the list is empty, the clear button is hidden.
        assertEquals(View.GONE, applies.findViewById(R.id.layout_clear).getVisibility());
        String myId = id(me);
        // Clearing removes from the store every application to me, the refused and agreed ones
        // included.
        assertTrue(server.store.where("family_apply", r -> myId.equals(r.get("family_user_id"))).isEmpty());
    }

    @Test
    public void friendsMemorialsAndGardensShowInTheFeedAndTakeACandle() throws Exception {
        String me = signIn("13712000051", "林远");
        String sun = user("13712000052", "孙丽");
        befriend(me, sun);
        // One memorial and one garden post by a friend; the feed lists both.
        call("/api/star/createStar", sun, "name", "孙老先生", "dateOfBirth", "1930-05-01", "dateOfDeath", "2001-03-02",
                "placeOfBirth", "江苏省-南京市-玄武区", "epitaph", "善良一生");
        call("/api/garden/create", sun, "content", "今天去看望了父亲", "imgList", "[]");

        MainActivity main = friendTab();
        // The feed badge counts both items, giving 2.
        assertTrue(waitFor(() -> "2".contentEquals(((TextView) main.findViewById(R.id.text_dynamic_num)).getText())));
        Screens.screenshot(main, "friend_tab");
        click(main, R.id.layout_friend_dynamic);
        MyFriendDynamicActivity feed = next(main, MyFriendDynamicActivity.class);
        assertTrue(shows(feed, "今天去看望了父亲", true));
        assertTrue(texts(feed).contains("孙老先生"));
        Screens.screenshot(feed, "friend_feed");

        // The candle button in the garden post's row lights a candle for that post.
        inRow(feed, "今天去看望了父亲", R.id.layout_candle).performClick();
        String gardenId = (String) server.store.find("garden", "content", "今天去看望了父亲").get("id");
        // The candle is stored with the garden post's id as its target.
        assertTrue(waitFor(() -> server.store.find("candle", "target_id", gardenId) != null));
        Screens.settle();
        // The main looper is moved on 600 ms before the toast is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        toastIs("点烛成功");
    }

    @Test
    public void myQrCodeCarriesMyLinkAndScanningItLeadsToAFriendApplication() throws Exception {
        String me = signIn("13712000061", "林远");
        MainActivity main = open(MainActivity.class);
        click(main, R.id.layout_mine);
        click(main, R.id.image_two_code);
        TwoCodeActivity code = next(main, TwoCodeActivity.class);
        ImageView image = code.findViewById(R.id.image_two_code);
        // The code image is 193 dp wide, converted to pixels for this screen.
        int side = com.symevik.remes.utils.DensityUtil.dip2px(code, 193);
        // Waits until the image holds a bitmap of the full width, that is, until the code has been
        // drawn.
        assertTrue(waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == side));
        Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
        String link = CodeUtils.parseQRCode(qr);
        // The '#' is removed before parsing; a '#' ahead of the query would make the query part of
        // the fragment, and getQueryParameter would not find uid.
        assertEquals(id(me), Uri.parse(link.replace("#", "")).getQueryParameter("uid"));
        Screens.screenshot(code, "friend_qr");
        // The code is saved as a PNG file so that the scanner's image pick can be answered with a
        // file Uri.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        qr.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        java.nio.file.Files.write(png.toPath(), bytes.toByteArray());

        // 扫自己的码
        click(code, R.id.click_scan);
        CustomCaptureActivity scan = next(code, CustomCaptureActivity.class);
        // The scanner reads a picked image instead of the camera; the test answers the pick with
        // OK and the PNG's Uri.
        click(scan, R.id.text_pick_image);
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new android.content.Intent().setData(Uri.fromFile(png)));
        // Scanning one's own code is refused with a toast.
        toastIs("不能添加自己为亲友");

        // 另一位用户扫码：申请加我为亲友
        String other = signIn("13712000062", "韩梅");
        AddFriendActivity add = addFriend();
        click(add, R.id.layout_scan);
        CustomCaptureActivity scan2 = next(add, CustomCaptureActivity.class);
        click(scan2, R.id.text_pick_image);
        shadowOf(scan2).receiveResult(shadowOf(scan2).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new android.content.Intent().setData(Uri.fromFile(png)));
        // Scanning another user's code opens the application form for that user.
        FriendApplyActivity apply = next(scan2, FriendApplyActivity.class);
        type(apply, R.id.edit_apply_content, "我是韩梅");
        click(apply, R.id.rl_apply);
        toastIs("申请已提交，等待亲友验证");
        // The stored application runs from the scanner (韩梅) to the code's owner.
        assertEquals(id(me), server.store.find("family_apply", "user_id", id(other)).get("family_user_id"));
    }
}
