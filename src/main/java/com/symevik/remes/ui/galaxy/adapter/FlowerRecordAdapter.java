/*
 * Lists gift records from FlowerRecordBean.FlowerRecordData for one memorial whose name is passed
 * to the constructor. Each row shows the giver's avatar and name, a line naming that memorial, the
 * gift name with its count, and time text from TimeUtil.getTimeFormatText. Row backgrounds follow
 * the SPHelper theme tag, read again on every bind, so a full notify after a theme switch restyles
 * the visible rows. Tapping the avatar opens PersonalCenterActivity for the giver with a
 * shared-element transition, which needs the constructor's context to be an Activity.
 */
package com.symevik.remes.ui.galaxy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.ui.galaxy.bean.FlowerRecordBean;
import com.symevik.remes.ui.mine.PersonalCenterActivity;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FlowerRecordAdapter extends RecyclerView.Adapter<FlowerRecordAdapter.ViewHolder> {

    private List<FlowerRecordBean.FlowerRecordData> itemList;
    /**
     * Set once in the constructor; every row shows the same name.
     */
    private String galaxy_name;

    private Context mContext;

    public FlowerRecordAdapter(Context context, List<FlowerRecordBean.FlowerRecordData> list, String name) {
        this.itemList = list;
        galaxy_name = name;
        mContext = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.flower_record_item, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final FlowerRecordBean.FlowerRecordData item = itemList.get(position);
        ImageLoader.getInstance().displayImage(item.user_avatr, holder.image, RemesApp.options);
        holder.text_name.setText(item.user_name);
        // Puts the memorial name between fixed Chinese text on each row.
        holder.text_galaxy_name.setText("在" + galaxy_name + "纪念馆献上");
        // Shows the gift name, a space, an asterisk and the count: flower_name "A" with flower_num
        // 3 shows "A *3".
        holder.text_flower_number.setText(item.flower_name + " *" + item.flower_num);
        holder.text_time.setText(TimeUtil.getTimeFormatText(item.created_at));

        // Tag 0 gets the white rounded background; any other tag value, not only 1, gets the black
        // one.
        if (SPHelper.getThemeTag() == 0){
            holder.layout_record.setBackgroundResource(R.drawable.button_all_round_bg_white_fff_4dp);
        }else{
            holder.layout_record.setBackgroundResource(R.drawable.button_all_round_bg_black_000_4dp);
        }
        // The listener is replaced on every bind so it follows the item the holder currently
        // shows.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PersonalCenterActivity.class);
                intent.putExtra("userId",item.user_id);

                // The cast needs an Activity context. "centerAvatar" has to match the avatar's
                // transition name on the profile screen.
                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation((Activity) mContext,holder.image,"centerAvatar");
                mContext.startActivity(intent,options.toBundle());
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }


    /**
     * This holder registers no row-level click handler; the only tap handling is the avatar
     * listener set in onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView text_name;
        public TextView text_flower_number;
        public TextView text_time;
        public TextView text_galaxy_name;
        public FrameLayout layout_record;

        public ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
            text_name = (TextView) view.findViewById(R.id.text_name);
            text_time = (TextView) view.findViewById(R.id.text_time);
            text_galaxy_name = (TextView) view.findViewById(R.id.text_galaxy_name);
            text_flower_number = (TextView) view.findViewById(R.id.text_flower_number);
            layout_record = (FrameLayout) view.findViewById(R.id.layout_record);
        }
    }
}
