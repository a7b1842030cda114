/*
 * Binds a flat list of dialling-code entries into RecyclerView rows, each row showing one entry's
 * code and country. A tap on a row's item view goes to the listener set through
 * setOnItemClickListener, with the row's adapter position. That listener must be set before the
 * first tap.
 */
package com.symevik.remes.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.bean.CountryCodeTitleBean;
import com.symevik.remes.interfaces.OnItemClickListener;

import java.util.List;

public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.ViewHolder> {
    /**
     * The caller's list itself is held, not a copy, and getItemCount reads its size on each call.
     */
    private List<CountryCodeTitleBean.CountryCodeData> itemList;
    private OnItemClickListener onItemClickListener;
    private Context mContext;

    public CountryCodeAdapter(Context context, List<CountryCodeTitleBean.CountryCodeData> itemList) {
        this.itemList = itemList;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.country_code_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        CountryCodeTitleBean.CountryCodeData item = itemList.get(position);
        holder.text_code.setText(item.code);
        holder.text_country.setText(item.country);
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

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView text_country;
        public TextView text_code;

        /**
         * The holder registers itself as the click listener for the whole row once, when it is
         * created, rather than on each bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            text_country=(TextView)itemView.findViewById(R.id.text_country);
            text_code=(TextView)itemView.findViewById(R.id.text_code);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's position at tap time and can be
            // RecyclerView.NO_POSITION (-1) while a layout update is pending.
            onItemClickListener.onItemClick(getAdapterPosition());
        }
    }

}
