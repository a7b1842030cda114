/*
 * Shows the user's task centre: a seven-slot clock-in streak, counters for today's repeatable
 * tasks, a row of one-time "new user" tasks whose buttons change with their status, and the user's
 * acoin balance. onCreate binds the views, may show two one-shot dialogs driven by SPHelper flags,
 * and loads the streak and today's counters once. onResume reloads the balance and the one-time
 * task states each time the screen returns to the foreground, so results from screens opened here
 * show up on return. Each load is a POST through GsonRequestHelper whose success callback checks
 * the response code string "200" before touching the views, and shows the server message
 * otherwise. Claiming a reward posts the task key and then reloads the one-time task states.
 */
package com.symevik.remes.ui.functions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.dialog.ClockinDialog;
import com.symevik.remes.dialog.MissingValueDialog;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.functions.bean.ClockinBean;
import com.symevik.remes.ui.functions.bean.NewTaskBean;
import com.symevik.remes.ui.functions.bean.TodayTaskBean;
import com.symevik.remes.ui.galaxy.GalaxyBuildActivity;
import com.symevik.remes.ui.mine.NameVerifyActivity;
import com.symevik.remes.ui.mine.bean.UserInfoBean;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.HashMap;
import java.util.Map;

public class TaskActivity extends BaseActivity {

    /**
     * Streak markers in day order; showClockinDaysInfo switches the first N of them to the checked
     * image for an N-day streak.
     */
    private ImageView image_day_1, image_day_2, image_day_3, image_day_4, image_day_5, image_day_6, image_day_7;
    /**
     * Action buttons for the one-time tasks; showNewTasks rewrites their text, colours,
     * background, enabled state and click listener from the server status.
     */
    private TextView text_task_guide, text_add_old_pic, text_add_memory, text_task_name_verify, text_build_galaxy;
    /**
     * Counter labels for today's repeatable tasks, filled as-is from the strings in the today-task
     * response.
     */
    private TextView text_task_friend_verify_number, text_task_friend_register_number, text_task_add_galaxy_missing, text_task_add_story_moving;
    private TextView text_task_comment_garden, text_task_share_galaxy_story, text_task_comment_galaxy_story, text_task_send_flower;
    /**
     * Shows the acoin balance from the user-info response, after formatting by Utils.num2thousand.
     */
    private TextView text_missing_num;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        TopBarUtils.initStatusBar(this);
        // Must run after setContentView, because initView looks up views in the inflated layout
        // and then fires requests whose callbacks write into those views.
        initView();
    }

    public void initView () {
        image_day_1 = (ImageView)findViewById(R.id.image_day_1);
        image_day_2 = (ImageView)findViewById(R.id.image_day_2);
        image_day_3 = (ImageView)findViewById(R.id.image_day_3);
        image_day_4 = (ImageView)findViewById(R.id.image_day_4);
        image_day_5 = (ImageView)findViewById(R.id.image_day_5);
        image_day_6 = (ImageView)findViewById(R.id.image_day_6);
        image_day_7 = (ImageView)findViewById(R.id.image_day_7);

        text_missing_num = (TextView)findViewById(R.id.text_missing_num);
        text_task_guide = (TextView)findViewById(R.id.text_task_guide);
        text_task_name_verify = (TextView)findViewById(R.id.text_task_name_verify);
        text_build_galaxy = (TextView)findViewById(R.id.text_build_galaxy);
        text_add_old_pic = (TextView)findViewById(R.id.text_add_old_pic);
        text_add_memory = (TextView)findViewById(R.id.text_add_memory);
        text_task_friend_verify_number = (TextView)findViewById(R.id.text_task_friend_verify_number);
        text_task_friend_register_number = (TextView)findViewById(R.id.text_task_friend_register_number);
        text_task_add_galaxy_missing = (TextView)findViewById(R.id.text_task_add_galaxy_missing);
        text_task_add_story_moving = (TextView)findViewById(R.id.text_task_add_story_moving);
        text_task_comment_garden = (TextView)findViewById(R.id.text_task_comment_garden);
        text_task_share_galaxy_story = (TextView)findViewById(R.id.text_task_share_galaxy_story);
        text_task_comment_galaxy_story = (TextView)findViewById(R.id.text_task_comment_galaxy_story);
        text_task_send_flower = (TextView)findViewById(R.id.text_task_send_flower);

        // The flag is cleared before the dialog is shown, so the dialog appears on the first visit
        // only, as long as the stored flag stays false.
        if (SPHelper.getFirstEnterTask()) {
            SPHelper.setFirstEnterTask(false);
            MissingValueDialog newMissingDialog = new MissingValueDialog(TaskActivity.this, R.style.dialog);
            // Touches outside the dialog do not close it; the back key still can, unlike the
            // clock-in dialog below.
            newMissingDialog.setCanceledOnTouchOutside(false);
            newMissingDialog.show();
        }
        // These two loads run once per activity creation, while the balance and one-time task
        // states are refreshed in onResume.
        getClockinDays();
        getTodayTasks();
        showClockinDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the balance and one-time task states are
        // loaded on first display and again on every return from another screen.
        getUserInfo();
        getNewTasks();
    }

    /**
     * Shows the clock-in dialog once per set flag: the flag is reset to false first, so a later
     * call does nothing until something sets it again.
     */
    private void showClockinDialog () {
        if (SPHelper.getClockin()) {
            SPHelper.setClockin(false);
            ClockinDialog clockinDialog = new ClockinDialog(this, R.style.dialog);
            // setCancelable(false) blocks both the back key and outside touches from dismissing
            // the dialog.
            clockinDialog.setCancelable(false);
            clockinDialog.show();
        }
    }

    /**
     * Public with a View parameter, the signature a layout onClick attribute needs; it just closes
     * this screen.
     */
    public void back (View view) {
        finish();
    }

    /**
     * Fetches the profile and updates only the balance label; the other profile fields are ignored
     * here.
     */
    private void getUserInfo () {
        GsonRequestHelper requestHelper = new GsonRequestHelper(TaskActivity.this);
        // Sends an empty form body, relying on whatever the request helper adds to identify the
        // user.
        requestHelper.sendPOSTRequest("https://api.backend.example/api/user/info", UserInfoBean.class, new HashMap<String, String>(), false, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object o) {
                if (o != null) {
                    UserInfoBean bean = (UserInfoBean)o;
                    if (bean != null) {
                        // The response code is a string, so success means it equals "200" exactly;
                        // any other code shows the server's message as a toast and leaves the
                        // label unchanged.
                        if (bean.code.equals("200")) {
                            UserInfoBean.UserInfoData data = bean.data;
                            if (data != null) {
                                text_missing_num.setText(Utils.num2thousand(data.acoin));
                            }
                        } else {
                            ToastUtils.showText(TaskActivity.this, bean.msg);
                        }
                    }
                }
            }

            // Network failures are not reported to the user; the label keeps its previous text.
            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * Loads the current clock-in streak length and hands a non-null payload to
     * showClockinDaysInfo.
     */
    private void getClockinDays () {
        GsonRequestHelper requestHelper = new GsonRequestHelper(TaskActivity.this);
        requestHelper.sendPOSTRequest("https://api.backend.example/api/user/getClockInDays", ClockinBean.class, new HashMap<String, String>(), false, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object o) {
                if (o != null) {
                    ClockinBean bean = (ClockinBean)o;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            ClockinBean.ClockinData data = bean.data;
                            if (data != null) {
                                showClockinDaysInfo(data);
                            }
                        } else {
                            ToastUtils.showText(TaskActivity.this, bean.msg);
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
     * Maps the streak string to marked days: for example "3" sets images 1 to 3 to the checked
     * icon and leaves 4 to 7 as they are. Only "1" to "7" match, so "0", "8" or any other string
     * changes nothing. Images are only ever set to checked here, never reset.
     */
    private void showClockinDaysInfo (ClockinBean.ClockinData data) {
        String days = data.days;
        if (days.equals("1")) {
            image_day_1.setImageResource(R.mipmap.task_checked);
        } else if (days.equals("2")) {
            image_day_1.setImageResource(R.mipmap.task_checked);
            image_day_2.setImageResource(R.mipmap.task_checked);
        } else if (days.equals("3")) {
            image_day_1.setImageResource(R.mipmap.task_checked);
            image_day_2.setImageResource(R.mipmap.task_checked);
            image_day_3.setImageResource(R.mipmap.task_checked);
        } else if (days.equals("4")) {
            image_day_1.setImageResource(R.mipmap.task_checked);
            image_day_2.setImageResource(R.mipmap.task_checked);
            image_day_3.setImageResource(R.mipmap.task_checked);
            image_day_4.setImageResource(R.mipmap.task_checked);
        } else if (days.equals("5")) {
            image_day_1.setImageResource(R.mipmap.task_checked);
            image_day_2.setImageResource(R.mipmap.task_checked);
            image_day_3.setImageResource(R.mipmap.task_checked);
            image_day_4.setImageResource(R.mipmap.task_checked);
            image_day_5.setImageResource(R.mipmap.task_checked);
        } else if (days.equals("6")) {
            image_day_1.setImageResource(R.mipmap.task_checked);
            image_day_2.setImageResource(R.mipmap.task_checked);
            image_day_3.setImageResource(R.mipmap.task_checked);
            image_day_4.setImageResource(R.mipmap.task_checked);
            image_day_5.setImageResource(R.mipmap.task_checked);
            image_day_6.setImageResource(R.mipmap.task_checked);
        } else if (days.equals("7")) {
            image_day_1.setImageResource(R.mipmap.task_checked);
            image_day_2.setImageResource(R.mipmap.task_checked);
            image_day_3.setImageResource(R.mipmap.task_checked);
            image_day_4.setImageResource(R.mipmap.task_checked);
            image_day_5.setImageResource(R.mipmap.task_checked);
            image_day_6.setImageResource(R.mipmap.task_checked);
            image_day_7.setImageResource(R.mipmap.task_checked);
        }
    }

    /**
     * Loads today's repeatable-task counters and passes a non-null payload to showTodayTasks.
     */
    private void getTodayTasks () {
        GsonRequestHelper requestHelper = new GsonRequestHelper(TaskActivity.this);
        requestHelper.sendPOSTRequest("https://api.backend.example/api/user/task/getToday", TodayTaskBean.class, new HashMap<String, String>(), false, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object o) {
                if (o != null) {
                    TodayTaskBean bean = (TodayTaskBean)o;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            TodayTaskBean.TodayTaskData data = bean.data;
                            if (data != null) {
                                showTodayTasks(data);
                            }
                        } else {
                            ToastUtils.showText(TaskActivity.this, bean.msg);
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
     * Each counter is set as the raw string from the server, with no formatting or defaulting, so
     * the server decides how it reads (for example "1/3" or "2").
     */
    private void showTodayTasks (TodayTaskBean.TodayTaskData data) {
        text_task_friend_verify_number.setText(data.family_apply_count);
        text_task_friend_register_number.setText(data.invite_register_count);
        text_task_add_galaxy_missing.setText(data.recall_count);
        text_task_add_story_moving.setText(data.moving_count);
        text_task_comment_garden.setText(data.garden_speak_count);
        text_task_share_galaxy_story.setText(data.share_count);
        // The source field really is spelled commet_count in the response bean.
        text_task_comment_galaxy_story.setText(data.commet_count);
        text_task_send_flower.setText(data.flower_count);
    }

    /**
     * Loads the status of each one-time task; it runs from onResume and again after each
     * successful reward claim.
     */
    private void getNewTasks () {
        GsonRequestHelper requestHelper = new GsonRequestHelper(TaskActivity.this);
        // Unlike the other requests here, this one passes true as the fourth argument of
        // sendPOSTRequest.
        requestHelper.sendPOSTRequest("https://api.backend.example/api/user/task/getNew", NewTaskBean.class, new HashMap<String, String>(), true, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object o) {
                if (o != null) {
                    NewTaskBean bean = (NewTaskBean)o;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            NewTaskBean.NewTaskData data = bean.data;
                            if (data != null) {
                                showNewTasks(data);
                            }
                        } else {
                            ToastUtils.showText(TaskActivity.this, bean.msg);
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
     * Applies one status string per task: "1" means the reward can be claimed, so the button is
     * enabled, filled yellow with white text, and posts that task's key; "2" means claimed, so the
     * button is grey and disabled; any other value is the unfinished state with an outlined
     * button. For example create_star_status "0" gives an outlined button that opens
     * GalaxyBuildActivity.
     */
    private void showNewTasks (NewTaskBean.NewTaskData data) {
        String name_verify_status = data.certification_status;
        String task_guide_status = data.guide_new_status;
        String build_galaxy_status = data.create_star_status;
        String add_old_pic_status = data.upload_album_status;
        String add_memory_status = data.create_memoir_status;

        if (add_memory_status.equals("1")) {
            // The same three-state pattern repeats for every task below; only the label, text
            // colour, reward key and unfinished-state action differ.
            text_add_memory.setText("去领取");
            text_add_memory.setEnabled(true);
            text_add_memory.setTextColor(0xFFFFFFFF);
            text_add_memory.setBackgroundResource(R.drawable.button_all_round_bg_yellow_30);
            text_add_memory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The key sent to the claim endpoint identifies which task's reward is
                    // requested.
                    getTaskAward("create_memoir_count");
                }
            });
        } else if (add_memory_status.equals("2")) {
            text_add_memory.setText("已完成");
            text_add_memory.setEnabled(false);
            text_add_memory.setTextColor(0xFFFFFFFF);
            text_add_memory.setBackgroundResource(R.drawable.button_all_round_bg_gray_9d9d9d);
        } else {
            text_add_memory.setText("待完成");
            text_add_memory.setEnabled(true);
            // Colours are ARGB ints; the leading FF makes them fully opaque.
            text_add_memory.setTextColor(0xFFFF9500);
            text_add_memory.setBackgroundResource(R.drawable.button_all_round_bg_yellow_line_30);
        }

        if (add_old_pic_status.equals("1")) {
            text_add_old_pic.setText("去领取");
            text_add_old_pic.setEnabled(true);
            text_add_old_pic.setTextColor(0xFFFFFFFF);
            text_add_old_pic.setBackgroundResource(R.drawable.button_all_round_bg_yellow_30);
            text_add_old_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTaskAward("upload_album_count");
                }
            });
        } else if (add_old_pic_status.equals("2")) {
            text_add_old_pic.setText("已完成");
            text_add_old_pic.setEnabled(false);
            text_add_old_pic.setTextColor(0xFFFFFFFF);
            text_add_old_pic.setBackgroundResource(R.drawable.button_all_round_bg_gray_9d9d9d);
        } else {
            text_add_old_pic.setText("待完成");
            text_add_old_pic.setEnabled(true);
            text_add_old_pic.setTextColor(0xFFFF9500);
            text_add_old_pic.setBackgroundResource(R.drawable.button_all_round_bg_yellow_line_30);

        }

        if (build_galaxy_status.equals("1")) {
            text_build_galaxy.setText("去领取");
            text_build_galaxy.setEnabled(true);
            text_build_galaxy.setTextColor(0xFFFFFFFF);
            text_build_galaxy.setBackgroundResource(R.drawable.button_all_round_bg_yellow_30);
            text_build_galaxy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTaskAward("create_star_count");
                }
            });
        } else if (build_galaxy_status.equals("2")) {
            text_build_galaxy.setText("已完成");
            text_build_galaxy.setEnabled(false);
            text_build_galaxy.setTextColor(0xFFFFFFFF);
            text_build_galaxy.setBackgroundResource(R.drawable.button_all_round_bg_gray_9d9d9d);
        } else {
            // Unlike the memory and album tasks, the unfinished galaxy task uses a different label
            // and sends the user to the screen where the task can be done.
            text_build_galaxy.setText("去完成");
            text_build_galaxy.setEnabled(true);
            text_build_galaxy.setTextColor(0xFFFFBC0D);
            text_build_galaxy.setBackgroundResource(R.drawable.button_all_round_bg_yellow_line_30);
            text_build_galaxy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TaskActivity.this, GalaxyBuildActivity.class);
                    // The activity resumes when the user comes back, and onResume then reloads
                    // these statuses.
                    startActivity(intent);
                }
            });
        }

        if (task_guide_status.equals("1")) {
            text_task_guide.setText("去领取");
            text_task_guide.setEnabled(true);
            text_task_guide.setTextColor(0xFFFFFFFF);
            text_task_guide.setBackgroundResource(R.drawable.button_all_round_bg_yellow_30);
            text_task_guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTaskAward("new_guide_count");
                }
            });
        } else if (task_guide_status.equals("2")) {
            text_task_guide.setText("已完成");
            text_task_guide.setEnabled(false);
            text_task_guide.setTextColor(0xFFFFFFFF);
            text_task_guide.setBackgroundResource(R.drawable.button_all_round_bg_gray_9d9d9d);
        } else {
            text_task_guide.setText("待完成");
            text_task_guide.setEnabled(true);
            text_task_guide.setTextColor(0xFFFFBC0D);
            text_task_guide.setBackgroundResource(R.drawable.button_all_round_bg_yellow_line_30);
            // The unfinished guide button gets a listener that does nothing.
            text_task_guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        if (name_verify_status.equals("1")) {
            text_task_name_verify.setText("去领取");
            text_task_name_verify.setEnabled(true);
            text_task_name_verify.setTextColor(0xFFFFFFFF);
            text_task_name_verify.setBackgroundResource(R.drawable.button_all_round_bg_yellow_30);
            text_task_name_verify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTaskAward("certification_count");
                }
            });
        } else if (name_verify_status.equals("2")) {
            text_task_name_verify.setText("已完成");
            text_task_name_verify.setEnabled(false);
            text_task_name_verify.setTextColor(0xFFFFFFFF);
            text_task_name_verify.setBackgroundResource(R.drawable.button_all_round_bg_gray_9d9d9d);
        } else {
            text_task_name_verify.setText("去完成");
            text_task_name_verify.setEnabled(true);
            text_task_name_verify.setTextColor(0xFFFFBC0D);
            text_task_name_verify.setBackgroundResource(R.drawable.button_all_round_bg_yellow_line_30);
            // An unfinished name-verification task opens NameVerifyActivity, and the status is
            // reloaded in onResume on return.
            text_task_name_verify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goNameVerify();
                }
            });
        }
    }

    /**
     * Posts the task key as task_name to claim that task's reward; on a "200" response it confirms
     * with a toast and reloads the one-time task states so the claimed button turns grey and
     * disabled.
     */
    private void getTaskAward (String taskName) {
        GsonRequestHelper requestHelper = new GsonRequestHelper(TaskActivity.this);
        Map<String,String> requestBody = new HashMap<String, String>();
        requestBody.put("task_name",taskName);
        requestHelper.sendPOSTRequest("https://api.backend.example/api/user/task/receiveByNew", BaseBean.class, requestBody, false, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object o) {
                if (o != null) {
                    BaseBean bean = (BaseBean)o;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            ToastUtils.showText(TaskActivity.this, "领取成功");
                            // Reloading the states, not editing the clicked button locally, keeps
                            // the button in step with what the server recorded.
                            getNewTasks();
                        } else {
                            ToastUtils.showText(TaskActivity.this, bean.msg);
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
     * Opens the name-verification screen; it is public and takes no View, so it is called from
     * code, not from a layout attribute.
     */
    public void goNameVerify () {
        Intent intent = new Intent(TaskActivity.this, NameVerifyActivity.class);
        startActivity(intent);
    }

    /**
     * Layout click handler that only shows a toast message and opens no screen.
     */
    public void goNewGuide (View view) {
        ToastUtils.showText(TaskActivity.this, "该功能暂未完善，尽情期待");
    }

    /**
     * Layout click handler that opens ChargeActivity.
     */
    public void goCharge (View view) {
        Intent intent = new Intent(TaskActivity.this, ChargeActivity.class);
        startActivity(intent);
    }

    /**
     * Shows the same dialog as the first-visit prompt, on demand, with outside touches again
     * unable to close it.
     */
    public void goTaskRule (View view) {
        MissingValueDialog newMissingDialog = new MissingValueDialog(TaskActivity.this, R.style.dialog);
        newMissingDialog.setCanceledOnTouchOutside(false);
        newMissingDialog.show();
    }

    /**
     * Called by the theme framework when the theme changes; it reapplies only the page background
     * from the current theme's attribute.
     */
    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper.getInstance(getContext()).setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
    }
}
