/*
 * Drives the launcher and main screen under Robolectric against the stub server from setUp,
 * tapping views and then checking which tab fragment is visible, which dialog is shown or which
 * screen was started. The tests cover several flows: a visitor entering the main screen, a
 * signed-in user switching tabs, a visitor routed through login and back to the friend tab, server
 * values showing on the Mine tab, an update dialog for a newer seeded version, and the floating
 * music service playing the server's songs. Each test sets the shared SPHelper preferences it
 * depends on. The test that edits the seeded version map restores it in a finally block, so a
 * failed assertion still leaves the seed as it was.
 */
package com.symevik.remes;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.symevik.remes.dialog.VersionUpdateDialog;
import com.symevik.remes.fragment.FriendNewFragment;
import com.symevik.remes.fragment.GalaxyFragment;
import com.symevik.remes.fragment.MineFragment;
import com.symevik.remes.fragment.StoryFragment;
import com.symevik.remes.server.StubServer;
import com.symevik.remes.utils.SPHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static com.symevik.remes.Screens.click;
import static com.symevik.remes.Screens.open;
import static com.symevik.remes.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Main screen: the four tabs, the login prompt for the Friend tab, the update check, the Mine tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {
    /**
     * Stub backend for the current test; tests read and change its store directly to arrange
     * server-side state before opening screens.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
    }

    @After
    public void tearDown() {
        // Called after every test to stop requests still in flight before the next test starts.
        Screens.stopRequests();
    }

    /**
     * Returns the first fragment of the four tab classes that is both added and not hidden, or
     * null if there is none; other fragments in the manager are skipped.
     */
    private static Fragment shown(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            boolean tab = fragment instanceof GalaxyFragment || fragment instanceof StoryFragment
                    || fragment instanceof FriendNewFragment || fragment instanceof MineFragment;
            if (tab && fragment.isAdded() && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void theLauncherOffersLoginRegisterAndVisitorEntriesAndAVisitorEntersTheMainScreen() {
        // With an empty uid the launcher is expected to show the login, register and browse
        // entries checked below.
        SPHelper.setUid("");
        LoadingActivity loading = open(LoadingActivity.class);
        assertTrue(Screens.texts(loading).containsAll(java.util.Arrays.asList("登录", "注册", "随便看看")));
        click(loading, R.id.text_enter);
        // The browse entry starts the main screen, which opens on the galaxy tab.
        MainActivity main = Screens.next(loading, MainActivity.class);
        assertTrue(shown(main) instanceof GalaxyFragment);
    }

    @Test
    public void theLauncherBroughtBackByAnIntentWithoutAMessageStaysOpen() {
        SPHelper.setUid("");
        // setup() and then newIntent() deliver a plain intent to a launcher that is already
        // running; with no type extra it must keep its login view and start nothing.
        LoadingActivity loading = org.robolectric.Robolectric.buildActivity(LoadingActivity.class).setup()
                .newIntent(new Intent()).get();
        assertTrue(Screens.texts(loading).contains("登录"));
        assertEquals(null, shadowOf(loading).getNextStartedActivity());
    }

    @Test
    public void aStoredTokenOpensTheMainScreenOnGalaxyAndEachTabSwitches() throws Exception {
        // Signing in stores a token, so the launcher leads to the main screen instead of its login
        // entries.
        Screens.signIn("13900000001");
        LoadingActivity loading = open(LoadingActivity.class);
        // The loading detail is tapped once while the first-enter flag is still set and again
        // after clearing it; Screens.next then expects the main screen to have been started.
        click(loading, R.id.layout_loading_detail);
        SPHelper.setFirstEnter(false);
        click(loading, R.id.layout_loading_detail);
        MainActivity main = Screens.next(loading, MainActivity.class);
        assertTrue(shown(main) instanceof GalaxyFragment);
        click(main, R.id.layout_story);
        assertTrue(shown(main) instanceof StoryFragment);
        click(main, R.id.layout_friend);
        assertTrue(shown(main) instanceof FriendNewFragment);
        click(main, R.id.layout_mine);
        assertTrue(shown(main) instanceof MineFragment);
        click(main, R.id.layout_galaxy);
        assertTrue(shown(main) instanceof GalaxyFragment);
        // Lets pending work finish so the screenshot shows the final galaxy tab.
        Screens.settle();
        Screens.screenshot(main, "main");
    }

    @Test
    public void aVisitorIsAskedToLogInForTheFriendTabAndLandsThereAfterwards() throws Exception {
        // Registers the account that logs in later, then clears the uid so the main screen opens
        // as a visitor.
        Screens.newUser("13900000002", "secret1");
        SPHelper.setUid("");
        MainActivity main = open(MainActivity.class);
        click(main, R.id.layout_friend);
        // The login prompt is the shown DeleteNoticeDialog2; findFirst().get() fails the test if
        // none was shown.
        Dialog prompt = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof com.symevik.remes.dialog.DeleteNoticeDialog2).findFirst().get();
        assertEquals("还未登录，请先去登录", ((TextView) prompt.findViewById(R.id.text_content)).getText().toString());
        // Confirming the prompt starts the launcher; its intent is kept so the login result can
        // later be returned to the main screen under it.
        prompt.findViewById(R.id.text_delete).performClick();
        Intent toLoading = shadowOf(main).getNextStartedActivity();
        LoadingActivity loading = Screens.open(LoadingActivity.class, toLoading);
        click(loading, R.id.text_login);
        LoginActivity login = Screens.next(loading, LoginActivity.class);
        Screens.type(login, R.id.edit_username, "13900000002");
        Screens.type(login, R.id.edit_password, "secret1");
        click(login, R.id.click_loginClick);
        // The login screen finishes with result code 3000 once the login request answers, so the
        // code is polled for.
        assertTrue(waitFor(() -> shadowOf(login).getResultCode() == 3000));
        // Robolectric does not pass results between activities, so code 3000 is handed to the main
        // screen by hand under the launcher's intent; the main screen then shows the friend tab.
        shadowOf(main).receiveResult(toLoading, 3000, null);
        assertTrue(shown(main) instanceof FriendNewFragment);
    }

    @Test
    public void mineShowsTheUsersNameAndCountersFromTheServer() throws Exception {
        String token = Screens.signIn("13900000003");
        // The name is changed through the API and the balance is written straight into the user
        // record, so both values come from the server when the Mine tab loads.
        Screens.call("/api/user/modifyInfo", token, "name", "林远");
        server.store.userByToken(token).put("acoin", 1200);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.layout_mine);
        assertTrue(waitFor(() -> Screens.texts(main).contains("林远")));
        // A balance of 1200 is shown with a grouping comma as 1,200.
        assertTrue(Screens.texts(main).contains("1,200"));
    }

    @Test
    public void aForcedUpdateIsOfferedWhenTheServerHasANewerVersion() throws Exception {
        @SuppressWarnings("unchecked")
        Map<String, Object> version = (Map<String, Object>) server.store.seed.get("version");
        Map<String, Object> saved = new java.util.HashMap<>(version);
        version.put("version_code", "2");
        version.put("version", "1.1");
        version.put("is_top", "1");
        try {
            open(MainActivity.class);
            // The update check answers asynchronously, so the dialog is polled for before it is
            // read.
            assertTrue(waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof VersionUpdateDialog)));
            Dialog update = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof VersionUpdateDialog).findFirst().get();
            assertTrue(Screens.texts(update.getWindow().getDecorView()).contains("最新版: V1.1"));
        } finally {
            version.putAll(saved);
        }
    }

    @Test
    public void theMusicBallPlaysTheServersSongsAndATapPausesThem() throws Exception {
        Screens.signIn("13900000004");
        open(LoadingActivity.class);
        Screens.settle(); // this server's songs replace those an earlier test left in the list
        // Waits until the config list holds this server's two songs and the clock-in flag is set.
        assertTrue(waitFor(() -> com.symevik.remes.http.ConfigManager.bmgList.size() == 2));
        assertTrue(waitFor(() -> SPHelper.getClockin()));
        // ShadowMediaPlayer needs media info registered for a data source before a player can use
        // it; each song gets a duration of 1000 ms and no preparation delay.
        for (com.symevik.remes.bean.BgmBean.BgmData song : com.symevik.remes.http.ConfigManager.bmgList) {
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                    org.robolectric.shadows.util.DataSource.toDataSource(song.url),
                    new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // Grants the overlay permission before the main screen opens, and the main screen then
        // starts the floating-ball service.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = open(MainActivity.class);
        // The started service intent is only captured; the service is built from it by hand below.
        Intent bound = shadowOf(main).getNextStartedService();
        assertEquals(com.symevik.remes.service.TopFloatService.class.getName(), bound.getComponent().getClassName());
        // the ball is built paused (a spinning ball never lets the looper rest), then tapped twice
        SPHelper.setStartSong(false);
        // Every player the service creates is recorded, so the first one's data source can be
        // compared with the first song's URL.
        java.util.List<org.robolectric.shadows.ShadowMediaPlayer> players = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        org.robolectric.Robolectric.buildService(com.symevik.remes.service.TopFloatService.class, bound).create();
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(com.symevik.remes.http.ConfigManager.bmgList.get(0).url),
                players.get(0).getDataSource());
        org.robolectric.shadows.ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(
                main.getApplicationContext().getSystemService(android.content.Context.WINDOW_SERVICE));
        // The ball is the last view added to the window manager.
        android.view.View ballView = windows.getViews().get(windows.getViews().size() - 1);
        // Each tap toggles the stored play flag: the first sets it and the second clears it.
        ballView.performClick();
        assertTrue(SPHelper.getStartSong());
        ballView.performClick();
        assertTrue(!SPHelper.getStartSong());
    }
}
