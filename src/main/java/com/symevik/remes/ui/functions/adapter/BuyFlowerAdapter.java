/*
 * Shows a list of flower bundles, one row per FlowerComboData, with a count plus the caller's unit
 * and a price in 思念值. Each row is painted from the item's isSelected flag and from the theme tag
 * that SPHelper returns on every bind. A caller that changes a selection or the theme therefore
 * updates the list or preferences and then calls notifyByThemeChanged or another notify to
 * repaint. A tap on a row passes its adapter position to the listener given to
 * setOnItemClickListener, which has to be set before the first tap.
 */
package com.symevik.remes.ui.functions.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.ui.functions.bean.FlowerComboBean;
import com.symevik.remes.utils.SPHelper;

import java.util.List;

public class BuyFlowerAdapter extends RecyclerView.Adapter<BuyFlowerAdapter.ViewHolder> {
    private List<FlowerComboBean.FlowerComboData> itemList;
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    /**
     * Suffix added to every row's count; it is given once in the constructor and shared by all
     * rows.
     */
    private String unit;

    // 每个Ietm的具体数据
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // 加载每个Item的根视图
        public LinearLayout layout_buy_flower;
        // 加载每个Item中的数据
        public TextView text_flower_num;
        public TextView text_price;

        public ViewHolder(View view) {
            super(view);

            layout_buy_flower = (LinearLayout) view.findViewById(R.id.layout_buy_flower);
            text_flower_num = (TextView) view.findViewById(R.id.text_flower_num);
            text_price = (TextView) view.findViewById(R.id.text_price);

            // 设置每个Item可点击
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's position in the adapter now, not at bind time;
            // while an update is pending it can be RecyclerView.NO_POSITION (-1), and that value
            // is passed on unchanged.
            onItemClickListener.onItemClick(getAdapterPosition());
        }
    }

    /**
     * The list is kept by reference and not copied, so changes the caller makes to it show only
     * after a notify call.
     */
    public BuyFlowerAdapter(Context context, List<FlowerComboBean.FlowerComboData> itemList, String unit) {
        this.itemList = itemList;
        this.mContext = context;
        this.unit = unit;
    }

    // 创建具体的布局信息
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.buy_flower_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    // 给每个Item中的数据赋予具体的变量
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        FlowerComboBean.FlowerComboData data = itemList.get(position);

        // For example, num 9 with unit "朵" shows "9朵", and acoin 30 shows "30思念值".
        viewHolder.text_flower_num.setText(data.num + unit);
        viewHolder.text_price.setText(data.acoin + "思念值");

        // 根据主题设置文字颜色
        if (SPHelper.getThemeTag() == 0) {
            viewHolder.text_price.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
        } else if (SPHelper.getThemeTag() == 1) {
            viewHolder.text_price.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
        }

        // 根据主题设置背景颜色
        if (data.isSelected) {
            viewHolder.layout_buy_flower.setBackgroundResource(R.drawable.button_all_round_bg_yellow_line_4dp);
        } else {
            if (SPHelper.getThemeTag() == 0) {
                viewHolder.layout_buy_flower.setBackgroundResource(R.drawable.button_all_round_bg_gray_line_4dp_70);
            } else if (SPHelper.getThemeTag() == 1) {
                viewHolder.layout_buy_flower.setBackgroundResource(R.drawable.button_all_round_bg_yellow_line_4dp_e3dbcb);
            }
        }
    }

    // 根据主题刷新界面
    public void notifyByThemeChanged() {
        // The theme is only read inside onBindViewHolder, so a full rebind is enough to repaint
        // every visible row.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    // 获取数据的数量
    @Override
    public int getItemCount() {
        // Reads the shared list's size on each call, so after the caller edits the list the count
        // must be notified before the next layout.
        return itemList.size();
    }

    // 设置每个Item点击事件
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
