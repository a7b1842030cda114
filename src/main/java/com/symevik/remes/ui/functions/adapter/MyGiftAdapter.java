/*
 * Lists the user's gifts using the same my_flower_item row layout as the flower list, binding
 * image, meaning card, name, quoted introduction and owned count, and hiding the buy area. Unlike
 * the flower list, the unit word comes from each item's own unit field, so the order of the
 * caller's list does not affect the text. Rows get no click handling. notifyByThemeChanged rebinds
 * every row so a new theme tag reaches rows already shown.
 */
package com.symevik.remes.ui.functions.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.ui.galaxy.bean.FlowerListBean;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.Utils;

import java.util.List;

/**
 * 我的礼物adapter
 */

public class MyGiftAdapter extends RecyclerView.Adapter<MyGiftAdapter.ViewHolder> {
    private List<FlowerListBean.FlowerData> itemList;
    private Context mContext;

    //构造函数
    public MyGiftAdapter(Context context, List<FlowerListBean.FlowerData> list) {
        this.itemList = list;
        this.mContext = context;
    }

    @Override
    public MyGiftAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyGiftAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_flower_item, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(MyGiftAdapter.ViewHolder holder, final int position) {
        FlowerListBean.FlowerData data = itemList.get(position);
        holder.image_flower.setImageResource(data.res_mine);//设置图片
        holder.image_flower_desc.setImageResource(data.res_desc);//设置寓意卡片
        holder.text_flower_name.setText(data.name);//设置礼物名称
        holder.text_flower_desc.setText("“" + data.introduction + "”");//设置花卉寓意
        // The count reads 拥有, then the num2thousand form of flower_num, then the item's unit; a
        // unit of 个, for example, ends the text with 个.
        holder.text_flower_num.setText("拥有" + Utils.num2thousand(data.flower_num) + data.unit);//设置数量

        // Hidden on every bind because the shared layout carries a buy section that this list does
        // not use.
        holder.layout_go_buy.setVisibility(View.GONE);//购买布局不显示

        /**
         * 设置不同主题的样式
         */
        if(SPHelper.getThemeTag() == 0) {
            holder.layout_buy.setBackgroundResource(R.drawable.button_all_round_bg_white_fff_4dp);//跟随主题修改背景图片
        } else if(SPHelper.getThemeTag() == 1) {
            holder.layout_buy.setBackgroundResource(R.drawable.button_all_round_bg_black_000_4dp);
        }
    }

    /**
     * 主题变更后刷新数据
     */
    public void notifyByThemeChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Holds the views looked up once per inflated row. No click listener is registered on the item
     * view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout_go_buy;
        public RelativeLayout layout_buy;
        public ImageView image_flower, image_flower_desc;
        public TextView text_flower_name, text_flower_num, text_flower_desc;

        public ViewHolder(View itemView) {
            super(itemView);
            layout_go_buy = itemView.findViewById(R.id.layout_go_buy);
            layout_buy = itemView.findViewById(R.id.layout_buy);
            image_flower = itemView.findViewById(R.id.image_flower);
            image_flower_desc = itemView.findViewById(R.id.image_flower_desc);
            text_flower_name = itemView.findViewById(R.id.text_flower_name);
            text_flower_num = itemView.findViewById(R.id.text_flower_num);
            text_flower_desc = itemView.findViewById(R.id.text_flower_desc);
        }
    }
}
