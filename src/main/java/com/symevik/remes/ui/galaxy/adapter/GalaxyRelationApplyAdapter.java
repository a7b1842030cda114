/*
 * Binds relation-application records to rows that show an avatar, a name, a labelled relationship
 * and the application text, and reports row taps by position. The list given to the constructor is
 * kept as passed and read on every bind and count, so callers change it and then call a notify
 * method. Secondary text color follows the theme tag read from SPHelper at bind time, which is why
 * a theme switch needs a full rebind through notifyByThemeChanged.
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
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.ui.galaxy.bean.GalaxyRelationApplyBean;
import com.symevik.remes.utils.SPHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 星系好友关系申请列表页面的列表适配器
 */
public class GalaxyRelationApplyAdapter extends RecyclerView.Adapter<GalaxyRelationApplyAdapter.ViewHolder> {

    /**
     * Kept as passed; getItemCount and onBindViewHolder read it on each call, so its size must
     * match what the RecyclerView was last notified of.
     */
    private List<GalaxyRelationApplyBean.RelationData> itemList;
    private Context mContext;

    public GalaxyRelationApplyAdapter(Context context, List<GalaxyRelationApplyBean.RelationData> itemList){
        this.itemList = itemList;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.galaxy_relation_apply_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position){
        final GalaxyRelationApplyBean.RelationData item = itemList.get(position);

        // The avatar is loaded asynchronously by Universal Image Loader using the app-wide avatar
        // options.
        ImageLoader.getInstance().displayImage(item.user_avatr, holder.image, RemesApp.avatar_options);
        holder.text_name.setText(item.user_name);
        // A fixed label is joined to the relationship by string concatenation, so a null
        // relationship shows as the label followed by "null".
        holder.text_relation.setText("故人"+item.relationship);
        holder.text_apply_info.setText(item.content);

        // Tags 0 and 1 each pick a color resource; for any other tag the recycled row keeps
        // whatever color it last had.
        if(SPHelper.getThemeTag() == 0){
            holder.text_relation.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
            holder.text_apply_info.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
        }else if(SPHelper.getThemeTag() == 1){
            holder.text_relation.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
            holder.text_apply_info.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
        }
    }

    //当主题改变后刷新
    public void notifyByThemeChanged(){
        // Rebinding every row makes onBindViewHolder read the theme tag again, so rows already on
        // screen take the new colors.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position){
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount(){
        return itemList.size();
    }

    private OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener{
        public ImageView image;
        public TextView text_name;
        public TextView text_relation;
        public TextView text_apply_info;

        public ViewHolder(View itemView){
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            text_name = (TextView) itemView.findViewById(R.id.text_name);
            text_relation = (TextView) itemView.findViewById(R.id.text_relation);
            text_apply_info = (TextView) itemView.findViewById(R.id.text_apply_info);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view){
            // getAdapterPosition gives the row's position at tap time rather than at bind time, so
            // it stays correct after inserts or removals; it is RecyclerView.NO_POSITION (-1)
            // while a layout update is pending.
            onItemClickListener.onItemClick(getAdapterPosition());
        }
    }
}
