package com.symevik.remes.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.OnScrollListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.dialog.DeleteNoticeDialog;
import com.symevik.remes.dialog.DeleteNoticeDialog.OnDeleteClickListener;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.interfaces.OnTitleItemDeleteClickListener;
import com.symevik.remes.theme.fragments.BaseFragment2;
import com.symevik.remes.ui.friend.AddFriendActivity;
import com.symevik.remes.ui.friend.CreateGroupActivity;
import com.symevik.remes.ui.friend.FriendApplyListActivity;
import com.symevik.remes.ui.friend.GroupFlameActivity;
import com.symevik.remes.ui.friend.JoinGroupActivity;
import com.symevik.remes.ui.friend.MyGroupActivity;
import com.symevik.remes.ui.friend.SearchFriendActivity;
import com.symevik.remes.ui.friend.adapter.FriendTitleAdapter;
import com.symevik.remes.ui.friend.adapter.GroupAdapter;
import com.symevik.remes.ui.friend.adapter.LetterAdapter;
import com.symevik.remes.ui.friend.bean.FriendApplyNumberBean;
import com.symevik.remes.ui.friend.bean.FriendBean;
import com.symevik.remes.ui.friend.bean.FriendBean.FriendData;
import com.symevik.remes.ui.friend.bean.FriendBean.FriendTitleBean;
import com.symevik.remes.ui.friend.bean.GroupBean;
import com.symevik.remes.ui.friend.bean.GroupBean.GroupData;
import com.symevik.remes.ui.friend.bean.LetterBean;
import com.symevik.remes.utils.LetterComparator;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.symevik.remes.volley.GsonRequestHelper.OnResponseListener;
import com.nanchen.wavesidebar.FirstLetterUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * friend
 */
public class FriendFragment extends BaseFragment2 implements OnClickListener {
	private View fragmentView;
	private TextView text_friend_apply;
	private RelativeLayout layout_add_friend, layout_search_friend,
			layout_friend_apply;
	private LinearLayout layout_my_group;
	private RecyclerView recycler_group, recycler_title_friend, recycler_letter;
	private GroupAdapter adapter;
	/**
	 * itemList, friendTitleList and letterList back the three adapters. They are cleared and
	 * refilled in place and never reassigned, so the adapters keep seeing the same list objects.
	 */
	private List<GroupData> itemList = new ArrayList<GroupData>();
	private FriendTitleAdapter friendAdapter;
	private List<FriendTitleBean> friendTitleList = new ArrayList<FriendTitleBean>();
	private LetterAdapter letterAdapter;
	private List<LetterBean> letterList = new ArrayList<LetterBean>();
	private PopupWindow addPopupWindow;

	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_friend, container,
				false);

		initView();
		return fragmentView;
	}

	private void initView() {
		layout_my_group = (LinearLayout) fragmentView
				.findViewById(R.id.layout_my_group);
		layout_my_group.setOnClickListener(this);
		layout_add_friend = (RelativeLayout) fragmentView
				.findViewById(R.id.layout_add_friend);
		layout_add_friend.setOnClickListener(this);
		layout_search_friend = (RelativeLayout) fragmentView
				.findViewById(R.id.layout_search_friend);
		layout_search_friend.setOnClickListener(this);
		recycler_group = (RecyclerView) fragmentView
				.findViewById(R.id.recycler_group);
		setRecyclerView(recycler_group, itemList);

		layout_friend_apply = (RelativeLayout) fragmentView
				.findViewById(R.id.layout_friend_apply);
		layout_friend_apply.setOnClickListener(this);
		text_friend_apply = (TextView) fragmentView
				.findViewById(R.id.text_friend_apply);

		recycler_title_friend = (RecyclerView) fragmentView
				.findViewById(R.id.recycler_title_friend);
		// Keeps the letter index in step with manual scrolling of the friend list by highlighting
		// the letter whose index equals the first fully visible position.
		recycler_title_friend.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
											 int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
						.getLayoutManager();
				// The index is updated only once scrolling settles, so it is not redrawn on every
				// frame of a fling.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					int firstCompletelyVisiblePos = layoutManager
							.findFirstCompletelyVisibleItemPosition();
					// If no item is fully visible, the position is RecyclerView.NO_POSITION (-1)
					// and every letter ends up deselected.
					for (int i = 0; i < letterList.size(); i++) {
						LetterBean letterBean = letterList.get(i);
						if (i == firstCompletelyVisiblePos) {
							letterBean.isSelected = true;
						} else {
							letterBean.isSelected = false;
						}
					}
					letterAdapter.notifyDataSetChanged();
				}
			}
		});
		setFriendRecyclerView(recycler_title_friend, friendTitleList);

		recycler_letter = (RecyclerView) fragmentView
				.findViewById(R.id.recycler_letter);
		setLetterRecyclerView(recycler_letter, letterList);
	}

	private void setRecyclerView(RecyclerView recyclerView,
			final List<GroupData> itemList) {
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setNestedScrollingEnabled(false);
		adapter = new GroupAdapter(getActivity(), itemList);
		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				Intent intent = new Intent(getActivity(),
						GroupFlameActivity.class);
				// The tapped group's id is passed under "group_id", looked up in the same list the
				// adapter shows.
				intent.putExtra("group_id", itemList.get(position).id);
				startActivity(intent);
			}
		});
		recyclerView.setAdapter(adapter);
	}

	private void setFriendRecyclerView(RecyclerView recyclerView,
			List<FriendTitleBean> itemList) {
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				getActivity());
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setNestedScrollingEnabled(false);// 关闭滑动粘性
		friendAdapter = new FriendTitleAdapter(getActivity(), itemList);
		friendAdapter
				.setOnTitleItemDeleteClickListener(new OnTitleItemDeleteClickListener() {
					@Override
					public void onTitleItemDeleteClick(int parentPosition,
							int childPosition) {
						deleteFriend(parentPosition, childPosition);
					}
				});
		recyclerView.setAdapter(friendAdapter);

	}

	private void deleteFriend(int parentPosition, int childPosition) {
		// The entry is captured before the dialog opens, so confirming deletes the friend that was
		// tapped even if the lists are refilled meanwhile.
		final FriendData friendBean = friendTitleList.get(parentPosition).friendList
				.get(childPosition);
		String message = "确认删除亲友「" + friendBean.name + "」吗？";
		DeleteNoticeDialog dialog = new DeleteNoticeDialog(getActivity(),
				message, R.style.dialog);
		dialog.setOnDeleteClickListener(new OnDeleteClickListener() {
			@Override
			public void onDeleteClick() {
				doDeleteFriend(friendBean.id);
			}
		});
		// Only the dialog's own buttons close it; a stray outside tap does not dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void doDeleteFriend(String id) {
		final GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(
				getActivity());
		String url = "http://api.app.example/api/contact/familyDelete";
		Map<String, String> map = new HashMap<String, String>();
		map.put("family_user_id", id);
		gsonRequestHelper.sendPOSTRequest(url, GroupBean.class, map, false,
				null);
		gsonRequestHelper
				.setOnResponseListener(new OnResponseListener() {
					@Override
					public void onSuccess(Object response) {
						// After a delete only the friend list is refetched. Passing false skips
						// the unread apply count request.
						getFriendList(false);
					}

					@Override
					public void onError(VolleyError error) {
					}
				});
	}

	private void setLetterRecyclerView(RecyclerView recyclerView,
			List<LetterBean> itemList) {
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				getActivity());
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setNestedScrollingEnabled(false);// 关闭滑动粘性
		letterAdapter = new LetterAdapter(getActivity(), itemList);
		letterAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				selectLetter(position);
			}
		});
		recyclerView.setAdapter(letterAdapter);
	}

	/**
	 * Marks the tapped letter as the only selected one, then scrolls the friend list so that the
	 * matching section sits at the top.
	 */
	private void selectLetter(int position) {
		for (int i = 0; i < letterList.size(); i++) {
			LetterBean letterBean = letterList.get(i);
			if (i == position) {
				letterBean.isSelected = true;
			} else {
				letterBean.isSelected = false;
			}
		}
		letterAdapter.notifyDataSetChanged();
		// Section titles are unique because parseFriendList merges equal indexes, so stopping at
		// the first match is enough. A letter with no matching section leaves the scroll position
		// unchanged.
		for (int i = 0; i < friendTitleList.size(); i++) {
			FriendTitleBean bean = friendTitleList.get(i);
			String letter = bean.title;
			if (letter.equals(letterList.get(position).letter)) {
				LinearLayoutManager layoutManager = (LinearLayoutManager) recycler_title_friend
						.getLayoutManager();
				layoutManager.scrollToPositionWithOffset(i, 0);
				return;
			}
		}
	}

	/**
	 * Start of the refresh chain run on every resume: groups, then friends, then the unread apply
	 * count.
	 */
	private void getGroupList() {
		final GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(
				getActivity());
		String url = "http://api.app.example/api/contact/getGroupList";
		Map<String, String> map = new HashMap<String, String>();
		// Everything is requested in one call of up to 1000 entries, and no further pages are
		// fetched.
		map.put("offset", "1");
		map.put("limit", "1000");
		gsonRequestHelper.sendPOSTRequest(url, GroupBean.class, map, false,
				null);
		gsonRequestHelper
				.setOnResponseListener(new OnResponseListener() {
					@Override
					public void onSuccess(Object response) {
						// The friend list is fetched on any successful response, before the group
						// result is checked, so friends still load when the group call returns an
						// error code.
						getFriendList(true);
						if (response != null) {
							GroupBean result = (GroupBean) response;
							if (result != null) {
								if (result.code.equals("200")) {
									List<GroupData> list = result.data;
									itemList.clear();
									itemList.addAll(list);
									adapter.notifyDataSetChanged();
								} else if (result.code.equals("600")) {
									LoginUtils.loginAgain(getActivity());
								} else {
									ToastUtils.showText(getActivity(),
											result.msg);
								}
							}
						}
					}

					@Override
					public void onError(VolleyError error) {
					}
				});
	}

	/**
	 * Fetches friends, groups them into lettered sections and rebuilds the letter index.
	 * isGetApplyInfo chains the unread apply count request after a success.
	 */
	private void getFriendList(final boolean isGetApplyInfo) {
		final GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(
				getActivity());
		String url = "http://api.app.example/api/contact/getFamilyList";
		Map<String, String> map = new HashMap<String, String>();
		map.put("offset", "1");
		map.put("limit", "1000");
		gsonRequestHelper.sendPOSTRequest(url, FriendBean.class, map, false,
				null);
		gsonRequestHelper
				.setOnResponseListener(new OnResponseListener() {
					@Override
					public void onSuccess(Object response) {
						if (isGetApplyInfo) {
							getFriendApplyNumber();
						}
						if (response != null) {
							FriendBean result = (FriendBean) response;
							if (result != null) {
								if (result.code.equals("200")) {
									List<FriendData> list = result.data;
									// Each friend's index is the first letter of its name, and
									// sections are grouped by this index.
									for (FriendData bean : list) {
										bean.index = FirstLetterUtil
												.getFirstLetter(bean.name);
									}
									// Section order follows the first appearance of each index in
									// this sorted list.
									Collections.sort(list,
											new LetterComparator());
									List<FriendTitleBean> titleList = parseFriendList(list);

									if (titleList.size() > 0) {
										friendTitleList
												.clear();
										friendTitleList
												.addAll(titleList);
										friendAdapter
												.notifyDataSetChanged();

										// letterList is rebuilt one to one from the sections, so
										// letter i always names section i. The first letter starts
										// out selected.
										letterList.clear();
										for (int i = 0; i < titleList
												.size(); i++) {
											FriendTitleBean bean = titleList
													.get(i);
											LetterBean letterBean = new LetterBean();
											if (i == 0) {
												letterBean.isSelected = true;
											} else {
												letterBean.isSelected = false;
											}
											letterBean.letter = bean.title;
											letterList.add(letterBean);
										}
										letterAdapter.notifyDataSetChanged();
									} else {
										friendTitleList.clear();
										friendAdapter.notifyDataSetChanged();

										letterList.clear();
										letterAdapter.notifyDataSetChanged();
									}
								} else {
									ToastUtils.showText(getActivity(),
											result.msg);
								}
							}
						}
					}

					@Override
					public void onError(VolleyError error) {
					}
				});
	}

	/**
	 * Groups friends by index in order of first appearance. For example, indexes A, A, B, A give
	 * [A: 3 friends, B: 1 friend]; equal indexes merge even when they are not adjacent.
	 */
	private List<FriendTitleBean> parseFriendList(List<FriendData> list) {
		List<FriendTitleBean> friendTitleBeans = new ArrayList<FriendTitleBean>();
		for (FriendData bean : list) {
			if (isHasSameLetter(friendTitleBeans, bean)) {
				// This call is never null because isHasSameLetter has just found a section with
				// this index.
				List<FriendData> childList = getFriendInLetter(
						friendTitleBeans, bean);
				childList.add(bean);
			} else {
				FriendTitleBean friendTitleBean = new FriendTitleBean();
				friendTitleBean.title = bean.index;
				List<FriendData> childList = new ArrayList<FriendData>();
				childList.add(bean);
				friendTitleBean.friendList = childList;
				friendTitleBeans.add(friendTitleBean);
			}
		}
		return friendTitleBeans;
	}

	private boolean isHasSameLetter(List<FriendTitleBean> list, FriendData bean) {
		for (FriendTitleBean titleBean : list) {
			String letter = titleBean.title;
			if (letter.equals(bean.index)) {
				return true;
			}
		}
		return false;
	}

	private List<FriendData> getFriendInLetter(List<FriendTitleBean> list,
			FriendData bean) {
		for (FriendTitleBean titleBean : list) {
			String letter = titleBean.title;
			if (letter.equals(bean.index)) {
				return titleBean.friendList;
			}
		}
		return null;
	}

	@Override
	public void notifyByThemeChanged() {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_add_friend:
			addFriend();
			break;
		case R.id.layout_friend_apply:
			friendApply();
			break;
		case R.id.layout_my_group:
			myGroup();
			break;
		case R.id.layout_search_friend:
			searchFriend();
			break;
		}
	}

	/**
	 * 我的群组
	 */
	private void myGroup() {
		Intent intent = new Intent(getActivity(), MyGroupActivity.class);
		intent.putExtra("flag", 0);
		startActivity(intent);
	}

	/**
	 * 申请亲友
	 */
	private void friendApply() {
		startActivity(new Intent(getActivity(), FriendApplyListActivity.class));
	}

	/**
	 * 搜索亲友
	 */
	private void searchFriend() {
		startActivity(new Intent(getActivity(), SearchFriendActivity.class));
	}

	/**
	 * 添加
	 */
	private void addFriend() {
		showAddFriendPop(layout_add_friend);
	}

	/**
	 * 添加菜单
	 * 
	 * @param view
	 */
	private void showAddFriendPop(View view) {
		// Tapping again while the menu is showing does nothing, so menus are never stacked.
		if (addPopupWindow != null && addPopupWindow.isShowing()) {
			return;
		}
		RelativeLayout contentView;
		contentView = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.pop_add_friend, null);
		addPopupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable popup with a background drawable can be dismissed by touching outside it or
		// by pressing back.
		addPopupWindow.setFocusable(true);
		addPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		addPopupWindow.showAsDropDown(view, 0, 0, 5);
		setAddButtonListeners(contentView);
	}

	/**
	 * 添加菜单监听
	 */
	private void setAddButtonListeners(RelativeLayout contentView) {
		LinearLayout addFriendLayout = (LinearLayout) contentView
				.findViewById(R.id.layout_add_friend);
		LinearLayout createGroupLayout = (LinearLayout) contentView
				.findViewById(R.id.layout_create_group);
		LinearLayout addGroupLayout = (LinearLayout) contentView
				.findViewById(R.id.layout_add_group);
		LinearLayout addFriendBgLayout = (LinearLayout) contentView
				.findViewById(R.id.layout_add_friend_bg);
		// Theme tag 0 and tag 1 each choose a background. Any other value keeps the background
		// from the layout.
		if (SPHelper.getThemeTag() == 0) {
			addFriendBgLayout.setBackgroundResource(R.mipmap.add_friend_bg);
		} else if (SPHelper.getThemeTag() == 1) {
			addFriendBgLayout.setBackgroundResource(R.mipmap.add_friend_bg_warm);
		}
		addFriendLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed first, so it is not left open over the fragment when the
				// user returns from the next screen.
				addPopupWindow.dismiss();
				Intent intent = new Intent(getActivity(),
						AddFriendActivity.class);
				startActivity(intent);
			}
		});
		createGroupLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addPopupWindow.dismiss();
				Intent intent = new Intent(getActivity(),
						CreateGroupActivity.class);
				startActivity(intent);
			}
		});
		addGroupLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addPopupWindow.dismiss();
				Intent intent = new Intent(getActivity(),
						JoinGroupActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume can run before the view exists; the arrow icon is themed only once it does.
		if (fragmentView != null) {
			if (SPHelper.getThemeTag() == 0) {
				ImageView img_index_arrow = (ImageView) fragmentView
						.findViewById(R.id.friend_index_arrow);
				img_index_arrow.setImageResource(R.mipmap.arrow_gray_right);
			} else if (SPHelper.getThemeTag() == 1) {
				ImageView img_index_arrow = (ImageView) fragmentView
						.findViewById(R.id.friend_index_arrow);
				img_index_arrow
						.setImageResource(R.mipmap.arrow_gray_right_warm);
			}
		}
		// Lists are reloaded on every resume, which picks up changes made in the screens this
		// fragment opens.
		getGroupList();
	}

	private void getFriendApplyNumber() {
		final GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(
				getActivity());
		String url = "http://api.app.example/api/contact/familyApplyUnReadCount";
		Map<String, String> map = new HashMap<String, String>();
		gsonRequestHelper.sendPOSTRequest(url,
				FriendApplyNumberBean.class, map, false, null);
		gsonRequestHelper
				.setOnResponseListener(new OnResponseListener() {
					@Override
					public void onSuccess(Object response) {
						if (response != null) {
							FriendApplyNumberBean result = (FriendApplyNumberBean) response;
							if (result != null) {
								if (result.code.equals("200")) {
									String unReadCount = result.data.unReadCount;
									// The badge is hidden only when the count is exactly "0". Any
									// other string is shown as received.
									if (unReadCount.equals("0")) {
										text_friend_apply
												.setVisibility(View.GONE);
									} else {
										text_friend_apply
												.setVisibility(View.VISIBLE);
										text_friend_apply.setText(unReadCount);
									}
								}
							}
						}
					}

					@Override
					public void onError(VolleyError error) {
					}
				});
	}
}
