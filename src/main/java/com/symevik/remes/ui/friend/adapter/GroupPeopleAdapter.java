/*
 * Binds a list of group member entries into rows of an avatar and a name, with two kinds of row
 * chosen by whether the entry has an id. Entries with an id load a remote avatar, and tapping the
 * avatar opens the personal center screen with a shared-element transition. Entries without an id
 * show a local drawable, and tapping anywhere on the row reports its position to the invite
 * listener. The host passes the list and context to the constructor and must set the invite
 * listener before any id-less row can be tapped.
 */
package com.symevik.remes.ui.friend.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.interfaces.OnInviteClickListener;
import com.symevik.remes.ui.friend.bean.GroupPeopleBean;
import com.symevik.remes.ui.mine.PersonalCenterActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupPeopleAdapter extends RecyclerView.Adapter<GroupPeopleAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so changes the caller makes to this list show up once the
     * adapter is notified.
     */
    private List<GroupPeopleBean.GroupPeopleData> itemList;

    /**
     * Used to build intents and, cast to Activity, to create the transition, so it must be an
     * Activity.
     */
    private Context mContext;

    public GroupPeopleAdapter(Context context, List<GroupPeopleBean.GroupPeopleData> list) {
        super();
        this.itemList = list;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_people_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Holders are recycled, so each branch clears the listener the other one sets.
        final GroupPeopleBean.GroupPeopleData item = itemList.get(position);

        holder.text_name.setText(item.name);
        // A null or empty id marks an entry that behaves as an invite button rather than a member
        // whose profile can be opened.
        if (!TextUtils.isEmpty(item.id)) {
            ImageLoader.getInstance().displayImage(item.avatr, holder.image, RemesApp.avatar_options);
            holder.layout_people.setOnClickListener(null);
            holder.layout_people.setClickable(false);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PersonalCenterActivity.class);
                    intent.putExtra("userId", item.id);
                    // The transition name centerAvatar pairs the tapped avatar with a view of the
                    // same transition name on the opened screen, so the image animates between
                    // them.
                    ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat
                            .makeSceneTransitionAnimation((Activity) mContext,
                                    holder.image, "centerAvatar");
                    mContext.startActivity(intent, transitionActivityOptions.toBundle());
                }
            });
        } else {
            // Here res holds a drawable resource id, not a URL, so no image loading is involved.
            holder.image.setImageResource(item.res);
            holder.image.setOnClickListener(null);
            holder.image.setClickable(false);
            holder.layout_people.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured when the row was bound, and a null listener
                    // here throws when the row is tapped.
                    onInviteClickListener.onInviteClick(position);
                }
            });
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Every row reports the default view type, so the single layout inflated above serves all
        // rows.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView text_name;
        public LinearLayout layout_people;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            text_name = (TextView) itemView.findViewById(R.id.text_name);
            layout_people = (LinearLayout) itemView.findViewById(R.id.layout_people);
        }
    }

    private OnInviteClickListener onInviteClickListener;

    public void setOnInviteClickListener(OnInviteClickListener onInviteClickListener) {
        this.onInviteClickListener = onInviteClickListener;
    }

}
