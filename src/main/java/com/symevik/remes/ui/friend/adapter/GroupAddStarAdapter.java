/*
 * Binds a list of person cards for choosing entries. Each card shows an avatar, name, birth and
 * death years, a shortened birthplace and an epitaph, sized from the screen width and coloured by
 * the current theme. Tapping the select area reports the position to OnItemSelectListener, and
 * tapping the card reports it to OnItemClickListener. The adapter never changes isSelected itself,
 * so the caller must update the item and refresh it for the check mark to change. Both listeners
 * must be set before the first tap.
 */
package com.symevik.remes.ui.friend.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.bean.GalaxyBean;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.interfaces.OnItemSelectListener;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.SPHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupAddStarAdapter extends RecyclerView.Adapter<GroupAddStarAdapter.ViewHolder>{

    private List<GalaxyBean.GalaxyData> itemList;

    private Context mContext;

    private OnItemClickListener onItemClickListener;

    private OnItemSelectListener onItemSelectListener;

    public GroupAddStarAdapter(Context context, List<GalaxyBean.GalaxyData> list){
        this.itemList = list;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_galaxy_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final GalaxyBean.GalaxyData item = itemList.get(position);

        ImageLoader.getInstance().displayImage(item.avatr, holder.image, RemesApp.avatar_options);

        holder.text_name.setText(item.name);

        // getYear keeps only the text before the first hyphen, so a value of the form
        // year-month-day shows just its year on each side of the dash.
        holder.text_date.setText(getYear(item.dateOfBirth) + " - " + getYear(item.dateOfDeath));

        String birthPalce = getPlace(item.placeOfBirth);

        // After getPlace keeps at most the first two parts, the suffixes 省, 市 and 自治区 are removed
        // in that order; "甲省-乙市-丙区" becomes "甲省-乙市" and then "甲-乙".
        birthPalce = birthPalce.replace("省", "").replace("市", "").replace("自治区", "");

        holder.text_address.setText(birthPalce);

        holder.text_desc.setText(item.epitaph);

        // The card fills the screen width less 15dp on each side and is 40% as tall. On a 1080 px
        // wide screen where 15dp maps to 45 px, that gives 990 by 396 px.
        int layoutWidth = SPHelper.getScreenWidth() - DensityUtil.dip2px(mContext, 15) * 2;

        holder.layout_galaxy.getLayoutParams().width = layoutWidth;
        holder.layout_galaxy.getLayoutParams().height = (int) (layoutWidth * 0.4);

        holder.image.getLayoutParams().width = DensityUtil.dip2px(mContext, 86);
        holder.image.getLayoutParams().height = DensityUtil.dip2px(mContext, 97);

        // Only theme tags 0 and 1 set a background; any other value leaves whatever background the
        // recycled view already had.
        if(SPHelper.getThemeTag() == 0){
            holder.layout_galaxy.setBackgroundResource(R.drawable.button_all_round_bg_white_fff_8dp);
        }else if(SPHelper.getThemeTag() == 1){
            holder.layout_galaxy.setBackgroundResource(R.drawable.button_all_round_bg_black_000_8dp);
        }

        if(item.isSelected){
            holder.image_select.setImageResource(R.mipmap.galaxy_checked);
        }else{
            holder.image_select.setImageResource(R.mipmap.galaxy_unchecked);
        }

        holder.layout_select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports the index captured when this row was bound.
                onItemSelectListener.onItemSelect(position);
            }
        });
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener){
        this.onItemSelectListener = onItemSelectListener;
    }

    /**
     * 获取出生地 省 - 市
     * @param str
     * @return
     */
    private String getPlace(String str){

        // Only a value with exactly three hyphen-separated parts is cut to its first two, rejoined
        // with a hyphen. Two or four parts, or no hyphen at all, come back unchanged. A null
        // argument throws NullPointerException at split.
        String strGroup = str;

        String[] mStrs = str.split("-");

        if(mStrs.length == 3){

            strGroup = mStrs[0] + "-" + mStrs[1];
        }

        return strGroup;
    }

    /**
     * 获取生卒日期年份
     * @param str
     * @return
     */
    private String getYear(String str){

        // With no hyphen the whole string is returned, and an empty string gives an empty year.
        String[] mStrs = str.split("-");

        return mStrs[0];
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.onItemClickListener = listener;
    }

    public void notifyByThemeChanged() {
        // Rebinding every row reapplies the theme-dependent card background.
        this.notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView image_select;

        public RelativeLayout layout_select;

        public ImageView image;

        public TextView text_name;

        public TextView text_date;

        public TextView text_address;

        public TextView text_desc;

        public RelativeLayout layout_galaxy;

        public ViewHolder(View view) {
            super(view);
            image_select = (ImageView)view.findViewById(R.id.image_select);
            layout_select = (RelativeLayout)view.findViewById(R.id.layout_select);
            image = (ImageView)view.findViewById(R.id.image);
            text_name = (TextView)view.findViewById(R.id.text_name);
            text_date = (TextView)view.findViewById(R.id.text_date);
            text_address = (TextView)view.findViewById(R.id.text_address);
            text_desc = (TextView)view.findViewById(R.id.text_desc);
            layout_galaxy = (RelativeLayout)view.findViewById(R.id.layout_galaxy);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(getAdapterPosition());
        }
    }
}
