/*
 * Lists location suggestions from a Tip search result, one row per tip, showing its name and its
 * district joined to its address. Each bind also paints the row background according to the
 * SPHelper theme tag. A tap sends the row's current adapter position to the listener set via
 * setOnItemClickListener.
 */
package com.symevik.remes.ui.galaxy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.utils.SPHelper;

import java.util.List;

public class TipAdapter extends RecyclerView.Adapter<TipAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The list is kept by reference, so the caller refills it and calls a notify method to show
     * new suggestions.
     */
    private List<Tip> itemList;
    private OnItemClickListener onItemClickListener;

    public TipAdapter(Context context, List<Tip> list){
        itemList = list;
        mContext=context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.memory_location_item, parent, false);
        return new ViewHolder(view);
    }
    /**
     * Rebinds every visible row so the background colour follows a theme change without replacing
     * the data.
     */
    public void notifyByThemeChanged(){
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(final TipAdapter.ViewHolder holder, final int position) {
        Tip tip = itemList.get(position);
        holder.text_location_name.setText(tip.getName());
        // District and address are joined with no separator, so the address text directly follows
        // the district.
        holder.text_location_address.setText(tip.getDistrict()+tip.getAddress());
        // Tag 0 picks one fixed colour and every other tag falls through to the second. Each bind
        // therefore sets a colour, and recycled rows never keep a stale one.
        if(SPHelper.getThemeTag()==0){
            holder.layout_item.setBackgroundColor(0xFF21273A);
        }else {
            holder.layout_item.setBackgroundColor(0xFF905C32);
        }
    }
    @Override
    public int getItemViewType(int position){
        return super.getItemViewType(position);
    }
    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
    public  class  ViewHolder  extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView text_location_name,text_location_address;
        public RelativeLayout layout_item;
        public ViewHolder(View view){
            super(view);
            text_location_name=(TextView)view.findViewById(R.id.text_location_name);
            text_location_address=(TextView)view.findViewById(R.id.text_location_address);
            layout_item=(RelativeLayout)view.findViewById(R.id.layout_item);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(getAdapterPosition());
        }
    }
}
