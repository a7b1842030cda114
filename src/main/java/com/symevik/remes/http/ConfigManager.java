/*
 * Holds static state shared between screens: bundled background video URIs, the music list, an
 * auth code, the refresh colour, memoir backgrounds with their text styles, the current candle and
 * flower state, the chosen place and the recording directory. Every field is a plain static, so
 * values last only while the process lives and any screen may overwrite them.
 */
package com.symevik.remes.http;

import android.graphics.Color;
import android.os.Environment;

import com.symevik.remes.R;
import com.symevik.remes.bean.BgmBean;
import com.symevik.remes.ui.galaxy.bean.TipBean;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide settings and values shared between screens
 */
public class ConfigManager {
    // 开屏背景视频
    public static final String[] VIDEO_BG_ARR = {
            "android.resource://com.symevik.remes/" + R.raw.video_bg_1,
            "android.resource://com.symevik.remes/" + R.raw.video_bg_2,
            "android.resource://com.symevik.remes/" + R.raw.video_bg_3,
            "android.resource://com.symevik.remes/" + R.raw.video_bg_4,
            "android.resource://com.symevik.remes/" + R.raw.video_bg_5};
    // 背景音乐列表
    public static List<BgmBean.BgmData> bmgList = new ArrayList<>();
    // 微信授权code
    public static String WxAuthCode;
    // 下拉刷新颜色
    public static int refreshColor = Color.parseColor("#C9A063");
    // 实名认证间隔
    public static long VerifyInterval = 0;
    // 回忆录背景，及各背景上的文字样式（1白字）
    public static int[] MEMORY_BG_ARR = {R.mipmap.app_background_blue, R.mipmap.app_background_warm};
    /**
     * Index-aligned with MEMORY_BG_ARR: entry i gives the text style for background i, so a new
     * background needs a matching entry here.
     */
    public static int[] MEMORY_TEXT_STYLE = {1, 1};
    /**
     * Index into both arrays above; it must stay below their length, 2 with the current entries.
     */
    public static int MEMORY_SELECT_BG_INDEX = 0;
    // 当前火花的蜡烛、鲜花状态
    public static String candles;
    /**
     * Stored as strings, like candles and flowers; no conversion happens in this class.
     */
    public static String candles_type;
    public static String flowers;
    public static String flowers_type;
    // 选择的地点
    public static TipBean tipBean;
    // 录音文件目录（EditDiaryActivity 把录音写在外部存储的 audio 目录）
    public static String mRecordPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/audio/";
}
