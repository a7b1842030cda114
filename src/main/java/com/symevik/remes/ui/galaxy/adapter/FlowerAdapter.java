/*
 * Renders gift choices from FlowerListBean.FlowerData as cards showing an icon from a drawable
 * resource id, the name, how many the user owns, and the introduction in quotes. Selection comes
 * only from each item's isSelected flag, which this adapter never changes. A selected card gets a
 * border and text color chosen by the SPHelper theme tag, while an unselected card gets a gray
 * border and white text. A row tap sends the adapter position to the OnItemClickListener. The unit
 * word after the owned count is picked by row position, so the list order matters.
 */
package com.symevik.remes.ui.galaxy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.ui.galaxy.bean.FlowerListBean;
import com.symevik.remes.utils.SPHelper;

import java.util.List;

public class FlowerAdapter extends RecyclerView.Adapter<FlowerAdapter.ViewHolder>{

    /**
     * Shared by reference with the caller, who owns its order and its isSelected flags.
     */
    private List<FlowerListBean.FlowerData> itemList;
    private Context mContext;
    //点击事件
    private OnItemClickListener onItemClickListener;

    public FlowerAdapter(Context context, List<FlowerListBean.FlowerData> list) {
        this.itemList = list;
        mContext = context;
    }


    @Override
    public FlowerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FlowerAdapter.ViewHolder viewHolder = new FlowerAdapter.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.send_flower_item, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(FlowerAdapter.ViewHolder holder, final int position) {
        FlowerListBean.FlowerData data = itemList.get(position);
        // Theme tags 0 and 1 each pick their own border drawable and yellow text color resource,
        // and both text views get the same color.
        if (data.isSelected){
            if (SPHelper.getThemeTag() == 0) {
                holder.view_flower_border.setBackgroundResource(R.drawable.button_all_round_bg_yellow_line_4dp);
                holder.text_flower_name.setTextColor(mContext.getResources().getColor(R.color.text_yellow_normal));
                holder.text_flower_value.setTextColor(mContext.getResources().getColor(R.color.text_yellow_normal));
            }else if(SPHelper.getThemeTag() == 1){
                holder.view_flower_border.setBackgroundResource(R.drawable.button_all_round_bg_yellow_line_4dp_warm);
                holder.text_flower_name.setTextColor(mContext.getResources().getColor(R.color.text_yellow));
                holder.text_flower_value.setTextColor(mContext.getResources().getColor(R.color.text_yellow));
            }

        }else{
            // The unselected branch resets the border and both text colors, undoing selected
            // styling on a recycled holder.
            holder.view_flower_border.setBackgroundResource(R.drawable.button_all_round_bg_gray_line_4dp);
            holder.text_flower_name.setTextColor(0xffffffff);
            holder.text_flower_value.setTextColor(0xffffffff);
        }

        // data.res is a drawable resource id, not an image URL.
        holder.image_flower.setImageResource(data.res);
        holder.text_flower_name.setText(data.name);
        // The text is built as "拥有" + count + unit. The unit depends on position: 0–6 share one
        // unit, 7–8 share another, and 9, 10 and 11 each have their own. For example, at position
        // 8 the test 8 < 7 fails and 8 < 9 passes, so the row gets the second unit.
        if (position < 7) {
            holder.text_flower_value.setText("拥有" + data.flower_num + "束");
        }else if (position < 9){
            holder.text_flower_value.setText("拥有" + data.flower_num + "份");
        }else if(position == 9){
            holder.text_flower_value.setText("拥有" + data.flower_num + "个");
        }else if(position == 10){
            holder.text_flower_value.setText("拥有" + data.flower_num + "只");
        }else if(position == 11){
            holder.text_flower_value.setText("拥有" + data.flower_num + "辆");
        }

        // Wraps the introduction in curly quotation marks.
        holder.text_flower_desc.setText("“" + data.introduction + "”");


    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image_flower;
        public View view_flower_border;
        public TextView text_flower_name;
        public TextView text_flower_value;
        public TextView text_flower_desc;

        public ViewHolder(View view) {
            super(view);
            image_flower = (ImageView) view.findViewById(R.id.image_flower);
            view_flower_border = view.findViewById(R.id.view_flower_border);
            text_flower_name = (TextView) view.findViewById(R.id.text_flower_name);
            text_flower_value = (TextView) view.findViewById(R.id.text_flower_value);
            text_flower_desc = (TextView) view.findViewById(R.id.text_flower_desc);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the position at click time; no null check is made before the call.
            onItemClickListener.onItemClick(getAdapterPosition());
        }

    }

}
