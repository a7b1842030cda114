/*
 * Drives the app's group screens under Robolectric against an in-process stub server. Each test
 * first builds users, friendships, groups and memorials by calling the server's handlers. It then
 * signs in by writing a token and user id into SPHelper, opens screens, and taps views found by
 * the text they show. It checks both what the screens show and the rows left in the server's
 * store. Rooms reached through entered are kept in the static rooms list and destroyed after each
 * test, and RoomClient plays another member on the room's socket so relayed messages can be
 * checked from the other side.
 */
package com.symevik.remes;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.symevik.remes.dialog.DeleteNoticeDialog;
import com.symevik.remes.dialog.FlowerAnimDialog;
import com.symevik.remes.dialog.TokenNoticeDialog;
import com.symevik.remes.server.GroupApi;
import com.symevik.remes.server.StubServer;
import com.symevik.remes.ui.friend.*;
import com.symevik.remes.ui.mine.FeedbackActivity;
import com.symevik.remes.utils.PictureUtils;
import com.symevik.remes.utils.SPHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;

import static com.symevik.remes.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Groups: my and hot groups, create (friends, face to face), the group room over its socket, the
 * message board, detail and settings, members and invites, remembered persons, QR code and scan.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupTest {
    /**
     * The shared stub server from Screens; tests read its store directly to check what the screens
     * wrote, rather than asking through the API.
     */
    private StubServer server;
    /** The group rooms a test opened: each is ended after it, as when the user leaves the room. */
    private static final List<GroupFlameActivity> rooms = new ArrayList<>();

    /**
     * Runs after each test: stopRequests runs first, then each recorded room gets onDestroy
     * through the instrumentation. The list is cleared so the next test starts with none; being
     * static, it would otherwise keep every earlier test's rooms.
     */
    @After
    public void leaveRooms() {
        Screens.stopRequests();
        for (GroupFlameActivity room : rooms) {
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(room);
        }
        rooms.clear();
    }

    /**
     * Records a room for leaveRooms and hands it back, so the call can wrap open or next inline. A
     * room reached without passing through here is not destroyed by leaveRooms.
     */
    private static GroupFlameActivity entered(GroupFlameActivity room) {
        rooms.add(room);
        return room;
    }

    /**
     * Runs before each test. Screens opened directly never pass through the launcher, so the
     * screen size it stores is written here before any screen opens.
     */
    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        SPHelper.setScreenWidth(720); // as the launcher stores them
        SPHelper.setScreenHeight(1280);
    }

    // ---- people, friendships, groups and memorials made through the server's own handlers ----

    private static String user(String mobile, String name) throws IOException {
        // Registers a user with a fixed password and then sets the display name, returning the
        // session token that later calls and signInAs take.
        String token = newUser(mobile, "secret1");
        call("/api/user/modifyInfo", token, "name", name);
        return token;
    }

    @SuppressWarnings("unchecked")
    private static Object data(Map<String, Object> answer, String key) {
        // Unwraps the data object of a server answer. A missing data entry makes the second get
        // throw NullPointerException, and data that is not a map fails the cast.
        return ((Map<String, Object>) answer.get("data")).get(key);
    }

    private static String id(String token) throws IOException {
        // Asks user/info afresh on every call, so callers may call it freely instead of keeping
        // ids themselves.
        return (String) data(call("/api/user/info", token), "id");
    }

    @SuppressWarnings("unchecked")
    private static void befriend(String from, String to) throws IOException {
        // Makes the pair friends the way the app does: from sends an apply, then to reads its
        // apply list and accepts the first entry with apply_status 2. Precondition: that first
        // entry must be this apply, which holds while to has received no other apply.
        call("/api/contact/familyApply", from, "family_user_id", id(to), "content", "我是亲友");
        List<Map<String, Object>> applies = (List<Map<String, Object>>) call("/api/contact/familyApplyList", to).get("data");
        call("/api/contact/operateFamilyApply", to, "apply_id", (String) applies.get(0).get("id"), "apply_status", "2");
    }

    /** A group the owner creates with a friend. */
    private static String group(String owner, String member) throws IOException {
        // The pair is befriended first. createNewGroup then gets the member ids as JSON array
        // text, here one id, for example ["42"], and its answer's data carries the new group_id.
        befriend(owner, member);
        return (String) data(call("/api/contact/createNewGroup", owner, "user_ids", "[\"" + id(member) + "\"]"), "group_id");
    }

    @SuppressWarnings("unchecked")
    private static String star(String token, String name) throws IOException {
        // Creates a memorial with fixed dates, place and epitaph, then finds its id by name among
        // the token's own memorials. If the name is missing, findFirst is empty and get throws
        // NoSuchElementException; a repeated name gives whichever row the list holds first.
        call("/api/star/createStar", token, "name", name, "dateOfBirth", "1940-03-01", "dateOfDeath", "2019-11-20",
                "placeOfBirth", "杭州", "epitaph", "一生勤劳");
        List<Map<String, Object>> mine = (List<Map<String, Object>>) call("/api/star/myCreate", token).get("data");
        return (String) mine.stream().filter(s -> name.equals(s.get("name"))).findFirst().get().get("id");
    }

    private static void signInAs(String token) throws IOException {
        // Both values are written: the token authenticates requests and the user id, fetched from
        // the server, matches the store's rows for ownership and membership.
        SPHelper.setUid(token);
        SPHelper.setLoginUserId(id(token));
    }

    private boolean member(String gid, String token) throws IOException {
        // A null from GroupApi.member means there is no membership row for that user id in the
        // group.
        return GroupApi.member(server.store, gid, id(token)) != null;
    }

    private long groupStars(String gid) {
        // Scans the whole group_star table and counts the rows linking a memorial to this group.
        return server.store.table("group_star").stream().filter(r -> gid.equals(r.get("group_id"))).count();
    }

    private static Intent groupIntent(String gid) {
        return new Intent().putExtra("group_id", gid);
    }

    // ---- what a screen shows, and tapping it ----

    private static View find(View view, String text) {
        // Depth-first search for a visible TextView whose whole text equals text. A view that is
        // not VISIBLE hides its entire subtree, so a text under a GONE parent is never found. The
        // first match in child order wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Leaves that are not ViewGroups fail the loop condition at once, so only groups are cast
        // and walked.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View hit = find(((ViewGroup) view).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** Whether the screen (laid out at 720x1280) shows all the texts. */
    private static boolean shows(Activity activity, String... wanted) {
        // Lays the screen out first so the texts reflect its current state. containsAll ignores
        // order and repeats; each wanted text must match an entry exactly.
        layout(activity);
        return texts(activity).containsAll(List.of(wanted));
    }

    /** The view showing the text, or the nearest one above it that passes the test. */
    private static View shown(Activity activity, String text, Predicate<View> test) {
        // Fails with the text in the message when nothing visible shows it. Climbing starts at the
        // matching view itself, so a view that already passes the test is returned unchanged.
        layout(activity);
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, view);
        while (!test.test(view)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void tap(Activity activity, String text) {
        // The clicked view is the text's nearest ancestor with a click listener, so a label inside
        // a clickable row taps the row. settle follows, as in every tapping helper here.
        shown(activity, text, View::hasOnClickListeners).performClick();
        settle();
    }

    private static void longPress(Activity activity, String text) {
        // Same climb as tap, but it stops at the nearest long-clickable view.
        shown(activity, text, View::isLongClickable).performLongClick();
        settle();
    }

    /** Taps the view with the id in the list row that shows the text. */
    private static void tapInRow(Activity activity, String text, int id) {
        // The climb stops at the list row, the view whose direct parent is the RecyclerView, and
        // the id is looked up only inside that row. Rows that share button ids are told apart this
        // way: with two message rows each holding a like button, only the row showing the text
        // gets the tap.
        shown(activity, text, v -> v.getParent() instanceof RecyclerView).findViewById(id).performClick();
        settle();
    }

    private static View popup() {
        // The content view of the latest PopupWindow the application's shadow recorded.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id does not name a TextView under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The latest shown dialog that passes the test (screens left by earlier tests may show theirs later). */
    private static Dialog dialog(Predicate<Dialog> test) {
        // A one-slot array lets the lambda given to waitFor hand its find back out. On each poll,
        // reduce((a, b) -> b) keeps the last of the shown dialogs that are still showing and pass
        // the test, which is the newest of them.
        Dialog[] hit = new Dialog[1];
        assertTrue(waitFor(() -> (hit[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && test.test(d)).reduce((a, b) -> b).orElse(null)) != null));
        return hit[0];
    }

    private static Dialog dialogSaying(String text) {
        // Dialogs without a text_content view are filtered out before text() runs, so text() never
        // gets a null view to cast.
        return dialog(d -> d.findViewById(R.id.text_content) != null && text.equals(text(d.getWindow().getDecorView(), R.id.text_content)));
    }

    private static void search(Activity activity, String word) {
        // Sets the key and fires the search IME action on the field, the same path the keyboard's
        // search key takes to the field's editor action listener.
        EditText edit = activity.findViewById(R.id.edit_search_key);
        edit.setText(word);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void returnResult(Activity parent, Activity child) {
        // Passes the child's result code and result intent to the parent as a result. The child's
        // start intent tells the shadow which request it answers, and settle follows so the
        // parent's reaction has run.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    private static GroupFlameActivity room(String gid) {
        // Records the room for leaveRooms before it is laid out, so it is destroyed after the test
        // even if a later step fails.
        GroupFlameActivity room = entered(open(GroupFlameActivity.class, groupIntent(gid)));
        layout(room);
        settle();
        return room;
    }

    /** Another member's phone in the room: a socket of its own, reading the room's JSON lines. */
    private static class RoomClient {
        /**
         * Connects when the client is built, to the local port named by the remes.room.port system
         * property. If that property is unset, Integer.getInteger returns null and unboxing it
         * throws NullPointerException.
         */
        final Socket socket = new Socket("127.0.0.1", Integer.getInteger("remes.room.port"));
        /**
         * Filled by the reader thread and drained by next; each line read from the socket becomes
         * one map here.
         */
        final LinkedBlockingQueue<Map<String, Object>> got = new LinkedBlockingQueue<>();
        final String userId;
        final String groupId;

        RoomClient(String token, String groupId) throws IOException {
            this.userId = id(token);
            this.groupId = groupId;
            // Reads newline-ended lines in UTF-8 and parses each into a map with Gson. The loop
            // ends when the stream ends, and an IOException also just ends the thread.
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        got.add(new Gson().fromJson(line, Map.class));
                    }
                } catch (IOException ignored) {
                }
            });
            // As a daemon, the thread does not keep the JVM running after the tests end.
            reader.setDaemon(true);
            reader.start();
            // The first message a client sends is login, naming its user and group with empty
            // content, before any say.
            send("login", userId, "");
        }

        void send(String type, String uid, String content) throws IOException {
            // Each message is one JSON object with type, user_id, group_id and content, written as
            // UTF-8 without a trailing newline. Map.of throws NullPointerException if uid or
            // content is null.
            String json = new Gson().toJson(Map.of("type", type, "user_id", uid, "group_id", groupId, "content", content));
            socket.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }

        /** The next message of the type (the app's main looper runs meanwhile). */
        @SuppressWarnings("unchecked")
        Map<String, Object> next(String type) {
            // While waiting, this drains the queue and throws away messages of other types. For
            // example, a remove that arrives while next("say") is waiting is lost to a later
            // next("remove").
            Map<String, Object>[] hit = new Map[1];
            assertTrue("no " + type + " message", waitFor(() -> {
                for (Map<String, Object> m; (m = got.poll()) != null; ) {
                    hit[0] = m;
                    if (type.equals(m.get("type"))) {
                        return true;
                    }
                }
                return false;
            }));
            return hit[0];
        }

        /** Says something and waits for the room to relay it back, so this connection is in. */
        void say(String content) throws IOException {
            send("say", userId, content);
            assertEquals(content, next("say").get("content"));
        }
    }

    @Test
    public void aHotGroupIsJoinedFromTheFriendTabAndThenListedAmongMyGroups() throws Exception {
        // The group gets a name through editGroup, and its creator and member are both different
        // from the user who later joins it.
        String lin = user("13700000601", "林远");
        String zhou = user("13700000602", "周宁");
        String gid = group(lin, zhou);
        call("/api/contact/editGroup", lin, "group_id", gid, "name", "王家亲友");
        String chen = user("13700000603", "陈默");
        // An unknown token is stored so the first request of the group list is rejected and the
        // token notice dialog appears.
        SPHelper.setUid("expired-token");
        // The flag is a private static field, so it is reached through reflection and cleared
        // before the screen opens.
        java.lang.reflect.Field once = com.symevik.remes.utils.LoginUtils.class.getDeclaredField("isDialogShown");
        once.setAccessible(true);
        once.set(null, false); // a screen left by an earlier test may have shown the dialog, which stops it showing again
        MyGroupListActivity expired = open(MyGroupListActivity.class);
        // Confirming the notice leads to LoadingActivity; only after that is the real user signed
        // in.
        dialog(d -> d instanceof TokenNoticeDialog).findViewById(R.id.text_delete).performClick();
        next(expired, LoadingActivity.class);
        signInAs(chen);

        MainActivity main = open(MainActivity.class);
        // The friend tab is selected first, then its my-group entry is clicked.
        click(main, R.id.layout_friend);
        click(main, R.id.layout_my_group);
        MyGroupListActivity groups = next(main, MyGroupListActivity.class);
        // The hot group list is ready once the join label shows; tapping the named group asks for
        // confirmation before joining.
        assertTrue(waitFor(() -> shows(groups, "加入群")));
        tap(groups, "王家亲友");
        dialogSaying("确认加入该群组吗？").findViewById(R.id.text_delete).performClick();
        assertTrue(toastSays("已加入群组"));
        // Joining opens the room for exactly that group, recorded through entered so it is
        // destroyed after the test.
        assertEquals(gid, entered(next(groups, GroupFlameActivity.class)).group_id);
        assertTrue(member(gid, chen));

        click(groups, R.id.layout_my_group);
        MyGroupActivity mine = next(groups, MyGroupActivity.class);
        assertTrue(waitFor(() -> shows(mine, "创建人：林远")));
        // A search by a member's name finds the group; then a word no group matches leaves only
        // the no-data view.
        search(mine, "周宁");
        settle(); // its answer lands before the next search is sent
        assertTrue(shows(mine, "王家亲友"));
        search(mine, "李家");
        assertTrue(waitFor(() -> mine.findViewById(R.id.text_no_data).getVisibility() == View.VISIBLE));
        screenshot(groups, "group_list");
    }

    @Test
    public void aGroupIsCreatedFromSelectedFriendsWithTheCreatorAsOwner() throws Exception {
        String lin = user("13700000701", "林远");
        String zhou = user("13700000702", "周宁");
        String chen = user("13700000703", "陈默");
        befriend(lin, zhou);
        befriend(lin, chen);
        signInAs(lin);

        CreateGroupActivity create = open(CreateGroupActivity.class);
        // With no friend picked, create is refused with a toast.
        click(create, R.id.click_create);
        assertTrue(toastSays("请先选择亲友，再创建群组"));
        click(create, R.id.click_selectFriend);
        assertTrue(waitFor(() -> shows(create, "周宁")));
        // Only one of the two friends is picked, so the third user must stay outside the new
        // group.
        tap(create, "周宁");
        screenshot(create, "group_create");
        click(create, R.id.click_create);
        assertTrue(toastSays("群组创建成功"));
        // The group is found by its creator's user id; this user owns no other group, so the first
        // match is the new one.
        String gid = (String) server.store.find("group", "user_id", id(lin)).get("id");
        assertEquals("owner", GroupApi.member(server.store, gid, id(lin)).get("role"));
        assertTrue(member(gid, zhou));
        assertFalse(member(gid, chen));
    }

    @Test
    public void faceToFaceJoinsEveryoneWhoTypedTheSameNumberIntoOneGroup() throws Exception {
        String lin = user("13700000711", "林远");
        String zhou = user("13700000712", "周宁");
        // The other user has already typed the number through the server, so once the signed-in
        // user types the same number the screen lists both.
        call("/api/contact/group/face/joinFace", zhou, "number", "2468");
        signInAs(lin);

        CreateGroupActivity create = open(CreateGroupActivity.class);
        click(create, R.id.click_faceToFace);
        FaceToFaceActivity face = next(create, FaceToFaceActivity.class);
        type(face, R.id.edit_number, "2468");
        assertTrue(waitFor(() -> shows(face, "周宁", "林远")));
        screenshot(face, "group_face_to_face");
        click(face, R.id.text_join);
        // The join answer arrives later, so the test waits for the started room before taking it.
        assertTrue(waitFor(() -> shadowOf(face).peekNextStartedActivity() != null));
        GroupFlameActivity room = entered(next(face, GroupFlameActivity.class));
        // This path starts the room with refresh_flag set to "1".
        assertEquals("1", room.refresh_flag);
        assertTrue(member(room.group_id, lin));
        assertTrue(member(room.group_id, zhou));
    }

    @Test
    public void inTheRoomMessagesAndCandlesReachEveryConnectedMember() throws Exception {
        String lin = user("13700000801", "林远");
        String zhou = user("13700000802", "周宁");
        String gid = group(lin, zhou);
        // One memorial is linked to the group so the galaxy list has a row for the candle and the
        // flower.
        call("/api/contact/group/star/create", lin, "group_id", gid, "star_id", "[\"" + star(lin, "王秀兰") + "\"]");
        signInAs(lin);

        GroupFlameActivity room = room(gid);
        // Two people: the owner and the friend added by group().
        assertTrue(waitFor(() -> shows(room, "2 人", "群组")));
        RoomClient other = new RoomClient(zhou, gid);
        other.say("我们都在");
        assertTrue(waitFor(() -> shows(room, "我们都在")));
        String letter = "想念".repeat(300); // longer than one read of the socket
        other.say(letter);
        assertTrue(waitFor(() -> shows(room, letter)));

        // The input bar appears only after the send-message layout is clicked.
        click(room, R.id.layout_send_message);
        assertEquals(View.VISIBLE, room.findViewById(R.id.layout_input).getVisibility());
        // Sending with an empty field is refused with a toast.
        click(room, R.id.text_send);
        assertTrue(toastSays("请输入留言内容"));
        type(room, R.id.edit_chat, "想念您");
        click(room, R.id.text_send);
        // The other member receives the message together with the sender's name, which the
        // assertion joins with a full-width colon.
        Map<String, Object> said = other.next("say");
        assertEquals("林远：想念您", said.get("user_name") + "：" + said.get("content"));
        assertTrue(waitFor(() -> shows(room, "想念您")));
        // Besides the socket relay, the message is also stored as a row of group_commet.
        assertNotNull(server.store.find("group_commet", "content", "想念您"));

        click(room, R.id.layout_galaxy);
        // A candle lit on the memorial's row reaches the other member as a candle message naming
        // the memorial.
        tapInRow(room, "王秀兰", R.id.layout_candle);
        assertTrue(toastSays("点烛成功"));
        assertEquals("为【王秀兰】点烛祈福", other.next("candle").get("content"));
        tapInRow(room, "王秀兰", R.id.layout_flower);
        // The flower is sent from the popup; the animation dialog shows, and the flower message is
        // read only after later(3600).
        popup().findViewById(R.id.text_send_flower).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof FlowerAnimDialog));
        later(3600);
        assertEquals("为【王秀兰】献上1束小雏菊", other.next("flower").get("content"));
        assertTrue(waitFor(() -> shows(room, "为【王秀兰】献上1束小雏菊")));
        screenshot(room, "group_room");
    }

    @Test
    public void aMemberRemovedByTheOwnerIsToldSoInTheRoom() throws Exception {
        String lin = user("13700000811", "林远");
        String zhou = user("13700000812", "周宁");
        String gid = group(lin, zhou);
        signInAs(zhou);

        GroupFlameActivity room = room(gid);
        // The owner connects with its own socket and says something first, so its connection is in
        // before remove is sent.
        RoomClient owner = new RoomClient(lin, gid);
        owner.say("欢迎");
        assertTrue(waitFor(() -> shows(room, "欢迎")));
        // The server drops the membership first; the owner's client then sends remove naming the
        // removed member's id, and the room turns that into a dialog on the member's screen.
        call("/api/contact/deleteGroupUser", lin, "group_id", gid, "group_user_id", id(zhou));
        owner.send("remove", id(zhou), "");
        dialogSaying("你已被群主踢出群聊").findViewById(R.id.text_exit).performClick();
        // Choosing exit in that dialog finishes the room.
        assertTrue(room.isFinishing());
    }

    @Test
    public void onTheMessageBoardMembersLikeReplyAndDeleteTheirOwnMessages() throws Exception {
        String lin = user("13700000901", "林远");
        String zhou = user("13700000902", "周宁");
        String gid = group(lin, zhou);
        // One message by the other member and one by the signed-in owner; authorship decides
        // whether the option popup offers report or delete.
        call("/api/contact/createGroupCommet", zhou, "group_id", gid, "content", "愿您安息");
        call("/api/contact/createGroupCommet", lin, "group_id", gid, "content", "永远怀念");
        signInAs(lin);

        GroupFlameActivity room = room(gid);
        ((ViewPager) room.findViewById(R.id.view_pager_group)).setCurrentItem(1, false); // a swipe to the board
        assertTrue(waitFor(() -> shows(room, "愿您安息", "永远怀念")));
        screenshot(room, "group_board");

        tapInRow(room, "愿您安息", R.id.layout_zan_click);
        // The like is checked in the store; afterwards the default order still lists the owner's
        // message, created second, above the liked one.
        assertTrue(waitFor(() -> server.store.table("group_commet_praise").size() == 1));
        assertTrue(texts(room).indexOf("永远怀念") < texts(room).indexOf("愿您安息"));
        click(room, R.id.layout_comments_sort);
        popup().findViewById(R.id.layout_sort_hot).performClick();
        // Switching to the hot sort moves the liked message to the top.
        assertTrue(waitFor(() -> shows(room, "按热度") && texts(room).indexOf("愿您安息") < texts(room).indexOf("永远怀念")));

        // On another member's message the first option is report, which opens FeedbackActivity.
        tapInRow(room, "愿您安息", R.id.layout_option_click);
        assertEquals("举报", text(popup(), R.id.text_comment_option_1));
        popup().findViewById(R.id.text_comment_option_1).performClick();
        next(room, FeedbackActivity.class);

        tapInRow(room, "愿您安息", R.id.layout_comment_top);
        GroupCommentReplyActivity replies = next(room, GroupCommentReplyActivity.class);
        click(replies, R.id.text_reply_number);
        GroupCommentActivity reply = next(replies, GroupCommentActivity.class);
        type(reply, R.id.edit_comment, "我们会常去看望");
        click(reply, R.id.layout_confirm);
        assertTrue(toastSays("留言添加成功"));
        // Returning the reply screen's result makes the reply list show the new reply.
        returnResult(replies, reply);
        assertTrue(waitFor(() -> shows(replies, "我们会常去看望")));
        tapInRow(replies, "我们会常去看望", R.id.layout_option_click); // my reply under another's message is mine to delete
        assertEquals("删除留言", text(popup(), R.id.text_comment_option_1));
        // The popup is dismissed without choosing, so the reply stays.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        // The owner's own message offers delete; after confirming, it leaves both the screen and
        // the store.
        tapInRow(room, "永远怀念", R.id.layout_option_click);
        assertEquals("删除留言", text(popup(), R.id.text_comment_option_1));
        popup().findViewById(R.id.text_comment_option_1).performClick();
        dialogSaying("确定删除该条留言吗？").findViewById(R.id.text_delete).performClick();
        assertTrue(waitFor(() -> !shows(room, "永远怀念")));
        assertNull(server.store.find("group_commet", "content", "永远怀念"));
    }

    @Test
    public void theOwnerRenamesTheGroupSetsNoticeAndRemembranceAndPicksABackground() throws Exception {
        String lin = user("13700001001", "林远");
        String zhou = user("13700001002", "周宁");
        String gid = group(lin, zhou);
        signInAs(lin);

        GroupFlameActivity room = room(gid);
        // The detail screen is ready once both the delete-and-exit button and the add-memorial
        // entry show.
        click(room, R.id.layout_skip_to_detail);
        GroupDetailNewActivity detail = next(room, GroupDetailNewActivity.class);
        assertTrue(waitFor(() -> shows(detail, "删除并退出群组", "添加故人")));

        // Each edit screen saves through its button, and its result is handed back to detail so
        // the new name, notice and text show there.
        click(detail, R.id.image_group_name);
        ModifyGroupNameActivity name = next(detail, ModifyGroupNameActivity.class);
        type(name, R.id.edit_group_name, "王家亲友");
        click(name, R.id.click_save);
        assertTrue(toastSays("群组名称修改成功"));
        returnResult(detail, name);
        click(detail, R.id.image_group_notice);
        ModifyGroupNoticeActivity notice = next(detail, ModifyGroupNoticeActivity.class);
        // An empty notice is refused with a toast before a text is typed.
        click(notice, R.id.click_save);
        assertTrue(toastSays("请输入群组公告"));
        type(notice, R.id.edit_group_notice, "清明一起去扫墓");
        click(notice, R.id.click_save);
        assertTrue(toastSays("群组公告修改成功"));
        returnResult(detail, notice);
        click(detail, R.id.image_group_desc);
        ModifyGroupDescActivity desc = next(detail, ModifyGroupDescActivity.class);
        type(desc, R.id.edit_group_desc, "愿逝者安息");
        click(desc, R.id.click_save);
        assertTrue(toastSays("群组共同悼念修改成功"));
        returnResult(detail, desc);
        assertTrue(waitFor(() -> shows(detail, "王家亲友", "清明一起去扫墓", "愿逝者安息")));
        // The new name is checked in the store as well as on the screen.
        assertEquals("王家亲友", server.store.find("group", "id", gid).get("name"));

        click(detail, R.id.click_selectGroupBg);
        GroupSelectBgActivity bgs = next(detail, GroupSelectBgActivity.class);
        assertTrue(waitFor(() -> shows(bgs, "暖阳")));
        // The background is picked by its label, and the store row for this group then holds bg_id
        // "2".
        tap(bgs, "暖阳");
        screenshot(bgs, "group_select_bg");
        click(bgs, R.id.click_finish);
        // Finishing the picker closes it; the choice is stored in group_user_bg for the group.
        assertTrue(waitFor(bgs::isFinishing));
        assertEquals("2", server.store.find("group_user_bg", "group_id", gid).get("bg_id"));
        screenshot(detail, "group_detail");

        // The owner's exit deletes the whole group, not only the membership.
        click(detail, R.id.text_exit_group);
        dialogSaying("确认退出并删除群组「王家亲友」吗？").findViewById(R.id.text_ok).performClick();
        assertTrue(toastSays("已退出并删除群组「王家亲友」"));
        assertNull(server.store.find("group", "id", gid));
        // Once detail's result is handed to the room, the room finishes.
        returnResult(room, detail);
        assertTrue(room.isFinishing());
    }

    @Test
    public void aMemberSeesTheGroupReadOnlyAndLeavesIt() throws Exception {
        String lin = user("13700001011", "林远");
        String zhou = user("13700001012", "周宁");
        String gid = group(lin, zhou);
        call("/api/contact/editGroup", lin, "group_id", gid, "name", "王家亲友");
        signInAs(zhou);

        // Detail is opened directly with the group id while the member is signed in.
        GroupDetailNewActivity detail = open(GroupDetailNewActivity.class, groupIntent(gid));
        assertTrue(waitFor(() -> shows(detail, "退出群组", "查看更多")));
        // The rename control is hidden for a member.
        assertEquals(View.GONE, detail.findViewById(R.id.image_group_name).getVisibility());
        click(detail, R.id.click_skipToAllGroupPeople);
        GroupAllPeopleActivity people = next(detail, GroupAllPeopleActivity.class);
        assertTrue(waitFor(() -> shows(people, "林远")));
        // A member's long press on the owner brings up no delete dialog.
        longPress(people, "林远");
        assertFalse(ShadowDialog.getLatestDialog() instanceof DeleteNoticeDialog);

        click(detail, R.id.text_exit_group);
        dialogSaying("确认退出群组「王家亲友」吗？").findViewById(R.id.text_ok).performClick();
        assertTrue(toastSays("已退出群组「王家亲友」"));
        assertFalse(member(gid, zhou));
        // Leaving sets result code 1000 on the detail screen for whoever started it.
        assertEquals(1000, shadowOf(detail).getResultCode());
    }

    @Test
    public void theOwnerRemovesAMemberWhoseRoomIsToldAndInvitesAFriend() throws Exception {
        String lin = user("13700001101", "林远");
        String zhou = user("13700001102", "周宁");
        String chen = user("13700001103", "陈默");
        String gid = group(lin, zhou);
        befriend(lin, chen);
        signInAs(lin);

        // The owner's room is opened first, then the member's socket joins and says something so
        // its connection is in.
        room(gid);
        RoomClient removed = new RoomClient(zhou, gid);
        removed.say("我在");
        // another app's broadcast of the same action removes no one
        org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(new Intent("groupMessage").putExtra("group_user_id", id(zhou)));
        settle();
        // The member still talks after the broadcast. say() has already drained the queue, so the
        // first entry that arrives now is the echo of this message.
        removed.send("say", id(zhou), "还在");
        assertTrue(waitFor(() -> !removed.got.isEmpty()));
        assertEquals("还在", removed.got.poll().get("content"));
        // The people list is opened with identity "3"; long-pressing a member there asks to delete
        // them.
        GroupAllPeopleActivity people = open(GroupAllPeopleActivity.class, groupIntent(gid).putExtra("identity", "3"));
        assertTrue(waitFor(() -> shows(people, "群主", "林远", "周宁")));
        screenshot(people, "group_people");
        longPress(people, "周宁");
        dialogSaying("确认删除群组成员「周宁」吗？").findViewById(R.id.text_delete).performClick();
        assertTrue(toastSays("删除成功"));
        assertFalse(member(gid, zhou));
        // Nothing in the test sends remove here, so the remove naming the deleted member comes
        // from the owner's app through the room.
        assertEquals(id(zhou), removed.next("remove").get("user_id"));

        InvitePeopleActivity invite = open(InvitePeopleActivity.class, groupIntent(gid));
        assertTrue(waitFor(() -> shows(invite, "陈默")));
        // Inviting with nobody picked is refused; after the friend is picked, the invite adds them
        // as a member.
        click(invite, R.id.click_invite);
        assertTrue(toastSays("请选择邀请的亲友"));
        tap(invite, "陈默");
        click(invite, R.id.click_invite);
        assertTrue(toastSays("邀请成功"));
        assertTrue(member(gid, chen));
    }

    @Test
    public void theOwnerAddsAndRemovesRememberedPersonsMembersOnlyLook() throws Exception {
        String lin = user("13700001201", "林远");
        String zhou = user("13700001202", "周宁");
        String gid = group(lin, zhou);
        star(lin, "王秀兰");
        star(lin, "李德明");
        signInAs(lin);

        GroupGalaxyInfoActivity info = open(GroupGalaxyInfoActivity.class, groupIntent(gid).putExtra("identity", "3"));
        // A new group has no linked memorials, so the no-data view shows first.
        assertTrue(waitFor(() -> info.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE));
        click(info, R.id.layout_add_group_galaxy);
        GroupAddGalaxyActivity add = next(info, GroupAddGalaxyActivity.class);
        assertTrue(waitFor(() -> shows(add, "王秀兰", "李德明")));
        click(add, R.id.click_confirm);
        assertTrue(toastSays("请选择要添加的故人"));
        // The row is selected through its own select view, then confirmed.
        tapInRow(add, "王秀兰", R.id.layout_select);
        click(add, R.id.click_confirm);
        assertTrue(toastSays("故人添加成功"));
        // Handing the add screen's result back makes the info screen reload and list the memorial.
        returnResult(info, add);
        assertTrue(waitFor(() -> shows(info, "王秀兰")));
        assertEquals(1, groupStars(gid));
        screenshot(info, "group_galaxy_info");

        tapInRow(info, "王秀兰", R.id.layout_delete);
        // The delete dialog is taken as the latest shown one and confirmed; the group then links
        // no memorial.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_delete).performClick();
        assertTrue(toastSays("故人已删除"));
        assertEquals(0, groupStars(gid));

        // The other member opens the same screen with identity "1", and the add entry is hidden.
        signInAs(zhou);
        GroupGalaxyInfoActivity look = open(GroupGalaxyInfoActivity.class, groupIntent(gid).putExtra("identity", "1"));
        assertEquals(View.GONE, look.findViewById(R.id.layout_add_group_galaxy).getVisibility());
    }

    @Test
    public void theGroupQrCodeIsMadeWhenNoBackgroundIsSetUp() throws Exception {
        String lin = user("13700001401", "林远");
        String gid = group(lin, user("13700001402", "周宁"));
        // Clearing the seeded background list leaves the server with no background, and the QR
        // code must still be made.
        server.store.seedList("group_bgs").clear();
        signInAs(lin);
        GroupFlameActivity room = room(gid);
        click(room, R.id.layout_share);
        GroupTwoCodeActivity code = next(room, GroupTwoCodeActivity.class);
        ImageView qr = code.findViewById(R.id.image_two_code);
        // 193 dp in pixels for this screen: a bitmap this wide in the image view is taken as the
        // made QR code.
        int qrSize = com.symevik.remes.utils.DensityUtil.dip2px(code, 193);
        assertTrue(waitFor(() -> qr.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == qrSize));
    }

    @Test
    public void theGroupQrCodeIsSavedAndScanningItJoinsTheGroup() throws Exception {
        String lin = user("13700001301", "林远");
        String zhou = user("13700001302", "周宁");
        String gid = group(lin, zhou);
        String chen = user("13700001303", "陈默");
        // Camera and storage permissions are granted up front so both saving and scanning proceed
        // without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signInAs(lin);

        GroupFlameActivity room = room(gid);
        click(room, R.id.layout_share);
        GroupTwoCodeActivity code = next(room, GroupTwoCodeActivity.class);
        ImageView qr = code.findViewById(R.id.image_two_code);
        int qrSize = com.symevik.remes.utils.DensityUtil.dip2px(code, 193); // the made QR code, not the placeholder
        assertTrue(waitFor(() -> qr.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == qrSize && shows(code, "群组(2)")));
        screenshot(code, "group_two_code");
        click(code, R.id.click_save);
        assertTrue(toastSays("群组二维码已保存到手机相册"));
        // The saved image is named after the group id inside PictureUtils.PHOTO_DIR.
        File saved = new File(PictureUtils.PHOTO_DIR, "remes_group_two_code_" + gid + ".png");
        assertTrue(saved.exists());

        signInAs(chen);
        JoinGroupActivity join = open(JoinGroupActivity.class);
        click(join, R.id.click_searchGroup);
        // Searching for a group only shows a toast.
        assertTrue(toastSays("该功能暂未开启，敬请期待！"));
        click(join, R.id.click_scanGroup);
        CustomCaptureActivity scan = next(join, CustomCaptureActivity.class);
        click(scan, R.id.text_pick_image);
        Intent pick = shadowOf(scan).getNextStartedActivity();
        // The picked image comes back as the saved file's URI; reading its code joins the group
        // and opens that group's room.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
        assertTrue(toastSays("已加入群组"));
        assertEquals(gid, entered(next(scan, GroupFlameActivity.class)).group_id);
        assertTrue(member(gid, chen));
    }
}
