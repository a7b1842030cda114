/*
 * Lists galaxy entries by name in a RecyclerView and shows a check image on each entry flagged
 * isSelected. Tapping a row passes its position to the OnItemClickListener set through
 * setOnItemClickListener. The adapter never changes isSelected itself, so a new choice appears
 * only after the flags in the list are changed and the adapter is notified.
 */
package com.symevik.remes.ui.garden.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.bean.GalaxyBean;
import com.symevik.remes.interfaces.OnItemClickListener;

import java.util.List;

public class GardenGalaxyAdapter extends RecyclerView.Adapter<GardenGalaxyAdapter.ViewHolder> {

    /**
     * Only a reference to the caller's list is stored, and each bind and getItemCount read it
     * live.
     */
    private List<GalaxyBean.GalaxyData> itemList;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public GardenGalaxyAdapter(Context context, List<GalaxyBean.GalaxyData> itemList) {
        this.itemList = itemList;
        this.mContext = context;
    }

    @Override
    public GardenGalaxyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pop_select_galaxy_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final GalaxyBean.GalaxyData itemData = itemList.get(position);
        holder.text_name.setText(itemData.name);
        // Both branches set the visibility, so a recycled row never keeps the check mark of an
        // earlier entry.
        if(itemData.isSelected){
            holder.image_sel.setVisibility(View.VISIBLE);
        }else{
            holder.image_sel.setVisibility(View.GONE);
        }
        holder.layout_galaxy_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position captured at bind time is reported. A listener must have been set
                // before any row is tapped.
                onItemClickListener.onItemClick(position);

            }
        });
    }

    /**
     * No view here depends on the theme, so this only redraws every row.
     */
    public void notifyByThemeChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView text_name;
        public ImageView image_sel;
        public RelativeLayout layout_galaxy_item;

        public ViewHolder(View view) {
            super(view);
            image_sel = (ImageView) view.findViewById(R.id.image_sel);
            text_name = (TextView) view.findViewById(R.id.text_name);
            layout_galaxy_item = (RelativeLayout) view.findViewById(R.id.layout_galaxy_item);
        }
    }
}
