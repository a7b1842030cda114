/*
 * Runs the memorial screens end to end under Robolectric against an in-process stub server. Each
 * test signs in through Screens, taps real views, answers the gallery, crop, map, search and date
 * pickers by hand, and then checks both the text on screen and the rows the server stored. The
 * helpers at the bottom build fixtures through the server's own handlers, such as a verified user
 * or a memorial with one uploaded photo, so the app loads them as it would any server data. Here a
 * started screen's result reaches its caller only through an explicit receiveResult call. For that
 * reason several tests peek the start intent before opening the next screen, and later hand it
 * back with the result.
 */
package com.symevik.remes;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.symevik.remes.server.StubServer;
import com.symevik.remes.ui.galaxy.BuildingPersonActivity;
import com.symevik.remes.ui.galaxy.CemeteryPositionActivity;
import com.symevik.remes.ui.galaxy.GalaxyBuildActivity;
import com.symevik.remes.ui.galaxy.GalaxyBuildEditActivity;
import com.symevik.remes.ui.galaxy.GalaxyContentEditActivity;
import com.symevik.remes.ui.galaxy.GalaxyLocationActivity;
import com.symevik.remes.ui.galaxy.GalaxyLocationSearchActivity;
import com.symevik.remes.ui.galaxy.GalaxyRecommendEditActivity;
import com.symevik.remes.ui.galaxy.GalaxyRelationApplyActivity;
import com.symevik.remes.ui.galaxy.GalaxyRelationManageActivity;
import com.symevik.remes.ui.galaxy.MemoryActivity;
import com.symevik.remes.ui.galaxy.MemoryDetailActivity;
import com.symevik.remes.ui.galaxy.MemoryEditActivity;
import com.symevik.remes.ui.galaxy.MemoryFailureReasonActivity;
import com.symevik.remes.ui.galaxy.OldPictureActivity;
import com.symevik.remes.ui.galaxy.OldPictureDetailActivity;
import com.symevik.remes.ui.galaxy.PreviewStarDetailActivity;
import com.symevik.remes.ui.galaxy.RelationApplyDetailActivity;
import com.symevik.remes.ui.galaxy.StarDetailActivity;
import com.symevik.remes.ui.galaxy.fragment.MyCreateGalaxyListFragment;
import com.symevik.remes.ui.mine.NameVerifyActivity;
import com.symevik.remes.ui.mine.PersonalCenterActivity;
import com.symevik.remes.utils.SPHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import static com.symevik.remes.Screens.click;
import static com.symevik.remes.Screens.next;
import static com.symevik.remes.Screens.open;
import static com.symevik.remes.Screens.screenshot;
import static com.symevik.remes.Screens.texts;
import static com.symevik.remes.Screens.toastSays;
import static com.symevik.remes.Screens.type;
import static com.symevik.remes.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Memorials, part 2: create (with the real-name gate), my memorials with edit/preview/publish,
 * owner settings, the recall place on a map, old pictures, memoirs, relatives.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalaxyBuildTest {
    /**
     * Set anew before each test. Tests read its store tables to see what the app sent, and hook
     * its routes with after().
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        SPHelper.setFirstEnter(false); // past the first start: its guide popup on the main screen, due 1 s later on the clock each drawn frame moves, would cover the popups tapped here
        Screens.grantPictures();
        // A granted fine-location permission makes permission checks pass at once, so no screen
        // stops at a request dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SPHelper.setScreenWidth(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels); // as LoadingActivity does
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, whether it passed or failed.
        Screens.stopRequests();
    }

    @Test
    public void createAMemorialFromTheAddMenu() throws Exception {
        // The user must pass real-name verification, because the add menu stops an unverified user
        // at the gate that the next test checks.
        verified("13708000001");
        MainActivity main = open(MainActivity.class);
        // The main screen loads the identity status asynchronously. Tapping before the stored
        // value reads "1" would still meet the real-name gate.
        assertTrue(waitFor(() -> "1".equals(SPHelper.getIdentityStatus())));
        click(main, R.id.layout_add);
        click(main, R.id.layout_galaxy_add);
        GalaxyBuildActivity build = next(main, GalaxyBuildActivity.class);
        type(build, R.id.edit_name, "林清远");
        click(build, R.id.text_sex);
        // Choosing text_man is what later shows up as gender "1" in the stored row.
        popup().findViewById(R.id.text_man).performClick();
        // The appellation popup has a free-text field, which is filled directly and then
        // confirmed.
        click(build, R.id.text_appellation);
        ((TextView) popup().findViewById(R.id.edit_appellation)).setText("父亲");
        popup().findViewById(R.id.layout_confirm).performClick();
        click(build, R.id.image_avatar);
        pickFromGallery(build, png("avatar.png"));
        // The app answers the gallery pick by starting a crop. The test writes a PNG to the file
        // that the crop intent names as its output, then reports RESULT_OK, so the app finds an
        // image where it expects the cropped one.
        Intent crop = shadowOf(build).getNextStartedActivity();
        writePng(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(build).receiveResult(crop, Activity.RESULT_OK, null);
        type(build, R.id.edit_person_desc, "音容宛在");
        // A RecyclerView has no child views until a layout pass runs. The grid is therefore laid
        // out again after each pick, before the next child is tapped.
        Screens.layout(build);
        ((RecyclerView) build.findViewById(R.id.recycler_pic)).getChildAt(0).findViewById(R.id.image).performClick();
        pickFromGallery(build, png("photo.png"));
        Screens.layout(build);
        ((RecyclerView) build.findViewById(R.id.recycler_pic)).getChildAt(1).findViewById(R.id.image).performClick();
        pickFromGallery(build, png("photo2.png"));
        Screens.layout(build);
        // a picked photo taken out again is not uploaded
        ((RecyclerView) build.findViewById(R.id.recycler_pic)).getChildAt(0).findViewById(R.id.layout_delete).performClick();
        // This counts calls to the album upload route. It is registered only after the photos were
        // picked and one was removed, so it sees just the uploads that the create flow makes.
        java.util.concurrent.atomic.AtomicInteger uploads = new java.util.concurrent.atomic.AtomicInteger();
        server.after("/api/galaxy/uploadAlbum", (r, a) -> uploads.incrementAndGet());
        click(build, R.id.click_next);
        // click_next only reveals the second page of the same screen; no new activity is started.
        assertEquals(View.VISIBLE, build.findViewById(R.id.layout_next_page).getVisibility());
        // pickDate sets 1 January of the given year. The stored date comes out as "1940-1-1", with
        // no zero padding for month or day.
        pickDate(build, R.id.text_birthday, 1940);
        pickDate(build, R.id.text_deathday, 2010);
        click(build, R.id.text_birth_place);
        // The birth-place popup is confirmed without any change. Its preselected values, joined
        // with hyphens, are what the placeOfBirth check expects.
        popup().findViewById(R.id.text_ok).performClick();
        type(build, R.id.edit_person_detail, "一生耕读，乐善好施");
        screenshot(build, "galaxy_build");
        click(build, R.id.click_confirmCreate);
        // Creation runs asynchronously, so the test polls the store until a row with the typed
        // name appears.
        assertTrue(waitFor(() -> server.store.find("galaxy", "name", "林清远") != null));
        Map<String, Object> star = server.store.find("galaxy", "name", "林清远");
        assertEquals("2", star.get("status"));
        assertEquals("1", star.get("gender"));
        assertEquals("父亲", star.get("salutation"));
        assertEquals("1940-1-1", star.get("dateOfBirth"));
        assertEquals("北京市-北京市-东城区", star.get("placeOfBirth"));
        // Two photos were picked and one was removed, so imgList holds exactly one entry.
        assertEquals(1, ((List<?>) star.get("imgList")).size());
        // settle lets pending background work finish before the upload count is read. Together
        // with the single imgList entry, a count of 1 shows that the removed photo was never sent.
        Screens.settle();
        assertEquals(1, uploads.get());
        String avatar = (String) star.get("avatr");
        // The avatar field holds a URL. Its last path segment must be a file the server actually
        // received; for example, ".../a/b.png" becomes "b.png".
        assertTrue(server.store.files.containsKey(avatar.substring(avatar.lastIndexOf('/') + 1)));
        assertTrue(waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发布成功")));
    }

    @Test
    public void creatingNeedsRealNameAndTheFormChecksEachField() throws Exception {
        // Signed in but not verified, so creation must hit the gate.
        Screens.signIn("13708000002");
        MainActivity main = open(MainActivity.class);
        // Waits until the main screen has stored the signed-in user's id, so that the taps act for
        // that session.
        assertTrue(waitFor(() -> !SPHelper.getLoginUserId().isEmpty()));
        click(main, R.id.layout_add);
        click(main, R.id.layout_galaxy_add);
        Dialog gate = ShadowDialog.getLatestDialog();
        assertEquals("抱歉，您还未实名认证，暂不能创建纪念馆", text(gate.findViewById(R.id.text_content)));
        gate.findViewById(R.id.text_ok).performClick();
        assertEquals(NameVerifyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Opening the form directly skips the gate and lets its checks be exercised one at a time.
        // Each tap on next shows the first missing field in this order: name, appellation, avatar.
        GalaxyBuildActivity build = open(GalaxyBuildActivity.class);
        click(build, R.id.click_next);
        assertTrue(toastSays("请输入逝者姓名"));
        type(build, R.id.edit_name, "林清远");
        click(build, R.id.text_sex);
        popup().findViewById(R.id.text_woman).performClick();
        click(build, R.id.click_next);
        assertTrue(toastSays("请选择逝者称谓"));
        click(build, R.id.text_appellation);
        // Confirming with an empty field only toasts. The same popup stays the latest one, so it
        // is filled and confirmed again.
        popup().findViewById(R.id.layout_confirm).performClick();
        assertTrue(toastSays("请输入或选择亲属关系"));
        ((TextView) popup().findViewById(R.id.edit_appellation)).setText("母亲");
        popup().findViewById(R.id.layout_confirm).performClick();
        click(build, R.id.click_next);
        assertTrue(toastSays("请选择逝者头像"));
        // With no avatar the second page stays hidden, so no failed check lets the form advance.
        assertEquals(View.GONE, build.findViewById(R.id.layout_next_page).getVisibility());
    }

    @Test
    public void editADraftFromMyMemorialsPreviewAndPublish() throws Exception {
        String token = verified("13708000011");
        // Status "4" makes a draft, which the list lets the user edit but not open.
        Map<String, Object> star = memorial(token, "周慕白", "4");
        GalaxyBuildEditActivity edit = editFromMyList("周慕白");
        assertEquals("周慕白", text(edit.findViewById(R.id.edit_name)));
        type(edit, R.id.edit_person_desc, "清风明月，长忆故人");
        click(edit, R.id.click_next);
        click(edit, R.id.click_preview);
        // Peek, unlike get, leaves the start queued. The intent kept here is what the preview's
        // result is later handed back with.
        Intent toPreview = shadowOf(edit).peekNextStartedActivity();
        PreviewStarDetailActivity preview = next(edit, PreviewStarDetailActivity.class);
        // The preview shows the epitaph wrapped in quotes and spaces.
        assertTrue(texts(preview).contains("\" 清风明月，长忆故人 \""));
        screenshot(preview, "galaxy_preview");
        click(preview, R.id.click_confirmCreate);
        assertTrue(toastSays("发布成功"));
        // star is the row object taken from the store table. It is read again after the app's
        // call, and the check expects the handler to have updated it in place.
        assertEquals("2", star.get("status"));
        assertEquals("清风明月，长忆故人", star.get("epitaph"));
        assertEquals(1, ((List<?>) star.get("imgList")).size());
        // Handing result code 2000 back to the edit screen makes it finish, as checked next.
        shadowOf(edit).receiveResult(toPreview, 2000, null);
        assertTrue(edit.isFinishing());

        // Once published, the memorial should be listed on its owner's personal page, opened here
        // with the owner's user id.
        PersonalCenterActivity center = open(PersonalCenterActivity.class, new Intent().putExtra("userId", (String) star.get("user_id")));
        assertTrue(waitFor(() -> {
            Screens.layout(center);
            return texts(center).contains("周慕白");
        }));
    }

    @Test
    public void ownerEditsBiographyBuilderCardAndPermissions() throws Exception {
        String token = verified("13708000021");
        // Status "1" makes the memorial published, so its detail screen opens.
        Map<String, Object> star = memorial(token, "沈若水", "1");
        StarDetailActivity detail = detail(star);
        click(detail, R.id.text_content);
        GalaxyContentEditActivity content = next(detail, GalaxyContentEditActivity.class);
        // Waits for the stored introduction to load into the field, so the typed text is not
        // replaced by a late load.
        assertTrue(waitFor(() -> "一生平凡".equals(text(content.findViewById(R.id.edit_content)))));
        type(content, R.id.edit_content, "教书三十年，桃李满天下");
        click(content, R.id.click_confirm);
        assertTrue(toastSays("生平编辑成功"));
        assertEquals("教书三十年，桃李满天下", star.get("briefIntroduction"));

        click(detail, R.id.click_skipToBuildingPerson);
        BuildingPersonActivity builder = next(detail, BuildingPersonActivity.class);
        assertTrue(waitFor(() -> texts(builder).contains("音容宛在")));
        // layout_edit is visible to the owner. Its recommend button leads to the epitaph editor.
        assertEquals(View.VISIBLE, builder.findViewById(R.id.layout_edit).getVisibility());
        screenshot(builder, "galaxy_builder");
        click(builder, R.id.click_editGalaxyRecommend);
        GalaxyRecommendEditActivity recommend = next(builder, GalaxyRecommendEditActivity.class);
        assertTrue(waitFor(() -> "音容宛在".equals(text(recommend.findViewById(R.id.edit_galaxy_recommend)))));
        type(recommend, R.id.edit_galaxy_recommend, "此心安处是吾乡");
        click(recommend, R.id.click_confirm);
        assertTrue(toastSays("纪念馆简介编辑成功"));
        assertEquals("此心安处是吾乡", star.get("epitaph"));

        // Each permission popup saves at once. read_type and commet_type are the keys the stored
        // row uses.
        click(detail, R.id.text_scan_permission);
        popup().findViewById(R.id.text_relation_can_scan).performClick();
        assertTrue(toastSays("查看权限设置成功"));
        assertEquals("2", star.get("read_type"));
        click(detail, R.id.text_comment_permission);
        popup().findViewById(R.id.text_can_not_comment).performClick();
        // No toast is checked for the comment setting, so the test polls the row until the new
        // value lands.
        assertTrue(waitFor(() -> "3".equals(star.get("commet_type"))));
    }

    @Test
    public void pickARecallPlaceOnTheMapAndRouteToItFromTheMemorial() throws Exception {
        String token = verified("13708000031");
        Map<String, Object> star = memorial(token, "陆长庚", "4");
        GalaxyBuildEditActivity edit = editFromMyList("陆长庚");
        click(edit, R.id.click_next);
        // image_mz starts the map screen. The intent is peeked so the map's result can be handed
        // back to the edit form.
        click(edit, R.id.image_mz);
        Intent toMap = shadowOf(edit).peekNextStartedActivity();
        GalaxyLocationActivity map = next(edit, GalaxyLocationActivity.class);
        click(map, R.id.click_skipToTipSearch);
        Intent toSearch = shadowOf(map).peekNextStartedActivity();
        GalaxyLocationSearchActivity search = next(map, GalaxyLocationSearchActivity.class);
        // Typing a place asks the server for suggestions. The stub returns exactly one tip for
        // this text.
        type(search, R.id.edit_memory_address, "八宝山");
        RecyclerView tips = search.findViewById(R.id.recycler_tip);
        assertTrue(waitFor(() -> {
            Screens.layout(search);
            return tips.getChildCount() == 1;
        }));
        tips.getChildAt(0).performClick();
        // The search screen's chosen tip is forwarded to the map by hand, with the result code and
        // intent the search set.
        shadowOf(map).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("八宝山", text(map.findViewById(R.id.text_location_address)));
        screenshot(map, "galaxy_location");
        click(map, R.id.click_confirm);
        // The map's result, confirmed with its chosen place, is passed on to the edit form.
        shadowOf(edit).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("八宝山", text(edit.findViewById(R.id.text_memory_info)));
        click(edit, R.id.click_confirmCreate);
        assertTrue(waitFor(() -> "八宝山".equals(star.get("recallingPlace"))));
        assertEquals("1", star.get("recallingType"));
        // The stored coordinate joins latitude and longitude with a hyphen. The route intent later
        // splits it into dlat and dlon.
        assertEquals("39.9087-116.3975", star.get("recallingCoordinate"));

        StarDetailActivity detail = detail(star);
        click(detail, R.id.click_cemeteryPosition);
        CemeteryPositionActivity cemetery = next(detail, CemeteryPositionActivity.class);
        click(cemetery, R.id.click_navi);
        // Navigation first checks for an installed package and toasts when it is missing.
        // Registering a PackageInfo under that name with the shadow package manager makes the
        // second tap start the route intent.
        assertTrue(toastSays("请先安装高德地图"));
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(cemetery.getPackageManager()).installPackage(amap);
        click(cemetery, R.id.click_navi);
        assertTrue(shadowOf(cemetery).getNextStartedActivity().getDataString().contains("dlat=39.9087&dlon=116.3975"));
    }

    @Test
    public void uploadOldPicturesOpenOneAndDeleteThem() throws Exception {
        String token = verified("13708000041");
        Map<String, Object> star = memorial(token, "顾青山", "1");
        StarDetailActivity detail = detail(star);
        click(detail, R.id.click_skipToOldPicture);
        OldPictureActivity album = next(detail, OldPictureActivity.class);
        Screens.settle(); // its first page, before an upload reloads the list
        RecyclerView grid = album.findViewById(R.id.recycler_picture);
        // Each pass uploads one more picture and then waits until both the store and the grid hold
        // n items. n is copied into count because the lambda needs an effectively final value.
        for (int n = 1; n <= 2; n++) {
            click(album, R.id.text_upload_pic);
            pickFromGallery(album, png("old" + n + ".png"));
            Screens.settle(); // the upload, then the list it reloads
            int count = n;
            assertTrue(waitFor(() -> {
                Screens.layout(album);
                return pictures(star) == count && grid.getChildCount() == count;
            }));
        }
        screenshot(album, "galaxy_old_pictures");
        // The tap starts the picture detail screen. That screen is built from the same intent
        // through an ActivityController, whose setup() runs create, start and resume.
        grid.getChildAt(0).performClick();
        Intent toPicture = shadowOf(album).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<OldPictureDetailActivity> shown =
                org.robolectric.Robolectric.buildActivity(OldPictureDetailActivity.class, toPicture).setup();
        OldPictureDetailActivity picture = shown.get();
        // Deleting from the detail screen asks for confirmation in a dialog, and the store count
        // drops from 2 to 1.
        click(picture, R.id.layout_delete_pic);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_delete).performClick();
        assertTrue(toastSays("删除成功"));
        assertEquals(1, pictures(star));
        // the finished screen goes, as on a phone; here its extras share the album's list, which the album reloads
        shown.pause().stop().destroy();
        // Only the result code is forwarded, because the album reloads its list instead of reading
        // returned data.
        shadowOf(album).receiveResult(toPicture, shadowOf(picture).getResultCode(), null);
        assertTrue(waitFor(() -> {
            Screens.layout(album);
            return grid.getChildCount() == 1;
        }));
        // In edit mode, a tap selects a picture instead of opening it, and the header counts the
        // selection.
        click(album, R.id.layout_edit);
        grid.getChildAt(0).performClick();
        assertEquals("已选中 1 张照", text(album.findViewById(R.id.text_select_pic_number)));
        click(album, R.id.click_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_delete).performClick();
        assertTrue(waitFor(() -> pictures(star) == 0));
    }

    @Test
    public void writeAMemoirReadItAndDeleteIt() throws Exception {
        String token = verified("13708000051");
        Map<String, Object> star = memorial(token, "秦望舒", "1");
        StarDetailActivity detail = detail(star);
        click(detail, R.id.click_skipToMemory);
        MemoryActivity memoirs = next(detail, MemoryActivity.class);
        click(memoirs, R.id.layout_edit);
        Intent toEdit = shadowOf(memoirs).peekNextStartedActivity();
        MemoryEditActivity edit = next(memoirs, MemoryEditActivity.class);
        type(edit, R.id.edit_title, "清明忆母");
        type(edit, R.id.edit_content, "那年春天，您在院里种下一棵桃树。");
        click(edit, R.id.click_confirm);
        // Delivery success is shown in a dialog. shown() polls until that dialog type is the
        // latest one and is showing.
        Dialog done = shown(com.symevik.remes.dialog.SuccessNoticeDialog.class);
        assertEquals("投递成功", text(done.findViewById(R.id.text_content)));
        done.findViewById(R.id.text_finish).performClick();
        // Tapping finish sets result code 100 on the editor. That result is forwarded so the
        // memoir list reloads.
        assertTrue(waitFor(() -> shadowOf(edit).getResultCode() == 100));
        shadowOf(memoirs).receiveResult(toEdit, 100, null);
        RecyclerView list = memoirs.findViewById(R.id.recycler_memory);
        assertTrue(waitFor(() -> {
            Screens.layout(memoirs);
            return texts(memoirs).contains("清明忆母");
        }));
        screenshot(memoirs, "galaxy_memoirs");
        list.getChildAt(0).performClick();
        MemoryDetailActivity read = next(memoirs, MemoryDetailActivity.class);
        assertTrue(waitFor(() -> texts(read).contains("那年春天，您在院里种下一棵桃树。")));
        click(read, R.id.click_share);
        // Delete is reached through the share popup and then confirmed in a dialog. The reader
        // sets result 100 so its caller can refresh.
        popup().findViewById(R.id.layout_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_delete).performClick();
        assertTrue(toastSays("删除成功"));
        assertEquals(100, shadowOf(read).getResultCode());
        assertTrue(server.store.where("memoir", m -> star.get("id").equals(m.get("star_id"))).isEmpty());
    }

    @Test
    public void memoirChecksItsFieldsAndTheServersRefusals() throws Exception {
        // One user owns the memorial and a second user writes the memoir, so the checks run for a
        // visitor.
        Map<String, Object> star = memorial(verified("13708000052"), "秦望舒", "1");
        Screens.signIn("13708000053");
        MemoryEditActivity edit = open(MemoryEditActivity.class, new Intent().putExtra("star_id", (String) star.get("id")));
        click(edit, R.id.click_confirm);
        assertTrue(toastSays("请输入标题"));
        // The title is three repeats of an eight-character phrase, 24 characters in all. It passes
        // the empty check, so the next toast is about the missing body.
        type(edit, R.id.edit_title, "二十四个字的标题二十四个字的标题二十四个字的标题");
        click(edit, R.id.click_confirm);
        assertTrue(toastSays("请输入正文"));
        type(edit, R.id.edit_content, "想念。");
        click(edit, R.id.click_confirm);
        // Only once both fields are filled is the length checked; this toast reports the excess as
        // 3.
        assertTrue(toastSays("标题超出限制3字"));
        type(edit, R.id.edit_title, "清明");
        // layout_top_remark only toasts the same refusal text, and the confirm that follows is
        // refused by the server.
        click(edit, R.id.layout_top_remark);
        assertTrue(toastSays("暂时无法投递"));
        click(edit, R.id.click_confirm);
        Dialog refused = shown(com.symevik.remes.dialog.CancelNoticeDialog2.class);
        assertEquals("暂时无法投递", text(refused.findViewById(R.id.text_content)));
        // The refusal dialog's button opens the failure-reason screen, which next() expects as the
        // started activity.
        refused.findViewById(R.id.text_delete).performClick();
        next(edit, MemoryFailureReasonActivity.class);

        // A star id with no row gets its own refusal message from the server.
        MemoryEditActivity gone = open(MemoryEditActivity.class, new Intent().putExtra("star_id", "999999"));
        type(gone, R.id.edit_title, "清明");
        type(gone, R.id.edit_content, "想念。");
        click(gone, R.id.click_confirm);
        assertEquals("该馆已不存在", text(shown(com.symevik.remes.dialog.CancelNoticeDialog2.class).findViewById(R.id.text_content)));
        // Neither attempt left a memoir in the store for the real memorial.
        assertTrue(server.store.where("memoir", m -> star.get("id").equals(m.get("star_id"))).isEmpty());
    }

    @Test
    public void applyToJoinAsARelativeTheOwnerApprovesThenRemoves() throws Exception {
        String owner = verified("13708000061");
        Map<String, Object> star = memorial(owner, "韩明远", "1");
        // The second user's name is set on the server so that it appears in the relative list
        // after approval.
        String relative = Screens.signIn("13708000062");
        Screens.call("/api/user/modifyInfo", relative, "name", "韩小舟");
        StarDetailActivity visitor = detail(star);
        // For a visitor, text_friend_option opens the apply screen.
        click(visitor, R.id.text_friend_option);
        GalaxyRelationApplyActivity apply = next(visitor, GalaxyRelationApplyActivity.class);
        type(apply, R.id.edit_apply_content, "我是他的孙子");
        click(apply, R.id.text_relation);
        ((TextView) popup().findViewById(R.id.edit_appellation)).setText("孙子");
        popup().findViewById(R.id.layout_confirm).performClick();
        click(apply, R.id.rl_apply);
        assertTrue(toastSays("亲友申请已提交，等待馆主验证"));

        // After the stored uid switches to the owner, the same button on a freshly opened detail
        // screen leads to the manage screen instead.
        SPHelper.setUid(owner);
        StarDetailActivity detail = detail(star);
        click(detail, R.id.text_friend_option);
        GalaxyRelationManageActivity manage = next(detail, GalaxyRelationManageActivity.class);
        RecyclerView applies = manage.findViewById(R.id.recycler_apply);
        assertTrue(waitFor(() -> {
            Screens.layout(manage);
            // The header carries the pending count in brackets, and the list must hold exactly
            // that one row.
            return texts(manage).contains("关系申请（1）") && applies.getChildCount() == 1;
        }));
        applies.getChildAt(0).performClick();
        Intent toApply = shadowOf(manage).peekNextStartedActivity();
        RelationApplyDetailActivity decide = next(manage, RelationApplyDetailActivity.class);
        assertTrue(texts(decide).contains("我是他的孙子"));
        click(decide, R.id.click_agreeAdd);
        // Approving sets result code 1000. Handing it back makes the manage screen reload.
        assertTrue(waitFor(() -> shadowOf(decide).getResultCode() == 1000));
        shadowOf(manage).receiveResult(toApply, 1000, null);
        RecyclerView relatives = manage.findViewById(R.id.recycler_relation);
        assertTrue(waitFor(() -> {
            Screens.layout(manage);
            // After approval, the new relative appears with a prefixed appellation and an updated
            // count. The pending-apply section hides once nothing is left.
            return texts(manage).containsAll(java.util.Arrays.asList("韩小舟", "故人孙子", "故人亲友（1）"))
                    && manage.findViewById(R.id.layout_apply).getVisibility() == View.GONE;
        }));
        screenshot(manage, "galaxy_relatives");
        relatives.getChildAt(0).findViewById(R.id.text_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_delete).performClick();
        // Removing the only relative leaves no star_family row for this memorial.
        assertTrue(toastSays("已删除"));
        assertTrue(server.store.where("star_family", f -> star.get("id").equals(f.get("star_id"))).isEmpty());
    }

    @Test
    public void applyChecksItsFieldsRefusesARepeatAndTheOwnerCanRefuse() throws Exception {
        String owner = verified("13708000063");
        Map<String, Object> star = memorial(owner, "韩明远", "1");
        Screens.signIn("13708000064");
        // The apply screen is opened directly with the star id. Its checks come in order: first
        // the message, then the appellation.
        GalaxyRelationApplyActivity apply = open(GalaxyRelationApplyActivity.class, new Intent().putExtra("star_id", (String) star.get("id")));
        click(apply, R.id.rl_apply);
        assertTrue(toastSays("请输入验证信息"));
        type(apply, R.id.edit_apply_content, "我是他的学生");
        click(apply, R.id.rl_apply);
        assertTrue(toastSays("请选择称谓"));
        click(apply, R.id.text_relation);
        ((TextView) popup().findViewById(R.id.edit_appellation)).setText("学生");
        popup().findViewById(R.id.layout_confirm).performClick();
        click(apply, R.id.rl_apply);
        assertTrue(toastSays("亲友申请已提交，等待馆主验证"));
        // A second apply by the same user is refused with a different toast, so no duplicate
        // request is made.
        click(apply, R.id.rl_apply);
        assertTrue(toastSays("已申请，请等待馆主验证"));

        SPHelper.setUid(owner);
        // role_type "1" opens the manage screen as the owner would reach it.
        GalaxyRelationManageActivity manage = open(GalaxyRelationManageActivity.class,
                new Intent().putExtra("role_type", "1").putExtra("star_id", (String) star.get("id")));
        assertTrue(waitFor(() -> {
            Screens.layout(manage);
            return ((RecyclerView) manage.findViewById(R.id.recycler_apply)).getChildCount() == 1;
        }));
        ((RecyclerView) manage.findViewById(R.id.recycler_apply)).getChildAt(0).performClick();
        RelationApplyDetailActivity decide = next(manage, RelationApplyDetailActivity.class);
        click(decide, R.id.click_refuseAdd);
        assertTrue(waitFor(() -> shadowOf(decide).getResultCode() == 1000));
        // A refusal marks the stored apply with status "2" and adds no relative.
        assertEquals("2", server.store.find("star_apply", "star_id", star.get("id")).get("status"));
        assertTrue(server.store.where("star_family", f -> star.get("id").equals(f.get("star_id"))).isEmpty());
    }

    // ---------------- helpers ----------------

    /** Signs in a new user who passed real-name verification through the server's own handler. */
    private String verified(String mobile) throws IOException {
        // The returned token lets callers make more server calls as this user.
        String token = Screens.signIn(mobile);
        Screens.call("/api/user/checkCertification", token, "name", "林远", "idNo", "11010519491231002X");
        return token;
    }

    /** A memorial made through the server's handlers: one uploaded photo, status 1 (publish) or 4 (draft). */
    @SuppressWarnings("unchecked")
    private Map<String, Object> memorial(String token, String name, String status) throws IOException {
        // Uploads one generated PNG through the album route as multipart form data, the way the
        // app does. The first returned imgUrl becomes the memorial's only image.
        okhttp3.RequestBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("type", "1")
                .addFormDataPart("file[]", "photo.png", okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/png"), pngBytes()))
                .build();
        okhttp3.Request request = new okhttp3.Request.Builder().url(server.url() + "/api/galaxy/uploadAlbum")
                .header("Access-Token", token).post(body).build();
        String url;
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            // Gson maps the JSON reply into nested Maps and Lists, so data is read as a list of
            // maps.
            Map<String, Object> answer = new Gson().fromJson(response.body().string(), Map.class);
            url = (String) ((List<Map<String, Object>>) answer.get("data")).get(0).get("imgUrl");
        }
        // imgList is sent as a JSON array string holding the one uploaded URL. The other fields
        // are fixed values that tests later check against, such as the epitaph and the
        // introduction.
        Screens.call("/api/star/createStar", token, "name", name, "gender", "1", "salutation", "父亲", "epitaph", "音容宛在",
                "dateOfBirth", "1940-1-1", "dateOfDeath", "2010-1-1", "placeOfBirth", "北京市-北京市-东城区", "placeOfDeath", "",
                "briefIntroduction", "一生平凡", "imgList", "[\"" + url + "\"]", "status", status);
        // Scans the whole table, so the last row with that name in table order wins. If no row
        // matches, the result is null.
        Map<String, Object> star = null;
        for (Map<String, Object> row : server.store.table("galaxy")) {
            if (name.equals(row.get("name"))) {
                star = row;
            }
        }
        return star;
    }

    /** Opens my memorials (tab 纪念 of the Galaxy tab) and taps the edit button of the named one. */
    private GalaxyBuildEditActivity editFromMyList(String name) throws IOException {
        MainActivity main = open(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.view_pager_galaxy)).setCurrentItem(2);
        MyCreateGalaxyListFragment mine = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyCreateGalaxyListFragment) {
                mine = (MyCreateGalaxyListFragment) f;
            }
        }
        RecyclerView list = mine.recycler_story;
        // The list loads asynchronously, so it is laid out and searched for the name until that
        // name shows up.
        assertTrue(waitFor(() -> {
            Screens.layout(main);
            return texts(list).contains(name);
        }));
        screenshot(main, "galaxy_my_memorials");
        // Picks the last visible row whose text contains the name. If no row matches, row stays
        // null.
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                row = list.getChildAt(i);
            }
        }
        // A tap on a draft row only toasts that it must be published first. The row's own edit
        // button opens the edit form.
        row.performClick();
        assertTrue(toastSays("发布后才能查看"));
        row.findViewById(R.id.layout_edit_galaxy).performClick();
        return next(main, GalaxyBuildEditActivity.class);
    }

    private StarDetailActivity detail(Map<String, Object> star) {
        StarDetailActivity detail = open(StarDetailActivity.class, new Intent().putExtra("star_id", (String) star.get("id")));
        // Waiting for the name makes sure the memorial has loaded before a test taps anything on
        // the screen.
        assertTrue(waitFor(() -> texts(detail).contains(star.get("name"))));
        return detail;
    }

    private int pictures(Map<String, Object> star) {
        // Counts album rows in the store that belong to this memorial.
        return server.store.where("album", a -> star.get("id").equals(a.get("star_id"))).size();
    }

    /** Taps "from the gallery" in the picture popup and answers the gallery with the given image file. */
    private static void pickFromGallery(Activity activity, File image) {
        // The picture popup must be the latest popup. The gallery's answer carries a file URI for
        // the given image.
        popup().findViewById(R.id.text_select_gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    private static void pickDate(Activity activity, int id, int year) {
        click(activity, id);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so (year, 0, 1) means 1 January.
        picker.updateDate(year, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static View popup() {
        // Returns the content of the most recently shown popup window. It must be called right
        // after the popup opens, before another popup replaces it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The latest shown dialog of the type, once it is there. */
    private static Dialog shown(Class<? extends Dialog> type) {
        // The latest dialog is read again after the wait, since an earlier one could still have
        // been the latest when the wait began.
        assertTrue(waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View view) {
        // The view must be a TextView; any other view fails the cast.
        return ((TextView) view).getText().toString();
    }

    private static File png(String name) throws IOException {
        // Each call writes the file again, so reusing a name overwrites the earlier image.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        writePng(file);
        return file;
    }

    private static void writePng(File file) throws IOException {
        // Creates any missing parent directories first, because the crop output path may point
        // into a folder that does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(pngBytes());
        }
    }

    private static byte[] pngBytes() {
        // A plain 60 by 80 bitmap filled with one colour. PNG is lossless, so the quality argument
        // of 100 has no effect on the bytes.
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF8A9BB0);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
