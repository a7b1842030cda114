/*
 * Lists the friends of one group with a selection mark, for picking relatives to invite. Rows
 * whose is_family equals "1" show a gray unchecked mark and get no click handler from this bind.
 * Other rows show a checked or unchecked mark from isSelected and forward taps to the listener
 * with the bound position. Selection state lives in the beans, so the caller toggles isSelected
 * and refreshes the list for the mark to change.
 */
package com.symevik.remes.ui.galaxy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.ui.friend.bean.FriendBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 邀请直系亲友二级列表的好友列表适配器
 */
public class InviteFamilyFriendAdapter extends RecyclerView.Adapter<InviteFamilyFriendAdapter.ViewHolder> {

    private List<FriendBean.FriendData> itemList;
    private Context mContext;

    public InviteFamilyFriendAdapter(Context context, List<FriendBean.FriendData> itemList){
        this.itemList = itemList;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.friend_select_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position){
        final FriendBean.FriendData item = itemList.get(position);

        ImageLoader.getInstance().displayImage(item.avatr, holder.image, RemesApp.avatar_options);
        holder.text_name.setText(item.name);
        // The string is compared with equals called on is_family, so is_family must be non-null;
        // any value other than "1" counts as selectable.
        if(item.is_family.equals("1")){
            holder.image_select.setImageResource(R.mipmap.task_unchecked_gray);
        }else{
            if(item.isSelected){
                holder.image_select.setImageResource(R.mipmap.task_checked);
            }else{
                holder.image_select.setImageResource(R.mipmap.task_unchecked);
            }

            //条目的点击事件
            holder.layout_friend.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    onItemClickListener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position){
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount(){
        return itemList.size();
    }

    /**
     * Must be set before a selectable row is tapped, because the click handler calls it directly;
     * InviteFamilyFriendTitleAdapter sets it right after construction.
     */
    private OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener{
        public LinearLayout layout_friend;
        public ImageView image;
        public TextView text_name;
        public ImageView image_select;

        public ViewHolder(View itemView){
            super(itemView);
            // View lookups happen once per inflated row; binds only refill them.
            layout_friend = (LinearLayout) itemView.findViewById(R.id.layout_friend);
            image = (ImageView) itemView.findViewById(R.id.image);
            text_name = (TextView) itemView.findViewById(R.id.text_name);
            image_select = (ImageView) itemView.findViewById(R.id.image_select);
        }

        @Override
        public void onClick(View view){

        }
    }
}
