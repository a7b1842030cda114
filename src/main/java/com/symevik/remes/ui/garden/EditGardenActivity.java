/*
 * Lets the user write or edit a garden post made of text, up to three pictures, a read permission
 * and a chosen galaxy, and then save it as a draft or publish it. On start it loads the galaxy
 * list and, when a non-empty garden id is passed, the stored post, which fills the form and the
 * picture grid. Pictures that are taken or picked appear in bmpList and are also saved as PNG
 * files, kept in two parallel lists. On submit each file is uploaded in its own request, and the
 * returned addresses fill imageList slot by slot; createGarden posts everything to the edit
 * endpoint only once no slot is empty. Three bottom popups handle the picture source, the
 * permission and the galaxy choice, and each one dims the window while it is open.
 */
package com.symevik.remes.ui.garden;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.bean.GalaxyBean;
import com.symevik.remes.dialog.CancelNoticeDialog;
import com.symevik.remes.dialog.SuccessNoticeDialog;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.galaxy.adapter.UploadImageAdapter;
import com.symevik.remes.ui.galaxy.bean.ImageBean;
import com.symevik.remes.ui.garden.adapter.GardenGalaxyAdapter;
import com.symevik.remes.ui.garden.bean.GardenDetailBean;
import com.symevik.remes.ui.garden.bean.UploadImageBean;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.PhotoUtils;
import com.symevik.remes.utils.PictureUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.StringUtils;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.view.GridSpacingItemDecoration;
import com.symevik.remes.volley.GsonRequestHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class EditGardenActivity extends BaseActivity {

    /**
     * Request codes that onActivityResult matches to tell the camera, gallery and crop results
     * apart.
     */
    public static final int RC_TAKE_PHOTO2 = 100;
    public static final int RC_CHOOSE_PHOTO2 = 200;
    public static final int RC_CROP_PHOTO2 = 300;

    /**
     * Grid entries: type 1 is a picture and type 0 is the add slot, which is kept last. Pictures
     * loaded from the server carry an id and new ones do not. The grid holds at most three
     * entries, so once three pictures are shown the add slot is dropped.
     */
    private List<ImageBean> bmpList = new ArrayList<>(); // 图片集合

    /**
     * Fixed camera output file at the root of external storage. Each new photo overwrites it, so
     * onActivityResult copies the bitmap into a PNG file of its own.
     */
    private File fileUri2 = new File(Environment.getExternalStorageDirectory().getPath() + "/photo2.jpg");
    private File fileCropUri2 = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo2.jpg");
    /**
     * Kept in a field because onActivityResult reads the camera picture back through this URI.
     */
    private Uri imageUri2;
    private Uri cropImageUri2;
    private UploadImageAdapter imageAdapter;

    /**
     * Names (without ".png") and files of the new pictures, in the same order as the new pictures
     * in bmpList. deletePic relies on this order to drop the matching entry, and uploadPhotoList
     * sends the files by index.
     */
    private List<String> photoFileNameList = new ArrayList<>();
    private List<File> photoFileList = new ArrayList<>();
    /**
     * One slot per file in photoFileList, each holding the address returned by that file's upload.
     * A null slot means that upload has not answered yet.
     */
    private List<String> imageList = new ArrayList<>();

    /**
     * Sent as the permission field. It changes through setScanPermission or the loaded post.
     */
    private String readPermission = "1"; // 1 公开 2 私密
    /**
     * Sent as star_id, or as an empty string while null. Only the loaded post or a tap in the
     * galaxy popup sets it.
     */
    private String selectGalaxyId;
    private PopupWindow popupAvatarWindow;
    private PopupWindow popupScanPermissionWindow;
    private PopupWindow popupSelectGalaxyWindowWindow;
    private RecyclerView recycler_pic;
    private EditText edit_garden_content;
    private ProgressDialog progressDialog;

    /**
     * Taken from the intent. When true, the draft button is hidden and the success dialog reports
     * an edit rather than a publish.
     */
    private boolean is_detail;
    private GardenDetailBean.GardenDetailData gardenDetailData;
    /**
     * Null or empty when a new post is being created. No detail is loaded in that case, but the
     * value is still put into the edit request as it is.
     */
    private String garden_id;

    private TextView text_sub_1;
    private TextView text_sub_2;

    /**
     * Shared by every galaxy popup's adapter, so the isSelected flags set in selectGardenGalaxy
     * survive closing and reopening the popup.
     */
    private List<GalaxyBean.GalaxyData> galaxyList = new ArrayList<>();
    private GardenGalaxyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garden_edit);

        TopBarUtils.initStatusBar(this);
        // Must run after setContentView, because it looks up views by id.
        initView();
    }

    public void initView() {
        garden_id = getIntent().getStringExtra("garden_id");
        is_detail = getIntent().getBooleanExtra("is_detail", false);

        // Not cancelable, so the user cannot close it while uploads run. It is dismissed on an
        // upload failure and at the start of createGarden.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在请求，请稍等");
        progressDialog.setCancelable(false);

        edit_garden_content = (EditText) findViewById(R.id.edit_garden_content);
        text_sub_1 = (TextView) findViewById(R.id.text_sub_1);
        text_sub_2 = (TextView) findViewById(R.id.text_sub_2);
        recycler_pic = (RecyclerView) findViewById(R.id.recycler_pic);
        // The adapter has to exist before getGardenDetail is called, because its callback adds to
        // bmpList and refreshes imageAdapter.
        setImageRecyclerView(recycler_pic, bmpList);

        // Loaded up front so the galaxy popup has items when it opens.
        getGalaxyList();

        // Edit mode has no draft option and its submit button reads "完成". Create mode shows the
        // draft button and "发布".
        if (is_detail) {
            findViewById(R.id.text_caogao).setVisibility(View.GONE);
            TextView text_fabu = (TextView) findViewById(R.id.text_fabu);
            text_fabu.setText("完成");
        } else {
            findViewById(R.id.text_caogao).setVisibility(View.VISIBLE);
            TextView text_fabu = (TextView) findViewById(R.id.text_fabu);
            text_fabu.setText("发布");
        }

        // Without a garden id the form keeps its defaults: permission "1" and no galaxy.
        if (!TextUtils.isEmpty(garden_id)) {
            getGardenDetail();
        }
    }

    /**
     * Fills the form from the stored post. Only a response whose code is "200" changes anything,
     * and request errors are ignored.
     */
    private void getGardenDetail() {
        GsonRequestHelper helper = new GsonRequestHelper(this);

        Map<String, String> map = new HashMap<>();
        map.put("garden_id", garden_id);
        helper.sendPOSTRequest("https://api.garden.example/api/garden/getDetail", GardenDetailBean.class, map, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object o) {
                if (o != null) {
                    GardenDetailBean gardenDetailBean = (GardenDetailBean) o;
                    if (gardenDetailBean != null) {
                        if (gardenDetailBean.code.equals("200")) {
                            GardenDetailBean.GardenDetailData _gardenDetailData = gardenDetailBean.data;
                            gardenDetailData = _gardenDetailData;
                            edit_garden_content.setText(gardenDetailData.content);
                            // Any permission other than "1" is labeled private.
                            readPermission = gardenDetailData.permission;
                            if (readPermission.equals("1")) {
                                text_sub_2.setText("公开");
                            } else {
                                text_sub_2.setText("私密");
                            }
                            selectGalaxyId = gardenDetailData.star_id;
                            text_sub_1.setText(gardenDetailData.star_name);
                            String[] photo_url = gardenDetailData.photo_url;
                            if (photo_url != null && photo_url.length > 0) {
                                // Server pictures get the ids "1", "2", ... in order. The id marks
                                // them as already stored, so getImageListJson sends their address
                                // unchanged and deletePic leaves the file lists alone.
                                int num = 0;
                                for (String url : photo_url) {
                                    ImageBean image = new ImageBean();
                                    image.path = url;
                                    image.type = 1;
                                    num++;
                                    image.id = String.valueOf(num);
                                    bmpList.add(image);
                                }
                                // Keeps the three-entry limit. Two photos give [p1, p2, add],
                                // while three photos leave no add slot.
                                if (bmpList.size() < 3) {
                                    addButton();
                                }
                                imageAdapter.notifyDataSetChanged();
                            } else {
                                // A post with no pictures gets only the add slot.
                                addButton();
                            }
                        }
                    }
                }
            }
            @Override
            public void onError(VolleyError error) { }
        });
    }

    // 上传图片的列表
    private void setImageRecyclerView(RecyclerView recyclerView, final List<ImageBean> itemList) {

        recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        int width = SPHelper.getScreenWidth();
        int horizontalSpace = DensityUtil.dip2px(this, 95);
        // Splits the width left over by the three cells into four equal gaps (both edges plus two
        // between cells). With a width of 1080 px and horizontalSpace at 285 px, spacing is (1080
        // - 855) / 4 = 56 px after integer division.
        int spacing = (width - horizontalSpace * 3) / 4;
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, spacing, true));

        imageAdapter = new UploadImageAdapter(this, itemList);
        imageAdapter.setOnItemClickListener(new UploadImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only the add slot opens the picture source popup. Tapping a picture does
                // nothing.
                if (itemList.get(position).type == 0) {
                    selectPictures2();
                }
            }

            @Override
            public void onItemDeleteClick(int position) {
                deletePic(position);
            }
        });
        recyclerView.setAdapter(imageAdapter);
    }

    /**
     * Inserts a new picture just before the last entry, so [add] becomes [new, add] and [a, add]
     * becomes [a, new, add]. With three entries already present, the last entry is removed first
     * and the picture is appended: [a, b, add] becomes [a, b, new]. No id is set, which marks the
     * picture as new, and path holds the string form of the bitmap from StringUtils.
     */
    private void addBmp(Bitmap bitmap) {
        if (bmpList.size() == 3) {
            bmpList.remove(bmpList.size() - 1);
            ImageBean image = new ImageBean();
            image.bitmap = bitmap;
            image.path = StringUtils.bitmaptoString(bitmap);
            image.type = 1;
            bmpList.add(bmpList.size(), image);
        } else {
            ImageBean image = new ImageBean();
            image.bitmap = bitmap;
            image.path = StringUtils.bitmaptoString(bitmap);
            image.type = 1;
            bmpList.add(bmpList.size() - 1, image);
        }
        imageAdapter.notifyDataSetChanged();
    }

    private void deletePic(int position) {
        // Example: from the grid [s1(id), A, B, add], deleting position 2 removes B. One new
        // picture (A) sits before that position, so index is 1 and entry 1 of both file lists, B's
        // file, is removed. Entries before position are not shifted by the removal, so the count
        // stays correct.
        ImageBean removed = bmpList.remove(position);
        if (removed.type == 1 && TextUtils.isEmpty(removed.id)) {
            int index = 0;
            for (int i = 0; i < position; i++) {
                if (bmpList.get(i).type == 1 && TextUtils.isEmpty(bmpList.get(i).id)) {
                    index++;
                }
            }
            // Skips the file lists if they hold no entry at the counted index.
            if (index < photoFileList.size()) {
                photoFileList.remove(index);
                photoFileNameList.remove(index);
            }
        }
        // With two entries left and neither of them an add slot, one is appended, so [a, b, c]
        // minus c becomes [a, b, add].
        if (bmpList.size() == 2) {
            if (!isHasAddButton()) {
                ImageBean image = new ImageBean();
                image.type = 0;
                bmpList.add(bmpList.size(), image);
            }
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * True if any entry has type 0.
     */
    private boolean isHasAddButton() {
        for (ImageBean image : bmpList) {
            if (image.type == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends the add slot at the end and refreshes the grid.
     */
    private void addButton() {
        ImageBean image = new ImageBean();
        image.type = 0;
        bmpList.add(image);
        imageAdapter.notifyDataSetChanged();
    }

    public void selectPictures2() {
        RxPermissions permission = new RxPermissions(this);
        // requestEach emits one result per permission, so when both are granted showAvatarWindow
        // is called twice and its isShowing check keeps a single popup open. The popup opens if
        // either permission is granted.
        permission.requestEach("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA").subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) {
                if (permission.granted) {
                    showAvatarWindow(findViewById(R.id.custom_id_app_background));
                }
            }
        });
    }

    /**
     * 选择图片底部弹出框
     */
    private void showAvatarWindow(View view) {
        // Ignores repeat calls while this popup is already showing.
        if (popupAvatarWindow != null && popupAvatarWindow.isShowing()) {
            return;
        }
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_select_picture, null);
        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的width
        // 参数3：height 指定PopupWindow的height
        popupAvatarWindow = new PopupWindow(layout, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // 设置背景变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity by setting the window alpha to 0.4. The dismiss listener below
        // restores it to 1.
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);

        // 使其聚集
        popupAvatarWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupAvatarWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置动画
        popupAvatarWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The y offset is the anchor's top screen position, negated. With the anchor's top at 60
        // px the popup is shown with an offset of -60, and an anchor at the very top gives 0.
        popupAvatarWindow.showAtLocation(view, Gravity.LEFT | Gravity.BOTTOM, 0, -location[1]);
        // 设置按钮的点击事件
        setAvatarButtonListeners(layout);

        popupAvatarWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Each choice closes the popup before starting the camera or the gallery.
     */
    private void setAvatarButtonListeners(RelativeLayout layout) {
        TextView text_cancel = (TextView) layout.findViewById(R.id.text_cancel);
        TextView text_take_photo = (TextView) layout.findViewById(R.id.text_take_photo);
        TextView text_select_gallery = (TextView) layout.findViewById(R.id.text_select_gallery);

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupAvatarWindow.dismiss();
            }
        });
        text_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupAvatarWindow.dismiss();
                //启动相机程序
                takePhoto2();
            }
        });
        text_select_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupAvatarWindow.dismiss();
                // 打开本地相册
                choosePhoto2();
            }
        });
    }

    private void takePhoto2() {
        imageUri2 = Uri.fromFile(fileUri2);
        //通过FileProvider创建一个content类型的Uri
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri2 = FileProvider.getUriForFile(this, "com.symevik.remes.fileprovider", fileUri2);
        }
        // The camera writes into fileUri2 through imageUri2, and its result comes back with
        // RC_TAKE_PHOTO2.
        PhotoUtils.takePicture(this, imageUri2, RC_TAKE_PHOTO2);
    }

    private void choosePhoto2() {
        // The picked item arrives in onActivityResult as data's URI under RC_CHOOSE_PHOTO2.
        PhotoUtils.openPic(this, RC_CHOOSE_PHOTO2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled camera or picker changes nothing.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case RC_TAKE_PHOTO2:
                        // Prepares the URI that the crop branch reads. This branch does not use
                        // it.
                        cropImageUri2 = Uri.fromFile(fileCropUri2);
                        Uri newUri = imageUri2;
                        try {
                            // If reading the bitmap throws, the catch skips the rest, so no
                            // picture or file is recorded.
                            Bitmap head_bitmap = PhotoUtils.getBitmapFormUri(this, newUri);
                            addBmp(head_bitmap);
                            // The files are appended after addBmp, which keeps them in the same
                            // order as the new pictures in the grid. Each file gets a generated
                            // name in PHOTO_DIR.
                            String fileName = PictureUtils.getCharacterAndNumber();
                            File newFile = new File(PictureUtils.PHOTO_DIR, fileName + ".png");
                            PictureUtils.saveMyBitmap(head_bitmap, newFile);
                            photoFileNameList.add(fileName);
                            photoFileList.add(newFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    case RC_CHOOSE_PHOTO2:
                        cropImageUri2 = Uri.fromFile(fileCropUri2);
                        // Turns the picked URI into a file path, then on API 24 and later wraps it
                        // in a FileProvider content URI, as takePhoto2 does.
                        Uri uri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                        // Android 7.0 及以上需转换为content类型的uri
                        if (Build.VERSION.SDK_INT >= 24) {
                            uri = FileProvider.getUriForFile(this, "com.symevik.remes.fileprovider",
                                    new File(uri.getPath()));
                        }
                        try {
                            Bitmap head_bitmap = PhotoUtils.getBitmapFormUri(this, uri);
                            addBmp(head_bitmap);
                            String fileName = PictureUtils.getCharacterAndNumber();
                            File newFile = new File(PictureUtils.PHOTO_DIR, fileName + ".png");
                            PictureUtils.saveMyBitmap(head_bitmap, newFile);
                            photoFileNameList.add(fileName);
                            photoFileList.add(newFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    case RC_CROP_PHOTO2:
                        // Reads the cropped picture from cropImageUri2, which an earlier camera or
                        // gallery result set, then shows it and saves it under a generated name.
                        Bitmap head_bitmap = PhotoUtils.getBitmapFromUri(cropImageUri2, this);
                        addBmp(head_bitmap);
                        String fileName = PictureUtils.getCharacterAndNumber();
                        File newFile = new File(PictureUtils.PHOTO_DIR, fileName + ".png");
                        PictureUtils.saveMyBitmap(head_bitmap, newFile);
                        break;
                }
                break;
            default:
                break;
        }
    }

    // 返回键
    public void back(View view) {
        cancelNotice();
    }

    private void cancelNotice() {
        // Asks before leaving. Only the dialog's confirm action finishes the activity, and closing
        // the dialog any other way keeps the edit.
        CancelNoticeDialog cancelNoticeDialog = new CancelNoticeDialog(this, "确定放弃编辑花园吗？", R.style.dialog);
        cancelNoticeDialog.setOnDeleteClickListener(new CancelNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                finish();
            }
        });
        cancelNoticeDialog.setCanceledOnTouchOutside(false);//设置点击外围不消失
        cancelNoticeDialog.show();
    }

    // 手机返回键的响应
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is intercepted, and returning true consumes it so the
        // activity closes only through the dialog. Repeated events from holding the key go to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            cancelNotice();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 支持主题颜色改变的页面需重载这个方法
     */
    @Override
    public void notifyByThemeChanged() {
        // Reapplies the current theme's attributes to the background, both row labels, both arrows
        // and the hint color of the text box.
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        helper.setTextColorByAttr((TextView) findViewById(R.id.text_sub_1), R.attr.custom_attr_galaxy_sub_text_color);
        helper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_sub_1), R.attr.custom_attr_galaxy_arrow_res);
        helper.setTextColorByAttr((TextView) findViewById(R.id.text_sub_2), R.attr.custom_attr_galaxy_sub_text_color);
        helper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_sub_2), R.attr.custom_attr_galaxy_arrow_res);
        helper.setHintTextColorByAttr(edit_garden_content, R.attr.custom_attr_comment_hint_color);
    }

    public void scanPermissionSetting(View view) {
        showScanPermissionWindow(findViewById(R.id.custom_id_app_background));
    }

    /**
     * Same popup pattern as showAvatarWindow: ignore while showing, dim the window, show at the
     * bottom and restore the alpha on dismiss.
     */
    private void showScanPermissionWindow(View view) {
        if (popupScanPermissionWindow != null && popupScanPermissionWindow.isShowing()) {
            return;
        }
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_select_scan_permission2, null);
        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的width
        // 参数3：height 指定PopupWindow的height
        popupScanPermissionWindow = new PopupWindow(layout, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // 设置背景变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);

        // 使其聚集
        popupScanPermissionWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupScanPermissionWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置动画
        popupScanPermissionWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        popupScanPermissionWindow.showAtLocation(view, Gravity.LEFT | Gravity.BOTTOM, 0, -location[1]);
        // 设置按钮的点击事件
        setScanPermissionButtonListeners(layout);

        popupScanPermissionWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }

    private void setScanPermissionButtonListeners(RelativeLayout layout) {
        TextView text_cancel = (TextView) layout.findViewById(R.id.text_cancel);
        TextView text_all_can_scan = (TextView) layout.findViewById(R.id.text_all_can_scan);
        TextView text_relation_can_scan = (TextView) layout.findViewById(R.id.text_relation_can_scan);
        final ImageView image_all_can_scan = (ImageView) layout.findViewById(R.id.image_all_can_scan);
        final ImageView image_relation_can_scan = (ImageView) layout.findViewById(R.id.image_relation_can_scan);

        // The checkmark shown on opening follows the current readPermission, and any value other
        // than "1" marks the second row.
        if (readPermission.equals("1")) {
            image_all_can_scan.setVisibility(View.VISIBLE);
            image_relation_can_scan.setVisibility(View.GONE);
        } else {
            image_all_can_scan.setVisibility(View.GONE);
            image_relation_can_scan.setVisibility(View.VISIBLE);
        }

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupScanPermissionWindow.dismiss();
            }
        });
        text_all_can_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the checkmark to the chosen row. setScanPermission then closes the popup,
                // and the next opening rebuilds the marks from readPermission.
                image_all_can_scan.setVisibility(View.VISIBLE);
                image_relation_can_scan.setVisibility(View.GONE);
                setScanPermission("1");
            }
        });
        text_relation_can_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_all_can_scan.setVisibility(View.GONE);
                image_relation_can_scan.setVisibility(View.VISIBLE);
                setScanPermission("2");
            }
        });
    }

    // 保存为草稿
    public void confirmCaoGao(View view) {
        // Empty text blocks saving with a toast, and no request is made.
        if (TextUtils.isEmpty(edit_garden_content.getText().toString())) {
            ToastUtils.showText(this, "请输入您的思念");
            return;
        }
        // With more than one grid entry the progress dialog is shown and the upload path runs.
        // Otherwise the post is saved at once as a draft.
        if (bmpList.size() > 1) {
            progressDialog.show();
            uploadPhotoList(true);
        } else {
            doCreate(true);
        }
    }

    public void confirmCreate(View view) {
        if (TextUtils.isEmpty(edit_garden_content.getText().toString())) {
            ToastUtils.showText(this, "请输入您的思念");
            return;
        }
        // Same flow as confirmCaoGao, except the post is saved with the publish status.
        if (bmpList.size() > 1) {
            progressDialog.show();
            uploadPhotoList(false);
        } else {
            doCreate(false);
        }
    }

    private void uploadPhotoList(boolean isCaogao) {
        // Example: two new files give imageList [null, null]. The answer for file 1 fills slot 1
        // whatever order the answers arrive in.
        if (photoFileList.size() > 0) {
            imageList.clear();
            imageList.addAll(Collections.nCopies(photoFileList.size(), (String) null));
            for (int i = 0; i < photoFileList.size(); i++) {
                uploadPhoto(photoFileNameList.get(i) + ".png", photoFileList.get(i), i, isCaogao);
            }
        } else {
            // With no new files, only server pictures can be present. imageList is emptied so
            // getImageListJson sends just their existing addresses.
            imageList.clear();
            progressDialog.dismiss();
            doCreate(isCaogao);
        }
    }

    /**
     * Each file goes up in its own request. The returned address is kept at the file's position in
     * imageList, which getImageListJson later sends.
     */
    private void uploadPhoto(String codeNumber, File file, final int position,final boolean isCaogao) {
        Map<String, String> headers = new HashMap<>();
        // Sends the stored uid as the Access-Token header, with from set to "android" and type set
        // to "1". The file goes in the file[] field under its generated name.
        headers.put("Access-Token", SPHelper.getUid());
        headers.put("from", "android");

        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        OkHttpUtils
                .post()
                .headers(headers)
                .params(params)
                .addFile("file[]", codeNumber, file)
                .url("https://api.garden.example/api/garden/uploadPhoto")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request closes the progress dialog. Its slot stays null, so
                        // later answers never reach doCreate.
                        Log.e("onError:", "onError");
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String url, int id) {
                        Log.e("url:", url);
                        Gson gson = new GsonBuilder().create();
                        // Parses the body into UploadImageBean, and only the first returned
                        // address is kept for this file.
                        UploadImageBean result = gson.fromJson(url, new TypeToken<UploadImageBean>() {
                        }.getType());
                        if (result != null) {
                            if (result.data == null || result.data.isEmpty()) {
                                progressDialog.dismiss();
                                ToastUtils.showText(EditGardenActivity.this, "图片上传失败，请重试");
                                return;
                            }
                            imageList.set(position, result.data.get(0));
                            // Saving waits until every upload has answered. A failed upload
                            // closes the progress dialog and saves nothing.
                            if (!imageList.contains(null)) {
                                doCreate(isCaogao);
                            }
                        }
                    }
                });
    }

    private void doCreate(boolean isCaogao) {
        // Takes the text as it stands when saving starts.
        String edit_content = edit_garden_content.getText().toString();
        createGarden(edit_content, isCaogao);
    }

    private void createGarden(final String edit_content,final boolean isCaogao) {

        // Dismissed on every path that reaches saving, including the direct one where the dialog
        // was never shown.
        progressDialog.dismiss();

        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> map = new HashMap<>();
        map.put("garden_id", garden_id);
        map.put("content", edit_content);
        // A null or empty galaxy id is sent as an empty string.
        if (!TextUtils.isEmpty(selectGalaxyId)) {
            map.put("star_id", selectGalaxyId);
        } else {
            map.put("star_id", "");
        }
        map.put("permission", readPermission); // 1 公开 2 私密
        if (isCaogao) {
            // Drafts and published posts go to the same edit endpoint and differ only in this
            // status value.
            map.put("status", "1"); // 1 草稿 2 发布
        } else {
            map.put("status", "2");
        }
        // The picture addresses are sent as one JSON array string.
        map.put("imgList",getImageListJson());
        helper.sendPOSTRequest("https://api.garden.example/api/garden/edit", BaseBean.class, map, true,  null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object o) {
                if (o != null) {
                    BaseBean baseBean = (BaseBean) o;
                    if (baseBean != null) {
                        // A "200" code shows the success dialog, and any other code shows the
                        // server's msg as a toast. Network errors are ignored.
                        if (baseBean.code.equals("200")) {
                           showSendSuccessDialog(isCaogao);
                        } else {
                            ToastUtils.showText(EditGardenActivity.this,baseBean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    private void showSendSuccessDialog(boolean isCaogao) {
        SuccessNoticeDialog successNoticeDialog = new SuccessNoticeDialog(this, R.style.dialog);
        // Not cancelable, so it closes only through the dialog's own action. Dismissing it returns
        // result code 1000 to the caller and closes the activity.
        successNoticeDialog.setCancelable(false);
        successNoticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                setResult(1000);
                finish();
            }
        });
        successNoticeDialog.show();
        // The message depends on the mode: a draft reports saved, edit mode reports edited, and
        // anything else reports published.
        if (isCaogao) {
            successNoticeDialog.setContent("保存成功");
        } else {
            if (is_detail) {
                successNoticeDialog.setContent("编辑成功");
            } else {
                successNoticeDialog.setContent("发布成功");
            }
        }
    }

    // 已有图片（带id）直接提交原地址，新图片的地址由上传结果加入
    private String getImageListJson() {
        // Uploaded addresses come first, in photoFileList order, followed by server pictures in
        // grid order. Example: imageList ["u1"] with the grid [s1(id), new, add] gives ["u1", s1's
        // path]. No picture at all gives "[]".
        List<String> paths = new ArrayList<>(imageList);
        for (int i = 0; i < bmpList.size(); i++) {
            if (!TextUtils.isEmpty(bmpList.get(i).id)) {
                paths.add(bmpList.get(i).path);
            }
        }
        JsonArray array = new JsonArray();
        for(String path : paths) {
            array.add(path);
        }
        return array.toString();
    }

    private void setScanPermission(String readPermission) {
        // Closes the popup first, then stores the value and updates the label.
        popupScanPermissionWindow.dismiss();
        this.readPermission = readPermission;
        // A value other than "1" or "2" is stored but leaves the label unchanged.
        if (readPermission.equals("1")) {
            text_sub_2.setText("公开");
        } else if (readPermission.equals("2")) {
            text_sub_2.setText("私密");
        }
    }

    //选择银河
    public void selectGalaxy(View view) {
        showSelectGalaxyWindow(findViewById(R.id.custom_id_app_background));

    }

    private void showSelectGalaxyWindow(View view) {
        // Same popup pattern as the other two, holding the galaxy list.
        if (popupSelectGalaxyWindowWindow != null && popupSelectGalaxyWindowWindow.isShowing()) {
            return;
        }
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_select_galaxy, null);
        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的width
        // 参数3：height 指定PopupWindow的height
        popupSelectGalaxyWindowWindow = new PopupWindow(layout, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // 设置背景变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);

        // 使其聚集
        popupSelectGalaxyWindowWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupSelectGalaxyWindowWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置动画
        popupSelectGalaxyWindowWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        popupSelectGalaxyWindowWindow.showAtLocation(view, Gravity.LEFT | Gravity.BOTTOM, 0, -location[1]);
        // 设置按钮的点击事件
        setButtonListeners(layout);

        popupSelectGalaxyWindowWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }

    private void setButtonListeners(RelativeLayout view) {

        TextView text_cancel = (TextView) view.findViewById(R.id.text_cancel);
        RecyclerView pop_recycler_galaxy = (RecyclerView) view.findViewById(R.id.pop_recycler_galaxy);

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupSelectGalaxyWindowWindow.dismiss();
            }
        });

        // Each opening builds a fresh adapter over the shared galaxyList.
        setGalaxyRecyclerView(pop_recycler_galaxy);
    }

    private void setGalaxyRecyclerView(RecyclerView recyclerView) {
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // specify an adapter
        adapter = new GardenGalaxyAdapter(this, galaxyList);
        // A tap selects that galaxy and closes the popup.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectGardenGalaxy(position);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void selectGardenGalaxy(int position) {

        // Leaves exactly one entry flagged. Tapping position 1 of three sets only entry 1 to true,
        // stores its id and shows its name.
        for (int i = 0; i < galaxyList.size(); i++) {
            GalaxyBean.GalaxyData data = galaxyList.get(i);
            if (i == position) {
                data.isSelected = true;
                selectGalaxyId = data.id;
                text_sub_1.setText(data.name);
                continue;
            }
            data.isSelected = false;
        }
        adapter.notifyDataSetChanged();
        popupSelectGalaxyWindowWindow.dismiss();
    }

    private void getGalaxyList() {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> map = new HashMap<>();
        // Sent with an empty parameter map.
        helper.sendPOSTRequest("https://api.garden.example/api/garden/getStar", GalaxyBean.class, map, false,  null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object o) {
                if (o != null) {
                    GalaxyBean galaxyBean = (GalaxyBean) o;
                    if (galaxyBean != null) {
                        if (galaxyBean.code.equals("200")) {
                            List<GalaxyBean.GalaxyData> data = galaxyBean.data;
                            // The list is replaced as a whole on success. On failure it keeps its
                            // previous contents, which are empty at start.
                            galaxyList.clear();
                            galaxyList.addAll(data);
                            if (galaxyList.size() > 0) {
                                // Only the highlight is set; selectGalaxyId and text_sub_1 are
                                // left alone. star_id therefore stays empty until a galaxy is
                                // tapped or a loaded post supplies one.
                                galaxyList.get(0).isSelected = true;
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
