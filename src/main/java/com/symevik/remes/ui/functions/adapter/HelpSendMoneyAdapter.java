/*
 * Binds HelpSendBean entries to amount cells inflated from help_send_money_item. Each bind picks
 * the cell's outline and text color from the item's isSelected flag and, when the cell is
 * unselected, from SPHelper's theme tag. Taps are reported as adapter positions, and the adapter
 * never changes isSelected itself.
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
import com.symevik.remes.ui.functions.bean.HelpSendBean;
import com.symevik.remes.utils.SPHelper;

import java.util.List;

/**
 * 捐款弹框里的预设金额（网格），选中项用黄色描边；选中状态由调用方改 isSelected 后刷新，
 * 本适配器只负责显示和回调点击位置。
 */
public class HelpSendMoneyAdapter extends RecyclerView.Adapter<HelpSendMoneyAdapter.ViewHolder> {
    /**
     * This is the same list object the caller holds; its isSelected flags are read on every bind.
     */
    private List<HelpSendBean> itemList;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public HelpSendMoneyAdapter(Context context, List<HelpSendBean> list) {
        this.itemList = list;
        this.mContext = context;
    }

    @Override
    public HelpSendMoneyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.help_send_money_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HelpSendMoneyAdapter.ViewHolder holder, int position) {
        HelpSendBean data = itemList.get(position);
        // The amount is concatenated without formatting, so a money value of 100 shows as "100元".
        holder.text_money.setText(data.money + "元");

        // 选中：黄色描边；未选中：按主题的灰色/浅黄描边（与自定义金额输入框一致）
        if (data.isSelected) {
            // The selected outline is the same under every theme.
            holder.text_money.setBackgroundResource(R.drawable.button_all_round_bg_yellow_line_4dp);
        } else {
            // Theme tag 0 and theme tag 1 each get their own unselected outline; these are the
            // only tags matched.
            if (SPHelper.getThemeTag() == 0) {
                holder.text_money.setBackgroundResource(R.drawable.button_all_round_bg_gray_line_4dp_70);
            } else if (SPHelper.getThemeTag() == 1) {
                holder.text_money.setBackgroundResource(R.drawable.button_all_round_bg_yellow_line_4dp_e3dbcb);
            }
        }
        // 根据主题设置未选中文字颜色
        if (data.isSelected) {
            // The color is resolved through the Context's resources on each bind and follows the
            // same selected and theme rules as the outline above.
            holder.text_money.setTextColor(mContext.getResources().getColor(R.color.colorYellow));
        } else if (SPHelper.getThemeTag() == 0) {
            holder.text_money.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
        } else if (SPHelper.getThemeTag() == 1) {
            holder.text_money.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * A single text cell. The whole item view is the tap target, and the position is read at tap
     * time, skipping NO_POSITION.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView text_money;

        public ViewHolder(View itemView) {
            super(itemView);
            text_money = (TextView) itemView.findViewById(R.id.text_money);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(position);
            }
        }
    }

    /**
     * Read on each tap; passing null disables the callbacks.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
