/*
 * Shows a grouped list of country calling codes and returns the chosen entry to the page that
 * opened it. Fifteen hard-coded letter headings each become a CountryCodeTitleBean. Each bean's
 * codeList is filled from three parallel arrays: Chinese name, dialing code and two-letter region
 * code. The RecyclerView and its adapter are set up over itemList before the data is added, and
 * the adapter is then told to refresh. A tap on an entry passes the heading and row positions to
 * selectCode. That method puts the entry in the result intent under "countryCodeData", sets result
 * code 5000 and closes.
 */
package com.symevik.remes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.symevik.remes.adapter.CountryCodeTitleAdapter;
import com.symevik.remes.bean.CountryCodeTitleBean;
import com.symevik.remes.interfaces.OnTitleItemClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.mine.ModifyMobileActivity;
import com.symevik.remes.utils.TopBarUtils;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeActivity extends BaseActivity {

    /**
     * Created in setRecyclerView. addCodeData calls notifyDataSetChanged on it, so it must exist
     * before the data is added.
     */
    private CountryCodeTitleAdapter adapter;
    private RecyclerView recycler_code;
    /**
     * Headings in letterArr order, each with its own codeList. selectCode reads it with the
     * positions the click listener reports, so its order must match what is shown.
     */
    private List<CountryCodeTitleBean> itemList = new ArrayList<>();
    /**
     * Each letter is the pinyin initial of the Chinese names grouped under it, e.g. 日本 (Riben)
     * under R and 美国 (Meiguo) under M. A letter listed here with no branch in addCodeDetail gets
     * an empty list. A branch whose letter is missing here is never reached.
     */
    private String letterArr[] = {"A", "B", "D", "E", "F", "H", "J", "L", "M", "R", "T", "W", "X", "Y", "Z"};
    //a 国家名
    private String aNameArr[] = {"澳大利亚"};
    /**
     * For every letter the Name, Code and Simple arrays are parallel, so index j in each describes
     * one country. addCodeDetail loops over the Name array's length, so a shorter Code or Simple
     * array throws ArrayIndexOutOfBoundsException.
     */
    private String aCodeArr[] = {"+61"};
    private String aSimpleArr[] = {"AU"};
    // b
    private String bNameArr[] = {"巴西"};
    private String bCodeArr[] = {"+55"};
    private String bSimpleArr[] = {"BR"};
    // d
    private String dNameArr[] = {"德国"};
    private String dCodeArr[] = {"+49"};
    private String dSimpleArr[] = {"DE"};
    // e
    private String eNameArr[] = {"俄罗斯"};
    private String eCodeArr[] = {"+7"};
    private String eSimpleArr[] = {"RU"};
    // f
    private String fNameArr[] = {"法国", "菲律宾"};
    private String fCodeArr[] = {"+33", "+63"};
    private String fSimpleArr[] = {"FR", "PH"};
    // h
    private String hNameArr[] = {"韩国"};
    private String hCodeArr[] = {"+82"};
    private String hSimpleArr[] = {"KR"};

    // j
    private String jNameArr[] = {"加拿大", "柬埔寨"};
    /**
     * Dialing codes can repeat across groups: +1 appears here for 加拿大 and under M for 美国. The code
     * alone does not identify a country; simple_name does.
     */
    private String jCodeArr[] = {"+1", "+855"};
    private String jSimpleArr[] = {"CA", "KH"};
    // l
    private String lNameArr[] = {"老挝"};
    private String lCodeArr[] = {"+856"};
    private String lSimpleArr[] = {"LA"};
    // m
    private String mNameArr[] = {"马来西亚", "美国", "缅甸"};
    private String mCodeArr[] = {"+60", "+1", "+95"};
    private String mSimpleArr[] = {"MY", "US", "MM"};
    // r
    private String rNameArr[] = {"日本"};
    private String rCodeArr[] = {"+81"};
    private String rSimpleArr[] = {"JP"};
    // t
    private String tNameArr[] = {"泰国"};
    private String tCodeArr[] = {"+66"};
    private String tSimpleArr[] = {"TH"};
    // w
    private String wNameArr[] = {"文莱"};
    private String wCodeArr[] = {"+673"};
    private String wSimpleArr[] = {"BN"};
    // x
    private String xNameArr[] = {"西班牙", "新加坡"};
    private String xCodeArr[] = {"+34", "+65"};
    private String xSimpleArr[] = {"ES", "SG"};
    // y
    private String yNameArr[] = {"意大利", "印度", "印度尼西亚", "英国", "越南"};
    /**
     * The largest group, with five entries; the arrays stay aligned, so index 3 gives 英国, +44, GB.
     */
    private String yCodeArr[] = {"+39", "+91", "+62", "+44", "+84"};
    private String ySimpleArr[] = {"IT", "IN", "ID", "GB", "VN"};
    // z
    private String zNameArr[] = {"中国", "中国澳门", "中国台湾", "中国香港"};
    /**
     * Index 0 to 3 here map to CN, MO, TW and HK in the same order as the names above.
     */
    private String zCodeArr[] = {"+86", "+853", "+886", "+852"};
    private String zSimpleArr[] = {"CN", "MO", "TW", "HK"};

    /**
     * Source page id from the "flag" extra, 0 when the extra is absent. selectCode maps 1 to 6 to
     * a target class and treats anything else as LoginActivity.
     */
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code);
        TopBarUtils.initStatusBar(this);
        // Runs after setContentView because initView looks up recycler_code in the inflated
        // layout.
        initView();
    }

    public void initView() {
        flag = getIntent().getIntExtra("flag", 0);// 来源页面标识，决定返回结果的目标页面
        recycler_code = findViewById(R.id.recycler_code);
        // Must run before addCodeData, which calls notifyDataSetChanged on the adapter created
        // here.
        setRecyclerView(recycler_code, itemList);
        addCodeData();
    }

    /**
     * Builds the heading list in two passes: first one bean per letter in letterArr order, then
     * each bean's codeList from addCodeDetail. itemList is never cleared, so a second call would
     * append a duplicate set of headings.
     */
    private void addCodeData() {
        // 拼装数据
        for (int i = 0; i < letterArr.length; i++) {
            CountryCodeTitleBean dataBean = new CountryCodeTitleBean();
            dataBean.title = letterArr[i];
            itemList.add(dataBean);
        }
        // For example, the fifth bean has title "F" and gets two rows: 法国 +33 FR and 菲律宾 +63 PH.
        for (int i = 0; i < itemList.size(); i++) {
            CountryCodeTitleBean dataBean = itemList.get(i);
            ArrayList<CountryCodeTitleBean.CountryCodeData> codeList = new ArrayList<>();
            addCodeDetail(dataBean.title, codeList);
            dataBean.codeList = codeList;
        }
        // The adapter already exists when itemList is filled, so this refresh is needed for the
        // new headings and rows to be shown.
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends one CountryCodeData to list for each country in the group whose heading equals key.
     * Matching is exact and case-sensitive, so "a" or an unknown letter adds nothing. Each branch
     * copies index j of the name, code and simple-name arrays into country, code and simple_name.
     */
    private void addCodeDetail(String key, List<CountryCodeTitleBean.CountryCodeData> list) {
        if (key.equals("A")) {
            for (int j = 0; j < aNameArr.length; j++) {
                CountryCodeTitleBean.CountryCodeData codeDetail = new CountryCodeTitleBean.CountryCodeData();
                codeDetail.country = aNameArr[j];
                codeDetail.code = aCodeArr[j];
                codeDetail.simple_name = aSimpleArr[j];
                list.add(codeDetail);
            }
        } else if (key.equals("B")) {
            for (int j = 0; j < bNameArr.length; j++) {
                CountryCodeTitleBean.CountryCodeData codeDetail = new CountryCodeTitleBean.CountryCodeData();
                codeDetail.country = bNameArr[j];
                codeDetail.code = bCodeArr[j];
                codeDetail.simple_name = bSimpleArr[j];
                list.add(codeDetail);
            }
        } else if (key.equals("D")) {
            for (int j = 0; j < dNameArr.length; j++) {
                CountryCodeTitleBean.CountryCodeData codeDetail = new CountryCodeTitleBean.CountryCodeData();
                codeDetail.country = dNameArr[j];
                codeDetail.code = dCodeArr[j];
                codeDetail.simple_name = dSimpleArr[j];
                list.add(codeDetail);
            }
        } else if (key.equals("E")) {
            for (int j = 0; j < eNameArr.length; j++) {
                CountryCodeTitleBean.CountryCodeData codeDetail = new CountryCodeTitleBean.CountryCodeData();
                codeDetail.country = eNameArr[j];
                codeDetail.code = eCodeArr[j];
                codeDetail.simple_name = eSimpleArr[j];
                list.add(codeDetail);
            }
        } else if (key.equals("F")) {
            for (int j = 0; j < fNameArr.length; j++) {
                CountryCodeTitleBean.CountryCodeData codeDetail = new CountryCodeTitleBean.CountryCodeData();
                codeDetail.country = fNameArr[j];
                codeDetail.code = fCodeArr[j];
                codeDetail.simple_name = fSimpleArr[j];
                list.add(codeDetail);
            }
        } else if (key.equals("H")) {
            for (int j = 0; j < hNameArr.length; j++) {
                CountryCodeTitleBean.CountryCodeData codeDetail = new CountryCodeTitleBean.CountryCodeData();
                codeDetail.country = hNameArr[j];
                codeDetail.code = hCodeArr[j];
                codeDetail.simple_name = hSimpleArr[j];
                list.add(codeDetail);
            }
        } else if (key.equals("J")) {
            for (int j = 0; j < jNameArr.length; j++) {
                CountryCodeTitleBean.CountryCodeData codeDetail = new CountryCodeTitleBean.CountryCodeData();
                codeDetail.country = jNameArr[j];
                codeDetail.code = jCodeArr[j];
                codeDetail.simple_name = jSimpleArr[j];
                list.add(codeDetail);
            }
        } else if (key.equals("L")) {
            for (int j = 0; j < lNameArr.length; j++) {
                CountryCodeTitleBean.CountryCodeData codeDetail = new CountryCodeTitleBean.CountryCodeData();
                codeDetail.country = lNameArr[j];
                codeDetail.code = lCodeArr[j];
                codeDetail.simple_name = lSimpleArr[j];
                list.add(codeDetail);
            }
        } else if (key.equals("M")) {
            for (int j = 0; j < mNameArr.length; j++) {
                CountryCodeTitleBean.CountryCodeData codeDetail = new CountryCodeTitleBean.CountryCodeData();
                codeDetail.country = mNameArr[j];
                codeDetail.code = mCodeArr[j];
                codeDetail.simple_name = mSimpleArr[j];
                list.add(codeDetail);
            }
        } else if (key.equals("R")) {
            for (int j = 0; j < rNameArr.length; j++) {
                CountryCodeTitleBean.CountryCodeData codeDetail = new CountryCodeTitleBean.CountryCodeData();
                codeDetail.country = rNameArr[j];
                codeDetail.code = rCodeArr[j];
                codeDetail.simple_name = rSimpleArr[j];
                list.add(codeDetail);
            }
        } else if (key.equals("T")) {
            for (int j = 0; j < tNameArr.length; j++) {
                CountryCodeTitleBean.CountryCodeData codeDetail = new CountryCodeTitleBean.CountryCodeData();
                codeDetail.country = tNameArr[j];
                codeDetail.code = tCodeArr[j];
                codeDetail.simple_name = tSimpleArr[j];
                list.add(codeDetail);
            }
        } else if (key.equals("W")) {
            for (int j = 0; j < wNameArr.length; j++) {
                CountryCodeTitleBean.CountryCodeData codeDetail = new CountryCodeTitleBean.CountryCodeData();
                codeDetail.country = wNameArr[j];
                codeDetail.code = wCodeArr[j];
                codeDetail.simple_name = wSimpleArr[j];
                list.add(codeDetail);
            }
        } else if (key.equals("X")) {
            for (int j = 0; j < xNameArr.length; j++) {
                CountryCodeTitleBean.CountryCodeData codeDetail = new CountryCodeTitleBean.CountryCodeData();
                codeDetail.country = xNameArr[j];
                codeDetail.code = xCodeArr[j];
                codeDetail.simple_name = xSimpleArr[j];
                list.add(codeDetail);
            }
        } else if (key.equals("Y")) {
            // Walks all five Y entries, so this heading's codeList ends with 越南, +84, VN at index
            // 4.
            for (int j = 0; j < yNameArr.length; j++) {
                CountryCodeTitleBean.CountryCodeData codeDetail = new CountryCodeTitleBean.CountryCodeData();
                codeDetail.country = yNameArr[j];
                codeDetail.code = yCodeArr[j];
                codeDetail.simple_name = ySimpleArr[j];
                list.add(codeDetail);
            }
        } else if (key.equals("Z")) {
            // Last group in letterArr, so its four rows fill the final heading, at position 14.
            for (int j = 0; j < zNameArr.length; j++) {
                CountryCodeTitleBean.CountryCodeData codeDetail = new CountryCodeTitleBean.CountryCodeData();
                codeDetail.country = zNameArr[j];
                codeDetail.code = zCodeArr[j];
                codeDetail.simple_name = zSimpleArr[j];
                list.add(codeDetail);
            }
        }
    }

    /**
     * Sets up a single vertical list with nested scrolling off. Clicks on the adapter's nested
     * rows are wired to selectCode with both the heading and row positions.
     */
    private void setRecyclerView(RecyclerView recycler_code, List<CountryCodeTitleBean> list) {
        recycler_code.setHasFixedSize(true);
        recycler_code.setLayoutManager(new LinearLayoutManager(this));
        recycler_code.setNestedScrollingEnabled(false);
        adapter = new CountryCodeTitleAdapter(this, list);
        adapter.setOnTitleItemClickListener(new OnTitleItemClickListener() {
            @Override
            public void onItemClick(int titlePosition, int codePosition) {
                selectCode(titlePosition, codePosition);
            }
        });
        recycler_code.setAdapter(adapter);
    }

    /**
     * Builds the result from the row at codePosition inside the heading at titlePosition. For
     * example, titlePosition 13 is "Y" and codePosition 3 is its fourth row, so the extra holds
     * 英国, +44, GB. flag only chooses the class set on the intent; a missing extra gives 0, which
     * takes the else branch.
     */
    private void selectCode(int titlePosition, int codePosition) {
        Intent intent = null;
        if (flag == 1) {
            intent = new Intent(CountryCodeActivity.this, LoginActivity.class);
        } else if (flag == 2) {
            intent = new Intent(CountryCodeActivity.this, RegisterActivity.class);
        } else if (flag == 3) {
            intent = new Intent(CountryCodeActivity.this, ForgetPwdActivity.class);
        } else if (flag == 4) {
            intent = new Intent(CountryCodeActivity.this, LoginByCodeActivity.class);
        } else if (flag == 5) {
            intent = new Intent(CountryCodeActivity.this, LoginBindMobileActivity.class);
        } else if (flag == 6) {
            intent = new Intent(CountryCodeActivity.this, ModifyMobileActivity.class);
        } else {
            intent = new Intent(CountryCodeActivity.this, LoginActivity.class);
        }
        // Positions outside itemList or that heading's codeList make the get calls throw
        // IndexOutOfBoundsException.
        intent.putExtra("countryCodeData", itemList.get(titlePosition).codeList.get(codePosition));
        // The opener has to check for result code 5000, not RESULT_OK, to read countryCodeData.
        setResult(5000, intent);
        finish();
    }

    /**
     * Closes without setResult, so the opener gets RESULT_CANCELED and no country data.
     */
    public void back(View view) {
        finish();
    }

    /**
     * Reapplies the custom_attr_app_bg theme attribute as the background of the
     * custom_id_app_background view.
     */
    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper.getInstance(getContext()).setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
    }
}
