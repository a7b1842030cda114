/*
 * Shows the relation list in one of two row layouts chosen at construction: a swipeable
 * RecyclerItemView row with a delete button, or a plain static row. Each bind fills both layouts,
 * and only the one made visible in the ViewHolder constructor is seen. In swipe mode the adapter
 * listens to every row and tracks the one row whose menu is open in recyclers. onMenuIsOpen
 * records that row, onDownOrMove closes it when another row is touched, and a tap on row content
 * closes it. Avatar taps open PersonalCenterActivity, and delete taps go to the registered
 * listener.
 */
package com.symevik.remes.ui.galaxy.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.interfaces.OnItemDeleteClickListener;
import com.symevik.remes.ui.galaxy.bean.GalaxyRelationBean;
import com.symevik.remes.ui.mine.PersonalCenterActivity;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.view.RecyclerItemView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 星系好友关系页面的列表适配器
 */
public class GalaxyRelationListAdapter extends RecyclerView.Adapter<GalaxyRelationListAdapter.ViewHolder>
        implements RecyclerItemView.onSlidingButtonListener{

    private List<GalaxyRelationBean.RelationData> itemList;
    /**
     * Fixed for the adapter's lifetime; each ViewHolder constructor reads it to choose the visible
     * layout and to decide whether to attach the sliding listener.
     */
    private boolean isCanSlide;
    private Context mContext;

    public GalaxyRelationListAdapter(Context context, List<GalaxyRelationBean.RelationData> itemList, boolean isCanSlide){
        this.itemList = itemList;
        this.isCanSlide = isCanSlide;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.galaxy_relation_delete_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position){
        final GalaxyRelationBean.RelationData item = itemList.get(position);

        // This colors the static row's relation text with one of two color literals: tag 0 gives
        // the first, every other tag the second. The swipe row's text is set from resources
        // further down and handles only tags 0 and 1.
        if(SPHelper.getThemeTag() == 0){
            holder.text_relation_2.setTextColor(0xffababab);
        }else{
            holder.text_relation_2.setTextColor(0xffe3dbcb);
        }

        ImageLoader.getInstance().displayImage(item.avatr, holder.image, RemesApp.avatar_options);
        holder.text_name.setText(item.name);
        holder.text_relation.setText("故人"+item.relationship);

        // Widths come from SPHelper's screen width in pixels; the divider lines are 20dp shorter.
        // For example, if dip2px gives 60 for 20dp on a 1080px screen, each line is 1020px wide.
        holder.layout_friend.getLayoutParams().width = SPHelper.getScreenWidth();
        holder.view_line.getLayoutParams().width = SPHelper.getScreenWidth() - DensityUtil.dip2px(mContext, 20);

        // The static row gets the same data, so whichever layout was made visible is filled.
        ImageLoader.getInstance().displayImage(item.avatr, holder.image_2, RemesApp.avatar_options);
        holder.text_name_2.setText(item.name);
        holder.text_relation_2.setText("故人"+item.relationship);
        holder.view_line_2.getLayoutParams().width = SPHelper.getScreenWidth()
                - DensityUtil.dip2px(mContext, 20);

        if(SPHelper.getThemeTag() == 0){
            holder.text_relation.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
        }else if(SPHelper.getThemeTag() == 1){
            holder.text_relation.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
        }

        // A tap on row content while any menu is open closes that menu, which may belong to
        // another row. With no menu open the tap does nothing here.
        holder.layout_friend.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if(menuIsOpen()){
                    closeMenu();
                }
            }
        });

        // The item's id goes into the "userId" extra, and the activity is started from the Context
        // given to the constructor.
        holder.image.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent i = new Intent(mContext, PersonalCenterActivity.class);
                i.putExtra("userId", item.id);
                mContext.startActivity(i);
            }
        });

        holder.text_delete.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // This reports the position captured when this row was last bound, so it matches
                // the list as of that bind.
                onItemDeleteClickListener.onItemDeleteClick(position);
            }
        });
    }

    //当主题改变后刷新
    public void notifyByThemeChanged(){
        this.notifyDataSetChanged();
    }

    private OnItemDeleteClickListener onItemDeleteClickListener;
    public void setOnItemDeleteClickListener(OnItemDeleteClickListener onItemDeleteClickListener){
        this.onItemDeleteClickListener = onItemDeleteClickListener;
    }

    @Override
    public int getItemViewType(int position){
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount(){
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView image, image_2;
        public TextView text_name, text_relation, text_name_2, text_relation_2;
        public RelativeLayout layout_friend, layout_2;
        public RecyclerItemView layout_1;
        public TextView text_delete;
        public View view_line, view_line_2;

        public ViewHolder(View itemView){
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            text_name = (TextView) itemView.findViewById(R.id.text_name);
            text_relation = (TextView) itemView.findViewById(R.id.text_relation);
            layout_friend = (RelativeLayout) itemView.findViewById(R.id.layout_friend);
            text_delete = (TextView) itemView.findViewById(R.id.text_delete);
            view_line = (View) itemView.findViewById(R.id.view_line);

            layout_1 = (RecyclerItemView) itemView.findViewById(R.id.layout_1);
            layout_2 = (RelativeLayout) itemView.findViewById(R.id.layout_2);
            image_2 = (ImageView) itemView.findViewById(R.id.image_2);
            text_name_2 = (TextView) itemView.findViewById(R.id.text_name_2);
            text_relation_2 = (TextView) itemView.findViewById(R.id.text_relation_2);
            view_line_2 = (View) itemView.findViewById(R.id.view_line_2);

            // The layout is chosen once per holder; because isCanSlide never changes, recycled
            // holders never need to switch.
            if(isCanSlide) {
                layout_1.setVisibility(View.VISIBLE);
                layout_2.setVisibility(View.GONE);
                // Only swipe rows report to this adapter, so recyclers can be set only in swipe
                // mode.
                layout_1.setSlidingButtonListener(GalaxyRelationListAdapter.this);
            }else{
                layout_1.setVisibility(View.GONE);
                layout_2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The swipe row whose menu is open, or null when none is; menuIsOpen reports exactly this
     * non-null state.
     */
    private RecyclerItemView recyclers;

    @Override
    public void onMenuIsOpen(View view){
        // A row calls this when its menu opens; it replaces any earlier reference without closing
        // that row.
        recyclers = (RecyclerItemView) view;
    }

    @Override
    public void onDownOrMove(RecyclerItemView recyclerItemView){
        // A touch on a different row closes the open menu; a touch on the same row leaves it to
        // that row.
        if(menuIsOpen()){
            if(recyclers != recyclerItemView){
                closeMenu();
            }
        }
    }

    public void closeMenu(){
        // Requires an open menu, because a null recyclers throws NullPointerException here; both
        // callers in this adapter check menuIsOpen first. Clearing the field afterwards marks that
        // no menu is open.
        recyclers.closeMenu();
        recyclers = null;
    }

    public Boolean menuIsOpen(){
        if(recyclers != null){
            return true;
        }
        return false;
    }
}
