/*
 * Shows a list of messages in a RecyclerView, one message_item row per entry, filled from the star
 * fields of each MessageData. The adapter holds the list passed to its constructor, not a copy, so
 * a caller that edits that list must then notify the adapter. At bind time each row gets a white
 * or black rounded background chosen by the saved theme tag, and notifyByThemeChanged rebinds
 * every row so a theme switch repaints them. Taps and long taps on a row report its adapter
 * position through the listeners given by the setters.
 */
package com.symevik.remes.ui.mine.adapter;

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
import com.symevik.remes.interfaces.OnItemLongClickListener;
import com.symevik.remes.ui.mine.bean.MessageListBean;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    //OnItemClickListener、OnItemLongClickListener是自定义的接口，以供使用
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    /**
     * Backing list shared with the caller; getItemCount and onBindViewHolder read it directly.
     */
    private List<MessageListBean.MessageData> itemList;
    private Context mContext;


    public MessageAdapter(Context context, List<MessageListBean.MessageData> list) {
        this.itemList = list;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        MessageListBean.MessageData obj = itemList.get(position);
        ImageLoader.getInstance().displayImage(obj.star_avatr, viewHolder.image_avatar, RemesApp.options);
        viewHolder.text_title.setText(obj.star_name);
        viewHolder.text_date.setText(TimeUtil.getTimeFormatText(obj.created_at));
        viewHolder.text_content.setText(obj.content);
        //0:白天 1:黑夜
        if (SPHelper.getThemeTag() == 0) {
            viewHolder.layout_message.setBackgroundResource(R.drawable.button_all_round_bg_white_fff_4dp);
        } else if (SPHelper.getThemeTag() == 1) {
            viewHolder.layout_message.setBackgroundResource(R.drawable.button_all_round_bg_black_000_4dp);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Defers to the base class, which returns 0 for every position, so all rows share one view
        // type and one layout.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void notifyByThemeChanged() {
        // A full data-set change makes every visible row rebind and pick up the background for the
        // new theme.
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public FrameLayout layout_message;

        public ImageView image_avatar;
        public View view_red_circle;
        public TextView text_title;
        public TextView text_date;
        public TextView text_content;

        public ViewHolder(View view_) {
            super(view_);

            layout_message = (FrameLayout) view_.findViewById(R.id.layout_message);

            image_avatar = (ImageView) view_.findViewById(R.id.image_avatar);
            text_title = (TextView) view_.findViewById(R.id.text_title);
            text_date = (TextView) view_.findViewById(R.id.text_date);
            text_content = (TextView) view_.findViewById(R.id.text_content);
            view_red_circle = (View) view_.findViewById(R.id.view_red_circle);

            // The whole row is the target for both gestures, wired once per holder rather than on
            // each bind.
            view_.setOnClickListener(this);
            view_.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be NO_POSITION (-1) when the item was removed and layout has
            // not caught up; a listener must be set before the first tap.
            onItemClickListener.onItemClick(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            onItemLongClickListener.onItemLongClick(getAdapterPosition());
            // Returning true consumes the long press, so no ordinary click is dispatched after it.
            return true;
        }
    }

}
