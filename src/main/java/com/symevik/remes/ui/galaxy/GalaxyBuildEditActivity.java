/*
 * Edits an existing memorial record across two pages of one screen and sends it back to the server
 * as a draft or as a published record. The first page holds name, gender, salutation, avatar,
 * epitaph and a grid of up to three photos; the second holds dates, birthplace, biography and a
 * recalling type with a chosen place. Data arrives in the "galaxyData" extra and fills the views.
 * Submitting uploads a new avatar if one was picked, then each newly added photo in parallel,
 * collects the returned URLs in imageList and, once every upload has answered, posts the edit with
 * status "4" (draft) or "1". The photo grid model bmpList and the parallel lists photoFileList and
 * photoFileNameList must stay in step, because deletions map grid positions onto those lists.
 */
package com.symevik.remes.ui.galaxy;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.bean.CityEntity;
import com.symevik.remes.bean.GalaxyBean;
import com.symevik.remes.dialog.CancelNoticeDialog2;
import com.symevik.remes.dialog.SuccessNoticeDialog;
import com.symevik.remes.fragment.GalaxyLeftFragment;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.galaxy.adapter.AppellationAdapter;
import com.symevik.remes.ui.galaxy.adapter.UploadImageAdapter;
import com.symevik.remes.ui.galaxy.bean.AppellationBean;
import com.symevik.remes.ui.galaxy.bean.ImageBean;
import com.symevik.remes.ui.galaxy.bean.TipBean;
import com.symevik.remes.ui.galaxy.bean.UploadImageBean;
import com.symevik.remes.ui.galaxy.bean.UploadImageBeanNew;
import com.symevik.remes.ui.galaxy.fragment.MyCreateGalaxyListFragment;
import com.symevik.remes.utils.BasisTimesUtils;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.ParseHelper;
import com.symevik.remes.utils.PhotoUtils;
import com.symevik.remes.utils.PictureUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.StringUtils;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.view.GridSpacingItemDecoration;
import com.symevik.remes.volley.GsonRequestHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zyyoona7.picker.OptionsPickerView;
import com.zyyoona7.picker.listener.OnOptionsSelectedListener;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;

/**
 * Implements View.OnClickListener only for the three recalling-type icons; every other button
 * reaches a public method that takes a View, so those methods can be bound as click handlers.
 */
public class GalaxyBuildEditActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout layout_first_page;
    private LinearLayout layout_next_page;
    private EditText edit_name;
    private EditText edit_person_desc;
    private TextView text_sex;
    private TextView text_appellation;
    private ImageView image_avatar;
    private RecyclerView recycler_pic;
    private TextView text_birthday;
    private TextView text_deathday;
    private TextView text_birth_place;
    private ImageView image_mz;
    private ImageView image_save;
    private ImageView image_other;
    private EditText edit_person_detail;
    private TextView text_person_detail;
    /**
     * Views passed to Utils.hideSoftKeyBoard before any picker or popup opens, so the keyboard
     * does not cover it.
     */
    private List<View> edits = new ArrayList<>();
    private UploadImageAdapter imageAdapter; // 图片展示
    /**
     * Backing list for the photo grid. Type 1 entries are photos: those loaded from the record
     * carry a server id, and newly picked ones have an empty id. A type 0 entry is the "add" tile,
     * kept last whenever there are fewer than three photos, so the grid never holds more than
     * three tiles.
     */
    private List<ImageBean> bmpList = new ArrayList<>();// 图片
    /**
     * Tracks which page is visible, so the back key can return from the second page instead of
     * leaving the screen.
     */
    private boolean isFirstPageShown = true;
    /**
     * Stays -1 until the user picks a gender or the record supplies one; createGalaxy leaves out
     * the gender parameter while it is -1.
     */
    private int sexIndex = -1; // 1:男 2:女
    /**
     * Labels for the close-relative and other-relation chip grids; addAppellationData turns them
     * into the two AppellationBean lists once.
     */
    private String[] nearArr = {"兄弟", "姐妹", "儿子", "女儿", "孙子", "孙女", "妻子", "丈夫"};
    private String[] notNearArr = {"老师", "挚友", "同事", "其他"};
    private List<AppellationBean> nearAppellationList = new ArrayList<>();
    private List<AppellationBean> notNearAppellationList = new ArrayList<>();
    private AppellationAdapter nearAdapter;
    private AppellationAdapter notNearAdapter;
    private TextView text_memory_info;
    private LinearLayout layout_memory_info;
    /**
     * Salutation actually submitted; set from the record and from the popup's confirm button, and
     * left out of the request when empty.
     */
    private String selectAppellationName;
    private PopupWindow popupAvatarWindow;
    /**
     * Non-null only after a crop has finished; its presence makes saveCaogao and confirmCreate
     * upload the avatar before the photos.
     */
    private File avatarFile;
    /**
     * Random base name without extension; ".png" is added both when the file is created and when
     * it is uploaded.
     */
    private String avatarFileName;
    private PopupWindow cityPopupWindow;
    /**
     * Province, city and district names joined by "-", rebuilt each time the cascade picker opens
     * or its selection changes.
     */
    private String addressPCD;
    /**
     * Fixed capture and crop targets in the external storage root. The first pair serves the
     * avatar flow and the second pair the album flow, so the two flows never overwrite each
     * other's files.
     */
    private File fileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");
    private File fileUri2 = new File(Environment.getExternalStorageDirectory().getPath() + "/photo2.jpg");
    private File fileCropUri2 = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo2.jpg");
    private Uri imageUri;
    private Uri cropImageUri;
    private Uri imageUri2;
    private Uri cropImageUri2;
    /**
     * Request codes. The plain set drives the avatar capture-and-crop flow and the "2" set the
     * album photos, so onActivityResult can tell the two flows apart.
     */
    public static final int RC_CHOOSE_PHOTO = 2;
    public static final int RC_TAKE_PHOTO = 1;
    public static final int RC_CROP_PHOTO = 3;
    public static final int RC_CHOOSE_PHOTO2 = 200;
    public static final int RC_TAKE_PHOTO2 = 100;
    public static final int RC_CROP_PHOTO2 = 300;
    /**
     * Parallel to photoFileList: the same index names the same newly picked photo, in the order
     * the photos were added to the grid.
     */
    private List<String> photoFileNameList = new ArrayList<>();
    private List<File> photoFileList = new ArrayList<>();
    /**
     * Server URLs returned by the album uploads; cleared at the start of every upload round so
     * repeated submissions do not pile up entries.
     */
    private List<String> imageList = new ArrayList<>();
    private GalaxyBean.GalaxyData galaxyData;
    /**
     * Server path of the avatar: first the record's existing one, then replaced by the upload
     * response, so an unchanged avatar is sent back as it was.
     */
    private String galaxy_avatar;
    private TextView text_input_info;
    private TextView text_input_info_sp;
    private ProgressDialog progressDialog;
    /**
     * Recalling place and coordinates; created in setGalaxyData and replaced by the location
     * picker's result.
     */
    private TipBean selectTip;
    /**
     * Last positions chosen in the three-level city picker, reused to preselect the wheels the
     * next time the popup opens.
     */
    private int opt1Pos = 0;
    private int opt2Pos = 0;
    private int opt3Pos = 0;
    /**
     * Set from the record, then changed by the three recalling icons; sent as a string in the
     * request.
     */
    private int recallingType = 0;// 0:没有选择,1:唯一缅怀,2:珍藏记忆,3:其他

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before initView looks up views in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galaxy_build_edit);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    /**
     * Finds the views, wires the length counters and builds the appellation data and the photo
     * grid. setImageRecyclerView must run before setGalaxyData, because setGalaxyData fills
     * bmpList and calls notifyDataSetChanged on imageAdapter.
     */
    public void initView() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在请求，请稍等");
        progressDialog.setCancelable(false);
        // The record comes in as a Serializable extra; the form is filled only when this extra is
        // present.
        galaxyData = (GalaxyBean.GalaxyData) getIntent().getSerializableExtra("galaxyData");
        layout_first_page = (LinearLayout) findViewById(R.id.layout_first_page);
        layout_next_page = (LinearLayout) findViewById(R.id.layout_next_page);
        edit_name = (EditText) findViewById(R.id.edit_name);
        edit_person_desc = (EditText) findViewById(R.id.edit_person_desc);
        text_sex = (TextView) findViewById(R.id.text_sex);
        text_appellation = (TextView) findViewById(R.id.text_appellation);
        text_input_info = (TextView) findViewById(R.id.text_input_info);
        image_avatar = (ImageView) findViewById(R.id.image_avatar);
        edit_person_desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts characters, not bytes, and only updates the label to show the count
                // against 100; this watcher does not truncate the text.
                int length = edit_person_desc.getText().toString().length();
                text_input_info.setText("最多可输入字节 " + length + "/100");
            }
        });
        // Runs once here, so reopening the appellation popup does not add the chips a second time.
        addAppellationData();
        recycler_pic = (RecyclerView) findViewById(R.id.recycler_pic);
        // Creates imageAdapter over bmpList; later grid changes go through that shared list plus
        // notifyDataSetChanged.
        setImageRecyclerView(recycler_pic, bmpList);
        text_birthday = (TextView) findViewById(R.id.text_birthday);
        text_deathday = (TextView) findViewById(R.id.text_deathday);
        text_birth_place = (TextView) findViewById(R.id.text_birth_place);
        image_mz = (ImageView) findViewById(R.id.image_mz);
        image_save = (ImageView) findViewById(R.id.image_save);
        image_other = (ImageView) findViewById(R.id.image_other);
        image_mz.setOnClickListener(this);
        image_save.setOnClickListener(this);
        image_other.setOnClickListener(this);
        edit_person_detail = (EditText) findViewById(R.id.edit_person_detail);
        text_person_detail = (TextView) findViewById(R.id.text_person_detail);
        text_input_info_sp = (TextView) findViewById(R.id.text_input_info_sp);
        layout_memory_info = (LinearLayout) findViewById(R.id.layout_memory_info);
        text_memory_info = (TextView) findViewById(R.id.text_memory_info);
        // Only these three inputs have their keyboard hidden before pickers open.
        edits.add(edit_name);
        edits.add(edit_person_desc);
        edits.add(edit_person_detail);
        edit_person_detail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = edit_person_detail.getText().toString().length();
                // Same counter as above, against a limit of 500 for the biography.
                text_input_info_sp.setText("最多可输入字节 " + length + "/500");
            }
        });
        if (galaxyData != null) {
            setGalaxyData();
        }
    }

    /**
     * Keeps only the part before the first space of both dates, turning "1950-03-02 00:00:00" into
     * "1950-03-02", so the fields and the date pickers see a bare yyyy-MM-dd value; a value with
     * no space stays whole.
     */
    private void dealDate() {
        String dateOfBirth = galaxyData.dateOfBirth;
        String dateOfDeath = galaxyData.dateOfDeath;
        String[] strings1 = dateOfBirth.split(" ");
        String[] strings2 = dateOfDeath.split(" ");
        galaxyData.dateOfBirth = strings1[0];
        galaxyData.dateOfDeath = strings2[0];
    }

    private void setGalaxyData() {
        dealDate();
        // Status "4" is the draft status that createGalaxy also sends, so layout_caogao appears
        // only when editing a draft.
        if (galaxyData.status.equals("4")) {
            findViewById(R.id.layout_caogao).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_caogao).setVisibility(View.GONE);
        }
        edit_name.setText(galaxyData.name);
        // Integer.parseInt throws on a non-numeric gender; numbers other than 1 or 2 leave the
        // gender and heading labels untouched.
        sexIndex = Integer.parseInt(galaxyData.gender);
        if (sexIndex == 1) {
            text_sex.setText("男");
            text_person_detail.setText("关于他");
        } else if (sexIndex == 2) {
            text_sex.setText("女");
            text_person_detail.setText("关于她");
        }
        selectAppellationName = galaxyData.salutation;
        text_appellation.setText(galaxyData.salutation);
        // Shows the remote avatar; galaxy_avatar keeps the same path so a submit without a new
        // avatar sends the old one back.
        ImageLoader.getInstance().displayImage(galaxyData.avatr, image_avatar, RemesApp.options);
        galaxy_avatar = galaxyData.avatr;
        edit_person_desc.setText(galaxyData.epitaph);
        text_birthday.setText(galaxyData.dateOfBirth);
        text_deathday.setText(galaxyData.dateOfDeath);
        text_birth_place.setText(galaxyData.placeOfBirth);
        edit_person_detail.setText(galaxyData.briefIntroduction);
        // 缅怀方式
        recallingType = Integer.parseInt(galaxyData.recallingType);
        if (recallingType == 1) { // 唯一缅怀
            if (SPHelper.getThemeTag() == 0) {
                image_mz.setImageResource(R.mipmap.galaxy_mz_sel);
                image_save.setImageResource(R.mipmap.galaxy_save);
                image_other.setImageResource(R.mipmap.galaxy_other);
            } else if (SPHelper.getThemeTag() == 1) {
                image_mz.setImageResource(R.mipmap.galaxy_mz_sel_warm);
                image_save.setImageResource(R.mipmap.galaxy_save_warm);
                image_other.setImageResource(R.mipmap.galaxy_other_warm);
            }
        } else if (recallingType == 2) { // 珍藏记忆
            if (SPHelper.getThemeTag() == 0) {
                image_mz.setImageResource(R.mipmap.galaxy_mz);
                image_save.setImageResource(R.mipmap.galaxy_save_sel);
                image_other.setImageResource(R.mipmap.galaxy_other);
            } else if (SPHelper.getThemeTag() == 1) {
                image_mz.setImageResource(R.mipmap.galaxy_mz_warm);
                image_save.setImageResource(R.mipmap.galaxy_save_sel_warm);
                image_other.setImageResource(R.mipmap.galaxy_other_warm);
            }
        } else if (recallingType == 3) { // 其他
            if (SPHelper.getThemeTag() == 0) {
                image_mz.setImageResource(R.mipmap.galaxy_mz);
                image_save.setImageResource(R.mipmap.galaxy_save);
                image_other.setImageResource(R.mipmap.galaxy_other_sel);
            } else if (SPHelper.getThemeTag() == 1) {
                image_mz.setImageResource(R.mipmap.galaxy_mz_warm);
                image_save.setImageResource(R.mipmap.galaxy_save_warm);
                image_other.setImageResource(R.mipmap.galaxy_other_sel_warm);
            }
        }
        // After this point selectTip is never null unless the location result replaces it with
        // null; preview and createGalaxy read its fields.
        selectTip = new TipBean();
        selectTip.address = galaxyData.recallingPlace;
        // Coordinates are stored as "lat-lng", for example "30.5-114.3"; an empty value leaves lat
        // and lng at the TipBean defaults.
        if (!TextUtils.isEmpty(galaxyData.recallingCoordinate)) {
            selectTip.lat = parseLat(galaxyData.recallingCoordinate);
            selectTip.lng = parseLng(galaxyData.recallingCoordinate);
        }
        // The place row is shown only when the record has a place name.
        if (!TextUtils.isEmpty(galaxyData.recallingPlace)) {
            layout_memory_info.setVisibility(View.VISIBLE);
            text_memory_info.setText(galaxyData.recallingPlace);
        } else {
            layout_memory_info.setVisibility(View.GONE);
        }
        // recyclerView添加数据
        final List<GalaxyBean.ImageData> imgList = galaxyData.imgList;
        if (imgList != null && imgList.size() > 0) {
            // Existing photos enter the grid as type 1 with their server id and URL, which is how
            // getImageListJson and deletePic tell them apart from new ones.
            for (int i = 0; i < imgList.size(); i++) {
                GalaxyBean.ImageData imageData = imgList.get(i);
                ImageBean imageBean = new ImageBean();
                imageBean.path = imageData.imgUrl;
                imageBean.type = 1;
                imageBean.id = imageData.id;
                bmpList.add(imageBean);
            }
            // The add tile is appended only below three photos: two photos give three tiles, while
            // three photos leave no add tile.
            if (bmpList.size() < 3) {
                addButton();
            }
            imageAdapter.notifyDataSetChanged();
        } else {
            // A record without photos starts with just the add tile, which next treats as "no
            // photos".
            addButton();
        }
    }

    private double parseLng(String recallingCoordinate) {
        // Splits on "-" and takes the second piece, so "30.5-114.3" gives 114.3.
        String[] strings = recallingCoordinate.split("-");
        return Double.parseDouble(strings[1]);
    }

    private double parseLat(String recallingCoordinate) {
        // Takes the first piece of the same split, so "30.5-114.3" gives 30.5.
        String[] strings = recallingCoordinate.split("-");
        return Double.parseDouble(strings[0]);
    }

    private void setImageRecyclerView(RecyclerView recycler, final List<ImageBean> itemList) {
        recycler.setHasFixedSize(true);
        // Three columns, matching the three-tile limit kept by addBmp and deletePic.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        recycler.setLayoutManager(manager);
        recycler.setNestedScrollingEnabled(false);
        // 设置间隔
        int width = (SPHelper.getScreenWidth() - DensityUtil.dip2px(this, 85 + 10) * 3) / 4;
        recycler.addItemDecoration(new GridSpacingItemDecoration(3, width, true));
        imageAdapter = new UploadImageAdapter(this, itemList);
        imageAdapter.setOnItemClickListener(new UploadImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ImageBean imageBean = itemList.get(position);
                // Only the add tile opens the picker; tapping a photo does nothing here.
                if (imageBean.type == 0) {// 添加照片
                    selectPictures2();
                }
            }

            @Override
            public void onItemDeleteClick(int position) {
                // 删除图片
                deletePic(position);
            }
        });
        recycler.setAdapter(imageAdapter);
    }

    public void clearName(View view) {
        // Hides the keyboard before clearing, so the view does not jump while the field empties.
        Utils.hideSoftKeyBoard(this, edits);
        edit_name.setText("");
    }

    public void selectSex(View view) {
        Utils.hideSoftKeyBoard(this, edits);
        // The popups are anchored to the root background view, which is also what they measure
        // their offset from.
        showSelectSexPop(findViewById(R.id.custom_id_app_background));
    }

    public void selectAppellation(View view) {
        Utils.hideSoftKeyBoard(this, edits);
        showSelectAppellationPop(findViewById(R.id.custom_id_app_background));
    }

    public void selectImageAvatar(View view) {
        Utils.hideSoftKeyBoard(this, edits);
        selectPictures();
    }

    public void next(View view) {
        String name = edit_name.getText().toString();
        String desc = edit_person_desc.getText().toString();
        // Checks run in order, and only the first failing one is reported. A grid of size 1 can
        // only be the lone add tile, meaning no photos; one photo plus the add tile gives size 2
        // and passes.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showText(this, "请输入逝者姓名");
        } else if (TextUtils.isEmpty(desc)) {
            ToastUtils.showText(this, "请输入逝者墓志铭");
        } else if (bmpList.size() == 1) {
            ToastUtils.showText(this, "请添加逝者照片");
        } else {
            // Switching pages only toggles visibility, so every first-page value stays in its
            // views for later reading.
            layout_first_page.setVisibility(View.GONE);
            layout_next_page.setVisibility(View.VISIBLE);
            isFirstPageShown = false;
        }
    }

    public void selectBirthday(View view) {
        Utils.hideSoftKeyBoard(this, edits);
        selectDate(0);
    }

    public void selectDeathday(View view) {
        Utils.hideSoftKeyBoard(this, edits);
        selectDate(1);
    }

    /**
     * Opens a date picker preset to today, or to the record's stored date. The preset reads
     * galaxyData rather than the text fields, so dates picked earlier in this session do not
     * become the preset until preview copies them into galaxyData.
     */
    private void selectDate(final int type) {// 0为出生日期,1为逝世日期
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); //获取当前年份
        int mMonth = c.get(Calendar.MONTH);//获取当前月份
        int mDay = c.get(Calendar.DAY_OF_MONTH);//获取当前月份的日期号码
        if (type == 0) {
            if (!TextUtils.isEmpty(galaxyData.dateOfBirth)) {
                String[] s1 = galaxyData.dateOfBirth.split("-");
                mYear = Integer.parseInt(s1[0]);
                // DatePickerDialog months start at zero, so "1950-03-02" is preset to month index
                // 2.
                mMonth = Integer.parseInt(s1[1]) - 1;
                mDay = Integer.parseInt(s1[2]);
            }
        } else {
            if (!TextUtils.isEmpty(galaxyData.dateOfDeath)) {
                String[] s2 = galaxyData.dateOfDeath.split("-");
                mYear = Integer.parseInt(s2[0]);
                mMonth = Integer.parseInt(s2[1]) - 1;
                mDay = Integer.parseInt(s2[2]);
            }
        }
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Builds the date without zero padding, for example 1950-3-2; the yyyy-MM-dd
                // parser in timeCompare accepts this. In the death-date branch this variable holds
                // the picked death date.
                String birthday = year + "-" + (month + 1) + "-" + dayOfMonth;
                if (type == 0) {// 出生日期
                    String deathday = text_deathday.getText().toString();
                    // timeCompare2(today, picked) is true only when the picked day is after today,
                    // so today itself is accepted.
                    if (timeCompare2(BasisTimesUtils.getDeviceTimeOfYMD(), birthday)) {// 选择的时间大于当前时间
                        ToastUtils.showText(GalaxyBuildEditActivity.this, "出生日期不能大于当前日期");
                    } else {
                        if (!TextUtils.isEmpty(deathday)) {// 逝世日期不为空
                            // Birth on the same day as death is allowed, since timeCompare is
                            // inclusive; with no death date set, any birth date up to today is
                            // taken.
                            boolean b = timeCompare(birthday, deathday); // 出生日期 <= 逝世日期
                            if (b) {
                                text_birthday.setText(birthday);
                            } else {
                                ToastUtils.showText(GalaxyBuildEditActivity.this, "出生日期不能大于逝世日期");
                            }
                        } else {
                            text_birthday.setText(birthday);
                        }
                    }
                } else if (type == 1) {// 逝世日期
                    String birthday1 = text_birthday.getText().toString();
                    if (timeCompare2(BasisTimesUtils.getDeviceTimeOfYMD(), birthday)) {// 选择的时间大于当前时间
                        ToastUtils.showText(GalaxyBuildEditActivity.this, "逝世日期不能大于当前日期");
                    } else {
                        if (!TextUtils.isEmpty(birthday1)) {// 出生日期不为空
                            // Same inclusive rule with the arguments reversed: the existing birth
                            // date comes first and the picked death date second.
                            boolean b = timeCompare(birthday1, birthday); // 出生日期 <= 逝世日期
                            if (b) {
                                text_deathday.setText(birthday);
                            } else {
                                ToastUtils.showText(GalaxyBuildEditActivity.this, "逝世日期不能小于出生日期");
                            }
                        } else {
                            text_deathday.setText(birthday);
                        }
                    }
                }
            }
        }, mYear, mMonth, mDay);
        dialog.show();
    }

    /**
     * 比较时间大小
     *
     * @return d > c, true
     * 否则 false
     */
    public static boolean timeCompare2(String c, String d) {
        // Returns true only when d is strictly later than c: ("2024-1-1", "2024-1-2") gives true
        // and equal dates give false. Any parse failure also gives false, so an unparseable date
        // is never treated as later.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dt1 = df.parse(c);
            Date dt2 = df.parse(d);
            if (dt2.getTime() > dt1.getTime()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception exception) {
        }
        return false;
    }

    public static boolean timeCompare(String b1, String b2) {
        // Inclusive version: true when b2 is on or after b1, so equal dates give true. A parse
        // failure gives false, which the date handlers report as an ordering error.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dt1 = df.parse(b1);
            Date dt2 = df.parse(b2);
            if (dt2.getTime() >= dt1.getTime()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception exception) {
        }
        return false;
    }

    public void selectBirthPlace(View view) {
        Utils.hideSoftKeyBoard(this, edits);
        // Type 1 marks the birthplace; setCityButtonListeners writes the picked address only for
        // that type.
        showCitySelect(findViewById(R.id.custom_id_app_background), 1);
    }

    public void selectDeathPlace(View view) {
        Utils.hideSoftKeyBoard(this, edits);
        // Passes type 2, for which the OK button closes the popup without writing any field.
        showCitySelect(findViewById(R.id.custom_id_app_background), 2);
    }

    public void cancel(View view) {
        // Returns to the first page without clearing anything, the same as pressing back on the
        // second page.
        layout_first_page.setVisibility(View.VISIBLE);
        layout_next_page.setVisibility(View.GONE);
        isFirstPageShown = true;
    }

    public void preview(View view) {
        String name = edit_name.getText().toString();
        String desc = edit_person_desc.getText().toString();
        String birthday = text_birthday.getText().toString();
        String deathday = text_deathday.getText().toString();
        String birthplace = text_birth_place.getText().toString();
        String detail = edit_person_detail.getText().toString();
        // Second-page checks in order; the first-page checks already ran in next.
        if (TextUtils.isEmpty(birthday)) {
            ToastUtils.showText(this, "请选择逝者出生日期");
        } else if (TextUtils.isEmpty(deathday)) {
            ToastUtils.showText(this, "请选择逝者离世日期");
        } else if (TextUtils.isEmpty(birthplace)) {
            ToastUtils.showText(this, "请选择逝者家乡");
        } else if (TextUtils.isEmpty(detail)) {
            ToastUtils.showText(this, "请输入逝者生平");
        } else { // 数据添加
            // Copies the form into the shared galaxyData object itself, so its dates also become
            // the presets used by selectDate afterwards.
            galaxyData.name = name;
            galaxyData.epitaph = desc;
            galaxyData.gender = sexIndex + "";
            galaxyData.salutation = selectAppellationName;
            galaxyData.avatr = galaxy_avatar;
            galaxyData.dateOfBirth = birthday;
            galaxyData.dateOfDeath = deathday;
            galaxyData.placeOfBirth = birthplace;
            galaxyData.briefIntroduction = detail;
            // 图片数据
            galaxyData.imageListJson = getImageListJson();
            galaxyData.recallingType = recallingType + "";
            galaxyData.recallingPlace = selectTip.address;
            // Rebuilds the same "lat-lng" string that parseLat and parseLng split.
            galaxyData.recallingCoordinate = selectTip.lat + "-" + selectTip.lng;
            Intent intent = new Intent(this, PreviewStarDetailActivity.class);
            intent.putExtra("galaxyData", galaxyData);
            // Request 2000; a result code of 2000 from the preview screen makes onActivityResult
            // close this screen too.
            startActivityForResult(intent, 2000);
        }
    }

    // 保存草稿
    public void saveCaogao(View view) {
        // Only the biography is checked here, so a draft can be saved from the back-key dialog
        // without the other second-page fields. The flag true carries through the upload chain to
        // status "4".
        String detail = edit_person_detail.getText().toString();
        if (TextUtils.isEmpty(detail)) {
            ToastUtils.showText(this, "请输入逝者生平");
        } else {
            if (avatarFile != null) {
                progressDialog.show();
                // The avatar upload's success callback starts uploadPhotoList, so photos always
                // upload after the avatar path is known.
                uploadAvatar(avatarFileName + ".png", avatarFile, true);
            } else {
                progressDialog.show();
                uploadPhotoList(true);// 上传照片
            }
        }
    }

    // 发布
    public void confirmCreate(View view) {
        // Same chain as saveCaogao with the flag false, which ends in status "1".
        String detail = edit_person_detail.getText().toString();
        if (TextUtils.isEmpty(detail)) {
            ToastUtils.showText(this, "请输入逝者生平");
        } else {
            if (avatarFile != null) {
                progressDialog.show();
                uploadAvatar(avatarFileName + ".png", avatarFile, false);
            } else {
                progressDialog.show();
                uploadPhotoList(false);// 上传照片
            }
        }
    }

    // 上传照片
    private void uploadPhotoList(boolean isCaogao) {
        // Clearing first means the completion check in uploadPhoto compares only responses from
        // this round.
        imageList.clear();
        if (photoFileList.size() > 0) {
            for (int i = 0; i < photoFileList.size(); i++) {
                // Starts one request per new photo at the same time; completion is counted in
                // uploadPhoto's callback, not here.
                uploadPhoto(photoFileNameList.get(i) + ".png", photoFileList.get(i), i, isCaogao);
            }
        } else { // 不需要重新上传图片
            // With no new files nothing is pending, so the edit is posted directly.
            progressDialog.dismiss();
            doCreate(isCaogao);// 创建
        }
    }

    private void doCreate(boolean isCaogao) {
        // Reads the current view values again instead of galaxyData, so changes made after a
        // preview are included.
        String name = edit_name.getText().toString();
        String desc = edit_person_desc.getText().toString();
        String birthday = text_birthday.getText().toString();
        String deathday = text_deathday.getText().toString();
        String birthplace = text_birth_place.getText().toString();
        String detail = edit_person_detail.getText().toString();
        if (isCaogao) {
            progressDialog.dismiss();
            // The place of death is always sent empty.
            createGalaxy(name, desc, birthday, deathday, birthplace, "", detail, true);
        } else {
            progressDialog.dismiss();
            createGalaxy(name, desc, birthday, deathday, birthplace, "", detail, false);
        }
    }

    /**
     * 创建纪念馆
     */
    private void createGalaxy(String name, String desc, String birthday,
                              String deathday, String birthplace, String deathplace,
                              String detail, final boolean isCaogao) {
        // Builds the edit request. Gender, salutation and avatar are sent only when set, and the
        // recalling fields only when selectTip exists. imgList comes from getImageListJson, so it
        // depends on imageList being filled by the finished uploads.
        progressDialog.dismiss();
        final GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("star_id", galaxyData.star_statistics.star_id);
        params.put("name", name);
        if (sexIndex != -1) {
            params.put("gender", sexIndex + "");
        }
        if (!TextUtils.isEmpty(selectAppellationName)) {
            params.put("salutation", selectAppellationName);
        }
        params.put("epitaph", desc);
        if (!TextUtils.isEmpty(galaxy_avatar)) {
            params.put("avatr", galaxy_avatar);
        }
        params.put("dateOfBirth", birthday);
        params.put("dateOfDeath", deathday);
        params.put("placeOfBirth", birthplace);
        params.put("placeOfDeath", deathplace);
        params.put("briefIntroduction", detail);
        // 照片相关数据
        params.put("imgList", getImageListJson());
        if (isCaogao) {
            params.put("status", "4");
        } else {
            params.put("status", "1");
        }
        if (selectTip != null) {
            params.put("recallingType", recallingType + "");
            params.put("recallingPlace", selectTip.address);
            params.put("recallingCoordinate", selectTip.lat + "-" + selectTip.lng);
        }
        helper.sendPOSTRequest("http://app.example/api/star/editStar", BaseBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object answer) {
                if (answer != null) {
                    BaseBean bean = ((BaseBean) answer);
                    if (bean != null) {
                        // A body code "200" means success and opens the dialog that closes the
                        // screen; any other code shows the server's message and keeps the screen
                        // open.
                        if (bean.code.equals("200")) {
                            showSendSuccessDialog(isCaogao);
                        } else {
                            ToastUtils.showText(GalaxyBuildEditActivity.this, bean.msg);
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
     * Finishing the screen is tied to dismissing the dialog, so the user sees the result before
     * leaving.
     */
    private void showSendSuccessDialog(boolean isCaogao) {
        SuccessNoticeDialog dialog = new SuccessNoticeDialog(this, R.style.dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
        // Drafts raise only MyCreateGalaxyListFragment's static flag; publishing also raises
        // GalaxyLeftFragment's flag, for those screens to read elsewhere.
        if (isCaogao) {
            MyCreateGalaxyListFragment.isCreateGalaxy = true;
            dialog.setContent("保存成功");
        } else {
            GalaxyLeftFragment.isCreate = true;
            MyCreateGalaxyListFragment.isCreateGalaxy = true;
            dialog.setContent("发布成功");
        }
    }

    /**
     * Builds a JSON array of URLs: first the newly uploaded URLs in the order their responses
     * arrived, then the existing server photos in grid order. New local photos and the add tile
     * have no id and are skipped. For example, imageList ["u1"] and a grid [server photo "s1", new
     * photo, add tile] give ["u1","s1"].
     */
    private String getImageListJson() {
        List<String> list = new ArrayList<>(imageList);
        for (int i = 0; i < bmpList.size(); i++) {
            ImageBean imageBean = bmpList.get(i);
            if (!TextUtils.isEmpty(imageBean.id)) {// 非新添加的图片
                list.add(bmpList.get(i).path);
            }
        }
        JsonArray jsonArray = new JsonArray();
        for (String s : list) {
            jsonArray.add(s);
        }
        return jsonArray.toString();
    }

    public void back(View view) {
        cancelNotice();
    }

    /**
     * 提示取消编辑
     */
    private void cancelNotice() {
        // The confirm button is labelled "save draft" and the cancel button "discard", so
        // confirming saves and cancelling leaves without saving.
        CancelNoticeDialog2 dialog = new CancelNoticeDialog2(this, "确定放弃最新编辑的纪念馆内容吗？", R.style.dialog);
        dialog.setOnDeleteClickListener(new CancelNoticeDialog2.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                // The View argument is not used by saveCaogao, so null is fine here.
                saveCaogao(null);
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setConfirmText("保存草稿");
        dialog.setCanelText("确定放弃");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Ignoring repeats stops a held back key from also opening the discard dialog right after
        // the page switch; returning true consumes the key either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!isFirstPageShown) {
                layout_first_page.setVisibility(View.VISIBLE);
                layout_next_page.setVisibility(View.GONE);
                isFirstPageShown = true;
            } else {
                cancelNotice();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 选择性别
    private PopupWindow sexPopupWindow;

    /**
     * Shows the gender sheet at the bottom and dims the window to alpha 0.4 while it is open; the
     * dismiss listener restores alpha 1. The isShowing guard stops a second tap from stacking
     * another sheet.
     */
    private void showSelectSexPop(View rootView) {
        if (sexPopupWindow != null && sexPopupWindow.isShowing()) {
            return;
        }
        // 加载popupWindow的布局文件
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().
                inflate(R.layout.pop_select_sex, null);
        sexPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        sexPopupWindow.setFocusable(true);
        // 设置背景，点击外部可关闭
        sexPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置popupWindow的显示动画
        sexPopupWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        rootView.getLocationOnScreen(location);
        // The negative y offset is the root view's screen top, placing the sheet's bottom edge
        // relative to that root.
        sexPopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        setButtonListeners(layout);
        // 添加pop窗口关闭事件,主要是实现关闭时改变背景的透明度
        sexPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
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
     * Each choice dismisses the sheet, then sets sexIndex and switches the biography heading
     * between "about him" and "about her".
     */
    private void setButtonListeners(RelativeLayout layout) {
        TextView text_cancel = (TextView) layout.findViewById(R.id.text_cancel);
        TextView text_man = (TextView) layout.findViewById(R.id.text_man);
        TextView text_woman = (TextView) layout.findViewById(R.id.text_woman);
        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexPopupWindow.dismiss();
            }
        });
        text_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexPopupWindow.dismiss();
                sexIndex = 1;
                text_sex.setText("男");
                text_person_detail.setText("关于他");
            }
        });
        text_woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexPopupWindow.dismiss();
                sexIndex = 2;
                text_sex.setText("女");
                text_person_detail.setText("关于她");
            }
        });
    }

    // 选择称谓
    private PopupWindow appellationPopupWindow;

    /**
     * Same bottom-sheet pattern as the gender picker, holding the salutation chips and a free-text
     * field.
     */
    private void showSelectAppellationPop(View rootView) {
        if (appellationPopupWindow != null && appellationPopupWindow.isShowing()) {
            return;
        }
        // 加载popupWindow的布局文件
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().
                inflate(R.layout.pop_appellation, null);
        appellationPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        appellationPopupWindow.setFocusable(true);
        // 设置背景，点击外部可关闭
        appellationPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置popupWindow的显示动画
        appellationPopupWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        rootView.getLocationOnScreen(location);
        appellationPopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        setAppellationButtonListeners(layout);
        // 添加pop窗口关闭事件,主要是实现关闭时改变背景的透明度
        appellationPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }

    private void setAppellationButtonListeners(RelativeLayout layout) {
        RelativeLayout layout_dismiss = (RelativeLayout) layout.findViewById(R.id.layout_dismiss);
        RelativeLayout layout_confirm = (RelativeLayout) layout.findViewById(R.id.layout_confirm);
        final EditText edit_appellation = (EditText) layout.findViewById(R.id.edit_appellation);
        // Starts the field with the current salutation, so confirming without a change keeps it.
        edit_appellation.setText(text_appellation.getText().toString());
        RecyclerView recycler_near_kin = (RecyclerView) layout.findViewById(R.id.recycler_near_kin);
        RecyclerView recycler_not_near_kin = (RecyclerView) layout.findViewById(R.id.recycler_not_near_kin);
        LinearLayout layout_appellation = (LinearLayout) layout.findViewById(R.id.layout_appellation);
        if (SPHelper.getThemeTag() == 0) {
            layout_appellation.setBackgroundResource(R.drawable.button_all_round_bg_flower_bg_black_10dp);
            edit_appellation.setBackgroundResource(R.drawable.button_all_round_bg_gray_line_4dp_70);
            edit_appellation.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (SPHelper.getThemeTag() == 1) {
            layout_appellation.setBackgroundResource(R.drawable.button_all_round_bg_flower_bg_yellow_10dp);
            edit_appellation.setBackgroundResource(R.drawable.button_all_round_bg_yellow_line_4dp_d6c7b6);
            edit_appellation.setHintTextColor(getResources().getColor(R.color.hint_color_warm));
        }
        // Clears the chip highlights on every open, so the first chip's preset selection never
        // shows and only a tap marks a chip.
        appellationDataOption();
        // Both grids write into the same EditText, so a chip tap replaces any typed text.
        setNearRecyclerView(recycler_near_kin, nearAppellationList, edit_appellation);
        setNotNearRecyclerView(recycler_not_near_kin, notNearAppellationList, edit_appellation);
        layout_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appellationPopupWindow.dismiss();
            }
        });
        layout_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typed text is accepted as it is; only an empty field is refused.
                if (TextUtils.isEmpty(edit_appellation.getText().toString())) {
                    ToastUtils.showText(GalaxyBuildEditActivity.this, "请输入或选择亲属关系");
                } else {
                    appellationPopupWindow.dismiss();
                    selectAppellationName = edit_appellation.getText().toString();
                    text_appellation.setText(selectAppellationName);
                }
            }
        });
    }

    private void setNearRecyclerView(RecyclerView recycler, final List<AppellationBean> itemList, final EditText edit_appellation) {
        recycler.setHasFixedSize(true);
        // 设置布局管理器
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        recycler.setLayoutManager(manager);
        recycler.setNestedScrollingEnabled(false);
        // 设置间隔
        int width = (SPHelper.getScreenWidth() - DensityUtil.dip2px(this, 50) * 4) / 5;
        recycler.addItemDecoration(new GridSpacingItemDecoration(4, width, true));
        // A new adapter is built each time the popup opens and replaces the field, which
        // selectNearKin and selectNotNearKin then refresh.
        nearAdapter = new AppellationAdapter(this, itemList);
        nearAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                AppellationBean appellationBean = itemList.get(position);
                edit_appellation.setText(appellationBean.name);
                selectNearKin(position);
            }
        });
        recycler.setAdapter(nearAdapter);
    }

    /**
     * Makes the selection exclusive across both grids: only the tapped close-relative chip stays
     * selected and every other-relation chip is cleared.
     */
    private void selectNearKin(int position) {// 选择近亲
        for (int i = 0; i < nearAppellationList.size(); i++) {
            AppellationBean appellationBean = nearAppellationList.get(i);
            if (i == position) {
                appellationBean.isSelected = true;
            } else {
                appellationBean.isSelected = false;
            }
            nearAdapter.notifyDataSetChanged();
        }
        for (int j = 0; j < notNearAppellationList.size(); j++) {
            AppellationBean appellationBean = notNearAppellationList.get(j);
            appellationBean.isSelected = false;
            notNearAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Mirror of selectNearKin: one other-relation chip selected and all close-relative chips
     * cleared.
     */
    private void selectNotNearKin(int position) {// 选择非近亲
        for (int i = 0; i < notNearAppellationList.size(); i++) {
            AppellationBean appellationBean = notNearAppellationList.get(i);
            if (i == position) {
                appellationBean.isSelected = true;
            } else {
                appellationBean.isSelected = false;
            }
            notNearAdapter.notifyDataSetChanged();
        }
        for (int j = 0; j < nearAppellationList.size(); j++) {
            AppellationBean appellationBean = nearAppellationList.get(j);
            appellationBean.isSelected = false;
            nearAdapter.notifyDataSetChanged();
        }
    }

    private void setNotNearRecyclerView(RecyclerView recycler, final List<AppellationBean> itemList, final EditText edit_appellation) {
        recycler.setHasFixedSize(true);
        // 设置布局管理器
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        recycler.setLayoutManager(manager);
        recycler.setNestedScrollingEnabled(false);
        // 设置间隔
        int width = (SPHelper.getScreenWidth() - DensityUtil.dip2px(this, 50) * 4) / 5;
        recycler.addItemDecoration(new GridSpacingItemDecoration(4, width, true));
        notNearAdapter = new AppellationAdapter(this, itemList);
        notNearAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                AppellationBean appellationBean = itemList.get(position);
                edit_appellation.setText(appellationBean.name);
                selectNotNearKin(position);
            }
        });
        recycler.setAdapter(notNearAdapter);
    }

    /**
     * Builds both chip lists from the label arrays, with the first close-relative chip
     * preselected.
     */
    private void addAppellationData() {// 关联亲属数据
        for (int i = 0; i < nearArr.length; i++) {
            AppellationBean appellation = new AppellationBean();
            appellation.name = nearArr[i];
            if (i == 0) {
                appellation.isSelected = true;
            } else {
                appellation.isSelected = false;
            }
            nearAppellationList.add(appellation);
        }
        for (int j = 0; j < notNearArr.length; j++) {
            AppellationBean appellation = new AppellationBean();
            appellation.name = notNearArr[j];
            appellation.isSelected = false;
            notNearAppellationList.add(appellation);
        }
    }

    private void appellationDataOption() {
        for (AppellationBean item : nearAppellationList) {
            item.isSelected = false;
        }
        for (AppellationBean item : notNearAppellationList) {
            item.isSelected = false;
        }
    }

    public void selectPictures() {
        // requestEach emits once per permission, so the popup may be asked for twice; the
        // isShowing guard in showAvatarWindow keeps a single copy. Type 1 routes the choice to the
        // avatar flow.
        new RxPermissions(this).requestEach(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if (permission.granted) {
                            showAvatarWindow(findViewById(R.id.custom_id_app_background), 1);
                        }
                    }
                });
    }

    private void takePhoto() {
        imageUri = Uri.fromFile(fileUri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果在Android7.0以上,使用FileProvider获取Uri
            imageUri = FileProvider.getUriForFile(this, "com.symevik.remes.fileprovider", fileUri);
        }
        PhotoUtils.takePicture(this, imageUri, RC_TAKE_PHOTO);
    }

    private void choosePhoto() {
        // The gallery result comes back under RC_CHOOSE_PHOTO and is cropped before use.
        PhotoUtils.openPic(this, RC_CHOOSE_PHOTO);
    }

    public void selectPictures2() {
        // Same permission flow, with type 2 routing the choice into the photo grid.
        new RxPermissions(this).requestEach(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if (permission.granted) {
                            showAvatarWindow(findViewById(R.id.custom_id_app_background), 2);
                        }
                    }
                });
    }

    private void takePhoto2() {
        // Separate capture file, so an album photo never overwrites a pending avatar capture.
        imageUri2 = Uri.fromFile(fileUri2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果在Android7.0以上,使用FileProvider获取Uri
            imageUri2 = FileProvider.getUriForFile(this, "com.symevik.remes.fileprovider", fileUri2);
        }
        PhotoUtils.takePicture(this, imageUri2, RC_TAKE_PHOTO2);
    }

    private void choosePhoto2() {
        PhotoUtils.openPic(this, RC_CHOOSE_PHOTO2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == RC_TAKE_PHOTO) {// 头像拍照后裁剪
                cropImageUri = Uri.fromFile(fileCropUri);
                // Avatar photos are cropped square to 480 by 480 into fileCropUri, and the crop
                // comes back as RC_CROP_PHOTO.
                PhotoUtils.cropImageUri(this, imageUri, cropImageUri, 1, 1, 480, 480, RC_CROP_PHOTO);
            } else if (requestCode == RC_CHOOSE_PHOTO) {
                cropImageUri = Uri.fromFile(fileCropUri);
                // 获取选中图片的路径
                Uri imageUri = data.getData();
                // The gallery Uri is turned into a file path and then into a Uri the crop activity
                // can open, using a FileProvider Uri on 7.0 and above.
                String imagePath = PhotoUtils.getPath(this, imageUri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //如果在7.0以上，通过FileProvider获取Uri
                    imageUri = Uri.parse(imagePath);
                    imageUri = FileProvider.getUriForFile(this, "com.symevik.remes.fileprovider", new File(imageUri.getPath()));
                } else {
                    imageUri = Uri.parse(imagePath);
                }
                PhotoUtils.cropImageUri(this, imageUri, cropImageUri, 1, 1, 480, 480, RC_CROP_PHOTO);
            } else if (requestCode == RC_CROP_PHOTO) {
                // Reads the crop result back from fileCropUri, shows it, and writes a copy under a
                // random name to PHOTO_DIR; that file is what uploadAvatar sends later.
                Bitmap bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                image_avatar.setImageBitmap(bitmap);
                avatarFileName = PictureUtils.getCharacterAndNumber();
                avatarFile = new File(PictureUtils.PHOTO_DIR, avatarFileName + ".png");
                PictureUtils.saveMyBitmap(bitmap, avatarFile);
            } else if (requestCode == RC_TAKE_PHOTO2) {
                cropImageUri2 = Uri.fromFile(fileCropUri2);
                try {
                    // Album photos are not cropped. The bitmap goes into the grid and is saved as
                    // a png, and its name and file are appended to the parallel lists together so
                    // deletePic can map grid positions onto them.
                    Bitmap bitmapFormUri = PhotoUtils.getBitmapFormUri(this, imageUri2);
                    addBmp(bitmapFormUri);
                    String name = PictureUtils.getCharacterAndNumber();
                    File file = new File(PictureUtils.PHOTO_DIR, name + ".png");
                    PictureUtils.saveMyBitmap(bitmapFormUri, file);
                    photoFileNameList.add(name);
                    photoFileList.add(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == RC_CHOOSE_PHOTO2) {// 选择照片
                cropImageUri2 = Uri.fromFile(fileCropUri2);
                // 获取选中图片的路径
                Uri imageUri = data.getData();
                String imagePath = PhotoUtils.getPath(this, imageUri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //如果在7.0以上，通过FileProvider获取Uri
                    imageUri = Uri.parse(imagePath);
                    imageUri = FileProvider.getUriForFile(this, "com.symevik.remes.fileprovider", new File(imageUri.getPath()));
                } else {
                    imageUri = Uri.parse(imagePath);
                }
                try {
                    // Same as the camera branch, but reading the gallery image the user picked.
                    Bitmap bitmapFormUri = PhotoUtils.getBitmapFormUri(this, imageUri);
                    addBmp(bitmapFormUri);
                    String name = PictureUtils.getCharacterAndNumber();
                    File file = new File(PictureUtils.PHOTO_DIR, name + ".png");
                    PictureUtils.saveMyBitmap(bitmapFormUri, file);
                    photoFileNameList.add(name);
                    photoFileList.add(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == RC_CROP_PHOTO2) {
                Bitmap bitmap = PhotoUtils.getBitmapFromUri(cropImageUri2, this);
                addBmp(bitmap);
                String name = PictureUtils.getCharacterAndNumber();
                PictureUtils.saveMyBitmap(bitmap, new File(PictureUtils.PHOTO_DIR, name + ".png"));
            }
        } else if (resultCode == 1000) { // 选择缅怀地点
            // A missing extra makes selectTip null, which keeps the label unchanged and makes
            // createGalaxy leave out the recalling fields.
            selectTip = (TipBean) data.getSerializableExtra("selectTip");
            if (selectTip != null) {
                layout_memory_info.setVisibility(View.VISIBLE);
                text_memory_info.setText(selectTip.address);
            }
        } else if (resultCode == 2000) { // 发布纪念馆
            // Result 2000 comes from the preview screen, and this screen closes along with it.
            finish();
        }
    }

    /**
     * Sends the avatar as a multipart POST with type "2" and the record id, using the stored user
     * id as the Access-Token header. On a parsed response it stores the returned path in
     * galaxy_avatar and continues with uploadPhotoList using the same draft flag; a failure
     * dismisses the progress dialog and stops the chain.
     */
    private void uploadAvatar(String avatarName, File avatarFile, final boolean isCaogao) {
        Map<String, String> headersMap = new HashMap<>();
        String uid = SPHelper.getUid();
        headersMap.put("Access-Token", uid);
        headersMap.put("from", "android");
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("star_id", galaxyData.id);
        ((PostFormBuilder) OkHttpUtils.post().headers(headersMap)).params(params)
                .addFile("file", avatarName, avatarFile)
                .url("http://app.example/api/galaxy/uploadAvatr").
                build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("onError:", "onError");
                        progressDialog.dismiss();
                        ToastUtils.showText(GalaxyBuildEditActivity.this, "头像上传失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("url:", response);
                        Gson gson = new GsonBuilder().create();
                        UploadImageBean uploadImageBean = gson.fromJson(response,
                                new TypeToken<UploadImageBean>() {
                                }.getType());
                        if (uploadImageBean != null) {
                            galaxy_avatar = uploadImageBean.data; // 头像路径
                            // 头像上传成功，上传相册照片
                            uploadPhotoList(isCaogao);
                        } else {
                            progressDialog.dismiss();
                            ToastUtils.showText(GalaxyBuildEditActivity.this, "头像上传失败");
                        }
                    }
                });
    }

    /**
     * Uploads one new photo under the form field "file[]" with type "1" and appends the first
     * returned URL to imageList. Responses can arrive in any order, so imageList follows
     * completion order, not grid order. With two new photos, the first response leaves the count
     * at 1 of 2 and the second reaches 2 and triggers doCreate.
     */
    private void uploadPhoto(String picFileName, File picFile, final int pos, final boolean isCaogao) {
        Map<String, String> headersMap = new HashMap<>();
        String uid = SPHelper.getUid();
        headersMap.put("Access-Token", uid);
        headersMap.put("from", "android");
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        ((PostFormBuilder)OkHttpUtils.post()
                .headers(headersMap))
                .params(params)
                .addFile("file[]", picFileName, picFile)
                .url("http://app.example/api/galaxy/uploadAlbum")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("onError:", "onError");
                        progressDialog.dismiss();
                        ToastUtils.showText(GalaxyBuildEditActivity.this, "照片上传失败");
                    }

                    @Override
                    public void onResponse(String response, int id) { // 返回的是图片路径回来
                        Log.e("url:", response);
                        Gson gson = new GsonBuilder().create();
                        UploadImageBeanNew uploadImageBean = gson.fromJson(response,
                                new TypeToken<UploadImageBeanNew>() {
                                }.getType());
                        if (uploadImageBean != null) {
                            imageList.add(uploadImageBean.data.get(0).imgUrl);
                            // 全部上传成功
                            if (imageList.size() == photoFileNameList.size()) {
                                doCreate(isCaogao);
                            }
                        }
                    }
                });
    }

    /**
     * Inserts a new photo while keeping the add tile last and the grid at three tiles at most.
     * With two photos plus the add tile, the tile is removed and the photo appended, giving three
     * photos and no tile; with [add] the photo goes in front, giving [new, add]. A new photo has
     * type 1 and no id, and its path holds the bitmap encoded by StringUtils.bitmaptoString.
     */
    private void addBmp(Bitmap bmp) {
        if (bmpList.size() == 3) {
            // 移除最后一项（添加按钮）
            bmpList.remove(bmpList.size() - 1);
            ImageBean imageBean = new ImageBean();
            imageBean.bitmap = bmp;
            imageBean.path = StringUtils.bitmaptoString(bmp);
            imageBean.type = 1;
            bmpList.add(bmpList.size(), imageBean);
            imageAdapter.notifyDataSetChanged();
        } else {
            ImageBean imageBean = new ImageBean();
            imageBean.bitmap = bmp;
            imageBean.path = StringUtils.bitmaptoString(bmp);
            imageBean.type = 1;
            bmpList.add(bmpList.size() - 1, imageBean);
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 删除图片
     */
    private void deletePic(int position) {
        // Counts the new photos before the deleted tile to find its index in photoFileList. For
        // example, in [server photo, new A, new B], deleting position 2 gives newIndex 1 and
        // removes B's file and name. Server photos are removed only from the grid, which keeps
        // them out of getImageListJson.
        int newIndex = 0;
        for (int i = 0; i < position; i++) {
            ImageBean item = bmpList.get(i);
            if (item.type == 1 && TextUtils.isEmpty(item.id)) {
                newIndex++;
            }
        }
        ImageBean removed = bmpList.remove(position);
        if (TextUtils.isEmpty(removed.id) && newIndex < photoFileList.size()) {
            photoFileList.remove(newIndex);
            photoFileNameList.remove(newIndex);
        }
        // Puts the add tile back only when a full grid of three photos drops to two; a grid that
        // still has its tile keeps it.
        if (bmpList.size() == 2 && !isHasAddButton()) { // 删除后剩余2张且没有添加按钮时
            // 添加默认添加按钮
            ImageBean imageBean = new ImageBean();
            imageBean.type = 0;
            bmpList.add(bmpList.size(), imageBean);
        }
        imageAdapter.notifyDataSetChanged();
    }

    private String getImageJson(String id) {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(id);
        return jsonArray.toString();
    }

    private void doDeletePic(String id) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("album_id", id);
        helper.sendPOSTRequest("http://app.example/api/galaxy/deleteAlbum", BaseBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object answer) {
                if (answer != null) {
                    BaseBean bean = ((BaseBean) answer);
                    if (bean != null) {
                        if (!bean.code.equals("200")) {
                            ToastUtils.showText(GalaxyBuildEditActivity.this, bean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    private boolean isHasAddButton() {
        // Scans the whole grid for a type 0 tile.
        boolean isHas = false;
        for (ImageBean item : bmpList) {
            if (item.type == 0) {
                isHas = true;
            }
        }
        return isHas;
    }

    /**
     * Appends at the end; callers use it only while there are fewer than three photos, which keeps
     * the three-tile limit.
     */
    private void addButton() {
        // 添加默认添加按钮
        ImageBean imageBean = new ImageBean();
        imageBean.type = 0;
        bmpList.add(imageBean);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Same bottom-sheet pattern as the other popups, holding the three-level province, city and
     * district picker.
     */
    private void showCitySelect(View rootView, final int type) { // 省市区选择
        if (cityPopupWindow != null && cityPopupWindow.isShowing()) {
            return;
        }
        // 加载popupWindow的布局文件
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().
                inflate(R.layout.pop_city_picker, null);
        cityPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        cityPopupWindow.setFocusable(true);
        // 设置背景，点击外部可关闭
        cityPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置popupWindow的显示动画
        cityPopupWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        rootView.getLocationOnScreen(location);
        cityPopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        setCityButtonListeners(layout, type);
        // 添加pop窗口关闭事件,主要是实现关闭时改变背景的透明度
        cityPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }

    private void setCityButtonListeners(RelativeLayout layout, final int type) {
        TextView text_cancel = (TextView) layout.findViewById(R.id.text_cancel);
        TextView text_ok = (TextView) layout.findViewById(R.id.text_ok);
        LinearLayout layout_city_bg = (LinearLayout) layout.findViewById(R.id.layout_city_bg);
        if (SPHelper.getThemeTag() == 0) {
            // Background colours for themes 0 and 1; other theme tags keep the layout's
            // background.
            layout_city_bg.setBackgroundColor(0xFF363A4B);
        } else if (SPHelper.getThemeTag() == 1) {
            layout_city_bg.setBackgroundColor(0xFF553828);
        }
        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityPopupWindow.dismiss();
            }
        });
        text_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityPopupWindow.dismiss();
                // Only the birthplace (type 1) is written back; addressPCD reflects the wheels at
                // the moment OK is pressed.
                if (type == 1) { // 出生地
                    text_birth_place.setText(addressPCD);
                }
            }
        });
        OptionsPickerView<CityEntity> cityPicker = (OptionsPickerView<CityEntity>) layout.findViewById(R.id.opv_three_linkage);
        List<CityEntity> options1Data = new ArrayList<>(1);
        List<List<CityEntity>> options2Data = new ArrayList<>(1);
        List<List<List<CityEntity>>> options3Data = new ArrayList<>(1);
        // The three levels are loaded from ParseHelper on every open, and the picker needs this
        // data before the selected positions below are set.
        ParseHelper.initThreeLevelCityList(this, options1Data, options2Data, options3Data);
        cityPicker.setLinkageData(options1Data, options2Data, options3Data);
        //注意：需要在设置完数据之后进行设置默认选中项,
        cityPicker.setVisibleItems(5);
        cityPicker.setResetSelectedPosition(false);
        cityPicker.setDrawSelectedRect(true);
        cityPicker.setSelectedRectColor(Color.parseColor("#66D3D3D3"));
        cityPicker.setSelectedItemTextColor(Color.parseColor("#FFFFFFFF"));
        cityPicker.setNormalItemTextColor(Color.parseColor("#66FFFFFF"));
        cityPicker.setTextSize(18, true);
        cityPicker.setSoundEffect(false);
        // Restores the positions saved by the listener, so reopening shows the last choice.
        cityPicker.setOpt1SelectedPosition(opt1Pos);
        cityPicker.setOpt2SelectedPosition(opt2Pos);
        cityPicker.setOpt3SelectedPosition(opt3Pos);
        // Starts addressPCD from the restored positions, so pressing OK without scrolling still
        // gives a value; on first use, positions 0, 0 and 0 name the first province, city and
        // district joined by "-".
        addressPCD = options1Data.get(opt1Pos).getName() + "-" +
                options2Data.get(opt1Pos).get(opt2Pos).getName() + "-" +
                options3Data.get(opt1Pos).get(opt2Pos).get(opt3Pos).getName();
        cityPicker.setOnOptionsSelectedListener(new OnOptionsSelectedListener<CityEntity>() {
            @Override
            public void onOptionsSelected(int opt1Pos, @Nullable CityEntity options1, int opt2Pos, @Nullable CityEntity options2, int opt3Pos, @Nullable CityEntity options3) {
                // Positions and address are updated only when all three levels have an entity, so
                // a partial selection keeps the previous value.
                if (options1 != null && options2 != null && options3 != null) {
                    GalaxyBuildEditActivity.this.opt1Pos = opt1Pos;
                    GalaxyBuildEditActivity.this.opt2Pos = opt2Pos;
                    GalaxyBuildEditActivity.this.opt3Pos = opt3Pos;
                    addressPCD = options1.getName() + "-" + options2.getName() + "-" + options3.getName();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the three recalling icons register this listener.
        switch (v.getId()) {
            case R.id.image_mz:
                mz();
                break;
            case R.id.image_save:
                save();
                break;
            case R.id.image_other:
                other();
                break;
        }
    }

    /**
     * Sets type 1, highlights its icon for the current theme, then opens the location picker,
     * whose result comes back with code 1000. The type stays set even if the picker returns
     * without a place.
     */
    private void mz() {
        recallingType = 1;
        if (SPHelper.getThemeTag() == 0) {
            image_mz.setImageResource(R.mipmap.galaxy_mz_sel);
            image_save.setImageResource(R.mipmap.galaxy_save);
            image_other.setImageResource(R.mipmap.galaxy_other);
        } else if (SPHelper.getThemeTag() == 1) {
            image_mz.setImageResource(R.mipmap.galaxy_mz_sel_warm);
            image_save.setImageResource(R.mipmap.galaxy_save_warm);
            image_other.setImageResource(R.mipmap.galaxy_other_warm);
        }
        startActivityForResult(new Intent(this, GalaxyLocationActivity.class), 1000);
    }

    /**
     * Same as mz, with type 2 and its icon highlighted.
     */
    private void save() {
        recallingType = 2;
        if (SPHelper.getThemeTag() == 0) {
            image_mz.setImageResource(R.mipmap.galaxy_mz);
            image_save.setImageResource(R.mipmap.galaxy_save_sel);
            image_other.setImageResource(R.mipmap.galaxy_other);
        } else if (SPHelper.getThemeTag() == 1) {
            image_mz.setImageResource(R.mipmap.galaxy_mz_warm);
            image_save.setImageResource(R.mipmap.galaxy_save_sel_warm);
            image_other.setImageResource(R.mipmap.galaxy_other_warm);
        }
        startActivityForResult(new Intent(this, GalaxyLocationActivity.class), 1000);
    }

    /**
     * Same as mz, with type 3 and its icon highlighted.
     */
    private void other() {
        recallingType = 3;
        if (SPHelper.getThemeTag() == 0) {
            image_mz.setImageResource(R.mipmap.galaxy_mz);
            image_save.setImageResource(R.mipmap.galaxy_save);
            image_other.setImageResource(R.mipmap.galaxy_other_sel);
        } else if (SPHelper.getThemeTag() == 1) {
            image_mz.setImageResource(R.mipmap.galaxy_mz_warm);
            image_save.setImageResource(R.mipmap.galaxy_save_warm);
            image_other.setImageResource(R.mipmap.galaxy_other_sel_warm);
        }
        startActivityForResult(new Intent(this, GalaxyLocationActivity.class), 1000);
    }

    /**
     * Bottom sheet offering camera or gallery; type 1 leads to the avatar flow and type 2 to the
     * photo grid.
     */
    private void showAvatarWindow(View rootView, int type) {
        if (popupAvatarWindow != null && popupAvatarWindow.isShowing()) {
            return;
        }
        // 加载popupWindow的布局文件
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().
                inflate(R.layout.pop_select_picture, null);
        popupAvatarWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        popupAvatarWindow.setFocusable(true);
        // 设置背景，点击外部可关闭
        popupAvatarWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置popupWindow的显示动画
        popupAvatarWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        rootView.getLocationOnScreen(location);
        popupAvatarWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        setAvatarButtonListeners(layout, type);
        // 添加pop窗口关闭事件,主要是实现关闭时改变背景的透明度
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

    private void setAvatarButtonListeners(RelativeLayout layout, final int type) {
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
                // The sheet is dismissed before the camera or gallery starts, so the window
                // dimming is cleared first.
                popupAvatarWindow.dismiss();
                if (type == 1) {
                    takePhoto();
                } else if (type == 2) {
                    takePhoto2();
                }
            }
        });
        text_select_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupAvatarWindow.dismiss();
                if (type == 1) {
                    choosePhoto();
                } else if (type == 2) {
                    choosePhoto2();
                }
            }
        });
    }

    @Override
    public void notifyByThemeChanged() {
        // Reapplies the themed backgrounds, hint colours, arrows and recalling icons from the
        // current theme's attributes.
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        helper.setHintTextColorByAttr(edit_name, R.attr.custom_attr_comment_hint_color);
        helper.setHintTextColorByAttr(text_sex, R.attr.custom_attr_comment_hint_color);
        helper.setHintTextColorByAttr(text_appellation, R.attr.custom_attr_comment_hint_color);
        helper.setHintTextColorByAttr((TextView) findViewById(R.id.text_upload), R.attr.custom_attr_comment_hint_color);
        helper.setHintTextColorByAttr(edit_person_desc, R.attr.custom_attr_comment_hint_color);
        helper.setHintTextColorByAttr((TextView) findViewById(R.id.text_one_most), R.attr.custom_attr_comment_hint_color);
        helper.setHintTextColorByAttr((TextView) findViewById(R.id.text_not_need),R.attr.custom_attr_comment_hint_color);
        helper.setHintTextColorByAttr(text_birthday, R.attr.custom_attr_comment_hint_color);
        helper.setHintTextColorByAttr(text_deathday, R.attr.custom_attr_comment_hint_color);
        helper.setHintTextColorByAttr(text_birth_place, R.attr.custom_attr_comment_hint_color);
        helper.setHintTextColorByAttr(edit_person_detail, R.attr.custom_attr_comment_hint_color);
        helper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_8), R.attr.custom_attr_galaxy_gray_arrow_res);
        helper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_7), R.attr.custom_attr_galaxy_gray_arrow_res);
        helper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_6), R.attr.custom_attr_galaxy_gray_arrow_res);
        helper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_5), R.attr.custom_attr_galaxy_gray_arrow_res);
        helper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_4), R.attr.custom_attr_galaxy_gray_arrow_res);
        helper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_3), R.attr.custom_attr_galaxy_gray_arrow_res);
        helper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_2), R.attr.custom_attr_galaxy_gray_arrow_res);
        helper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_1), R.attr.custom_attr_galaxy_gray_arrow_res);
        // The photo grid's adapter does its own theming of the tiles it shows.
        if (imageAdapter != null) {
            imageAdapter.notifyByThemeChanged();
        }
        helper.setTextColorByAttr((TextView) findViewById(R.id.text_pic_notice), R.attr.custom_attr_galaxy_sub_text_color);
        helper.setTextColorByAttr(text_input_info, R.attr.custom_attr_galaxy_sub_text_color);
        helper.setTextColorByAttr(text_input_info_sp, R.attr.custom_attr_galaxy_sub_text_color);
        helper.setImageResourceByAttr(image_mz, R.attr.custom_attr_galaxy_build_mz);
        helper.setImageResourceByAttr(image_save, R.attr.custom_attr_galaxy_build_save);
        helper.setImageResourceByAttr(image_other, R.attr.custom_attr_galaxy_build_other);
    }
}
