/*
 * Shows one year's months as rows of "N月". A selected month gets a visible line view and a yellow
 * text color, and an unselected month gets a text color from the theme tag. Taps report the
 * month's adapter position to the OnItemClickListener, which CalendarAdapter sets when it builds
 * this adapter. The listener must be in place before a row is tapped.
 */
package com.symevik.remes.ui.functions.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.ui.functions.bean.CalendarBean;
import com.symevik.remes.utils.SPHelper;

import java.util.List;

public class CalendarMonthAdapter extends RecyclerView.Adapter<CalendarMonthAdapter.ViewHolder> {
    private List<CalendarBean.CalendarMonthBean> itemList;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    // 每个Ietm的具体数据
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // 加载每个Item的根视图
        public View view_line;
        // 加载每个Item中的数据
        public TextView text_month;

        public ViewHolder(View view) {
            super(view);

            view_line = view.findViewById(R.id.view_line);
            text_month = (TextView) view.findViewById(R.id.text_month);

            // 设置每个Item可点击
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The value passed is the row's position at tap time, and it can be
            // RecyclerView.NO_POSITION (-1) while an update is pending.
            onItemClickListener.onItemClick(getAdapterPosition());
        }

    }

    public CalendarMonthAdapter(Context context, List<CalendarBean.CalendarMonthBean> itemList) {
        this.itemList = itemList;
        this.mContext = context;
    }

    // 创建具体的布局信息
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_month_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    // 给每个Item中的数据赋予具体的变量
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        CalendarBean.CalendarMonthBean month = itemList.get(position);

        // For example, a month value of 3 shows "3月".
        viewHolder.text_month.setText(month.month + "月");

        // The selected color does not depend on the theme; each row reads only its own flag, so
        // several months can show as selected at once.
        if (month.isSelected) {
            viewHolder.view_line.setVisibility(View.VISIBLE);
            viewHolder.text_month.setTextColor(mContext.getResources().getColor(R.color.text_yellow));
        } else {
            // INVISIBLE rather than GONE keeps the line's space in the layout, so the text does
            // not shift when the selection changes.
            viewHolder.view_line.setVisibility(View.INVISIBLE);
            // 根据主题设置文字颜色
            if (SPHelper.getThemeTag() == 0) {
                // Theme 0 uses a literal ARGB color rather than a resource; tag values other than
                // 0 and 1 set nothing and keep the recycled view's last color.
                viewHolder.text_month.setTextColor(0xffaeaeae);
            } else if (SPHelper.getThemeTag() == 1) {
                viewHolder.text_month.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
            }
        }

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

    // 设置每个Item点击事件
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
