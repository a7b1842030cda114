/*
 * Shows the people linked to a story as cards with avatar, name, birth and death years, birth
 * place and epitaph, plus a "look all" card for entries whose type field is 2. The view type comes
 * straight from each list item, so the data decides which card a position gets. Dates and places
 * are shortened by two helpers that split on "-". Both card kinds report taps to the same
 * listener, which tells them apart through the item at that position. Backgrounds and text colors
 * follow SPHelper's theme tag, and notifyByThemeChanged rebinds every row.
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
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.ui.story.bean.StoryDetailBean;
import com.symevik.remes.utils.SPHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Description:
 * 故事关联人物列表适配器
 */
public class StoryRelationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Each entry carries its own view type, so person entries and the "look all" entry share this
     * list.
     */
    private List<StoryDetailBean.StarData> itemList;
    private OnItemClickListener onItemClickListener;

    // 创建构造方法
    public StoryRelationAdapter(Context mContext, List<StoryDetailBean.StarData> itemList) {
        this.itemList = itemList;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // 类型2为“查看全部”条目
        if (viewType == 2) {
            // Any viewType other than 2 gets the person card layout.
            return new LookViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.story_tab_right_item_new, parent, false));
        } else {
            return new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.story_tab_right_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The item is read for both kinds, but only person cards use its fields.
        StoryDetailBean.StarData starData = itemList.get(position);
        if (holder instanceof ContentViewHolder) {
            final ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
            ImageLoader.getInstance().displayImage(starData.avatr, contentViewHolder.image_relation, RemesApp.options);
            contentViewHolder.text_name.setText(starData.name);
            // Only the year part of each date is shown; birth "1920-05-01" and death "1990-02-03"
            // display as "1920-1990".
            contentViewHolder.text_birthday.setText(getYear(starData.dateOfBirth) + "-" + getYear(starData.dateOfDeath));
            contentViewHolder.text_birth_place.setText(getPlace(starData.placeOfBirth));
            contentViewHolder.text_relation_desc.setText(starData.epitaph);

            // 按主题切换背景和文字颜色
            if (SPHelper.getThemeTag() == 0) {
                contentViewHolder.layout_story_tab_right.setBackgroundResource(R.drawable.button_all_round_bg_white_fff_8dp);
                contentViewHolder.text_birthday.setTextColor(0xffA5A5A5);
                contentViewHolder.text_birth_place.setTextColor(0xffA5A5A5);
                contentViewHolder.text_relation_desc.setTextColor(0xffA5A5A5);
            } else {
                contentViewHolder.layout_story_tab_right.setBackgroundResource(R.drawable.button_all_round_bg_black_000_8dp);
                contentViewHolder.text_birthday.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
                contentViewHolder.text_birth_place.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
                contentViewHolder.text_relation_desc.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
            }
        } else {
            final LookViewHolder lookViewHolder = (LookViewHolder) holder;
            // 按主题切换背景和文字颜色
            if (SPHelper.getThemeTag() == 0) {
                lookViewHolder.layout_story_tab_right.setBackgroundResource(R.drawable.button_all_round_bg_white_fff_8dp);
                lookViewHolder.text_look_all.setTextColor((0xff999999));
            } else {
                lookViewHolder.layout_story_tab_right.setBackgroundResource(R.drawable.button_all_round_bg_black_000_8dp);
                lookViewHolder.text_look_all.setTextColor((0xffE3DBCB));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type field becomes the view type that onCreateViewHolder switches on, so a
        // value of 2 turns that position into the look-all card.
        return itemList.get(position).type;
    }

    /**
     * A place with exactly three dash-separated parts keeps only the first two, joined without a
     * dash, so "A-B-C" becomes "AB"; any other count returns the input unchanged.
     */
    private String getPlace(String place) {
        // String.split drops trailing empty parts, so "A-B-" splits into two parts and is returned
        // as it is.
        String[] split = place.split("-");
        if (split.length == 3) {
            return split[0] + split[1];
        }
        return place;
    }

    /**
     * Returns the text before the first dash, or the whole value when it contains no dash.
     */
    private String getYear(String location) {
        String[] split = location.split("-");
        return split[0];
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public LinearLayout layout_story_tab_right;
        public ImageView image_relation;
        public TextView text_name, text_birthday, text_birth_place, text_relation_desc;

        public ContentViewHolder(View itemView) {
            super(itemView);

            layout_story_tab_right = (LinearLayout) itemView.findViewById(R.id.layout_story_tab_right);
            image_relation = (ImageView) itemView.findViewById(R.id.image_relation);
            text_name = (TextView) itemView.findViewById(R.id.text_name);
            text_birthday = (TextView) itemView.findViewById(R.id.text_birthday);
            text_birth_place = (TextView) itemView.findViewById(R.id.text_birth_place);
            text_relation_desc = (TextView) itemView.findViewById(R.id.text_relation_desc);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the current adapter position, which is NO_POSITION (-1) while a change is
            // waiting for layout.
            onItemClickListener.onItemClick(getAdapterPosition());
        }
    }

    public class LookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public LinearLayout layout_story_tab_right;
        public TextView text_look_all;

        public LookViewHolder(View itemView) {
            super(itemView);

            layout_story_tab_right = (LinearLayout) itemView.findViewById(R.id.layout_story_tab_right);
            text_look_all = (TextView) itemView.findViewById(R.id.text_look_all);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The look-all card reports through the same listener as the person cards; the caller
            // tells them apart by the item's type.
            onItemClickListener.onItemClick(getAdapterPosition());
        }
    }

    /**
     * Must be set before any card is tapped, since both holders call it directly.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Rebinding all rows makes each card read the current theme tag again.
     */
    public void notifyByThemeChanged() {
        notifyDataSetChanged();
    }
}
