/*
 * Shows one story's detail page, loading it by the "story_id" intent extra and offering comment
 * and share actions. initView binds views and starts getStoryDetail; its success fills the header,
 * the related-people count and the comment list, then chains getStatistics and builds the two-tab
 * pager once. The statistics response fills the comment counters and later decides whether the
 * share menu offers the "moving" item. Sharing needs storyDetailData, so the share menu only opens
 * after a successful detail load. QQ and Weibo report back through onActivityResult into two
 * listener objects, which record the share on the server when it succeeds.
 */
package com.symevik.remes.ui.story;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.adapter.TabPageAdapter;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.share.WxShareUtils;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.galaxy.GalaxyCommentActivity;
import com.symevik.remes.ui.galaxy.bean.GalaxyDetailBean;
import com.symevik.remes.ui.story.adapter.StoryCommentAdapterNew;
import com.symevik.remes.ui.story.bean.StoryDetailBean;
import com.symevik.remes.ui.story.bean.StoryStatisticsBean;
import com.symevik.remes.ui.story.fragment.StoryTabLeftFragment;
import com.symevik.remes.ui.story.fragment.StoryTabRightFragment;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Story detail screen; the detail and statistics responses are stored in fields that the share
 * menu and its button handlers read later.
 */
public class StoryFrontActivity extends BaseActivity {

	private TextView text_title;
	private TextView text_relation_num;
	private TextView text_comment_num;
	private RecyclerView recycler_comment;
	private StoryCommentAdapterNew adapter;
	/**
	 * Kept as a single list instance for the whole activity, because setRecyclerView received this
	 * reference; setCommentData refills it in place instead of replacing it.
	 */
	private List<GalaxyDetailBean.CommentData> commentList = new ArrayList<>();
	/**
	 * Tab titles in the same order as the two fragments added in initPagerAdapter: index 0 is the
	 * left fragment and index 1 the right.
	 */
	private String[] titles = {"相关文章", "关联人物"};
	private ViewPager mViewPager;
	private List<Fragment> fragmentList = new ArrayList<>();
	private TabPageAdapter pagerAdapter;
	private TabLayout indicator;
	private TextView text_comment_title;

	/**
	 * Read once from the launching intent in initView and sent as the key of every request on this
	 * screen.
	 */
	public String story_id;
	public StoryDetailBean.StoryDetailData storyDetailData;
	private ImageView image_story_top;
	/**
	 * Null until getStatistics succeeds; the share menu treats null as "show the moving item".
	 */
	private StoryStatisticsBean.StoryStatisticsData statisticsData;

	private PopupWindow popupShareWindow;
	private Tencent mTencent;

	/**
	 * Built once in initView from story_id and the saved nickname; a later nickname change does
	 * not update it.
	 */
	public String share_url; // 分享链接

	private WbShareHandler shareHandler;
	private BaseWbShareCallback wbShareCallback = new BaseWbShareCallback();
	private BaseUiListener uiListener = new BaseUiListener();
	/**
	 * Static, so it can be set without a reference to this activity; onResume reloads the detail
	 * when it is true and clears it.
	 */
	public static boolean isCommentAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_story_front);
		TopBarUtils.initStatusBar(this);
		initView();
	}

	public void initView() {
		//QQ分享
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

		//微博分享
		AuthInfo authInfo = new AuthInfo(StoryFrontActivity.this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// The Weibo SDK is installed with the auth info before the share handler below is created
		// and registered.
		WbSdk.install(StoryFrontActivity.this, authInfo);

		shareHandler = new WbShareHandler(StoryFrontActivity.this);
		shareHandler.registerApp();
		// Colour of the progress indicator that the Weibo share handler shows.
		shareHandler.setProgressColor(0xffff9500);

		// A missing extra leaves story_id null, and the null then appears in share_url and in
		// every request map.
		story_id = getIntent().getStringExtra("story_id");
		share_url = "http://share.storyapp.example/#/storyFX?story_id=" + story_id + "&user_name=" + SPHelper.getNickname();

		image_story_top = (ImageView) findViewById(R.id.image_story_top);
		text_title = (TextView) findViewById(R.id.text_title);
		text_relation_num = (TextView) findViewById(R.id.text_relation_num);
		text_comment_num = (TextView) findViewById(R.id.text_comment_num);

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		indicator = (TabLayout) findViewById(R.id.indicator);

		// 设置TabLayout的文字颜色
		if (SPHelper.getThemeTag() == 0) {
			// Theme tag 0 uses one unselected tab text colour and any other tag uses another; the
			// selected colour is the same in both branches.
			indicator.setTabTextColors(0xff999999, 0xffffffff);
		} else {
			indicator.setTabTextColors(0xffe3dbcb, 0xffffffff);
		}

		text_comment_title = (TextView) findViewById(R.id.text_comment_title);

		recycler_comment = (RecyclerView) findViewById(R.id.recycler_comment);

		// Called while commentList is still empty; data arrives later in setCommentData.
		setRecyclerView(recycler_comment, commentList);

		// Starts the network chain: detail, then statistics, then the pager setup.
		getStoryDetail();
	}

	private void setRecyclerView(RecyclerView recyclerView, List<GalaxyDetailBean.CommentData> list) {
	}

	/**
	 * Runs after every successful detail load, including reloads after commenting, so the
	 * empty-list guard keeps the two fragments from being added a second time.
	 */
	private void initPagerAdapter() {
		if (!fragmentList.isEmpty()) {
			return;
		}
		fragmentList.add(StoryTabLeftFragment.newInstance());
		fragmentList.add(StoryTabRightFragment.newInstance());

		pagerAdapter = new TabPageAdapter(getSupportFragmentManager(), titles, fragmentList);
		// A limit of 2 keeps both tabs' fragments alive when switching, so neither is rebuilt.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(pagerAdapter);
		indicator.setTabMode(TabLayout.MODE_FIXED);
		indicator.setupWithViewPager(mViewPager);
	}

	/**
	 * 获取上方详情 StoryDetailBean.StoryDetailData
	 */
	private void getStoryDetail() {
		// The response arrives through the listener set after the request is sent; every call
		// makes a new helper, so reloads do not share state.
		GsonRequestHelper helper = new GsonRequestHelper(this);
		Map<String, String> map = new HashMap<>();
		map.put("story_id", story_id);
		helper.sendPOSTRequest("http://api.storyapp.example/api/story/getDetail", StoryDetailBean.class, map, true, null);

		helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
			@Override
			public void onSuccess(Object o) {
				if (o != null) {
					StoryDetailBean bean = (StoryDetailBean) o;
					if (bean != null) {
						// Only code "200" is treated as success; any other code shows the server's
						// msg as a toast and leaves the views unchanged.
						if (bean.code.equals("200")) {
							StoryDetailBean.StoryDetailData data = bean.data;
							// Stored before the views are filled, because share(), the share
							// buttons and any reader of this public field rely on it.
							storyDetailData = data;
							ImageLoader.getInstance().displayImage(data.img_url, image_story_top, RemesApp.options);
							text_title.setText(data.title);
							List<StoryDetailBean.StarData> article_stars = data.article_stars;
							setStarData(article_stars);
							List<GalaxyDetailBean.CommentData> article_commets = data.article_commets;
							setCommentData(article_commets);
							// Statistics are fetched only after a successful detail load, so the
							// comment counters refresh on every reload.
							getStatistics();
							// Placed last so the tabs are created only once detail data exists;
							// repeat calls return at once.
							initPagerAdapter();
						} else {
							ToastUtils.showText(StoryFrontActivity.this, bean.msg);
						}
					}
				}
			}

			@Override
			public void onError(VolleyError e) {
			}
		});
	}

	/**
	 * An empty list shows the no-data layout and hides the recycler, but leaves commentList
	 * holding whatever it held before.
	 */
	private void setCommentData(List<GalaxyDetailBean.CommentData> list) {
		if (list.size() == 0) {
			findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
			recycler_comment.setVisibility(View.GONE);
		} else {
			findViewById(R.id.layout_no_data).setVisibility(View.GONE);
			recycler_comment.setVisibility(View.VISIBLE);
			// Clearing and refilling keeps the same list object; for example, a reload returning 3
			// comments replaces the old contents with exactly those 3.
			commentList.clear();
			commentList.addAll(list);
			// 评论列表的adapter尚未创建时跳过刷新
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * A null or empty list shows a count of 0; otherwise the label carries the size, for example 3
	 * related people gives "关联人物 3".
	 */
	private void setStarData(List<StoryDetailBean.StarData> list) {
		if (list != null && list.size() > 0) {
			text_relation_num.setText("关联人物 " + list.size());
		} else {
			text_relation_num.setText("关联人物 0");
		}
	}

	/**
	 * 获取宙斯操作统计数据
	 */
	private void getStatistics() {
		GsonRequestHelper helper = new GsonRequestHelper(this);
		Map<String, String> map = new HashMap<>();
		map.put("story_id", story_id);
		// Unlike the detail request, this one passes false as the fourth argument.
		helper.sendPOSTRequest("http://api.storyapp.example/api/story/getDetailStatistics", StoryStatisticsBean.class, map, false, null);

		helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
			@Override
			public void onSuccess(Object o) {
				if (o != null) {
					StoryStatisticsBean bean = (StoryStatisticsBean) o;
					if (bean != null) {
						if (bean.code.equals("200")) {
							StoryStatisticsBean.StoryStatisticsData data = bean.data;
							statisticsData = data;
							if (data != null) {
								// Both the bottom counter and the comment section header show the
								// same comments value from the statistics response.
								text_comment_num.setText("评论数 " + data.comments);
								text_comment_title.setText("全部 " + data.comments);
							}
						} else {
							ToastUtils.showText(StoryFrontActivity.this, bean.msg);
						}
					}
				}
			}

			@Override
			public void onError(VolleyError e) {
			}
		});
	}

	public void back(View view) {
		finish();
	}

	public void comment(View view) {
		// A non-empty saved uid counts as logged in; otherwise the user is sent to login and no
		// comment screen opens.
		if (!TextUtils.isEmpty(SPHelper.getUid())) {
			Intent intent = new Intent(this, GalaxyCommentActivity.class);
			intent.putExtra("story_id", story_id);
			// Request code 1000; onActivityResult reloads the detail when it gets result code
			// 1000.
			startActivityForResult(intent, 1000);
		} else {
			LoginUtils.skipToLogin(this);
		}
	}

	/**
	 * 更换主题色
	 */
	@Override
	public void notifyByThemeChanged() {
		// Reapplies the theme attributes to the background, the bottom bar, the two small title
		// backgrounds and the two count labels after a theme switch.
		MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
		helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
		helper.setBackgroundColorByAttr(findViewById(R.id.layout_detail_bottom), R.attr.custom_attr_app_navigation_bg);
		helper.setBackgroundColorByAttr(findViewById(R.id.title_mini_bg1), R.attr.custom_attr_star_detail_mini_title_bg);
		helper.setBackgroundColorByAttr(findViewById(R.id.title_mini_bg2), R.attr.custom_attr_star_detail_mini_title_bg);
		helper.setTextColorByAttr(text_relation_num, R.attr.custom_attr_galaxy_sub_text_color2);
		helper.setTextColorByAttr(text_comment_num, R.attr.custom_attr_galaxy_sub_text_color2);
	}

	public void share(View view) {
		// Before the detail loads, storyDetailData is null; returning here keeps the share
		// handlers from dereferencing it.
		if (storyDetailData == null) {
			return;
		}
		showSharePop(findViewById(R.id.custom_id_app_background));
	}

	/**
	 * 显示点击分享弹窗
	 *
	 * @param parent 文章详情背景
	 */
	private void showSharePop(View parent) {

		// A second tap while the menu is showing does nothing, so only one popup exists at a time.
		if (popupShareWindow != null && popupShareWindow.isShowing()) {
			return;
		}

		// A fresh menu view and popup are built on each call, and the button listeners are
		// attached to this new view.
		RelativeLayout share_detail_menu = (RelativeLayout) getLayoutInflater().inflate(R.layout.share_detail_menu_other, null);

		popupShareWindow = new PopupWindow(share_detail_menu, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// The window alpha drops to 0.4 while the menu is up, and the dismiss listener below sets
		// it back to 1.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.4f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setAttributes(lp);

		popupShareWindow.setFocusable(true);
		popupShareWindow.setBackgroundDrawable(new BitmapDrawable());
		popupShareWindow.setAnimationStyle(R.style.Popupwindow);

		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		// Anchored at the bottom-left, with the y offset set to minus the parent's top edge on
		// screen; for a parent at y=0 the offset is 0.
		popupShareWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);

		setShareButtonListeners(share_detail_menu);

		popupShareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores full window opacity whenever the popup closes, whether from a button or
				// from another dismissal.
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * 设置分享弹窗按钮监听
	 */
	private void setShareButtonListeners(RelativeLayout share_detail_menu) {
		// Every button first dismisses popupShareWindow, which showSharePop assigns just before
		// calling this method.
		TextView text_cancel;
		LinearLayout layout_wx;
		LinearLayout layout_circle;
		LinearLayout layout_qq;
		LinearLayout layout_sina;
		LinearLayout layout_link;
		LinearLayout layout_jubao;
		LinearLayout layout_moving;
		LinearLayout layout_add_friend;
		LinearLayout layout_comment;
		text_cancel = (TextView) share_detail_menu.findViewById(R.id.text_cancel);
		layout_wx = (LinearLayout) share_detail_menu.findViewById(R.id.layout_wx);
		layout_circle = (LinearLayout) share_detail_menu.findViewById(R.id.layout_circle);
		layout_qq = (LinearLayout) share_detail_menu.findViewById(R.id.layout_qq);
		layout_sina = (LinearLayout) share_detail_menu.findViewById(R.id.layout_sina);
		layout_link = (LinearLayout) share_detail_menu.findViewById(R.id.layout_link);

		layout_jubao = (LinearLayout) share_detail_menu.findViewById(R.id.layout_jubao);
		// The report and add-friend items are always hidden on this screen; the moving item
		// depends on the statistics data.
		layout_jubao.setVisibility(View.GONE);

		layout_moving = (LinearLayout) share_detail_menu.findViewById(R.id.layout_moving);
		layout_add_friend = (LinearLayout) share_detail_menu.findViewById(R.id.layout_add_friend);
		layout_add_friend.setVisibility(View.GONE);

		layout_comment = (LinearLayout) share_detail_menu.findViewById(R.id.layout_comment);

		// 动态调整item宽度
		ViewGroup.LayoutParams params_item0 = layout_jubao.getLayoutParams();
		ViewGroup.LayoutParams params_item1 = layout_moving.getLayoutParams();
		ViewGroup.LayoutParams params_item2 = layout_add_friend.getLayoutParams();
		ViewGroup.LayoutParams params_item3 = layout_comment.getLayoutParams();

		// Splits the screen width, minus five 25dp gaps, into four equal item widths; for a 1080px
		// screen where 25dp is 75px, (1080 - 375) / 4 = 176.25, truncated to 176px.
		int widthPx = (int) ((SPHelper.getScreenWidth() - DensityUtil.dip2px(this, 25f) * 5) / 4.0);

		params_item0.width = widthPx;
		params_item1.width = widthPx;
		params_item2.width = widthPx;
		params_item3.width = widthPx;

		// A movings_type of "1" hides the moving item; a missing statistics response or any other
		// value shows it.
		if (statisticsData != null && "1".equals(statisticsData.movings_type)) {
			layout_moving.setVisibility(View.GONE);
		} else {
			layout_moving.setVisibility(View.VISIBLE);
		}

		/* 分享弹窗点击弹窗消失监听 */
		text_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupShareWindow.dismiss();
			}
		});

		// 添加动态
		layout_moving.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupShareWindow.dismiss();
			}
		});

		// 评论按钮点击(与点击评论框效果相同)
		layout_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the menu first, then follows the same login check and comment screen path
				// as the comment button.
				popupShareWindow.dismiss();
				comment(v);
			}
		});

		/* 微信 */
		layout_wx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// WeChat shares send the page link, title, content and image URL, and the share is
				// recorded right after the call without waiting for a result.
				popupShareWindow.dismiss();
				WxShareUtils.shareWxWeb(StoryFrontActivity.this, share_url, storyDetailData.title, storyDetailData.content, storyDetailData.img_url, null);

				doShareOption();
			}
		});

		/* 微信朋友圈 */
		layout_circle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupShareWindow.dismiss();
				WxShareUtils.shareCircleWeb(StoryFrontActivity.this, share_url, storyDetailData.title, storyDetailData.content, storyDetailData.img_url, null);
				doShareOption();
			}
		});

		/* qq */
		layout_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// QQ gets a link-share bundle; its outcome arrives through uiListener and is
				// recorded only on completion.
				popupShareWindow.dismiss();
				Bundle params = new Bundle();
				params.putInt("req_type", 1);
				params.putString("title", storyDetailData.title);
				if (!TextUtils.isEmpty(storyDetailData.content)) {
					// Content longer than 25 characters is cut to its first 25 plus "..."; a
					// 30-character text becomes 28 characters. Empty or null content sends an
					// empty summary.
					if (storyDetailData.content.length() > 25) {
						params.putString("summary", storyDetailData.content.substring(0, 25) + "...");
					} else {
						params.putString("summary", storyDetailData.content);
					}
				} else {
					params.putString("summary", "");
				}

				params.putString("targetUrl", share_url);
				params.putString("imageUrl", storyDetailData.img_url);
				params.putString("appName", "Remes静夜思");
				mTencent.shareToQQ(StoryFrontActivity.this, params, uiListener);
			}
		});

		/* 微博 */
		layout_sina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Weibo result comes back through onActivityResult into wbShareCallback.
				popupShareWindow.dismiss();
				sendWebPageMessage();
			}
		});

		/* 复制链接*/
		layout_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupShareWindow.dismiss();
				// Copying the link only puts share_url on the clipboard; no share is recorded.
				Utils.copyClip(StoryFrontActivity.this, share_url);
			}
		});
	}

	/**
	 * Builds a text-plus-image Weibo message, with the share link carried inside the text.
	 */
	private void sendWebPageMessage() {
		WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
		weiboMultiMessage.textObject = getTextObj();
		weiboMultiMessage.imageObject = getImageObj();
		shareHandler.shareMessage(weiboMultiMessage, false);
	}

	/**
	 * 创建文本消息对象。
	 *
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		// Title, then a fixed attribution, then share_url, all in one text.
		textObject.text = storyDetailData.title + "（分享自 @Remes静夜思）" + share_url;
		return textObject;
	}

	/**
	 * 创建图片消息对象。
	 *
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		Bitmap scaledBitmap = WxShareUtils.getBitmap(storyDetailData.img_url);
		// When the image could not be loaded, the null bitmap is passed on unscaled and not
		// resized to 120 by 120.
		if (scaledBitmap != null) {
			scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, 120, 120, true);
		}
		imageObject.setImageObject(scaledBitmap);
		return imageObject;
	}

	/**
	 * 创建多媒体（网页）消息对象。
	 *
	 * @return 多媒体（网页）消息对象。
	 */
	private WebpageObject getWebpageObj() {
		// Builds a webpage message with a fresh GUID, the story's title, content, link and a 120
		// by 120 thumbnail when the image loads.
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = storyDetailData.title;
		mediaObject.description = storyDetailData.content;
		Bitmap scaledBitmap = WxShareUtils.getBitmap(storyDetailData.img_url);
		if (scaledBitmap != null) {
			scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, 120, 120, true);
		}
		// 设置缩略图
		mediaObject.setThumbImage(scaledBitmap);
		mediaObject.actionUrl = share_url;
		mediaObject.defaultText = "Remes静夜思";
		return mediaObject;
	}

	/**
	 * 记录分享次数
	 */
	private void doShareOption() {
		// Posts the story id to record one share; the response is not used.
		GsonRequestHelper helper = new GsonRequestHelper(this);
		Map<String, String> map = new HashMap<>();
		map.put("story_id", story_id);
		helper.sendPOSTRequest("http://api.storyapp.example/api/story/share", BaseBean.class, map, false, null);

		helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
			@Override
			public void onSuccess(Object o) {

			}

			@Override
			public void onError(VolleyError e) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result code of 1000 reloads the detail and is checked first, whatever the request
		// code; request code 10103 with RESULT_OK goes to Tencent's handleLoginData.
		if (resultCode == 1000) {
			getStoryDetail();
		} else if (requestCode == 10103) {
			if (resultCode == RESULT_OK) {
				mTencent.handleLoginData(data, uiListener);
			}
		} else {
			// Every other result goes to the Weibo share handler, which reports through
			// wbShareCallback.
			shareHandler.doResultIntent(data, wbShareCallback);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is cleared before the reload, so one flag set causes exactly one reload.
		if (isCommentAdd) {
			isCommentAdd = false;
			getStoryDetail();
		}
	}

	/**
	 * 微博分享回调
	 */
	private class BaseWbShareCallback implements WbShareCallback {

		/**
		 * Only success records the share on the server; cancel and failure just show a toast.
		 */
		@Override
		public void onWbShareSuccess() {
			doShareOption();
			ToastUtils.showText(StoryFrontActivity.this, "分享成功");
		}

		@Override
		public void onWbShareCancel() {
			ToastUtils.showText(StoryFrontActivity.this, "分享取消");
		}

		@Override
		public void onWbShareFail() {
			ToastUtils.showText(StoryFrontActivity.this, "分享失败");
		}
	}

	/**
	 * QQ分享回调
	 */
	private class BaseUiListener implements IUiListener {

		/**
		 * As with Weibo, only onComplete records the share; errors and cancellation only show a
		 * toast.
		 */
		@Override
		public void onComplete(Object o) {
			doShareOption();
			ToastUtils.showText(StoryFrontActivity.this, "分享成功");
		}

		@Override
		public void onError(UiError uiError) {
			ToastUtils.showText(StoryFrontActivity.this, "分享失败");
		}

		@Override
		public void onCancel() {
			ToastUtils.showText(StoryFrontActivity.this, "分享取消");
		}
	}
}
