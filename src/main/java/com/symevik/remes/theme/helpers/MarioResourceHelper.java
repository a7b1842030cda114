/*
 * Resolves theme attributes against the style of the saved theme tag and applies the result to a
 * view as its background, text color, hint color or image. Each call wraps the stored application
 * context in a fresh themed context, so a tag change takes effect on the next call without
 * rebuilding the helper. An attribute that resolves to an inline color is applied as a color. One
 * that points to a resource is applied as that resource, and color resources are turned into
 * colors where the setter needs one.
 */
package com.symevik.remes.theme.helpers;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.utils.SPHelper;

/**
 * 主题资源助手：按当前主题标识（SPHelper.getThemeTag()）解析 R.attr.custom_attr_*，
 * 再把解析出的资源设置到控件上。tag 0 为 AppTheme（夜空蓝），tag 1 为 AppTheme.Warm（霞光黄）。
 * 传入的 View 为 null 时直接忽略。
 */
public class MarioResourceHelper {

    private static MarioResourceHelper instance;

    private final Context context;

    private MarioResourceHelper(Context context) {
        this.context = context;
    }

    /**
     * Keeps one instance bound to the application context; a different application context
     * replaces it.
     */
    public static synchronized MarioResourceHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        // 应用重新创建（如测试中）时换成新的 Context
        if (instance == null || instance.context != app) {
            instance = new MarioResourceHelper(app);
        }
        return instance;
    }

    /**
     * 主题标识对应的样式
     */
    public static int getThemeStyle(int themeTag) {
        // Only tag 1 selects the warm style; any other value, such as 0 or 2, falls back to
        // AppTheme.
        return themeTag == 1 ? R.style.AppTheme_Warm : R.style.AppTheme;
    }

    /**
     * 在当前主题下解析属性，解析不到时返回 null
     */
    private TypedValue resolve(int attr) {
        Context themed = new ContextThemeWrapper(context, getThemeStyle(SPHelper.getThemeTag()));
        TypedValue tv = new TypedValue();
        // References are resolved, so tv holds the final value; false means the style lacks the
        // attribute, and every caller then leaves the view unchanged.
        if (!themed.getTheme().resolveAttribute(attr, tv, true)) {
            return null;
        }
        return tv;
    }

    private static boolean isColorLiteral(TypedValue tv) {
        // True only for a color written directly in the theme with no resource behind it, in which
        // case tv.data is the ARGB value.
        return tv.resourceId == 0
                && tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    private boolean isColorResource(int resId) {
        return "color".equals(context.getResources().getResourceTypeName(resId));
    }

    public void setBackgroundResourceByAttr(View view, int attr) {
        if (view == null) {
            return;
        }
        TypedValue tv = resolve(attr);
        if (tv == null) {
            return;
        }
        if (isColorLiteral(tv)) {
            view.setBackgroundColor(tv.data);
        } else if (tv.resourceId != 0) {
            view.setBackgroundResource(tv.resourceId);
        }
    }

    public void setBackgroundColorByAttr(View view, int attr) {
        if (view == null) {
            return;
        }
        TypedValue tv = resolve(attr);
        if (tv == null) {
            return;
        }
        if (isColorLiteral(tv)) {
            view.setBackgroundColor(tv.data);
        } else if (tv.resourceId != 0) {
            // A color resource is read as a single color; any other resource type, such as a shape
            // or image, is set as the background drawable.
            if (isColorResource(tv.resourceId)) {
                view.setBackgroundColor(ContextCompat.getColor(context, tv.resourceId));
            } else {
                // 属性指向的是图片/形状时，按背景资源设置
                view.setBackgroundResource(tv.resourceId);
            }
        }
    }

    public void setTextColorByAttr(TextView view, int attr) {
        android.content.res.ColorStateList color = view == null ? null : colorOf(attr);
        if (color != null) {
            view.setTextColor(color);
        }
    }

    public void setHintTextColorByAttr(TextView view, int attr) {
        android.content.res.ColorStateList color = view == null ? null : colorOf(attr);
        if (color != null) {
            view.setHintTextColor(color);
        }
    }

    /**
     * 属性对应的颜色，不是颜色时为 null
     */
    private android.content.res.ColorStateList colorOf(int attr) {
        TypedValue tv = resolve(attr);
        if (tv == null) {
            return null;
        }
        if (isColorLiteral(tv)) {
            return android.content.res.ColorStateList.valueOf(tv.data);
        }
        // Non-color resources give null, so the text setters keep the view's current color.
        return tv.resourceId != 0 && isColorResource(tv.resourceId) ? ContextCompat.getColorStateList(context, tv.resourceId) : null;
    }

    public void setImageResourceByAttr(ImageView view, int attr) {
        if (view == null) {
            return;
        }
        TypedValue tv = resolve(attr);
        if (tv == null) {
            return;
        }
        if (isColorLiteral(tv)) {
            // An inline color is wrapped in a ColorDrawable because setImageResource needs a
            // resource id.
            view.setImageDrawable(new android.graphics.drawable.ColorDrawable(tv.data));
        } else if (tv.resourceId != 0) {
            view.setImageResource(tv.resourceId);
        }
    }
}
