/*
 * Lists the galaxies created by a user inside RelationActivity. onCreateView inflates the view and
 * wires the list adapter. getGalaxyList then posts one request and, on a 200 code, refills the
 * shared itemList and switches between the list and an empty notice. The user is the relation
 * picked in the host activity, or the logged-in user when none is picked. The static
 * isCreateGalaxy flag moves the first load from initView to onResume, and when it is true on a
 * later resume it triggers one quiet reload; reset lets the host force a reload.
 */
package com.symevik.remes.ui.relation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.symevik.remes.ui.mine.adapter.MyCreateGalaxyNewAdapter;
import com.symevik.remes.ui.relation.RelationActivity;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关系用户创建的银河列表
 *
 */
public class RelationCreateGalaxyListNewFragment extends BaseFragment2 {
    /**
     * Shared by all instances. When true, initView skips its dialog load, and the next onResume
     * clears the flag and reloads without a dialog. Example: if the flag is true at creation,
     * there is one quiet load in onResume instead of a dialog load in initView.
     */
    public static boolean isCreateGalaxy = false;
    private View fragmentView;
    /**
     * The one list object the adapter reads. Loads clear and refill it in place rather than
     * replacing it, so the adapter keeps seeing the data.
     */
    private List<GalaxyBean.GalaxyData> itemList = new ArrayList<GalaxyBean.GalaxyData>();
    private RecyclerView recycler_story;
    private MyCreateGalaxyNewAdapter adapter;

    /**
     * Both values are sent unchanged on every request, so only the first page, of up to 100
     * galaxies, is ever requested.
     */
    private int offset = 1;
    private int limit = 100;

    public static RelationCreateGalaxyListNewFragment newInstance() {
        return new RelationCreateGalaxyListNewFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_help, container, false);
        initView();
        return fragmentView;
    }

    /**
     * Clears the rows and notifies the adapter, then reloads without a dialog; the reload
     * calls notifyDataSetChanged.
     */
    public void reset() {
        itemList.clear();
        // The adapter is null until onCreateView has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        getGalaxyList(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before loading, so setting it once triggers exactly one reload.
        if (isCreateGalaxy) {
            isCreateGalaxy = false;
            getGalaxyList(false);
        }
    }

    private void initView() {
        recycler_story = (RecyclerView) fragmentView.findViewById(R.id.recycler_moving);
        setRecyclerView(recycler_story, itemList);
        // Skipped when the flag is already set, since onResume follows and will load; this avoids
        // sending two requests.
        if (!isCreateGalaxy) {
            getGalaxyList(true);
        }
    }

    /**
     * 设置银河列表recyclerview
     *
     * @param recycler
     * @param itemList
     */
    private void setRecyclerView(RecyclerView recycler, final List<GalaxyBean.GalaxyData> itemList) {
        recycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(linearLayoutManager);

        // The adapter is built over the same itemList object passed in, so later clear and addAll
        // calls on the field reach it.
        adapter = new MyCreateGalaxyNewAdapter(getActivity(), itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //跳转到银河详情页
                Intent intent = new Intent(getActivity(), StarDetailActivity.class);
                // Looks up the tapped item by position and opens the detail screen with the
                // galaxy's star_id from its star_statistics.
                intent.putExtra("star_id", itemList.get(position).star_statistics.star_id);
                startActivity(intent);

            }
        });
        recycler.setAdapter(adapter);

    }


    /**
     * 获取银河列表
     *
     * @param isDialog 是否显示等待对话框
     */
    private void getGalaxyList(boolean isDialog) {
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(getActivity());
        Map<String, String> params = new HashMap<String, String>();
        params.put("offset", offset + "");
        params.put("limit", limit + "");
        // The host must be RelationActivity; any other activity makes this cast throw
        // ClassCastException.
        if (((RelationActivity) getActivity()).selectDetailData != null) {
            params.put("user_id", ((RelationActivity) getActivity()).selectDetailData.relation_user_id);
        } else {
            params.put("user_id", SPHelper.getLoginUserId());
        }
        gsonRequestHelper.sendPOSTRequest("http://api.galaxy.example/api/user/center/getStar",
                GalaxyBean.class,
                params, isDialog, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object jBaseBean) {
                if (jBaseBean != null) {
                    GalaxyBean bean = (GalaxyBean) jBaseBean;
                    if (bean != null) {
                        // A 200 code is success, 600 sends the user to log in again, and any other
                        // code shows the server's message as a toast.
                        if (bean.code.equals("200")) {
                            List<GalaxyBean.GalaxyData> data = bean.data;
                            // Clearing before addAll replaces the rows instead of appending to
                            // them, which matches offset never moving.
                            itemList.clear();
                            itemList.addAll(data);
                            adapter.notifyDataSetChanged();

                            // An empty result hides the list and shows the no-data layout with a
                            // no-galaxies notice; a non-empty result reverses both, so a reload
                            // after an empty result brings the list back.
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
            public void onError(VolleyError volleyError) {

            }
        });
    }

    @Override
    public void notifyByThemeChanged() {
        // Guards the time before onCreateView, when no adapter exists yet, then lets the adapter
        // restyle its rows.
        if (adapter != null) {
            adapter.notifyByThemeChanged();
        }
    }

}
