/*
 * Opens each listed activity once with the extras its code reads, and checks that it stays open
 * and shows at least one text or ImageView. The data these screens read is made through the stub
 * server first: a group with a second user as its member, and a notice with scene identity left by
 * the certification handler, which becomes the message detail's extra. It ends by checking that
 * opening the message marked the notice read.
 */
package com.symevik.remes;

import android.app.Activity;
import android.content.Intent;

import com.symevik.remes.ui.friend.GroupDetailActivity;
import com.symevik.remes.ui.friend.SearchGroupActivity;
import com.symevik.remes.ui.functions.MovingActivity;
import com.symevik.remes.ui.functions.MyRemarkActivity;
import com.symevik.remes.ui.functions.TaskRuleActivity;
import com.symevik.remes.ui.garden.GardenPictureSingleDetailActivity;
import com.symevik.remes.ui.mine.MessageDetailActivity;
import com.symevik.remes.ui.mine.StarActivity;
import com.symevik.remes.ui.mine.bean.MessageListBean;
import com.symevik.remes.ui.pay.PayFailureActivity;
import com.symevik.remes.ui.pay.PaySuccessActivity;
import com.symevik.remes.ui.story.StoryFrontActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Screens that no code of the app starts (older versions beside newer ones, leftovers): each is
 * declared in the manifest and opens, with the extras its code reads, showing something.
 */
@RunWith(RobolectricTestRunner.class)
public class OrphanScreensTest {

    /**
     * Runs after the test; stopRequests is called so outstanding requests stop.
     */
    @After
    public void tearDown() {
        Screens.stopRequests();
    }

    @Test
    public void eachOpensWithTheExtrasItReads() throws Exception {
        String token = Screens.signIn("13700000001");
        // LoadingActivity is opened first so the screen size is stored before the other screens
        // open.
        Screens.open(LoadingActivity.class); // measures the screen, as every start does
        // A second user whose id becomes the one member sent to createNewGroup.
        Object friend = Screens.server().store.userByToken(Screens.newUser("13700000002", "secret1")).get("id");
        String group = (String) ((Map<?, ?>) Screens.call("/api/contact/createNewGroup", token, "user_ids", "[\"" + friend + "\"]").get("data")).get("group_id");
        // Certification leaves a notice with scene identity in the store, and its id and content
        // are copied into the message bean.
        Screens.call("/api/user/checkCertification", token, "name", "林远", "idNo", "1");
        Map<String, Object> notice = Screens.server().store.find("notice", "scene", "identity");
        // MessageData is an inner class, so it is made through an instance of MessageListBean.
        MessageListBean.MessageData message = new MessageListBean().new MessageData();
        message.id = (String) notice.get("id");
        message.content = (String) notice.get("content");
        // LinkedHashMap keeps insertion order, so screens open in the listed order and a failure
        // names its screen.
        Map<Class<? extends Activity>, Intent> screens = new LinkedHashMap<>();
        screens.put(GroupDetailActivity.class, new Intent().putExtra("group_id", group));
        screens.put(SearchGroupActivity.class, new Intent());
        screens.put(MovingActivity.class, new Intent());
        screens.put(MyRemarkActivity.class, new Intent());
        screens.put(TaskRuleActivity.class, new Intent());
        screens.put(GardenPictureSingleDetailActivity.class, new Intent().putExtra("position", 0)
                .putExtra("imageList", new ArrayList<>(Arrays.asList(Screens.server().url() + "/files/none.png"))));
        screens.put(MessageDetailActivity.class, new Intent().putExtra("type", 1).putExtra("messageData", message));
        screens.put(StarActivity.class, new Intent());
        screens.put(PaySuccessActivity.class, new Intent());
        screens.put(PayFailureActivity.class, new Intent());
        screens.put(StoryFrontActivity.class, new Intent().putExtra("story_id", "1"));
        for (Map.Entry<Class<? extends Activity>, Intent> screen : screens.entrySet()) {
            Activity activity = Screens.open(screen.getKey(), screen.getValue());
            Screens.settle();
            assertFalse(screen.getKey().getSimpleName(), activity.isFinishing());
            // A screen that finishes itself fails the first assertion, and one showing no text and
            // no ImageView fails the second; each message is the class's simple name.
            assertTrue(screen.getKey().getSimpleName(), Screens.texts(activity).size() + countImages(activity.getWindow().getDecorView()) > 0);
        }
        // the opened message is marked read, not deleted
        assertEquals("1", Screens.server().store.find("notice", "scene", "identity").get("is_read"));
    }

    /**
     * Counts ImageViews in the tree, hidden ones included. An ImageView counts as one without
     * looking inside; for example, a layout holding a TextView and two ImageViews gives 2.
     */
    private static int countImages(android.view.View view) {
        if (view instanceof android.widget.ImageView) {
            return 1;
        }
        int n = 0;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                n += countImages(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
        return n;
    }
}
