/*
 * Runs a search screen with two tabbed result pages, one built from SearchGalaxyFragment and one
 * from SearchStoryFragment, above a panel of saved history keywords and hot keywords fetched from
 * the server. The intent extra "searchType" decides which SPHelper history string is read and
 * written, which tab opens first and the type sent with the hot-search request. A keyboard search
 * action or a tap on a keyword tag reaches startSearch, which swaps the keyword panel for the
 * result area and passes the key to both fragments. isResultVisible records which area is showing,
 * so the back button and the back key return to the panel before finishing.
 */
package com.symevik.remes.ui.search;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.adapter.TabPageAdapter;
import com.symevik.remes.dialog.DeleteNoticeDialog;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.search.bean.HotSearchBean;
import com.symevik.remes.ui.search.fragment.SearchGalaxyFragment;
import com.symevik.remes.ui.search.fragment.SearchStoryFragment;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.view.FlowTagLayout;
import com.symevik.remes.volley.GsonRequestHelper;
import com.symevik.remes.utils.FragmentSwitchUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 银河搜索页面
 */
public class GalaxySearchActivity extends BaseActivity {

    private TabLayout indicator;
    private ViewPager mViewPager;

    private TabPageAdapter pagerAdapter;

    /**
     * Tab titles are matched by position to fragmentList, where index 0 is the galaxy fragment and
     * index 1 the story fragment; startSearch casts by these same indexes.
     */
    private String[] titles = {"银河", "专题"};
    private List<Fragment> fragmentList;
    /**
     * Filled from the intent in initView; the code only tests for "1", so every other value takes
     * the story branch for history, tab choice and dialog text.
     */
    private String searchType;//1银河2故事

    private EditText edit_search_key;
    private LayoutInflater inflater;
    private LinearLayout layout_search_result;
    private NestedScrollView scroll_search_view;
    /**
     * True while the result layout is shown and the keyword panel hidden; startSearch sets it, and
     * back, onKeyDown and emptying the field clear it.
     */
    private boolean isResultVisible = false;

    private FlowTagLayout historyWordsView;
    private FlowTagLayout hotWordsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galaxy_search);
        TopBarUtils.initStatusBar(this);
        inflater = LayoutInflater.from(this);
        // The inflater is assigned before initView because initView's getHistoryKeyList builds
        // tags through addFlowTag, which inflates with it.
        initView();
    }

    public void initView() {
        searchType = getIntent().getStringExtra("searchType");
        scroll_search_view = findViewById(R.id.scroll_search_view);
        layout_search_result = findViewById(R.id.layout_search_result);

        mViewPager = findViewById(R.id.view_pager);
        indicator = findViewById(R.id.indicator);
        // Both fragments start with an empty key; real keys reach them later through
        // galaxySearchAgain and storySearchAgain rather than by rebuilding the adapter.
        initPagerAdapter("");
        // There are only two pages, so a limit of 2 keeps the page that is not shown alive instead
        // of destroying it on a tab switch.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(pagerAdapter);
        indicator.setTabMode(TabLayout.MODE_FIXED);
        indicator.setupWithViewPager(mViewPager);

        edit_search_key = findViewById(R.id.edit_search_key);
        edit_search_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action is handled and consumed; any other editor action returns
                // false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏键盘
                    Utils.hideSoftKeyBoard(GalaxySearchActivity.this, edit_search_key);
                    //开始搜索
                    String key = edit_search_key.getText().toString();
                    if (!TextUtils.isEmpty(key)) {
                        // The duplicate check keeps repeats out of the stored string, and the
                        // history tags are rebuilt only when a new key was saved; a repeated key
                        // is still searched.
                        if (!isHasHistoryKey(key)) {
                            saveHistoryKey(key);
                            getHistoryKeyList();
                        }
                        //搜索
                        startSearch(key);
                    } else {
                        ToastUtils.showText(GalaxySearchActivity.this, "请输入搜索关键字");
                    }
                    return true;
                }
                return false;
            }
        });
        edit_search_key.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only an empty field changes anything here: it goes back to the keyword panel,
                // while typing a non-empty key starts no search.
                if (TextUtils.isEmpty(edit_search_key.getText().toString())) {
                    scroll_search_view.setVisibility(View.VISIBLE);
                    layout_search_result.setVisibility(View.GONE);
                    isResultVisible = false;
                }
            }
        });
        hotWordsView = findViewById(R.id.hotWordsView);
        historyWordsView = findViewById(R.id.historyWordsView);

        // Type "1" opens the galaxy tab at index 0; any other type opens the topic tab at index 1.
        if (searchType.equals("1")) {
            mViewPager.setCurrentItem(0);
        } else {
            mViewPager.setCurrentItem(1);
        }

        getHistoryKeyList();
        getHotSearchRanking();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (indicator != null) {
            // Tab text colours are set as normal and selected for theme tags 0 and 1; any other
            // tag leaves the current colours untouched.
            if (SPHelper.getThemeTag() == 0) {
                indicator.setTabTextColors(0xff8f929b, 0xffffffff);
            } else if (SPHelper.getThemeTag() == 1) {
                indicator.setTabTextColors(0xffd6c7b6, 0xffffffff);
            }
        }
    }

    private void initPagerAdapter(String search_key) {
        fragmentList = new ArrayList<>();
        fragmentList.add(SearchGalaxyFragment.newInstance(search_key));
        fragmentList.add(SearchStoryFragment.newInstance(search_key));
        // After recreation the pager shows the fragments restored by the manager, so use those.
        FragmentSwitchUtils.useRestoredPages(getSupportFragmentManager(), fragmentList);
        // The adapter and startSearch share fragmentList, so its order must not change.
        pagerAdapter = new TabPageAdapter(getSupportFragmentManager(), titles, fragmentList);
    }

    //开始搜索
    private void startSearch(String searchKey) {
        // Hiding the keyword panel and showing the results must be paired with setting
        // isResultVisible, or back would finish the activity while results are on screen.
        scroll_search_view.setVisibility(View.GONE);
        layout_search_result.setVisibility(View.VISIBLE);
        isResultVisible = true;
        ((SearchGalaxyFragment) fragmentList.get(0)).galaxySearchAgain(searchKey);
        ((SearchStoryFragment) fragmentList.get(1)).storySearchAgain(searchKey);
    }

    //保存搜索关键字
    private void saveHistoryKey(String key) {
        // History is one comma-joined string per search type; with "cat,dog" stored and key "fox"
        // the new value is "cat,dog,fox", and with nothing stored it is just "fox".
        String histroyKeyWords;
        if (searchType.equals("1")) {
            histroyKeyWords = SPHelper.getHistoryKeyWords();
        } else {
            histroyKeyWords = SPHelper.getStoryHistoryKeyWords();
        }
        if (!TextUtils.isEmpty(histroyKeyWords)) {
            StringBuffer sb = new StringBuffer();
            sb.append(histroyKeyWords);
            sb.append(",");
            sb.append(key);
            if (searchType.equals("1")) {
                SPHelper.setHistoryKeyWords(sb.toString());
            } else {
                SPHelper.setStoryHistoryKeyWords(sb.toString());
            }

        } else {
            if (searchType.equals("1")) {
                SPHelper.setHistoryKeyWords(key);
            } else {
                SPHelper.setStoryHistoryKeyWords(key);
            }
        }
    }

    //判断是否存在重复的历史搜索
    private boolean isHasHistoryKey(String key) {
        String histroyKeyWords;
        if (searchType.equals("1")) {
            histroyKeyWords = SPHelper.getHistoryKeyWords();
        } else {
            histroyKeyWords = SPHelper.getStoryHistoryKeyWords();
        }
        if (!TextUtils.isEmpty(histroyKeyWords)) {
            // Entries are compared whole and case-sensitively after splitting on commas, so with
            // "cat,dog" stored, "cat" matches but "Cat" and "ca" do not.
            String[] keys = histroyKeyWords.split(",");
            for (int i = 0; i < keys.length; i++) {
                if (key.equals(keys[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    //获取搜索历史关键词
    private void getHistoryKeyList() {
        String histroyKeyWords;
        if (searchType.equals("1")) {
            histroyKeyWords = SPHelper.getHistoryKeyWords();
        } else {
            histroyKeyWords = SPHelper.getStoryHistoryKeyWords();
        }
        // An empty stored string takes the else branch and hides the history section; for
        // "cat,,dog" the split gives three entries, and addFlowTag skips the blank one.
        String[] keys = histroyKeyWords.split(",");
        if (!TextUtils.isEmpty(histroyKeyWords)) {
            if (keys != null && keys.length > 0) {
                // Old tags are removed first so that calling this again after saveHistoryKey does
                // not add each keyword twice.
                historyWordsView.removeAllViews();
                historyWordsView.setVisibility(View.VISIBLE);
                findViewById(R.id.layout_history_search).setVisibility(View.VISIBLE);
                for (int i = 0; i < keys.length; i++) {
                    final String key = keys[i];
                    addFlowTag(historyWordsView, key, i);
                }
            }
        } else {
            historyWordsView.setVisibility(View.GONE);
            findViewById(R.id.layout_history_search).setVisibility(View.GONE);
        }
    }

    //清空历史关键字
    public void clearHistory(View view) {
        String infoStr;
        if (searchType.equals("1")) {
            infoStr = "确认清空银河搜索历史吗？";
        } else {
            infoStr = "确认清空专题文章搜索历史吗？";
        }
        DeleteNoticeDialog deleteNoticeDialog = new DeleteNoticeDialog(GalaxySearchActivity.this, infoStr, R.style.dialog);
        // The dialog cannot be dismissed by touching outside it, so it closes only through its own
        // buttons.
        deleteNoticeDialog.setCanceledOnTouchOutside(false);
        deleteNoticeDialog.setOnDeleteClickListener(new DeleteNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                // Only the confirm callback clears anything: the stored string for the current
                // type becomes empty, so later reads take the empty branches, and the tags and
                // their section are removed.
                if (searchType.equals("1")) {
                    SPHelper.setHistoryKeyWords("");
                    historyWordsView.removeAllViews();
                    findViewById(R.id.layout_history_search).setVisibility(View.GONE);
                } else {
                    SPHelper.setStoryHistoryKeyWords("");
                    historyWordsView.removeAllViews();
                    findViewById(R.id.layout_history_search).setVisibility(View.GONE);
                }
            }
        });
        deleteNoticeDialog.show();
        deleteNoticeDialog.setDeleteText("清空");
    }

    /**
     * Keywords that are blank after trimming get no tag; the background follows theme tag 0 or 1,
     * while padding is in raw pixels and margins are converted from 16dp.
     */
    private void addFlowTag(FlowTagLayout flowTagLayout, final String key_word, int position) {
        if (!TextUtils.isEmpty(key_word.trim())) {
            final View keyView = inflater.inflate(R.layout.search_key_item, null);
            final TextView text_key = (TextView) keyView.findViewById(R.id.text_key);
            if (SPHelper.getThemeTag() == 0) {
                text_key.setBackgroundResource(R.drawable.button_all_round_bg_white_fff_4dp);
            } else if (SPHelper.getThemeTag() == 1) {
                text_key.setBackgroundResource(R.drawable.button_all_round_bg_black_000_4dp);
            }
            text_key.setPadding(15, 8, 15, 8);
            text_key.setText(key_word);
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = DensityUtil.dip2px(this, 16);
            layoutParams.bottomMargin = DensityUtil.dip2px(this, 16);
            text_key.setLayoutParams(layoutParams);
            text_key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    edit_search_key.setText(key_word);
                    // The cursor goes to the end of the keyword but no further than 16; a
                    // 20-character keyword puts it at 16, and a 5-character one at 5.
                    if (key_word.length() > 16) {
                        edit_search_key.setSelection(16);
                    } else {
                        edit_search_key.setSelection(key_word.length());
                    }
                    // Tapping a tag searches without writing to history; only the keyboard search
                    // action saves keys.
                    startSearch(key_word);
                }
            });
            // 跳过的空白关键字会让位置超出已添加的数量，此时直接追加
            if (position != -1 && position <= flowTagLayout.getChildCount()) {
                flowTagLayout.addView(text_key, position);
            } else {
                flowTagLayout.addView(text_key);
            }
        }
    }

    //退出
    public void back(View view) {
        // Mirrors onKeyDown so the on-screen back button and the back key behave the same: first
        // leave results, then finish.
        if (isResultVisible) {
            scroll_search_view.setVisibility(View.VISIBLE);
            layout_search_result.setVisibility(View.GONE);
            isResultVisible = false;
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled and consumed; held-key repeats fall through to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isResultVisible) {
                scroll_search_view.setVisibility(View.VISIBLE);
                layout_search_result.setVisibility(View.GONE);
                isResultVisible = false;
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 获取热搜排行
    private void getHotSearchRanking() {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> paramsMap = new HashMap<>();
        // The request carries the current search type with offset "1" and limit "10"; the reply is
        // handled in the listener below.
        paramsMap.put("type", searchType);
        paramsMap.put("offset", "1");
        paramsMap.put("limit", "10");
        String url = "http://api.example/api/search/hotSearchRank";
        helper.sendPOSTRequest(url, HotSearchBean.class, paramsMap, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {

            @Override
            public void onSuccess(Object response) {
                if (response == null) {
                    return;
                }
                HotSearchBean data = (HotSearchBean) response;
                if (data != null) {
                    // Only code "200" counts as success; any other code shows the server's msg as
                    // a toast and leaves the hot section as it was.
                    if (data.code.equals("200")) {
                        List<HotSearchBean.HotSearchData> searchDatas = data.data;
                        // An empty or missing list hides both the hot-search heading and the tag
                        // view.
                        if (searchDatas != null && searchDatas.size() > 0) {
                            //显示热门搜索
                            findViewById(R.id.text_hot_search).setVisibility(View.VISIBLE);
                            hotWordsView.setVisibility(View.VISIBLE);
                            addSearchHot(searchDatas);
                        } else {
                            findViewById(R.id.text_hot_search).setVisibility(View.GONE);
                            hotWordsView.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtils.showText(GalaxySearchActivity.this, data.msg);
                    }
                }
            }

            // A failed request is ignored, so the hot section keeps whatever visibility the layout
            // gives it.
            @Override
            public void onError(VolleyError e) {

            }
        });
    }

    // 添加热搜关键词数据
    private void addSearchHot(List<HotSearchBean.HotSearchData> searchDatas) {
        // The list index is passed as the insert position; hotWordsView is not cleared here, since
        // getHotSearchRanking runs once from initView.
        for (int i = 0; i < searchDatas.size(); i++) {
            HotSearchBean.HotSearchData data = searchDatas.get(i);
            addFlowTag(hotWordsView, data.word, i);
        }
    }

    @Override
    public void notifyByThemeChanged() {
        // Only the app background and the search board are restyled from the current theme
        // attributes; existing tags keep the background chosen in addFlowTag, and tab colours are
        // reset in onResume.
        MarioResourceHelper instance = MarioResourceHelper.getInstance(getContext());
        instance.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background),
                R.attr.custom_attr_app_bg);
        instance.setBackgroundResourceByAttr(findViewById(R.id.layout_search_board),
                R.attr.custom_attr_round_bg_4);
    }

}
