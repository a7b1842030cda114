/*
 * Binds a list of GalaxyBean.GalaxyData records into cards inflated from galaxy_item. Each card
 * shows an avatar, name, birth and death years, a shortened birthplace, an epitaph and three
 * counters. Each bind sizes the card from the screen width and applies day or night colours from
 * SPHelper's theme tag. The flower and candle icons are highlighted when the record's matching
 * type field is "1". Taps go out through three listeners set after construction: a whole-card tap,
 * a delete tap (the button shows only when deletion is enabled), and separate flower and candle
 * taps; notifyByThemeChanged rebinds every row so a new theme tag takes effect.
 */
package com.symevik.remes.ui.friend.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.bean.GalaxyBean;
import com.symevik.remes.interfaces.OnGalaxyOptionClickListener;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.interfaces.OnItemDeleteClickListener;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.SPHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupStarAdapter extends RecyclerView.Adapter<GroupStarAdapter.ViewHolder> {
    /**
     * The caller's list, held by reference; getItemCount and onBindViewHolder read it directly, so
     * the caller must call a notify method after changing it.
     */
    private List<GalaxyBean.GalaxyData> itemList;
    private OnItemClickListener onItemClickListener;
    private OnItemDeleteClickListener onItemDeleteClickListener;
    private Context mContext;
    /**
     * Fixed at construction; on every bind it decides whether the delete button is visible.
     */
    private boolean isCanDelete;
    /**
     * Receives flower and candle taps; it must be set before either area is tapped, because the
     * handlers call it without checking.
     */
    private OnGalaxyOptionClickListener onGalaxyOptionClickListener;

    public GroupStarAdapter(Context mContext, List<GalaxyBean.GalaxyData> itemList, boolean isCanDelete) {
        this.itemList = itemList;
        this.mContext = mContext;
        this.isCanDelete = isCanDelete;
    }

    @Override
    public GroupStarAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupStarAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.galaxy_item, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupStarAdapter.ViewHolder holder, final int position) {

        final GalaxyBean.GalaxyData galaxyData = itemList.get(position);

        //显示图像
        ImageLoader.getInstance().displayImage(galaxyData.avatr, holder.image, RemesApp.avatar_options);

        holder.text_read_number.setText(galaxyData.star_statistics.pageviews);
        holder.text_zan_number.setText(galaxyData.star_statistics.flowers);
        holder.text_comment_number.setText(galaxyData.star_statistics.candles);
        holder.text_name.setText(galaxyData.name);
        // Shows only the year part of each date; for example "1950-03-12" and "2010-07-01" give
        // "1950 - 2010".
        holder.text_date.setText(getYear(galaxyData.dateOfBirth) + " - " + getYear(galaxyData.dateOfDeath));
        holder.text_address.setText(getPlace(galaxyData.placeOfBirth));
        holder.text_desc.setText(galaxyData.epitaph);

        // Card width is the screen width less 15 dp on each side; if 15 dp is 45 px on a 1080 px
        // wide screen, the width is 1080 - 90 = 990 px.
        int item_width_int = SPHelper.getScreenWidth() - 2 * DensityUtil.dip2px(mContext, 15);
        holder.layout_galaxy.getLayoutParams().width = item_width_int;
        // Height keeps a fixed ratio of the width: 990 × 0.61 = 603.9, which the int cast
        // truncates to 603.
        holder.layout_galaxy.getLayoutParams().height = (int) (item_width_int * 0.61);

        // The avatar gets a fixed 114 × 148 dp box whatever the card size.
        holder.image.getLayoutParams().width = DensityUtil.dip2px(mContext, 114);
        holder.image.getLayoutParams().height = DensityUtil.dip2px(mContext, 148);

        // Tag 0 uses the light rounded background at 10% alpha with light divider colour; tag 1
        // uses the dark background at 34% alpha with warm dividers. For any other tag neither
        // branch runs, so these views keep the styling from the holder's previous bind.
        if (SPHelper.getThemeTag() == 0) { //白天模式
            holder.galaxy_view.setAlpha(0.1f);
            holder.galaxy_view.setBackgroundResource(R.drawable.button_all_round_bg_white_8dp);
            holder.line1.setBackgroundColor(mContext.getResources().getColor(R.color.line_color_new));
            holder.line2.setBackgroundColor(mContext.getResources().getColor(R.color.line_color_new));
            holder.line3.setBackgroundColor(mContext.getResources().getColor(R.color.line_color_new));
        } else if (SPHelper.getThemeTag() == 1) {//夜间模式
            holder.galaxy_view.setAlpha(0.34f);
            holder.galaxy_view.setBackgroundResource(R.drawable.button_all_round_bg_black_8dp);
            holder.line1.setBackgroundColor(mContext.getResources().getColor(R.color.line_color_new_warm));
            holder.line2.setBackgroundColor(mContext.getResources().getColor(R.color.line_color_new_warm));
            holder.line3.setBackgroundColor(mContext.getResources().getColor(R.color.line_color_new_warm));
        }

        // Visibility is set in both branches because holders are recycled and may still carry the
        // other state from an earlier row.
        if (isCanDelete) {
            holder.layout_delete.setVisibility(View.VISIBLE);
        } else {
            holder.layout_delete.setVisibility(View.GONE);
        }

        // The handler reports the position captured at bind time, not the holder's current adapter
        // position, and needs setOnItemDeleteClickListener to have been called first.
        holder.layout_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemDeleteClickListener.onItemDeleteClick(position);
            }
        });
        
        // Only a non-empty candles_type equal to "1" gets the highlighted candle icon and yellow
        // count, picked per theme tag. Null, empty or any other value resets to the plain icon and
        // white text, which also clears a highlight left on a recycled holder.
        if (!TextUtils.isEmpty(galaxyData.candles_type)) {
            if (galaxyData.candles_type.equals("1")) {
                if (SPHelper.getThemeTag() == 0) { //白天模式
                    holder.image_comment.setImageResource(R.mipmap.galaxy_comment_sel);
                    holder.text_comment_number.setTextColor(mContext.getResources().getColor(R.color.text_yellow_normal));
                } else if (SPHelper.getThemeTag() == 1) {//夜间模式
                    holder.image_comment.setImageResource(R.mipmap.galaxy_comment_warm_sel);
                    holder.text_comment_number.setTextColor(mContext.getResources().getColor(R.color.text_yellow));
                }
            } else {
                holder.image_comment.setImageResource(R.mipmap.galaxy_comment);
                holder.text_comment_number.setTextColor(Color.WHITE);
            }
        } else {
            holder.image_comment.setImageResource(R.mipmap.galaxy_comment);
            holder.text_comment_number.setTextColor(Color.WHITE);
        }

        // The flower area follows the same rule, using flowers_type with the zan icon and count.
        if (!TextUtils.isEmpty(galaxyData.flowers_type)) {
            if (galaxyData.flowers_type.equals("1")) {
                if (SPHelper.getThemeTag() == 0) { //白天模式
                    holder.image_zan.setImageResource(R.mipmap.galaxy_zan_sel);
                    holder.text_zan_number.setTextColor(mContext.getResources().getColor(R.color.text_yellow_normal));
                } else if (SPHelper.getThemeTag() == 1) {//夜间模式
                    holder.image_zan.setImageResource(R.mipmap.galaxy_zan_warm_sel);
                    holder.text_zan_number.setTextColor(mContext.getResources().getColor(R.color.text_yellow));
                }
            } else {
                holder.image_zan.setImageResource(R.mipmap.galaxy_zan);
                holder.text_zan_number.setTextColor(Color.WHITE);
            }
        } else {
            holder.image_zan.setImageResource(R.mipmap.galaxy_zan);
            holder.text_zan_number.setTextColor(Color.WHITE);
        }

        // Flower and candle taps both pass the bind-time position to the option listener.
        holder.layout_flower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGalaxyOptionClickListener.onGalaxyFlowerClick(position);
            }
        });

        holder.layout_candle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGalaxyOptionClickListener.onGalaxyCandleClick(position);
            }
        });

    }

    public void setOnGalaxyOptionClickListener(OnGalaxyOptionClickListener onGalaxyOptionClickListener) {
        this.onGalaxyOptionClickListener = onGalaxyOptionClickListener;
    }

    public void setOnItemDeleteClickListener(OnItemDeleteClickListener onItemDeleteClickListener) {
        this.onItemDeleteClickListener = onItemDeleteClickListener;
    }

    /**
     * Trims a three-part dash-separated place to its first two parts, so "A-B-C" becomes "A-B";
     * any other part count, such as "A-B" or "A-B-C-D", comes back unchanged. address must be
     * non-null. split drops trailing empty parts, so "A-B-" counts as two parts and is returned
     * whole.
     */
    private String getPlace(String address) {
        String[] address_a = address.split("-");
        if (address_a.length == 3) {
            return address_a[0] + "-" + address_a[1];
        } else {
            return address;
        }
    }

    /**
     * Returns the text before the first dash, so "1950-03-12" gives "1950". A string without a
     * dash comes back whole, and an empty string gives an empty string; date must be non-null.
     */
    private String getYear(String date) {
        String date_y = "";
        String[] date_a = date.split("-");
        date_y = date_a[0];
        return date_y;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        viewType = super.getItemViewType(position);
        return viewType;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }


    /**
     * Looks up each child view once per inflated card and registers itself as the whole-card click
     * handler.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View line1;
        public View line2;
        public View line3;
        public TextView text_read_number;
        public TextView text_zan_number;
        public TextView text_comment_number;
        public ImageView image;
        public TextView text_name;
        public TextView text_date;
        public TextView text_address;
        public TextView text_desc;
        public ImageView image_zan;
        public ImageView image_comment;
        public LinearLayout layout_flower;
        public LinearLayout layout_candle;
        public View galaxy_view;
        public RelativeLayout layout_galaxy;
        public RelativeLayout layout_delete;

        public ViewHolder(View itemView) {
            super(itemView);
            layout_delete = (RelativeLayout) itemView.findViewById(R.id.layout_delete);
            line1 = itemView.findViewById(R.id.line1);
            line2 = itemView.findViewById(R.id.line2);
            line3 = itemView.findViewById(R.id.line3);
            galaxy_view = itemView.findViewById(R.id.galaxy_view);
            text_read_number = (TextView) itemView.findViewById(R.id.text_read_number);
            text_zan_number = (TextView) itemView.findViewById(R.id.text_zan_number);
            text_comment_number = (TextView) itemView.findViewById(R.id.text_comment_number);
            image = (ImageView) itemView.findViewById(R.id.image);
            text_name = (TextView) itemView.findViewById(R.id.text_name);
            text_date = (TextView) itemView.findViewById(R.id.text_date);
            text_address = (TextView) itemView.findViewById(R.id.text_address);
            text_desc = (TextView) itemView.findViewById(R.id.text_desc);
            image_zan = (ImageView) itemView.findViewById(R.id.image_zan);
            image_comment = (ImageView) itemView.findViewById(R.id.image_comment);
            layout_flower = (LinearLayout) itemView.findViewById(R.id.layout_flower);
            layout_candle = (LinearLayout) itemView.findViewById(R.id.layout_candle);
            layout_galaxy = (RelativeLayout) itemView.findViewById(R.id.layout_galaxy);
            // Whole-card taps are routed through onClick below rather than through a listener set
            // on each bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses the holder's current adapter position, which can be RecyclerView.NO_POSITION
            // while the row is being removed; onItemClickListener must already be set.
            onItemClickListener.onItemClick(this.getAdapterPosition());
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Rebinds every row so the theme branches in onBindViewHolder read SPHelper's tag again; the
     * item list itself is not reloaded.
     */
    public void notifyByThemeChanged() {
        notifyDataSetChanged();
    }
}
