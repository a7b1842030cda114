/*
 * Shows the user's flowers as a list. On creation it builds a RecyclerView over itemList and posts
 * one request for the user's flowers, with "scene" set to "pay". On a "200" reply, each returned
 * entry gets a theme-dependent icon and a description image by its position. dealList then stamps
 * a unit string by position and copies only entries whose count is not "0" into itemList, and the
 * adapter is refreshed. The adapter and the request callback share itemList, so it is cleared and
 * refilled rather than replaced. Theme changes repaint the background and pass on to the adapter.
 */
package com.symevik.remes.ui.functions;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.functions.adapter.MyGiftAdapter;
import com.symevik.remes.ui.galaxy.bean.FlowerListBean;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyGiftActivity extends BaseActivity{

    private RecyclerView recycler_flower;
    /**
     * This is the same list object the adapter is built with, so replacing it instead of clearing
     * and refilling would leave the adapter showing the old list.
     */
    private List<FlowerListBean.FlowerData> itemList = new ArrayList<>();
    private MyGiftAdapter adapter;
    /**
     * Index i in each of the three image tables pairs with the i-th entry of the server reply, so
     * the reply order decides which images an entry gets; each table holds eleven entries.
     */
    private int[] flowerMineArr = {R.mipmap.flower_1_mine,R.mipmap.flower_2_mine,
            R.mipmap.flower_3_mine,R.mipmap.flower_4_mine,R.mipmap.flower_5_mine,
            R.mipmap.flower_6_mine,R.mipmap.flower_7_mine,R.mipmap.flower_8_mine,
            R.mipmap.flower_9_mine,R.mipmap.flower_10_mine,R.mipmap.flower_11_mine};

    /**
     * Warm-theme counterpart of flowerMineArr, used when the theme tag is 1; both themes share
     * flowerDescArr for descriptions.
     */
    private int[] flowerMineArrWarm = {R.mipmap.flower_1_mine_warm,R.mipmap.flower_2_mine_warm,
            R.mipmap.flower_3_mine_warm,R.mipmap.flower_4_mine_warm,R.mipmap.flower_5_mine_warm,
            R.mipmap.flower_6_mine_warm,R.mipmap.flower_7_mine_warm,R.mipmap.flower_8_mine_warm,
            R.mipmap.flower_9_mine_warm,R.mipmap.flower_10_mine_warm,R.mipmap.flower_11_mine_warm};

    private int[] flowerDescArr = {R.mipmap.flower_1_desc,R.mipmap.flower_2_desc,
            R.mipmap.flower_3_desc,R.mipmap.flower_4_desc,R.mipmap.flower_5_desc,
            R.mipmap.flower_6_desc,R.mipmap.flower_7_desc,R.mipmap.flower_8_desc,
            R.mipmap.flower_9_desc,R.mipmap.flower_10_desc,R.mipmap.flower_11_desc};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gift);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        recycler_flower = (RecyclerView)findViewById(R.id.recycler_flower);
        // The adapter is built around the still-empty itemList before the request goes out, so
        // filling the list later only needs a notify.
        setRecyclerView(recycler_flower,itemList);
        getFlowerList(true);
    }

    private void setRecyclerView(RecyclerView recyclerView, List<FlowerListBean.FlowerData> itemList) {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new MyGiftAdapter(this,itemList);
        recyclerView.setAdapter(adapter);
    }

    private void getFlowerList(boolean isShowProgress){
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("scene","pay");
        gsonRequestHelper.sendPOSTRequest("https://api.memorial-app.example/api/user/myFlowers",
                FlowerListBean.class, params,isShowProgress,null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object object) {
                if (object != null){
                    FlowerListBean flowerListBean = (FlowerListBean) object;
                    // Only a "200" code touches the list; any other code, or an error, leaves the
                    // rows already shown.
                    if (flowerListBean != null && flowerListBean.code.equals("200")){
                        List<FlowerListBean.FlowerData> resultList = flowerListBean.data;
                        // Images are assigned by reply index before zero counts are filtered out.
                        // For example, if entry 0 has count "0", the first visible row is entry 1
                        // and still shows the second image of each table.
                        for (int i = 0; i < resultList.size(); i++){
                            // theme tag 0 is the default theme, 1 the warm theme
                            if (SPHelper.getThemeTag() == 0){
                                resultList.get(i).res_mine = flowerMineArr[i];
                                resultList.get(i).res_desc = flowerDescArr[i];
                            }else if (SPHelper.getThemeTag() == 1){
                                resultList.get(i).res_mine = flowerMineArrWarm[i];
                                resultList.get(i).res_desc = flowerDescArr[i];
                            }

                        }
                        // The list is cleared only here, right before refilling, so a failed or
                        // non-200 reply keeps the earlier rows on screen.
                        itemList.clear();
                        dealList(resultList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * Works in two passes over the reply. The first sets unit purely from position: 0–5, 6–7, 8, 9
     * and 10 each get their own label, and positions from 11 up keep whatever unit they had. The
     * second appends entries to itemList without clearing it first, so callers must clear it
     * before calling.
     */
    public void dealList(List<FlowerListBean.FlowerData> resultList){
        for (int i = 0; i < resultList.size(); i++){
            FlowerListBean.FlowerData flowerData = resultList.get(i);
            if (i < 6){
                flowerData.unit = "束";
            }else if (i < 8){
                flowerData.unit = "份";
            }else if (i == 8){
                flowerData.unit = "个";
            }else if (i == 9){
                flowerData.unit = "只";
            }else if (i == 10){
                flowerData.unit = "辆";
            }
        }

        for (int i = 0; i < resultList.size(); i++){
            FlowerListBean.FlowerData flowerData = resultList.get(i);
            // The count is compared as text, so only the exact string "0" drops an entry.
            if (!flowerData.flower_num.equals("0")){
                itemList.add(flowerData);
            }
        }
    }

    public void back(View view){
        finish();
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper resourceHelper = MarioResourceHelper.getInstance(getContext());
        resourceHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background),
                R.attr.custom_attr_app_bg);
        if (adapter != null){
            adapter.notifyByThemeChanged();
        }
    }
}
