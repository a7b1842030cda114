/*
 * Binds a list of GardenBean.GardenData posts into garden_item rows of a RecyclerView, showing
 * avatar, name, text, formatted date, up to three square photo tiles, an optional memorial
 * caption, and flower, comment and candle counts. onBindViewHolder fills each row, sizes the photo
 * tiles from the screen width and passes the photo URLs to dealPhoto. Taps are forwarded to
 * listeners the host installs through the setters: row taps, photo taps, candle and flower taps,
 * and option taps each go to their own listener. An avatar tap opens PersonalCenterActivity
 * directly. Because the candle look depends on SPHelper.getThemeTag(), notifyByThemeChanged
 * rebinds every row after a theme switch.
 */
package com.symevik.remes.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.bean.GardenBean;
import com.symevik.remes.interfaces.OnGalaxyOptionClickListener2;
import com.symevik.remes.interfaces.OnGardenOptionClickListener;
import com.symevik.remes.interfaces.OnImageClickListener;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.ui.mine.PersonalCenterActivity;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GardenAdapter extends RecyclerView.Adapter<GardenAdapter.ViewHolder> {

    /**
     * Holds every child view of one garden_item row, looked up once when the row is inflated, and
     * also acts as the click handler for the row as a whole.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView text_flower_number;
        public TextView text_candle_number;
        public TextView text_comment_number;
        public FrameLayout layout_option;

        /**
         * image is the author avatar, and image_desc_1 to image_desc_3 are the photo tiles that
         * dealPhoto fills. image_candle and image_circle are passed together to the candle
         * listener.
         */
        public ImageView image;
        public ImageView image_desc_1;
        public ImageView image_desc_2;
        public ImageView image_desc_3;
        public ImageView image_flower;
        public ImageView image_candle;
        public ImageView image_circle;

        public TextView text_name;
        public TextView text_desc;
        public TextView text_content;
        public TextView text_date;

        public LinearLayout layout_flower;
        public LinearLayout layout_candle;
        public LinearLayout layout_comment;

        public ViewHolder(View view) {
            super(view);
            text_flower_number = (TextView) view.findViewById(R.id.text_flower_number);
            text_candle_number = (TextView) view.findViewById(R.id.text_candle_number);
            text_comment_number = (TextView) view.findViewById(R.id.text_comment_number);
            layout_option = (FrameLayout) view.findViewById(R.id.layout_option);

            image = (ImageView) view.findViewById(R.id.image);
            image_desc_1 = (ImageView) view.findViewById(R.id.image_desc_1);
            image_desc_2 = (ImageView) view.findViewById(R.id.image_desc_2);
            image_desc_3 = (ImageView) view.findViewById(R.id.image_desc_3);
            image_flower = (ImageView) view.findViewById(R.id.image_flower);
            image_candle = (ImageView) view.findViewById(R.id.image_candle);
            image_circle = (ImageView) view.findViewById(R.id.image_circle);

            text_name = (TextView) view.findViewById(R.id.text_name);
            text_desc = (TextView) view.findViewById(R.id.text_desc);
            text_content = (TextView) view.findViewById(R.id.text_content);
            text_date = (TextView) view.findViewById(R.id.text_date);

            layout_flower = (LinearLayout) view.findViewById(R.id.layout_flower);
            layout_candle = (LinearLayout) view.findViewById(R.id.layout_candle);
            layout_comment = (LinearLayout) view.findViewById(R.id.layout_comment);

            // With the holder registered on the root view, a tap that no clickable child consumes
            // reaches onClick below.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reports getAdapterPosition(), the row's position at the time of the tap, while the
            // listeners set in onBindViewHolder report the position captured at bind time.
            // onItemClickListener is called directly, so setOnItemClickListener must run before
            // rows can be tapped.
            onItemClickListener.onItemClick(getAdapterPosition());
        }
    }

    /**
     * Used for dip2px, colour resources and starting activities. The avatar handler casts it to
     * Activity, so the adapter must be built with an Activity.
     */
    private Context mContext;
    /**
     * Kept by reference and read directly by binding and getItemCount, so edits to this list show
     * only after a notify call.
     */
    private List<GardenBean.GardenData> itemList;
    private OnItemClickListener onItemClickListener;
    private OnImageClickListener onImageClickListener;
    private OnGalaxyOptionClickListener2 onGalaxyOptionClickListener;
    private OnGardenOptionClickListener onGardenOptionClickListener;

    public GardenAdapter(Context mContext, List<GardenBean.GardenData> itemList) {
        this.itemList = itemList;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches row views itself. Passing parent
        // still lets the XML layout params be applied.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.garden_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // item and the final parameters are captured by the click listeners created later in this
        // method.
        final GardenBean.GardenData item = itemList.get(position);
        ImageLoader.getInstance().displayImage(item.user_avatr, holder.image, RemesApp.options);
        holder.text_name.setText(item.user_name);
        holder.text_content.setText(item.content);
        holder.text_date.setText(TimeUtil.getTimeFormatText(item.created_at));

        // This is the side length of one photo tile: 84dp of margins and gaps are taken from the
        // screen width and the rest is split three ways. For example, with a 1080px screen and
        // dip2px returning 252 for 84dp, (1080 - 252) / 3f = 276, so each tile is 276px. The float
        // division keeps the fraction until the int cast truncates it.
        int width = (int) ((SPHelper.getScreenWidth() - DensityUtil.dip2px(mContext, 84)) / 3f);

        // Height and width get the same value, so each tile is square. The params are set on every
        // bind, before dealPhoto decides which tiles are shown.
        ViewGroup.LayoutParams params1 = holder.image_desc_1.getLayoutParams();
        holder.image_desc_1.getLayoutParams().height = width;
        params1.width = width;

        ViewGroup.LayoutParams params2 = holder.image_desc_2.getLayoutParams();
        holder.image_desc_2.getLayoutParams().height = width;
        params2.width = width;

        ViewGroup.LayoutParams params3 = holder.image_desc_3.getLayoutParams();
        holder.image_desc_3.getLayoutParams().height = width;
        params3.width = width;

        dealPhoto(item.photo_url, holder, position);

        // The caption appears only when star_id is non-empty and not "0". Both other cases hide
        // it, so a reused row cannot keep the previous post's caption. The visible text wraps
        // star_name in a fixed phrase.
        if (!TextUtils.isEmpty(item.star_id)) {
            if (item.star_id.equals("0")) {
                holder.text_desc.setVisibility(View.GONE);
            } else {
                holder.text_desc.setVisibility(View.VISIBLE);
                holder.text_desc.setText("发布于 " + item.star_name + " 的纪念馆");
            }
        } else {
            holder.text_desc.setVisibility(View.GONE);
        }

        // The flower count is shown from the shares field and the comment count from commets.
        holder.text_flower_number.setText(item.shares);
        holder.text_comment_number.setText(item.commets);

        // When candles_type is "1", the row shows the highlighted candle icon with a yellow count,
        // and theme tags 0 and 1 pick different icon and colour resources. An empty value or any
        // other value resets the row to the normal icon and white text, which is needed because
        // holders are reused across posts.
        holder.text_candle_number.setText(item.candles);
        if (!TextUtils.isEmpty(item.candles_type)) {
            if (item.candles_type.equals("1")) {
                if (SPHelper.getThemeTag() == 0) {
                    holder.image_circle.setVisibility(View.INVISIBLE);
                    holder.image_candle.setImageResource(R.mipmap.garden_candle_sel_icon);
                    holder.text_candle_number.setTextColor(mContext.getResources().getColor(R.color.text_yellow_normal));
                } else if (SPHelper.getThemeTag() == 1) {
                    holder.image_circle.setVisibility(View.INVISIBLE);
                    holder.image_candle.setImageResource(R.mipmap.garden_candle_warm_sel_icon);
                    holder.text_candle_number.setTextColor(mContext.getResources().getColor(R.color.text_yellow));
                }
            } else {
                holder.image_candle.setImageResource(R.mipmap.garden_candle_normal_icon);
                holder.text_candle_number.setTextColor(Color.WHITE);
                holder.image_circle.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.image_candle.setImageResource(R.mipmap.garden_candle_normal_icon);
            holder.text_candle_number.setTextColor(Color.WHITE);
            holder.image_circle.setVisibility(View.INVISIBLE);
        }
        // The candle icon and circle views are handed to the listener so it can change them in
        // place without a rebind.
        holder.layout_candle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGalaxyOptionClickListener.onGalaxyCandleClick(position, holder.image_candle, holder.image_circle);
            }
        });
        holder.layout_flower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGalaxyOptionClickListener.onGalaxyFlowerClick(position);
            }
        });
        // Opens the author's page with user_id under the "userId" extra. A shared-element
        // transition animates the avatar under the name "centerAvatar", and the target screen
        // needs a view with the same transition name for the animation to pair up.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取头像点击
                Intent intent = new Intent(mContext, PersonalCenterActivity.class);
                intent.putExtra("userId", item.user_id);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext, holder.image, "centerAvatar");
                mContext.startActivity(intent,options.toBundle());
            }
        });
        // Taps on the option area are sent to the garden option listener with the bound position.
        holder.layout_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGardenOptionClickListener.onGardenOption(position);
            }
        });
    }

    /**
     * Candle and flower taps in onBindViewHolder go to this listener, so it must be set before
     * rows can be tapped.
     */
    public void setOnGalaxyOptionClickListener(OnGalaxyOptionClickListener2 onGalaxyOptionClickListener) {
        this.onGalaxyOptionClickListener = onGalaxyOptionClickListener;
    }

    public void setOnGardenOptionClickListener(OnGardenOptionClickListener onGardenOptionClickListener) {
        this.onGardenOptionClickListener = onGardenOptionClickListener;
    }

    /**
     * Maps the photo count to the three tiles. With 0 photos, all tiles are GONE and the photo row
     * takes no space. With 1 or 2, the unused tiles are INVISIBLE, so the shown tiles keep their
     * slots and size. With 3 or more, only data[0] to data[2] are shown. Each shown tile reports
     * the row position, its index (0 to 2) and its view. data is read via length, so it must not
     * be null.
     */
    private void dealPhoto(String[] data, final ViewHolder holder, final int position) {
        if (data.length == 0) {
            holder.image_desc_1.setVisibility(View.GONE);
            holder.image_desc_2.setVisibility(View.GONE);
            holder.image_desc_3.setVisibility(View.GONE);
        } else if (data.length == 1) {
            holder.image_desc_1.setVisibility(View.VISIBLE);
            holder.image_desc_2.setVisibility(View.INVISIBLE);
            holder.image_desc_3.setVisibility(View.INVISIBLE);

            ImageLoader.getInstance().displayImage(data[0], holder.image_desc_1, RemesApp.options);
            // The tile index passed here tells the listener which entry of photo_url was tapped.
            holder.image_desc_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onImageClickListener.onImageClick(position, 0, holder.image_desc_1);
                }
            });
        } else if (data.length == 2) {
            holder.image_desc_1.setVisibility(View.VISIBLE);
            holder.image_desc_2.setVisibility(View.VISIBLE);
            holder.image_desc_3.setVisibility(View.INVISIBLE);

            ImageLoader.getInstance().displayImage(data[0], holder.image_desc_1, RemesApp.options);
            ImageLoader.getInstance().displayImage(data[1], holder.image_desc_2, RemesApp.options);

            holder.image_desc_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onImageClickListener.onImageClick(position, 0, holder.image_desc_1);
                }
            });
            holder.image_desc_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onImageClickListener.onImageClick(position, 1, holder.image_desc_2);
                }
            });
        } else {
            holder.image_desc_1.setVisibility(View.VISIBLE);
            holder.image_desc_2.setVisibility(View.VISIBLE);
            holder.image_desc_3.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().displayImage(data[0], holder.image_desc_1, RemesApp.options);
            ImageLoader.getInstance().displayImage(data[1], holder.image_desc_2, RemesApp.options);
            ImageLoader.getInstance().displayImage(data[2], holder.image_desc_3, RemesApp.options);

            holder.image_desc_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onImageClickListener.onImageClick(position, 0, holder.image_desc_1);
                }
            });
            holder.image_desc_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onImageClickListener.onImageClick(position, 1, holder.image_desc_2);
                }
            });
            holder.image_desc_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onImageClickListener.onImageClick(position, 2, holder.image_desc_3);
                }
            });
        }
    }

    /**
     * Every row uses the same garden_item layout, so the default type is returned for all
     * positions.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // The count is taken live from itemList, matching what onBindViewHolder indexes.
        return itemList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Photo tile taps set up in dealPhoto go to this listener, so it must be set before rows are
     * shown.
     */
    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    /**
     * Nothing in the data changes here. A full rebind makes onBindViewHolder read
     * SPHelper.getThemeTag() again, so candle icons and colours follow the new theme.
     */
    public void notifyByThemeChanged() {
        this.notifyDataSetChanged();
    }
}
