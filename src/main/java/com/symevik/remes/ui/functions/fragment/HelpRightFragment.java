/*
 * Shows the help-center list for the fixed category type_id "2" and opens a tapped entry in
 * WebActivity2, using the same layout as HelpLeftFragment. getHelpIndexData fills itemList, which
 * the adapter shares by reference, replacing its contents on code "200" and showing the server
 * message otherwise. reset_all lets the host scroll the list back to the top.
 */
package com.symevik.remes.ui.functions.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.fragments.BaseFragment2;
import com.symevik.remes.ui.functions.adapter.HelpIndexRightAdapter;
import com.symevik.remes.ui.functions.bean.HelpSubListBean;
import com.symevik.remes.ui.web.WebActivity2;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpRightFragment extends BaseFragment2 implements View.OnClickListener {
    private View fragmentView;

    private RecyclerView recycler_moving;
    /**
     * Shared with the adapter by reference, so it is updated in place and never reassigned.
     */
    private List<HelpSubListBean.HelpSubListData> itemList = new ArrayList<>();
    private HelpIndexRightAdapter adapter;

    public static HelpRightFragment newInstance() {
        HelpRightFragment fragment = new HelpRightFragment();
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_help, container, false);
        initView();
        return fragmentView;
    }

    public void reset_all() {
        // Does nothing before onCreateView has set recycler_moving or while no rows are loaded;
        // otherwise it jumps to the first row without animation.
        if (recycler_moving != null && itemList.size() > 0) {
            recycler_moving.scrollToPosition(0);
        }
    }

    private void initView() {
        recycler_moving = fragmentView.findViewById(R.id.recycler_moving);
        setRecyclerView(recycler_moving, itemList);
        // The adapter exists before the request so that the success callback can notify it.
        getHelpIndexData(true);
    }

    private void setRecyclerView(RecyclerView recyclerView, final List<HelpSubListBean.HelpSubListData> itemList) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new HelpIndexRightAdapter(getActivity(), itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), WebActivity2.class);
                // The tapped item itself is passed as the "helpData" extra, so HelpSubListData
                // must be Serializable or this cast fails.
                intent.putExtra("helpData", (Serializable) itemList.get(position));
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void notifyByThemeChanged() {
        // adapter stays null until onCreateView builds the list, so a theme change before that is
        // ignored.
        if (adapter != null) {
            adapter.notifyByThemeChanged();
        }
    }

    /**
     * 获取帮助中心一级目录
     */
    private void getHelpIndexData(boolean isShowLoading) {
        GsonRequestHelper helper = new GsonRequestHelper(getActivity());
        Map<String, String> params = new HashMap<>();
        // Fixed category, unlike HelpLeftFragment, which reads the id from its host activity.
        params.put("type_id", "2");
        helper.sendPOSTRequest("http://app-server.example/api/public_good/getList", HelpSubListBean.class, params, isShowLoading, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object t) {
                if (t != null) {
                    HelpSubListBean helpSubListBean = (HelpSubListBean) t;
                    if (helpSubListBean != null) {
                        if (helpSubListBean.code.equals("200")) {
                            List<HelpSubListBean.HelpSubListData> dataList = helpSubListBean.data;
                            // Clearing before addAll replaces the contents, so repeated fetches do
                            // not duplicate rows.
                            itemList.clear();
                            itemList.addAll(dataList);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showText(getActivity(), helpSubListBean.msg);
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
    public void onResume() {
        super.onResume();
    }
}
