/*
 * Exercises the diary flows under Robolectric with native graphics: diaries kept in the app's
 * SQLite store with a picture and a voice clip, footprints left by viewing stars and stories,
 * drafts, and collections. Each is checked on screen and in the stub server's store or in
 * DatabaseUtils. setUp resets the DatabaseUtils singleton, points external storage at the
 * recordings folder's parent and grants storage and microphone permissions. Screens are mostly
 * reached as a user would, through the Mine tab via mineEntry and fromMine, and the static helpers
 * lay out screens, find fragments and popups, read texts and confirm dialogs.
 */
package com.symevik.remes;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.rich.view.RichEditText;
import com.symevik.remes.server.StubServer;
import com.symevik.remes.sqlite.DatabaseUtils;
import com.symevik.remes.ui.functions.CalendarActivity;
import com.symevik.remes.ui.functions.DiaryDetailActivity;
import com.symevik.remes.ui.functions.EditDiaryActivity;
import com.symevik.remes.ui.functions.MyFootActivity;
import com.symevik.remes.ui.functions.MyMovingNewActivity;
import com.symevik.remes.ui.functions.MyRemarkNewActivity;
import com.symevik.remes.ui.functions.RecordSelfActivity;
import com.symevik.remes.ui.functions.bean.DiaryBean;
import com.symevik.remes.ui.functions.fragment.FootGalaxyFragment;
import com.symevik.remes.ui.functions.fragment.FootStoryFragment;
import com.symevik.remes.ui.functions.fragment.MovingGardenFragment;
import com.symevik.remes.ui.functions.fragment.MovingStoryFragment;
import com.symevik.remes.ui.functions.fragment.RemarkGardenFragment;
import com.symevik.remes.ui.functions.fragment.RemarkMemoryFragment;
import com.symevik.remes.ui.galaxy.StarDetailActivity;
import com.symevik.remes.ui.galaxy.fragment.MyMovingGalaxyListFragment;
import com.symevik.remes.ui.garden.EditGardenActivity;
import com.symevik.remes.ui.story.StoryDetailNewActivity;
import com.symevik.remes.utils.SPHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.symevik.remes.Screens.click;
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
 * The diary (SQLite on the phone, picture, voice), footprints, drafts and collections.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiaryTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        for (String name : new String[]{"instance", "helper"}) { // the diary store is a static singleton: open this test's own database
            // The field names must match DatabaseUtils' private statics, or getDeclaredField
            // throws NoSuchFieldException and every test fails in setUp.
            java.lang.reflect.Field field = DatabaseUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The phone: its storage holds the recordings folder the app's config names; the player reads each clip as 4 s
        ShadowEnvironment.setExternalStorageDirectory(new File(ConfigManager.mRecordPath).getParentFile().toPath());
        // MediaInfo(4000, 0) gives every source a 4000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // Both permissions are granted up front, so the app's permission checks pass for storage
        // and recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        Screens.stopRequests();
    }

    /** Starts the app with a stored token and taps a Mine entry; returns what it started. */
    private static Intent mineEntry(int entry) {
        // Marks the app as already entered before LoadingActivity opens; a tap on
        // layout_loading_detail is then expected to start MainActivity.
        SPHelper.setFirstEnter(false);
        LoadingActivity loading = open(LoadingActivity.class);
        click(loading, R.id.layout_loading_detail);
        MainActivity main = next(loading, MainActivity.class);
        // The Mine tab is used only after a login user id has been stored.
        assertTrue(waitFor(() -> !SPHelper.getLoginUserId().isEmpty()));
        click(main, R.id.layout_mine);
        fragment(main, com.symevik.remes.fragment.MineFragment.class).getView().findViewById(entry).performClick();
        // Returns the started intent instead of an activity, so callers can check its target
        // before opening it.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Fails the test when the Mine entry started a different screen; otherwise it opens that
     * screen with the same intent and extras.
     */
    private static <T extends Activity> T fromMine(int entry, Class<T> screen) {
        Intent intent = mineEntry(entry);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        // Returns the first attached fragment of the type and fails the test when none is
        // attached.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (F) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Lays the screen out (so lists make rows) until the view shows all the texts. */
    private static boolean shows(Activity activity, View view, String... wanted) {
        // Layout runs inside each poll because RecyclerView creates rows only during layout, and
        // server data may arrive between polls.
        return waitFor(() -> {
            Screens.layout(activity);
            return texts(view).containsAll(Arrays.asList(wanted));
        });
    }

    private static boolean shows(Activity activity, String... wanted) {
        return shows(activity, activity.getWindow().getDecorView(), wanted);
    }

    /** The id of the row the user of the token made with the given field value (tests share one server). */
    private String idOf(String table, String token, String key, String value) {
        Object me = server.store.userByToken(token).get("id");
        // Takes the first row of that user whose key equals value, so rows from other tests on the
        // shared server are excluded by user_id; an empty match throws IndexOutOfBoundsException.
        return (String) server.store.where(table, r -> me.equals(r.get("user_id")) && value.equals(r.get(key))).get(0).get("id");
    }

    private static View row(Activity activity, View parent, int recycler, int index) {
        // Laid out first so the RecyclerView has children; the index counts attached child views,
        // not adapter positions.
        Screens.layout(activity);
        return ((RecyclerView) parent.findViewById(recycler)).getChildAt(index);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text_content);
    }

    private static void confirm() {
        // text_delete is the confirming button in the app's dialogs; idling the main looper runs
        // the work the click posted.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_delete).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The content of the popup a screen keeps in the given field (other screens' guides may show later). */
    private static View popup(Object owner, String field) throws Exception {
        // Read by reflection from the named field; the popup must be showing, or the test fails.
        PopupWindow window = (PopupWindow) getField(owner, field);
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    private static File photo() throws Exception {
        // Writes a small solid-colour PNG to the cache dir for the album pick to return.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "grandma.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 60));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens the editor from the diary screen, writes a text and saves it. */
    private static void writeDiary(RecordSelfActivity self, String words) {
        click(self, R.id.click_goEdit);
        // The editor is opened with the exact intent the diary screen asked for, and result 1000
        // is passed back by hand, because the two activities are created separately.
        ShadowActivity.IntentForResult toEdit = shadowOf(self).getNextStartedActivityForResult();
        EditDiaryActivity edit = open(EditDiaryActivity.class, toEdit.intent);
        Screens.type(edit, R.id.rich_text, words);
        click(edit, R.id.click_save);
        // 1000 is the result code the editor sets after a save.
        assertEquals(1000, shadowOf(edit).getResultCode());
        shadowOf(self).receiveResult(toEdit.intent, 1000, null);
    }

    @Test
    public void aDiaryIsWrittenWithAPictureAndAVoiceSavedInSqliteAndReadBack() throws Exception {
        Screens.signIn("13720000001");
        RecordSelfActivity self = fromMine(R.id.layout_self, RecordSelfActivity.class);
        // The day's motto is fetched with today's date in yyyy-MM-dd form, so its title can be
        // expected next to the empty-diary message.
        Map<?, ?> motto = (Map<?, ?>) Screens.call("/api/system/diary_motto/getOneByDate", null,
                "datetime", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())).get("data");
        assertTrue(shows(self, (String) motto.get("title"), "还没有日记，写下今天的思念吧"));

        click(self, R.id.click_goEdit);
        ShadowActivity.IntentForResult toEdit = shadowOf(self).getNextStartedActivityForResult();
        EditDiaryActivity edit = open(EditDiaryActivity.class, toEdit.intent);
        RichEditText rich = edit.findViewById(R.id.rich_text);
        rich.setText("今天去看了外婆。");
        // The cursor is moved to the end, so the picture is inserted after the text.
        rich.setSelection(rich.length());
        click(edit, R.id.image_pic);
        ShadowActivity.IntentForResult toAlbum = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, toAlbum.intent.getAction());
        File photo = photo();
        // The album result carries a file Uri for the PNG; afterwards the text must hold exactly
        // one ImageSpan.
        shadowOf(edit).receiveResult(toAlbum.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(1, rich.getText().getSpans(0, rich.length(), ImageSpan.class).length);

        click(edit, R.id.image_record);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layout_record_control).getVisibility());
        click(edit, R.id.image_record_status);
        assertEquals("正在录制", text(edit.getWindow().getDecorView(), R.id.text_record_status));
        // The recorder is read from the editor's private mr field to check its state and settings:
        // microphone source, AMR_WB format, and a file in the audio folder of external storage.
        java.lang.reflect.Field field = EditDiaryActivity.class.getDeclaredField("mr");
        field.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(edit));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.AMR_WB, recorder.getOutputFormat());
        File audio = new File(recorder.getOutputPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "audio"), audio.getParentFile());
        click(edit, R.id.image_record_status);
        assertEquals("录制完成", text(edit.getWindow().getDecorView(), R.id.text_record_status));
        // Stopping releases the recorder and shows the clip's top bar.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layout_record_top).getVisibility());
        Screens.screenshot(edit, "edit_diary");
        click(edit, R.id.click_save);
        assertTrue(toastSays("保存成功"));
        assertEquals(1000, shadowOf(edit).getResultCode());

        List<DiaryBean> stored = DatabaseUtils.getInstance().getAllDiary();
        assertEquals(1, stored.size());
        // The content is saved as HTML: the text, two br tags, then an img tag with the photo
        // path. The clip is stored by file name only.
        assertTrue(stored.get(0).content.startsWith("今天去看了外婆。<br><br><img src=\"" + photo.getPath() + "\">"));
        assertEquals(audio.getName(), stored.get(0).record);

        shadowOf(self).receiveResult(toEdit.intent, 1000, null);
        View list = self.findViewById(R.id.recycler_title_diary);
        // The diary's month number indexes R.array.number_ch to build the month label the list
        // header must end with.
        String month = self.getResources().getStringArray(R.array.number_ch)[Integer.parseInt(stored.get(0).month)] + "月";
        assertTrue(shows(self, "今天去看了外婆。"));
        assertTrue(texts(list).stream().anyMatch(t -> t.endsWith("年" + month)));
        Screens.screenshot(self, "record_self");

        // Rows are nested: the first title row holds its own recycler_diary list, and that list's
        // first row is the diary.
        View diaryRow = row(self, row(self, list, R.id.recycler_title_diary, 0), R.id.recycler_diary, 0);
        diaryRow.performClick();
        DiaryDetailActivity detail = open(DiaryDetailActivity.class, shadowOf(self).getNextStartedActivityForResult().intent);
        assertTrue(waitFor(() -> text(detail.getWindow().getDecorView(), R.id.edit_diary_detail).startsWith("今天去看了外婆。")));
        RichEditText read = detail.findViewById(R.id.edit_diary_detail);
        assertEquals(1, read.getText().getSpans(0, read.length(), ImageSpan.class).length);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_record_top).getVisibility());
        Screens.screenshot(detail, "diary_detail");
    }

    @Test
    public void theEditorChecksContentAndTheRecordingAndBackAsksBeforeLeaving() throws Exception {
        Screens.signIn("13720000002");
        RecordSelfActivity self = fromMine(R.id.layout_self, RecordSelfActivity.class);
        click(self, R.id.click_goEdit);
        EditDiaryActivity edit = open(EditDiaryActivity.class, shadowOf(self).getNextStartedActivityForResult().intent);
        View root = edit.getWindow().getDecorView();
        // Saving with no content is refused with a toast.
        click(edit, R.id.click_save);
        assertTrue(toastSays("请添加日记内容"));

        Screens.type(edit, R.id.rich_text, "想念");
        click(edit, R.id.image_record);
        click(edit, R.id.image_record_status);
        // Saving while recording is refused; stopping afterwards leaves the file named by
        // recordFileName in ConfigManager.mRecordPath.
        click(edit, R.id.click_save);
        assertTrue(toastSays("正在录音，请结束录音后再保存"));
        click(edit, R.id.image_record_status);
        File audio = new File(ConfigManager.mRecordPath, ((String) getField(edit, "recordFileName")));
        assertTrue(audio.isFile());

        // Recording again while a clip exists asks to delete it first; confirming removes the file
        // and resets the record controls.
        click(edit, R.id.image_record_status);
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("请将原有录音删除后重新录制", text(again.getWindow().getDecorView(), R.id.text_content));
        assertEquals("直接删除", text(again.getWindow().getDecorView(), R.id.text_delete));
        confirm();
        assertFalse(audio.exists());
        assertEquals("点击录制", text(root, R.id.text_record_status));
        assertEquals(View.GONE, edit.findViewById(R.id.layout_record_top).getVisibility());

        // Back with unsaved text asks before leaving; confirming finishes the editor, and no diary
        // is saved.
        click(edit, R.id.click_back);
        assertEquals("确定放弃编写日记吗？", dialogText());
        confirm();
        assertTrue(edit.isFinishing());
        assertTrue(DatabaseUtils.getInstance().getAllDiary().isEmpty());
    }

    @Test
    public void theRecordingClockCountsSecondsAndADeletedRecordingIsNotSaved() throws Exception {
        Screens.signIn("13720000010");
        RecordSelfActivity self = fromMine(R.id.layout_self, RecordSelfActivity.class);
        click(self, R.id.click_goEdit);
        EditDiaryActivity edit = open(EditDiaryActivity.class, shadowOf(self).getNextStartedActivityForResult().intent);
        Screens.type(edit, R.id.rich_text, "听见你的声音");
        click(edit, R.id.image_record);
        click(edit, R.id.image_record_status);
        // Idling 3.5 s of main-looper time runs three one-second ticks, so the clock reads 3 s.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3500)); // one tick a second
        assertEquals("00 : 00 : 03", text(edit.getWindow().getDecorView(), R.id.text_record_time));
        click(edit, R.id.image_record_status);
        // Deleting the clip before saving leaves the diary's record field empty.
        click(edit, R.id.layout_delete);
        confirm();
        click(edit, R.id.click_save);
        assertEquals("", DatabaseUtils.getInstance().getAllDiary().get(0).record);
    }

    @Test
    public void withoutAMottoForTheDayTheDiariesStillShow() throws Exception {
        Screens.signIn("13720000011");
        // Emptying the seeded motto list leaves no motto for today; the diary list must still
        // load.
        server.store.seedList("diary_mottos").clear();
        RecordSelfActivity self = fromMine(R.id.layout_self, RecordSelfActivity.class);
        writeDiary(self, "没有寄语的一天");
        // A new RecordSelfActivity opened with the same intent must load the saved diary.
        RecordSelfActivity again = open(RecordSelfActivity.class, self.getIntent());
        assertTrue(shows(again, "没有寄语的一天"));
    }

    private static Object getField(Object target, String name) throws Exception {
        // Looks only in the object's own class, so fields declared in a superclass are not found.
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void theCalendarListsTheMonthsDiariesAndADiaryIsEditedSharedAndDeleted() throws Exception {
        Screens.signIn("13720000003");
        RecordSelfActivity self = fromMine(R.id.layout_self, RecordSelfActivity.class);
        assertTrue(shows(self, "还没有日记，写下今天的思念吧"));
        writeDiary(self, "第一篇");
        writeDiary(self, "第二篇");
        assertTrue(shows(self, "第一篇", "第二篇"));

        click(self, R.id.click_goCalendar);
        CalendarActivity calendar = next(self, CalendarActivity.class);
        // One second of main-looper time lets the calendar's posted and delayed work run before
        // the checks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DiaryBean first = DatabaseUtils.getInstance().getAllDiary().get(0);
        // The calendar must show the first stored diary's year and month, and both diaries.
        assertTrue(shows(calendar, first.year, first.month + "月", "第一篇", "第二篇"));
        Screens.screenshot(calendar, "calendar");

        row(calendar, calendar.getWindow().getDecorView(), R.id.recycler_diary, 0).performClick();
        DiaryDetailActivity detail = open(DiaryDetailActivity.class, shadowOf(calendar).getNextStartedActivityForResult().intent);
        click(detail, R.id.click_edit);
        EditDiaryActivity edit = open(EditDiaryActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent);
        assertEquals("第一篇", text(edit.getWindow().getDecorView(), R.id.rich_text));
        // A typed line break is stored as two br tags, and the edit keeps the diary's id instead
        // of adding a row.
        Screens.type(edit, R.id.rich_text, "第一篇\n改过");
        click(edit, R.id.click_save);
        List<DiaryBean> stored = DatabaseUtils.getInstance().getAllDiary();
        assertEquals(2, stored.size());
        assertEquals(first.id, stored.get(0).id);
        assertEquals("第一篇<br><br>改过", stored.get(0).content);
        // Reopening from the stored bean turns the br tags back into a newline, and saving without
        // changes keeps the content.
        EditDiaryActivity again = open(EditDiaryActivity.class, new Intent().putExtra("diaryBean", stored.get(0)));
        assertEquals("第一篇\n改过", text(again.getWindow().getDecorView(), R.id.rich_text));
        click(again, R.id.click_save);
        assertEquals("第一篇<br><br>改过", DatabaseUtils.getInstance().getAllDiary().get(0).content);

        // A long press on the second calendar row asks to delete that diary.
        row(calendar, calendar.getWindow().getDecorView(), R.id.recycler_diary, 1).performLongClick();
        assertEquals("确定删除该日记吗？", dialogText());
        confirm();
        assertEquals(1, DatabaseUtils.getInstance().getAllDiary().size());

        // The picture view can be shown and hidden again, switching between the picture and diary
        // layouts.
        click(self, R.id.click_showPic);
        assertEquals(View.VISIBLE, self.findViewById(R.id.layout_pic_info).getVisibility());
        click(self, R.id.click_share);
        // Sharing as a link copies a URL under the server's /files/motto_ path to the clipboard.
        popup(self, "popupShareWindow").findViewById(R.id.layout_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) self.getSystemService(Context.CLIPBOARD_SERVICE);
        String url = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(url.startsWith(server.url() + "/files/motto_"));
        click(self, R.id.click_hidePic);
        assertEquals(View.VISIBLE, self.findViewById(R.id.layout_diary_info).getVisibility());
    }

    @Test
    public void footprintsAreLeftByViewingAndAreDeletedOrCleared() throws Exception {
        String other = Screens.newUser("13720000014", "secret1");
        // Another user creates the stars, so it is the signed-in user's viewing that leaves the
        // footprints.
        Screens.call("/api/star/createStar", other, "name", "陈守望", "dateOfBirth", "1931-02-03", "dateOfDeath", "2001-05-06");
        Screens.call("/api/star/createStar", other, "name", "张桂兰", "dateOfBirth", "1940-01-01", "dateOfDeath", "2015-01-01");
        String token = Screens.signIn("13720000004");
        String me = (String) server.store.userByToken(token).get("id");
        for (String name : new String[]{"陈守望", "张桂兰"}) {
            String starId = idOf("galaxy", other, "name", name);
            StarDetailActivity star = open(StarDetailActivity.class, new Intent().putExtra("star_id", starId));
            // Each star view must leave a foot row for this user with the star as target_id.
            assertTrue(waitFor(() -> !server.store.where("foot", f -> me.equals(f.get("user_id")) && starId.equals(f.get("target_id"))).isEmpty()));
            star.finish();
        }
        // Opening story 2 must leave a story footprint as well.
        open(StoryDetailNewActivity.class, new Intent().putExtra("story_id", "2"));
        assertTrue(waitFor(() -> !server.store.where("foot", f -> me.equals(f.get("user_id")) && "story".equals(f.get("type"))).isEmpty()));

        MyFootActivity foot = fromMine(R.id.layout_footing, MyFootActivity.class);
        View galaxies = fragment(foot, FootGalaxyFragment.class).getView();
        // Galaxy footprints show each name and the life span as birth year - death year.
        assertTrue(shows(foot, galaxies, "张桂兰", "陈守望", "1931 - 2001"));
        assertTrue(shows(foot, fragment(foot, FootStoryFragment.class).getView(), "守灯塔的人"));
        Screens.screenshot(foot, "my_foot");

        click(foot, R.id.click_option);
        // The option popup's delete switches the list to choosing rows; tapping the second row
        // selects it, and the fragment's delete button asks to delete one footprint.
        popup(foot, "popupWindow").findViewById(R.id.text_delete).performClick();
        row(foot, galaxies, R.id.recycler_galaxy, 1).performClick();
        galaxies.findViewById(R.id.text_delete).performClick();
        assertEquals("确认要删除这1条银河足迹吗？", dialogText());
        confirm();
        assertTrue(toastSays("删除成功"));
        assertTrue(shows(foot, galaxies, "张桂兰"));
        assertFalse(texts(galaxies).contains("陈守望"));
        assertEquals(1, server.store.where("foot", f -> me.equals(f.get("user_id")) && "galaxy".equals(f.get("type"))).size());

        click(foot, R.id.click_option);
        popup(foot, "popupWindow").findViewById(R.id.text_clear).performClick();
        assertEquals("确认清空所有银河足迹吗？", dialogText());
        confirm();
        assertTrue(toastSays("银河足迹已全部清空"));
        assertTrue(waitFor(() -> galaxies.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE));
        // Clearing removes every galaxy footprint, so only the story footprint remains.
        assertEquals(1, server.store.where("foot", f -> me.equals(f.get("user_id"))).size());
    }

    @Test
    public void draftsAreListedOpenedAndDeleted() throws Exception {
        String token = Screens.signIn("13720000005");
        Screens.call("/api/star/createStar", token, "name", "苏文远", "dateOfBirth", "1940-01-01", "dateOfDeath", "2010-01-01");
        String starId = idOf("galaxy", token, "name", "苏文远");
        // Only the status 1 rows are expected in the drafts lists; the status 2 memoir must not
        // appear.
        Screens.call("/api/garden/create", token, "content", "花园里的一段草稿", "status", "1");
        Screens.call("/api/galaxy/createMemoir", token, "star_id", starId, "title", "父亲的书桌", "content", "回忆录草稿", "status", "1");
        Screens.call("/api/galaxy/createMemoir", token, "star_id", starId, "title", "已发表", "content", "已发表的回忆", "status", "2");

        MyRemarkNewActivity remark = fromMine(R.id.layout_remark, MyRemarkNewActivity.class);
        View gardens = fragment(remark, RemarkGardenFragment.class).getView();
        View memoirs = fragment(remark, RemarkMemoryFragment.class).getView();
        assertTrue(shows(remark, gardens, "花园里的一段草稿"));
        assertTrue(shows(remark, memoirs, "父亲的书桌"));
        assertFalse(texts(memoirs).contains("已发表"));
        Screens.screenshot(remark, "my_remark");

        row(remark, gardens, R.id.recycler_remark, 0).performClick();
        Intent toGarden = shadowOf(remark).getNextStartedActivity();
        assertEquals(EditGardenActivity.class.getName(), toGarden.getComponent().getClassName());
        // Tapping a garden draft opens EditGardenActivity with that garden's id.
        assertEquals(idOf("garden", token, "content", "花园里的一段草稿"), toGarden.getStringExtra("garden_id"));

        ((android.support.design.widget.TabLayout) remark.findViewById(R.id.indicator)).getTabAt(1).select();
        click(remark, R.id.click_doOption);
        row(remark, memoirs, R.id.recycler_remark, 0).performClick();
        memoirs.findViewById(R.id.text_delete).performClick();
        confirm();
        assertTrue(toastSays("删除成功"));
        assertTrue(waitFor(() -> memoirs.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE));
        Object me = server.store.userByToken(token).get("id");
        // Deleting the draft leaves only this user's published memoir.
        assertEquals(1, server.store.where("memoir", m -> me.equals(m.get("user_id"))).size());
    }

    @Test
    public void collectionsAreListedPerKindAndAGardenIsUncollected() throws Exception {
        String other = Screens.newUser("13720000016", "secret1");
        Screens.call("/api/star/createStar", other, "name", "陈守望", "dateOfBirth", "1931-02-03", "dateOfDeath", "2001-05-06");
        Screens.call("/api/garden/create", other, "content", "今天给父亲献了花");
        String token = Screens.signIn("13720000006");
        // The signed-in user collects a star, a seeded story and another user's garden through the
        // API, giving one entry for each tab.
        Screens.call("/api/galaxy/createRecall", token, "star_id", idOf("galaxy", other, "name", "陈守望"));
        Screens.call("/api/story/createMoving", token, "story_id", "1");
        Screens.call("/api/garden/createMoving", token, "garden_id", idOf("garden", other, "content", "今天给父亲献了花"));

        MyMovingNewActivity moving = fromMine(R.id.layout_moving, MyMovingNewActivity.class);
        assertTrue(shows(moving, fragment(moving, MyMovingGalaxyListFragment.class).getView(), "陈守望"));
        View stories = fragment(moving, MovingStoryFragment.class).getView();
        assertTrue(shows(moving, stories, "一位乡村教师的四十年"));
        View gardens = fragment(moving, MovingGardenFragment.class).getView();
        assertTrue(shows(moving, gardens, "今天给父亲献了花"));
        Screens.screenshot(moving, "my_moving");

        row(moving, stories, R.id.recycler_moving, 0).performClick();
        Intent toStory = shadowOf(moving).getNextStartedActivity();
        assertEquals(StoryDetailNewActivity.class.getName(), toStory.getComponent().getClassName());
        // Tapping a story entry opens its detail with the story id as a string extra.
        assertEquals("1", toStory.getStringExtra("story_id"));

        // The garden row's option popup offers uncollecting; confirming empties the garden tab and
        // removes the garden moving row from the store.
        row(moving, gardens, R.id.recycler_moving, 0).findViewById(R.id.layout_option).performClick();
        MovingGardenFragment gardenTab = fragment(moving, MovingGardenFragment.class);
        assertEquals("取消收藏", text(popup(gardenTab, "popupOptionWindow"), R.id.text_moving_option));
        popup(gardenTab, "popupOptionWindow").findViewById(R.id.layout_garden_moving).performClick();
        assertEquals("确认取消收藏该花园吗？", dialogText());
        confirm();
        assertTrue(waitFor(() -> gardens.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE));
        Object me = server.store.userByToken(token).get("id");
        assertTrue(server.store.where("moving", m -> me.equals(m.get("user_id")) && "garden".equals(m.get("type"))).isEmpty());
    }
}
