/*
 * Binds each reply in the given list to one text row that shows the replier's name, a full-width
 * colon and the reply text, with the name and colon tinted a fixed color. The adapter keeps the
 * list it is given rather than copying it, so the row count and bound text follow that list.
 * Changes to the list show only after a notify call on this adapter.
 */
package com.symevik.remes.ui.story.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.ui.galaxy.bean.GalaxyDetailBean;

import java.util.List;

/**
 * Description:
 * 评论回复列表适配器
 */
public class StoryDetailCommentReplyAdapter extends RecyclerView.Adapter<StoryDetailCommentReplyAdapter.ViewHolder> {

    private Context mContext;
    private List<GalaxyDetailBean.ReplyData> itemList;

    // 创建构造方法
    public StoryDetailCommentReplyAdapter(Context mContext, List<GalaxyDetailBean.ReplyData> itemList) {
        this.itemList = itemList;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The row is inflated against the parent so its layout params resolve, but with
        // attachToRoot false because RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_comment_reply_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        GalaxyDetailBean.ReplyData replyData = itemList.get(position);

        String user_name = replyData.user_name;
        String content = replyData.content;
        // The separator is a single full-width colon, which the span end below depends on.
        String text = user_name + "：" + content;
        SpannableString spannableString = new SpannableString(text);
        // The span ends at name length plus one so that the colon is tinted with the name; for
        // name "Li" the text is "Li：hi" and the span covers indices 0 to 3, exclusive, which is
        // "Li：".
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#2C7BE4")), 0, user_name.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.text_reply_info.setText(spannableString);

    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the default type, so one holder layout serves all replies.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView text_reply_info;

        public ViewHolder(View itemView) {
            super(itemView);

            text_reply_info = (TextView) itemView.findViewById(R.id.text_reply_info);

        }
    }

}
