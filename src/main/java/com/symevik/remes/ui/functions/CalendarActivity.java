/*
 * Shows the user's diaries grouped by year and month: a calendar list of years with their months
 * on top, and the diaries of the selected month below. After a one-second delay, getDiaryList
 * reads every diary from the database and parseDiaryList turns them into year groups. It then
 * selects the first month, and setYearData loads that month's diaries into the lower list. The two
 * adapters hold the same list objects as this activity, so those lists are only changed in place
 * and then the adapter is notified. Deleting a diary rebuilds both lists from scratch.
 */
package com.symevik.remes.ui.functions;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.dialog.DeleteNoticeDialog;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.interfaces.OnItemLongClickListener;
import com.symevik.remes.interfaces.OnTitleItemClickListener;
import com.symevik.remes.sqlite.DatabaseUtils;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.functions.adapter.CalendarAdapter;
import com.symevik.remes.ui.functions.adapter.DiarySmallItemAdapter;
import com.symevik.remes.ui.functions.bean.CalendarBean;
import com.symevik.remes.ui.functions.bean.DiaryBean;
import com.symevik.remes.utils.TopBarUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The year and month shown in the header are written as Chinese numerals looked up in a string
 * array.
 */
public class CalendarActivity extends BaseActivity {

    private RecyclerView recycler_diary,recycler_calendar;
    private TextView text_year_month,text_no_data;
    private ProgressDialog progressDialog;
    private Resources res;
    /**
     * Numeral strings indexed by digit value. They are also indexed directly by month number, so
     * the array must reach the largest month value stored.
     */
    private String[] number_chArr;

    /**
     * Shared with calendarAdapter by reference, so it is refilled with clear and addAll and never
     * replaced.
     */
    private List<CalendarBean> calendarList = new ArrayList<>();//日历数据
    private CalendarAdapter calendarAdapter;
    private DiarySmallItemAdapter diaryAdapter;
    /**
     * Shared with diaryAdapter by reference, so the same in-place rule applies.
     */
    private List<DiaryBean> diaryList = new ArrayList<>();
    /**
     * Created on the main thread, so posted work runs on the UI thread and may touch views.
     */
    private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载数据，请稍等...");
        // The dialog stays up until getDiaryList dismisses it, in either of its branches.
        progressDialog.show();

        res = getResources();
        number_chArr = res.getStringArray(R.array.number_ch);
        text_no_data = findViewById(R.id.text_no_data);
        recycler_calendar = findViewById(R.id.recycler_calendar);
        text_year_month = findViewById(R.id.text_year_month);
        recycler_diary = findViewById(R.id.recycler_diary);
        setCalendarRecyclerView(recycler_calendar, calendarList);
        setDiaryRecyclerView(recycler_diary,diaryList);
        // The first load is deferred by 1000 ms after the views and empty adapters are set up.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getDiaryList();
            }
        },1000);

    }

    private void setCalendarRecyclerView(RecyclerView recyclerView, final List<CalendarBean> itemList) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        calendarAdapter = new CalendarAdapter(this, itemList);
        calendarAdapter.setOnTitleItemClickListener(new OnTitleItemClickListener() {

            @Override
            public void onItemClick(int groupPosition, int childPosition) {
                // Both values are parsed from strings stored in the beans, and a non-numeric year
                // or month throws NumberFormatException here.
                int year = Integer.parseInt(itemList.get(groupPosition).year);
                int month = Integer.parseInt(itemList.get(groupPosition).monthList.get(childPosition).month);
                setYearData(year, month);
                // The header and diary list are updated first, then the selection highlight is
                // moved to the tapped month.
                onItemSelect(groupPosition, childPosition);
            }

        });
        recyclerView.setAdapter(calendarAdapter);
    }

    //显示年月并查询该年份、月份的日记
    private void setYearData(int year, int month) {
        // The month number is used as an index, so month 3 shows number_chArr[3]. There is no
        // range check.
        String month_ch = number_chArr[month];
        String year_ch = getYearCh(year);
        text_year_month.setText(year_ch + "年" + month_ch + "月");
        //查询该年该月的日记
        getDiaryListByYearMonth(year+"",month+"");
    }

    //选中日历的某个日期后改变颜色
    private void onItemSelect(int groupPosition, int childPosition) {
        // Walks every month of every year so that exactly one month, the one at (groupPosition,
        // childPosition), ends up selected.
        for (int i = 0; i < calendarList.size(); i++) {
            List<CalendarBean.CalendarMonthBean> monthList = calendarList.get(i).monthList;
            for (int j = 0; j < monthList.size(); j++) {
                CalendarBean.CalendarMonthBean bean = monthList.get(j);
                if (i == groupPosition && childPosition == j) {
                    bean.isSelected = true;
                } else {
                    bean.isSelected = false;
                }
            }
        }
        calendarAdapter.notifyDataSetChanged();
    }

    //初始化下方日记列表
    private void setDiaryRecyclerView(RecyclerView recycler_diary, final List<DiaryBean> diaryList) {
        recycler_diary.setHasFixedSize(true);
        recycler_diary.setLayoutManager(new LinearLayoutManager(this));
        recycler_diary.setNestedScrollingEnabled(false);
        diaryAdapter = new DiarySmallItemAdapter(this,diaryList);
        diaryAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //查看日记详情
                Intent intent = new Intent(CalendarActivity.this,DiaryDetailActivity.class);
                // The bean is passed whole as a Serializable extra. Request code 1000 identifies
                // the detail screen's result.
                intent.putExtra("diaryBean",(Serializable) diaryList.get(position));
                startActivityForResult(intent,1000);
            }
        });
        diaryAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(final int position) {
               // The position is captured at long-press time, and the dialog's callback reads
               // diaryList at that same index later.
               deleteDiary(position);
            }
        });
        recycler_diary.setAdapter(diaryAdapter);
    }

    //删除日记
    private void deleteDiary(final int position) {
        DeleteNoticeDialog deleteNoticeDialog = new DeleteNoticeDialog(this,"确定删除该日记吗？",R.style.dialog);
        deleteNoticeDialog.setOnDeleteClickListener(new DeleteNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                //删除日记
                DiaryBean diaryBean = diaryList.get(position);
                // The database row is removed first. The attached recording is then deleted only
                // if the path names an existing regular file.
                DatabaseUtils.getInstance().deleteDiaryById(diaryBean.id);
                File file = new File(ConfigManager.mRecordPath+diaryBean.record);
                if(file.isFile()&&file.exists()){
                    file.delete();
                }
                //刷新数据
                getDiaryList();
            }
        });
        deleteNoticeDialog.show();
    }

    //查询该年份、月份的日记
    private void getDiaryListByYearMonth(String year,String month){
        List<DiaryBean> diaryBeans = DatabaseUtils.getInstance().getMonthAllDiary(year, month);
        // Both branches clear and notify, so an empty result empties the lower list instead of
        // leaving the previous month's diaries.
        if(diaryBeans.size()>0){
            //已有日记
            diaryList.clear();
            diaryList.addAll(diaryBeans);
            diaryAdapter.notifyDataSetChanged();
        }else {
            diaryList.clear();
            diaryAdapter.notifyDataSetChanged();
        }
    }

    private String getYearCh(int year) {
        // Converts digit by digit: 2021 becomes number_chArr[2] + [0] + [2] + [1]. A negative year
        // would fail to parse the minus sign.
        char[] nums = String.valueOf(year).toCharArray();
        StringBuffer year_ch = new StringBuffer();
        for (int i = 0; i < nums.length; i++) {
            int index = Integer.parseInt(String.valueOf(nums[i]));
            year_ch.append(number_chArr[index]);
        }
        return year_ch.toString();
    }

    //获取日记数据，然后按照日历格式，填充数据
    private void getDiaryList(){
        List<DiaryBean> diaryBeans = DatabaseUtils.getInstance().getAllDiary();//查询所有日记
        if(diaryBeans.size()>0){
            //已有日记
            text_no_data.setVisibility(View.GONE);
            findViewById(R.id.layout_calendar).setVisibility(View.VISIBLE);
            List<CalendarBean> listAll = parseDiaryList(diaryBeans);
            calendarList.clear();
            calendarList.addAll(listAll);
            // Index 0 is safe here because a non-empty diary list always yields at least one year
            // holding at least one month.
            calendarList.get(0).monthList.get(0).isSelected = true;
            calendarAdapter.notifyDataSetChanged();
            //默认选中第一个年份的第一个月
            setYearData(Integer.parseInt(calendarList.get(0).year),Integer.parseInt(calendarList.get(0).monthList.get(0).month));
            onItemSelect(0,0);
            progressDialog.dismiss();
        }else {
            //没有日记
            calendarList.clear();
            calendarAdapter.notifyDataSetChanged();
            text_no_data.setVisibility(View.VISIBLE);
            // With no diaries, the calendar layout is hidden and the empty-state text is shown
            // instead.
            findViewById(R.id.layout_calendar).setVisibility(View.GONE);
            progressDialog.dismiss();
        }
    }

    //转换数据格式
    private List<CalendarBean> parseDiaryList(List<DiaryBean> allDiaryList){
        // Years and months keep the order in which they first appear in allDiaryList, and
        // duplicates are merged by string equality. For example, diaries (2020,3), (2020,3),
        // (2019,12) give [2020: [3], 2019: [12]].
        List<CalendarBean> list = new ArrayList<>();

        for (int i = 0; i < allDiaryList.size(); i++) {
            DiaryBean diaryBean = allDiaryList.get(i);
            if(isHasYearData(list,diaryBean)){
                // getMonthData returns the live monthList of the matching year, so adding to it
                // updates that year inside list.
                List<CalendarBean.CalendarMonthBean> monthData = getMonthData(list, diaryBean);
                if(!isHasThisMonth(monthData,diaryBean)){
                    CalendarBean.CalendarMonthBean monthBean = new CalendarBean.CalendarMonthBean();
                    monthBean.isSelected = false;
                    monthBean.month = diaryBean.month;
                    monthData.add(monthBean);
                }
            }else {
                CalendarBean calendarBean = new CalendarBean();
                calendarBean.year = diaryBean.year;
                List<CalendarBean.CalendarMonthBean> monthList = new ArrayList<>();
                CalendarBean.CalendarMonthBean monthBean = new CalendarBean.CalendarMonthBean();
                monthBean.isSelected = false;
                monthBean.month = diaryBean.month;
                monthList.add(monthBean);
                calendarBean.monthList = monthList;
                list.add(calendarBean);
            }
        }
        return list;
    }

    private boolean isHasYearData(List<CalendarBean> list,DiaryBean diaryBean){
        for (CalendarBean calendarBean:list) {
            if(calendarBean.year.equals(diaryBean.year)){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when no year matches. parseDiaryList only calls it after isHasYearData has
     * returned true.
     */
    private List<CalendarBean.CalendarMonthBean> getMonthData(List<CalendarBean> list,DiaryBean diaryBean){
        for (CalendarBean calendarBean:list) {
            if(calendarBean.year.equals(diaryBean.year)){
                return calendarBean.monthList;
            }
        }
        return null;
    }

    private boolean isHasThisMonth(List<CalendarBean.CalendarMonthBean> monthList,DiaryBean diaryBean){
        for (CalendarBean.CalendarMonthBean monthBean:monthList) {
            if(monthBean.month.equals(diaryBean.month)){
                return true;
            }
        }
        return false;
    }

    /**
     * Public with a single View parameter, the signature Android uses for click handlers named in
     * layout XML. It closes this screen.
     */
    public void back(View view){
        finish();
    }

    @Override
    public void notifyByThemeChanged() {
        // Reapplies the app background from the current theme attribute.
        MarioResourceHelper.getInstance(getContext()).setBackgroundResourceByAttr(
                findViewById(R.id.custom_id_app_background),R.attr.custom_attr_app_bg);
        // The null checks skip any adapter that initView has not created yet.
        if (diaryAdapter != null) {
            diaryAdapter.notifyByThemeChanged();
        }
        if (calendarAdapter != null) {
            calendarAdapter.notifyByThemeChanged();
        }
    }
}
