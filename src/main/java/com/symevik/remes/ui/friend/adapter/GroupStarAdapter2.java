/*
 * Binds GalaxyBean.GalaxyData records into galaxy_item_relation cards. Each card shows an avatar,
 * name, birth and death years, a shortened birthplace and an epitaph, with no counters and no
 * flower or candle areas. Each bind sizes the card from the screen width and styles its background
 * from SPHelper's theme tag. It also shows or hides the delete button according to the flag given
 * at construction. Whole-card and delete taps go to listeners that must be set before the user
 * taps.
 */
package com.symevik.remes.ui.friend.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.bean.GalaxyBean;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.interfaces.OnItemDeleteClickListener;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.SPHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupStarAdapter2 extends RecyclerView.Adapter<GroupStarAdapter2.ViewHolder> {
    private List<GalaxyBean.GalaxyData> itemList;
    private OnItemClickListener onItemClickListener;
    private OnItemDeleteClickListener onItemDeleteClickListener;
    private Context mContext;
    private boolean isCanDelete;

    public GroupStarAdapter2(Context mContext, List<GalaxyBean.GalaxyData> itemList, boolean isCanDelete) {
        this.itemList = itemList;
        this.mContext = mContext;
        this.isCanDelete = isCanDelete;
    }

    @Override
    public GroupStarAdapter2.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupStarAdapter2.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.galaxy_item_relation, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupStarAdapter2.ViewHolder holder, final int position) {

        // position indexes the caller's list, which is held by reference, so the caller must
        // notify after any change to it.
        final GalaxyBean.GalaxyData galaxyData = itemList.get(position);

        //显示图像
        ImageLoader.getInstance().displayImage(galaxyData.avatr, holder.image, RemesApp.avatar_options);

        holder.text_name.setText(galaxyData.name);
        holder.text_date.setText(getYear(galaxyData.dateOfBirth) + " - " + getYear(galaxyData.dateOfDeath));
        holder.text_address.setText(getPlace(galaxyData.placeOfBirth));
        holder.text_desc.setText(galaxyData.epitaph);

        // Card width is the screen width less 15 dp on each side, e.g. 1080 - 2 × 45 = 990 px when
        // 15 dp is 45 px.
        int item_width_int = SPHelper.getScreenWidth() - 2 * DensityUtil.dip2px(mContext, 15);
        holder.layout_galaxy.getLayoutParams().width = item_width_int;
        // This ratio is shorter than the one for the counter cards: a 990 px card gets 990 × 0.51
        // = 504.9, truncated to 504.
        holder.layout_galaxy.getLayoutParams().height = (int) (item_width_int * 0.51);

        holder.image.getLayoutParams().width = DensityUtil.dip2px(mContext, 114);
        holder.image.getLayoutParams().height = DensityUtil.dip2px(mContext, 148);

        // Only tags 0 and 1 are styled, with a light background at 10% alpha or a dark one at 34%
        // alpha; any other tag leaves the background from the previous bind.
        if (SPHelper.getThemeTag() == 0) { //白天模式
            holder.galaxy_view.setAlpha(0.1f);
            holder.galaxy_view.setBackgroundResource(R.drawable.button_all_round_bg_white_8dp);
        } else if (SPHelper.getThemeTag() == 1) {//夜间模式
            holder.galaxy_view.setAlpha(0.34f);
            holder.galaxy_view.setBackgroundResource(R.drawable.button_all_round_bg_black_8dp);
        }

        // Set both ways because recycled holders may still have the other visibility.
        if (isCanDelete) {
            holder.layout_delete.setVisibility(View.VISIBLE);
        } else {
            holder.layout_delete.setVisibility(View.GONE);
        }

        // Reports the position captured at bind time; setOnItemDeleteClickListener must be called
        // before the first delete tap.
        holder.layout_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemDeleteClickListener.onItemDeleteClick(position);
            }
        });
    }

    public void setOnItemDeleteClickListener(OnItemDeleteClickListener onItemDeleteClickListener) {
        this.onItemDeleteClickListener = onItemDeleteClickListener;
    }

    /**
     * Keeps the first two parts of a three-part dash-separated place, so "A-B-C" shows as "A-B";
     * any other part count passes through unchanged.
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
     * The year is the text before the first dash, e.g. "1950-03-12" gives "1950"; a string with no
     * dash comes back whole.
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
        // The base value is 0 for every position, so every row uses the single
        // galaxy_item_relation layout.
        viewType = super.getItemViewType(position);
        return viewType;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public TextView text_name;
        public TextView text_date;
        public TextView text_address;
        public TextView text_desc;
        public View galaxy_view;
        public RelativeLayout layout_galaxy;
        public RelativeLayout layout_delete;

        public ViewHolder(View itemView) {
            super(itemView);
            layout_delete = (RelativeLayout) itemView.findViewById(R.id.layout_delete);
            galaxy_view = itemView.findViewById(R.id.galaxy_view);
            image = (ImageView) itemView.findViewById(R.id.image);
            text_name = (TextView) itemView.findViewById(R.id.text_name);
            text_date = (TextView) itemView.findViewById(R.id.text_date);
            text_address = (TextView) itemView.findViewById(R.id.text_address);
            text_desc = (TextView) itemView.findViewById(R.id.text_desc);
            layout_galaxy = (RelativeLayout) itemView.findViewById(R.id.layout_galaxy);
            // Whole-card taps go through onClick below instead of a listener set on each bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses the current adapter position, which may be RecyclerView.NO_POSITION during
            // removal; onItemClickListener must already be set.
            onItemClickListener.onItemClick(this.getAdapterPosition());
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Rebinds all rows so each background reads the current theme tag again.
     */
    public void notifyByThemeChanged() {
        notifyDataSetChanged();
    }
}
