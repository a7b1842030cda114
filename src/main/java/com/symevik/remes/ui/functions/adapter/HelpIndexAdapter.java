/*
 * Binds HelpSubListData items to help_index_item rows with a cover image, a title and a themed
 * subtitle. Each row's item view forwards taps as an adapter position to one optional listener.
 * notifyByThemeChanged only re-binds, because the subtitle color is chosen during binding.
 */
package com.symevik.remes.ui.functions.adapter;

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
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.functions.bean.HelpSubListBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 帮助中心"公益行动"列表：每行一张封面图加标题和副标题，点击按位置回调。
 * The list is held by reference; callers change it and call a notify method.
 */
public class HelpIndexAdapter extends RecyclerView.Adapter<HelpIndexAdapter.ViewHolder> {
    /**
     * Indexed directly by adapter position; its size is the row count.
     */
    private List<HelpSubListBean.HelpSubListData> itemList;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public HelpIndexAdapter(Context context, List<HelpSubListBean.HelpSubListData> list) {
        this.itemList = list;
        this.mContext = context;
    }

    @Override
    public HelpIndexAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.help_index_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HelpIndexAdapter.ViewHolder holder, int position) {
        HelpSubListBean.HelpSubListData data = itemList.get(position);

        ImageLoader.getInstance().displayImage(data.avatr, holder.image, RemesApp.options);
        // Only null is replaced; an empty string is passed through unchanged and also shows as
        // blank.
        holder.text_title.setText(data.title == null ? "" : data.title);
        holder.text_sub_title.setText(data.sub_title == null ? "" : data.sub_title);

        // 根据主题设置副标题颜色（每次绑定都设置，回收的行不会留下旧主题的颜色）
        MarioResourceHelper.getInstance(mContext).setTextColorByAttr(holder.text_sub_title, R.attr.custom_attr_galaxy_sub_text_color);
    }

    // 根据主题刷新界面：颜色只在绑定时设置，所以重新绑定全部行
    public void notifyByThemeChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Finds the three views once per created row. The click handler reads the position at tap time
     * and skips NO_POSITION, for example while a data change is pending.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public TextView text_title;
        public TextView text_sub_title;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            text_title = (TextView) itemView.findViewById(R.id.text_title);
            text_sub_title = (TextView) itemView.findViewById(R.id.text_sub_title);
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
     * Replaces any earlier listener; passing null turns the callbacks off.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
