/*
 * Wraps one SharedPreferences file, named after the app's package, behind static typed getters and
 * setters for login data, first-run guide flags, theme, screen metrics and search history. init
 * builds the single instance and keeps it in a static field, and every accessor goes through
 * getInstance, which throws NullPointerException until init has run. Each setter writes through
 * one Editor that all setters share and commits it synchronously, so the value is on disk when the
 * setter returns. Getters fall back to a fixed default when a key is absent.
 */
package com.symevik.remes.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPHelper {

	/**
	 * These strings are the stored key names; renaming one makes its getter return the default
	 * instead of values saved under the old name.
	 */
	private static final String NICKNAME = "nickname";
	private static final String AVATAR = "avatar";

	private static final String PHONE = "phone";
	private static final String UID ="uid";
	private static final String MISSING_VALUE = "missing_value";
	private static final String LOGIN_USER_ID = "login_user_id";
	private static final String IDENTITY_STATUS = "identity_status";
	//密码
	private static final String PASSWORD = "password";
	//引导用户进入任务页的弹窗
	private static final String FIRST_ENTER = "first_enter_new";
	//第一次进入详情页
	private static final String FIRST_ENTER_DETAIL = "first_enter_detail";
	//第一次进入个人主页启动坐标引导
	private static final String FIRST_ENTER_PERSONAL = "first_enter_personal";
	//引导用户进行任务的弹窗
	private static final String FIRST_ENTER_TASK = "first_enter_task";
	//当前主题标识，默认为0
	private static final String THEME_TAG = "theme_tag";
	//是否完成开屏音乐
	private static final String START_SONG = "start_song";
	//是否已经签到
	private static final String CLOCKIN = "clockin";

	/**
	 * Screen width and height are stored as ints and read back as 0 until set.
	 */
	private static final String SCREEN_WIDTH ="screen_width";
	private static final String SCREEN_HEIGHT = "screen_height";
	//宽度变化比率
	private static final String scaleRate_W = "scaleRate_W";

	/**
	 * Like scaleRate_W, this is stored as a float and returned widened to double, giving 0 before
	 * any write.
	 */
	private static final String scaleRate = "scaleRate";
	//用户登录名
	private static final String USERNAME = "username";
	//客户唯一标识
	private static final String CLIENT_ID = "client_id";
	//设备id
	private static final String DEVICE_ID = "device_id";
	//历史搜索记录
	private static final String HISTORY_KEY_WORDS = "history_key_words";
	//历史问题线索搜索记录
	private static final String STORY_HISTORY_KEY_WORDS = "story_history_key_words";

	/**
	 * Set only by init; getInstance throws while it is still null.
	 */
	private static SPHelper helper;
	private SharedPreferences settings = null;
	/**
	 * One Editor created in the constructor and reused by every setter; each commit writes
	 * whatever puts are pending on it.
	 */
	private SharedPreferences.Editor editor;
	private Context ctx;
	private String sPrefsName;

	/**
	 * Private, so an instance can only come from init; MODE_PRIVATE keeps the file readable only
	 * by this app.
	 */
	private SPHelper(Context ctx) {
		this.ctx = ctx;
		// Because the file name is the package name, every instance built by repeated init calls
		// reads the same file.
		this.sPrefsName = this.ctx.getPackageName();
		this.settings = this.ctx.getSharedPreferences(sPrefsName,
				Context.MODE_PRIVATE);
		editor = settings.edit();
	}

	/**
	 * init default mode is :MODE_PRIVATE
	 *
	 * @param ctx
	 */
	public static void init(Context ctx) {
		// Calling init again replaces the instance and its editor, but committed values remain
		// since the file name does not change.
		SPHelper.helper = new SPHelper(ctx);
	}

	public static SPHelper getInstance() {
		if (helper == null) {
			throw new NullPointerException(
					"NOT INIT sphelper,please call init in app first");
		}
		return SPHelper.helper;
	}

	public static int getThemeTag() {
		return getInstance().settings.getInt(THEME_TAG, 0);
	}

	public static void setThemeTag(int value) {
		getInstance().editor.putInt(THEME_TAG, value);
		// commit() writes synchronously and its boolean result is not used; every setter below
		// follows this put-then-commit pattern on the same helper.
		getInstance().editor.commit();
	}

	public static String getDeviceId(){
		return getInstance().settings.getString(DEVICE_ID,"");
	}

	public static void setDeviceId(String value){
		getInstance().editor.putString(DEVICE_ID,value);
		getInstance().editor.commit();
	}

	/**
	 * Defaults to false, unlike the first-enter and start-song flags, which default to true.
	 */
	public static boolean getClockin() {
		return getInstance().settings.getBoolean(CLOCKIN, false);
	}

	public static void setClockin(boolean value) {
		getInstance().editor.putBoolean(CLOCKIN, value);
		getInstance().editor.commit();
	}

	public static boolean getFirstEnterDetail() {
		// Reads true until something stores false.
		return getInstance().settings.getBoolean(FIRST_ENTER_DETAIL, true);
	}

	public static void setFirstEnterDetail(boolean value) {
		getInstance().editor.putBoolean(FIRST_ENTER_DETAIL, value);
		getInstance().editor.commit();
	}

	public static boolean getFirstEnterPersonal() {
		return getInstance().settings.getBoolean(FIRST_ENTER_PERSONAL, true);
	}

	public static void setFirstEntePersonal(boolean value) {
		getInstance().editor.putBoolean(FIRST_ENTER_PERSONAL, value);
		getInstance().editor.commit();
	}

	public static boolean getFirstEnter() {
		return getInstance().settings.getBoolean(FIRST_ENTER, true);
	}

	public static void setFirstEnter(boolean value) {
		getInstance().editor.putBoolean(FIRST_ENTER, value);
		getInstance().editor.commit();
	}

	public static boolean getFirstEnterTask() {
		return getInstance().settings.getBoolean(FIRST_ENTER_TASK, true);
	}

	public static void setFirstEnterTask(boolean value) {
		getInstance().editor.putBoolean(FIRST_ENTER_TASK, value);
		getInstance().editor.commit();
	}

	public static boolean getStartSong() {
		return getInstance().settings.getBoolean(START_SONG, true);
	}

	public static void setStartSong(boolean value) {
		getInstance().editor.putBoolean(START_SONG, value);
		getInstance().editor.commit();
	}

	public static String getIdentityStatus(){
		return getInstance().settings.getString(IDENTITY_STATUS,"");
	}

	public static void setIdentityStatus(String i){
		getInstance().editor.putString(IDENTITY_STATUS,i);
		getInstance().editor.commit();
	}

	public static String getPhone() {
		return getInstance().settings.getString(PHONE, "");
	}

	public static void setPhone(String value) {
		getInstance().editor.putString(PHONE, value);
		getInstance().editor.commit();
	}
	/**
	 * UID, login user id, missing value, password and identity status are the five keys
	 * LoginUtils.loginAgain blanks to "" when a token expires.
	 */
	public static String getUid(){
		return getInstance().settings.getString(UID,"");
	}

	public static void setUid(String value){
		getInstance().editor.putString(UID,value);
		getInstance().editor.commit();
	}

	public static String getMissingValue(){
		return getInstance().settings.getString(MISSING_VALUE,"");
	}

	public static void setMissingValue(String value){
		getInstance().editor.putString(MISSING_VALUE,value);
		getInstance().editor.commit();
	}

	public static String getLoginUserId(){
		return getInstance().settings.getString(LOGIN_USER_ID,"");
	}

	public static void setLoginUserId(String value){
		getInstance().editor.putString(LOGIN_USER_ID,value);
		getInstance().editor.commit();
	}

	public static String getNickname(){
		return getInstance().settings.getString(NICKNAME,"");
	}

	public static void setNickname(String value){
		getInstance().editor.putString(NICKNAME,value);
		getInstance().editor.commit();
	}

	public static String getAvatar(){
		return getInstance().settings.getString(AVATAR,"");
	}

	public static void setAvatar(String value){
		getInstance().editor.putString(AVATAR,value);
		getInstance().editor.commit();
	}

	public static int getScreenWidth(){
		return getInstance().settings.getInt(SCREEN_WIDTH,0);
	}

	public static void setScreenWidth(int width){
		getInstance().editor.putInt(SCREEN_WIDTH,width);
		getInstance().editor.commit();
	}

	public static int getScreenHeight(){
		return getInstance().settings.getInt(SCREEN_HEIGHT,0);
	}

	public static void setScreenHeight(int height){
		getInstance().editor.putInt(SCREEN_HEIGHT,height);
		getInstance().editor.commit();
	}

	/**
	 * The float is widened to double on return, so 1.5f reads back as 1.5 but 0.1f reads back as
	 * 0.10000000149011612.
	 */
	public static double getScaleRate_W(){
		return getInstance().settings.getFloat(scaleRate_W,0);
	}

	public static void setScaleRate_W(float rate){
		getInstance().editor.putFloat(scaleRate_W,rate);
		getInstance().editor.commit();
	}

	public static double getScaleRate(){
		return getInstance().settings.getFloat(scaleRate,0);
	}

	public static void setScaleRate(float rate){
		getInstance().editor.putFloat(scaleRate,rate);
		getInstance().editor.commit();
	}

	public static String getUsername(){
		return getInstance().settings.getString(USERNAME,"");
	}

	public static void setUsername(String value){
		getInstance().editor.putString(USERNAME,value);
		getInstance().editor.commit();
	}
	public static String getPassword(){
		return getInstance().settings.getString(PASSWORD,"");
	}

	public static void setPassword(String value){
		getInstance().editor.putString(PASSWORD,value);
		getInstance().editor.commit();
	}

	public static String getClientId(){
		return getInstance().settings.getString(CLIENT_ID,"");
	}

	public static void setClientId(String value){
		getInstance().editor.putString(CLIENT_ID,value);
		getInstance().editor.commit();
	}

	/**
	 * The history is one plain string, stored and returned unchanged by this class.
	 */
	public static String getHistoryKeyWords(){
		return getInstance().settings.getString(HISTORY_KEY_WORDS,"");
	}

	public static void setHistoryKeyWords(String value){
		getInstance().editor.putString(HISTORY_KEY_WORDS,value);
		getInstance().editor.commit();
	}

	/**
	 * Kept under its own key, apart from HISTORY_KEY_WORDS.
	 */
	public static String getStoryHistoryKeyWords(){
		return getInstance().settings.getString(STORY_HISTORY_KEY_WORDS,"");
	}

	public static void setStoryHistoryKeyWords(String value){
		getInstance().editor.putString(STORY_HISTORY_KEY_WORDS,value);
		getInstance().editor.commit();
	}
}
