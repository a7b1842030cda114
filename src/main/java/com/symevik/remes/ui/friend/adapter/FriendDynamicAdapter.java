/*
 * Binds a mixed feed list to a RecyclerView as two kinds of card: items whose type is "star"
 * become galaxy cards about a star, and all other items become garden cards with text and up to
 * three photos. getItemViewType maps each item to view type 2 or 1, onCreateViewHolder inflates
 * the matching layout into a holder, and onBindViewHolder fills that holder from the item and
 * wires its click handlers. Listeners are supplied through setters after construction and are
 * called without null checks, so each one must be set before the user can tap the matching view.
 * The theme tag read from SPHelper picks backgrounds, icons and highlight colours on every bind,
 * which is why notifyByThemeChanged only needs to rebind all rows.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.interfaces.OnGalaxyOptionClickListener2;
import com.symevik.remes.interfaces.OnGardenOptionNewClickListener;
import com.symevik.remes.interfaces.OnImageClickListener;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.ui.friend.bean.DynamicBean;
import com.symevik.remes.ui.mine.PersonalCenterActivity;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The list is kept by reference, so the caller that owns it must call the RecyclerView notify
 * methods after changing it, or item count and bound rows will disagree.
 */
public class FriendDynamicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //Data
    private List<DynamicBean.DynamicData> itemList;
    //Listener
    public OnItemClickListener onItemClickListener;
    /**
     * Receives thumbnail taps from dealPhoto, with the row position and the tapped photo index (0
     * to 2).
     */
    private OnImageClickListener onImageClickListener;
    /**
     * Receives candle and flower taps from galaxy cards.
     */
    private OnGalaxyOptionClickListener2 onGalaxyOptionClickListener;
    /**
     * Receives candle, flower and option taps from garden cards.
     */
    private OnGardenOptionNewClickListener onGardenOptionNewClickListener;
    //Context
    private Context mContext;

    /**
     * The context must be an Activity, because the avatar click handlers cast it to one to build a
     * shared-element transition.
     */
    public FriendDynamicAdapter(Context context, List<DynamicBean.DynamicData> list) {
        this.itemList = list;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 comes from getItemViewType for every item whose type is not "star"; type 2, the
        // star case, falls to the else branch.
        if (viewType == 1) {
            return new GardenViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dynamic_garden_item, parent, false));
        } else {
            return new GalaxyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dynamic_galaxy_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The item and position are final so the anonymous click handlers below keep the values
        // from this bind; a recycled holder gets new handlers on its next bind.
        final DynamicBean.DynamicData item = itemList.get(position);
        if (holder instanceof GardenViewHolder) {
            final GardenViewHolder gardenViewHolder = (GardenViewHolder) holder;
            // Tag 0 selects the white translucent card background; any other tag value selects the
            // black one.
            if (SPHelper.getThemeTag() == 0) {
                gardenViewHolder.layout_garden_item.setBackgroundResource(R.drawable.button_all_round_bg_white_trans_dynamic_10dp);
            } else {
                gardenViewHolder.layout_garden_item.setBackgroundResource(R.drawable.button_all_round_bg_black_trans_dynamic_10dp);
            }
            //Avatar
            ImageLoader.getInstance().displayImage(item.garden_user_avatar, gardenViewHolder.image, RemesApp.options);
            //Name
            gardenViewHolder.text_name.setText(item.garden_user_name);
            //Desc
            gardenViewHolder.text_content.setText(item.garden_content);
            //Date
            gardenViewHolder.text_date.setText(TimeUtil.getTimeFormatText(item.created_at) + " 发布于花园");
            //Photo
            int margin = (int) ((SPHelper.getScreenWidth() - DensityUtil.dip2px(mContext, 84)) / 3.0);
            // The thumbnail size is screen width minus 84dp, split three ways; e.g. on a 1080px
            // screen where 84dp comes to 252px, (1080 - 252) / 3 = 276, so each of the three photo
            // slots becomes 276 by 276 pixels.
            ViewGroup.LayoutParams layoutParams1 = gardenViewHolder.image_desc_1.getLayoutParams();
            // getLayoutParams returns the same params object each time, so height and width both
            // land on it; the size is reset on each bind because a recycled holder could come from
            // another screen width.
            gardenViewHolder.image_desc_1.getLayoutParams().height = margin;
            layoutParams1.width = margin;
            ViewGroup.LayoutParams layoutParams2 = gardenViewHolder.image_desc_2.getLayoutParams();
            gardenViewHolder.image_desc_2.getLayoutParams().height = margin;
            layoutParams2.width = margin;
            ViewGroup.LayoutParams layoutParams3 = gardenViewHolder.image_desc_3.getLayoutParams();
            gardenViewHolder.image_desc_3.getLayoutParams().height = margin;
            layoutParams3.width = margin;
            //List Image
            dealPhoto(item.photos, gardenViewHolder, position);
            //Flower Number
            gardenViewHolder.text_flower_number.setText(item.garden_share_num);
            //Comment Number
            gardenViewHolder.text_comment_number.setText(item.garden_comment_num);
            //Candle Number
            gardenViewHolder.text_candle_number.setText(item.garden_candles_num);
            //Go To Person Center
            gardenViewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the personal centre for the author of this garden post, passing its
                    // user id under the "userId" extra.
                    Intent intent = new Intent(mContext, PersonalCenterActivity.class);
                    intent.putExtra("userId", item.garden_user_id);
                    // The avatar view is shared into the next screen under the transition name
                    // "centerAvatar", so the target layout must use that name for the animation to
                    // match.
                    ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext, gardenViewHolder.image, "centerAvatar");
                    mContext.startActivity(intent, optionsCompat.toBundle());
                }
            });
            //Candle State
            if (!TextUtils.isEmpty(item.candles_type)) {
                // A candles_type of "1" shows the highlighted candle icon and a yellow count; any
                // other non-empty value and an empty or null value both get the plain icon and
                // white count.
                if (item.candles_type.equals("1")) {
                    gardenViewHolder.image_circle.setVisibility(View.INVISIBLE);
                    // Only tags 0 and 1 are handled here, so under any other tag the icon and
                    // colour stay as a recycled holder last had them.
                    if (SPHelper.getThemeTag() == 0) {
                        gardenViewHolder.image_candle.setImageResource(R.mipmap.garden_candle_sel_icon);
                        gardenViewHolder.text_candle_number.setTextColor(mContext.getResources().getColor(R.color.text_yellow_normal));
                    } else if (SPHelper.getThemeTag() == 1) {
                        gardenViewHolder.image_candle.setImageResource(R.mipmap.garden_candle_warm_sel_icon);
                        gardenViewHolder.text_candle_number.setTextColor(mContext.getResources().getColor(R.color.text_yellow));
                    }
                } else {
                    gardenViewHolder.image_circle.setVisibility(View.INVISIBLE);
                    gardenViewHolder.image_candle.setImageResource(R.mipmap.garden_candle_normal_icon);
                    // -1 as an ARGB colour int is 0xFFFFFFFF, opaque white, the count colour for
                    // the plain state.
                    gardenViewHolder.text_candle_number.setTextColor(-1);
                }
            } else {
                gardenViewHolder.image_circle.setVisibility(View.INVISIBLE);
                gardenViewHolder.image_candle.setImageResource(R.mipmap.garden_candle_normal_icon);
                gardenViewHolder.text_candle_number.setTextColor(-1);
            }
            //候选人点击事件
            gardenViewHolder.layout_candle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The candle icon and circle views are handed over so the listener can update
                    // the card in place without waiting for a rebind.
                    onGardenOptionNewClickListener.onGardenCandleOption(position, gardenViewHolder.image_candle, gardenViewHolder.image_circle);
                }
            });
            //献花点击事件
            gardenViewHolder.layout_flower.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the flower area is reported as a share action for this position.
                    onGardenOptionNewClickListener.onGardenShareOption(position);
                }
            });
            //Options
            gardenViewHolder.layout_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The options area only exists on garden cards; it reports the position so the
                    // listener can show actions for that post.
                    onGardenOptionNewClickListener.onGardenOption(position);
                }
            });
            //Garden Item Click
            gardenViewHolder.layout_garden_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击Item 进入花园详情
                    onItemClickListener.onItemClick(position);
                }
            });
        } else if (holder instanceof GalaxyViewHolder) {
            // The galaxy card is sized from screen width on each bind rather than from its layout
            // file.
            final GalaxyViewHolder galaxyViewHolder = (GalaxyViewHolder) holder;
            //动态内容 银河容器布局宽高
            int margin1 = SPHelper.getScreenWidth() - DensityUtil.dip2px(mContext, 32);
            // The star panel spans screen width minus 32dp, and its height is 0.53 of that; e.g.
            // 1080px minus 96px gives 984 wide and 984 * 0.53 = 521.52, cut to 521 high.
            galaxyViewHolder.layout_galaxy.getLayoutParams().width = margin1;
            galaxyViewHolder.layout_galaxy.getLayoutParams().height = (int) (margin1 * 0.53);
            // The star portrait has a fixed 90 by 117 dp size regardless of screen width.
            galaxyViewHolder.image_galaxy.getLayoutParams().width = DensityUtil.dip2px(mContext, 90);
            galaxyViewHolder.image_galaxy.getLayoutParams().height = DensityUtil.dip2px(mContext, 117);
            //Theme
            if (SPHelper.getThemeTag() == 0) {
                // Both the whole card and the inner star panel use the theme background, white for
                // tag 0 and black otherwise.
                galaxyViewHolder.layout_galaxy_item.setBackgroundResource(R.drawable.button_all_round_bg_white_trans_dynamic_10dp);
                galaxyViewHolder.layout_galaxy.setBackgroundResource(R.drawable.button_all_round_bg_white_trans_dynamic_10dp);
            } else {
                galaxyViewHolder.layout_galaxy_item.setBackgroundResource(R.drawable.button_all_round_bg_black_trans_dynamic_10dp);
                galaxyViewHolder.layout_galaxy.setBackgroundResource(R.drawable.button_all_round_bg_black_trans_dynamic_10dp);
            }
            //Avatar
            ImageLoader.getInstance().displayImage(item.star_user_avatar, galaxyViewHolder.image, RemesApp.avatar_options);
            //Date
            galaxyViewHolder.text_date.setText(TimeUtil.getTimeFormatText(item.created_at) + " 发布于银河");
            //Name
            galaxyViewHolder.text_name.setText(item.star_user_name);
            //阅读数量
            galaxyViewHolder.text_read_number.setText(item.star_pageview_num);
            //献花数量
            galaxyViewHolder.text_zan_number.setText(item.star_flowers_num);
            //蜡烛数量
            galaxyViewHolder.text_comment_number.setText(item.star_candle_num);
            //星星头像
            ImageLoader.getInstance().displayImage(item.star_avatar, galaxyViewHolder.image_galaxy, RemesApp.avatar_options);
            //星星名字
            galaxyViewHolder.text_galaxy_name.setText(item.star_name);
            //字符串拼接
            galaxyViewHolder.text_galaxy_date_address.setText(getYear(item.star_dateOfBirth) + " - " + getYear(item.star_dateOfDeath) + "  " + getPlace(item.star_placeOfBirth));
            //墓志铭
            galaxyViewHolder.text_galaxy_desc.setText(item.star_epitaph);
            //判断思念状态
            if (!TextUtils.isEmpty(item.candles_type)) {
                // Same candle rule as the garden card, but the highlight goes on image_comment and
                // the candle count text, and again only tags 0 and 1 change the look.
                if (item.candles_type.equals("1")) {
                    galaxyViewHolder.image_circle.setVisibility(View.INVISIBLE);
                    if (SPHelper.getThemeTag() == 0) {
                        galaxyViewHolder.image_comment.setImageResource(R.mipmap.galaxy_comment_sel);
                        galaxyViewHolder.text_comment_number.setTextColor(mContext.getResources().getColor(R.color.text_yellow_normal));
                    } else if (SPHelper.getThemeTag() == 1) {
                        galaxyViewHolder.image_comment.setImageResource(R.mipmap.galaxy_comment_warm_sel);
                        galaxyViewHolder.text_comment_number.setTextColor(mContext.getResources().getColor(R.color.text_yellow));
                    }
                } else {
                    galaxyViewHolder.image_circle.setVisibility(View.INVISIBLE);
                    galaxyViewHolder.image_comment.setImageResource(R.mipmap.galaxy_comment);
                    galaxyViewHolder.text_comment_number.setTextColor(-1);
                }
            } else {
                galaxyViewHolder.image_circle.setVisibility(View.INVISIBLE);
                galaxyViewHolder.image_comment.setImageResource(R.mipmap.galaxy_comment);
                galaxyViewHolder.text_comment_number.setTextColor(-1);
            }
            // is_flower alone decides whether the flower icon and count are shown highlighted;
            // unlike the candle branch it does not touch image_circle.
            if (item.is_flower) {
                //已献花
                if (SPHelper.getThemeTag() == 0) {
                    galaxyViewHolder.image_zan.setImageResource(R.mipmap.galaxy_zan_sel);
                    galaxyViewHolder.text_zan_number.setTextColor(mContext.getResources().getColor(R.color.text_yellow_normal));
                } else if (SPHelper.getThemeTag() == 1) {
                    galaxyViewHolder.image_zan.setImageResource(R.mipmap.galaxy_zan_warm_sel);
                    galaxyViewHolder.text_zan_number.setTextColor(mContext.getResources().getColor(R.color.text_yellow));
                }
            } else {
                galaxyViewHolder.image_zan.setImageResource(R.mipmap.galaxy_zan);
                galaxyViewHolder.text_zan_number.setTextColor(-1);
            }
            //候选人点击事件
            galaxyViewHolder.layout_candle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position with the candle icon and circle views, matching the
                    // garden candle callback shape.
                    onGalaxyOptionClickListener.onGalaxyCandleClick(position, galaxyViewHolder.image_comment, galaxyViewHolder.image_circle);
                }
            });
            //献花点击事件
            galaxyViewHolder.layout_flower.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A flower tap reports only the position; the listener decides what to do with
                    // the item.
                    onGalaxyOptionClickListener.onGalaxyFlowerClick(position);
                }
            });
            //银河Item点击事件
            galaxyViewHolder.layout_galaxy_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击Item 进入银河详情
                    onItemClickListener.onItemClick(position);
                }
            });
            //点击头像，进入个人中心
            galaxyViewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PersonalCenterActivity.class);
                    // Galaxy cards open the personal centre of star_user_id, the user who posted
                    // the star, not the star itself.
                    intent.putExtra("userId", item.star_user_id);
                    ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext, galaxyViewHolder.image, "centerAvatar");
                    mContext.startActivity(intent, optionsCompat.toBundle());
                }
            });
        }
    }

    /**
     * 银河选项
     */
    public void setOnGalaxyOptionClickListener(OnGalaxyOptionClickListener2 onGalaxyOptionClickListener) {
        // Must be set before any galaxy card is tapped, as the click handlers call it directly.
        this.onGalaxyOptionClickListener = onGalaxyOptionClickListener;
    }

    /**
     * 花园选项
     */
    public void setOnGardenOptionNewClickListener(OnGardenOptionNewClickListener onGardenOptionNewClickListener) {
        // Must be set before any garden card's candle, flower or option area is tapped.
        this.onGardenOptionNewClickListener = onGardenOptionNewClickListener;
    }

    /**
     * 获取诞生地
     */
    private String getPlace(String s) {
        // Splits on "-" and, when there are exactly three parts, keeps the first two joined by
        // "-"; e.g. "A-B-C" becomes "A-B", while "A-B" or "A-B-C-D" come back unchanged. Trailing
        // empty parts are dropped by split, so "A-B-" gives two parts and is returned as given. A
        // null place throws at the split call.
        String strText = s;
        String[] str = strText.split("-");
        String text;
        if (str.length == 3) {
            text = str[0] + "-" + str[1];
        } else {
            text = s;
        }
        return text;
    }

    /**
     * 获取年限
     */
    private String getYear(String s) {
        // Returns the text before the first "-", so a date like "1950-03-12" yields "1950" and a
        // value without a dash is returned whole; a null date throws at the split call.
        String strText = s;
        String[] str = strText.split("-");
        String text = str[0];
        return text;
    }

    /**
     * 处理图片
     */
    private void dealPhoto(List<String> list, final GardenViewHolder holder, final int position) {
        // An empty list uses GONE so the photo row takes no space; one or two photos use INVISIBLE
        // for the unused slots so the shown thumbnails keep their size and position. A null list
        // throws at size().
        if (list.size() == 0) {
            holder.image_desc_1.setVisibility(View.GONE);
            holder.image_desc_2.setVisibility(View.GONE);
            holder.image_desc_3.setVisibility(View.GONE);
        } else if (list.size() == 1) {
            holder.image_desc_1.setVisibility(View.VISIBLE);
            holder.image_desc_2.setVisibility(View.INVISIBLE);
            holder.image_desc_3.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(list.get(0), holder.image_desc_1, RemesApp.options);
            // Handlers are attached only to visible slots; an invisible slot may keep a handler
            // from an earlier bind, but invisible views receive no touches.
            holder.image_desc_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index argument tells the listener which of the item's photos was tapped,
                    // here the first.
                    onImageClickListener.onImageClick(position, 0, holder.image_desc_1);
                }
            });
        } else if (list.size() == 2) {
            holder.image_desc_1.setVisibility(View.VISIBLE);
            holder.image_desc_2.setVisibility(View.VISIBLE);
            holder.image_desc_3.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(list.get(0), holder.image_desc_1, RemesApp.options);
            ImageLoader.getInstance().displayImage(list.get(1), holder.image_desc_2, RemesApp.options);
            holder.image_desc_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageClickListener.onImageClick(position, 0, holder.image_desc_1);
                }
            });
            holder.image_desc_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageClickListener.onImageClick(position, 1, holder.image_desc_2);
                }
            });
        } else {
            // Three or more photos fill all three slots; any photos after the third are not shown
            // and cannot be opened from this card.
            holder.image_desc_1.setVisibility(View.VISIBLE);
            holder.image_desc_2.setVisibility(View.VISIBLE);
            holder.image_desc_3.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(list.get(0), holder.image_desc_1, RemesApp.options);
            ImageLoader.getInstance().displayImage(list.get(1), holder.image_desc_2, RemesApp.options);
            ImageLoader.getInstance().displayImage(list.get(2), holder.image_desc_3, RemesApp.options);
            holder.image_desc_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageClickListener.onImageClick(position, 0, holder.image_desc_1);
                }
            });
            holder.image_desc_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageClickListener.onImageClick(position, 1, holder.image_desc_2);
                }
            });
            holder.image_desc_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageClickListener.onImageClick(position, 2, holder.image_desc_3);
                }
            });
        }
    }

    /**
     * Must be set before any garden thumbnail is tapped, as dealPhoto's handlers call it directly.
     */
    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    /**
     * 根据皮肤改变
     */
    public void notifyByThemeChanged() {
        // No data changes here; rebinding every row makes onBindViewHolder read the theme tag
        // again and reapply backgrounds and colours.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the exact string "star" gives type 2, and everything else gives 1; these numbers
        // must match the check in onCreateViewHolder. A null type throws at equals.
        String type = itemList.get(position).type;
        if (type.equals("star")) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // Reads the shared list size directly, so it reflects changes the caller has made to that
        // list.
        return itemList.size();
    }

    /**
     * Looks up every view of a galaxy card once when the holder is created, so binding only sets
     * values; each cast must match the view type in dynamic_galaxy_item or creation throws
     * ClassCastException.
     */
    public class GalaxyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout_galaxy_item;
        public FrameLayout layout_option;
        //头像，名字，发布时间
        public ImageView image;
        public TextView text_name, text_date;
        //星星，阅读、点赞、评论，墓志铭
        public RelativeLayout layout_galaxy;
        public ImageView image_galaxy;
        public TextView text_galaxy_name;
        public TextView text_galaxy_date_address;
        public TextView text_galaxy_desc;
        //阅读、点赞、评论
        public TextView text_read_number, text_zan_number, text_comment_number;
        //点赞、评论
        public LinearLayout layout_flower;
        public LinearLayout layout_candle;
        public ImageView image_zan;
        public ImageView image_comment;
        public View line2, line3;
        //思念
        public ImageView image_circle;

        /**
         * Fields stay null when an id is missing from the inflated layout, and binding would then
         * throw on first use.
         */
        public GalaxyViewHolder(View itemView) {
            super(itemView);
            layout_galaxy_item = (LinearLayout) itemView.findViewById(R.id.layout_galaxy_item);
            layout_option = (FrameLayout) itemView.findViewById(R.id.layout_option);
            image = (ImageView) itemView.findViewById(R.id.image);
            text_name = (TextView) itemView.findViewById(R.id.text_name);
            text_date = (TextView) itemView.findViewById(R.id.text_date);
            layout_galaxy = (RelativeLayout) itemView.findViewById(R.id.layout_galaxy);
            image_galaxy = (ImageView) itemView.findViewById(R.id.image_galaxy);
            text_galaxy_name = (TextView) itemView.findViewById(R.id.text_galaxy_name);
            text_galaxy_date_address = (TextView) itemView.findViewById(R.id.text_galaxy_date_address);
            text_galaxy_desc = (TextView) itemView.findViewById(R.id.text_galaxy_desc);
            text_read_number = (TextView) itemView.findViewById(R.id.text_read_number);
            text_zan_number = (TextView) itemView.findViewById(R.id.text_zan_number);
            text_comment_number = (TextView) itemView.findViewById(R.id.text_comment_number);
            layout_flower = (LinearLayout) itemView.findViewById(R.id.layout_flower);
            layout_candle = (LinearLayout) itemView.findViewById(R.id.layout_candle);
            image_zan = (ImageView) itemView.findViewById(R.id.image_zan);
            image_comment = (ImageView) itemView.findViewById(R.id.image_comment);
            line2 = itemView.findViewById(R.id.line2);
            line3 = itemView.findViewById(R.id.line3);
            image_circle = (ImageView) itemView.findViewById(R.id.image_circle);
        }
    }

    /**
     * Holds the views of a garden card, found once from dynamic_garden_item; the three image_desc
     * views are the photo slots that dealPhoto sizes and fills.
     */
    public class GardenViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout_garden_item;
        public FrameLayout layout_option;
        //献花，候选，思念
        public TextView text_flower_number, text_candle_number, text_comment_number;
        //头像，照片，思念状态
        public ImageView image, image_circle, image_desc_1, image_desc_2, image_desc_3;
        //献花，候选，思念选中状态
        public ImageView image_flower, image_candle;
        //思念，另外一个
        public LinearLayout layout_flower, layout_candle, layout_comment;
        public TextView text_name, text_content, text_date;

        /**
         * Each cast must match the view type declared in the garden layout, or holder creation
         * throws ClassCastException.
         */
        public GardenViewHolder(View itemView) {
            super(itemView);
            layout_garden_item = (LinearLayout) itemView.findViewById(R.id.layout_garden_item);
            layout_option = (FrameLayout) itemView.findViewById(R.id.layout_option);
            layout_flower = (LinearLayout) itemView.findViewById(R.id.layout_flower);
            layout_candle = (LinearLayout) itemView.findViewById(R.id.layout_candle);
            layout_comment = (LinearLayout) itemView.findViewById(R.id.layout_comment);
            //献花，候选，思念
            text_flower_number = (TextView) itemView.findViewById(R.id.text_flower_number);
            text_candle_number = (TextView) itemView.findViewById(R.id.text_candle_number);
            text_comment_number = (TextView) itemView.findViewById(R.id.text_comment_number);
            //头像，照片
            image = (ImageView) itemView.findViewById(R.id.image);
            image_circle = (ImageView) itemView.findViewById(R.id.image_circle);
            image_desc_1 = (ImageView) itemView.findViewById(R.id.image_desc_1);
            image_desc_2 = (ImageView) itemView.findViewById(R.id.image_desc_2);
            image_desc_3 = (ImageView) itemView.findViewById(R.id.image_desc_3);
            //献花，候选
            image_flower = (ImageView) itemView.findViewById(R.id.image_flower);
            image_candle = (ImageView) itemView.findViewById(R.id.image_candle);
            //名字，内容，日期
            text_name = (TextView) itemView.findViewById(R.id.text_name);
            text_content = (TextView) itemView.findViewById(R.id.text_content);
            text_date = (TextView) itemView.findViewById(R.id.text_date);
        }
    }

    /**
     * The same listener serves both card kinds and is called with the row position when a whole
     * card is tapped, so it must be set before the list is shown.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
