/*
 * Shows the images chosen for upload plus an add cell, told apart by each ImageBean's type. Type 0
 * binds the add cell with a theme icon and no delete button. Other types show the bean's bitmap,
 * or load its path through ImageLoader, and show a delete button. Taps go to the nested
 * OnItemClickListener, which gets image taps and delete taps separately along with the position
 * given at bind time.
 */
package com.symevik.remes.ui.galaxy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.ui.galaxy.bean.ImageBean;
import com.symevik.remes.utils.SPHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UploadImageAdapter extends RecyclerView.Adapter<UploadImageAdapter.ViewHolder> {

    private Context mContext;
    private List<ImageBean> itemList;
    public OnItemClickListener onItemClickListener;

    public UploadImageAdapter(Context context, List<ImageBean> list){
        itemList = list;
        mContext=context;
    }
    @Override
    public UploadImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.upload_image_item, parent, false);
        return new UploadImageAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final UploadImageAdapter.ViewHolder holder, final int position) {
        // The click listeners below capture this bind-time position. After the list changes, rows
        // must be rebound for their callbacks to report the matching index.
        final ImageBean imageBean = itemList.get(position);
        if(getItemViewType(position)==0){
            holder.layout_delete.setVisibility(View.GONE);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(position);
                }
            });
            // Only tags 0 and 1 set an add icon.
            if(SPHelper.getThemeTag()==0){
                holder.image.setImageResource(R.mipmap.add_pic_icon_new);
            }else if(SPHelper.getThemeTag()==1){
                holder.image.setImageResource(R.mipmap.add_pic_icon_new_warm);
            }

        }else {
            // An in-memory bitmap is used first. Only when it is null is the path handed to
            // ImageLoader with the app-wide options.
            if(imageBean.bitmap!=null) {
                holder.image.setImageBitmap(imageBean.bitmap);
            }else {
                ImageLoader.getInstance().displayImage(imageBean.path,holder.image,RemesApp.options);
            }
            holder.layout_delete.setVisibility(View.VISIBLE);
            holder.layout_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemDeleteClick(position);
                }
            });
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(position);
                }
            });
        }

    }

    public void notifyByThemeChanged(){
        notifyDataSetChanged();
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
    /**
     * The bean's type is also the view type, so RecyclerView keeps add-cell and picture holders in
     * separate pools even though both inflate the same layout.
     */
    @Override
    public int getItemViewType(int position){
        return itemList.get(position).type;
    }
    @Override
    public int getItemCount() {
        return itemList.size();
    }


    public  class  ViewHolder  extends RecyclerView.ViewHolder {
        public ImageView image;
        public RelativeLayout layout_delete;
        public ViewHolder(View view){
            super(view);
            image=(ImageView)view.findViewById(R.id.image);
            layout_delete=(RelativeLayout)view.findViewById(R.id.layout_delete);

        }
    }

    /**
     * Unlike the shared interface the other adapters import, this one also has onItemDeleteClick,
     * fired from the delete button of picture cells.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
        void onItemDeleteClick(int position);
    }
}
