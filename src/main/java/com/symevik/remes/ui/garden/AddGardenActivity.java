/*
 * A screen for composing a garden entry: text, up to three pictures, a read permission and a
 * chosen galaxy, saved either as a draft or as a published entry. Pictures come from the camera or
 * gallery through onActivityResult, which decodes each one, shows it in the grid and saves a PNG
 * copy for upload. On confirm, every saved file is uploaded at the same time, and each returned
 * URL goes into imageList at that file's index. createGarden is called once no slot is empty, and
 * its success dialog closes the activity. bmpList, the two photo file lists and imageList are kept
 * in the same order by position.
 */
package com.symevik.remes.ui.garden;

import android.Manifest;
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
import com.symevik.remes.fragment.GardenFragment;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.galaxy.adapter.UploadImageAdapter;
import com.symevik.remes.ui.galaxy.bean.ImageBean;
import com.symevik.remes.ui.garden.adapter.GardenGalaxyAdapter;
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

/**
 * Theme changes reach this screen through notifyByThemeChanged. The three popups share the same
 * dim-and-restore pattern and are opened from the root background view.
 */
public class AddGardenActivity extends BaseActivity {

    // 请求码
    public static final int RC_TAKE_PHOTO2 = 100;
    /**
     * The photo helpers receive these as request codes, and onActivityResult switches on them to
     * tell camera captures, gallery picks and crops apart.
     */
    public static final int RC_CHOOSE_PHOTO2 = 200;
    public static final int RC_CROP_PHOTO2 = 300;

    /**
     * Each popup is kept in a field so that its show method can return early while it is still
     * showing, and so that button listeners can dismiss it.
     */
    private PopupWindow popupAvatarWindow;
    private PopupWindow popupScanPermissionWindow;//发布权限
    private PopupWindow popupSelectGalaxyWindowWindow;

    // 照片相关
    private Uri imageUri2;
    /**
     * Set to fileCropUri2 for camera and gallery results, but only the RC_CROP_PHOTO2 branch reads
     * it back.
     */
    private Uri cropImageUri2;
    /**
     * The grid's backing list holds image entries (type 1) followed by at most one plus entry
     * (type 0), which is always last. With three images the plus entry is removed, so there are
     * never more than three images.
     */
    private List<ImageBean> bmpList = new ArrayList<>();
    /**
     * A fixed path in the external storage root, so each camera capture overwrites the previous
     * one. The decoded bitmap is copied to PictureUtils.PHOTO_DIR right away.
     */
    private File fileUri2 = new File(Environment.getExternalStorageDirectory().getPath() + "/photo2.jpg");
    private File fileCropUri2 = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo2.jpg");

    /**
     * Names without the ".png" extension, one per file in photoFileList and in the same order.
     * uploadPhotoList adds the extension back.
     */
    private List<String> photoFileNameList = new ArrayList<>();
    private List<File> photoFileList = new ArrayList<>();//图片File集合
    private UploadImageAdapter imageAdapter;
    /**
     * During an upload, it is pre-sized with nulls so that responses arriving in any order can be
     * written to their own slot.
     */
    private List<String> imageList = new ArrayList<>();//服务器tp地址列表

    private RecyclerView recycler_pic;
    private EditText edit_garden_content;
    /**
     * Sent as the "permission" parameter of the create request and changed only through
     * setScanPermission.
     */
    private String readPermission = "1";//1公开；2私密
    private ProgressDialog progressDialog;
    //选择星系
    private TextView text_sub_1;
    private TextView text_sub_2;
    /**
     * Rebuilt each time the galaxy popup opens, always over the same galaxyList object.
     */
    private GardenGalaxyAdapter adapter;
    /**
     * Filled in place by getGalaxyList, and its isSelected flags drive the check marks in the
     * popup.
     */
    private List<GalaxyBean.GalaxyData> galaxyList = new ArrayList<>();
    /**
     * Null until a galaxy is tapped in the popup; while null, createGarden sends an empty star_id.
     */
    private GalaxyBean.GalaxyData selectGalaxyData;

    /**
     * initView must follow setContentView because it looks up views in the inflated layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garden_add);
        TopBarUtils.initStatusBar(this);

        initView();
    }

    /**
     * setImageRecyclerView has to run before addButton, because addButton calls
     * notifyDataSetChanged on imageAdapter, which would still be null otherwise. The galaxy list
     * request starts here so the data is ready before the popup is opened.
     */
    public void initView() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在请求，请稍等");
        progressDialog.setCancelable(false);

        edit_garden_content = findViewById(R.id.edit_garden_content);
        text_sub_1 = findViewById(R.id.text_sub_1);
        text_sub_2 = findViewById(R.id.text_sub_2);

        recycler_pic = findViewById(R.id.recycler_pic);
        setImageRecyclerView(recycler_pic,bmpList);
        addButton();
        getGalaxyList();
    }


    /**
     * Shows bmpList in a three-column grid, with the plus cell opening the picture chooser and
     * each delete button removing its image.
     */
    private void setImageRecyclerView(RecyclerView recyclerView,List<ImageBean> itemList) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setNestedScrollingEnabled(false);

        // The spare width is split into four equal gaps around three 95dp cells. For example, at
        // 1080px wide and density 3, each cell is 285px, so (1080 - 855) / 4 = 56px after integer
        // division.
        int padding = (SPHelper.getScreenWidth() - DensityUtil.dip2px(this, 95) * 3) / 4;
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3,padding, true));
        imageAdapter = new UploadImageAdapter(this, itemList);
        imageAdapter.setOnItemClickListener(new UploadImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // itemList is bmpList itself, so the position is read against the current list.
                // Taps on image entries (type 1) do nothing here.
                ImageBean imageBean = itemList.get(position);
                if (imageBean.type == 0) {//加号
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
     * Example: with [image, image, plus] (size 3), the plus entry is removed and the new image is
     * appended, giving three images and no plus. With [plus] (size 1), the image is inserted
     * before the plus, giving [image, plus].
     */
    private void addBmp(Bitmap bitmap) {
        if (bmpList.size() == 3) {
            bmpList.remove(bmpList.size()-1);//移除加号
            ImageBean imageBean = new ImageBean();
            imageBean.bitmap = bitmap;
            imageBean.path = StringUtils.bitmaptoString(bitmap);
            imageBean.type = 1;
            bmpList.add(bmpList.size(), imageBean);
        } else {
            ImageBean imageBean = new ImageBean();
            imageBean.bitmap = bitmap;
            imageBean.path = StringUtils.bitmaptoString(bitmap);
            imageBean.type = 1;
            bmpList.add(bmpList.size()-1, imageBean);
        }

        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Removes an entry from the grid and the matching upload file, then restores the plus entry if
     * the grid had been full.
     */
    private void deletePic(int position) {
        bmpList.remove(position);
        // The plus entry is always last, so an image's grid position equals its index in the two
        // photo lists. The bound check skips positions that have no file entry.
        if (position < photoFileList.size()) {//同步移除待上传的图片
            photoFileList.remove(position);
            photoFileNameList.remove(position);
        }
        // Example: deleting one of three images leaves two images and no plus, so a plus is
        // appended. Deleting from [image, image, plus] leaves [image, plus], which already has
        // one, so nothing is added.
        if(bmpList.size() == 2 && !isHasAddButton()){//原来图片是3张 没有加号的情况下
            ImageBean imageBean = new ImageBean();
            imageBean.type = 0;
            bmpList.add(bmpList.size(), imageBean);
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * A linear scan for any entry of type 0; it tells a full grid apart from a grid of two images
     * plus the plus entry.
     */
    private boolean isHasAddButton(){
        for(ImageBean imageBean:bmpList){
            if(imageBean.type == 0){
                return true;
            }
        }
        return false;
    }

    /**
     * Seeds the empty grid with the single plus entry that opens the chooser.
     */
    private void addButton(){
        ImageBean imageBean = new ImageBean();
        imageBean.type = 0;
        bmpList.add(imageBean);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * requestEach emits one result per permission, so granting both calls accept twice. The
     * isShowing guard in showAvatarWindow stops a second popup from opening.
     */
    public void selectPictures2() {

        final RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // 用户已经同意该权限
                            showAvatarWindow(findViewById(R.id.custom_id_app_background));
                        }
                    }
                });
    }

    /**
     * Returns at once if the chooser is already showing, so popups and dimming are never stacked.
     */
    private void showAvatarWindow(View view) {
        if (popupAvatarWindow != null && popupAvatarWindow.isShowing()) {
            return;
        }
        RelativeLayout popupLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_select_picture, null);// 自定义布局
        popupAvatarWindow = new PopupWindow(popupLayout, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);// 创建PopupWindow实例
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the activity window to 40% while the popup is open; the dismiss listener sets alpha
        // back to 1.
        params.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);


        popupAvatarWindow.setFocusable(true);// 设置允许获取焦点
        // An empty background drawable, together with focusable, is what allows a PopupWindow to
        // be dismissed by outside touches and the back key on older Android releases.
        popupAvatarWindow.setBackgroundDrawable(new BitmapDrawable());// 设置背景图
        popupAvatarWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // The popup is anchored to the bottom-left, with a y offset equal to the negative of the
        // anchor's on-screen top; a root view at the top of the screen gives an offset of 0.
        popupAvatarWindow.showAtLocation(view, Gravity.LEFT | Gravity.BOTTOM, 0, -location[1]);
        setAvatarButtonListeners(popupLayout);

        popupAvatarWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Every button dismisses the popup first, so the dim is lifted before the camera or gallery
     * opens.
     */
    private void setAvatarButtonListeners(RelativeLayout popupLayout) {
        TextView cancel = (TextView) popupLayout.findViewById(R.id.text_cancel);
        TextView takePhotoBtn = (TextView) popupLayout.findViewById(R.id.text_take_photo);
        TextView pickPhotoBtn = (TextView) popupLayout.findViewById(R.id.text_select_gallery);

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupAvatarWindow.dismiss();
            }
        });

        takePhotoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupAvatarWindow.dismiss();
                takePhoto2();
            }
        });

        pickPhotoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupAvatarWindow.dismiss();
                choosePhoto2();
            }
        });
    }

    /**
     * The capture is written to fileUri2, and onActivityResult reads it back through imageUri2, so
     * that field must still hold this URI when the result arrives.
     */
    private void takePhoto2() {
        // 将保存图片的路径转换一下
        imageUri2 = Uri.fromFile(fileUri2);
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri2 = FileProvider.getUriForFile(this, "com.symevik.remes.fileprovider", fileUri2);
        }

        // 拍照，调用系统方法拍照
        PhotoUtils.takePicture(this, imageUri2, RC_TAKE_PHOTO2);
    }

    private void choosePhoto2() {
        PhotoUtils.openPic(this, RC_CHOOSE_PHOTO2);
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled capture or pick leaves every list
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case RC_TAKE_PHOTO2:
                // 将拍摄的照片显示出来
                cropImageUri2 = Uri.fromFile(fileCropUri2);


                try {
                    // Decoded from imageUri2, the URI set in takePhoto2. An IOException while
                    // reading or saving is only logged, and because addBmp comes first, the grid
                    // may already show the image when saving fails.
                    Bitmap bmp = PhotoUtils.getBitmapFormUri(this, imageUri2);
                    addBmp(bmp);

                    // Each picture is saved under a freshly generated name in PHOTO_DIR. The name,
                    // without its extension, is recorded next to the file so that both lists grow
                    // together.
                    String character = PictureUtils.getCharacterAndNumber();
                    String photoPath = character + ".png";
                    File photoFile = new File(PictureUtils.PHOTO_DIR, photoPath);
                    PictureUtils.saveMyBitmap(bmp, photoFile);

                    photoFileNameList.add(character);
                    photoFileList.add(photoFile);


                } catch (IOException e) {
                    e.printStackTrace();
                }

                break;
            case RC_CHOOSE_PHOTO2:
                cropImageUri2 = Uri.fromFile(fileCropUri2);
                // The gallery result is turned into a file path by PhotoUtils.getPath and then
                // parsed back into a Uri, so the code below works with a file-based URI.
                Uri photoUri2 = Uri.parse(PhotoUtils.getPath(this, data.getData()));

                //判断手机系统版本号
                if (Build.VERSION.SDK_INT >= 24) {
                    photoUri2 = FileProvider.getUriForFile(this, "com.symevik.remes.fileprovider",
                            new File(photoUri2.getPath()));
                }
                try {
                    Bitmap bmp = PhotoUtils.getBitmapFormUri(this, photoUri2);
                    addBmp(bmp);

                    String character = PictureUtils.getCharacterAndNumber();
                    String photoPath = character + ".png";
                    File photoFile = new File(PictureUtils.PHOTO_DIR, photoPath);
                    PictureUtils.saveMyBitmap(bmp, photoFile);

                    photoFileNameList.add(character);
                    photoFileList.add(photoFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }


                break;
            case RC_CROP_PHOTO2:
                // The cropped bitmap is shown and saved to disk, but this branch does not add it
                // to photoFileList or photoFileNameList.
                Bitmap cropBmp = PhotoUtils.getBitmapFromUri(cropImageUri2, this);

                addBmp(cropBmp);

                // 保存图片
                String storagePath = PictureUtils.PHOTO_DIR;
                String character = PictureUtils.getCharacterAndNumber();
                String photoPath = character + ".png";
                File photoFile = new File(storagePath, photoPath);
                PictureUtils.saveMyBitmap(cropBmp, photoFile);
                break;
            default:
                break;
        }
    }

    /**
     * Goes through the same confirmation as the hardware back key, so leaving always asks first.
     */
    public void back(View view) {
        cancelNotice();
    }

    /**
     * The activity finishes only when the dialog's confirm button is pressed; outside touches do
     * not close the dialog.
     */
    private void cancelNotice() {
        CancelNoticeDialog cancelNoticeDialog = new CancelNoticeDialog(this,"确定放弃新建花园吗？",R.style.dialog);
        cancelNoticeDialog.setOnDeleteClickListener(new CancelNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                finish();
            }
        });
        cancelNoticeDialog.setCanceledOnTouchOutside(false);
        cancelNoticeDialog.show();
    }

    /**
     * Only the first back-key event is consumed to show the confirmation. Repeated events from a
     * held key are passed to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            cancelNotice();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);


        helper.setTextColorByAttr((TextView) findViewById(R.id.text_sub_1), R.attr.custom_attr_galaxy_sub_text_color);
        helper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_sub_1), R.attr.custom_attr_galaxy_arrow_res);
        helper.setTextColorByAttr((TextView) findViewById(R.id.text_sub_2), R.attr.custom_attr_galaxy_sub_text_color);
        helper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_sub_2), R.attr.custom_attr_galaxy_arrow_res);

        helper.setHintTextColorByAttr(edit_garden_content,R.attr.custom_attr_comment_hint_color);
    }

    //选择权限
    public void scanPermissionSetting(View view) {
        // Opens the read-permission popup from the root background view.
        showScanPermissionWindow(findViewById(R.id.custom_id_app_background));
    }

    /**
     * Same guard, dim and restore steps as showAvatarWindow, but with the permission layout.
     */
    private void showScanPermissionWindow(View view) {
        if (popupScanPermissionWindow != null && popupScanPermissionWindow.isShowing()) {
            return;
        }
        RelativeLayout popupLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_select_scan_permission2, null);// 自定义布局
        popupScanPermissionWindow = new PopupWindow(popupLayout, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);// 创建PopupWindow实例

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);


        popupScanPermissionWindow.setFocusable(true);// 设置允许获取焦点
        popupScanPermissionWindow.setBackgroundDrawable(new BitmapDrawable());// 设置背景图
        popupScanPermissionWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        popupScanPermissionWindow.showAtLocation(view, Gravity.LEFT | Gravity.BOTTOM, 0, -location[1]);
        setScanPermissionButtonListeners(popupLayout);

        popupScanPermissionWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * The check marks are first set from the stored readPermission, so reopening the popup shows
     * the last choice. Each option then moves the mark and stores its value.
     */
    private void setScanPermissionButtonListeners(RelativeLayout popupLayout) {
        TextView cancel = (TextView) popupLayout.findViewById(R.id.text_cancel);
        TextView allCanScanText = (TextView) popupLayout.findViewById(R.id.text_all_can_scan);
        TextView relationCanScanText = (TextView) popupLayout.findViewById(R.id.text_relation_can_scan);

        final ImageView image_all_can_scan = (ImageView) popupLayout.findViewById(R.id.image_all_can_scan);
        final ImageView image_relation_can_scan = (ImageView) popupLayout.findViewById(R.id.image_relation_can_scan);

        // Any value other than "1" shows the second option as checked.
        if (readPermission.equals("1")){
            image_all_can_scan.setVisibility(View.VISIBLE);
            image_relation_can_scan.setVisibility(View.GONE);
        }else{
            image_all_can_scan.setVisibility(View.GONE);
            image_relation_can_scan.setVisibility(View.VISIBLE);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupScanPermissionWindow.dismiss();
            }
        });
        // setScanPermission also dismisses the popup, so one tap both chooses the option and
        // closes the popup.
        allCanScanText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                image_all_can_scan.setVisibility(View.VISIBLE);
                image_relation_can_scan.setVisibility(View.GONE);
                setScanPermission("1");
            }
        });
        relationCanScanText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                image_all_can_scan.setVisibility(View.GONE);
                image_relation_can_scan.setVisibility(View.VISIBLE);
                setScanPermission("2");
            }
        });
    }

    //确认提交草稿
    public void confirmCaoGao(View view) {
        // Saves a draft. Empty text only shows a toast and sends nothing.
        if(TextUtils.isEmpty(edit_garden_content.getText().toString())){
            ToastUtils.showText(this,"请输入您的思念");
        }else{
            // A size above 1 means at least one image: [plus] has size 1, [image, plus] has size
            // 2, and three images without a plus have size 3.
            if(bmpList.size() > 1){//有图片
                progressDialog.show();
                uploadPhotoList(true);
            }else{//无图片
                doCreate(true);
            }
        }
    }

    //确认提交
    public void confirmCreate(View view) {
        // Same checks as confirmCaoGao, but the entry is created as published rather than as a
        // draft.
        if(TextUtils.isEmpty(edit_garden_content.getText().toString())){
            ToastUtils.showText(this,"请输入您的思念");
        }else{
            if(bmpList.size() > 1){//有图片
                progressDialog.show();
                uploadPhotoList(false);
            }else{//无图片
                doCreate(false);
            }
        }
    }

    /**
     * Starts all uploads at once. Each one carries its index, where its URL is kept in imageList.
     */
    private void uploadPhotoList(boolean isCaogao){
        imageList.clear();
        // Example: with two files, imageList becomes [null, null]; an answer for index 1 gives
        // [null, url1], and the answer for index 0 completes it.
        imageList.addAll(Collections.nCopies(photoFileList.size(), (String) null));
        for(int i=0; i<photoFileList.size(); i++){
            String fileName = photoFileNameList.get(i)+".png";
            File file = photoFileList.get(i);
            uploadPhoto(fileName,file,i,isCaogao);
        }
    }

    /**
     * Sends one file as multipart form data; index decides which imageList slot receives the
     * returned URL.
     */
    private void uploadPhoto(String fileName,File file,int index,boolean isCaogao){
        Map<String, String> headers = new HashMap<>();
        // The stored uid from SPHelper is sent as the Access-Token header, along with a "from"
        // header set to "android".
        headers.put("Access-Token", SPHelper.getUid());
        headers.put("from", "android");

        Map<String, String> params = new HashMap<>();
        params.put("type", "1");

        OkHttpUtils.post()
                .headers(headers)
                .params(params)
                .addFile("file[]",fileName,file)
                .url("https://api.garden.example/api/garden/uploadPhoto")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e,int id) {
                        Log.e("onError:","onError");
                        // Failure closes the progress dialog and shows a toast; imageList keeps
                        // its nulls, so creation does not run.
                        progressDialog.dismiss();
                        ToastUtils.showText(AddGardenActivity.this,"图片上传失败，请重试");
                    }

                    @Override
                    public void onResponse(String url,int id) {
                        Log.e("url:",url);

                        Gson gson = new GsonBuilder().create();
                        // The body is parsed as UploadImageBean, whose data field holds the
                        // returned URLs. If parsing yields null, nothing further happens.
                        UploadImageBean uploadImageBean = gson.fromJson(url, new TypeToken<UploadImageBean>() {
                        }.getType());
                        if (uploadImageBean != null) {
                            List<String> urlList = uploadImageBean.data;
                            if (urlList == null || urlList.isEmpty()) {
                                progressDialog.dismiss();
                                ToastUtils.showText(AddGardenActivity.this,"图片上传失败，请重试");
                                return;
                            }
                            String url2 = urlList.get(0);
                            // Only the first returned URL is used, because each request sends a
                            // single file.
                            imageList.set(index, url2);

                            // Creation waits until every upload has answered. A failed upload
                            // closes the progress dialog and shows a message.
                            if(!imageList.contains(null)){
                                doCreate(isCaogao);
                            }
                        }
                    }
                });
    }

    /**
     * Reads the text at call time, so it is taken at submit time or after the last upload answers.
     */
    private void doCreate(boolean isCaogao){
        createGarden(edit_garden_content.getText().toString(),isCaogao);
    }

    /**
     * Sends the create request with the text, galaxy id, read permission, draft or publish status,
     * and image URLs as a JSON string.
     */
    private void createGarden(final String content, final boolean isCaogao){
        // Closes the progress dialog before the request is sent; it is safe to call even when the
        // no-image path never showed it.
        progressDialog.dismiss();

        final GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String,String> params = new HashMap<>();
        params.put("content",content);

        if(selectGalaxyData != null){
            params.put("star_id",selectGalaxyData.id);
        }else{
            params.put("star_id","");
        }

        params.put("permission",this.readPermission);

        // Status "1" marks a draft and "2" a published entry, following which confirm method
        // started the flow.
        if(isCaogao){
            params.put("status","1");
        }else{
            params.put("status","2");
        }

        // Holds whatever imageList contains now, which is the array of uploaded URLs once every
        // upload has answered.
        params.put("imgList",getImageListJson());
        helper.sendPOSTRequest("https://api.garden.example/api/garden/create", BaseBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean baseBean = (BaseBean) response;
                    if (baseBean != null) {
                        // Only code "200" counts as success: it sets GardenFragment.isGardenOption
                        // to true before the dialog. Any other code shows the server's msg in a
                        // toast.
                        if (baseBean.code.equals("200")) {
                            GardenFragment.isGardenOption = true;
                            showSendSuccessDialog(isCaogao);
                        } else {
                            ToastUtils.showText(AddGardenActivity.this, baseBean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError e) {
            }
        });
    }

    //成功弹框
    private void showSendSuccessDialog(boolean isCaogao){
        // The activity closes when the dialog is dismissed, not when it is shown, so the message
        // stays visible until then.
        SuccessNoticeDialog successNoticeDialog = new SuccessNoticeDialog(this,R.style.dialog);
        successNoticeDialog.setCanceledOnTouchOutside(false);
        successNoticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        successNoticeDialog.show();

        // The text is set after show(), choosing between a saved message for drafts and a
        // published message otherwise.
        if(isCaogao){
            successNoticeDialog.setContent("保存成功");
        }else{
            successNoticeDialog.setContent("发布成功");
        }
    }

    /**
     * Each URL becomes a JSON string element in order; for example, two URLs a and b give
     * ["a","b"], and an empty imageList gives [].
     */
    private String getImageListJson(){
        JsonArray jsonArray = new JsonArray();
        for(String url:imageList){
            jsonArray.add(url);
        }
        return jsonArray.toString();
    }

    /**
     * Dismisses the permission popup, stores the choice and updates the row label for "1" and "2".
     * Other values are stored but leave the label unchanged.
     */
    private void setScanPermission(String readPermission) {
        popupScanPermissionWindow.dismiss();
        this.readPermission = readPermission;
        if(readPermission.equals("1")){
            text_sub_2.setText("公开");
        }else if(readPermission.equals("2")){
            text_sub_2.setText("私密");
        }
    }

    //选择星系
    public void selectGalaxy(View view) {
        // Opens the galaxy popup from the root background view.
        showSelectGalaxyWindow(findViewById(R.id.custom_id_app_background));
    }

    /**
     * Same guard, dim and restore steps as the other popups, but with the galaxy list layout.
     */
    private void showSelectGalaxyWindow(View view) {
        if (popupSelectGalaxyWindowWindow != null && popupSelectGalaxyWindowWindow.isShowing()) {
            return;
        }
        RelativeLayout popupLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_select_galaxy, null);// 自定义布局
        popupSelectGalaxyWindowWindow = new PopupWindow(popupLayout, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);// 创建PopupWindow实例

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);


        popupSelectGalaxyWindowWindow.setFocusable(true);// 设置允许获取焦点
        popupSelectGalaxyWindowWindow.setBackgroundDrawable(new BitmapDrawable());// 设置背景图
        popupSelectGalaxyWindowWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        popupSelectGalaxyWindowWindow.showAtLocation(view, Gravity.LEFT | Gravity.BOTTOM, 0, -location[1]);
        setButtonListeners(popupLayout);

        popupSelectGalaxyWindowWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Cancel only dismisses the popup. Tapping a row is handled through setGalaxyRecyclerView.
     */
    private void setButtonListeners(RelativeLayout popupLayout) {
        TextView cancel = (TextView) popupLayout.findViewById(R.id.text_cancel);
        final RecyclerView galaxyRecycler = (RecyclerView) popupLayout.findViewById(R.id.pop_recycler_galaxy);

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupSelectGalaxyWindowWindow.dismiss();
            }
        });

        setGalaxyRecyclerView(galaxyRecycler);
    }

    /**
     * A new adapter is made each time the popup opens, over the shared galaxyList, so it shows the
     * current isSelected flags.
     */
    private void setGalaxyRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new GardenGalaxyAdapter(this, galaxyList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectGardenGalaxy(position);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Single selection: only the tapped row is flagged. It becomes selectGalaxyData and its name
     * fills the first row's label, and every other row is cleared before the list is refreshed and
     * the popup closes.
     */
    private void selectGardenGalaxy(int position) {
        for(int i=0;i<galaxyList.size();i++){
            GalaxyBean.GalaxyData galaxyData = galaxyList.get(i);
            if(i == position){
                galaxyData.isSelected = true;
                selectGalaxyData = galaxyData;

                text_sub_1.setText(galaxyData.name);
            }else{
                galaxyData.isSelected = false;
            }
        }
        adapter.notifyDataSetChanged();

        popupSelectGalaxyWindowWindow.dismiss();
    }

    /**
     * Loads the galaxies when the screen is created. The request is sent with an empty parameter
     * map.
     */
    private void getGalaxyList(){
        final GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String,String> params = new HashMap<>();
        helper.sendPOSTRequest("https://api.garden.example/api/garden/getStar", GalaxyBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    GalaxyBean baseBean = (GalaxyBean) response;
                    if (baseBean != null) {
                        if (baseBean.code.equals("200")) {

                            List<GalaxyBean.GalaxyData> list = baseBean.data;

                            // The list is cleared and refilled rather than replaced, so any
                            // adapter holding this list object sees the new contents.
                            galaxyList.clear();
                            galaxyList.addAll(list);
                            // Sets the first galaxy's isSelected flag so the popup shows it
                            // checked. selectGalaxyData is assigned only in selectGardenGalaxy.
                            if(galaxyList.size()>0){
                                galaxyList.get(0).isSelected = true;
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError e) {
            }
        });
    }
}
