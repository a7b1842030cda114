/*
 * Binds RelationOneBean.RelationOneData items into fixed-size relation tiles. An item with a
 * non-empty relation_user_name becomes a filled tile with avatar, name and salutation; any other
 * item becomes an add placeholder that shows the drawable in res. Filled tiles send taps to the
 * OnItemClickListener and long presses to the OnItemLongClickListener, both by position, while
 * placeholders send taps to the OnAddRelationClickListener. Each listener is called without a null
 * check, so the ones the shown items can reach must be set before the user touches a tile.
 */
package com.symevik.remes.ui.relation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.interfaces.OnAddRelationClickListener;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.interfaces.OnItemLongClickListener;
import com.symevik.remes.ui.relation.bean.RelationOneBean;
import com.symevik.remes.utils.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 关系数据适配器
 *
 */
public class RelationDataAdapter extends RecyclerView.Adapter<RelationDataAdapter.ViewHolder> {
    private List<RelationOneBean.RelationOneData> itemList;
    private Context mContext;
    private OnAddRelationClickListener onAddRelationClickListener;
    /**
     * Receives the bound position of a tapped filled tile; null until its setter runs.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * Receives the bound position of a long-pressed filled tile; null until its setter runs.
     */
    private OnItemLongClickListener onItemLongClickListener;

    public RelationDataAdapter(Context context, List<RelationOneBean.RelationOneData> dataList) {
        itemList = dataList;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.relation_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final RelationOneBean.RelationOneData data = itemList.get(position);
        // Width and height are set on every bind, converting dp to pixels for the current screen,
        // so each tile is 65 by 100 dp whatever the layout file declares.
        holder.layout_relation.getLayoutParams().width = DensityUtil.dip2px(mContext, 65);
        holder.layout_relation.getLayoutParams().height = DensityUtil.dip2px(mContext, 100);
        // The name alone decides the kind of tile: a null or empty name makes the item a
        // placeholder even when its other fields are filled.
        if (!TextUtils.isEmpty(data.relation_user_name)) {
            ImageLoader.getInstance().displayImage(data.relation_user_avatr,
                    holder.image, RemesApp.avatar_options);//设置图片
            holder.text_name.setText(data.relation_user_name);//设置姓名
            //设置称谓
            if (!TextUtils.isEmpty(data.salutation)) {
                holder.text_relation.setText(data.salutation);//设置称谓
            } else {
                // A relation without a salutation shows a prompt text instead of an empty label.
                holder.text_relation.setText("添加称谓");//设置称谓
            }

            // Visibility is restored here because a recycled holder may last have shown a
            // placeholder, which hides both labels.
            holder.text_name.setVisibility(View.VISIBLE);
            holder.text_relation.setVisibility(View.VISIBLE);

            holder.layout_relation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(position);//详情
                }
            });

            holder.layout_relation.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClickListener.onItemLongClick(position);
                    return true;//消费长按事件
                }
            });

        } else {
            holder.image.setImageResource(data.res);//设置图片
            holder.text_name.setVisibility(View.GONE);
            // The name is removed from the layout, but the salutation line stays INVISIBLE, so the
            // placeholder keeps that line's height.
            holder.text_relation.setVisibility(View.INVISIBLE);

            // The long-click listener from an earlier bind is removed, so a recycled
            // placeholder does not react to a long press.
            holder.layout_relation.setOnLongClickListener(null);
            // Replaces any detail listener left from a filled tile's earlier bind, so tapping a
            // placeholder only starts the add flow.
            holder.layout_relation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddRelationClickListener.onAddRelationClick();//添加关系
                }
            });
        }

    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnAddRelationClickListener(OnAddRelationClickListener onAddRelationClickListener) {
        this.onAddRelationClickListener = onAddRelationClickListener;
    }

    @Override
    public int getItemViewType(int position) {

        // Single default view type: both kinds of tile share one layout and differ only in what
        // the bind sets.
        return super.getItemViewType(position);
    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView text_relation;
        public TextView text_name;
        public LinearLayout layout_relation;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            text_relation = (TextView) itemView.findViewById(R.id.text_relation);
            text_name = (TextView) itemView.findViewById(R.id.text_name);
            layout_relation = (LinearLayout) itemView.findViewById(R.id.layout_relation);
        }
    }

}
