/*
 * Shows background choices as fixed-size thumbnails, each with a title and a check mark on the
 * chosen one. Binding sizes the thumbnail, loads the little_img URL, and shows or hides the check
 * mark from the entry's isChecked flag. The adapter keeps no selection state of its own, so a
 * change of selection only appears after isChecked is updated in the list and the row is bound
 * again. Taps go through the ViewHolder, which reports the holder's current adapter position to
 * the item-click listener.
 */
package com.symevik.remes.ui.friend.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.ui.friend.bean.GroupSelectBgBean;
import com.symevik.remes.utils.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupSelectBgAdapter extends RecyclerView.Adapter<GroupSelectBgAdapter.ViewHolder> {

    private List<GroupSelectBgBean.GroupSelectBgData> itemList;
    private Context mContext; //定义context

    public GroupSelectBgAdapter(Context mContext, List<GroupSelectBgBean.GroupSelectBgData> itemList) {
        super();
        this.itemList = itemList;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_select_bg_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final GroupSelectBgBean.GroupSelectBgData item = itemList.get(position);

        // The existing layout params are resized before the image loads, to 105 by 153 dp
        // converted to pixels, so every thumbnail gets the same box whatever the size of the
        // source image.
        holder.image_bg.getLayoutParams().width = DensityUtil.dip2px(mContext, 105);
        holder.image_bg.getLayoutParams().height = DensityUtil.dip2px(mContext, 153);
        ImageLoader.getInstance().displayImage(item.little_img, holder.image_bg, RemesApp.options);


        // Both branches set visibility because holders are recycled and a previous item's check
        // mark would otherwise remain, and GONE also frees the space the mark took.
        if (item.isChecked) {
            holder.image_select.setVisibility(View.VISIBLE);
        } else {
            holder.image_select.setVisibility(View.GONE);
        }
        holder.text_desc.setText(item.title);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image_bg, image_select;
        public TextView text_desc;
        public FrameLayout layout_select_bg;

        public ViewHolder(View itemView) {
            super(itemView);
            layout_select_bg = (FrameLayout) itemView.findViewById(R.id.layout_select_bg);
            image_bg = (ImageView) itemView.findViewById(R.id.image_bg);
            image_select = (ImageView) itemView.findViewById(R.id.image_select);
            text_desc = (TextView) itemView.findViewById(R.id.text_desc);

            // The listener is attached once per holder rather than on every bind, so a recycled
            // holder keeps the same listener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at tap time, so it reflects moves made after binding, and
            // it returns RecyclerView.NO_POSITION (-1) while the item is being removed. The
            // listener must be set before the first tap.
            onItemClickListener.onItemClick(getAdapterPosition());
        }
    }

    public OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
