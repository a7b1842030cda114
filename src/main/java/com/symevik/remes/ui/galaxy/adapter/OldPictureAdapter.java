/*
 * Shows pictures in two columns, each with an optional selection mark. For each item, binding
 * passes its imgUrl to the shared ImageLoader with the app-wide display options. Once the bitmap
 * arrives, the cell is sized to one column's width and to the bitmap's aspect ratio. The isChecked
 * and isEditable flags set the mark's icon and whether it shows. A tap anywhere on an item sends
 * the holder's current adapter position to the listener set through setOnItemClickListener.
 */
package com.symevik.remes.ui.galaxy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.ui.galaxy.bean.OldPictureBean;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.SPHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class OldPictureAdapter extends RecyclerView.Adapter<OldPictureAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The list is kept by reference, so the caller changes it and then notifies the adapter for
     * the change to appear.
     */
    private List<OldPictureBean.OldPictureData> itemList;
    private OnItemClickListener onItemClickListener;

    public OldPictureAdapter(Context context, List<OldPictureBean.OldPictureData> list){
        itemList = list;
        mContext=context;
    }
    @Override
    public OldPictureAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.old_picture_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OldPictureAdapter.ViewHolder holder, final int position) {
        final OldPictureBean.OldPictureData pictureData = itemList.get(position);
        ImageLoader.getInstance().displayImage(pictureData.imgUrl, holder.image, RemesApp.options,new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            // Runs after the bitmap is decoded and gives the layout and the image the same width
            // and height, so the picture fills the cell. Example: a screen width of 1080 and
            // dip2px returning 90 give (1080 - 90) / 2 = 495. A 400 x 600 bitmap then gives scale
            // 1.5 and a height of 742, because the int cast truncates 742.5.
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                int viewWidth = (SPHelper.getScreenWidth()- DensityUtil.dip2px(mContext,30.0f))/2;
                int width = loadedImage.getWidth();
                int height = loadedImage.getHeight();
                float scale = (float) height / width;
                int viewHeight = (int) (viewWidth * scale);
                holder.layout_pic.getLayoutParams().width=viewWidth;
                holder.layout_pic.getLayoutParams().height=viewHeight;
                holder.image.getLayoutParams().width=viewWidth;
                holder.image.getLayoutParams().height=viewHeight;
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        // Both branches set the icon and the visibility because holders are recycled and would
        // otherwise keep the previous item's state.
        if(pictureData.isChecked){
            holder.image_check.setImageResource(R.mipmap.pic_checked);
        }else {
            holder.image_check.setImageResource(R.mipmap.pic_unchecked);
        }
        if(pictureData.isEditable){
            holder.image_check.setVisibility(View.VISIBLE);
        }else {
            holder.image_check.setVisibility(View.GONE);
        }
    }
    @Override
    public int getItemViewType(int position){
        return super.getItemViewType(position);
    }
    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
    public  class  ViewHolder  extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView image_check;
        public ImageView image;
        public RelativeLayout layout_pic;
        public ViewHolder(View view){
            super(view);
            image_check=(ImageView)view.findViewById(R.id.image_check);
            image=(ImageView)view.findViewById(R.id.image);
            layout_pic=(RelativeLayout)view.findViewById(R.id.layout_pic);
            view.setOnClickListener(this);
        }
        /**
         * getAdapterPosition is read when the click happens, so the reported index follows any
         * inserts or removals made after binding.
         */
        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(getAdapterPosition());
        }
    }
}
