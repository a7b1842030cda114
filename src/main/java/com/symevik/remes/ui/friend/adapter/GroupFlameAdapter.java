/*
 * Lists flame entries with the user's avatar, name and a content line whose tail is highlighted
 * for candle and flower entries. The type field picks the highlighting. For "candle" the last four
 * characters are colored, and for "flower" everything from three characters past the first "】" to
 * the end is colored. Any other type shows plain text. Tapping the avatar opens the personal
 * center for that user with a shared-element transition, which requires an Activity context.
 */
package com.symevik.remes.ui.friend.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.ui.friend.bean.FlameBean;
import com.symevik.remes.ui.mine.PersonalCenterActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupFlameAdapter extends RecyclerView.Adapter<GroupFlameAdapter.ViewHolder> {

    private List<FlameBean> itemList;
    private Context mContext;

    public GroupFlameAdapter(Context mContext, List<FlameBean> itemList) {
        this.itemList = itemList;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_flame_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView text_name;
        public TextView text_content;

        public ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
            text_name = (TextView) view.findViewById(R.id.text_name);
            text_content = (TextView) view.findViewById(R.id.text_content);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final FlameBean item = itemList.get(position);

        holder.text_name.setText(item.user_name);

        ImageLoader.getInstance().displayImage(item.user_avatr, holder.image, RemesApp.avatar_options);

        String content = item.content;
        if (item.type.equals("candle")) {
            SpannableString spannableString = new SpannableString(content);
            ForegroundColorSpan colorSpan_candle = new ForegroundColorSpan(Color.parseColor("#FF960D"));
            // Colors the final four characters, so for 10-character content the span is 6 to 10.
            // This needs the content to be at least four characters long.
            spannableString.setSpan(colorSpan_candle, content.length() - 4, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.text_content.setText(spannableString);

        } else if (item.type.equals("flower")) {
            SpannableString spannableString = new SpannableString(content);
            // Only the first "】" counts. With the bracket at index 5, the colored part begins at
            // 8. With no bracket, index is -1 and the span starts at 2.
            int index = content.indexOf("】");
            ForegroundColorSpan colorSpan_flower = new ForegroundColorSpan(Color.parseColor("#FF960D"));
            spannableString.setSpan(colorSpan_flower, index + 3, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.text_content.setText(spannableString);
        } else {
            // A plain String replaces any span left on a recycled row by an earlier candle or
            // flower item.
            holder.text_content.setText(content);
        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PersonalCenterActivity.class);
                intent.putExtra("userId", item.user_id);
                // The cast needs mContext to be an Activity. The transition name "centerAvatar"
                // has to match the avatar on the target screen for the shared-element animation to
                // pair them.
                ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext,
                        holder.image,
                        "centerAvatar");

                // The options bundle carries the scene transition, and the user id travels as the
                // "userId" extra.
                mContext.startActivity(intent, activityOptions.toBundle());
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
}
