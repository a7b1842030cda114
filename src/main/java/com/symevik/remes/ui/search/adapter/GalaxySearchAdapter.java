/*
 * Renders search results into RecyclerView rows. Each row loads an avatar through the shared
 * ImageLoader and shows the name, a birth-to-death year span and a shortened place. Items whose
 * is_family is "2" also get a button that opens GalaxyRelationApplyActivity with the item's id. A
 * tap on the row itself passes the adapter position to the listener from setOnItemClickListener.
 * The adapter reads the caller's list directly, so the caller changes that list and then calls a
 * notify method.
 */
package com.symevik.remes.ui.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.ui.galaxy.GalaxyRelationApplyActivity;
import com.symevik.remes.ui.search.bean.GalaxySearchBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GalaxySearchAdapter extends RecyclerView.Adapter<GalaxySearchAdapter.ViewHolder> {
    private List<GalaxySearchBean.GalaxySearchData> itemList;
    private Context mContext;

    private OnItemClickListener onItemClickListener;

    public GalaxySearchAdapter(Context mContext, List<GalaxySearchBean.GalaxySearchData> itemList) {
        // Keeps the caller's list reference, so items the caller adds later appear after a notify
        // call.
        this.itemList = itemList;
        this.mContext = mContext;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView image_avatar;
        public TextView text_name;
        public TextView text_info;
        public TextView text_apply_friend;

        public ViewHolder(View view) {
            super(view);
            image_avatar = (ImageView) view.findViewById(R.id.image_avatar);
            text_name = (TextView) view.findViewById(R.id.text_name);
            text_info = (TextView) view.findViewById(R.id.text_info);
            text_apply_friend = (TextView) view.findViewById(R.id.text_apply_friend);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // setOnItemClickListener must have been called before the first tap, because the
            // listener is invoked directly.
            onItemClickListener.onItemClick(getAdapterPosition());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_galaxy_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * Keeps the first two dash-separated parts only when there are exactly three. For example,
     * "A-B-C" gives "A-B", while "A-B" or "A" come back unchanged.
     */
    private String getPlace(String orginPlace) {
        String place = orginPlace;
        String[] placeArr = place.split("-");
        if (placeArr.length == 3) {
            place = placeArr[0] + "-" + placeArr[1];
        }
        return place;
    }

    private String getYear(String dateTime) {
        // Returns the text before the first dash, so "1950-03-02" gives "1950"; a value with no
        // dash is returned whole.
        return dateTime.split("-")[0];
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final GalaxySearchBean.GalaxySearchData item = itemList.get(position);

        ImageLoader.getInstance().displayImage(item.avatr, holder.image_avatar, RemesApp.options);
        holder.text_name.setText(item.name);

        String place = getPlace(item.placeOfBirth);
        // Removes every occurrence of the province, city and autonomous-region markers, wherever
        // they appear in the text.
        place = place.replace("省", "").replace("市", "").replace("自治区", "");

        holder.text_info.setText(getYear(item.dateOfBirth) + " - " + getYear(item.dateOfDeath) + "    " + place);

        //处理是否可以加或者申请为亲友
        if (item.is_family.equals("2")) {
            holder.text_apply_friend.setVisibility(View.VISIBLE);
            // A fresh listener is set on each bind and captures this item, so a recycled row opens
            // the form for the item it now shows.
            holder.text_apply_friend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, GalaxyRelationApplyActivity.class);
                    intent.putExtra("star_id", item.id);
                    mContext.startActivity(intent);
                }
            });
        } else {
            // Both branches set the visibility because holders are reused; otherwise a row could
            // keep the button from an earlier item.
            holder.text_apply_friend.setVisibility(View.GONE);
        }
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
