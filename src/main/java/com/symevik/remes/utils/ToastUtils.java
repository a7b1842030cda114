/*
 * Shows short text in a toast built from the toast_view layout, placed at the bottom with a
 * vertical offset of 150 passed through DensityUtil.dip2px.
 */
package com.symevik.remes.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.symevik.remes.R;

public class ToastUtils extends Toast{
    //自定义toast显示
    public ToastUtils(Context context) {
        super(context);
    }

    public static void showText(Context context, CharSequence text) {
        // showText builds a plain Toast, so no ToastUtils instance is created.
        Toast toast = new Toast(context);
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toast_view, null);
        TextView textView = (TextView) view.findViewById(R.id.text_content);
        textView.setText(text);
        toast.setView(view);
        toast.setGravity(Gravity.BOTTOM, 0, DensityUtil.dip2px(context, 150));//底部显示
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
