/*
 * Lists top-up packages from ChargeData; each row shows an acoin amount with "点" and a total price
 * with "元". The outline depends on the item's isSelected flag and the theme tag, and the price
 * color depends on the theme tag. Both are read on every bind, so notifyByThemeChanged repaints
 * all rows. A tap passes the row's adapter position to the listener given to
 * setOnItemClickListener. No selection changes here, so the caller must update isSelected in the
 * list and notify before the outline moves.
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
import com.symevik.remes.ui.functions.bean.ChargeBean;
import com.symevik.remes.utils.SPHelper;

import java.util.List;

public class ChargeAdapter extends RecyclerView.Adapter<ChargeAdapter.ViewHolder> {
    private List<ChargeBean.ChargeData> itemList;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    // 每个Item的具体的数据
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // 加载每个Item的根视图
        public LinearLayout layout_charge;
        // 加载每个Item中的数据
        public TextView text_missing_num;
        public TextView text_price;

        public ViewHolder(View view) {
            super(view);

            layout_charge = (LinearLayout) view.findViewById(R.id.layout_charge);
            text_missing_num = (TextView) view.findViewById(R.id.text_missing_num);
            text_price = (TextView) view.findViewById(R.id.text_price);

            // 设置每个Item可点击
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row's position is
            // not yet known, for example during a pending update.
            onItemClickListener.onItemClick(getAdapterPosition());
        }
    }

    /**
     * The caller's list is kept by reference, so edits to it show only after a notify.
     */
    public ChargeAdapter(Context context, List<ChargeBean.ChargeData> itemList) {
        this.itemList = itemList;
        this.mContext = context;
    }

    // 创建具体的布局信息
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.charge_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    // 给每个Item中的数据赋予具体的变量
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        ChargeBean.ChargeData data = itemList.get(position);

        // Example: acoin 60 and total_price 6 show "60点" and "6元".
        viewHolder.text_missing_num.setText(data.acoin + "点");
        viewHolder.text_price.setText(data.total_price + "元");

        // 根据主题设置背景颜色
        if (data.isSelected) {
            viewHolder.layout_charge.setBackgroundResource(R.drawable.button_all_round_bg_yellow_line_4dp);
        } else {
            if (SPHelper.getThemeTag() == 0) {
                viewHolder.layout_charge.setBackgroundResource(R.drawable.button_all_round_bg_gray_line_4dp_70);
            } else if (SPHelper.getThemeTag() == 1) {
                viewHolder.layout_charge.setBackgroundResource(R.drawable.button_all_round_bg_yellow_line_4dp_e3dbcb);
            }
        }

        // 根据主题设置文字颜色
        if (SPHelper.getThemeTag() == 0) {
            // The price color is set independently of the selection, after the background, and
            // with the same 0/1 rule.
            viewHolder.text_price.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
        } else if (SPHelper.getThemeTag() == 1) {
            viewHolder.text_price.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
        }
    }

    // 根据主题刷新
    public void notifyByThemeChanged() {
        // A full rebind is needed because the theme is only checked inside onBindViewHolder.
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

    // 设置每个Item点击事件
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
