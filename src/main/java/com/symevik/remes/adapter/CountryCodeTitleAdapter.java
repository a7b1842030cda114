/*
 * Shows dialling codes grouped under titles. Each outer row binds one CountryCodeTitleBean, shows
 * its title, and fills a nested vertical RecyclerView with a new CountryCodeAdapter over that
 * group's codeList. A tap inside a nested list reaches the OnTitleItemClickListener as a (group
 * position, code position) pair, so a caller can read itemList.get(group).codeList.get(code). The
 * title listener must be set before any tap.
 */
package com.symevik.remes.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.bean.CountryCodeTitleBean;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.interfaces.OnTitleItemClickListener;

import java.util.List;

public class CountryCodeTitleAdapter extends RecyclerView.Adapter<CountryCodeTitleAdapter.ViewHolder> {
    private List<CountryCodeTitleBean> itemList;
    private OnTitleItemClickListener onTitleItemClickListener;
    private Context mContext;

    public CountryCodeTitleAdapter(Context context, List<CountryCodeTitleBean> itemList) {
        this.itemList = itemList;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.county_code_title_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Kept in a final local because the inner onItemClick parameter is also named position and
        // would hide this one; for example, tapping the third code of the second group reports (1,
        // 2).
        final int parent_position = position;
        CountryCodeTitleBean item = itemList.get(position);
        holder.text_title.setText(item.title);
        holder.recycler_code.setHasFixedSize(true);
        // A new layout manager and a new inner adapter are created on every bind, so a recycled
        // holder always shows the current group's codes.
        holder.recycler_code.setLayoutManager(new LinearLayoutManager(mContext));
        // With nested scrolling off, the inner list does not scroll on its own inside the outer
        // list.
        holder.recycler_code.setNestedScrollingEnabled(false);
        CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(mContext, item.codeList);
        countryCodeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                onTitleItemClickListener.onItemClick(parent_position,position);
            }
        });
        holder.recycler_code.setAdapter(countryCodeAdapter);
    }

    public void setOnTitleItemClickListener(OnTitleItemClickListener onTitleItemClickListener) {
        this.onTitleItemClickListener = onTitleItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public RecyclerView recycler_code;
        public TextView text_title;

        public ViewHolder(View itemView) {
            super(itemView);
            recycler_code=(RecyclerView)itemView.findViewById(R.id.recycler_code);
            text_title=(TextView)itemView.findViewById(R.id.text_title);
        }

        /**
         * The holder never registers this method as a listener, so title rows do not react to
         * taps; only the nested code rows do.
         */
        @Override
        public void onClick(View v) {
        }
    }

}
