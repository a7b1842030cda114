/*
 * Binds HelpSubListData items to help_index_right_item rows with an image, a title, a subtitle and
 * an arrow whose drawable depends on the theme. The subtitle shows sub_title, or explain when
 * sub_title is null. A tap anywhere on a row reports its adapter position to one optional
 * listener, and a theme change is shown by re-binding every row.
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
 * 帮助中心"安宁疗护"/互助列表：左侧小图，右侧标题、副标题和箭头，点击按位置回调。
 * The list is held by reference; callers change it and call a notify method.
 */
public class HelpIndexRightAdapter extends RecyclerView.Adapter<HelpIndexRightAdapter.ViewHolder> {
    private List<HelpSubListBean.HelpSubListData> itemList;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public HelpIndexRightAdapter(Context context, List<HelpSubListBean.HelpSubListData> list) {
        this.itemList = list;
        this.mContext = context;
    }

    @Override
    public HelpIndexRightAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.help_index_right_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HelpIndexRightAdapter.ViewHolder holder, int position) {
        HelpSubListBean.HelpSubListData data = itemList.get(position);

        ImageLoader.getInstance().displayImage(data.avatr, holder.image, RemesApp.options);
        holder.text_title.setText(data.title == null ? "" : data.title);
        // 副标题为空时用说明文字代替
        String subTitle = data.sub_title != null ? data.sub_title : data.explain;
        // The fallback applies only to null. An empty sub_title still wins over explain and shows
        // as blank, and if both are null the text is empty.
        holder.text_sub_title.setText(subTitle == null ? "" : subTitle);

        // 根据主题设置副标题颜色和箭头
        MarioResourceHelper helper = MarioResourceHelper.getInstance(mContext);
        helper.setTextColorByAttr(holder.text_sub_title, R.attr.custom_attr_galaxy_sub_text_color);
        // The arrow drawable is resolved through a theme attribute on each bind, so re-binding
        // after a theme change swaps it along with the text color.
        helper.setImageResourceByAttr(holder.image_arrow, R.attr.custom_attr_galaxy_gray_arrow_res);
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
     * Finds all four views once per created row. A tap reports getAdapterPosition read at click
     * time and skips NO_POSITION.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public TextView text_title;
        public TextView text_sub_title;
        public ImageView image_arrow;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            text_title = (TextView) itemView.findViewById(R.id.text_title);
            text_sub_title = (TextView) itemView.findViewById(R.id.text_sub_title);
            image_arrow = (ImageView) itemView.findViewById(R.id.image_arrow);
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
     * Read when a row is tapped; passing null stops the callbacks.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
