/*
 * Binds a list of GardenBean.GardenData posts into garden_item2 rows of a RecyclerView, showing
 * avatar, name, text, formatted date, up to three square photo tiles, an optional memorial
 * caption, and flower, comment and candle counts. onBindViewHolder fills each row, sizes the photo
 * tiles from the screen width with 52dp reserved for spacing, and passes the photos to dealPhoto.
 * Row, photo, candle, flower and option taps are forwarded to listeners installed through the
 * setters, while an avatar tap starts PersonalCenterActivity without a transition.
 * notifyByThemeChanged rebinds every row so candle styling follows SPHelper.getThemeTag().
 */
package com.symevik.remes.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

public class GardenAdapter2 extends RecyclerView.Adapter<GardenAdapter2.ViewHolder> {

    /**
     * Holds the child views of one garden_item2 row, found once per inflation, and handles taps on
     * the row as a whole.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView text_flower_number;
        public TextView text_candle_number;
        public TextView text_comment_number;
        public FrameLayout layout_option;

        /**
         * image is the avatar, and image_desc_1 to image_desc_3 are the photo tiles set by
         * dealPhoto. image_candle and image_circle go together to the candle listener.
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

            // Taps on the row that no clickable child consumes arrive in onClick below.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Passes the holder's current adapter position, whereas the inner listeners pass the
            // position captured during binding. setOnItemClickListener has to be called before the
            // first tap.
            onItemClickListener.onItemClick(getAdapterPosition());
        }
    }

    /**
     * Supplies resources and dip2px conversion and starts PersonalCenterActivity. No Activity cast
     * is made here.
     */
    private Context mContext;
    /**
     * Stored by reference, so changes appear only after the adapter is notified.
     */
    private List<GardenBean.GardenData> itemList;
    private OnItemClickListener onItemClickListener;
    private OnImageClickListener onImageClickListener;
    private OnGalaxyOptionClickListener2 onGalaxyOptionClickListener;
    private OnGardenOptionClickListener onGardenOptionClickListener;

    public GardenAdapter2(Context mContext, List<GardenBean.GardenData> itemList) {
        this.itemList = itemList;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates garden_item2 into parent without attaching it, leaving the attachment to
        // RecyclerView.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.garden_item2, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // position indexes itemList directly, and the final locals are captured by the click
        // listeners below.
        final GardenBean.GardenData item = itemList.get(position);
        ImageLoader.getInstance().displayImage(item.user_avatr, holder.image, RemesApp.options);
        holder.text_name.setText(item.user_name);
        holder.text_content.setText(item.content);
        holder.text_date.setText(TimeUtil.getTimeFormatText(item.created_at));

        // Each tile's side is a third of the screen width after 52dp of margins and gaps is
        // removed. For example, with a 1080px screen and dip2px giving 156 for 52dp, (1080 - 156)
        // / 3f = 308, so each tile is 308px. The int cast drops any fraction.
        int width = (int) ((SPHelper.getScreenWidth() - DensityUtil.dip2px(mContext, 52)) / 3f);

        // Setting equal height and width gives square tiles, and this is redone on every bind
        // before dealPhoto picks the visible tiles.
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

        // The caption is hidden when star_id is empty or "0" and shown otherwise, with star_name
        // inside a fixed phrase. Every case sets visibility, so reused rows stay correct.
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

        // shares supplies the flower count and commets the comment count.
        holder.text_flower_number.setText(item.shares);
        holder.text_comment_number.setText(item.commets);

        // For candles_type "1", theme tag 0 or 1 selects the matching highlighted icon and yellow
        // count colour. Other or empty values restore the normal icon and white text. Each handled
        // branch hides image_circle, which resets state left on a reused holder.
        holder.text_candle_number.setText(item.candles);
        if (!TextUtils.isEmpty(item.candles_type)) {
            if (item.candles_type.equals("1")) {
                if (SPHelper.getThemeTag() == 0) {
                    holder.image_candle.setImageResource(R.mipmap.garden_candle_sel_icon);
                    holder.text_candle_number.setTextColor(mContext.getResources().getColor(R.color.text_yellow_normal));
                    holder.image_circle.setVisibility(View.INVISIBLE);
                } else if (SPHelper.getThemeTag() == 1) {
                    holder.image_candle.setImageResource(R.mipmap.garden_candle_warm_sel_icon);
                    holder.text_candle_number.setTextColor(mContext.getResources().getColor(R.color.text_yellow));
                    holder.image_circle.setVisibility(View.INVISIBLE);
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
        // The candle views are handed to the listener so it can update them directly.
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
        // Sends the author's user_id as "userId" to PersonalCenterActivity using a plain
        // startActivity call.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取头像点击
                Intent intent = new Intent(mContext, PersonalCenterActivity.class);
                intent.putExtra("userId", item.user_id);

                mContext.startActivity(intent);
            }
        });
        // Forwards taps on the option area with the position captured at bind time.
        holder.layout_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGardenOptionClickListener.onGardenOption(position);
            }
        });
    }

    /**
     * onBindViewHolder wires candle and flower taps to this listener, so it must be set before
     * rows become tappable.
     */
    public void setOnGalaxyOptionClickListener(OnGalaxyOptionClickListener2 onGalaxyOptionClickListener) {
        this.onGalaxyOptionClickListener = onGalaxyOptionClickListener;
    }

    public void setOnGardenOptionClickListener(OnGardenOptionClickListener onGardenOptionClickListener) {
        this.onGardenOptionClickListener = onGardenOptionClickListener;
    }

    /**
     * Chooses tile visibility from the photo count. With 0 photos, every tile is GONE, collapsing
     * the photo row. With 1 or 2, unused tiles are INVISIBLE, so the shown ones keep their
     * positions. With 3 or more, the first three are shown and any later photos are not displayed.
     * Each shown tile calls onImageClick with the row position, its index and its view. data must
     * not be null because its length is read first.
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
            // Index 0 here matches data[0], so the listener can find the tapped photo in
            // photo_url.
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
     * A single layout serves every row, so the default view type is returned.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // Reflects the current size of itemList, the same list onBindViewHolder reads.
        return itemList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Photo tile taps from dealPhoto are delivered here, so this must be set before photos can be
     * tapped.
     */
    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    /**
     * Rebinds all rows without any data change, so candle icons and colours are chosen again from
     * the current theme tag.
     */
    public void notifyByThemeChanged() {
        this.notifyDataSetChanged();
    }
}
