/*
 * Shows story categories as swipeable tabs. When its view is created it posts a request for the
 * category list. A successful reply builds one StoryListFragment per category, keyed by the
 * category id, and binds them to a ViewPager with a TabLayout strip. On every resume the tab text
 * colours follow the stored theme tag, and a search bar opens the search screen. reset() forwards
 * to the list under the selected tab; fragmentList and titles stay null until the reply arrives,
 * so reset() does nothing before then.
 */
package com.symevik.remes.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.adapter.TabPageAdapter;
import com.symevik.remes.http.ApiDefine;
import com.symevik.remes.theme.fragments.BaseFragment2;
import com.symevik.remes.ui.search.GalaxySearchActivity;
import com.symevik.remes.ui.story.bean.StoryNaviBean;
import com.symevik.remes.ui.story.fragment.StoryListFragment;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoryFragment extends BaseFragment2 implements View.OnClickListener
{
    private View fragmentView;

    private ViewPager mViewPager;
    private TabLayout indicator;

    private List<Fragment> fragmentList;
    private TabPageAdapter pagerAdapter;

    private String[] titles;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Runs on every view creation, so a view rebuilt after being destroyed inflates anew and
        // fetches the categories again through initView().
        fragmentView = inflater.inflate(R.layout.fragment_story, container, false);
        initView();
        return fragmentView;
    }

    private void initView()
    {
        fragmentView.findViewById(R.id.layout_search).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The extra is put as the String "2", not an int, so a receiver has to read it as
                // a string extra under the key searchType.
                Intent it = new Intent(getActivity(), GalaxySearchActivity.class);
                it.putExtra("searchType", "2");
                startActivity(it);
            }
        });

        // Both views are looked up before getStoryNavi() runs because the reply handler later
        // writes into mViewPager and indicator.
        mViewPager = (ViewPager) fragmentView.findViewById(R.id.view_pager);
        indicator = (TabLayout) fragmentView.findViewById(R.id.indicator);

        getStoryNavi();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // indicator is still null if onResume runs before onCreateView has assigned it.
        if(indicator != null)
        {
            // Tags 0 and 1 each get their own unselected colour and share one selected colour. Any
            // other tag leaves the strip's current colours untouched.
            if(SPHelper.getThemeTag() == 0)
            {
                indicator.setTabTextColors(0xFF8F929B, 0xFFFFFFFF);
            } else if (SPHelper.getThemeTag() == 1)
            {
                indicator.setTabTextColors(0xFFD6C7B6, 0xFFFFFFFF);
            }
        }
    }

    public void reset()
    {
        if(indicator != null)
        {
            // fragmentList is null or empty before the category reply arrives, or when the server
            // sent no categories; in those cases there is nothing to reset.
            if (fragmentList != null && fragmentList.size() > 0)
            {
                // Tab positions match list indexes because setupWithViewPager creates tabs from
                // the adapter in the order initPagerAdapter filled fragmentList. For example, with
                // three categories and the second tab selected, pos is 1 and the second
                // StoryListFragment is reset.
                int pos = indicator.getSelectedTabPosition();

                // Every tab holds a StoryListFragment
                ((StoryListFragment) fragmentList.get(pos)).reset_all();
            }
        }
    }

    @Override
    public void notifyByThemeChanged()
    {

    }

    @Override
    public void onClick(View v)
    {
        v.getId();
    }

    private void getStoryNavi()
    {
        GsonRequestHelper helper = new GsonRequestHelper(getActivity());

        Map<String, String> params = new HashMap<String, String>();

        // Posts an empty parameter map, and the reply is parsed into StoryNaviBean.
        helper.sendPOSTRequest(ApiDefine.STORY_NAVI, StoryNaviBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener()
        {
            @Override
            public void onSuccess(Object obj)
            {
                // 页面已离开时不再处理
                if(obj != null && isAdded())
                {
                    // The cast holds because the request was sent with StoryNaviBean.class as its
                    // response type.
                    StoryNaviBean bean = (StoryNaviBean) obj;

                    if(bean != null)
                    {
                        // Only a code of exactly "200" builds the tabs. Any other code shows the
                        // server's msg as a toast and leaves the pager without an adapter.
                        if(bean.code.equals("200"))
                        {
                            List<StoryNaviBean.StoryNaviData> data = bean.data;
                            initPagerAdapter(data);

                        } else {
                            ToastUtils.showText(getActivity(), bean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error)
            {

            }
        });
    }

    private void initPagerAdapter(List<StoryNaviBean.StoryNaviData> data)
    {
        fragmentList = new ArrayList<>();

        // titles and fragmentList are filled in step, so index i holds the name and the list
        // fragment of the same category. An empty data list yields zero tabs.
        titles = new String[data.size()];

        for(int i = 0; i < data.size(); i++)
        {
            StoryNaviBean.StoryNaviData item = data.get(i);

            titles[i] = item.name;

            fragmentList.add(StoryListFragment.newInstance(item.id));
        }

        // A new adapter is made on each call and replaces whatever the pager showed before.
        pagerAdapter = new TabPageAdapter(getActivity().getSupportFragmentManager(), titles, fragmentList);

        // Keeps up to two pages on each side of the current one alive. With five categories and
        // the third selected, all five list fragments stay loaded.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(pagerAdapter);

        indicator.setTabMode(1);
        indicator.setupWithViewPager(mViewPager);
    }
}
