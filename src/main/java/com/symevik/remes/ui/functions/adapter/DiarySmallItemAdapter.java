package com.symevik.remes.ui.functions.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.interfaces.OnItemLongClickListener;
import com.symevik.remes.ui.functions.bean.DiaryBean;
import com.symevik.remes.utils.SPHelper;

import java.io.File;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DiarySmallItemAdapter extends RecyclerView.Adapter<DiarySmallItemAdapter.ViewHolder> {
    private List<DiaryBean> itemList;
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    // 每个Item的具体数据
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        // 加载每个Ietm的根视图
        public FrameLayout layout_diary;
        // 加载每个Item中的数据
        public ImageView image;
        public TextView text_day;
        public TextView text_week;
        public TextView text_hour_minute;
        public TextView text_content;

        public ViewHolder(View view) {
            super(view);

            layout_diary = (FrameLayout) view.findViewById(R.id.layout_diary);
            image = (ImageView) view.findViewById(R.id.image);
            text_day = (TextView) view.findViewById(R.id.text_day);
            text_week = (TextView) view.findViewById(R.id.text_week);
            text_hour_minute = (TextView) view.findViewById(R.id.text_hour_minute);
            text_content = (TextView) view.findViewById(R.id.text_content);

            // 设置每个Item可点击
            view.setOnClickListener(this);
            // 设置每个Item可长按点击
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            onItemClickListener.onItemClick(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            // Passes the position at press time, which can be RecyclerView.NO_POSITION (-1) during
            // a pending update.
            onItemLongClickListener.onItemLongClick(getAdapterPosition());
            // Returning true marks the long press as handled, so the view does not also fire
            // onClick for it.
            return true;
        }
    }

    public DiarySmallItemAdapter(Context context, List<DiaryBean> itemList) {
        this.itemList = itemList;
        this.mContext = context;
    }

    // 创建具体的布局信息
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.diary_small_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    // 给每个Item中的数据赋予具体的变量
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // position indexes the shared list directly; RecyclerView keeps it within
        // 0..getItemCount()-1 as long as the list size has been notified.
        DiaryBean item = itemList.get(position);
        viewHolder.text_day.setText(item.day);
        viewHolder.text_week.setText(item.week);
        viewHolder.text_hour_minute.setText(item.hour_minute);
        viewHolder.text_content.setText(getTextContent(item.content));
        //采用jsoup解析html
        String imageUri = getImageUri(item.content);
        // An empty src hides the picture; getImageUri returns "" when there is no <img>, and jsoup
        // gives "" for an <img> without src.
        if (!TextUtils.isEmpty(imageUri)) {
            viewHolder.image.setVisibility(View.VISIBLE);
            String str = imageUri.replace("file://", "");
            // If the file is missing, the image is hidden.
            if (new File(str).exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(str);
                // A file that exists but cannot be decoded gives a null bitmap, which clears the
                // view while it stays VISIBLE.
                viewHolder.image.setImageBitmap(bitmap);
            } else {
                // Only the visibility changes here, so a recycled view may still hold an earlier
                // row's bitmap while hidden; it is replaced the next time a picture is bound.
                viewHolder.image.setVisibility(View.GONE);
            }
        } else {
            viewHolder.image.setVisibility(View.GONE);
        }

        // 根据主题设置背景颜色
        if (SPHelper.getThemeTag() == 0) {
            // Tags other than 0 and 1 set no background, so the recycled row keeps whatever it had
            // before.
            viewHolder.layout_diary.setBackgroundResource(R.drawable.button_all_round_bg_white_fff_4dp);
        } else if (SPHelper.getThemeTag() == 1) {
            viewHolder.layout_diary.setBackgroundResource(R.drawable.button_all_round_bg_black_000_4dp);
        }
    }

    // 过滤掉空格换行符和HTML标签，只剩下正文内容
    private String getTextContent(String text) {
        // \s* matches all whitespace, so "Good night\n<br>ok" becomes "Goodnight<br>ok" and then
        // "Goodnightok". [^>]* stops at the first '>', so each tag is removed on its own rather
        // than everything from the first '<' to the last '>'.
        text = text.replaceAll("\\s*|\t|\r|\n", "");
        text = text.replaceAll("<[^>]*>", "");
        return text;
    }

    // 通过jsoup解析出第一张图片路径
    private String getImageUri(String text) {
        // jsoup accepts fragments and broken markup, wrapping them in a full document before
        // select runs.
        Document doc = Jsoup.parse(text);
        Elements eles = doc.select("img");
        if (eles != null) {
            // Returning inside the loop takes the first match in document order; no match leads to
            // "".
            for (Element e : eles) {
                return e.attr("src");
            }
        }
        return "";
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    // 获取数据的数量
    @Override
    public int getItemCount() {
        return itemList.size();
    }

    // 根据主题刷新界面
    public void notifyByThemeChanged() {
        // Needed after a theme change because the background is only chosen during bind.
        notifyDataSetChanged();
    }

    // 设置每个Item点击事件
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    // 设置每个Item长按点击事件
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }
}
