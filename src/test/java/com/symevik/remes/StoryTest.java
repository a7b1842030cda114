/*
 * Robolectric tests that drive the app's story screens against the stub server and check both what
 * the screens show and the rows the server's store holds. Each test signs in a user through the
 * Screens helpers, opens a screen, taps views, and waits for the screen or the store to reach the
 * expected state. Some tests first create another user's memorial or comment through direct API
 * calls, so the screens have something of someone else's to list. Screens the app would start
 * itself are taken from the recorded intents with next, or are opened by hand.
 */
package com.symevik.remes;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.symevik.remes.fragment.StoryFragment;
import com.symevik.remes.server.StubServer;
import com.symevik.remes.ui.galaxy.GalaxyCommentActivity;
import com.symevik.remes.ui.galaxy.StarDetailActivity;
import com.symevik.remes.ui.story.StoryCommentDetailActivity;
import com.symevik.remes.ui.story.StoryCommentListActivity;
import com.symevik.remes.ui.story.StoryDetailActivity;
import com.symevik.remes.ui.story.StoryDetailNewActivity;
import com.symevik.remes.ui.story.StoryRelativeInfoActivity;
import com.symevik.remes.ui.story.bean.StoryListBean;
import com.symevik.remes.ui.story.fragment.StoryListFragment;
import com.symevik.remes.ui.story.fragment.StoryTabCommentFragment;
import com.symevik.remes.ui.story.fragment.StoryTabRightFragment;
import com.symevik.remes.utils.SPHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stories: browse by category and light candles, read a story (tabs, related people, video),
 * comment and work a comment thread, the older detail screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryTest {
    /**
     * Assigned before each test by setUp; the tests read server.store to check what the screens
     * wrote.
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
        // JUnit runs this after every test, including one that failed part way.
        Screens.stopRequests();
    }

    /**
     * Depth-first search of the fragment tree that returns the first match, or null when there is
     * none. A fragment matches when it is an instance of type and, if categoryId is not null, its
     * arguments carry the same "category_id". With a categoryId given, every fragment of that type
     * must have arguments, or getArguments() gives null and the lookup throws.
     */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type, String categoryId) {
        for (Fragment f : fm.getFragments()) {
            boolean match = type.isInstance(f) && (categoryId == null || categoryId.equals(f.getArguments().getString("category_id")));
            if (match) {
                return type.cast(f);
            }
            // Only added fragments have their child managers searched, so fragments that are not
            // attached are skipped together with their children.
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type, categoryId) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }


    /** Rows of the signed-in user (candles, collections, praises, comments) on a target. */
    private int mine(String table, String type, String target) {
        // The uid the app stored is looked up as a token to get the signed-in user's id. A row
        // counts only when user_id, type and target_id all match, so mine("candle", "story", "1")
        // is 1 after this user lights one candle on story 1.
        Object me = server.store.userByToken(SPHelper.getUid()).get("id");
        return server.store.where(table, r -> me.equals(r.get("user_id")) && type.equals(r.get("type")) && target.equals(r.get("target_id"))).size();
    }

    /**
     * Same filter as mine but for every user. For example, 295 expects 2: the owner's comment from
     * 267 plus the one typed at 289.
     */
    private int count(String table, String type, String target) {
        return server.store.where(table, r -> type.equals(r.get("type")) && target.equals(r.get("target_id"))).size();
    }

    /** Opens a story's detail screen on the given tab, as the story list starts it. */
    private static StoryDetailNewActivity detail(String storyId, int flag) {
        // The flag extra chooses which tab opens. The list's comment button sends 2 (see 144), and
        // 203 opens the comment tab that way.
        StoryDetailNewActivity detail = open(StoryDetailNewActivity.class, new Intent().putExtra("story_id", storyId).putExtra("flag", flag));
        // Tests touch the screen only after its detail data has arrived, so the views are filled.
        assertTrue(waitFor(() -> detail.storyDetailData != null));
        Screens.settle();
        return detail;
    }

    @Test
    public void theStoryTabShowsCategoriesFromTheServerAndAUserLightsACandleInTheList() throws Exception {
        Screens.signIn("15692000001");
        MainActivity main = open(MainActivity.class);
        click(main, R.id.layout_story);
        StoryFragment stories = find(main.getSupportFragmentManager(), StoryFragment.class, null);
        TabLayout tabs = stories.getView().findViewById(R.id.indicator);
        // Categories come from the server, so the tab count is polled until all three have
        // arrived.
        assertTrue(waitFor(() -> tabs.getTabCount() == 3));
        assertEquals("人物", tabs.getTabAt(0).getText().toString());
        assertEquals("随笔", tabs.getTabAt(2).getText().toString());
        assertTrue(waitFor(() -> shown(main, stories.getView()).contains("一位乡村教师的四十年")));
        Screens.screenshot(main, "story_list");

        // The list fragment for category "1" is the one whose first row holds story 1, the story
        // the candle checks target.
        StoryListFragment people = find(main.getSupportFragmentManager(), StoryListFragment.class, "1");
        RecyclerView list = people.getView().findViewById(R.id.recycler_story);
        row(main, list, 0).findViewById(R.id.layout_candle).performClick();
        // Waits for the server to store the candle before the toast and the row's number are
        // checked.
        assertTrue(waitFor(() -> mine("candle", "story", "1") == 1));
        Screens.settle();
        // Moves the main looper's clock a second ahead before the toast is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(toastSays("点烛成功"));
        // The row is fetched again because the list may have rebound it after the candle answer.
        assertEquals("1", ((TextView) row(main, list, 0).findViewById(R.id.text_candle_number)).getText().toString());

        // Tapping the row body opens the detail screen for the same story id.
        row(main, list, 0).performClick();
        assertEquals("1", next(main, StoryDetailNewActivity.class).story_id);
        row(main, list, 0).findViewById(R.id.layout_comment).performClick();
        // The row's comment button opens the detail screen with flag 2, the comment tab.
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("flag", 0));

        tabs.getTabAt(2).select();
        assertTrue(waitFor(() -> shown(main, stories.getView()).contains("清明，写给父亲的信")));
        click(main, R.id.layout_story); // reselecting the tab on its last category scrolls that list back up
        assertEquals(2, tabs.getSelectedTabPosition());
    }

    @Test
    public void theCategoriesAnsweredAfterTheMainScreenClosedAreLeftAlone() throws Exception {
        Screens.signIn("15692000002");
        // Built with a controller so the test can finish and destroy the screen itself.
        org.robolectric.android.controller.ActivityController<MainActivity> main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.layout_story).performClick(); // asks for the categories
        main.get().finish();
        main.pause().stop().destroy();
        // Lets the category answer arrive after the screen is gone; the test has no assertion and
        // passes if nothing throws.
        Screens.settle();
    }

    @Test
    public void aStoryOpensWithItsCountsTabsRelatedMemorialAndVideo() throws Exception {
        String owner = Screens.newUser("15692000011", "secret1");
        // A memorial created by another user, so the related-people tab has a name to show.
        call("/api/star/createStar", owner, "name", "张桂兰", "status", "1");
        // signIn returns a token, which is turned into the user's id for the "foot" check below.
        String me = String.valueOf(server.store.userByToken(Screens.signIn("15692000012")).get("id"));

        StoryDetailNewActivity story = detail("1", 0);
        assertTrue(waitFor(() -> "0".equals(((TextView) story.findViewById(R.id.text_bottom_heart_number)).getText().toString())));
        // Opening the story records exactly one "foot" row for this user and story 1.
        assertEquals(1, server.store.where("foot", f -> me.equals(f.get("user_id")) && "1".equals(f.get("target_id"))).size());
        TabLayout tabs = story.findViewById(R.id.indicator);
        assertEquals("关联人物", tabs.getTabAt(1).getText().toString());
        Screens.screenshot(story, "story_detail");

        click(story, R.id.click_candleOption);
        assertTrue(waitFor(() -> mine("candle", "story", "1") == 1));
        click(story, R.id.click_movingOption);
        assertTrue(toastSays("已添加到收藏"));
        assertEquals(1, mine("moving", "story", "1"));
        // The bottom count reads "1" only after both the candle and the collection; it was "0" at
        // 169.
        assertEquals("1", ((TextView) story.findViewById(R.id.text_bottom_heart_number)).getText().toString());

        tabs.getTabAt(1).select();
        StoryTabRightFragment people = find(story.getSupportFragmentManager(), StoryTabRightFragment.class, null);
        assertTrue(waitFor(() -> shown(story, people.getView()).contains("张桂兰")));
        row(story, people.getView().findViewById(R.id.recycler_relation), 0).performClick();
        // next returns the started screen, and here it must be the memorial's detail screen.
        next(story, StarDetailActivity.class);

        // Story 2 carries a video, so its detail screen shows a play icon over the top image.
        StoryDetailNewActivity video = detail("2", 0);
        assertEquals(View.VISIBLE, video.findViewById(R.id.image_video_icon).getVisibility());
        click(video, R.id.image_top);
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_view).getVisibility());
        // The video view is a container, and its first child is the VideoView whose URI is
        // checked.
        VideoView player = (VideoView) ((android.view.ViewGroup) video.findViewById(R.id.video_view)).getChildAt(0);
        assertEquals("http://media.story.example/videos/lighthouse.mp4", shadowOf(player).getVideoURIString());
    }

    @Test
    public void aUserCommentsOnAStoryRepliesInTheThreadPraisesAndDeletesHisComment() throws Exception {
        String token = Screens.signIn("15692000021");
        // Sets the name that must appear next to the comment at 218.
        call("/api/user/modifyInfo", token, "name", "白露");
        MainActivity main = open(MainActivity.class); // stores the signed-in user's id, as at start
        Screens.settle();

        // Built with a controller rather than open, so the test can pause and resume it at 216;
        // main is the intent's context.
        ActivityController<StoryDetailNewActivity> screen = Robolectric.buildActivity(
                StoryDetailNewActivity.class, new Intent(main, StoryDetailNewActivity.class).putExtra("story_id", "3").putExtra("flag", 2)).setup();
        StoryDetailNewActivity story = screen.get();
        assertTrue(waitFor(() -> story.storyDetailData != null));
        StoryTabCommentFragment tab = find(story.getSupportFragmentManager(), StoryTabCommentFragment.class, null);
        click(story, R.id.image_story_comment);
        GalaxyCommentActivity write = next(story, GalaxyCommentActivity.class);
        click(write, R.id.layout_confirm);
        // Confirming with an empty box only shows a toast and writes nothing.
        assertTrue(toastSays("请输入留言内容"));
        type(write, R.id.edit_comment, "外婆的纽扣我也留着一颗");
        click(write, R.id.layout_confirm);
        assertTrue(toastSays("留言添加成功"));
        assertTrue(write.isFinishing());
        // Pausing and resuming the story screen, as when the writing screen closes, is what the
        // following wait depends on to see the new comment.
        screen.pause().resume();
        assertTrue(waitFor(() -> shown(story, tab.getView()).contains("外婆的纽扣我也留着一颗")));
        assertTrue(shown(story, tab.getView()).contains("白露"));

        RecyclerView comments = tab.getView().findViewById(R.id.recycler_comment);
        row(story, comments, 0).findViewById(R.id.layout_comment_zan).performClick();
        // The praise count is read from the row again each poll, since the list rebinds after the
        // server answers.
        assertTrue(waitFor(() -> "1".equals(((TextView) row(story, comments, 0).findViewById(R.id.text_zan_num)).getText().toString())));

        row(story, comments, 0).performClick();
        StoryCommentDetailActivity thread = next(story, StoryCommentDetailActivity.class);
        Screens.settle(); // the thread's first load answers before a reply reloads it
        EditText reply = thread.findViewById(R.id.edit_comment);
        // Sending with an empty box gives a toast and no reply row.
        reply.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(toastSays("请输入回复内容"));
        reply.setText("谢谢你记得");
        reply.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(waitFor(() -> shown(thread, thread.findViewById(R.id.recycler_comment)).contains("谢谢你记得"))); // the list, not the box typed in
        Screens.settle();
        // The thread header counts replies, and this test has made one.
        assertEquals("全部 1", ((TextView) thread.findViewById(R.id.text_all_comment_num)).getText().toString());
        Screens.screenshot(thread, "story_thread");
        // The reply's id comes from the store, so the praise below can be matched against it.
        String replyId = String.valueOf(server.store.find("reply", "content", "谢谢你记得").get("id"));
        row(thread, thread.findViewById(R.id.recycler_comment), 0).findViewById(R.id.layout_zan_click).performClick();
        // A praise on a reply is stored with type "comment" and the reply's id as its target.
        assertTrue(waitFor(() -> mine("praise", "comment", replyId) == 1));

        row(story, comments, 0).findViewById(R.id.rl_option).performClick();
        // The options popup for the user's own comment offers delete as its first entry.
        TextView delete = popup().getContentView().findViewById(R.id.text_comment_option_1);
        assertEquals("删除留言", delete.getText().toString());
        delete.performClick();
        // Deletion needs a second tap on the confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_delete).performClick();
        assertTrue(waitFor(() -> mine("comment", "story", "3") == 0));
        assertTrue(waitFor(() -> !shown(story, tab.getView()).contains("外婆的纽扣我也留着一颗")));
        // Deleting the comment also removes its reply from the store.
        assertNull(server.store.find("reply", "id", replyId));
    }

    @Test
    public void aThreadOpenedFromANoticeLoadsTheStoryAndTheComment() throws Exception {
        String author = Screens.newUser("15692000031", "secret1");
        call("/api/story/createCommet", author, "story_id", "4", "content", "清明时我也写了信");
        Map<String, Object> comment = server.store.find("comment", "content", "清明时我也写了信");
        Screens.signIn("15692000032");
        // Opened straight with story and comment ids, as a notice would open it, without the story
        // list or detail screen first.
        StoryCommentDetailActivity thread = open(StoryCommentDetailActivity.class,
                new Intent().putExtra("story_id", "4").putExtra("comment_id", String.valueOf(comment.get("id"))));
        assertTrue(waitFor(() -> shown(thread).contains("清明时我也写了信")));
        click(thread, R.id.image_bottom_zan);
        // The bottom praise is stored against the comment's id from the store.
        assertTrue(waitFor(() -> mine("praise", "comment", String.valueOf(comment.get("id"))) == 1));
    }

    @Test
    public void theOlderDetailScreenOpensFromSearchWithRelatedPeopleAndTheCommentList() throws Exception {
        String owner = Screens.newUser("15692000041", "secret1");
        call("/api/star/createStar", owner, "name", "陈守望", "status", "1");
        // Another user's comment, so the old screen and the comment list have a row before this
        // user writes.
        call("/api/story/createCommet", owner, "story_id", "2", "content", "灯塔还亮着");
        Screens.signIn("15692000042");
        // Only story_id is set; the old screen must load the title and comments itself.
        StoryListBean.StoryData data = new StoryListBean.StoryData();
        data.story_id = "2";
        StoryDetailActivity old = open(StoryDetailActivity.class, new Intent().putExtra("storyData", data));
        assertTrue(waitFor(() -> shown(old).contains("守灯塔的人")));
        assertTrue(waitFor(() -> shown(old).contains("灯塔还亮着")));
        Screens.screenshot(old, "story_detail_old");

        click(old, R.id.click_candleOption);
        assertTrue(waitFor(() -> mine("candle", "story", "2") == 1));

        click(old, R.id.click_skipToRelativeInfo);
        StoryRelativeInfoActivity people = next(old, StoryRelativeInfoActivity.class);
        assertTrue(waitFor(() -> shown(people).contains("陈守望")));

        click(old, R.id.click_skipToCommentList);
        StoryCommentListActivity list = next(old, StoryCommentListActivity.class);
        assertTrue(waitFor(() -> shown(list).contains("灯塔还亮着")));
        click(list, R.id.click_comment);
        // Robolectric records started intents without launching them, so the writing screen is
        // opened from that recorded intent.
        Intent toWrite = shadowOf(list).getNextStartedActivity();
        GalaxyCommentActivity write = open(GalaxyCommentActivity.class, toWrite);
        type(write, R.id.edit_comment, "愿灯一直亮");
        click(write, R.id.layout_confirm);
        assertTrue(toastSays("留言添加成功"));
        // The writing screen finishes with result 1000 after a successful comment.
        assertEquals(1000, shadowOf(write).getResultCode());
        // Hands result 1000 back to the list, as if the writing screen had returned; the list then
        // shows the new comment.
        shadowOf(list).receiveResult(toWrite, 1000, null);
        assertTrue(waitFor(() -> shown(list).contains("愿灯一直亮")));
        assertEquals(2, count("comment", "story", "2"));
    }
}
