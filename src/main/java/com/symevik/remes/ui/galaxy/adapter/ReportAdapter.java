/*
 * Lists reports as rows, each with a title and a trailing arrow icon. Each bind copies the
 * ReportBean name into the title and picks the arrow image from the theme tag stored in SPHelper.
 * A tap on a row sends its current adapter position to the listener set via
 * setOnItemClickListener.
 */
package com.symevik.remes.ui.galaxy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.ui.galaxy.bean.ReportBean;
import com.symevik.remes.utils.SPHelper;

import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ViewHolder> {

    private Context mContext;
    private List<ReportBean> itemList;
    private OnItemClickListener onItemClickListener;

    public ReportAdapter(Context context, List<ReportBean> list){
        itemList = list;
        mContext=context;
    }
    @Override
    public ReportAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_item, parent, false);
        return new ReportAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReportAdapter.ViewHolder holder, final int position) {
        ReportBean reportBean = itemList.get(position);
        holder.text_report_title.setText(reportBean.name);
        // Only tags 0 and 1 set an icon. Any other value leaves whatever image the layout or the
        // recycled holder already had.
        if(SPHelper.getThemeTag()==0){
            holder.arrow.setImageResource(R.mipmap.arrow_gray_right);
        }else if(SPHelper.getThemeTag()==1){
            holder.arrow.setImageResource(R.mipmap.arrow_gray_right_warm);
        }
    }
    /**
     * Returning the superclass value keeps a single view type, so all rows share one holder pool
     * and one layout.
     */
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
    /**
     * A theme switch only shows after every row is rebound, because the arrow image is chosen only
     * in onBindViewHolder.
     */
    public void notifyByThemeChanged(){
        notifyDataSetChanged();
    }
    public  class  ViewHolder  extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView text_report_title;
        public ImageView arrow;
        public ViewHolder(View view){
            super(view);
            text_report_title=(TextView)view.findViewById(R.id.text_report_title);
            arrow=(ImageView)view.findViewById(R.id.arrow);
            view.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(getAdapterPosition());
        }
    }
}
