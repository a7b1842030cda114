/*
 * Binds GalaxyDetailBean.CommentData entries to comment rows inflated from the comment_item2
 * layout. Each row shows the avatar, loaded asynchronously by Universal Image Loader with
 * RemesApp.options, plus the user name, the raw created_at text and the content. Tapping the
 * avatar opens PersonalCenterActivity for that comment's user_id with a shared-element transition.
 * Because the constructor's context is cast to Activity for that transition, it must be an
 * Activity.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.ui.galaxy.bean.GalaxyDetailBean;
import com.symevik.remes.ui.mine.PersonalCenterActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentAdapter2 extends RecyclerView.Adapter<CommentAdapter2.ViewHolder> {

    /**
     * Held by reference; the adapter reads it but never changes it.
     */
    private List<GalaxyDetailBean.CommentData> itemList;
    private Context mContext;

    public CommentAdapter2(Context context, List<GalaxyDetailBean.CommentData> list) {
        this.itemList = list;
        mContext = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The only layout choice here is comment_item2; the ViewHolder expects it to contain the
        // four view ids looked up below.
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comment_item2, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final GalaxyDetailBean.CommentData item = itemList.get(position);
        ImageLoader.getInstance().displayImage(item.user_avatr, holder.image_avatar, RemesApp.options);
        holder.text_comment_name.setText(item.user_name);
        // created_at is displayed as received, with no TimeUtil formatting.
        holder.text_date.setText(item.created_at);
        holder.text_comment_content.setText(item.content);
        // The listener is replaced on each bind so a recycled holder follows its current item;
        // item and holder are final so the anonymous class can capture them.
        holder.image_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PersonalCenterActivity.class);
                // The user id travels under the extra key "userId".
                intent.putExtra("userId",item.user_id);

                // Needs an Activity context. "centerAvatar" must equal the transition name of the
                // avatar view on the profile screen.
                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation((Activity) mContext,holder.image_avatar,"centerAvatar");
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


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image_avatar;
        public TextView text_comment_name;
        public TextView text_comment_content;
        public TextView text_date;

        public ViewHolder(View view) {
            super(view);
            image_avatar = (ImageView) view.findViewById(R.id.image_avatar);
            text_comment_name = (TextView) view.findViewById(R.id.text_comment_name);
            text_comment_content = (TextView) view.findViewById(R.id.text_comment_content);
            text_date = (TextView) view.findViewById(R.id.text_date);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }

    }

}
