/*
 * Lists years, and each row holds a year label plus its own nested vertical list of months built
 * from that CalendarBean's monthList. Each bind gives the nested RecyclerView a new
 * CalendarMonthAdapter. That adapter's tap listener forwards both the year's position and the
 * month's position to the OnTitleItemClickListener, which gives the caller a two-level index into
 * itemList and then monthList. The year's text color follows the theme tag read at bind time.
 * notifyByThemeChanged rebinds all rows, and this also rebuilds every nested month adapter.
 */
package com.symevik.remes.ui.functions.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.interfaces.OnTitleItemClickListener;
import com.symevik.remes.ui.functions.bean.CalendarBean;
import com.symevik.remes.utils.SPHelper;

import java.util.List;

public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.ViewHolder> {
    private List<CalendarBean> itemList;
    private Context mContext;
    /**
     * Receives (year position, month position) from taps inside the nested lists, so it has to be
     * set before any month is tapped.
     */
    private OnTitleItemClickListener onTitleItemClickListener;

    // 每个Ietm的具体数据
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // 加载每个Item的根视图
        public RecyclerView recycler_month;
        // 加载每个Item中的数据
        public TextView text_year;

        public ViewHolder(View view) {
            super(view);

            recycler_month = (RecyclerView) view.findViewById(R.id.recycler_month);
            text_year = (TextView) view.findViewById(R.id.text_year);
        }

        @Override
        public void onClick(View view) {
        }
    }

    public CalendarAdapter(Context context, List<CalendarBean> itemList) {
        this.itemList = itemList;
        this.mContext = context;
    }

    // 创建具体的布局信息
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    // 给每个Item中的数据赋予具体的变量
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int parent_position) {
        // parent_position is the position at bind time; the click listener below captures it and
        // does not look it up again when a tap happens.
        CalendarBean item = itemList.get(parent_position);

        viewHolder.text_year.setText(item.year);
        // 根据主题设置文字颜色
        if (SPHelper.getThemeTag() == 0) {
            viewHolder.text_year.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
        } else if (SPHelper.getThemeTag() == 1) {
            viewHolder.text_year.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
        }

        viewHolder.recycler_month.setHasFixedSize(true);
        viewHolder.recycler_month.setLayoutManager(new LinearLayoutManager(mContext));
        // Nested scrolling is turned off so the month list does not run its own scrolling inside
        // the outer year list.
        viewHolder.recycler_month.setNestedScrollingEnabled(false);
        // A new adapter is built on every bind, so the months always come straight from
        // item.monthList and no month adapter is shared between years.
        final CalendarMonthAdapter calendarMonthAdapter = new CalendarMonthAdapter(mContext, item.monthList);
        calendarMonthAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Example: tapping the third month in the second year calls onItemClick(1, 2).
                onTitleItemClickListener.onItemClick(parent_position, position);
            }
        });
        viewHolder.recycler_month.setAdapter(calendarMonthAdapter);

    }

    // 根据主题刷新界面
    public void notifyByThemeChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    // 获取数据的数量
    @Override
    public int getItemCount() {
        return itemList.size();
    }

    // 设置每个标题点击事件
    public void setOnTitleItemClickListener(OnTitleItemClickListener onTitleItemClickListener) {
        this.onTitleItemClickListener = onTitleItemClickListener;
    }
}
