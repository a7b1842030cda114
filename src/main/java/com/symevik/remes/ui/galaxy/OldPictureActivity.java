/*
 * Shows one star's album as a two-column picture grid, fetched 20 items per page by POST and
 * appended to a list that the adapter displays. Pull-to-refresh, a detail screen reporting a
 * change, a finished upload and a confirmed delete all go through reset(), which clears the list,
 * rewinds the page counter to 1 and fetches again. Edit mode sets every item's isEditable flag, so
 * a tap toggles isChecked instead of opening the detail screen; delete sends the checked ids as a
 * JSON array. Uploads need the storage and camera permissions, then a popup to choose camera or
 * gallery; onActivityResult saves the picked image as a PNG and posts it as multipart form data.
 */
package com.symevik.remes.ui.galaxy;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.dialog.DeleteNoticeDialog;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.galaxy.adapter.OldPictureAdapter;
import com.symevik.remes.ui.galaxy.bean.OldPictureBean;
import com.symevik.remes.ui.galaxy.bean.UploadImageBeanNew;
import com.symevik.remes.utils.PhotoUtils;
import com.symevik.remes.utils.PictureUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;

public class OldPictureActivity extends BaseActivity {

	private RelativeLayout layout_title;
	private RelativeLayout layout_edit_title;
	private TextView text_upload_pic;
	private RelativeLayout layout_edit;
	private TextView text_select_pic_number;
	private SuperSwipeRefreshLayout refreshLayout;
	private RecyclerView recycler_picture;
	private OldPictureAdapter adapter;
	/**
	 * The same list object is passed to the adapter in setRecyclerView, so each change made here
	 * is followed by a notify call on the adapter.
	 */
	private ArrayList<OldPictureBean.OldPictureData> pictureList = new ArrayList<>();

	/**
	 * A page number, not an item offset: it starts at 1 and grows by one after each page the
	 * server answers with code 200, so the third request asks for page 3 with limit 20.
	 */
	private int offset = 1; //请求的页数
	private int limit = 20; //每页的数量
	/**
	 * Set when a page comes back shorter than limit. With 45 items the pages hold 20, 20 and 5, so
	 * the flag turns true after the third page; with exactly 40 items a fourth request returns 0
	 * items and sets it then.
	 */
	private boolean isHasLoadedAll = false; //是否已经加载完全部数据

	private String star_id;
	private String role_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_old_picture);
		TopBarUtils.initStatusBar(this);
		initView();
	}

	public void initView(){
		// role_type is read with equals() below and in reset(), so the launching intent must
		// supply it or this activity fails on a null.
		star_id = getIntent().getStringExtra("star_id");
		role_type = getIntent().getStringExtra("role_type");

		layout_title = (RelativeLayout)findViewById(R.id.layout_title);
		layout_edit_title = (RelativeLayout)findViewById(R.id.layout_edit_title);
		text_upload_pic = (TextView)findViewById(R.id.text_upload_pic);
		layout_edit = (RelativeLayout)findViewById(R.id.layout_edit);
		text_select_pic_number = (TextView)findViewById(R.id.text_select_pic_number);

		//根据用户类型，显示不同的UI
		if (role_type.equals("3")){
			text_upload_pic.setVisibility(View.GONE);
		}else {
			text_upload_pic.setVisibility(View.VISIBLE);
		}
		if(role_type.equals("1")){
			layout_edit.setVisibility(View.VISIBLE);
		}else {
			layout_edit.setVisibility(View.GONE);
		}

		//刷新
		refreshLayout = (SuperSwipeRefreshLayout)findViewById(R.id.refresh);
		refreshLayout.setDefaultCircleProgressColor(ConfigManager.refreshColor);
		refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
			@Override
			public void onPullEnable(boolean enable) {

			}

			@Override
			public void onPullDistance(int distance) {

			}

			@Override
			public void onRefresh() {
				// A pull refresh does not fetch the next page; it restarts from page 1 through
				// reset().
				reset();
			}
		});
		refreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
			@Override
			public void onPushDistance(int distance) {

			}

			@Override
			public void onPushEnable(boolean enable) {

			}

			@Override
			public void onLoadMore() {
				// Once a short page has arrived, load-more only stops its spinner and shows a
				// toast instead of sending another request.
				if(!isHasLoadedAll){
					getOldPicture(true);
				}else {
					refreshLayout.setLoadMore(false);
					ToastUtils.showText(OldPictureActivity.this,"列表已全部加载完");
				}
			}
		});

		//照片列表
		recycler_picture = (RecyclerView)findViewById(R.id.recycler_picture);
		// The adapter must exist before the first fetch, because the response callback calls
		// adapter.notifyDataSetChanged().
		setRecyclerView(recycler_picture, pictureList);

		//首次获取旧照片数据
		getOldPicture(true);
	}

	/**
	 * Also leaves edit mode: the normal title comes back and the upload entry follows the same
	 * role rule as initView().
	 */
	private void reset(){
		//根据用户类型，显示不同的UI
		if (role_type.equals("3")){
			text_upload_pic.setVisibility(View.GONE);
		}else {
			text_upload_pic.setVisibility(View.VISIBLE);
		}
		layout_title.setVisibility(View.VISIBLE);
		layout_edit_title.setVisibility(View.GONE);

		pictureList.clear();
		// The grid is emptied at once, before the new first page arrives.
		adapter.notifyDataSetChanged();
		isHasLoadedAll = false;
		offset = 1;
		getOldPicture(false);
	}

	private void setRecyclerView(RecyclerView recyclerView, List<OldPictureBean.OldPictureData> list){
		recyclerView.setHasFixedSize(true);
		// Two vertical columns; GAP_HANDLING_NONE stops the layout manager from moving items to
		// fill gaps left by uneven heights.
		StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, OrientationHelper.VERTICAL);
		layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setNestedScrollingEnabled(false);
		adapter = new OldPictureAdapter(this, list);
		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				selectPic(position);
			}
		});
		recyclerView.setAdapter(adapter);
	}

	/**
	 * In edit mode a tap toggles the item's check mark and refreshes the counter; otherwise it
	 * opens the detail screen with the whole list and the tapped index.
	 */
	private void selectPic(int position){
		OldPictureBean.OldPictureData oldPictureData = pictureList.get(position);
		if(oldPictureData.isEditable){
			oldPictureData.isChecked = !oldPictureData.isChecked;
			adapter.notifyItemChanged(position);
			text_select_pic_number.setText("已选中 "+getSelectedPicNumber()+" 张照");
		}else {
			Intent intent = new Intent(this, OldPictureDetailActivity.class);
			intent.putExtra("imageList", pictureList);
			intent.putExtra("position", position);
			intent.putExtra("role_type", role_type);
			// The detail screen reports a change by finishing with result code 1000, which
			// onActivityResult turns into reset().
			startActivityForResult(intent, 1000);
		}
	}

	/**
	 * Counts checked items by walking the whole list on each call, so the counter always matches
	 * the flags.
	 */
	private int getSelectedPicNumber(){
		int number = 0;
		for (OldPictureBean.OldPictureData oldPictureData : pictureList){
			if(oldPictureData.isChecked){
				number++;
			}
		}
		return number;
	}

	//返回
	public void back(View v){
		finish();
	}

	//点击编辑进入管理状态
	public void edit(View v){
		// Swaps to the edit title bar, hides upload, and clears every check mark so the counter
		// starts at 0.
		layout_title.setVisibility(View.GONE);
		layout_edit_title.setVisibility(View.VISIBLE);
		text_select_pic_number.setText("已选中 "+getSelectedPicNumber()+" 张照");
		text_upload_pic.setVisibility(View.GONE);
		for (OldPictureBean.OldPictureData oldPictureData : pictureList){
			oldPictureData.isEditable = true;
			oldPictureData.isChecked = false;
		}
		adapter.notifyDataSetChanged();
	}

	//管理状态->取消
	public void cancel(View v){
		// Leaves edit mode and clears the flags, so taps open the detail screen again.
		layout_title.setVisibility(View.VISIBLE);
		layout_edit_title.setVisibility(View.GONE);
		text_upload_pic.setVisibility(View.VISIBLE);
		for (OldPictureBean.OldPictureData oldPictureData : pictureList){
			oldPictureData.isEditable = false;
			oldPictureData.isChecked = false;
		}
		adapter.notifyDataSetChanged();
	}

	//管理状态->删除
	public void delete(View v){
		// The selection is copied into its own list before the dialog opens; the ids are only
		// encoded when the user confirms.
		List<OldPictureBean.OldPictureData> pictureSelectedList = getSelectedPic();
		if(pictureSelectedList.size() == 0){
			ToastUtils.showText(this,"请选择要删除的图片");
			return;
		}

		String message = "确认删除这"+getSelectedPicNumber()+"张图片吗？";
		DeleteNoticeDialog dialog = new DeleteNoticeDialog(this, message, R.style.dialog);
		dialog.setOnDeleteClickListener(new DeleteNoticeDialog.OnDeleteClickListener() {
			@Override
			public void onDeleteClick() {
				String album_id = getImageJson(pictureSelectedList);
				doDeletePic(album_id);
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Puts each item's id into a JSON array in list order, so two selected items give a
	 * two-element array string that is sent as album_id.
	 */
	private String getImageJson(List<OldPictureBean.OldPictureData> list){
		JSONArray jsonArray = new JSONArray();
		for (int i=0;i<list.size();i++){
			jsonArray.put(list.get(i).id);
		}
		return jsonArray.toString();
	}

	private List<OldPictureBean.OldPictureData> getSelectedPic(){
		List<OldPictureBean.OldPictureData> list = new ArrayList<>();
		for (OldPictureBean.OldPictureData oldPictureData : pictureList){
			if(oldPictureData.isChecked){
				list.add(oldPictureData);
			}
		}
		return list;
	}

	/**
	 * Requests the page given by offset; on success the items are appended, the end-of-list flag
	 * and page counter updated, both spinners stopped and the empty view toggled.
	 */
	private void getOldPicture(boolean isCancel){
		GsonRequestHelper helper = new GsonRequestHelper(this);
		Map<String, String> params = new HashMap<>();
		params.put("star_id", star_id);
		params.put("offset", offset+"");
		params.put("limit", limit+"");

		helper.sendPOSTRequest("https://album-host.example/api/galaxy/getAlbum", OldPictureBean.class,
				params, isCancel,null);

		helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
			@Override
			public void onError(VolleyError error) {
				// A network error only stops the spinners; offset is not advanced, so the next
				// load-more asks for the same page again.
				refreshLayout.setRefreshing(false);
				refreshLayout.setLoadMore(false);
			}

			@Override
			public void onSuccess(Object response) {
				if(response!=null){
					OldPictureBean oldPictureBean = (OldPictureBean)response;
					if(oldPictureBean!=null){
						if(oldPictureBean.code.equals("200")){
							List<OldPictureBean.OldPictureData> list = oldPictureBean.data;
							// A full page means more may follow; any shorter page, including an
							// empty one, marks the end.
							if(list.size()==limit){
								isHasLoadedAll = false;
							}else {
								isHasLoadedAll = true; //加载完全部数据
								refreshLayout.setLoadMore(false);
							}
							pictureList.addAll(list);
							adapter.notifyDataSetChanged();
							offset++;

							refreshLayout.setRefreshing(false);
							refreshLayout.setLoadMore(false);

							// The empty view is decided by the whole accumulated list, not the
							// last page, so only an empty first page shows it.
							if(pictureList.size()==0){
								findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
								refreshLayout.setVisibility(View.GONE);
							}else {
								findViewById(R.id.layout_no_data).setVisibility(View.GONE);
								refreshLayout.setVisibility(View.VISIBLE);
							}
						}else {
							// A non-200 answer shows the server's msg and leaves the list and
							// offset unchanged.
							ToastUtils.showText(OldPictureActivity.this,oldPictureBean.msg);
							refreshLayout.setRefreshing(false);
							refreshLayout.setLoadMore(false);
						}
					}else {
						refreshLayout.setRefreshing(false);
						refreshLayout.setLoadMore(false);
					}
				}
			}
		});
	}

	/**
	 * 上传新照片
	 */
	public void uploadPic(View v){
		selectPictures();
	}

	public void selectPictures(){
		// requestEach emits once per permission, so when both are granted accept runs twice; the
		// isShowing guard in showAvatarWindow keeps a second popup from opening.
		RxPermissions rxPermissions = new RxPermissions(this);
		rxPermissions
				.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.CAMERA)
				.subscribe(new Consumer<Permission>() {
					@Override
					public void accept(Permission permission) throws Exception {
						if (permission.granted) {
							//用户已经同意该权限
							showAvatarWindow(findViewById(R.id.custom_id_app_background));
						}
					}
				});
	}

	private PopupWindow popupAvatarWindow;
	/**
	 * Fixed files on external storage: the camera writes into fileUri2, and the crop branch reads
	 * fileCropUri2.
	 */
	private File fileUri2 = new File(Environment.getExternalStorageDirectory().getPath() + "/photo2.jpg");
	private File fileCropUri2 = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo2.jpg");
	private Uri imageUri2;
	private Uri cropImageUri2;
	public static final int RC_TAKE_PHOTO2 = 100; // 拍照
	public static final int RC_CROP_PHOTO2 = 300; // 裁剪
	public static final int RC_CHOOSE_PHOTO2 = 200; // 相册选取

	/**
	 * Below API 24 the camera gets a plain file Uri; from 24 on it gets a content Uri from
	 * FileProvider under the app's authority.
	 */
	private void takePhoto2(){
		imageUri2 = Uri.fromFile(fileUri2);
		if (Build.VERSION.SDK_INT >= 24) {
			imageUri2 = FileProvider.getUriForFile(OldPictureActivity.this,
					"com.symevik.remes.fileprovider", fileUri2);
		}
		// 启动相机程序
		PhotoUtils.takePicture(OldPictureActivity.this, imageUri2, RC_TAKE_PHOTO2);
	}

	private void choosePhoto2(){
		PhotoUtils.openPic(OldPictureActivity.this, RC_CHOOSE_PHOTO2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each success branch decodes the image, saves it again as a PNG under a generated name in
		// PictureUtils.PHOTO_DIR, and uploads that file.
		if (resultCode == RESULT_OK){
			// Uses imageUri2 set in takePhoto2, so that field must still hold the camera target
			// when the result arrives.
			if (requestCode == RC_TAKE_PHOTO2) {
				cropImageUri2 = Uri.fromFile(fileCropUri2);
				try {
					final Bitmap photo = PhotoUtils.getBitmapFormUri(OldPictureActivity.this, imageUri2);
					String imgName = PictureUtils.getCharacterAndNumber();
					File file = new File(PictureUtils.PHOTO_DIR, imgName + ".png");
					PictureUtils.saveMyBitmap(photo, file);
					doUpload( imgName + ".png", file);
				} catch (IOException e) {
					// When decoding or saving throws, the exception is only printed and nothing is
					// uploaded.
					e.printStackTrace();
				}
			} else if (requestCode == RC_CHOOSE_PHOTO2) {
				cropImageUri2 = Uri.fromFile(fileCropUri2);
				// The gallery result is turned into a file path, and on API 24+ wrapped again
				// through FileProvider before decoding.
				String imagePath = PhotoUtils.getPath(OldPictureActivity.this, data.getData()); // 获取图片路径
				Uri uri = Uri.parse(imagePath);

				// Android 7.0及以上通过FileProvider获取文件Uri
				Uri fileUri = uri;
				if (Build.VERSION.SDK_INT >= 24) {
					fileUri = FileProvider.getUriForFile(this, "com.symevik.remes.fileprovider", new File(uri.getPath()));
				}
				try {
					final Bitmap photo = PhotoUtils.getBitmapFormUri(OldPictureActivity.this, fileUri);


					String imgName = PictureUtils.getCharacterAndNumber();
					File file = new File(PictureUtils.PHOTO_DIR, imgName + ".png");
					PictureUtils.saveMyBitmap(photo, file);
					doUpload( imgName + ".png", file);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (requestCode == RC_CROP_PHOTO2) {
				final Bitmap photo = PhotoUtils.getBitmapFromUri(cropImageUri2, OldPictureActivity.this);

				String imgName = PictureUtils.getCharacterAndNumber();
				File file = new File(PictureUtils.PHOTO_DIR, imgName + ".png");
				PictureUtils.saveMyBitmap(photo, file);
				doUpload( imgName + ".png", file);
			}
		}else if(resultCode == 1000){
			reset();
		}
	}

	/**
	 * Sends the file as the "file[]" part with star_id and type "2", passing the value from
	 * SPHelper.getUid() as the Access-Token header.
	 */
	private void doUpload(String name, File file){
		Map<String, String> headersParams = new HashMap<>();
		headersParams.put("Access-Token", SPHelper.getUid());
		headersParams.put("from","android");
		Map<String, String> params = new HashMap<>();
		params.put("star_id", star_id);
		params.put("type", "2");

		OkHttpUtils
				.post()//
				.headers(headersParams)
				.params(params)
				.addFile("file[]", name, file)
				.url("https://album-host.example/api/galaxy/uploadAlbum")
				.build()//
				.execute(new StringCallback()
				{
					@Override
					public void onError(Call call, Exception e, int id)
					{
						// Upload failures are only logged; the grid is not refreshed.
						Log.e("onError:","onError");
					}

					@Override
					public void onResponse(String str, int id)
					{
						Log.e("url:",str);
						Gson gson = new GsonBuilder().create();
						UploadImageBeanNew imageBean = gson.fromJson(str, new TypeToken<UploadImageBeanNew>()
						{
						}.getType());
						// Any response that parses to a non-null bean triggers reset(), whatever
						// code it carries.
						if(imageBean!=null){
							reset();
						}
					}
				});
	}

	//删除照片的接口
	private void doDeletePic(String album_id){
		GsonRequestHelper helper = new GsonRequestHelper(this);
		Map<String, String> params = new HashMap<>();
		params.put("album_id", album_id);
		helper.sendPOSTRequest("https://album-host.example/api/galaxy/deleteAlbum", BaseBean.class, params
				,false,null);

		helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
			// Network errors here are ignored, so the screen stays in edit mode with its
			// selection.
			@Override
			public void onError(VolleyError error) {

			}

			@Override
			public void onSuccess(Object response) {
				if(response!=null){
					BaseBean baseBean = (BaseBean)response;
					if(baseBean!=null){
						if(baseBean.code.equals("200")){
							ToastUtils.showText(OldPictureActivity.this,"删除成功");
							reset();
						}else {
							ToastUtils.showText(OldPictureActivity.this,baseBean.msg);
						}
					}
				}
			}
		});
	}

	//选择拍照还是从相册选取照片
	private void showAvatarWindow(View parent) {
		//如果正在显示，则不再显示
		if (popupAvatarWindow != null && popupAvatarWindow.isShowing())
			return;
		// The popup is built anew each time and stored in popupAvatarWindow, so the guard above
		// and the button listeners act on the current one.
		RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.pop_select_picture, null);
		// 创建PopupWindow实例
		popupAvatarWindow = new PopupWindow(layout, FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);

		final WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the activity window to 40% while the popup is open; the dismiss listener sets alpha
		// back to 1.
		lp.alpha = 0.4f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setAttributes(lp);

		// 设置可获取焦点
		popupAvatarWindow.setFocusable(true);
		// 设置按下时，PopupWindow的背景
		popupAvatarWindow.setBackgroundDrawable(new BitmapDrawable());
		//设置动画
		popupAvatarWindow.setAnimationStyle(R.style.Popupwindow);
		//设置什么位置出来
		int[] location = new int[2];
		parent.getLocationOnScreen(location);

		// Anchored at the bottom-left of the window, with the y offset taken from the parent's
		// on-screen position.
		popupAvatarWindow.showAtLocation(parent, Gravity.LEFT | Gravity.BOTTOM, 0, -location[1]);
		// 设置按钮监听
		setAvatarButtonListeners(layout);
		// monitor dismiss event
		// 在dismiss中恢复透明度
		popupAvatarWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * Each button first dismisses the popup, which restores the window alpha, and then starts the
	 * camera or gallery.
	 */
	private void setAvatarButtonListeners(RelativeLayout layout) {
		// 取消
		TextView text_cancel = layout.findViewById(R.id.text_cancel);
		// 拍照
		TextView text_take_photo = layout.findViewById(R.id.text_take_photo);
		// 从相册选取
		TextView text_select_gallery = layout.findViewById(R.id.text_select_gallery);

		text_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupAvatarWindow.dismiss();
			}
		});

		text_take_photo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupAvatarWindow.dismiss();
				takePhoto2();
			}
		});

		text_select_gallery.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupAvatarWindow.dismiss();
				choosePhoto2();
			}
		});
	}

	@Override
	public void notifyByThemeChanged() {
		// On a theme change the root background is set again from the current theme attribute.
		MarioResourceHelper.getInstance(getContext()).setBackgroundResourceByAttr(
				findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
	}
}
