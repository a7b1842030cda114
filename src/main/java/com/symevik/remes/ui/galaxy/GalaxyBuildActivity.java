/*
 * Runs a two-page form that builds a memorial record and submits it to a server. The first page
 * collects name, sex, salutation, a cropped avatar, an epitaph and up to three album photos; the
 * second collects birth and death dates, a birth place, a biography and an optional recall
 * location picked in GalaxyLocationActivity. Saving a draft or publishing starts one chain of
 * calls: uploadAvatar, then uploadPhotoList with one uploadPhoto request per photo, then doCreate
 * and createGalaxy once every photo URL has come back, and finally the success dialog that
 * finishes the activity. The bmpList grid model, the parallel photo file lists and the collected
 * URL lists are shared across these steps. The popups all dim the window while they are shown and
 * restore it when they close.
 */
package com.symevik.remes.ui.galaxy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.bean.CityEntity;
import com.symevik.remes.dialog.CancelNoticeDialog;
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

public class GalaxyBuildActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout layout_first_page, layout_next_page;
    private EditText edit_name, edit_person_desc;
    private TextView text_sex, text_appellation, text_input_info, text_input_info_sp;
    private ImageView image_avatar;
    private RecyclerView recycler_pic;
    private TextView text_birthday, text_deathday, text_birth_place;
    private ImageView image_mz, image_save, image_other;
    private TextView text_person_detail, text_memory_info;
    private EditText edit_person_detail;
    private LinearLayout layout_memory_info;

    /**
     * The three text inputs handed to Utils.hideSoftKeyBoard, so the keyboard is closed before
     * each picker, popup or dialog opens.
     */
    private List<View> edits = new ArrayList<>();

    /**
     * Grid model for the album. It always holds at most three entries: photos (type 1) first,
     * then, while there is room, one type 0 placeholder that opens the picker. For example, after
     * two photos it is [photo, photo, placeholder].
     */
    private List<ImageBean> bmpList = new ArrayList<>();
    private UploadImageAdapter imageAdapter;

    /**
     * Tracks which of the two layouts is visible. next() clears it, while cancel() and the back
     * key set it, and onKeyDown uses it to decide whether back returns to page one or asks to
     * abandon the form.
     */
    private boolean isFirstPageShown = true;

    /**
     * -1 means no sex has been chosen yet. next() rejects that value, and createGalaxy leaves out
     * the gender parameter while it holds.
     */
    private int sexIndex = -1;  //1:男，2:女
    private PopupWindow sexPopupWindow, appellationPopupWindow;

    /**
     * Set only when an avatar crop result arrives, so non-null means an avatar was chosen. next()
     * and back() test it.
     */
    private Bitmap selectAvatarBmp;

    /**
     * Both are set together in the avatar crop branch of onActivityResult. The name has no
     * extension, so saveCaogao and confirmCreate add ".png" to match the file that was written.
     */
    private File avatarFile;
    private String avatarFileName;

    /**
     * Filled only when the salutation popup is confirmed. A chip tap alone fills just the popup's
     * text box, not this field.
     */
    private String selectAppellationName = "";
    /**
     * Chip labels for the two salutation grids. Array order becomes list order, and
     * addAppellationData marks index 0 of the first array as selected.
     */
    private String[] nearArr = {"兄弟", "姐妹", "儿子", "女儿", "孙子", "孙女", "妻子", "丈夫"};
    private String[] notNearArr = {"老师", "挚友", "同事", "其他"};
    private List<AppellationBean> nearAppellationList = new ArrayList<>();
    private List<AppellationBean> notNearAppellationList = new ArrayList<>();
    private AppellationAdapter nearAdapter;
    private AppellationAdapter notNearAdapter;

    private PopupWindow popupAvatarWindow;
    private Uri imageUri;
    private Uri cropImageUri;
    private Uri imageUri2;
    private Uri cropImageUri2;
    /**
     * Fixed camera-output and crop-output paths for the avatar flow. Every capture reuses and
     * overwrites them, and onActivityResult reads them back through imageUri and cropImageUri.
     */
    private File fileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");

    /**
     * A separate pair of paths for the album flow, so an avatar capture and an album capture never
     * write the same file.
     */
    private File fileUri2 = new File(Environment.getExternalStorageDirectory().getPath() + "/photo2.jpg");
    private File fileCropUri2 = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo2.jpg");

    /**
     * Avatar request codes (1 to 3) and album request codes (100 to 300) keep the two camera and
     * gallery flows apart when onActivityResult dispatches.
     */
    public static final int RC_TAKE_PHOTO = 1;
    public static final int RC_CHOOSE_PHOTO = 2;
    public static final int RC_CROP_PHOTO = 3;

    public static final int RC_TAKE_PHOTO2 = 100;
    public static final int RC_CHOOSE_PHOTO2 = 200;
    public static final int RC_CROP_PHOTO2 = 300;

    /**
     * Parallel lists: index i holds the generated name and the saved PNG of the i-th album photo.
     * deletePic removes the same index from both and from bmpList, and uploadPhotoList walks them
     * together.
     */
    private List<String> photoFileNameList = new ArrayList<>();
    private List<File> photoFileList = new ArrayList<>();
    private ProgressDialog progressDialog;

    /**
     * Server URL of the uploaded avatar. It stays empty until uploadAvatar gets a parsed response,
     * and createGalaxy sends it only when it is non-empty.
     */
    private String galaxy_avatar = "";
    /**
     * URLs returned by the album uploads, in the order the responses arrive. uploadPhoto compares
     * its size with photoFileList to decide when every upload has finished.
     */
    private List<String> imageList = new ArrayList<>();

    private PopupWindow cityPopupWindow;
    /**
     * Wheel positions kept across openings of the city popup, so the picker reopens on the last
     * selection.
     */
    private int opt1Pos = 0;     //省
    private int opt2Pos = 0;     //市
    private int opt3Pos = 0;     //区
    /**
     * Current "province-city-district" text. The city popup's OK button copies it into the
     * birth-place field.
     */
    private String addressPCD;

    private int recallingType = 0;//召回类型：1、2、3 分别对应 mz、save、other
    /**
     * Location returned by GalaxyLocationActivity. While it is null, createGalaxy sends none of
     * the recall parameters.
     */
    private TipBean selectTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galaxy_build);
        TopBarUtils.initStatusBar(this);
        // Must run after setContentView, because initView looks up every view by id.
        initView();
    }

    public void initView() {
        // Cannot be cancelled by the user. uploadAvatar shows it, and it is dismissed on any
        // upload failure or when createGalaxy starts the final request.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在请求，请稍等");
        progressDialog.setCancelable(false);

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
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows a live count against a limit of 100. The count is String.length(), which
                // counts UTF-16 code units.
                int length = edit_person_desc.getText().toString().length();
                text_input_info.setText("最多可输入字节 " + length + "/100");
            }
        });

        // Fills the salutation lists once. The popup later reuses these same bean objects and only
        // resets their selection flags.
        addAppellationData();

        recycler_pic = (RecyclerView) findViewById(R.id.recycler_pic);
        // Must come before addButton(), because addButton notifies imageAdapter, and this call is
        // what creates that adapter.
        setImageRecyclerView(recycler_pic, bmpList);

        // Seeds the grid with the placeholder tile, so an empty album is bmpList of size 1.
        addButton();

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

        // Registered only after edit_person_detail has been found, because these references are
        // later handed to hideSoftKeyBoard.
        edits.add(edit_name);
        edits.add(edit_person_desc);
        edits.add(edit_person_detail);

        edit_person_detail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length = edit_person_detail.getText().toString().length();
                // The same live counter as the epitaph field, here against a limit of 500.
                text_input_info_sp.setText("最多可输入字节 " + length + "/500");
            }
        });
    }

    private void setImageRecyclerView(RecyclerView recyclerView, final List<ImageBean> list) {
        recyclerView.setHasFixedSize(true);
        // Three columns, matching the three-tile limit that addBmp keeps.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // Splits the width left over by three 95dp tiles into four gaps. For example, if 95dp is
        // 285px on a 1080px screen, the spacing is (1080 - 855) / 4 = 56px.
        int spacing = (SPHelper.getScreenWidth() - DensityUtil.dip2px(this, 95) * 3) / 4;
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, spacing, true));
        imageAdapter = new UploadImageAdapter(this, list);
        imageAdapter.setOnItemClickListener(new UploadImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only the placeholder (type 0) reacts to a tap by opening the album picker.
                // Tapping a photo tile does nothing; photos are removed through the delete
                // callback.
                if (list.get(position).type == 0) {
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

    //清除姓名
    public void clearName(View view) {
        edit_name.setText("");
    }

    //选取性别
    public void selectSex(View view) {
        Utils.hideSoftKeyBoard(this, edits);
        // The root background view serves only as the anchor for the popup's screen position.
        showSelectSexPop(findViewById(R.id.custom_id_app_background));
    }

    //选取称谓
    public void selectAppellation(View view) {
        Utils.hideSoftKeyBoard(this, edits);
        showSelectAppellationPop(findViewById(R.id.custom_id_app_background));
    }

    //选取头像
    public void selectImageAvatar(View view) {
        Utils.hideSoftKeyBoard(this, edits);
        selectPictures();
    }

    public void next(View view) {
        // The checks run in order, and only the first failing one shows a toast. The page switches
        // only after all of them pass.
        String name = edit_name.getText().toString();
        String desc = edit_person_desc.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showText(this, "请输入逝者姓名");
        } else if (sexIndex == -1) {
            ToastUtils.showText(this, "请选择逝者性别");
        } else if (TextUtils.isEmpty(selectAppellationName)) {
            ToastUtils.showText(this, "请选择逝者称谓");
        } else if (selectAvatarBmp == null) {
            ToastUtils.showText(this, "请选择逝者头像");
        } else if (TextUtils.isEmpty(desc)) {
            ToastUtils.showText(this, "请输入逝者墓志铭");
        } else if (bmpList.size() == 1) {
            ToastUtils.showText(this, "请添加逝者照片");
        } else {
            // Page one is hidden, not cleared, so its values survive a return through cancel() or
            // the back key.
            layout_first_page.setVisibility(View.GONE);
            layout_next_page.setVisibility(View.VISIBLE);
            isFirstPageShown = false;
        }
    }

    //选取出生日期
    public void selectBirthday(View view) {
        Utils.hideSoftKeyBoard(this, edits);
        selectDate(0);
    }

    //选取逝世时间
    public void selectDeathday(View view) {
        Utils.hideSoftKeyBoard(this, edits);
        selectDate(1);
    }

    //type 0:出生日期，1:逝世日期
    private void selectDate(final int type) {
        // The dialog opens on today's date.
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, so 1 is added. Parts are not zero-padded: year
                // 2020, month index 2, day 5 becomes "2020-3-5", which the "yyyy-MM-dd" parser
                // still reads.
                String date = year + "-" + (month + 1) + "-" + dayOfMonth;
                if (type == 0) {
                    String deathday = text_deathday.getText().toString();
                    // Rejects a date later than today. If either string fails to parse,
                    // timeCompare2 returns false and the date passes this check.
                    if (timeCompare2(BasisTimesUtils.getDeviceTimeOfYMD(), date)) {
                        ToastUtils.showText(GalaxyBuildActivity.this, "出生日期不能大于当前日期");
                    } else if (!TextUtils.isEmpty(deathday)) {
                        // A birth date equal to the death date is accepted, because timeCompare is
                        // inclusive.
                        if (timeCompare(date, deathday)) {
                            text_birthday.setText(date);
                        } else {
                            ToastUtils.showText(GalaxyBuildActivity.this, "出生日期不能大于逝世日期");
                        }
                    } else {
                        text_birthday.setText(date);
                    }
                } else if (type == 1) {
                    String birthday = text_birthday.getText().toString();
                    // The death date gets the same future-date check. It is then checked against
                    // an existing birth date, with the same day allowed.
                    if (timeCompare2(BasisTimesUtils.getDeviceTimeOfYMD(), date)) {
                        ToastUtils.showText(GalaxyBuildActivity.this, "逝世日期不能大于当前日期");
                    } else if (!TextUtils.isEmpty(birthday)) {
                        if (timeCompare(birthday, date)) {
                            text_deathday.setText(date);
                        } else {
                            ToastUtils.showText(GalaxyBuildActivity.this, "逝世日期不能小于出生日期");
                        }
                    } else {
                        text_deathday.setText(date);
                    }
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    //endTime 晚于 startTime 时返回 true，解析失败返回 false
    public static boolean timeCompare2(String startTime, String endTime) {
        // Strict comparison. ("2024-1-1", "2024-1-2") gives true, while equal dates or an
        // unparsable string give false.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date start = format.parse(startTime);
            if (format.parse(endTime).getTime() > start.getTime()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    //endTime 不早于 startTime 时返回 true，解析失败返回 false
    public static boolean timeCompare(String startTime, String endTime) {
        // Inclusive comparison. ("2024-1-1", "2024-1-1") gives true, and ("2024-1-2", "2024-1-1")
        // gives false, as does any parse failure.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date start = format.parse(startTime);
            if (format.parse(endTime).getTime() >= start.getTime()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    //选取出生地点
    public void selectBirthPlace(View view) {
        Utils.hideSoftKeyBoard(this, edits);
        // Type 1 is the birth place, the only type whose OK button writes to a field.
        showCitySelect(findViewById(R.id.custom_id_app_background), 1);
    }

    //选取逝世地点
    public void selectDeathPlace(View view) {
        Utils.hideSoftKeyBoard(this, edits);
        // Type 2 opens the same picker, but its OK button only closes the popup and stores the
        // selection in addressPCD.
        showCitySelect(findViewById(R.id.custom_id_app_background), 2);
    }

    //取消
    public void cancel(View view) {
        // Returns to page one without clearing anything entered on page two.
        layout_first_page.setVisibility(View.VISIBLE);
        layout_next_page.setVisibility(View.GONE);
        isFirstPageShown = true;
    }

    public void remark(View view) {
    }

    /**
     * Checks page two in the same order as confirmCreate. The only difference is the draft flag,
     * true here, which is carried through the whole upload chain.
     */
    public void saveCaogao(View view) {
        String birthday = text_birthday.getText().toString();
        String deathday = text_deathday.getText().toString();
        String str1 = text_birth_place.getText().toString();
        String str3 = edit_person_detail.getText().toString();

        if (TextUtils.isEmpty(birthday)) {
            ToastUtils.showText(this, "请选择逝者出生日期");
        } else if (TextUtils.isEmpty(deathday)) {
            ToastUtils.showText(this, "请选择逝者离世日期");
        } else if (TextUtils.isEmpty(str1)) {
            ToastUtils.showText(this, "请选择逝者家乡");
        } else if (TextUtils.isEmpty(str3)) {
            ToastUtils.showText(this, "请输入逝者生平");
        } else {
            // Page-one fields are not checked again here; they were validated by next() before
            // page two could be reached.
            uploadAvatar(avatarFileName + ".png", avatarFile, true);
        }
    }

    public void confirmCreate(View view) {
        String birthday = text_birthday.getText().toString();
        String deathday = text_deathday.getText().toString();
        String str1 = text_birth_place.getText().toString();
        String str3 = edit_person_detail.getText().toString();

        if (TextUtils.isEmpty(birthday)) {
            ToastUtils.showText(this, "请选择逝者出生日期");
        } else if (TextUtils.isEmpty(deathday)) {
            ToastUtils.showText(this, "请选择逝者离世日期");
        } else if (TextUtils.isEmpty(str1)) {
            ToastUtils.showText(this, "请选择逝者家乡");
        } else if (TextUtils.isEmpty(str3)) {
            ToastUtils.showText(this, "请输入逝者生平");
        } else {
            // Starts the same chain as saveCaogao, but with the draft flag set to false.
            uploadAvatar(avatarFileName + ".png", avatarFile, false);
        }
    }

    private void createGalaxy(String name, String epitaph, String dateOfBirth, String dateOfDeath, String placeOfBirth, String placeOfDeath, String briefIntroduction, boolean isCaogao) {
        // Closes the progress dialog that uploadAvatar opened, before the final create request is
        // sent.
        progressDialog.dismiss();
        GsonRequestHelper requestHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        // Optional values are added only when set, so an unchosen sex or salutation is left out of
        // the request rather than sent empty.
        if (sexIndex != -1) {
            params.put("gender", "" + sexIndex);
        }
        if (!TextUtils.isEmpty(selectAppellationName)) {
            params.put("salutation", selectAppellationName);
        }

        params.put("epitaph", epitaph);

        if (!TextUtils.isEmpty(galaxy_avatar)) {
            // The key is spelled "avatr" and must keep exactly this spelling for the server to
            // read it.
            params.put("avatr", galaxy_avatar);
        }
        params.put("dateOfBirth", dateOfBirth);
        params.put("dateOfDeath", dateOfDeath);
        params.put("placeOfBirth", placeOfBirth);
        params.put("placeOfDeath", placeOfDeath);
        params.put("briefIntroduction", briefIntroduction);
        // Album URLs are sent as a single JSON array string (see getImageListJson).
        params.put("imgList", getImageListJson());
        // The draft flag picks one of two status values: "4" for a draft and "1" otherwise.
        if (isCaogao) {
            params.put("status", "4");
        } else {
            params.put("status", "1");
        }
        if (selectTip != null) {
            params.put("recallingType", "" + recallingType);
            params.put("recallingPlace", selectTip.address);
            // Latitude and longitude are joined with a hyphen. For example, lat 30.5 and lng 114.3
            // give "30.5-114.3".
            params.put("recallingCoordinate", selectTip.lat + "-" + selectTip.lng);
        }
        requestHelper.sendPOSTRequest("http://server.example/api/star/createStar", BaseBean.class, params, true, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object bean) {
                if (bean == null) {
                    return;
                }
                BaseBean baseBean = (BaseBean) bean;
                if (baseBean == null) {
                    return;
                }
                // The server code is compared as the string "200". Any other code shows the
                // server's message, and the activity stays open.
                if (baseBean.code.equals("200")) {
                    showSendSuccessDialog(isCaogao);
                } else {
                    ToastUtils.showText(GalaxyBuildActivity.this, baseBean.msg);
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    private void showSendSuccessDialog(boolean isCaogao) {
        // Touching outside the dialog does nothing, so closing it through its own control is what
        // triggers finish().
        SuccessNoticeDialog successNoticeDialog = new SuccessNoticeDialog(GalaxyBuildActivity.this, R.style.dialog);
        successNoticeDialog.setCanceledOnTouchOutside(false);
        successNoticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        successNoticeDialog.show();
        if (isCaogao) {
            successNoticeDialog.setContent("保存成功");
            // Sets static flags on the list fragment classes. A draft sets only the
            // MyCreateGalaxyListFragment flag, while publishing sets the GalaxyLeftFragment flag
            // as well.
            MyCreateGalaxyListFragment.isCreateGalaxy = true;
        } else {
            successNoticeDialog.setContent("发布成功");
            GalaxyLeftFragment.isCreate = true;
            MyCreateGalaxyListFragment.isCreateGalaxy = true;
        }
    }

    private String getImageListJson() {
        // Builds a JSON array of strings. For example, two URLs "a" and "b" become ["a","b"].
        JsonArray jsonArray = new JsonArray();
        for (String url : imageList) {
            jsonArray.add(url);
        }
        return jsonArray.toString();
    }

    public void back(View view) {
        String name = edit_name.getText().toString();
        String desc = edit_person_desc.getText().toString();
        // Finishes at once only when every page-one input is empty and the grid holds at most the
        // placeholder. Page-two fields are not considered, and anything else asks for
        // confirmation.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(selectAppellationName) && selectAvatarBmp == null && TextUtils.isEmpty(desc) && bmpList.size() <= 1) {
            finish();
        } else {
            cancelNotice();
        }
    }

    private void cancelNotice() {
        // The activity finishes only when the dialog's delete button is pressed, and touching
        // outside the dialog does not close it.
        CancelNoticeDialog cancelNoticeDialog = new CancelNoticeDialog(GalaxyBuildActivity.this, "确定放弃新建纪念馆吗？", R.style.dialog);
        cancelNoticeDialog.setOnDeleteClickListener(new CancelNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                finish();
            }
        });
        cancelNoticeDialog.setCanceledOnTouchOutside(false);
        cancelNoticeDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //判断是否为返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // On page two, the back key acts like cancel(). On page one, it always asks for
            // confirmation, even when the form is empty, unlike back().
            if (!isFirstPageShown) {
                layout_first_page.setVisibility(View.VISIBLE);
                layout_next_page.setVisibility(View.GONE);
                isFirstPageShown = true;
            } else {
                cancelNotice();
            }
            // Returning true consumes the key, so the default back behaviour never finishes the
            // activity from here.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showSelectSexPop(View v) {
        // Opening again while the popup is already showing does nothing, so repeated taps cannot
        // stack popups.
        if (sexPopupWindow != null && sexPopupWindow.isShowing()) {
            return;
        }
        final RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_select_sex, null);
        sexPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole window to 40% alpha while the popup is shown. The dismiss listener below
        // sets it back to 1.0.
        lp.alpha = 0.4f;
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        sexPopupWindow.setFocusable(true);
        sexPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        sexPopupWindow.setAnimationStyle(R.style.Popupwindow);

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        // Anchored at the bottom-left of the screen with a y offset of minus the anchor's
        // on-screen top.
        sexPopupWindow.showAtLocation(v, Gravity.LEFT | Gravity.BOTTOM, 0, -location[1]);
        setButtonListeners(view);
        // Restores full window alpha however the popup closes: cancel, a choice, an outside touch
        // or the back key.
        sexPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                final WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }

    private void setButtonListeners(RelativeLayout layout) {
        TextView text_cancel = (TextView) layout.findViewById(R.id.text_cancel);
        TextView text_man = (TextView) layout.findViewById(R.id.text_man);
        TextView text_woman = (TextView) layout.findViewById(R.id.text_woman);

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sexPopupWindow.dismiss();
            }
        });
        text_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sexPopupWindow.dismiss();
                // 1 stands for male and 2 for female. The biography heading switches to "About
                // him" or "About her" to match.
                sexIndex = 1;
                text_sex.setText("男");
                text_person_detail.setText("关于他");
            }
        });
        text_woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sexPopupWindow.dismiss();
                sexIndex = 2;
                text_sex.setText("女");
                text_person_detail.setText("关于她");
            }
        });
    }

    private void showSelectAppellationPop(View v) {
        if (appellationPopupWindow != null && appellationPopupWindow.isShowing()) {
            return;
        }
        final RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_appellation, null);
        appellationPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        appellationPopupWindow.setFocusable(true);
        appellationPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        appellationPopupWindow.setAnimationStyle(R.style.Popupwindow);

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        appellationPopupWindow.showAtLocation(v, Gravity.LEFT | Gravity.BOTTOM, 0, -location[1]);
        setAppellationButtonListeners(view);
        appellationPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                final WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }

    private void setAppellationButtonListeners(RelativeLayout layout) {
        RelativeLayout layout_dismiss = (RelativeLayout) layout.findViewById(R.id.layout_dismiss);
        RelativeLayout layout_confirm = (RelativeLayout) layout.findViewById(R.id.layout_confirm);
        final EditText edit_appellation = (EditText) layout.findViewById(R.id.edit_appellation);
        // Pre-fills the text box with the salutation currently shown, so confirming without
        // changes keeps it.
        edit_appellation.setText(text_appellation.getText().toString());
        RecyclerView recycler_near_kin = (RecyclerView) layout.findViewById(R.id.recycler_near_kin);
        RecyclerView recycler_not_near_kin = (RecyclerView) layout.findViewById(R.id.recycler_not_near_kin);

        final LinearLayout layout_appellation = (LinearLayout) layout.findViewById(R.id.layout_appellation);
        // Theme tag 0 and tag 1 each get their own drawables and hint colour. Any other tag keeps
        // the layout defaults.
        if (SPHelper.getThemeTag() == 0) {
            layout_appellation.setBackgroundResource(R.drawable.button_all_round_bg_flower_bg_black_10dp);
            edit_appellation.setBackgroundResource(R.drawable.button_all_round_bg_gray_line_4dp_70);
            edit_appellation.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (SPHelper.getThemeTag() == 1) {
            layout_appellation.setBackgroundResource(R.drawable.button_all_round_bg_flower_bg_yellow_10dp);
            edit_appellation.setBackgroundResource(R.drawable.button_all_round_bg_yellow_line_4dp_d6c7b6);
            edit_appellation.setHintTextColor(getResources().getColor(R.color.hint_color_warm));
        }

        // Clears every chip highlight each time the popup opens, including the index-0
        // preselection made by addAppellationData.
        appellationDataOption();

        // Both grids receive the same text box, so a chip tap in either one overwrites it.
        setNearRecyclerView(recycler_near_kin, nearAppellationList, edit_appellation);
        setNotNearRecyclerView(recycler_not_near_kin, notNearAppellationList, edit_appellation);

        layout_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appellationPopupWindow.dismiss();
            }
        });
        layout_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepts either a tapped chip or free text. An empty box shows a toast and keeps
                // the popup open.
                if (TextUtils.isEmpty(edit_appellation.getText().toString())) {
                    ToastUtils.showText(GalaxyBuildActivity.this, "请输入或选择亲属关系");
                } else {
                    appellationPopupWindow.dismiss();
                    selectAppellationName = edit_appellation.getText().toString();
                    text_appellation.setText(selectAppellationName);
                }
            }
        });
    }

    private void setNearRecyclerView(RecyclerView recyclerView, final List<AppellationBean> list, final EditText edit_appellation) {
        recyclerView.setHasFixedSize(true);
        // Four columns of chips per grid.
        StaggeredGridLayoutManager staggered = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggered);
        recyclerView.setNestedScrollingEnabled(false);
        // The same gap formula as the photo grid, with four 50dp chips and five gaps. For example,
        // 150px chips on a 1080px screen give (1080 - 600) / 5 = 96px.
        int spacing = (SPHelper.getScreenWidth() - DensityUtil.dip2px(this, 50) * 4) / 5;
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, spacing, true));
        nearAdapter = new AppellationAdapter(this, list);
        nearAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The tapped chip's name replaces the text, which the user can still edit before
                // confirming.
                edit_appellation.setText(list.get(position).name);
                selectNearKin(position);
            }
        });
        recyclerView.setAdapter(nearAdapter);
    }

    private void selectNearKin(int index) {
        // Keeps the selection exclusive across both grids: only the tapped near-kin chip stays
        // selected, and every chip in the other grid is cleared.
        for (int i = 0; i < nearAppellationList.size(); i++) {
            AppellationBean bean = nearAppellationList.get(i);
            if (i == index) {
                bean.isSelected = true;
            } else {
                bean.isSelected = false;
            }
            nearAdapter.notifyDataSetChanged();
        }
        for (int i = 0; i < notNearAppellationList.size(); i++) {
            AppellationBean bean = notNearAppellationList.get(i);
            bean.isSelected = false;
            notNearAdapter.notifyDataSetChanged();
        }
    }

    private void selectNotNearKin(int index) {
        // The mirror of selectNearKin for the second grid: only the tapped chip stays selected,
        // and the near-kin grid is cleared.
        for (int i = 0; i < notNearAppellationList.size(); i++) {
            AppellationBean bean = notNearAppellationList.get(i);
            if (i == index) {
                bean.isSelected = true;
            } else {
                bean.isSelected = false;
            }
            notNearAdapter.notifyDataSetChanged();
        }
        for (int i = 0; i < nearAppellationList.size(); i++) {
            AppellationBean bean = nearAppellationList.get(i);
            bean.isSelected = false;
            nearAdapter.notifyDataSetChanged();
        }
    }

    private void setNotNearRecyclerView(RecyclerView recyclerView, final List<AppellationBean> list, final EditText edit_appellation) {
        recyclerView.setHasFixedSize(true);
        StaggeredGridLayoutManager staggered = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggered);
        recyclerView.setNestedScrollingEnabled(false);
        int spacing = (SPHelper.getScreenWidth() - DensityUtil.dip2px(this, 50) * 4) / 5;
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, spacing, true));
        notNearAdapter = new AppellationAdapter(this, list);
        notNearAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                edit_appellation.setText(list.get(position).name);
                selectNotNearKin(position);
            }
        });
        recyclerView.setAdapter(notNearAdapter);
    }

    private void addAppellationData() {
        // Builds fresh beans from the label arrays, in array order, with only index 0 of the near
        // list selected.
        for (int i = 0; i < nearArr.length; i++) {
            AppellationBean bean = new AppellationBean();
            bean.name = nearArr[i];
            if (i == 0) {
                bean.isSelected = true;
            } else {
                bean.isSelected = false;
            }
            nearAppellationList.add(bean);
        }
        for (int i = 0; i < notNearArr.length; i++) {
            AppellationBean bean = new AppellationBean();
            bean.name = notNearArr[i];
            bean.isSelected = false;
            notNearAppellationList.add(bean);
        }
    }

    private void appellationDataOption() {
        // Resets every selection flag in both lists without changing the lists themselves.
        for (AppellationBean bean : nearAppellationList) {
            bean.isSelected = false;
        }
        for (AppellationBean bean : notNearAppellationList) {
            bean.isSelected = false;
        }
    }

    @SuppressLint("CheckResult")
    public void selectPictures() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // requestEach emits once for each requested permission, so the popup can be requested
        // twice. showAvatarWindow ignores the second call while the popup is already showing.
        rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) {
                if (permission.granted) {
                    // Type 1 routes the popup's buttons to the avatar capture and gallery flow.
                    showAvatarWindow(findViewById(R.id.custom_id_app_background), 1);
                }
            }
        });
    }

    private void takePhoto() {
        imageUri = Uri.fromFile(fileUri);
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileProvider.getUriForFile(this, "com.symevik.remes.fileprovider", fileUri);
        }
        PhotoUtils.takePicture(GalaxyBuildActivity.this, imageUri, RC_TAKE_PHOTO);
    }

    private void choosePhoto() {
        // The gallery result comes back under RC_CHOOSE_PHOTO, which sends the chosen image to the
        // cropper.
        PhotoUtils.openPic(GalaxyBuildActivity.this, RC_CHOOSE_PHOTO);
    }

    @SuppressLint("CheckResult")
    public void selectPictures2() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) {
                if (permission.granted) {
                    // Type 2 routes the popup's buttons to the album flow, whose request codes are
                    // the 100-series.
                    showAvatarWindow(findViewById(R.id.custom_id_app_background), 2);
                }
            }
        });
    }

    private void takePhoto2() {
        imageUri2 = Uri.fromFile(fileUri2);
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri2 = FileProvider.getUriForFile(this, "com.symevik.remes.fileprovider", fileUri2);
        }
        PhotoUtils.takePicture(GalaxyBuildActivity.this, imageUri2, RC_TAKE_PHOTO2);
    }

    private void choosePhoto2() {
        PhotoUtils.openPic(GalaxyBuildActivity.this, RC_CHOOSE_PHOTO2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are processed. A cancelled camera, gallery or crop leaves all
        // state unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RC_TAKE_PHOTO) {
                cropImageUri = Uri.fromFile(fileCropUri);
                // Crops the camera output to a 1:1 image of 480×480, written to fileCropUri and
                // reported back as RC_CROP_PHOTO.
                PhotoUtils.cropImageUri(this, imageUri, cropImageUri, 1, 1, 480, 480, RC_CROP_PHOTO);
            } else if (requestCode == RC_CHOOSE_PHOTO) {
                cropImageUri = Uri.fromFile(fileCropUri);
                // The gallery URI is turned into a file path and then wrapped again. On API 24 and
                // later it becomes a FileProvider URI, so the cropper can read it.
                Uri uri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                Uri inputUri = uri;
                if (Build.VERSION.SDK_INT >= 24) {//android 7.0以上
                    inputUri = FileProvider.getUriForFile(this, "com.symevik.remes.fileprovider", new File(uri.getPath()));
                }
                PhotoUtils.cropImageUri(this, inputUri, cropImageUri, 1, 1, 480, 480, RC_CROP_PHOTO);
            } else if (requestCode == RC_CROP_PHOTO) {
                // Reads the cropped avatar back from the crop output file, then shows it and keeps
                // it as selectAvatarBmp.
                Bitmap b = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                selectAvatarBmp = b;
                image_avatar.setImageBitmap(b);

                // Saves a PNG under a generated name in PictureUtils.PHOTO_DIR. That name, with
                // ".png" added, is the one the avatar upload later sends.
                avatarFileName = PictureUtils.getCharacterAndNumber();
                avatarFile = new File(PictureUtils.PHOTO_DIR, avatarFileName + ".png");
                PictureUtils.saveMyBitmap(b, avatarFile);
            } else if (requestCode == RC_TAKE_PHOTO2) {
                cropImageUri2 = Uri.fromFile(fileCropUri2);
                try {
                    // Album photos from the camera are decoded directly, with no crop step. The
                    // file is appended to the parallel lists only after a successful decode.
                    Bitmap bitmap = PhotoUtils.getBitmapFormUri(this, imageUri2);
                    addBmp(bitmap);
                    String fileName = PictureUtils.getCharacterAndNumber();
                    File file = new File(PictureUtils.PHOTO_DIR, fileName + ".png");
                    PictureUtils.saveMyBitmap(bitmap, file);
                    photoFileNameList.add(fileName);
                    photoFileList.add(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == RC_CHOOSE_PHOTO2) {
                cropImageUri2 = Uri.fromFile(fileCropUri2);
                // The same path-to-URI conversion as the avatar gallery branch, here for an album
                // photo.
                Uri uri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                Uri inputUri = uri;
                if (Build.VERSION.SDK_INT >= 24) {//android 7.0以上
                    inputUri = FileProvider.getUriForFile(this, "com.symevik.remes.fileprovider", new File(uri.getPath()));
                }
                try {
                    Bitmap bitmap = PhotoUtils.getBitmapFormUri(this, inputUri);
                    addBmp(bitmap);
                    String fileName = PictureUtils.getCharacterAndNumber();
                    File file = new File(PictureUtils.PHOTO_DIR, fileName + ".png");
                    PictureUtils.saveMyBitmap(bitmap, file);
                    photoFileNameList.add(fileName);
                    photoFileList.add(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == RC_CROP_PHOTO2) {
                // Reads the album crop output from fileCropUri2, adds it to the grid and saves it
                // as a PNG.
                Bitmap bitmap = PhotoUtils.getBitmapFromUri(cropImageUri2, this);
                addBmp(bitmap);
                String fileName = PictureUtils.getCharacterAndNumber();
                File file = new File(PictureUtils.PHOTO_DIR, fileName + ".png");
                PictureUtils.saveMyBitmap(bitmap, file);
            }
        } else if (resultCode == 1000) {
            //召回地点选择结果
            selectTip = (TipBean) data.getSerializableExtra("selectTip");
            // The location row is shown only when the picker actually returned a TipBean.
            if (selectTip != null) {
                layout_memory_info.setVisibility(View.VISIBLE);
                text_memory_info.setText(selectTip.address);
            }
        }
    }

    private void uploadAvatar(String fileName, File file, final boolean isCaogao) {
        // Shown here and kept open through all the photo uploads. Any failure or the final create
        // request dismisses it.
        progressDialog.show();
        Map<String, String> headers = new HashMap<>();
        // The access token header is read from SPHelper.getUid(). The same headers and type
        // parameter are reused for each album upload.
        headers.put("Access-Token", SPHelper.getUid());
        headers.put("from", "android");

        Map<String, String> params = new HashMap<>();
        params.put("type", "1");

        PostFormBuilder builder = (PostFormBuilder) OkHttpUtils.post().headers(headers);
        builder.params(params);
        builder.addFile("file", fileName, file)
                .url("http://server.example/api/galaxy/uploadAvatr")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("onError:", "onError");
                        progressDialog.dismiss();
                        ToastUtils.showText(GalaxyBuildActivity.this, "头像上传失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("url:", response);
                        GsonBuilder builder = new GsonBuilder();
                        Gson gson = builder.create();
                        UploadImageBean obj = gson.fromJson(response, new TypeToken<UploadImageBean>() {
                        }.getType());
                        // A parsed response starts the album uploads and stores the avatar URL
                        // from obj.data. A null parse is handled like a network error.
                        if (obj != null) {
                            uploadPhotoList(isCaogao);
                            galaxy_avatar = obj.data;
                        } else {
                            progressDialog.dismiss();
                            ToastUtils.showText(GalaxyBuildActivity.this, "头像上传失败");
                        }
                    }
                });
    }

    private void uploadPhotoList(final boolean isCaogao) {
        // Cleared first, so URLs from an earlier, failed attempt cannot count toward this round's
        // total.
        imageList.clear();
        for (int i = 0; i < photoFileList.size(); i++) {
            // Starts one request per photo, all running at the same time. Creation continues only
            // from an upload response, so this step needs at least one entry in photoFileList.
            uploadPhoto(photoFileNameList.get(i) + ".png", photoFileList.get(i), i, isCaogao);
        }
    }

    private void uploadPhoto(String fileName, File file, final int position, final boolean isCaogao) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Access-Token", SPHelper.getUid());
        headers.put("from", "android");

        Map<String, String> params = new HashMap<>();
        params.put("type", "1");

        PostFormBuilder builder = (PostFormBuilder) OkHttpUtils.post().headers(headers);
        builder.params(params);
        // Each request sends a single file under the multipart field name "file[]".
        builder.addFile("file[]", fileName, file)
                .url("http://server.example/api/galaxy/uploadAlbum")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("onError:", "onError");
                        // If one upload fails, the dialog closes and a toast asks for a retry.
                        // imageList then never reaches the full count, so doCreate is not called.
                        progressDialog.dismiss();
                        ToastUtils.showText(GalaxyBuildActivity.this, "照片上传失败，请重试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("url:", response);
                        GsonBuilder builder = new GsonBuilder();
                        Gson gson = builder.create();
                        UploadImageBeanNew obj = gson.fromJson(response, new TypeToken<UploadImageBeanNew>() {
                        }.getType());
                        if (obj != null) {
                            // Only the first element of the response data is used, since each
                            // request uploads one file.
                            imageList.add(obj.data.get(0).imgUrl);
                            // Creation fires only when the last response arrives. For example,
                            // with three photos, the third URL brings the size to 3 and doCreate
                            // runs.
                            if (imageList.size() == photoFileList.size()) {
                                doCreate(isCaogao);
                            }
                        }
                    }
                });
    }

    private void doCreate(boolean isCaogao) {
        // Gathers the current form values at the moment the last upload finishes, not the values
        // present when saving began.
        String name = edit_name.getText().toString();
        String desc = edit_person_desc.getText().toString();
        String birthday = text_birthday.getText().toString();
        String deathday = text_deathday.getText().toString();
        String str1 = text_birth_place.getText().toString();
        // The place-of-death argument is always an empty string here.
        String str2 = "";
        String str3 = edit_person_detail.getText().toString();
        if (isCaogao) {
            createGalaxy(name, desc, birthday, deathday, str1, str2, str3, true);
        } else {
            createGalaxy(name, desc, birthday, deathday, str1, str2, str3, false);
        }
    }

    private void addBmp(Bitmap bitmap) {
        // A size of 3 means [photo, photo, placeholder]. The placeholder is dropped and the new
        // photo is appended, giving three photos and no add tile.
        if (bmpList.size() == 3) {
            bmpList.remove(bmpList.size() - 1);
            ImageBean bean = new ImageBean();
            bean.bitmap = bitmap;
            bean.path = StringUtils.bitmaptoString(bitmap);
            bean.type = 1;
            bmpList.add(bmpList.size(), bean);
        } else {
            ImageBean bean = new ImageBean();
            bean.bitmap = bitmap;
            bean.path = StringUtils.bitmaptoString(bitmap);
            bean.type = 1;
            // Otherwise the photo goes just before the placeholder. For example, [placeholder]
            // becomes [photo, placeholder].
            bmpList.add(bmpList.size() - 1, bean);
        }
        imageAdapter.notifyDataSetChanged();
    }

    private void deletePic(int position) {
        // The same index is removed from the grid and from both file lists, which keeps them
        // aligned.
        bmpList.remove(position);
        photoFileList.remove(position);
        photoFileNameList.remove(position);

        // After a deletion from a full grid, the size is 2 with no placeholder, so one is appended
        // and photos can be added again.
        if (bmpList.size() == 2 && !isHasAddButton()) {
            ImageBean bean = new ImageBean();
            bean.type = 0;
            bmpList.add(bmpList.size(), bean);
        }

        imageAdapter.notifyDataSetChanged();
    }

    private boolean isHasAddButton() {
        // Finds whether any type 0 placeholder entry is present in bmpList.
        for (ImageBean bean : bmpList) {
            if (bean.type == 0) {
                return true;
            }
        }
        return false;
    }

    private void addButton() {
        // The placeholder tile has no bitmap; its type 0 is what makes a tap open the picker.
        ImageBean bean = new ImageBean();
        bean.type = 0;
        bmpList.add(bean);
        imageAdapter.notifyDataSetChanged();
    }

    private void showCitySelect(View v, final int type) {
        // Like the other popups, a second call is ignored while the city picker is already
        // showing.
        if (cityPopupWindow != null && cityPopupWindow.isShowing()) {
            return;
        }
        final RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_city_picker, null);
        cityPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        cityPopupWindow.setFocusable(true);
        cityPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        cityPopupWindow.setAnimationStyle(R.style.Popupwindow);

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        cityPopupWindow.showAtLocation(v, Gravity.LEFT | Gravity.BOTTOM, 0, -location[1]);
        // The type is passed on so the OK button knows whether to write the birth-place field.
        setCityButtonListeners(view, type);
        cityPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                final WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }

    private void setCityButtonListeners(RelativeLayout layout, final int type) {
        TextView text_cancel = (TextView) layout.findViewById(R.id.text_cancel);
        TextView text_ok = (TextView) layout.findViewById(R.id.text_ok);
        LinearLayout layout_city_bg = (LinearLayout) layout.findViewById(R.id.layout_city_bg);
        // Theme tag 0 and tag 1 each set their own background colour. Other tags keep the layout's
        // colour.
        if (SPHelper.getThemeTag() == 0) {
            layout_city_bg.setBackgroundColor(0xFF363A4B);
        } else if (SPHelper.getThemeTag() == 1) {
            layout_city_bg.setBackgroundColor(0xFF553828);
        }

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cityPopupWindow.dismiss();
            }
        });

        text_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cityPopupWindow.dismiss();
                // Only type 1 writes the selection to a field. Type 2 just closes the popup.
                if (type == 1) {
                    text_birth_place.setText(addressPCD);
                }
            }
        });

        OptionsPickerView<CityEntity> optionsPickerView = (OptionsPickerView<CityEntity>) layout.findViewById(R.id.opv_three_linkage);
        List<CityEntity> list1 = new ArrayList<>(1);
        List<List<CityEntity>> list2 = new ArrayList<>(1);
        List<List<List<CityEntity>>> list3 = new ArrayList<>(1);
        // ParseHelper fills the three lists in place with the province, city and district levels,
        // indexed in parallel.
        ParseHelper.initThreeLevelCityList(this, list1, list2, list3);
        //linkageview
        optionsPickerView.setLinkageData(list1, list2, list3);
        optionsPickerView.setVisibleItems(5);
        optionsPickerView.setResetSelectedPosition(false);  //不重置还原默认选中位置
        optionsPickerView.setDrawSelectedRect(true); //绘制选中区域
        optionsPickerView.setSelectedRectColor(Color.parseColor("#66D3D3D3")); //选中区域颜色
        optionsPickerView.setSelectedItemTextColor(Color.parseColor("#ffffffff"));
        optionsPickerView.setNormalItemTextColor(Color.parseColor("#66ffffff"));
        optionsPickerView.setTextSize(18f, true);
        optionsPickerView.setSoundEffect(false); //选择音效

        // Restores the wheels to the positions saved from the last selection.
        optionsPickerView.setOpt1SelectedPosition(opt1Pos);
        optionsPickerView.setOpt2SelectedPosition(opt2Pos);
        optionsPickerView.setOpt3SelectedPosition(opt3Pos);
        // Computed at once from the restored positions, so pressing OK without moving any wheel
        // still yields a value. With positions 0,0,0 it joins the first entry of each level with
        // "-".
        addressPCD = list1.get(opt1Pos).getName() + "-" + list2.get(opt1Pos).get(opt2Pos).getName() + "-" + list3.get(opt1Pos).get(opt2Pos).get(opt3Pos).getName();
        optionsPickerView.setOnOptionsSelectedListener(new OnOptionsSelectedListener<CityEntity>() {
            @Override
            public void onOptionsSelected(int opt1Pos, @Nullable CityEntity opt1Data, int opt2Pos, @Nullable CityEntity opt2Data, int opt3Pos, @Nullable CityEntity opt3Data) {
                // Positions and text change only when all three levels have data. Otherwise the
                // previous selection is kept.
                if (opt1Data != null && opt2Data != null && opt3Data != null) {
                    GalaxyBuildActivity.this.opt1Pos = opt1Pos;
                    GalaxyBuildActivity.this.opt2Pos = opt2Pos;
                    GalaxyBuildActivity.this.opt3Pos = opt3Pos;
                    addressPCD = opt1Data.getName() + "-" + opt2Data.getName() + "-" + opt3Data.getName();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each of the three recall icons sets its own type and opens the location picker.
        switch (v.getId()){
            case R.id.image_mz:
                mz();
                break;
            case R.id.image_save:
                save();
                break;
            case R.id.image_other:
                other();
                break;
            default:
                break;
        }
    }

    private void mz() {
        // Type 1 belongs to image_mz. The matching icon is highlighted in the current theme's set
        // and the other two are reset.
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
        // Started with request code 1000. onActivityResult takes the chosen location from a result
        // whose resultCode is 1000.
        startActivityForResult(new Intent(GalaxyBuildActivity.this, GalaxyLocationActivity.class), 1000);
    }

    private void save() {
        // Type 2 belongs to image_save, with the same highlight and picker steps as mz().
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
        startActivityForResult(new Intent(GalaxyBuildActivity.this, GalaxyLocationActivity.class), 1000);
    }

    private void other() {
        // Type 3 belongs to image_other, with the same highlight and picker steps as mz().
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
        startActivityForResult(new Intent(GalaxyBuildActivity.this, GalaxyLocationActivity.class), 1000);
    }


    private void showAvatarWindow(View v, final int type) {
        // Type 1 serves the avatar and type 2 the album. The type only decides which capture or
        // gallery method the buttons call.
        if (popupAvatarWindow != null && popupAvatarWindow.isShowing()) {
            return;
        }
        final RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_select_picture, null);
        popupAvatarWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        popupAvatarWindow.setFocusable(true);
        popupAvatarWindow.setBackgroundDrawable(new BitmapDrawable());
        popupAvatarWindow.setAnimationStyle(R.style.Popupwindow);

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        popupAvatarWindow.showAtLocation(v, Gravity.LEFT | Gravity.BOTTOM, 0, -location[1]);
        setAvatarButtonListeners(view, type);
        popupAvatarWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                final WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND);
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
            public void onClick(View view) {
                popupAvatarWindow.dismiss();
            }
        });

        text_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup closes before the camera or gallery opens. Any type other than 1 or 2
                // only closes it.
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
            public void onClick(View view) {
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
        // Re-applies the theme attributes to the background, hints, arrows, counters and icons,
        // and passes the change on to the photo adapter.
        MarioResourceHelper helper = MarioResourceHelper.getInstance(this.getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        helper.setHintTextColorByAttr(edit_name, R.attr.custom_attr_comment_hint_color);
        helper.setHintTextColorByAttr(text_sex, R.attr.custom_attr_comment_hint_color);
        helper.setHintTextColorByAttr(text_appellation, R.attr.custom_attr_comment_hint_color);
        helper.setHintTextColorByAttr((TextView) findViewById(R.id.text_upload), R.attr.custom_attr_comment_hint_color);
        helper.setHintTextColorByAttr(edit_person_desc, R.attr.custom_attr_comment_hint_color);
        helper.setHintTextColorByAttr((TextView) findViewById(R.id.text_one_most), R.attr.custom_attr_comment_hint_color);
        helper.setHintTextColorByAttr((TextView) findViewById(R.id.text_not_need), R.attr.custom_attr_comment_hint_color);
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

        // The adapter is null-checked here, since it only exists after initView has built the
        // photo grid.
        if (imageAdapter != null) {
            imageAdapter.notifyByThemeChanged();
        }
        helper.setTextColorByAttr((TextView) findViewById(R.id.text_pic_notice), R.attr.custom_attr_galaxy_sub_text_color);
        helper.setTextColorByAttr(text_input_info, R.attr.custom_attr_galaxy_sub_text_color);
        helper.setTextColorByAttr(text_input_info_sp, R.attr.custom_attr_galaxy_sub_text_color);
        helper.setImageResourceByAttr(image_mz, R.attr.custom_attr_galaxy_build_mz);
        helper.setImageResourceByAttr(image_save, R.attr.custom_attr_galaxy_build_save);
        helper.setImageResourceByAttr(image_other, R.attr.custom_attr_galaxy_build_other);
        helper.setImageResourceByAttr(image_avatar, R.attr.custom_attr_galaxy_default_avatar);
    }
}
