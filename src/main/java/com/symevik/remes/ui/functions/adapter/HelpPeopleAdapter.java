/*
 * Binds HelpPeopleData donation records to help_people_item rows that show an avatar, a display
 * name, the donated amount and a time formatted by TimeUtil. Each row takes one of two paths based
 * on is_anonymous. One path loads the user's avatar through ImageLoader, and the other shows the
 * theme's default avatar. Rows only display data and have no click handling, and
 * notifyByThemeChanged re-binds them so the theme colors and the default avatar are read again.
 */
package com.symevik.remes.ui.functions.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.functions.bean.HelpPeopleBean;
import com.symevik.remes.utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 捐助用户列表：头像、名字、捐助金额和时间。is_anonymous 为 "2" 表示匿名捐助
 * （与 HelpPeopleActivity 提交时的编码一致），此时不显示名字和头像。
 */
public class HelpPeopleAdapter extends RecyclerView.Adapter<HelpPeopleAdapter.ViewHolder> {
    private List<HelpPeopleBean.HelpPeopleData> itemList;
    private Context mContext;

    public HelpPeopleAdapter(Context context, List<HelpPeopleBean.HelpPeopleData> list) {
        this.itemList = list;
        this.mContext = context;
    }

    @Override
    public HelpPeopleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.help_people_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HelpPeopleAdapter.ViewHolder holder, int position) {
        HelpPeopleBean.HelpPeopleData data = itemList.get(position);
        MarioResourceHelper helper = MarioResourceHelper.getInstance(mContext);

        // The constant is on the left, so a null is_anonymous goes to the named branch instead of
        // throwing.
        if ("2".equals(data.is_anonymous)) {
            // 匿名：默认头像（随主题）和"匿名用户"
            ImageLoader.getInstance().cancelDisplayTask(holder.image_avatar);
            helper.setImageResourceByAttr(holder.image_avatar, R.attr.custom_attr_galaxy_default_avatar);
            holder.text_name.setText("匿名用户");
        } else {
            ImageLoader.getInstance().displayImage(data.user_avatr, holder.image_avatar, RemesApp.avatar_options);
            // A named donor with an empty user_name falls back to "爱心人士".
            holder.text_name.setText(TextUtils.isEmpty(data.user_name) ? "爱心人士" : data.user_name);
        }
        // The amount text is used as it is: "50" gives "捐助 50 元", and an empty or null amount
        // gives "捐助 0 元".
        holder.text_money.setText("捐助 " + (TextUtils.isEmpty(data.money_amount) ? "0" : data.money_amount) + " 元");
        // Formatting runs only for a non-empty timestamp; the next line turns a null result into
        // empty text.
        String date = TextUtils.isEmpty(data.created_at) ? null : TimeUtil.getTimeFormatText(data.created_at);
        holder.text_date.setText(date == null ? "" : date);

        // 根据主题设置次要文字颜色
        helper.setTextColorByAttr(holder.text_date, R.attr.custom_attr_galaxy_sub_text_color);
    }

    // 根据主题刷新界面：颜色只在绑定时设置，所以重新绑定全部行
    public void notifyByThemeChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * No click listener is attached, so these rows don't respond to taps.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image_avatar;
        public TextView text_name;
        public TextView text_money;
        public TextView text_date;

        public ViewHolder(View itemView) {
            super(itemView);
            image_avatar = (ImageView) itemView.findViewById(R.id.image_avatar);
            text_name = (TextView) itemView.findViewById(R.id.text_name);
            text_money = (TextView) itemView.findViewById(R.id.text_money);
            text_date = (TextView) itemView.findViewById(R.id.text_date);
        }
    }
}
