/*
 * Shows the story's title, its creation date reformatted with slashes, and the story body loaded
 * as a web page into a WebView. The data comes from the hosting StoryDetailNewActivity. initView
 * inflates the layout, and initViews reads storyDetailData once; if it is null, nothing is filled
 * in. The page URL carries the story id plus a background colour parameter chosen by the current
 * theme tag.
 */
package com.symevik.remes.ui.story.fragment;

import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.theme.fragments.BaseFragment;
import com.symevik.remes.ui.story.StoryDetailNewActivity;
import com.symevik.remes.ui.story.bean.StoryDetailBean;
import com.symevik.remes.utils.SPHelper;

public class StoryTabDetailFragment extends BaseFragment {

    private View fragmentView;

    private WebView mWebView;
    private TextView text_title;
    private TextView text_date;


    public static StoryTabDetailFragment newInstance() {
        StoryTabDetailFragment fragment = new StoryTabDetailFragment();
        return fragment;
    }


    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container) {
        fragmentView = inflater.inflate(R.layout.story_front_tab_detail_view, container, false);
        initViews();
        return fragmentView;
    }

    private void initViews() {
        text_title = fragmentView.findViewById(R.id.text_title);
        text_date = fragmentView.findViewById(R.id.text_date);
        mWebView = fragmentView.findViewById(R.id.webview);
        // The cast requires a StoryDetailNewActivity host.
        StoryDetailBean.StoryDetailData storyDetailData = ((StoryDetailNewActivity) getActivity()).storyDetailData;
        if (storyDetailData != null) {
            text_title.setText(storyDetailData.title);
            text_date.setText(getYMD(storyDetailData.created_at));
            initWebview(storyDetailData);
        }
    }

    /**
     * Splits created_at at spaces, keeps the first token, and joins its first three dash-separated
     * parts with slashes, so a value of the form Y-M-D h:m:s becomes Y/M/D. That first token must
     * contain at least two dashes, or indexing dates[2] throws ArrayIndexOutOfBoundsException.
     */
    private String getYMD(String created_at) {
        String[] s = created_at.split(" ");
        String date = s[0];
        String[] dates = date.split("-");
        String a = dates[0];
        String b = dates[1];
        String c = dates[2];
        String date_new = a + "/" + b + "/" + c;
        return date_new;
    }


    private void initWebview(StoryDetailBean.StoryDetailData storyDetailData) {
        // All settings are applied before loadUrl so they take effect for the first page load.
        WebSettings mWebSettings = mWebView.getSettings();
        // 让WebView能够执行javaScript
        mWebSettings.setJavaScriptEnabled(true);

        // 允许混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setSupportZoom(true); // 支持缩放
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setDisplayZoomControls(false);
        // The cached copy is used whenever one exists, even if it is stale; the network is used
        // only when no cached copy exists.
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");

        // A theme tag of 0 is the day theme, and any other value takes the second branch. The two
        // branches differ only in the bgcolor value passed to the page.
        if (SPHelper.getThemeTag() == 0) {
            //白天
            String url = "http://share.storyapp.example/#/storyDetail?story_id=" + storyDetailData.id + "&bgcolor=1F2436";
            Log.e("url:", url);
            mWebView.loadUrl(url);
        } else {
            String url = "http://share.storyapp.example/#/storyDetail?story_id=" + storyDetailData.id + "&bgcolor=83512F";
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onLazyLoad() {

    }



    @Override
    public void notifyByThemeChanged() {

    }


}
