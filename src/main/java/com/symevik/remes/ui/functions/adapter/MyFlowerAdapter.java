/*
 * Lists the user's owned flowers and other items in my_flower_item rows. Each row shows an image,
 * a meaning card, a name, a quoted introduction, an owned count and a buy button whose background
 * follows the current theme. The caller's list is read in place, and onBindViewHolder picks the
 * count's unit word from the row position, so the list order must match those units. Buy taps go
 * to the OnBuyClickListener, which must be set before a tap. notifyByThemeChanged rebinds every
 * row so that a new theme tag reaches rows already shown.
 */
package com.symevik.remes.ui.functions.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnBuyClickListener;
import com.symevik.remes.ui.galaxy.bean.FlowerListBean;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.Utils;

import java.util.List;

/**
 * 我的鲜花adapter
 */

public class MyFlowerAdapter extends RecyclerView.Adapter<MyFlowerAdapter.ViewHolder> {
    private List<FlowerListBean.FlowerData> itemList;
    private Context mContext;

    //构造函数
    public MyFlowerAdapter(Context context, List<FlowerListBean.FlowerData> list) {
        this.itemList = list;
        this.mContext = context;
    }

    @Override
    public MyFlowerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyFlowerAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_flower_item, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(MyFlowerAdapter.ViewHolder holder, final int position) {
        FlowerListBean.FlowerData data = itemList.get(position);
        holder.image_flower.setImageResource(data.res_mine);//设置图片
        holder.image_flower_desc.setImageResource(data.res_desc);//设置寓意卡片
        holder.text_flower_name.setText(data.name);//设置花卉名称
        // Wraps the introduction in full-width quotation marks.
        holder.text_flower_desc.setText("“" + data.introduction + "”");//设置花卉寓意

        // The unit word depends only on position: 0 to 5 use 束, 6 and 7 use 份, 8 uses 个, 9 uses 只
        // and 10 uses 辆. For example, position 7 shows 拥有, then the num2thousand text of
        // flower_num, then 份. Positions from 11 on set no count text, so a reused holder keeps the
        // count it showed before.
        if(position < 6) {
            holder.text_flower_num.setText("拥有" + Utils.num2thousand(data.flower_num) + "束");//设置数量
        } else if(position < 8) {
            holder.text_flower_num.setText("拥有" + Utils.num2thousand(data.flower_num) + "份");
        } else if(position == 8) {
            holder.text_flower_num.setText("拥有" + Utils.num2thousand(data.flower_num) + "个");
        } else if(position == 9) {
            holder.text_flower_num.setText("拥有" + Utils.num2thousand(data.flower_num) + "只");
        } else if(position == 10) {
            holder.text_flower_num.setText("拥有" + Utils.num2thousand(data.flower_num) + "辆");
        }


        //购买按钮设置点击事件
        holder.layout_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time, not getAdapterPosition.
                onBuyClickListener.onBuyClick(position);
            }
        });

        /**
         * 设置不同主题的样式
         */
        if(SPHelper.getThemeTag() == 0) {
            holder.layout_buy.setBackgroundResource(R.drawable.button_all_round_bg_white_fff_4dp);//跟随主题修改按钮背景图片
        } else if(SPHelper.getThemeTag() == 1) {
            holder.layout_buy.setBackgroundResource(R.drawable.button_all_round_bg_black_000_4dp);
        }
    }

    /**
     * 主题变更后刷新数据
     */
    public void notifyByThemeChanged() {
        // Rebinding every row is what applies a changed theme, because the background is chosen
        // only in onBindViewHolder.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout layout_buy;
        public ImageView image_flower, image_flower_desc;
        public TextView text_flower_name, text_flower_num, text_flower_desc;

        public ViewHolder(View itemView) {
            super(itemView);
            layout_buy = itemView.findViewById(R.id.layout_buy);
            image_flower = itemView.findViewById(R.id.image_flower);
            image_flower_desc = itemView.findViewById(R.id.image_flower_desc);
            text_flower_name = itemView.findViewById(R.id.text_flower_name);
            text_flower_num = itemView.findViewById(R.id.text_flower_num);
            text_flower_desc = itemView.findViewById(R.id.text_flower_desc);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

    //设置按钮点击事件监听接口
    private OnBuyClickListener onBuyClickListener;

    public void setOnBuyClickListener(OnBuyClickListener onBuyClickListener) {
        this.onBuyClickListener = onBuyClickListener;
    }
}
