/*
 * Exercises the Mine tab and the settings screens under Robolectric against a stub server by
 * tapping views and typing text, then checking toasts, on-screen text and the records in the
 * server store. Screens are opened either directly or through tap, which records the intent that
 * started each child. back then replays that child's result code and data into its parent, since
 * Robolectric does not pass results between activities. mine signs in a new user and waits until
 * the Mine tab shows the default name. Other helpers answer popups and the camera and crop
 * intents. Tests that change the seeded version or the static verify interval put them back in
 * finally blocks.
 */
package com.symevik.remes;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import ch.ielse.view.SwitchView;

import com.symevik.remes.dialog.VersionUpdateDialog;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.server.MailServer;
import com.symevik.remes.server.StubServer;
import com.symevik.remes.ui.friend.FriendApplyActivity;
import com.symevik.remes.ui.galaxy.GalaxyCommentListActivity;
import com.symevik.remes.ui.mine.*;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.view.VerifyCodeViewRect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.symevik.remes.Screens.call;
import static com.symevik.remes.Screens.click;
import static com.symevik.remes.Screens.open;
import static com.symevik.remes.Screens.texts;
import static com.symevik.remes.Screens.toastSays;
import static com.symevik.remes.Screens.type;
import static com.symevik.remes.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Mine and settings: profile, personal homepage, mobile, password, email, linked accounts,
 * notification switches, about, cache, rating, feedback, real name, theme and messages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTest {
    /**
     * An 18-character identity number that the stub verification accepts; screens show it masked,
     * with only its first three and last four characters visible.
     */
    private static final String ID_OK = "11010519491231002X";
    /**
     * Stub backend for the current test; its store, SMS codes and mail are read directly to check
     * what the screens sent.
     */
    private StubServer server;
    /**
     * Maps each activity opened by tap to the intent that started it; back looks the child up
     * here, so back only works for screens opened through tap.
     */
    private final Map<Activity, Intent> openedBy = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        SPHelper.setFirstEnter(false); // past the first start: its guide popup on the main screen, due 1 s later on the clock each drawn frame moves, would cover the popups tapped here
    }

    @After
    public void tearDown() {
        Screens.stopRequests();
    }

    /**
     * Looks the view up by id in the parent screen and delegates to the overload that takes a
     * view.
     */
    private <T extends Activity> T tap(Activity from, int id, Class<T> screen) {
        return tap(from, from.findViewById(id), screen);
    }

    /** Taps a view and opens the screen it starts (waiting for a request to answer first). */
    private <T extends Activity> T tap(Activity from, View view, Class<T> screen) {
        // Clearing first means the intent peeked below can only come from this tap and not from an
        // earlier one.
        shadowOf(from).clearNextStartedActivities();
        view.performClick();
        // Polled because some taps start the next screen only after a request answers; the intent
        // is peeked, so it stays queued when Screens.next opens the screen.
        assertTrue("nothing started", waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = shadowOf(from).peekNextStartedActivity();
        T opened = Screens.next(from, screen);
        openedBy.put(opened, intent);
        return opened;
    }

    /** Hands a closed screen's result back to the screen that opened it. */
    private void back(Activity parent, Activity child) {
        // Settles before reading the child's result so a result set by a pending answer is
        // included, and again afterwards so the parent's reaction has finished.
        Screens.settle();
        // openedBy.get returns null for a child that was not opened through tap.
        shadowOf(parent).receiveResult(openedBy.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Screens.settle();
    }

    /** A view of the Mine tab. */
    private static View mineView(MainActivity main, int id) {
        // Searches the view of the Mine fragment among the main screen's fragments; fails with an
        // AssertionError when no such fragment is attached.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.symevik.remes.fragment.MineFragment) {
                return fragment.getView().findViewById(id);
            }
        }
        throw new AssertionError("no Mine tab");
    }

    /** The main screen on the Mine tab, signed in as a new user. */
    private MainActivity mine(String mobile) throws Exception {
        // A new user's default name is 用户 plus the last four digits: "13911000001".substring(7) is
        // "0001", so the tab is awaited until 用户0001 shows.
        Screens.signIn(mobile);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.layout_mine);
        assertTrue(waitFor(() -> texts(main).contains("用户" + mobile.substring(7))));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)); // the first-visit guide pops up
        Screens.settle(); // the main screen's own user-info answer lands too, before the test changes the user
        return main;
    }

    private Map<String, Object> user(String mobile) {
        // The user's record in the server store, looked up by mobile; tests read fields under the
        // keys the server uses.
        return server.store.find("user", "mobile", mobile);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void popup(int id) {
        // Taps a view in the most recently shown popup window, so the popup must be the one just
        // opened; it then settles so any request the choice made has answered.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
        Screens.settle();
    }

    /** The camera and then the crop app answer: the cropped picture is where the screen asked for it. */
    private static void photo(Activity a) throws Exception {
        // The camera intent must come first; it is answered with an empty intent, after which the
        // screen is expected to start the crop intent.
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(a).getNextStartedActivity();
        // The crop intent names its output file in EXTRA_OUTPUT; a 48 by 48 PNG is written there
        // before the crop result is sent, so the screen finds a picture to use.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            Bitmap picture = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xFFC08040);
            picture.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /**
     * The code view takes input through an inner edit text, so the code is set on that edit text.
     */
    private static void typeCode(Activity a, String code) {
        ((VerifyCodeViewRect) a.findViewById(R.id.code_view)).getEdit().setText(code);
    }

    @Test
    public void theAvatarTappedBeforeTheProfileHasArrivedOpensNothing() throws Exception {
        Screens.signIn("13900000099");
        MainActivity main = open(MainActivity.class);
        Screens.stopRequests(); // the profile has not arrived yet
        click(main, R.id.layout_mine);
        // With requests stopped the profile never arrives, and tapping the avatar must not show
        // the avatar dialog.
        mineView(main, R.id.image_avatar).performClick();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof com.symevik.remes.dialog.AvatarDialog));
    }

    @Test
    public void editProfileNameIntroGenderBirthdayAreaPublicAndAvatar() throws Exception {
        MainActivity main = mine("13911000001");
        // The name on the Mine tab opens the profile screen, which loads the default name from the
        // server before anything is edited.
        PersonalInfoActivity info = tap(main, mineView(main, R.id.text_name), PersonalInfoActivity.class);
        assertTrue(waitFor(() -> text(info, R.id.text_name).equals("用户0001")));
        UpdateNameActivity name = tap(info, R.id.text_name, UpdateNameActivity.class);
        type(name, R.id.edit_name, "林远");
        click(name, R.id.text_confirm);
        assertTrue(toastSays("姓名修改成功"));
        // The edit screens return results, so each one is handed back to the profile screen, which
        // then shows the new values.
        back(info, name);
        UpdateIntroActivity intro = tap(info, R.id.text_intro, UpdateIntroActivity.class);
        type(intro, R.id.edit_intro, "愿思念有处安放");
        click(intro, R.id.text_confirm);
        assertTrue(toastSays("简介添加成功"));
        back(info, intro);
        assertTrue(waitFor(() -> texts(info).containsAll(Arrays.asList("林远", "愿思念有处安放"))));

        click(info, R.id.text_sex);
        // Picks the woman option in the gender popup; the server stores it as gender 2.
        popup(R.id.text_woman);
        click(info, R.id.text_birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month index 4 is stored and shown as 5, without
        // zero padding, in the birthday string.
        date.updateDate(1990, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(info, R.id.text_area);
        // Confirms the area popup's default selection, which the server stores as a three-part
        // area string joined by hyphens.
        popup(R.id.text_ok);
        // Toggling the public switch makes the server store is_open as 2.
        click(info, R.id.switch_open);
        // Picture permission is granted before the avatar popup leads to the camera.
        Screens.grantPictures();
        click(info, R.id.image_avatar);
        popup(R.id.text_take_photo);
        photo(info);
        Map<String, Object> me = user("13911000001");
        // Waits until the avatar upload and the public switch have both reached the store before
        // the other fields are compared.
        assertTrue(waitFor(() -> !"".equals(me.get("avatr")) && "2".equals(me.get("is_open"))));
        assertEquals("愿思念有处安放", me.get("introduction"));
        assertEquals(Arrays.asList("林远", "2", "1990-5-20", "北京市-北京市-东城区"),
                Arrays.asList(me.get("name"), me.get("gender"), me.get("brithday"), me.get("area")));
        // The stored avatar URL must end with the key of a file uploaded to the stub server.
        assertTrue(server.store.files.keySet().stream().anyMatch(k -> ((String) me.get("avatr")).endsWith(k)));
        assertTrue(texts(info).containsAll(Arrays.asList("女", "1990-5-20", "北京市-北京市-东城区")));
        Screens.screenshot(info, "mine_profile");
    }

    @Test
    public void profileRejectsAnEmptyNameAndABirthdayInTheFuture() throws Exception {
        Screens.signIn("13911000002");
        // Opened directly with nothing typed, so confirming shows the empty-name toast.
        UpdateNameActivity name = open(UpdateNameActivity.class);
        click(name, R.id.text_confirm);
        assertTrue(toastSays("请输入您的姓名"));
        PersonalInfoActivity info = open(PersonalInfoActivity.class);
        assertTrue(waitFor(() -> text(info, R.id.text_name).equals("用户0002")));
        click(info, R.id.text_birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The first day of next year is always after today, so the date is rejected and the stored
        // birthday stays empty.
        date.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(toastSays("出生日期不能大于当前日期"));
        assertEquals("", user("13911000002").get("brithday"));
    }

    @Test
    public void ownHomepageListsMemorialsAndItsCoverIsUploadedThenReset() throws Exception {
        MainActivity main = mine("13911000011");
        // The memorial is created with the signed-in token, stored as the uid, so the homepage has
        // one entry to list.
        call("/api/star/createStar", SPHelper.getUid(), "name", "张桂英", "dateOfBirth", "1930-02-01", "dateOfDeath", "2010-03-04");
        PersonalCenterActivity center = tap(main, R.id.layout_edit, PersonalCenterActivity.class);
        assertTrue(waitFor(() -> {
            // Screens.layout runs inside the poll so the pager's lists are measured and bound
            // before their texts are read.
            Screens.layout(center);
            return texts(center).contains("张桂英");
        }));
        Screens.settle(); // the user's own info, which names the page
        // The own-page title and edit label are checked here; a visitor's page shows other labels,
        // as the messages test checks.
        assertEquals("我的主页", text(center, R.id.text_title));
        assertEquals("编辑资料", text(center, R.id.text_edit));

        Screens.grantPictures();
        click(center, R.id.rl_edit_bg);
        popup(R.id.text_take_photo);
        photo(center);
        Map<String, Object> me = user("13911000011");
        // The cover upload sets center_bg; choosing reset in the create popup sets it back to an
        // empty string.
        assertTrue(waitFor(() -> !"".equals(me.get("center_bg"))));
        Screens.settle();
        click(center, R.id.click_create);
        popup(R.id.text_reset_bg);
        assertTrue(waitFor(() -> "".equals(me.get("center_bg"))));
        ((android.support.v4.view.ViewPager) center.findViewById(R.id.view_pager_mine)).setCurrentItem(0, false);
        Screens.screenshot(center, "mine_homepage");
    }

    @Test
    public void changeTheMobileNumberWithAnSmsCode() throws Exception {
        Screens.signIn("13911000021");
        // The account screen shows this mobile masked, keeping the first three and last four
        // digits.
        SPHelper.setUsername("13911000021");
        SettingActivity setting = open(SettingActivity.class);
        AccountSafeActivity safe = tap(setting, R.id.click_skipToAccountSafe, AccountSafeActivity.class);
        assertEquals("139****0021", text(safe, R.id.text_mobile));
        ModifyMobileActivity modify = tap(safe, R.id.text_mobile, ModifyMobileActivity.class);
        type(modify, R.id.edit_new_mobile, "13911000022");
        // Sending the code starts the verify screen and finishes the entry screen; the stub server
        // keeps the SMS code per mobile, and that code is typed as if it had been received.
        ModifyMobileVerifyActivity verify = tap(modify, R.id.text_send_verify_code, ModifyMobileVerifyActivity.class);
        assertTrue(modify.isFinishing());
        typeCode(verify, server.store.smsCodes.get("13911000022"));
        Screens.screenshot(verify, "mine_mobile");
        click(verify, R.id.text_finish);
        assertTrue(toastSays("手机号码修改成功"));
        // A successful change updates the stored username, and the server record is now found
        // under the new mobile.
        assertEquals("13911000022", SPHelper.getUsername());
        assertNotNull(user("13911000022"));
    }

    @Test
    public void changeThePassword() throws Exception {
        Screens.signIn("13911000031");
        AccountSafeActivity safe = open(AccountSafeActivity.class);
        ModifyPasswordActivity pwd = tap(safe, R.id.click_skipToModifyPwd, ModifyPasswordActivity.class);
        type(pwd, R.id.edit_old_password, "secret1");
        type(pwd, R.id.edit_new_password, "secret2");
        type(pwd, R.id.edit_new_password_again, "secret2");
        // The confirm button is checked to be enabled once all three fields are filled.
        assertTrue(pwd.findViewById(R.id.text_confirm).isEnabled());
        Screens.screenshot(pwd, "mine_password");
        click(pwd, R.id.text_confirm);
        assertTrue(toastSays("密码修改成功"));
        assertEquals("secret2", user("13911000031").get("pwd"));
    }

    @Test
    public void passwordChecksLengthMatchAndTheOldPasswordOnTheServer() throws Exception {
        Screens.signIn("13911000032");
        ModifyPasswordActivity pwd = open(ModifyPasswordActivity.class);
        // Each row holds the old password, the new one, the repeat and the expected toast: a new
        // password that is too short, a mismatch, then a wrong old password that the server
        // rejects. All three fields are retyped every round.
        String[][] cases = {{"secret1", "abc", "abc", "新输入6-20位新密码"}, {"secret1", "secret2", "secret3", "两次新密码输入不一致"},
                {"wrong11", "secret2", "secret2", "原密码错误"}};
        for (String[] c : cases) {
            type(pwd, R.id.edit_old_password, c[0]);
            type(pwd, R.id.edit_new_password, c[1]);
            type(pwd, R.id.edit_new_password_again, c[2]);
            click(pwd, R.id.text_confirm);
            assertTrue(c[3], toastSays(c[3]));
        }
        // After all three failures the screen stays open and the stored password is unchanged.
        assertFalse(pwd.isFinishing());
        assertEquals("secret1", user("13911000032").get("pwd"));
    }

    @Test
    public void bindAnEmailWithTheCodeItWasMailed() throws Exception {
        Screens.signIn("13911000041");
        AccountSafeActivity safe = open(AccountSafeActivity.class);
        BindEmailActivity bind = tap(safe, R.id.text_email, BindEmailActivity.class);
        type(bind, R.id.edit_email, "lin@mail.example");
        BindEmailVerifyActivity verify = tap(bind, R.id.text_send_code, BindEmailVerifyActivity.class);
        // The stub mail server keeps sent mail; the code is the mail's whole body text.
        MailServer.Mail mail = server.mail.lastTo("lin@mail.example");
        assertEquals("Remes静夜思邮箱设置验证码", mail.subject());
        typeCode(verify, mail.text());
        Screens.screenshot(verify, "mine_email");
        click(verify, R.id.text_finish);
        // Success is shown in a dialog, which is dismissed before the results are handed back
        // through the bind screen to the account screen; the account screen then shows the email
        // as set.
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(texts(done.getWindow().getDecorView()).contains("邮箱设置成功!"));
        done.dismiss();
        back(bind, verify);
        back(safe, bind);
        assertEquals("已设置", text(safe, R.id.text_email));
    }

    @Test
    public void linkedAccountsShowTheBoundQqAccount() throws Exception {
        // Binds a mobile to a third-party openid: a code is requested first, then the bind call
        // returns a token in data, which is stored as the uid.
        call("/api/sms/user/bind", null, "mobile", "13911000051");
        String token = (String) call("/api/user/third/bindMobile", null, "mobile", "13911000051", "captcha",
                server.store.smsCodes.get("13911000051"), "device_type", "1", "pwd", "secret1", "openid", "QQOPENID5678").get("data");
        SPHelper.setUid(token);
        AccountSafeActivity safe = open(AccountSafeActivity.class);
        BindSocialAccountActivity social = tap(safe, R.id.click_skipToBindSocialAccount, BindSocialAccountActivity.class);
        // The linked account's name ends with the openid's last four characters; only that
        // account's switch is on and the other reads as unbound.
        assertTrue(waitFor(() -> text(social, R.id.text_qq_name).equals("用户5678")));
        assertTrue(((SwitchView) social.findViewById(R.id.switch_qq)).isOpened());
        assertEquals("未绑定", text(social, R.id.text_wx_name));
        assertFalse(((SwitchView) social.findViewById(R.id.switch_wx)).isOpened());
        Screens.screenshot(social, "mine_social");
    }

    @Test
    public void aSwitchedOffKindOfNoticeIsNoLongerMade() throws Exception {
        String owner = Screens.signIn("13911000061");
        call("/api/star/createStar", owner, "name", "陈秀兰");
        // The memorial's id is read from the store so the visitor can comment on it and praise it.
        String star = (String) server.store.find("galaxy", "name", "陈秀兰").get("id");
        String visitor = Screens.newUser("13911000062", "secret1");
        SettingActivity setting = open(SettingActivity.class);
        MessageSettingActivity switches = tap(setting, R.id.click_skipToMessageSetting, MessageSettingActivity.class);
        SwitchView comment = switches.findViewById(R.id.switch_galaxy_comment);
        // The switches take their state from the server, so the test waits for the comment switch
        // to show as on.
        assertTrue(waitFor(comment::isOpened));
        click(switches, R.id.switch_galaxy_comment);
        // Turning it off stores notice_open_6 as 2 for the owner, while the candle switch stays
        // on.
        assertTrue(waitFor(() -> "2".equals(user("13911000061").get("notice_open_6"))));
        Screens.settle();
        assertFalse(comment.isOpened());
        assertTrue(((SwitchView) switches.findViewById(R.id.switch_galaxy_candle)).isOpened());
        Screens.screenshot(switches, "mine_notice_switches");

        // A visitor comment, a visitor praise and the owner's own comment are sent; with comment
        // notices off, the owner ends up with exactly one notice, the praise.
        call("/api/galaxy/createCommet", visitor, "star_id", star, "content", "一路走好");
        call("/api/galaxy/createPraise", visitor, "star_id", star);
        call("/api/galaxy/createCommet", owner, "star_id", star, "content", "想念您");
        List<Map<String, Object>> notices = server.store.where("notice", n -> user("13911000061").get("id").equals(n.get("to_user_id")));
        assertEquals(1, notices.size());
        assertEquals("praise_star", notices.get(0).get("scene"));
    }

    @Test
    public void aboutUsChecksForAnUpdateAndOpensTheAgreements() throws Exception {
        SettingActivity setting = open(SettingActivity.class);
        AboutUsActivity about = tap(setting, R.id.click_skipToAboutUs, AboutUsActivity.class);
        // The installed version shows as V1.0; because the seed is not newer, the new-version
        // banner ends up hidden and the check reports the latest version.
        assertEquals("V1.0", text(about, R.id.text_version_info));
        assertTrue(waitFor(() -> about.findViewById(R.id.layout_new).getVisibility() == View.GONE));
        click(about, R.id.click_checkUpdate);
        assertTrue(toastSays("当前已是最新版本"));
        Screens.screenshot(about, "mine_about");
        tap(about, R.id.click_companyAgreement, PolicyActivity.class);

        @SuppressWarnings("unchecked")
        Map<String, Object> version = (Map<String, Object>) server.store.seed.get("version");
        Map<String, Object> saved = new HashMap<>(version);
        version.put("version_code", "2");
        version.put("version", "1.1");
        version.put("is_top", "1");
        try {
            AboutUsActivity newer = open(AboutUsActivity.class);
            Screens.settle(); // its version check (the layout shows the banner before it answers)
            assertEquals(View.VISIBLE, newer.findViewById(R.id.layout_new).getVisibility());
            click(newer, R.id.click_checkUpdate);
            // With a newer seed, checking shows the update dialog instead of the latest-version
            // toast.
            Dialog update = ShadowDialog.getLatestDialog();
            assertTrue(update instanceof VersionUpdateDialog);
            assertTrue(texts(update.getWindow().getDecorView()).contains("最新版: V1.1"));
        } finally {
            version.putAll(saved);
        }
    }

    @Test
    public void clearingTheCacheEmptiesTheCacheFolder() throws Exception {
        // A 4096-byte file in a subfolder of the cache dir, so the size shown starts above 0B and
        // clearing must also remove nested files.
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images/old.jpg");
        junk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[4096]);
        }
        SettingActivity setting = open(SettingActivity.class);
        assertNotEquals("0B", text(setting, R.id.text_cache_size));
        click(setting, R.id.click_cleanCache);
        assertTrue(toastSays("缓存清除完成"));
        assertEquals("0B", text(setting, R.id.text_cache_size));
        assertFalse(junk.exists());
        Screens.screenshot(setting, "mine_setting");
    }

    @Test
    public void rateTheAppWithStarsAndAComment() throws Exception {
        SettingActivity setting = open(SettingActivity.class);
        CommentAppActivity rate = tap(setting, R.id.click_commentUs, CommentAppActivity.class);
        ((RatingBar) rate.findViewById(R.id.star_rating_bar)).setRating(3);
        assertEquals(Arrays.asList("3.0分", "还行"), Arrays.asList(text(rate, R.id.text_score), text(rate, R.id.text_bar_desc)));
        click(rate, R.id.click_commit);
        assertTrue(toastSays("请输入评价内容"));
        type(rate, R.id.edit_comment_content, "界面安静，很好用");
        Screens.screenshot(rate, "mine_rate");
        click(rate, R.id.click_commit);
        assertTrue(toastSays("提交成功"));
        assertTrue(rate.isFinishing());
    }

    @Test
    public void feedbackIsStoredAndCanBeMailed() throws Exception {
        MainActivity main = mine("13911000071");
        FeedbackActivity feedback = tap(main, R.id.layout_help_and_feedback, FeedbackActivity.class);
        // An empty submit is refused with a toast before anything is sent.
        click(feedback, R.id.click_feedback_submit);
        assertTrue(toastSays("请输入您的反馈意见"));
        type(feedback, R.id.edit_feedback_content, "希望能导出纪念馆");
        type(feedback, R.id.edit_feedback_mobile, "13911000071");
        Screens.screenshot(feedback, "mine_feedback");
        click(feedback, R.id.click_feedback_submit);
        assertTrue(toastSays("提交成功"));
        // The feedback is found in the store by its content.
        assertNotNull(server.store.find("feedback", "content", "希望能导出纪念馆"));

        FeedbackActivity again = tap(main, R.id.layout_help_and_feedback, FeedbackActivity.class);
        // A new feedback screen leads to the email screen, which refuses to send an empty mail.
        SendEmailActivity mail = tap(again, R.id.image_email, SendEmailActivity.class);
        click(mail, R.id.rl_send);
        assertTrue(toastSays("请输入邮件内容"));
        type(mail, R.id.edit_content, "截图附后");
        click(mail, R.id.rl_send);
        assertTrue(toastSays("邮件已发送"));
        // The mail goes to the stub mail server's feedback address; once its result is handed
        // back, the feedback screen finishes too.
        assertEquals("截图附后", server.mail.lastTo("feedback@mailbox.example").text());
        back(again, mail);
        assertTrue(again.isFinishing());
    }

    @Test
    public void realNameVerificationPasses() throws Exception {
        MainActivity main = mine("13911000081");
        NameVerifyActivity verify = tap(main, R.id.layout_name_verify, NameVerifyActivity.class);
        // Settles so the status request has answered and the entry form is shown for an unverified
        // user.
        Screens.settle();
        assertEquals(View.VISIBLE, verify.findViewById(R.id.layout_verify_edit).getVisibility());
        type(verify, R.id.edit_name, "林远");
        type(verify, R.id.edit_verify_code, ID_OK);
        Screens.screenshot(verify, "mine_real_name");
        click(verify, R.id.text_submit);
        assertTrue(toastSays("提交成功"));
        assertTrue(verify.isFinishing());
        NameVerifyActivity done = tap(main, R.id.layout_name_verify, NameVerifyActivity.class);
        // Reopened, the screen shows the passed state with the number masked to its first three
        // and last four characters, and the stored identity status becomes 1.
        assertTrue(waitFor(() -> texts(done).containsAll(Arrays.asList("实名认证已通过", "林远", "110***********002X"))));
        Screens.settle();
        assertEquals("1", SPHelper.getIdentityStatus());
    }

    @Test
    public void realNameChecksItsFieldsAndAFailedReviewMustWaitBeforeResubmitting() throws Exception {
        Screens.signIn("13911000082");
        NameVerifyActivity verify = open(NameVerifyActivity.class);
        // Each row holds the name, the number and the expected toast: both empty, number empty,
        // then a ten-digit number where 18 digits are required.
        String[][] cases = {{"", "", "请输入您的真实姓名"}, {"林远", "", "请输入您的真实身份证号码"}, {"林远", "1101051949", "请输入18位身份证号码"}};
        for (String[] c : cases) {
            type(verify, R.id.edit_name, c[0]);
            type(verify, R.id.edit_verify_code, c[1]);
            click(verify, R.id.text_submit);
            assertTrue(c[2], toastSays(c[2]));
        }
        // An 18-digit number that the stub server records as failed, so the reopened screen shows
        // the failed state and identity_status ends as 3.
        type(verify, R.id.edit_verify_code, "110105194912310021");
        click(verify, R.id.text_submit);
        assertTrue(toastSays("提交成功"));
        NameVerifyActivity failed = open(NameVerifyActivity.class);
        assertTrue(waitFor(() -> texts(failed).containsAll(Arrays.asList("实名认证失败", "重新提交"))));
        // Resubmitting refills the previous number; submitting again fails and starts a wait, seen
        // as a positive VerifyInterval and a countdown on the button.
        click(failed, R.id.text_submit_again);
        assertEquals("110105194912310021", text(failed, R.id.edit_verify_code));
        try {
            click(failed, R.id.text_submit);
            assertTrue(toastSays("认证失败，请稍后重试"));
            assertTrue(ConfigManager.VerifyInterval > 0);
            assertTrue(text(failed, R.id.text_submit).endsWith("s后可重新提交"));
        } finally {
            // VerifyInterval is static, so it is reset to zero to keep the wait from carrying into
            // later tests.
            ConfigManager.VerifyInterval = 0;
        }
        assertEquals("3", user("13911000082").get("identity_status"));
    }

    @Test
    public void switchingTheThemeRecoloursTheScreensAlreadyOpen() throws Exception {
        MainActivity main = mine("13911000091");
        // The navigation bar starts in another colour; after the warm skin is used, the same view
        // object shows the warm colour, so the open main screen is recoloured in place.
        int warm = main.getColor(R.color.navigation_bg_warm);
        View navigation = main.findViewById(R.id.bv_bottomNavigation);
        assertNotEquals(warm, ((ColorDrawable) navigation.getBackground()).getColor());
        ThemeActivity theme = tap(main, R.id.layout_theme, ThemeActivity.class);
        ThemeScanActivity scan = tap(theme, R.id.click_warmSkin, ThemeScanActivity.class);
        assertTrue(texts(scan).containsAll(Arrays.asList("霞光黄", "立即使用")));
        Screens.screenshot(scan, "mine_theme");
        click(scan, R.id.layout_use_skin);
        // Theme tag 1 is stored for the warm skin; after the result returns, the theme list marks
        // the second skin and not the first.
        assertEquals(1, SPHelper.getThemeTag());
        assertEquals(warm, ((ColorDrawable) navigation.getBackground()).getColor());
        back(theme, scan);
        assertNotNull(((ImageView) theme.findViewById(R.id.skin_2_sel)).getDrawable());
        assertNull(((ImageView) theme.findViewById(R.id.skin_1_sel)).getDrawable());
    }

    @Test
    public void messagesListOtherUsersActionsAndSystemNoticesAndCanBeDeleted() throws Exception {
        // The owner gets a memorial and a passed real-name check, which yields the system notice;
        // the visitor, named through modifyInfo, comments on the memorial, which yields the action
        // notice.
        String owner = Screens.signIn("13911000101");
        call("/api/star/createStar", owner, "name", "张桂英");
        call("/api/user/checkCertification", owner, "name", "林远", "idNo", ID_OK);
        String star = (String) server.store.find("galaxy", "name", "张桂英").get("id");
        String visitor = Screens.newUser("13911000102", "secret1");
        call("/api/user/modifyInfo", visitor, "name", "李明", "gender", "1");
        call("/api/galaxy/createCommet", visitor, "star_id", star, "content", "永远怀念");

        // a pushed "system" message opens the messages screen
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup()
                .newIntent(new Intent().putExtra("type", "system")).get();
        // A relaunch intent with type system leads the launcher straight to the messages screen.
        MessageActivity messages = Screens.next(loading, MessageActivity.class);
        assertTrue(waitFor(() -> {
            // Lays the screen out on each poll so both lists are bound before their texts are
            // read.
            Screens.layout(messages);
            return texts(messages).containsAll(Arrays.asList("李明", "评论了纪念馆「张桂英」：永远怀念", "系统通知", "您的实名认证已通过"));
        }));
        Screens.screenshot(messages, "mine_messages");
        // The first fragment is taken as the list of other users' actions; its first row is the
        // visitor's comment.
        Fragment dynamic = messages.getSupportFragmentManager().getFragments().get(0);
        View row = ((RecyclerView) dynamic.getView().findViewById(R.id.recycler_message)).getChildAt(0);
        // Tapping the row opens the memorial's comment list, carrying its star_id.
        row.performClick();
        Intent comments = shadowOf(messages).getNextStartedActivity();
        assertEquals(GalaxyCommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(star, comments.getStringExtra("star_id"));

        // The row's avatar opens the visitor's homepage, whose edit button reads as a friend
        // request and starts the apply screen.
        row.findViewById(R.id.image_avatar).performClick();
        PersonalCenterActivity visitorPage = Screens.next(messages, PersonalCenterActivity.class);
        assertTrue(waitFor(() -> text(visitorPage, R.id.text_edit).equals("申请亲友")));
        assertEquals("他的主页", text(visitorPage, R.id.text_title));
        visitorPage.findViewById(R.id.text_edit).performClick();
        assertEquals(FriendApplyActivity.class.getName(), shadowOf(visitorPage).getNextStartedActivity().getComponent().getClassName());

        // Long-pressing and confirming delete removes the owner's type 2 notices from the store,
        // and the list then shows its empty view.
        row.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_delete).performClick();
        assertTrue(waitFor(() -> server.store.where("notice", n -> "2".equals(n.get("type"))
                && user("13911000101").get("id").equals(n.get("to_user_id"))).isEmpty()));
        assertTrue(waitFor(() -> dynamic.getView().findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE));
    }
}
