/*
 * Shows one row per DiaryTitleBean: a title line, a themed divider and a nested vertical list that
 * a new DiarySmallItemAdapter fills from that bean's diaryList. Each bind wires the inner
 * adapter's click and long-click callbacks so they forward the outer row's position together with
 * the inner diary position to the two title listeners held here. Those listener fields are read
 * only when a tap happens, so they can be set before or after the list is shown. Theme colors are
 * applied only during binding, which is why a theme change is handled by re-binding every row.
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
import com.symevik.remes.interfaces.OnItemLongClickListener;
import com.symevik.remes.interfaces.OnTitleItemClickListener;
import com.symevik.remes.interfaces.OnTitleItemLongClickListener;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.functions.bean.DiaryTitleBean;

import java.util.List;

/**
 * 按月分组的日记列表：每行是一个月份标题（dateInfo，如"二〇二三年五月"）加该月日记的内层列表
 * （DiarySmallItemAdapter）。点击/长按内层日记时同时回调月份位置和日记位置。
 */
public class DiaryTitleAdapter extends RecyclerView.Adapter<DiaryTitleAdapter.ViewHolder> {
    /**
     * Held by reference, not copied; each index is one outer row and its size is the row count, so
     * callers edit it in place and then notify.
     */
    private List<DiaryTitleBean> itemList;
    private Context mContext;
    /**
     * Both title listeners may stay null; the inner callbacks check them at tap time and drop the
     * event when they are unset.
     */
    private OnTitleItemClickListener onTitleItemClickListener;
    private OnTitleItemLongClickListener onTitleItemLongClickListener;

    public DiaryTitleAdapter(Context context, List<DiaryTitleBean> itemList) {
        this.itemList = itemList;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.diary_title_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int parent_position) {
        DiaryTitleBean item = itemList.get(parent_position);

        // The text is set on every bind, so a recycled row never keeps the previous title when
        // dateInfo is null.
        viewHolder.text_title.setText(item.dateInfo == null ? "" : item.dateInfo);
        // 根据主题设置标题颜色和分隔线
        MarioResourceHelper helper = MarioResourceHelper.getInstance(mContext);
        helper.setTextColorByAttr(viewHolder.text_title, R.attr.custom_attr_galaxy_sub_text_color);
        helper.setBackgroundResourceByAttr(viewHolder.diary_line, R.attr.custom_attr_diary_line_color);

        // 内层列表完整铺开，由外层列表滚动；每次绑定新建内层适配器，回收的行不会显示别的月份
        viewHolder.recycler_diary.setHasFixedSize(true);
        // The layout manager and the inner adapter are replaced on every bind because the holder
        // may last have shown a different group.
        viewHolder.recycler_diary.setLayoutManager(new LinearLayoutManager(mContext));
        viewHolder.recycler_diary.setNestedScrollingEnabled(false);
        // Inner positions index into item.diaryList, so a tap on the third diary under the second
        // title reaches the listener as (1, 2).
        DiarySmallItemAdapter diaryAdapter = new DiarySmallItemAdapter(mContext, item.diaryList);
        diaryAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // parent_position is the value captured when this row was bound; the NO_POSITION
                // check keeps an invalid inner index from reaching the caller.
                if (onTitleItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onTitleItemClickListener.onItemClick(parent_position, position);
                }
            }
        });
        diaryAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                // Follows the same forwarding rule as the click path, with the same null and
                // NO_POSITION guards.
                if (onTitleItemLongClickListener != null && position != RecyclerView.NO_POSITION) {
                    onTitleItemLongClickListener.onItemLongClick(parent_position, position);
                }
            }
        });
        viewHolder.recycler_diary.setAdapter(diaryAdapter);
    }

    // 根据主题刷新界面：重新绑定会重建内层列表，内层日记背景也随之刷新
    public void notifyByThemeChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    // 设置日记点击事件（月份位置，日记位置）
    public void setOnTitleItemClickListener(OnTitleItemClickListener onTitleItemClickListener) {
        this.onTitleItemClickListener = onTitleItemClickListener;
    }

    // 设置日记长按事件（月份位置，日记位置）
    public void setOnTitleItemLongClickListener(OnTitleItemLongClickListener onTitleItemLongClickListener) {
        this.onTitleItemLongClickListener = onTitleItemLongClickListener;
    }

    /**
     * Looks up the title, divider and inner list once per created row; every later bind reuses
     * these references.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView text_title;
        public View diary_line;
        public RecyclerView recycler_diary;

        public ViewHolder(View view) {
            super(view);
            text_title = (TextView) view.findViewById(R.id.text_title);
            diary_line = view.findViewById(R.id.diary_line);
            recycler_diary = (RecyclerView) view.findViewById(R.id.recycler_diary);
        }
    }
}
