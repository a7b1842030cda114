/*
 * Shows each reply of a comment thread as one line of text in a RecyclerView, with the replier's
 * name and the separator colored and the reply content in the view's default color. The
 * constructor keeps the caller's list reference, so the row count and the bound rows follow
 * whatever the caller later puts in that list.
 */
package com.symevik.remes.ui.friend.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.ui.galaxy.bean.GalaxyDetailBean;

import java.util.List;

public class GroupCommentReplyAdapter extends RecyclerView.Adapter<GroupCommentReplyAdapter.ViewHolder> {

    private List<GalaxyDetailBean.ReplyData> itemList;
    private Context mContext;

    public GroupCommentReplyAdapter(Context mContext, List<GalaxyDetailBean.ReplyData> itemList) {
        this.itemList = itemList;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_comment_reply_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView text_reply_info;

        public ViewHolder(View view) {
            super(view);
            text_reply_info = (TextView) view.findViewById(R.id.text_reply_info);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        GalaxyDetailBean.ReplyData item = itemList.get(position);

        final String user_name = item.user_name;
        final String content = item.content;
        // Name, full-width colon, then content; for name "Ann" and content "hi" this gives
        // "Ann：hi".
        String text = user_name + "：" + content;
        SpannableString spannableString=new SpannableString(text);
        ForegroundColorSpan colorSpan_user=new ForegroundColorSpan(Color.parseColor("#2C7BE4"));
        // The span runs from 0 to the name length plus one, so it covers the name and the
        // one-character colon: for "Ann" it spans indices 0 to 4, exclusive, which is "Ann：".
        // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge uncolored.
        spannableString.setSpan(colorSpan_user,0,user_name.length() + 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.text_reply_info.setText(spannableString);

    }

    /**
     * Returns the default type, so every row uses the single inflated layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
