/*
 * Shows and edits the signed-in user's profile: name, gender, birthday, area, introduction, WeChat
 * binding, an open switch and the avatar. On creation the profile is fetched from the server, kept
 * in userInfoData and written into the rows. Each editor changes the row text at once and then
 * posts only that one field to the modify endpoint. A non-200 code or a network error shows a
 * toast and fetches the profile again so the rows return to the server's values. The avatar goes
 * through a chain of activity results (camera or gallery, then crop, then a multipart upload), so
 * imageUri and cropImageUri must persist between those results.
 */
package com.symevik.remes.ui.mine;

import android.Manifest;
import android.app.DatePickerDialog;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.ielse.view.SwitchView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.bean.CityEntity;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.mine.bean.UserInfoBean;
import com.symevik.remes.utils.BasisTimesUtils;
import com.symevik.remes.utils.ParseHelper;
import com.symevik.remes.utils.PhotoUtils;
import com.symevik.remes.utils.PictureUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zyyoona7.picker.OptionsPickerView;
import com.zyyoona7.picker.listener.OnOptionsSelectedListener;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class PersonalInfoActivity extends BaseActivity {
    /**
     * onActivityResult switches on the literal values 1, 2 and 3, and takePhoto and choosePhoto
     * also pass literals; these match the constants, so changing a constant alone would not
     * reroute anything.
     */
    public static final int RC_TAKE_PHOTO = 1;
    public static final int RC_CHOOSE_PHOTO = 2;
    public static final int RC_CROP_PHOTO = 3;

    private ImageView image_avatar;
    private TextView text_name, text_sex, text_birthday, text_area, text_intro, text_bind_wx;
    private SwitchView switch_open;
    /**
     * Null until the first successful fetch; while null, updateName and updateIntro do nothing and
     * selectBirthday starts the picker on today's date.
     */
    private UserInfoBean.UserInfoData userInfoData;

    private PopupWindow sexPopupWindow, cityPopupWindow, popupAvatarWindow;
    /**
     * Province, city and district names joined with "-". It is seeded when the city popup is built
     * and replaced on every complete picker selection; the OK button sends it as is.
     */
    private String addressPCD;
    /**
     * These fields outlive each city popup, so reopening the picker restores the last complete
     * selection instead of the first entries.
     */
    private int opt1Pos = 0, opt2Pos = 0, opt3Pos = 0; //省市区默认选择点

    /**
     * The camera writes to this fixed file and the crop step writes to fileCropUri, so each new
     * avatar overwrites the previous pair.
     */
    private File fileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");
    /**
     * Set in takePhoto and read again when the camera returns (case 1), so it has to stay
     * unchanged across that round trip.
     */
    private Uri imageUri;
    /**
     * Set in cases 1 and 2 before cropping and read in case 3 to load the cropped bitmap.
     */
    private Uri cropImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        TopBarUtils.initStatusBar(this);
        // initView also starts the profile fetch, so the rows keep their layout defaults until the
        // response arrives.
        initView();
    }

    public void initView() {
        image_avatar = (ImageView) findViewById(R.id.image_avatar);
        text_name = (TextView) findViewById(R.id.text_name);
        text_sex = (TextView) findViewById(R.id.text_sex);
        text_birthday = (TextView) findViewById(R.id.text_birthday);
        text_area = (TextView) findViewById(R.id.text_area);
        text_intro = (TextView) findViewById(R.id.text_intro);
        text_bind_wx = (TextView) findViewById(R.id.text_bind_wx);
        switch_open = (SwitchView) findViewById(R.id.switch_open);
        switch_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends "1" when the switch reports opened after the tap and "2" otherwise. A
                // failed request flips the switch back in doUpdateIsOpen.
                if (switch_open.isOpened()) {
                    doUpdateIsOpen("1");
                }else {
                    doUpdateIsOpen("2");
                }
            }
        });

        getUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fills every row from one response. name, birthday, area and introduction fall back to a
     * placeholder when empty. Gender maps "1" and "2" to the two labels and anything else to the
     * placeholder. A non-empty WeChat value counts as bound, and is_open "1" opens the switch.
     * gender and is_open must be non-null because equals is called on them.
     */
    private void showUserInfo(UserInfoBean.UserInfoData data) {
        // Loaded asynchronously through Universal Image Loader with the app-wide avatar options,
        // so the image may appear after the text rows.
        ImageLoader.getInstance().displayImage(data.avatr,image_avatar, RemesApp.avatar_options);
        if (!TextUtils.isEmpty(data.name)) {
            text_name.setText(data.name);
        }else {
            text_name.setText("未填写");
        }

        if (data.gender.equals("1")) {
            text_sex.setText("男");
        }else  if (data.gender.equals("2")) {
            text_sex.setText("女");
        }else {
            text_sex.setText("未填写");
        }

        if (!TextUtils.isEmpty(data.brithday)) {
            text_birthday.setText(data.brithday);
        }else {
            text_birthday.setText("未填写");
        }

        if (!TextUtils.isEmpty(data.area)) {
            text_area.setText(data.area);
        }else {
            text_area.setText("未填写");
        }

        if (!TextUtils.isEmpty(data.introduction)) {
            text_intro.setText(data.introduction);
        }else {
            text_intro.setText("未填写");
        }

        if (!TextUtils.isEmpty(data.weachat)) {
            text_bind_wx.setText("已绑定");
        }else {
            text_bind_wx.setText("未绑定");
        }

        if (data.is_open.equals("1")) {
            switch_open.setOpened(true);
        }else {
            switch_open.setOpened(false);
        }

    }

    /**
     * Posts with no parameters. With code "200" it stores the data and redraws the rows; with any
     * other code it shows the server's msg. A null response and a network error leave the screen
     * unchanged.
     */
    private void getUserInfo() {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String>  httpParams = new HashMap<>();
        helper.sendPOSTRequest("http://server.example/api/user/info",UserInfoBean.class,httpParams,false,null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    UserInfoBean userInfoBean = (UserInfoBean) data;
                    if (userInfoBean != null) {
                        if (userInfoBean.code.equals("200")) {
                            UserInfoBean.UserInfoData userInfoData = userInfoBean.data;
                            // The field is assigned before the null check, so a "200" response
                            // without data clears it and disables the name and intro editors.
                            PersonalInfoActivity.this.userInfoData = userInfoBean.data;
                            if (userInfoData != null) {
                                showUserInfo(userInfoData);
                            }
                        }else {
                            ToastUtils.showText(PersonalInfoActivity.this,userInfoBean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
      });
    }


    public void back(View v) {
        // Closes the screen without setting a result.
        finish();
    }

    public void updateName(View v) {
        if (userInfoData == null) {
            return;
        }
        // Request code 1000 is not what triggers the refresh: onActivityResult reloads only when
        // the editor finishes with result code 1000.
        Intent intent = new Intent(this,UpdateNameActivity.class);
        intent.putExtra("name",userInfoData.name);
        startActivityForResult(intent,1000);
    }

    public void updateIntro(View v) {
        if (userInfoData == null) {
            return;
        }
        // Same flow as updateName: the current introduction is passed in, and a result code of
        // 1000 makes this screen fetch the profile again.
        Intent intent = new Intent(this,UpdateIntroActivity.class);
        intent.putExtra("intro",userInfoData.introduction);
        startActivityForResult(intent,1000);
    }

    public void updateSex(View v) {
        // The popup is anchored to the root background view, so its position is computed from that
        // view's place on screen.
        showSelectSexPop(findViewById(R.id.custom_id_app_background));
    }

    private void showSelectSexPop(View linearLayout) {
        // A second tap while the popup is visible is ignored, so only one sex popup exists at a
        // time.
        if (sexPopupWindow != null && sexPopupWindow.isShowing()) {
            return;
        }

        RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_select_sex, null);

        sexPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Lowering the window alpha to 0.4 dims the activity while the popup is up; the dismiss
        // listener restores it to 1.
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        // Focusable plus a background drawable lets the back key and outside taps close the popup,
        // which also runs the dismiss listener.
        sexPopupWindow.setFocusable(true);
        sexPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        sexPopupWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        linearLayout.getLocationOnScreen(location);
        // Bottom gravity with a y offset of minus the anchor's top. For a full-screen root whose
        // top is 0 the offset is 0, so the popup sits flush with the bottom edge.
        sexPopupWindow.showAtLocation(linearLayout, Gravity.LEFT | Gravity.BOTTOM, 0,
                -location[1]);

        setSexButtonListeners(view);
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
     * Each choice dismisses the popup, updates the row at once and posts the code (1 or 2); if the
     * post fails, onUpdateFailed reloads the profile and undoes the row text.
     */
    private void setSexButtonListeners(View popView) {
        TextView text_cancel = (TextView) popView.findViewById(R.id.text_cancel);
        TextView text_man = (TextView) popView.findViewById(R.id.text_man);
        TextView text_woman = (TextView) popView.findViewById(R.id.text_woman);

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
                text_sex.setText("男");
                doUpdateSex(1);
            }
        });
        text_woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sexPopupWindow.dismiss();
                text_sex.setText("女");
                doUpdateSex(2);
            }
        });
    }

    /**
     * Sends the code as a string under "gender". A non-200 code or a network error goes to
     * onUpdateFailed; a null parsed response is ignored.
     */
    private void doUpdateSex(int type) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String>  httpParams = new HashMap<>();
        httpParams.put("gender",type+"");
        helper.sendPOSTRequest("http://server.example/api/user/modifyInfo",BaseBean.class,httpParams,false,null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    BaseBean baseBean = (BaseBean) data;
                    if (baseBean != null) {
                        if (!baseBean.code.equals("200")) {
                            onUpdateFailed();
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                onUpdateFailed();
            }
        });
    }

    public void updateBirthday(View v) {
        selectBirthday();
    }

    /**
     * Opens a DatePickerDialog seeded with today, or with the stored birthday when there is one. A
     * selection that is not later than today updates the row and is posted. A later date only
     * shows a toast.
     */
    private void selectBirthday() {
        Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        if (userInfoData != null && !TextUtils.isEmpty(userInfoData.brithday)) {
            // The stored value must have at least three numeric parts split by "-", otherwise the
            // index or parseInt throws. Year, month 5 and day 7 become month index 4, because
            // DatePickerDialog counts months from 0.
            String[] birArray = userInfoData.brithday.split("-");
            mYear = Integer.parseInt(birArray[0]);
            mMonth = Integer.parseInt(birArray[1])-1;
            mDay = Integer.parseInt(birArray[2]);
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,  new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {

                // The dialog reports a zero-based month, hence i1+1. Parts are not zero-padded, so
                // month 3 and day 9 give "Y-3-9". The "yyyy-MM-dd" parse in timeCompare2 still
                // reads it, and so does the split in selectBirthday.
                String selectBir = (i)+"-"+(i1+1)+"-"+(i2);
                String nowTime = BasisTimesUtils.getDeviceTimeOfYMD();
                //compareTime <  endTime return true
                boolean timeResult = timeCompare2(nowTime,selectBir);
                // True only when the chosen day is strictly after today, so today itself is
                // allowed.
                if (timeResult) {
                   ToastUtils.showText(PersonalInfoActivity.this,"出生日期不能大于当前日期");
                }else {
                    text_birthday.setText(selectBir);
                    doUpdateBirthday(selectBir);
                }
            }
        },mYear,mMonth,mDay);

        datePickerDialog.show();

    }

    /**
     * Parses both strings with the "yyyy-MM-dd" pattern and returns true only if selectedDate is
     * strictly later than nowTime. Any parse exception is swallowed and yields false.
     */
    public static boolean timeCompare2(String nowTime, final String selectedDate){
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date nowDate=sdf.parse(nowTime);
            Date selectedStartDate=sdf.parse(selectedDate);

            if(selectedStartDate.getTime()>nowDate.getTime()){
                return true;
            }

        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Same as timeCompare2 except the test is >=, so an equal day also returns true; parse
     * failures still yield false.
     */
    public static boolean timeCompare(String nowTime, final String selectedDate){
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date nowDate=sdf.parse(nowTime);
            Date selectedStartDate=sdf.parse(selectedDate);

            if(selectedStartDate.getTime()>=nowDate.getTime()){
                return true;
            }

        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Posts the date under the same key the profile response uses for the birthday. Failure
     * handling matches doUpdateSex: reload and toast.
     */
    private void doUpdateBirthday(String type) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String>  httpParams = new HashMap<>();
        httpParams.put("brithday",type);
        helper.sendPOSTRequest("http://server.example/api/user/modifyInfo",BaseBean.class,httpParams,false,null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    BaseBean baseBean = (BaseBean) data;
                    if (baseBean != null) {
                        if (!baseBean.code.equals("200")) {
                            onUpdateFailed();
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                onUpdateFailed();
            }
        });
    }

    /**
     * 省市县三级联动
     */
    public void updateArea(View v) {
        showCitySelect(findViewById(R.id.custom_id_app_background));
    }

    /**
     * Same dimmed bottom-popup pattern as the sex popup, including the guard against opening
     * twice.
     */
    private void showCitySelect(View linearLayout) {
        if (cityPopupWindow != null && cityPopupWindow.isShowing()) {
            return;
        }

        RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_city_picker, null);

        cityPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        cityPopupWindow.setFocusable(true);
        cityPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        cityPopupWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        linearLayout.getLocationOnScreen(location);
        cityPopupWindow.showAtLocation(linearLayout, Gravity.LEFT | Gravity.BOTTOM, 0,
                -location[1]);

        setCityButtonListeners(view);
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

    /**
     * Builds the three-level picker, restores the saved positions and seeds addressPCD from them.
     * A complete selection updates the positions and addressPCD; OK dismisses the popup, shows the
     * address and posts it.
     */
    private void setCityButtonListeners(View popView) {
        TextView text_cancel = (TextView) popView.findViewById(R.id.text_cancel);
        TextView text_ok = (TextView) popView.findViewById(R.id.text_ok);
        LinearLayout layout_bg = (LinearLayout) popView.findViewById(R.id.layout_city_bg);

        // Only theme tags 0 and 1 get an explicit background color; any other tag keeps the
        // layout's own background.
        if (SPHelper.getThemeTag() == 0) {
            layout_bg.setBackgroundColor(-13223349);
        }else if (SPHelper.getThemeTag() == 1) {
            layout_bg.setBackgroundColor(-11192280);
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
                text_area.setText(addressPCD);
                doUpdateArea(addressPCD);
            }
        });

        OptionsPickerView<CityEntity> pickerViewThreeLinkage = (OptionsPickerView<CityEntity>)popView.findViewById(R.id.opv_three_linkage);
        //三级联动效果
        List<CityEntity> options1Items = new ArrayList<>(1);
        List<List<CityEntity>> options2Items = new ArrayList<>(1);
        List<List<List<CityEntity>>> options3Items = new ArrayList<>(1);
        // ParseHelper fills three parallel lists. options2Items.get(i) holds the cities of
        // province i, and options3Items.get(i).get(j) holds the districts of that city, which is
        // how the lookup below indexes them.
        ParseHelper.initThreeLevelCityList(this, options1Items, options2Items, options3Items);
        pickerViewThreeLinkage.setLinkageData(options1Items, options2Items, options3Items);

        pickerViewThreeLinkage.setVisibleItems(5);
        pickerViewThreeLinkage.setResetSelectedPosition(false);
        pickerViewThreeLinkage.setDrawSelectedRect(true);
        pickerViewThreeLinkage.setSelectedRectColor(Color.parseColor("#66D3D3D3"));
        pickerViewThreeLinkage.setSelectedItemTextColor(Color.parseColor("#ffffffff"));
        pickerViewThreeLinkage.setNormalItemTextColor(Color.parseColor("#66ffffff"));
        pickerViewThreeLinkage.setTextSize(18,true);
        pickerViewThreeLinkage.setSoundEffect(false);

        // Restores the last confirmed selection so the wheels open where the user left them.
        pickerViewThreeLinkage.setOpt1SelectedPosition(opt1Pos);
        pickerViewThreeLinkage.setOpt2SelectedPosition(opt2Pos);
        pickerViewThreeLinkage.setOpt3SelectedPosition(opt3Pos);

        // Seeded from the restored positions so that pressing OK without scrolling sends what the
        // wheels show. At 0,0,0 this joins the first province, city and district names. The lists
        // must be non-empty at those indices.
        addressPCD = options1Items.get(opt1Pos).getName() + "-"
                + options2Items.get(opt1Pos).get(opt2Pos).getName() + "-"
                + options3Items.get(opt1Pos).get(opt2Pos).get(opt3Pos).getName();

        //监听选择点击事件及获取选择内容
        pickerViewThreeLinkage.setOnOptionsSelectedListener(new OnOptionsSelectedListener<CityEntity>() {
            @Override
            public void onOptionsSelected(int options1, @Nullable CityEntity opt1Tx, int option2, @Nullable CityEntity opt2Tx, int options3, @Nullable CityEntity opt3Tx) {
                // A callback with any level missing is ignored, keeping the previous positions and
                // address.
                if (opt1Tx == null || opt2Tx == null || opt3Tx == null) {
                    return;
                }
                opt1Pos = options1;
                opt2Pos = option2;
                opt3Pos = options3;

                addressPCD = opt1Tx.getName() + "-"
                        + opt2Tx.getName() + "-"
                        + opt3Tx.getName();
            }
        });

    }

    /**
     * Posts the joined address under "area"; a non-200 code or a network error reloads the
     * profile, replacing the optimistic row text.
     */
    private void doUpdateArea(String type) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String>  httpParams = new HashMap<>();
        httpParams.put("area",type);
        helper.sendPOSTRequest("http://server.example/api/user/modifyInfo",BaseBean.class,httpParams,false,null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    BaseBean baseBean = (BaseBean) data;
                    if (baseBean != null) {
                        if (!baseBean.code.equals("200")) {
                            onUpdateFailed();
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                onUpdateFailed();
            }
        });
    }


    /**
     * Unlike the other updates, a failure does not reload the profile. It flips the switch back
     * locally: if "1" was sent the switch is set closed, if "2" was sent it is set opened. A toast
     * follows in both cases.
     */
    private void doUpdateIsOpen(final String isOpen) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String>  httpParams = new HashMap<>();
        httpParams.put("is_open",isOpen);
        helper.sendPOSTRequest("http://server.example/api/user/modifyInfo",BaseBean.class,httpParams,false,null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    BaseBean baseBean = (BaseBean) data;
                    if (baseBean != null) {
                        if (!baseBean.code.equals("200")) {
                            switch_open.setOpened(!"1".equals(isOpen));
                            ToastUtils.showText(PersonalInfoActivity.this,"修改失败");
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                switch_open.setOpened(!"1".equals(isOpen));
                ToastUtils.showText(PersonalInfoActivity.this,"修改失败");
            }
        });
    }





    /**
     * Shared failure path for the text rows: a toast, then a fresh fetch that overwrites the
     * optimistically set text with the server's values.
     */
    private void onUpdateFailed() {
        ToastUtils.showText(PersonalInfoActivity.this,"修改失败");
        getUserInfo();
    }

    public void updateAvatar(View v) {
        selectPictures();
    }

    public void selectPictures() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // requestEach emits one Permission per requested permission, so accept runs once for
        // storage and once for the camera. The popup opens when either is granted. If both are
        // granted, the second call to showAvatarWindow returns early because the popup is already
        // showing.
        rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if (permission.granted) {
                            showAvatarWindow(findViewById(R.id.custom_id_app_background));
                        }
                    }
                });
    }


    private void takePhoto() {
        // A plain file Uri is used below API 24. From 24 on, the same file is wrapped in a content
        // Uri from the app's FileProvider so the camera app may write to it.
        imageUri = Uri.fromFile(fileUri);
        //为拍摄的图片指定一个存储的路径
        if (Build.VERSION.SDK_INT >= 24) {   //7.0以上通过FileProvider获取Uri
            imageUri = FileProvider.getUriForFile(this, "com.symevik.remes.fileprovider", fileUri);
        }
        // Request code 1 brings control back to case 1 of onActivityResult, which crops imageUri.
        PhotoUtils.takePicture(PersonalInfoActivity.this, imageUri, 1);
    }

    private void choosePhoto() {
        // Request code 2 brings control back to case 2 of onActivityResult with the picked item in
        // data.
        PhotoUtils.openPic(PersonalInfoActivity.this, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result code other than RESULT_OK or 1000 is ignored, so a cancelled camera,
        // gallery or crop simply ends the chain.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    cropImageUri = Uri.fromFile(fileCropUri);
                    // Asks for a 1:1 crop scaled to 480 by 480, written to fileCropUri, with
                    // request code 3 so case 3 receives it.
                    PhotoUtils.cropImageUri(this, imageUri,cropImageUri, 1, 1, 480, 480, 3);
                    break;

                case 2:
                    cropImageUri = Uri.fromFile(fileCropUri);
                    // data must be non-null here. The picked content Uri is resolved to a file
                    // path and, on API 24 and later, wrapped back into a FileProvider Uri before
                    // cropping.
                    Uri uri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                    if (Build.VERSION.SDK_INT >= 24){  //7.0以上通过FileProvider获取Uri
                        uri = FileProvider.getUriForFile(this, "com.symevik.remes.fileprovider",new File(uri.getPath()));
                    }

                    PhotoUtils.cropImageUri(this, uri,cropImageUri, 1, 1, 480, 480, 3);
                    break;

                case 3:
                    // Reads the cropped image, shows it at once, saves a PNG copy under a
                    // generated name in PictureUtils.PHOTO_DIR and uploads that copy.
                    Bitmap bm = PhotoUtils.getBitmapFromUri(cropImageUri,this);
                    image_avatar.setImageBitmap(bm);

                    String timeFormat = PictureUtils.getCharacterAndNumber();
                    File file = new File(PictureUtils.PHOTO_DIR, timeFormat + ".png");
                    PictureUtils.saveMyBitmap(bm,file);

                    uploadAvatar(timeFormat + ".png", file);
                    break;
            }
        }else if (resultCode == 1000) {
            // Editors finishing with result code 1000 trigger a reload so the edited name or
            // introduction appears.
            getUserInfo();
        }
    }

    /**
     * Multipart POST through OkHttpUtils, carrying the token from SPHelper.getUid() in the
     * Access-Token header. Success reloads the profile, so the avatar then comes from the server's
     * URL. Failure logs, shows a toast and reloads.
     */
    private void uploadAvatar(String fileName, File file) {
        Map<String, String>  headers = new HashMap<>();
        headers.put("Access-Token",SPHelper.getUid());
        headers.put("from","android");

        OkHttpUtils.post()
                .headers(headers)
                .addFile("file",fileName,file)
                .url("https://server.example/api/user/uploadAvatr")
                .build()
                .execute(new StringCallback(){
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("onError:","onError");
                        onUpdateFailed();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("url:",response);
                        getUserInfo();
                    }
                });

    }


    /**
     * Same dimmed bottom-popup pattern as the other two popups, offering camera, gallery or
     * cancel.
     */
    private void showAvatarWindow(View linearLayout) {
        if (popupAvatarWindow != null && popupAvatarWindow.isShowing()) {
            return;
        }

        RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_select_picture, null);

        popupAvatarWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        popupAvatarWindow.setFocusable(true);
        popupAvatarWindow.setBackgroundDrawable(new BitmapDrawable());
        popupAvatarWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        linearLayout.getLocationOnScreen(location);
        popupAvatarWindow.showAtLocation(linearLayout, Gravity.LEFT | Gravity.BOTTOM, 0,
                -location[1]);

        setAvatarButtonListeners(view);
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
     * Each option dismisses the popup before starting the camera or gallery, so the dim is lifted
     * before the other activity opens.
     */
    private void setAvatarButtonListeners(View popView) {
        TextView text_cancel = (TextView) popView.findViewById(R.id.text_cancel);
        TextView text_take_photo = (TextView) popView.findViewById(R.id.text_take_photo);
        TextView text_select_gallery = (TextView) popView.findViewById(R.id.text_select_gallery);

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupAvatarWindow.dismiss();
            }
        });
        text_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupAvatarWindow.dismiss();
                takePhoto();
            }
        });
        text_select_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupAvatarWindow.dismiss();
                choosePhoto();
            }
        });
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background),R.attr.custom_attr_app_bg);

        helper.setImageResourceByAttr((ImageView)findViewById(R.id.arrow_1),R.attr.custom_attr_galaxy_gray_arrow_res);
        helper.setImageResourceByAttr((ImageView)findViewById(R.id.arrow_2),R.attr.custom_attr_galaxy_gray_arrow_res);
        helper.setImageResourceByAttr((ImageView)findViewById(R.id.arrow_3),R.attr.custom_attr_galaxy_gray_arrow_res);
        helper.setImageResourceByAttr((ImageView)findViewById(R.id.arrow_4),R.attr.custom_attr_galaxy_gray_arrow_res);
        helper.setImageResourceByAttr((ImageView)findViewById(R.id.arrow_5),R.attr.custom_attr_galaxy_gray_arrow_res);
        helper.setImageResourceByAttr((ImageView)findViewById(R.id.arrow_6),R.attr.custom_attr_galaxy_gray_arrow_res);

        helper.setTextColorByAttr(text_name,R.attr.custom_attr_galaxy_sub_text_color);
        helper.setTextColorByAttr(text_sex,R.attr.custom_attr_galaxy_sub_text_color);
        helper.setTextColorByAttr(text_birthday,R.attr.custom_attr_galaxy_sub_text_color);
        helper.setTextColorByAttr(text_area,R.attr.custom_attr_galaxy_sub_text_color);
        helper.setTextColorByAttr(text_intro,R.attr.custom_attr_galaxy_sub_text_color);
        helper.setTextColorByAttr(text_bind_wx,R.attr.custom_attr_galaxy_sub_text_color);

    }
}
