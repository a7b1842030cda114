/*
 * Lays out GalaxyData entries as cards in a RecyclerView showing the avatar, view, flower and
 * candle counts, name, a birth-to-death year range, a shortened birthplace and the epitaph. Card
 * size is computed on every bind from the stored screen width, while the avatar is pinned to a
 * fixed dp size. getYear and getPlace trim the date and place strings before display. The
 * overlay's alpha and background and the divider colors switch on the saved theme tag, and
 * notifyByThemeChanged rebinds all rows to apply a theme change. Row taps reach the listener from
 * setOnItemClickListener as adapter positions.
 */
package com.symevik.remes.ui.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.bean.GalaxyBean;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.SPHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyCreateGalaxyNewAdapter extends RecyclerView.Adapter<MyCreateGalaxyNewAdapter.ViewHolder> {

    //OnItemClickListener是自定义的接口，以供使用
    private OnItemClickListener onItemClickListener;
    /**
     * Backing list shared with the caller; onBindViewHolder and getItemCount read it directly.
     */
    private List<GalaxyBean.GalaxyData> itemList;
    private Context mContext;

    public MyCreateGalaxyNewAdapter(Context context, List<GalaxyBean.GalaxyData> list) {
        this.itemList = list;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.galaxy_my_create_item_new, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        GalaxyBean.GalaxyData obj = itemList.get(position);
        ImageLoader.getInstance().displayImage(obj.avatr, viewHolder.image, RemesApp.avatar_options);
        viewHolder.text_read_number.setText(obj.star_statistics.pageviews);
        viewHolder.text_zan_number.setText(obj.star_statistics.flowers);
        viewHolder.text_comment_number.setText(obj.star_statistics.candles);
        //控制图片比例
        int itemWidth = (SPHelper.getScreenWidth() - DensityUtil.dip2px(mContext, 15) * 2);
        viewHolder.layout_galaxy.getLayoutParams().width = itemWidth;
        viewHolder.layout_galaxy.getLayoutParams().height = (int) (itemWidth * 0.48);
        //控制图片比例
        viewHolder.image.getLayoutParams().width = DensityUtil.dip2px(mContext, 86);
        viewHolder.image.getLayoutParams().height = DensityUtil.dip2px(mContext, 97);
        viewHolder.text_name.setText(obj.name);
        // Shows only the part of each date before its first hyphen, so year-month-day values
        // render as two years joined by " - "; both dates must be non-null because getYear splits
        // them.
        viewHolder.text_date.setText(getYear(obj.dateOfBirth) + " - " + getYear(obj.dateOfDeath));
        String chinaPlace = getPlace(obj.placeOfBirth);
        // Strips the province, city and autonomous-region suffixes wherever they occur; for
        // example, getPlace turns "广东省-广州市-天河区" into "广东省-广州市", and this line then makes it
        // "广东-广州".
        String newChinaPlace = chinaPlace.replace("省", "").replace("市", "").replace("自治区", "");
        viewHolder.text_address.setText(newChinaPlace);
        viewHolder.text_desc.setText(obj.epitaph);

        //0:白天 1:黑夜
        if (SPHelper.getThemeTag() == 0) {
            // Day uses a fainter overlay (alpha 0.1) than night (0.3); both branches set the
            // overlay and all three dividers, and any other tag leaves a recycled row's earlier
            // values.
            viewHolder.galaxy_view.setAlpha(0.1F);
            viewHolder.galaxy_view.setBackgroundResource(R.drawable.button_all_round_bg_white_8dp);
            viewHolder.line1.setBackgroundColor(mContext.getResources().getColor(R.color.line_color_new));
            viewHolder.line2.setBackgroundColor(mContext.getResources().getColor(R.color.line_color_new));
            viewHolder.line3.setBackgroundColor(mContext.getResources().getColor(R.color.line_color_new));
        } else if (SPHelper.getThemeTag() == 1) {
            viewHolder.galaxy_view.setAlpha(0.3F);
            viewHolder.galaxy_view.setBackgroundResource(R.drawable.button_all_round_bg_black_8dp);
            viewHolder.line1.setBackgroundColor(mContext.getResources().getColor(R.color.line_color_new_warm));
            viewHolder.line2.setBackgroundColor(mContext.getResources().getColor(R.color.line_color_new_warm));
            viewHolder.line3.setBackgroundColor(mContext.getResources().getColor(R.color.line_color_new_warm));
        }
    }

    /**
     * With exactly three hyphen-separated parts it keeps the first two, so "A-B-C" becomes "A-B";
     * any other count, including no hyphen, returns the input unchanged. String.split drops
     * trailing empty parts, so "A-B-" counts as two and is returned as is. A null input throws on
     * split.
     */
    private String getPlace(String str) {
        String newStr = str;
        String[] split = str.split("-");
        if (split.length == 3) {
            newStr = split[0] + "-" + split[1];
        }
        return newStr;
    }

    /**
     * Returns the text before the first hyphen, or the whole string when it has none.
     */
    private String getYear(String str) {
        String[] split = str.split("-");
        return split[0];
    }

    @Override
    public int getItemViewType(int position) {
        // The base class returns 0 for every position, so all cards share one layout.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void notifyByThemeChanged() {
        // A full data-set change rebinds every visible card so it picks up the new theme colors
        // and alpha.
        notifyDataSetChanged();
    }

    /**
     * Views are found once per holder with the generic findViewById, so no casts are needed, and
     * the whole card is the click target.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View line1, line2, line3, galaxy_view;
        public TextView text_read_number, text_zan_number, text_comment_number;
        public ImageView image, image_zan, image_comment, image_status;
        public TextView text_name, text_date, text_address, text_desc;
        public LinearLayout layout_flower, layout_candle;
        public RelativeLayout layout_edit_galaxy, layout_galaxy;

        public ViewHolder(View view) {
            super(view);

            line1 = view.findViewById(R.id.line1);
            line2 = view.findViewById(R.id.line2);
            line3 = view.findViewById(R.id.line3);
            galaxy_view = view.findViewById(R.id.galaxy_view);
            text_read_number = view.findViewById(R.id.text_read_number);
            text_zan_number = view.findViewById(R.id.text_zan_number);
            text_comment_number = view.findViewById(R.id.text_comment_number);
            image = view.findViewById(R.id.image);
            text_name = view.findViewById(R.id.text_name);
            text_date = view.findViewById(R.id.text_date);
            text_address = view.findViewById(R.id.text_address);
            text_desc = view.findViewById(R.id.text_desc);
            image_zan = view.findViewById(R.id.image_zan);
            image_comment = view.findViewById(R.id.image_comment);
            image_status = view.findViewById(R.id.image_status);
            layout_flower = view.findViewById(R.id.layout_flower);
            layout_candle = view.findViewById(R.id.layout_candle);
            layout_edit_galaxy = view.findViewById(R.id.layout_edit_galaxy);
            layout_galaxy = view.findViewById(R.id.layout_galaxy);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position may be NO_POSITION (-1) while a removal is pending; a listener must be
            // set before the first tap.
            onItemClickListener.onItemClick(getAdapterPosition());
        }
    }

}
