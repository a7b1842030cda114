/*
 * Shows a preview of a star's profile before it is published, and lets the user publish it. The
 * profile fields arrive as a serialized GalaxyBean.GalaxyData under the intent extra "galaxyData"
 * and are drawn right away. A detail request is then sent for the same star_id, and its response
 * fills in the family avatars, the comment count and the comment list. That response also sets
 * galaxyDetailData, which the navigation handlers need before they will open another screen.
 * confirmCreate posts the same profile fields to the edit endpoint, and on success it returns
 * result code 2000 and closes the screen.
 */
package com.symevik.remes.ui.galaxy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.bean.GalaxyBean;
import com.symevik.remes.fragment.GalaxyLeftFragment;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.galaxy.adapter.CommentAdapter;
import com.symevik.remes.ui.galaxy.bean.GalaxyDetailBean;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.FastBlurUtil;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预览详情
 */

public class PreviewStarDetailActivity extends BaseActivity {
    /**
     * Blurred copy of the avatar, filled from a background thread by setBlurPic; showPreviewData
     * sets its height to match the info header.
     */
    private ImageView image_bg;
    private LinearLayout layout_person_info;
    private ImageView image_avatar;
    private TextView text_name;
    private TextView text_date;
    private TextView text_desc;
    private TextView text_content;
    private TextView text_location;
    /**
     * Nine fixed avatar slots for family members. setFriendData fills them in order from the first
     * nine list entries and hides the slots it does not use.
     */
    private ImageView image_friend1;
    private ImageView image_friend2;
    private ImageView image_friend3;
    private ImageView image_friend4;
    private ImageView image_friend5;
    private ImageView image_friend6;
    private ImageView image_friend7;
    private ImageView image_friend8;
    private ImageView image_friend9;
    private ImageView image_song;
    private TextView text_friend_number;
    private TextView text_comment_number;
    private RecyclerView recycler_comment;

    /**
     * Built once in setRecyclerView. It is backed by commentList, so comment updates go through
     * that list and then notifyDataSetChanged.
     */
    private CommentAdapter adapter;

    /**
     * The same list instance is handed to the adapter. It must be changed in place (clear and
     * addAll), never reassigned, or the adapter would keep showing the old list.
     */
    private List<GalaxyDetailBean.CommentData> commentList = new ArrayList<>();

    /**
     * Copied from galaxyData.star_statistics.star_id only when the intent carried galaxyData; it
     * stays null otherwise. It is sent with the detail request and passed to each screen opened
     * from here.
     */
    private String star_id;

    /**
     * Profile passed in by the caller. It supplies the preview fields and every parameter of the
     * publish request, and confirmCreate does nothing while it is null.
     */
    private GalaxyBean.GalaxyData galaxyData;
    /**
     * Stays null until a detail response with code "200" arrives; a "200" response with null data
     * sets it back to null. The skipTo handlers check it to read role_type.
     */
    private GalaxyDetailBean.GalaxyDetailData galaxyDetailData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there depends on it.
        setContentView(R.layout.activity_star_detail_preview);
        TopBarUtils.initStatusBar(PreviewStarDetailActivity.this);
        initView();
    }

    @Override
    public void notifyByThemeChanged() {
        // Reapplies the themed app background attribute to the root background view, so a theme
        // switch takes effect without recreating the activity.
        MarioResourceHelper.getInstance(getContext()).setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
    }

    public void initView() {
        // Read before any view lookup; all later data loading hangs on whether this extra is
        // present.
        galaxyData = (GalaxyBean.GalaxyData) getIntent().getSerializableExtra("galaxyData");
        image_bg = findViewById(R.id.image_bg);
        image_avatar = findViewById(R.id.image_avatar);
        image_song = findViewById(R.id.image_song);
        // Can run here only after image_song has been looked up on the line above.
        songTranslate();
        layout_person_info = findViewById(R.id.layout_person_info);
        text_name = findViewById(R.id.text_name);
        text_date = findViewById(R.id.text_date);
        text_desc = findViewById(R.id.text_desc);
        text_content = findViewById(R.id.text_content);
        text_location = findViewById(R.id.text_location);
        image_friend1 = findViewById(R.id.image_friend1);
        image_friend2 = findViewById(R.id.image_friend2);
        image_friend3 = findViewById(R.id.image_friend3);
        image_friend4 = findViewById(R.id.image_friend4);
        image_friend5 = findViewById(R.id.image_friend5);
        image_friend6 = findViewById(R.id.image_friend6);
        image_friend7 = findViewById(R.id.image_friend7);
        image_friend8 = findViewById(R.id.image_friend8);
        image_friend9 = findViewById(R.id.image_friend9);
        text_friend_number = findViewById(R.id.text_friend_number);
        text_comment_number = findViewById(R.id.text_comment_number);
        recycler_comment = findViewById(R.id.recycler_comment);
        // The adapter is created here, before the detail request, because setCommentData calls
        // adapter.notifyDataSetChanged and would fail if the adapter were still null.
        setRecyclerView(recycler_comment, commentList);
        // With no galaxyData, the screen keeps its layout defaults and no request is sent.
        if (galaxyData != null) {
            showPreviewData();
            star_id = galaxyData.star_statistics.star_id;
            // The only call site passes true, so the first response fills both the family avatars
            // and the comments.
            getStarDetail(true);
        }
    }

    private void showPreviewData() {
        // Uses the shared display options held in RemesApp for every avatar on this screen.
        ImageLoader.getInstance().displayImage(galaxyData.avatr, image_avatar, RemesApp.options);
        text_name.setText(galaxyData.name);
        // Shows only the year of each date, joined by " - ". For example, "1950-03-02" and
        // "2010-11-20" display as "1950 - 2010".
        text_date.setText(getYear(galaxyData.dateOfBirth) + " - " + getYear(galaxyData.dateOfDeath));
        // Wraps the epitaph in double quotes, with a space inside each quote mark.
        text_desc.setText("\" " + galaxyData.epitaph + " \"");
        text_content.setText(galaxyData.briefIntroduction);
        // 275dp is converted to pixels for the current screen. The header, the blurred background
        // and the image_top overlay all get this height so they line up.
        int height = DensityUtil.dip2px(PreviewStarDetailActivity.this, 275f);
        layout_person_info.getLayoutParams().height = height;
        image_bg.getLayoutParams().height = height;
        findViewById(R.id.image_top).getLayoutParams().height = height;
        // Blurs the avatar URL, so the background always matches the avatar shown above.
        setBlurPic(galaxyData.avatr);
        text_location.setText(galaxyData.recallingPlace);
    }

    /**
     * 设置评论列表
     *
     * @param dataList     数据
     */
    private void setRecyclerView(RecyclerView recyclerView, List<GalaxyDetailBean.CommentData> dataList) {
        // Fixed size lets the RecyclerView skip re-measuring itself when only the items change.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Turns off nested scrolling, so the list does not scroll by itself and any enclosing
        // scroll container handles scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new CommentAdapter(this, dataList);
        recyclerView.setAdapter(adapter);
    }

    public void skipToOldPicture(View view) {
        // Does nothing until a detail response has set galaxyDetailData, because role_type comes
        // from it. The two handlers below use the same guard.
        if (galaxyDetailData == null) return;
        Intent intent = new Intent(PreviewStarDetailActivity.this, OldPictureActivity.class);
        intent.putExtra("star_id", star_id);
        // The target screen gets the star id together with the role_type from the detail response.
        intent.putExtra("role_type", galaxyDetailData.role_type);
        startActivity(intent);
    }

    public void skipToMemory(View view) {
        if (galaxyDetailData == null) return;
        Intent intent = new Intent(PreviewStarDetailActivity.this, MemoryActivity.class);
        intent.putExtra("star_id", star_id);
        intent.putExtra("role_type", galaxyDetailData.role_type);
        startActivity(intent);
    }

    public void skipToBuildingPerson(View view) {
        if (galaxyDetailData == null) return;
        Intent intent = new Intent(PreviewStarDetailActivity.this, BuildingPersonActivity.class);
        intent.putExtra("star_id", star_id);
        intent.putExtra("role_type", galaxyDetailData.role_type);
        startActivity(intent);
    }

    private void songTranslate() {
        // Loads the rotate_song animation. The linear interpolator keeps the rotation at a
        // constant speed instead of easing at each end.
        Animation rotate = AnimationUtils.loadAnimation(PreviewStarDetailActivity.this, R.anim.rotate_song);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        image_song.startAnimation(rotate);
    }

    public void back(View view) {
        finish();
    }

    /**
     * 获取详情
     */

    private void getStarDetail(final boolean isAllRefresh) {
        // Each call creates its own helper, so the response listener belongs only to this request.
        GsonRequestHelper helper = new GsonRequestHelper(PreviewStarDetailActivity.this);
        final Map<String, String> params = new HashMap<String, String>();
        params.put("star_id", star_id);
        // Posts the star_id and parses the reply as GalaxyDetailBean. The two extra arguments are
        // passed as given to GsonRequestHelper.
        helper.sendPOSTRequest("http://app-server.example/api/galaxy/getDetail", GalaxyDetailBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    GalaxyDetailBean detailBean = (GalaxyDetailBean) response;
                    if (detailBean != null) {
                        // The status code is compared as the string "200". Any other code shows
                        // the server's msg in a toast and leaves the views as they are.
                        if (detailBean.code.equals("200")) {
                            GalaxyDetailBean.GalaxyDetailData data = detailBean.data;
                            // Stored before the null check, so a success response with no data
                            // clears any earlier detail and the skipTo handlers stop working
                            // again.
                            galaxyDetailData = data;
                            if (data != null) {
                                // Both branches set the comment count and comment list. Only the
                                // full-refresh branch also rebuilds the family avatars.
                                if (isAllRefresh) {
                                    //朋友
                                    List<GalaxyDetailBean.FamilyData> familyList = data.star_families;
                                    setFriendData(familyList);
                                    //评论
                                    text_comment_number.setText("(" + data.star_commets_count + ")");
                                    List<GalaxyDetailBean.CommentData> commentDataList = data.star_commets;
                                    setCommentData(commentDataList);
                                } else {
                                    //评论
                                    text_comment_number.setText("(" + data.star_commets_count + ")");
                                    List<GalaxyDetailBean.CommentData> commentDataList = data.star_commets;
                                    setCommentData(commentDataList);
                                }
                            }
                        } else {
                            ToastUtils.showText(PreviewStarDetailActivity.this, detailBean.msg);
                        }
                    }
                }

            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * 设置朋友数据
     */

    private void setFriendData(List<GalaxyDetailBean.FamilyData> dataList) {
        // Above nine people the label reads "等" plus the count plus "人". For example, 12 people
        // gives "等12人", and 3 people gives "3人".
        if (dataList.size() > 9) {
            text_friend_number.setText("等" + dataList.size() + "人");
        } else {
            text_friend_number.setText(dataList.size() + "人");
        }


        // Each branch sets the visibility of all nine slots, so a smaller list after a larger one
        // hides the slots it does not fill. Size N shows slots 1 to N in list order.
        if (dataList.size() == 0) {
            image_friend1.setVisibility(View.GONE);
            image_friend2.setVisibility(View.GONE);
            image_friend3.setVisibility(View.GONE);
            image_friend4.setVisibility(View.GONE);
            image_friend5.setVisibility(View.GONE);
            image_friend6.setVisibility(View.GONE);
            image_friend7.setVisibility(View.GONE);
            image_friend8.setVisibility(View.GONE);
            image_friend9.setVisibility(View.GONE);
        } else if (dataList.size() == 1) {
            image_friend1.setVisibility(View.VISIBLE);
            image_friend2.setVisibility(View.GONE);
            image_friend3.setVisibility(View.GONE);
            image_friend4.setVisibility(View.GONE);
            image_friend5.setVisibility(View.GONE);
            image_friend6.setVisibility(View.GONE);
            image_friend7.setVisibility(View.GONE);
            image_friend8.setVisibility(View.GONE);
            image_friend9.setVisibility(View.GONE);
            // A slot shows the user_avatr of the list entry at the same position.
            ImageLoader.getInstance().displayImage(dataList.get(0).user_avatr, image_friend1, RemesApp.options);
        } else if (dataList.size() == 2) {
            image_friend1.setVisibility(View.VISIBLE);
            image_friend2.setVisibility(View.VISIBLE);
            image_friend3.setVisibility(View.GONE);
            image_friend4.setVisibility(View.GONE);
            image_friend5.setVisibility(View.GONE);
            image_friend6.setVisibility(View.GONE);
            image_friend7.setVisibility(View.GONE);
            image_friend8.setVisibility(View.GONE);
            image_friend9.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(dataList.get(0).user_avatr, image_friend1, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(1).user_avatr, image_friend2, RemesApp.options);
        } else if (dataList.size() == 3) {
            image_friend1.setVisibility(View.VISIBLE);
            image_friend2.setVisibility(View.VISIBLE);
            image_friend3.setVisibility(View.VISIBLE);
            image_friend4.setVisibility(View.GONE);
            image_friend5.setVisibility(View.GONE);
            image_friend6.setVisibility(View.GONE);
            image_friend7.setVisibility(View.GONE);
            image_friend8.setVisibility(View.GONE);
            image_friend9.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(dataList.get(0).user_avatr, image_friend1, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(1).user_avatr, image_friend2, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(2).user_avatr, image_friend3, RemesApp.options);
        } else if (dataList.size() == 4) {
            image_friend1.setVisibility(View.VISIBLE);
            image_friend2.setVisibility(View.VISIBLE);
            image_friend3.setVisibility(View.VISIBLE);
            image_friend4.setVisibility(View.VISIBLE);
            image_friend5.setVisibility(View.GONE);
            image_friend6.setVisibility(View.GONE);
            image_friend7.setVisibility(View.GONE);
            image_friend8.setVisibility(View.GONE);
            image_friend9.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(dataList.get(0).user_avatr, image_friend1, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(1).user_avatr, image_friend2, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(2).user_avatr, image_friend3, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(3).user_avatr, image_friend4, RemesApp.options);
        } else if (dataList.size() == 5) {
            image_friend1.setVisibility(View.VISIBLE);
            image_friend2.setVisibility(View.VISIBLE);
            image_friend3.setVisibility(View.VISIBLE);
            image_friend4.setVisibility(View.VISIBLE);
            image_friend5.setVisibility(View.VISIBLE);
            image_friend6.setVisibility(View.GONE);
            image_friend7.setVisibility(View.GONE);
            image_friend8.setVisibility(View.GONE);
            image_friend9.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(dataList.get(0).user_avatr, image_friend1, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(1).user_avatr, image_friend2, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(2).user_avatr, image_friend3, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(3).user_avatr, image_friend4, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(4).user_avatr, image_friend5, RemesApp.options);
        } else if (dataList.size() == 6) {
            image_friend1.setVisibility(View.VISIBLE);
            image_friend2.setVisibility(View.VISIBLE);
            image_friend3.setVisibility(View.VISIBLE);
            image_friend4.setVisibility(View.VISIBLE);
            image_friend5.setVisibility(View.VISIBLE);
            image_friend6.setVisibility(View.VISIBLE);
            image_friend7.setVisibility(View.GONE);
            image_friend8.setVisibility(View.GONE);
            image_friend9.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(dataList.get(0).user_avatr, image_friend1, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(1).user_avatr, image_friend2, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(2).user_avatr, image_friend3, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(3).user_avatr, image_friend4, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(4).user_avatr, image_friend5, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(5).user_avatr, image_friend6, RemesApp.options);
        } else if (dataList.size() == 7) {
            image_friend1.setVisibility(View.VISIBLE);
            image_friend2.setVisibility(View.VISIBLE);
            image_friend3.setVisibility(View.VISIBLE);
            image_friend4.setVisibility(View.VISIBLE);
            image_friend5.setVisibility(View.VISIBLE);
            image_friend6.setVisibility(View.VISIBLE);
            image_friend7.setVisibility(View.VISIBLE);
            image_friend8.setVisibility(View.GONE);
            image_friend9.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(dataList.get(0).user_avatr, image_friend1, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(1).user_avatr, image_friend2, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(2).user_avatr, image_friend3, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(3).user_avatr, image_friend4, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(4).user_avatr, image_friend5, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(5).user_avatr, image_friend6, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(6).user_avatr, image_friend7, RemesApp.options);
        } else if (dataList.size() == 8) {
            image_friend1.setVisibility(View.VISIBLE);
            image_friend2.setVisibility(View.VISIBLE);
            image_friend3.setVisibility(View.VISIBLE);
            image_friend4.setVisibility(View.VISIBLE);
            image_friend5.setVisibility(View.VISIBLE);
            image_friend6.setVisibility(View.VISIBLE);
            image_friend7.setVisibility(View.VISIBLE);
            image_friend8.setVisibility(View.VISIBLE);
            image_friend9.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(dataList.get(0).user_avatr, image_friend1, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(1).user_avatr, image_friend2, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(2).user_avatr, image_friend3, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(3).user_avatr, image_friend4, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(4).user_avatr, image_friend5, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(5).user_avatr, image_friend6, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(6).user_avatr, image_friend7, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(7).user_avatr, image_friend8, RemesApp.options);
        } else {
            // Any size of nine or more lands here. Only entries 0 to 8 are shown, and the rest are
            // counted only in the label. For example, 12 people fill all nine slots from entries 0
            // to 8.
            image_friend1.setVisibility(View.VISIBLE);
            image_friend2.setVisibility(View.VISIBLE);
            image_friend3.setVisibility(View.VISIBLE);
            image_friend4.setVisibility(View.VISIBLE);
            image_friend5.setVisibility(View.VISIBLE);
            image_friend6.setVisibility(View.VISIBLE);
            image_friend7.setVisibility(View.VISIBLE);
            image_friend8.setVisibility(View.VISIBLE);
            image_friend9.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(dataList.get(0).user_avatr, image_friend1, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(1).user_avatr, image_friend2, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(2).user_avatr, image_friend3, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(3).user_avatr, image_friend4, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(4).user_avatr, image_friend5, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(5).user_avatr, image_friend6, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(6).user_avatr, image_friend7, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(7).user_avatr, image_friend8, RemesApp.options);
            ImageLoader.getInstance().displayImage(dataList.get(8).user_avatr, image_friend9, RemesApp.options);
        }
    }

    /**
     * 设置评论
     */

    private void setCommentData(List<GalaxyDetailBean.CommentData> dataList) {
        // An empty list shows the "no comment" text and hides the list. commentList is not cleared
        // here, so it keeps any earlier comments, hidden.
        if (dataList.size() == 0) {
            findViewById(R.id.text_no_comment).setVisibility(View.VISIBLE);
            recycler_comment.setVisibility(View.GONE);
        } else {
            findViewById(R.id.text_no_comment).setVisibility(View.GONE);
            recycler_comment.setVisibility(View.VISIBLE);
            // Replaces the contents of the shared list in place, so the adapter sees the new
            // comments.
            commentList.clear();
            commentList.addAll(dataList);
            // A full data-set refresh; the adapter gets no item-level change events.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取年份
     */

    private String getYear(String date) {
        // Returns the text before the first "-". A date with no "-" comes back whole, and the date
        // must be non-null.
        String year = date.split("-")[0];
        return year;
    }

    /**
     * 设置背景 高斯模糊
     */
    private void setBlurPic(final String url) {
        // Fetching and blurring the image runs on a new thread, so network and bitmap work stay
        // off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Downloads the image at url and blurs it with the parameter 8; the result may be
                // whatever GetUrlBitmap returns on failure.
                final Bitmap blurBitmap = FastBlurUtil.GetUrlBitmap(url, 8);
                // Android views may only be changed on the main thread, so the bitmap is posted
                // back with runOnUiThread before it is set.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        image_bg.setImageBitmap(blurBitmap);
                    }
                });
            }
        }).start();
    }

    /**
     * 跳转到更多评论
     */

    public void skipToMoreComment(View view) {
        // Unlike the other skipTo handlers, this one has no guard, so it opens the comment list
        // even before the detail response, and with a null star_id if the intent had no
        // galaxyData.
        Intent intent = new Intent(PreviewStarDetailActivity.this, GalaxyCommentListActivity.class);
        intent.putExtra("star_id", star_id);
        startActivity(intent);
    }

    public void confirmCreate(View view) {
        // Publishing needs the profile passed in by the caller. Without it, the tap is ignored.
        if (galaxyData != null) {
            createGalaxy();
        }
    }

    /**
     * 创建
     */
    private void createGalaxy() {
        GsonRequestHelper helper = new GsonRequestHelper(PreviewStarDetailActivity.this);
        // Sends 15 fields, all taken from galaxyData. The image list goes under "imgList" as the
        // JSON string held in imageListJson.
        final Map<String, String> pamars = new HashMap<>();
        pamars.put("star_id", galaxyData.star_statistics.star_id);
        pamars.put("name", galaxyData.name);
        pamars.put("gender", galaxyData.gender);
        pamars.put("salutation", galaxyData.salutation);
        pamars.put("epitaph", galaxyData.epitaph);
        pamars.put("avatr", galaxyData.avatr);
        pamars.put("dateOfBirth", galaxyData.dateOfBirth);
        pamars.put("dateOfDeath", galaxyData.dateOfDeath);
        pamars.put("placeOfBirth", galaxyData.placeOfBirth);
        pamars.put("placeOfDeath", galaxyData.placeOfDeath);
        pamars.put("briefIntroduction", galaxyData.briefIntroduction);
        pamars.put("imgList", galaxyData.imageListJson);
        pamars.put("recallingType", galaxyData.recallingType);
        pamars.put("recallingPlace", galaxyData.recallingPlace);
        pamars.put("recallingCoordinate", galaxyData.recallingCoordinate);

        // The reply is parsed only as BaseBean, so success is judged by its code and msg fields.
        helper.sendPOSTRequest("http://app-server.example/api/star/editStar", BaseBean.class, pamars, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object o) {
                if (o != null) {
                    BaseBean baseBean = (BaseBean) o;
                    if (baseBean != null) {
                        // Only a "200" code counts as success. Any other code shows the server msg
                        // and leaves the screen open, so the user can try again.
                        if (baseBean.code.equals("200")) {
                            ToastUtils.showText(PreviewStarDetailActivity.this, "发布成功");
                            // Sets a static flag on GalaxyLeftFragment before closing. Because it
                            // is static, the flag stays set after this activity finishes.
                            GalaxyLeftFragment.isCreate = true;
                            // Result code 2000 is set before finish(), so the caller receives it
                            // in onActivityResult.
                            setResult(2000);
                            finish();
                        } else {
                            ToastUtils.showText(PreviewStarDetailActivity.this, baseBean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

}
