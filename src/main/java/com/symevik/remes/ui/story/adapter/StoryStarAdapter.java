/*
 * Shows a list of GalaxyData records as cards with an avatar, name, birth and death years,
 * shortened birthplace and epitaph. Each bind reads the theme tag from SPHelper and picks the day
 * or night background and text colors. The list given to the constructor is held by reference, so
 * callers change it and then call a notify method. notifyByThemeChanged redraws every row so the
 * theme branch runs again after a switch. A tap anywhere on a card goes through the ViewHolder to
 * the listener from setOnItemClickListener, as the adapter position.
 */
package com.symevik.remes.ui.story.adapter;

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
import com.symevik.remes.bean.GalaxyBean;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.utils.SPHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Description:纪念里
 */
public class StoryStarAdapter extends RecyclerView.Adapter<StoryStarAdapter.ViewHolder> {

    // -----------------------------变量定义----------------------------------------
    //上下文
    private Context mContext;
    //适配器数据
    private List<GalaxyBean.GalaxyData> itemList;
    //item点击监听
    private OnItemClickListener onItemClickListener;

    // -----------------------------方法定义----------------------------------------
    public StoryStarAdapter(Context mContext, List<GalaxyBean.GalaxyData> itemList) {
        // The list is stored, not copied, so getItemCount and onBindViewHolder always see the
        // caller's current contents.
        this.itemList = itemList;
        this.mContext = mContext;
    }

    @Override
    public StoryStarAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the item's layout params from XML
        // while leaving RecyclerView to attach the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.story_tab_right_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // position is always below itemList.size(), because getItemCount reports that size.
        final GalaxyBean.GalaxyData data = itemList.get(position);
        ImageLoader.getInstance().displayImage(data.avatr, holder.image_relation, RemesApp.options);
        holder.text_name.setText(data.name);
        // Only the year part of each date is shown, e.g. "1920-05-03" and "1999-11-20" give
        // "1920-1999".
        holder.text_birthday.setText(getYear(data.dateOfBirth) + "-" + getYear(data.dateOfDeath));
        holder.text_birth_place.setText(getPlace(data.placeOfBirth));
        holder.text_relation_desc.setText(data.epitaph);
        // Tag 0 is the day theme and any other value takes the night branch. Both branches set the
        // same four views so a recycled row never keeps the other theme's look.
        if (SPHelper.getThemeTag() == 0) { //白天
            holder.layout_story_tab_right.setBackgroundResource(R.drawable.button_all_round_bg_white_fff_8dp);
            // Day text colors are given as a packed ARGB int, while night colors come from
            // resources.
            holder.text_birthday.setTextColor(-5921371);
            holder.text_birth_place.setTextColor(-5921371);
            holder.text_relation_desc.setTextColor(-5921371);
        } else { //夜晚
            holder.layout_story_tab_right.setBackgroundResource(R.drawable.button_all_round_bg_black_000_8dp);
            holder.text_birthday.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
            holder.text_birth_place.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
            holder.text_relation_desc.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
        }
    }

    /**
     * 将完整地址的前两项拼接在一起 xx省-xx市-xx区
     *
     * @param place
     * @return
     */
    private String getPlace(String place) {
        // Keeps the first two parts only when there are exactly three, e.g. "A-B-C" gives "A-B".
        // "A-B" or "A-B-C-D" comes back unchanged. place must not be null.
        String[] parts = place.split("-");
        if (parts.length == 3) {
            String area = parts[0] + "-" + parts[1];
            return area;
        } else {
            return place;
        }
    }

    /**
     * 获取生卒年月
     *
     * @param time
     * @return
     */
    private String getYear(String time) {
        // Returns the text before the first "-", e.g. "1920-05-03" gives "1920". Input without "-"
        // comes back whole.
        String[] parts = time.split("-");
        return parts[0];
    }

    @Override
    public int getItemViewType(int position) {
        // Defers to the base class, which gives 0 for every position, so all rows share one
        // layout.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * 设置item点击监听
     *
     * @param onItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Rebinds every row so onBindViewHolder applies the current theme tag again; no data changes.
     */
    public void notifyByThemeChanged() {
        notifyDataSetChanged();
    }

    // --------------------------------内部类------------------------------------------
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        //布局容器
        public LinearLayout layout_story_tab_right;
        //关联图片
        public ImageView image_relation;
        //关联人物名字
        public TextView text_name;
        //生卒年月
        public TextView text_birthday;
        //地址
        public TextView text_birth_place;
        //描述
        public TextView text_relation_desc;

        /**
         * Views are looked up once here so binding does not search the layout on every scroll.
         */
        public ViewHolder(View view) {
            super(view);
            layout_story_tab_right = (LinearLayout) view.findViewById(R.id.layout_story_tab_right);
            image_relation = (ImageView) view.findViewById(R.id.image_relation);
            text_name = (TextView) view.findViewById(R.id.text_name);
            text_birthday = (TextView) view.findViewById(R.id.text_birthday);
            text_birth_place = (TextView) view.findViewById(R.id.text_birth_place);
            text_relation_desc = (TextView) view.findViewById(R.id.text_relation_desc);
            // The holder is the click listener for the whole card, not for single child views.
            view.setOnClickListener(this);
        }

        /**
         * Reports getAdapterPosition to the listener. setOnItemClickListener must be called before
         * a card can be tapped, since the listener is used without a check.
         */
        @Override
        public void onClick(View view) {
            //点击整个item的事件
            onItemClickListener.onItemClick(getAdapterPosition());
        }
    }
}
