/*
 * Binds HelpData items to help_item rows that show a cover image, title, summary, a target amount
 * line and a publish time formatted by TimeUtil. Every null or empty text field becomes empty
 * text. Tapped rows report their adapter position to one optional listener. Two secondary text
 * colors come from the current theme on every bind, so notifyByThemeChanged re-binds all rows to
 * repaint them.
 */
package com.symevik.remes.ui.functions.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.functions.bean.HelpBean;
import com.symevik.remes.utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 帮助列表：每行显示封面、标题、简介、目标金额和发布时间。HelpActivity 在列表为空时会塞入
 * 字段全为 null 的占位行，所以每个字段都按空值处理。
 */
public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.ViewHolder> {
    /**
     * Held by reference and read on every bind; callers change it and then notify.
     */
    private List<HelpBean.HelpData> itemList;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public HelpAdapter(Context context, List<HelpBean.HelpData> list) {
        this.itemList = list;
        this.mContext = context;
    }

    @Override
    public HelpAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.help_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HelpAdapter.ViewHolder holder, int position) {
        HelpBean.HelpData data = itemList.get(position);

        ImageLoader.getInstance().displayImage(data.avatr, holder.image, RemesApp.options);
        holder.text_title.setText(TextUtils.isEmpty(data.title) ? "" : data.title);
        holder.text_content.setText(TextUtils.isEmpty(data.content) ? "" : data.content);
        // 目标金额为空（如占位行）时不显示金额
        if (TextUtils.isEmpty(data.target_amount)) {
            holder.text_money.setText("");
        } else {
            // The amount string is inserted as it is, not parsed, so "5000" shows as "目标金额 5000
            // 元".
            holder.text_money.setText("目标金额 " + data.target_amount + " 元");
        }
        // TimeUtil is called only for a non-empty timestamp; the next line also turns a null
        // result from it into empty text.
        String date = TextUtils.isEmpty(data.created_at) ? null : TimeUtil.getTimeFormatText(data.created_at);
        holder.text_date.setText(date == null ? "" : date);

        // 根据主题设置次要文字颜色
        MarioResourceHelper helper = MarioResourceHelper.getInstance(mContext);
        helper.setTextColorByAttr(holder.text_content, R.attr.custom_attr_galaxy_sub_text_color);
        helper.setTextColorByAttr(holder.text_date, R.attr.custom_attr_galaxy_sub_text_color);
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
     * The whole row is clickable; the position is taken at tap time and NO_POSITION is ignored.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public TextView text_title;
        public TextView text_content;
        public TextView text_money;
        public TextView text_date;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            text_title = (TextView) itemView.findViewById(R.id.text_title);
            text_content = (TextView) itemView.findViewById(R.id.text_content);
            text_money = (TextView) itemView.findViewById(R.id.text_money);
            text_date = (TextView) itemView.findViewById(R.id.text_date);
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
     * Read at tap time, so setting it after the list is shown still takes effect.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
