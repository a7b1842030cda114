/*
 * Shows the galaxies linked to a user in a list and opens StarDetailActivity for the tapped row.
 * The host must be a PersonalCenterActivity: its userId chooses whose galaxies to fetch, and the
 * stored login user id is used when it is empty. Each successful load replaces the whole list with
 * page 1 of up to 100 items. The static isCreateGalaxy flag, shared by every instance, asks the
 * next onResume() to reload once; while it is set, initView() skips its own load, so only one
 * request goes out.
 */
package com.symevik.remes.ui.mine.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.GalaxyBean;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.fragments.BaseFragment2;
import com.symevik.remes.ui.galaxy.StarDetailActivity;
import com.symevik.remes.ui.mine.PersonalCenterActivity;
import com.symevik.remes.ui.mine.adapter.MyCreateGalaxyNewAdapter;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCreateGalaxyListNewFragment extends BaseFragment2 {

    public MyCreateGalaxyListNewFragment() {

    }

    public static MyCreateGalaxyListNewFragment newInstance() {
        MyCreateGalaxyListNewFragment fragment = new MyCreateGalaxyListNewFragment();

        return fragment;
    }

    /**
     * Static, so any code can set it to make the next onResume() of any instance reload the list;
     * onResume() clears it again.
     */
    public static boolean isCreateGalaxy;
    private View fragmentView;

    private RecyclerView recycler_story;
    private MyCreateGalaxyNewAdapter adapter;
    private List<GalaxyBean.GalaxyData> itemList = new ArrayList<>();

    private int offset = 1;//页数
    /**
     * offset is never advanced, so only the first 100 galaxies are ever requested.
     */
    private int limit = 100;//每页数量100

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_help, container, false);
        initView();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume() runs after onCreateView(), so when the flag is set this reload takes the
        // place of the one initView() skipped.
        if (isCreateGalaxy) {
            isCreateGalaxy = false;
            getGalaxyList(false);
        }
    }

    private void initView() {
        recycler_story = (RecyclerView) fragmentView.findViewById(R.id.recycler_moving);
        setRecyclerView(recycler_story, itemList);
        // The first load passes isVisible true to the helper; reloads from onResume() pass false.
        if (!isCreateGalaxy) {
            getGalaxyList(true);
        }
    }

    private void setRecyclerView(RecyclerView recyclerView, final List<GalaxyBean.GalaxyData> itemList) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new MyCreateGalaxyNewAdapter(getActivity(), itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), StarDetailActivity.class);
                // Opens the star detail screen for the tapped row, passing its
                // star_statistics.star_id as "star_id".
                intent.putExtra("star_id", itemList.get(position).star_statistics.star_id);
                startActivity(intent);
            }
        });

        recyclerView.setAdapter(adapter);
    }

    private void getGalaxyList(final boolean isVisible) {
        GsonRequestHelper helper = new GsonRequestHelper(getActivity());
        Map<String, String> request = new HashMap<>();
        request.put("offset", offset + "");
        request.put("limit", limit + "");

        // The cast throws ClassCastException if the host activity is not a PersonalCenterActivity.
        if (!TextUtils.isEmpty(((PersonalCenterActivity) getActivity()).userId)) {

            request.put("user_id", ((PersonalCenterActivity) getActivity()).userId);

        } else {

            request.put("user_id", SPHelper.getLoginUserId());

        }
        String url = "http://service.example/api/user/center/getStar";

        helper.sendPOSTRequest(url, GalaxyBean.class, request, isVisible, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {

            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    GalaxyBean bean = (GalaxyBean) response;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            List<GalaxyBean.GalaxyData> list = bean.data;

                            // Each success replaces the list rather than appending, so repeated
                            // reloads never duplicate rows.
                            itemList.clear();
                            itemList.addAll(list);
                            adapter.notifyDataSetChanged();

                            // With no rows, the shared empty layout gets its own text and the
                            // RecyclerView is hidden.
                            if (itemList.size() == 0) {
                                fragmentView.findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
                                ((TextView) fragmentView.findViewById(R.id.text_no_data)).setText("暂无银河");
                                recycler_story.setVisibility(View.GONE);
                            } else {
                                fragmentView.findViewById(R.id.layout_no_data).setVisibility(View.GONE);
                                recycler_story.setVisibility(View.VISIBLE);
                            }
                        } else if (bean.code.equals("600")) {
                            LoginUtils.loginAgain(getActivity());
                        } else {
                            ToastUtils.showText(getActivity(), bean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }

        });

    }

    @Override
    public void notifyByThemeChanged() {
        // The adapter exists only after onCreateView, so a theme change before that is ignored.
        if (adapter!=null) {
            adapter.notifyByThemeChanged();
        }
    }
}
