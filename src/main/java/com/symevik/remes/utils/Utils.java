/*
 * Collects small helpers used across the app: random indices, app version lookup, number
 * formatting for counts, masking of phone and ID numbers, soft keyboard control, clipboard copy
 * and bitmap conversion. The methods share no state except one Random instance, and each can be
 * called on its own.
 */
package com.symevik.remes.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;

/**
 * 常用工具方法
 */
public class Utils {

    /**
     * One generator is shared by both random helpers.
     */
    private static final Random RANDOM = new Random();

    /**
     * 0..12 的随机数（每日一言的下标）
     */
    public static int getRandom13() {
        // nextInt(13) excludes 13, giving 0 to 12 inclusive.
        return RANDOM.nextInt(13);
    }

    /**
     * 0..4 的随机数（背景视频的下标）
     */
    public static int getRandomFive() {
        return RANDOM.nextInt(5);
    }

    /**
     * Returns null when the package manager does not find the app's own package name; the two
     * version getters turn that into an empty string.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 版本号
     */
    public static String getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    /**
     * 版本名称
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 数字按千分位显示，如 12345 -> 12,345；不是数字时原样返回
     */
    public static String num2thousand(String num) {
        if (TextUtils.isEmpty(num)) {
            return "0";
        }
        try {
            // The pattern groups by thousands and keeps up to two decimals without trailing zeros:
            // "12345.5" gives "12,345.5" and " 1000 " gives "1,000". Input that BigDecimal cannot
            // parse is returned untrimmed, exactly as given.
            return new DecimalFormat("#,##0.##").format(new BigDecimal(num.trim()));
        } catch (NumberFormatException e) {
            return num;
        }
    }

    /**
     * 一万及以上按“万”显示（保留两位小数），如 123456 -> 12.35万；不是数字时原样返回
     */
    public static String num2TenThousand(String num) {
        if (TextUtils.isEmpty(num)) {
            return "0";
        }
        try {
            BigDecimal value = new BigDecimal(num.trim());
            // Values below 10000, including every negative value, are returned as plain numbers
            // with trailing zeros stripped; for example, "9000.50" gives "9000.5".
            if (value.compareTo(new BigDecimal(10000)) < 0) {
                return value.stripTrailingZeros().toPlainString();
            }
            // Example: 123456 / 10000 = 12.3456, rounded half up to 12.35, giving "12.35万"; 20000
            // gives 2.00, stripped to "2万".
            BigDecimal wan = value.divide(new BigDecimal(10000), 2, RoundingMode.HALF_UP);
            return wan.stripTrailingZeros().toPlainString() + "万";
        } catch (NumberFormatException e) {
            return num;
        }
    }

    /**
     * 保留两位小数
     */
    public static String formatTwo(float value) {
        // The output always has two decimals; for example, 3.5f gives "3.50".
        return new DecimalFormat("0.00").format(value);
    }

    /**
     * 隐藏手机号中间四位，如 138****1234
     */
    public static String hidePhoneNum(String phone) {
        // Strings shorter than 7 characters are returned unchanged. Otherwise the first 3 and last
        // 4 characters are kept, with exactly four stars between them whatever the middle length.
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * 隐藏身份证号，只显示前三位与后四位
     */
    public static String hideId(String id) {
        // Inputs shorter than 8 characters are returned unchanged. Otherwise each middle character
        // becomes one star, so an 18-character ID becomes 3 characters, 11 stars and 4 characters.
        if (id == null || id.length() < 8) {
            return id;
        }
        StringBuilder sb = new StringBuilder(id.substring(0, 3));
        for (int i = 3; i < id.length() - 4; i++) {
            sb.append('*');
        }
        sb.append(id.substring(id.length() - 4));
        return sb.toString();
    }

    /**
     * 让控件获得焦点并弹出软键盘
     */
    public static void showSoftInputFromWindow(Activity activity, View view) {
        if (view == null) {
            return;
        }
        // The view is made focusable before requesting focus, so views that are not focusable by
        // default can still take input. The window mode and the showSoftInput call both ask for
        // the keyboard to appear.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 收起软键盘
     */
    public static void hideSoftKeyBoard(Context context, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding goes through the view's window token, so any view in the same window works,
            // not only the focused one.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 收起一组输入框的软键盘
     */
    public static void hideSoftKeyBoard(Context context, List<View> views) {
        // Null entries in the list are skipped by the single-view overload.
        if (views == null) {
            return;
        }
        for (View view : views) {
            hideSoftKeyBoard(context, view);
        }
    }

    /**
     * 复制到剪贴板
     */
    public static void copyClip(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // Null text is copied as an empty string, and the toast appears only when the
            // clipboard service was obtained.
            cm.setPrimaryClip(ClipData.newPlainText("remes", text == null ? "" : text));
            ToastUtils.showText(context, "已复制到剪贴板");
        }
    }

    /**
     * Bitmap 转为 PNG 字节数组
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling waits until compress has finished, because a recycled bitmap can no longer be
        // compressed.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * 把控件画成 Bitmap（控件需已测量布局）
     */
    public static Bitmap createViewBitmap(View view) {
        // createBitmap rejects zero sizes, so an unmeasured view yields a 1x1 bitmap instead of an
        // exception.
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
