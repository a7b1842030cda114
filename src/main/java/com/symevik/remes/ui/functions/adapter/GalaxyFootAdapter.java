/*
 * Binds GalaxyFootData items to rows that show an avatar loaded through ImageLoader, a name, a
 * year range built from two date strings, and an epitaph, and stretches each row to the stored
 * screen width. The check mark's visibility and image come from each item's isCanOption and
 * isSelected flags, so the caller switches modes or toggles a row by changing those flags in the
 * shared list and notifying. Taps are reported from the ViewHolder as adapter positions. Secondary
 * text colors are set on every bind, so notifyByThemeChanged re-binds all rows to repaint them.
 */
package com.symevik.remes.ui.functions.adapter;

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
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.functions.bean.GalaxyFootBean;
import com.symevik.remes.utils.SPHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 银河足迹列表：头像、名字、生卒年份和墓志铭；批量删除模式（isCanOption）下显示勾选框，
 * isSelected 决定勾选图片。整行是点击区域，由调用方决定是勾选还是跳转。
 */
public class GalaxyFootAdapter extends RecyclerView.Adapter<GalaxyFootAdapter.ViewHolder> {
    private Context mContext;
    /**
     * This is the same list the caller edits; its flags are read on every bind, so changes show
     * only after a notify call.
     */
    private List<GalaxyFootBean.GalaxyFootData> itemList;
    private OnItemClickListener onItemClickListener;

    public GalaxyFootAdapter(Context context, List<GalaxyFootBean.GalaxyFootData> list) {
        this.itemList = list;
        this.mContext = context;
    }

    @Override
    public GalaxyFootAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.foot_galaxy_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(GalaxyFootAdapter.ViewHolder holder, int position) {
        GalaxyFootBean.GalaxyFootData data = itemList.get(position);

        ImageLoader.getInstance().displayImage(data.avatr, holder.image, RemesApp.avatar_options);
        // Name and epitaph fall back to empty text, so a recycled row never shows another person's
        // values.
        holder.text_name.setText(TextUtils.isEmpty(data.name) ? "" : data.name);
        holder.text_date.setText(getYears(data.dateOfBirth, data.dateOfDeath));
        holder.text_desc.setText(TextUtils.isEmpty(data.epitaph) ? "" : data.epitaph);

        // 行宽固定为屏幕宽度（与专题足迹一致）
        holder.layout_item.getLayoutParams().width = SPHelper.getScreenWidth();

        // 批量删除模式才显示勾选框
        if (data.isCanOption) {
            // Visibility is set in both branches, and the check image in both sub-branches,
            // because a recycled holder may still carry the other state.
            holder.image_check.setVisibility(View.VISIBLE);
            if (data.isSelected)
                holder.image_check.setImageResource(R.mipmap.task_checked);
            else
                holder.image_check.setImageResource(R.mipmap.task_unchecked);
        } else {
            holder.image_check.setVisibility(View.GONE);
        }

        // 根据主题设置次要文字颜色
        MarioResourceHelper helper = MarioResourceHelper.getInstance(mContext);
        helper.setTextColorByAttr(holder.text_date, R.attr.custom_attr_galaxy_sub_text_color);
        helper.setTextColorByAttr(holder.text_desc, R.attr.custom_attr_galaxy_sub_text_color);
    }

    /**
     * 只取年份，如 "1930-05-02" 和 "2001-01-01" 得到 "1930 - 2001"；缺一个日期时只显示有的那个。
     */
    private String getYears(String birth, String death) {
        // Each part is either a year string or empty. With both dates missing the result is an
        // empty string, and with only a death date such as "2001-01-01" it is "2001".
        String b = getYear(birth);
        String d = getYear(death);
        if (b.length() > 0 && d.length() > 0) {
            return b + " - " + d;
        }
        return b + d;
    }

    private String getYear(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        // Returns the text before the first dash. "1930" has no dash and is returned whole, while
        // "-05-02" yields an empty first part and so counts as missing.
        return date.split("-")[0];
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
     * Listens on the whole item view and reads the position at tap time with getAdapterPosition.
     * It drops NO_POSITION, which is returned while the row is being removed or a data change is
     * still waiting for layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout layout_item;
        public ImageView image;
        public TextView text_name;
        public TextView text_date;
        public TextView text_desc;
        public ImageView image_check;

        public ViewHolder(View itemView) {
            super(itemView);
            layout_item = (LinearLayout) itemView.findViewById(R.id.layout_item);
            image = (ImageView) itemView.findViewById(R.id.image);
            text_name = (TextView) itemView.findViewById(R.id.text_name);
            text_date = (TextView) itemView.findViewById(R.id.text_date);
            text_desc = (TextView) itemView.findViewById(R.id.text_desc);
            image_check = (ImageView) itemView.findViewById(R.id.image_check);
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
     * May be set or replaced at any time, since each ViewHolder reads the field when it is tapped.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }
}
