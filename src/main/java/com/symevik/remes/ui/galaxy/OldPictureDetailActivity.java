/*
 * Shows the album pictures passed in by the launching intent in a swipeable pager, starting at a
 * given index, and lets the user delete or save the picture on screen. The intent supplies the
 * list, the start index and a role type. A page listener keeps the position field in step with the
 * visible page, and both delete and save read the picture at that index. Deleting asks for
 * confirmation and posts the picture's id. On a "200" code it sets result 1000 and finishes so the
 * caller can react. Saving requests storage write permission and writes the picture's bitmap as a
 * PNG when one is held.
 */
package com.symevik.remes.ui.galaxy;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.dialog.DeleteNoticeDialog;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.galaxy.adapter.CustomPagerAdapter;
import com.symevik.remes.ui.galaxy.bean.OldPictureBean;
import com.symevik.remes.utils.PictureUtils;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 图片界面
 */
public class OldPictureDetailActivity extends BaseActivity {
    private ViewPager image_viewpager;
    private ArrayList<OldPictureBean.OldPictureData> imageList;
    /**
     * Index of the picture on screen. It starts from the "position" extra (default 0) and is
     * updated on each page selection.
     */
    private int position;
    /**
     * Role from the intent. Only "1" shows the delete control.
     */
    private String role_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_picture_detail);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        role_type = getIntent().getStringExtra("role_type");
        position = getIntent().getIntExtra("position", 0);
        imageList = (ArrayList<OldPictureBean.OldPictureData>) getIntent().getSerializableExtra("imageList");
        image_viewpager = (ViewPager) findViewById(R.id.image_viewpager);
        image_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeping this field current makes delete and save act on the visible page rather
                // than the start index.
                OldPictureDetailActivity.this.position = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setImageData();
        if (role_type.equals("1")) {
            findViewById(R.id.layout_delete_pic).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_delete_pic).setVisibility(View.GONE);
        }
    }


    private void setImageData() {
        // With a null or empty list no adapter is set, so the pager stays blank.
        if (imageList != null && imageList.size() > 0) {
            CustomPagerAdapter customPagerAdapter = new CustomPagerAdapter(this, imageList);
            image_viewpager.setAdapter(customPagerAdapter);
            // This call comes after the adapter is set so the page exists. For example, position 2
            // opens the third picture.
            image_viewpager.setCurrentItem(position);
        }
    }

    /**
     * Click handler for the delete control. Nothing is sent until the user confirms in the dialog.
     */
    public void delete(View view) {
        // 弹出删除通知框
        final DeleteNoticeDialog noticeDialog = new DeleteNoticeDialog(this, "确认删除该图片吗？", R.style.dialog);
        noticeDialog.setOnDeleteClickListener(new DeleteNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                // id 数组
                String mailList = getImageJson(imageList.get(position));
                doDeletePic(mailList);
            }
        });
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.show();
    }


    public void back(View view) {
        finish();
    }

    /**
     * Wraps the single id in a JSON array, so the request carries a one-element list.
     */
    private String getImageJson(OldPictureBean.OldPictureData item) {
        JSONArray mailList = new JSONArray();
        mailList.put(item.id);
        return mailList.toString();
    }

    private void doDeletePic(String mailList) {
        GsonRequestHelper mGsonRequestHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        // The array string travels as the album_id form field.
        params.put("album_id", mailList);
        String url = "http://api.photoapp.example/api/galaxy/deleteAlbum";
        mGsonRequestHelper.sendPOSTRequest(url, BaseBean.class, params, false, null);
        mGsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean baseBean = (BaseBean) response;
                    if (baseBean != null) {
                        // Only code "200" counts as success. Any other code shows the server's
                        // message and the screen stays open.
                        if (baseBean.code.equals("200")) {
                            ToastUtils.showText(OldPictureDetailActivity.this, "删除成功");
                            // Result code 1000 tells the launching screen that a picture was
                            // removed.
                            setResult(1000);
                            finish();
                        } else {
                            ToastUtils.showText(OldPictureDetailActivity.this, baseBean.msg);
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
     * Click handler for save. requestEach emits one result per requested permission, here only the
     * storage write permission.
     */
    public void save(View view) {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if (permission.granted) {
                            // 用户已经同意该权限
                            if (imageList.get(position).bmp != null) {
                                String filename = PictureUtils.getCharacterAndNumber() + ".png";
                                File file = new File(PictureUtils.PHOTO_DIR, filename);
                                PictureUtils.saveMyBitmap(imageList.get(position).bmp, file);
                                ToastUtils.showText(OldPictureDetailActivity.this, "图片已保存到本地");
                            }
                        }
                    }
                });

    }

    public void setBackgroundAvatar(View v) {
        ToastUtils.showText(this, "该功能暂未开启，敬请期待");
    }

    @Override
    public void notifyByThemeChanged() {
        // Reapplies the app background from the current theme's attribute after a theme change.
        MarioResourceHelper.getInstance(getContext()).setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background),
                R.attr.custom_attr_app_bg);
    }
}
