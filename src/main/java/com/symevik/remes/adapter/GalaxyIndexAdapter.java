/*
 * Binds memorial records (GalaxyData) into cards of fixed proportion showing an avatar, name,
 * birth and death years, place, epitaph, and the pageview, flower and candle counts. Each bind
 * sizes the card from the stored screen width. It then styles the candle and flower icons from the
 * item's candles_type and flowers_type, and the overlay and line colours from SPHelper's theme
 * tag, 0 or 1. A tap on the candle or flower area goes to the OnGalaxyOptionClickListener2 with
 * the bound position, and a tap on the card goes to the OnItemClickListener2 with the avatar view;
 * both listeners must be set before any tap.
 */
package com.symevik.remes.adapter;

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
import com.symevik.remes.interfaces.OnGalaxyOptionClickListener2;
import com.symevik.remes.interfaces.OnItemClickListener2;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.SPHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GalaxyIndexAdapter extends RecyclerView.Adapter<GalaxyIndexAdapter.ViewHolder> {
    private List<GalaxyBean.GalaxyData> itemList;
    /**
     * The card tap in ViewHolder uses this listener; the candle and flower areas use the next one.
     */
    private OnItemClickListener2 onItemClickListener;
    private OnGalaxyOptionClickListener2 onGalaxyOptionClickListener;
    private Context mContext;

    public GalaxyIndexAdapter(Context context, List<GalaxyBean.GalaxyData> itemList) {
        this.itemList = itemList;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.galaxy_index_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        GalaxyBean.GalaxyData item = itemList.get(position);
        // Universal Image Loader fetches the avatar into the view asynchronously, using the shared
        // RemesApp.avatar_options.
        ImageLoader.getInstance().displayImage(item.avatr, holder.image, RemesApp.avatar_options);
        holder.text_read_number.setText(item.star_statistics.pageviews);
        holder.text_zan_number.setText(item.star_statistics.flowers);
        holder.text_comment_number.setText(item.star_statistics.candles);
        holder.text_name.setText(item.name);
        // Only the year part of each date is shown; for example, "1920-05-03" and "2001-11-30"
        // give "1920 - 2001".
        holder.text_date.setText(getYear(item.dateOfBirth) + " - " + getYear(item.dateOfDeath));
        // getPlace shortens a three-part place to its first two parts.
        holder.text_address.setText(getPlace(item.placeOfBirth));
        holder.text_desc.setText(item.epitaph);
        // The card is the screen width minus a 15dp margin on each side, and its height is 61% of
        // that width. For example, on a 1080 px screen where dip2px(15) gives 45, the width is 990
        // and the height is (int)603.9 = 603.
        int viewWidth = SPHelper.getScreenWidth()- DensityUtil.dip2px(mContext,15.0f)*2;
        holder.layout_galaxy.getLayoutParams().width=viewWidth;
        holder.layout_galaxy.getLayoutParams().height=(int)(0.61*viewWidth);

        // The avatar is a fixed 114 x 148 dp, converted to pixels.
        holder.image.getLayoutParams().width= DensityUtil.dip2px(mContext,114.0f);
        holder.image.getLayoutParams().height= DensityUtil.dip2px(mContext,148.0f);

        // For the candle, "1" means lit and uses the selected icon with the theme's yellow count,
        // with separate resources for theme 0 and theme 1. Any other value, including empty or
        // null, uses the plain icon and a white count. image_circle is made invisible in every
        // branch.
        if (!TextUtils.isEmpty(item.candles_type)) {
            if (item.candles_type.equals("1")) {//蜡烛
                if (SPHelper.getThemeTag() == 0) {
                    holder.image_comment.setImageResource(R.mipmap.galaxy_comment_sel);
                    holder.image_circle.setVisibility(View.INVISIBLE);
                    holder.text_comment_number.setTextColor(mContext.getResources().getColor(R.color.text_yellow_normal));
                } else if (SPHelper.getThemeTag() == 1) {
                    holder.image_comment.setImageResource(R.mipmap.galaxy_comment_warm_sel);
                    holder.image_circle.setVisibility(View.INVISIBLE);
                    holder.text_comment_number.setTextColor(mContext.getResources().getColor(R.color.text_yellow));
                }
            } else {
                holder.image_comment.setImageResource(R.mipmap.galaxy_comment);
                holder.text_comment_number.setTextColor(Color.WHITE);
                holder.image_circle.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.image_circle.setVisibility(View.INVISIBLE);
            holder.image_comment.setImageResource(R.mipmap.galaxy_comment);
            holder.text_comment_number.setTextColor(Color.WHITE);
        }

        // The flower follows the same rule: "1" selects the themed icon and yellow count, and
        // anything else uses the plain icon with white text.
        if (!TextUtils.isEmpty(item.flowers_type)) {
            if (item.flowers_type.equals("1")) {
                if (SPHelper.getThemeTag() == 0) {
                    holder.image_zan.setImageResource(R.mipmap.galaxy_zan_sel);
                    holder.text_zan_number.setTextColor(mContext.getResources().getColor(R.color.text_yellow_normal));
                } else if (SPHelper.getThemeTag() == 1) {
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

        // These listeners are set again on every bind and capture the position given at bind time,
        // whereas the card tap in ViewHolder reads getAdapterPosition at tap time.
        holder.layout_candle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGalaxyOptionClickListener.onGalaxyCandleClick(position, holder.image_comment, holder.image_circle);
            }
        });
        holder.layout_flower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGalaxyOptionClickListener.onGalaxyFlowerClick(position);
            }
        });

        // Theme 0 uses a 0.25 alpha overlay with the normal line colour, and theme 1 uses a denser
        // 0.34 overlay with the warm line colour for all three divider lines.
        if (SPHelper.getThemeTag() == 0) {
            holder.galaxy_view.setAlpha(0.25f);
            holder.galaxy_view.setBackgroundResource(R.drawable.button_all_round_bg_black_8dp);
            holder.line1.setBackgroundColor(mContext.getResources().getColor(R.color.line_color_new));
            holder.line2.setBackgroundColor(mContext.getResources().getColor(R.color.line_color_new));
            holder.line3.setBackgroundColor(mContext.getResources().getColor(R.color.line_color_new));

        } else if (SPHelper.getThemeTag() == 1) {
            holder.galaxy_view.setAlpha(0.34f);
            holder.galaxy_view.setBackgroundResource(R.drawable.button_all_round_bg_black_8dp);
            holder.line1.setBackgroundColor(mContext.getResources().getColor(R.color.line_color_new_warm));
            holder.line2.setBackgroundColor(mContext.getResources().getColor(R.color.line_color_new_warm));
            holder.line3.setBackgroundColor(mContext.getResources().getColor(R.color.line_color_new_warm));
        }

    }

    /**
     * Drops the last part of a three-part dash-separated place, so "A-B-C" becomes "A-B". Any
     * other number of parts, such as "A-B" or "A-B-C-D", is returned unchanged.
     */
    private String getPlace(String place) {
        String[] address = place.split("-");
        if (address.length == 3) {
            return address[0] + "-" + address[1];
        } else {
            return place;
        }
    }

    /**
     * Returns the text before the first dash, or the whole string when there is no dash; for
     * example, "1950" stays "1950".
     */
    private String getYear(String string) {
        String[] data = string.split("-");
        return data[0];
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void setOnItemClickListener(OnItemClickListener2 onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnGalaxyOptionClickListener(OnGalaxyOptionClickListener2 onGalaxyOptionClickListener) {
        this.onGalaxyOptionClickListener = onGalaxyOptionClickListener;
    }

    /**
     * Rebinds every row so that the theme-dependent icons, colours and alphas set in
     * onBindViewHolder are applied again.
     */
    public void notifyByThemeChanged() {
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView text_read_number;
        public TextView text_zan_number;
        public TextView text_comment_number;
        public ImageView image;
        public TextView text_name;
        public TextView text_date;
        public TextView text_address;
        public TextView text_desc;
        public LinearLayout layout_flower;
        public LinearLayout layout_candle;
        public RelativeLayout layout_galaxy;
        public ImageView image_zan;
        public ImageView image_comment;
        public ImageView image_circle;
        public View line1;
        public View line2;
        public View line3;
        public View galaxy_view;

        public ViewHolder(View itemView) {
            super(itemView);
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
            image_circle = (ImageView) itemView.findViewById(R.id.image_circle);
            layout_flower = (LinearLayout) itemView.findViewById(R.id.layout_flower);
            layout_candle = (LinearLayout) itemView.findViewById(R.id.layout_candle);
            layout_galaxy=(RelativeLayout)itemView.findViewById(R.id.layout_galaxy);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the position at tap time along with the avatar ImageView.
            onItemClickListener.onItemClick(getAdapterPosition(), image);
        }
    }

}
