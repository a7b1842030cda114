/*
 * Shows one help entry handed over as a HelpData extra: its image is loaded into the header at
 * once, and its id fetches the title, content, explanatory text and a list of image URLs. The
 * intro text and the image list expand and collapse together, and a share popup dims the window
 * while it is open. The help button forwards the same HelpData to HelpPeopleActivity.
 */
package com.symevik.remes.ui.functions;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.functions.adapter.HelperImageAdapter;
import com.symevik.remes.ui.functions.bean.HelpBean;
import com.symevik.remes.ui.functions.bean.HelpDetailBean;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpDetailActivity extends BaseActivity {

    private HelperImageAdapter adapter;
    /**
     * Image URLs shown by HelperImageAdapter; refilled in place on each detail response so the
     * field keeps pointing at the list the adapter was given.
     */
    private List<String> itemList = new ArrayList<>();
    private HelpBean.HelpData helpData;
    /**
     * False means the intro is collapsed; introShowAllContent flips it after updating the views,
     * so the first tap expands.
     */
    private boolean isIntroShownAll = false;

    private ImageView image_top;
    private TextView text_title;
    private TextView text_help_intro;
    private TextView text_help_info;
    private TextView text_intro_option;
    private ImageView image_intro_arrow;
    private RecyclerView recycler_helper_image;

    private PopupWindow popupShareWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_detail);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        helpData = (HelpBean.HelpData) getIntent().getSerializableExtra("helpData");
        image_top = (ImageView) findViewById(R.id.image_top);
        text_title = (TextView) findViewById(R.id.text_title);
        text_help_intro = (TextView) findViewById(R.id.text_help_intro);
        text_help_info = (TextView) findViewById(R.id.text_help_info);
        text_intro_option = (TextView) findViewById(R.id.text_intro_option);
        image_intro_arrow = (ImageView) findViewById(R.id.image_intro_arrow);
        recycler_helper_image = findViewById(R.id.recycler_helper_image);
        setRecyclerView(recycler_helper_image, itemList);
        // Without the extra, neither the header image nor the detail request is loaded and the
        // image list stays empty.
        if (helpData != null) {
            ImageLoader.getInstance().displayImage(helpData.avatr, image_top, RemesApp.options);
            // The title, texts and images come from the server by id; the passed HelpData supplies
            // only avatr and id here.
            getHelpDetail(helpData.id);
        }
    }

    private void getHelpDetail(String public_good_id) {
        GsonRequestHelper gsonHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("public_good_id", public_good_id);
        String url = "https://api.service.example/api/public_good/getDetail";
        gsonHelper.sendPOSTRequest(url, HelpDetailBean.class, params, true, null);
        gsonHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response == null)
                    return;
                HelpDetailBean helpDetailBean = (HelpDetailBean) response;
                if (helpDetailBean == null) {
                    return;
                } else {
                    // Only code 200 updates the screen; other codes and network errors leave the
                    // views unchanged and show no message.
                    if (helpDetailBean.code.equals("200")) {
                        HelpDetailBean.HelpDetailData temp = helpDetailBean.data;
                        text_title.setText(temp.title);
                        text_help_intro.setText(temp.content);
                        text_help_info.setText(temp.explain);
                        List<String> tempImages = temp.images;
                        // Clear before addAll so a repeated response replaces the images instead
                        // of adding to them.
                        itemList.clear();
                        itemList.addAll(tempImages);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    private void setRecyclerView(RecyclerView mRecyclerView, List<String> itemList) {
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setNestedScrollingEnabled(false);

        adapter = new HelperImageAdapter(this, itemList);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Expanding lifts the single-line limit and ellipsis from the intro and shows the image list;
     * collapsing limits it to five lines ending in an ellipsis and hides the images. The flag is
     * flipped last, so the branch taken reflects the state before this tap.
     */
    public void introShowAllContent(View view) {
        if (!isIntroShownAll) {
            text_intro_option.setText("收起");
            image_intro_arrow.setImageResource(R.mipmap.arrow_yellow_up_help_warm);
            text_help_intro.setSingleLine(false);
            text_help_intro.setEllipsize(null);
            recycler_helper_image.setVisibility(View.VISIBLE);
        } else {
            text_intro_option.setText("展开全部");
            image_intro_arrow.setImageResource(R.mipmap.arrow_yellow_down_help_warm);
            text_help_intro.setMaxLines(5);
            text_help_intro.setEllipsize(TextUtils.TruncateAt.END);
            recycler_helper_image.setVisibility(View.GONE);
        }
        isIntroShownAll = !isIntroShownAll;
    }

    public void back(View view) {
        finish();
    }

    public void share(View view) {
        showSharePop(findViewById(R.id.custom_id_app_background));
    }

    /**
     * Sends the same HelpData under the same "helpData" key to HelpPeopleActivity.
     */
    public void help(View view) {
        Intent intent = new Intent(this, HelpPeopleActivity.class);
        intent.putExtra("helpData", helpData);
        startActivity(intent);
    }

    private void showSharePop(View v) {
        // A tap while the popup is open does nothing, so popups do not stack and the dimming is
        // applied once.
        if (popupShareWindow != null && popupShareWindow.isShowing()) {
            return;
        } else {
            RelativeLayout menuView = (RelativeLayout)this.getLayoutInflater().inflate(R.layout.share_two_code_menu, null);
            this.popupShareWindow = new PopupWindow(menuView, -1, -2);
            WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
            // Dims the activity window to 0.4 alpha while the popup is open; the dismiss listener
            // below sets it back to 1.0.
            layoutParams.alpha = 0.4F;
            this.getWindow().addFlags(2);
            this.getWindow().setAttributes(layoutParams);
            // Focusable and given a background drawable, so the back key and outside touches can
            // close it, which also runs the dismiss listener.
            this.popupShareWindow.setFocusable(true);
            this.popupShareWindow.setBackgroundDrawable(new BitmapDrawable());
            this.popupShareWindow.setAnimationStyle(R.style.Popupwindow);
            // The anchor's on-screen top becomes a negative y offset: a root view whose top sits
            // at 72 pixels gives -72.
            int[] e = new int[2];
            v.getLocationOnScreen(e);
            this.popupShareWindow.showAtLocation(v, 83, 0, -e[1]);
            this.setShareButtonListeners(menuView);
            this.popupShareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    WindowManager.LayoutParams layoutParams = HelpDetailActivity.this.getWindow().getAttributes();
                    layoutParams.alpha = 1.0F;
                    HelpDetailActivity.this.getWindow().addFlags(2);
                    HelpDetailActivity.this.getWindow().setAttributes(layoutParams);
                }
            });
        }
    }

    private void setShareButtonListeners(RelativeLayout menuView) {
        TextView text_cancel = (TextView)menuView.findViewById(R.id.text_cancel);
        LinearLayout layout_wx = (LinearLayout)menuView.findViewById(R.id.layout_wx);
        LinearLayout layout_circle = (LinearLayout)menuView.findViewById(R.id.layout_circle);
        LinearLayout layout_qq = (LinearLayout)menuView.findViewById(R.id.layout_qq);
        LinearLayout layout_sina = (LinearLayout)menuView.findViewById(R.id.layout_sina);
        LinearLayout layout_link = (LinearLayout)menuView.findViewById(R.id.layout_link);
        // Cancel closes the popup, which runs the dismiss listener and restores full window alpha.
        text_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });
    }

    @Override
    public void notifyByThemeChanged() {
        // Reapplies the themed background and the sub-text color of the intro and info text views.
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        helper.setTextColorByAttr(text_help_intro, R.attr.custom_attr_galaxy_sub_text_color);
        helper.setTextColorByAttr(text_help_info, R.attr.custom_attr_galaxy_sub_text_color);
    }
}
