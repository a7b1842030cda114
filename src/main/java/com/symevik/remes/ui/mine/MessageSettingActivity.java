/*
 * Runs the notification settings screen, where six switches each control one notification
 * category, sent to the server as a type code from "1" to "6". initView ties every switch's on and
 * off callbacks to settingNotification and then calls getNotificationStatus, which reads the
 * server state and sets each switch from it. Each toggle posts the type and an is_open value to
 * the control endpoint. After a "200" reply the status is fetched again, so the switches follow
 * the server. Any other code shows the server's msg in a toast, and onError leaves the screen as
 * it is.
 */
package com.symevik.remes.ui.mine;

import android.os.Bundle;
import android.view.View;

import ch.ielse.view.SwitchView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.mine.bean.MessageStatusBean;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageSettingActivity extends BaseActivity {
    /**
     * One switch per category, assigned in initView; each one is matched to exactly one of the
     * type constants below, both in its listener and in the status loop.
     */
    private SwitchView switch_system;
    private SwitchView switch_story;
    private SwitchView switch_galaxy_collection;
    private SwitchView switch_galaxy_candle;
    private SwitchView switch_galaxy_flower;
    private SwitchView switch_galaxy_comment;

    /**
     * Type codes are sent as the "type" parameter and compared with the type field of each status
     * entry, so each value must equal the server's code for that category.
     */
    public static final String SYSTEM_NOTICE_TYPE = "1";
    public static final String STORY_NOTICE_TYPE = "2";
    public static final String COLLECTION_NOTICE_TYPE = "3";
    public static final String CANDLE_NOTICE_TYPE = "4";
    public static final String FLOWER_NOTICE_TYPE = "5";
    public static final String COMMENT_NOTICE_TYPE = "6";
    /**
     * Values of the is_open parameter; on reading status, any value other than OPEN_STATUS counts
     * as closed.
     */
    public static final String OPEN_STATUS = "1";
    public static final String CLOSE_STATUS = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated before initView, because every findViewById there returns
        // null until it is.
        setContentView(R.layout.activity_message_setting);

        TopBarUtils.initStatusBar(this);

        initView();
    }

    public void initView() {
        switch_system = (SwitchView) findViewById(R.id.switch_system);
        switch_story = (SwitchView) findViewById(R.id.switch_story);
        switch_galaxy_collection = (SwitchView) findViewById(R.id.switch_galaxy_collection);
        switch_galaxy_candle = (SwitchView) findViewById(R.id.switch_galaxy_candle);
        switch_galaxy_flower = (SwitchView) findViewById(R.id.switch_galaxy_flower);
        switch_galaxy_comment = (SwitchView) findViewById(R.id.switch_galaxy_comment);

        // The same pattern repeats for all six switches: toggleToOn sends OPEN_STATUS and
        // toggleToOff sends CLOSE_STATUS, each with that switch's own type code.
        switch_system.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                settingNotification(SYSTEM_NOTICE_TYPE, OPEN_STATUS);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                settingNotification(SYSTEM_NOTICE_TYPE, CLOSE_STATUS);
            }
        });

        switch_story.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                settingNotification(STORY_NOTICE_TYPE, OPEN_STATUS);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                settingNotification(STORY_NOTICE_TYPE, CLOSE_STATUS);
            }
        });

        switch_galaxy_collection.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                settingNotification(COLLECTION_NOTICE_TYPE, OPEN_STATUS);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                settingNotification(COLLECTION_NOTICE_TYPE, CLOSE_STATUS);
            }
        });

        switch_galaxy_candle.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                settingNotification(CANDLE_NOTICE_TYPE, OPEN_STATUS);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                settingNotification(CANDLE_NOTICE_TYPE, CLOSE_STATUS);
            }
        });

        switch_galaxy_flower.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                settingNotification(FLOWER_NOTICE_TYPE, OPEN_STATUS);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                settingNotification(FLOWER_NOTICE_TYPE, CLOSE_STATUS);
            }
        });

        switch_galaxy_comment.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                settingNotification(COMMENT_NOTICE_TYPE, OPEN_STATUS);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                settingNotification(COMMENT_NOTICE_TYPE, CLOSE_STATUS);
            }
        });

        // Runs after all six listeners are attached, so switch positions are loaded only once the
        // views and callbacks exist.
        getNotificationStatus();
    }

    /**
     * Posts an empty parameter map to the status endpoint and parses the reply as
     * MessageStatusBean; on code "200" it walks the data list and sets the matching switch for
     * each entry. An entry with an unknown type is skipped. If a type appears twice, the later
     * entry wins. For example, {type "3", is_open "2"} closes switch_galaxy_collection.
     */
    private void getNotificationStatus() {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        helper.sendPOSTRequest("https://api.service.example/api/notice/getStatus", MessageStatusBean.class, new HashMap<String, String>(), true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    MessageStatusBean dataBean = (MessageStatusBean) response;
                    if (dataBean != null) {
                        // Code is compared as the string "200"; any other code leaves the switches
                        // unchanged and only shows the server's message.
                        if (dataBean.code.equals("200")) {
                            List<MessageStatusBean.MessageStatusData> data = dataBean.data;
                            for (int i = 0; i < data.size(); i++) {
                                MessageStatusBean.MessageStatusData statusData = data.get(i);
                                // The if/else chain maps each type code to its switch; it has to
                                // stay in step with the constants and the listeners in initView.
                                if (statusData.type.equals(SYSTEM_NOTICE_TYPE)) {
                                    // Only "1" opens a switch; "2", or any other string, closes
                                    // it.
                                    if (statusData.is_open.equals(OPEN_STATUS)) {
                                        switch_system.setOpened(true);
                                    } else {
                                        switch_system.setOpened(false);
                                    }
                                } else if (statusData.type.equals(STORY_NOTICE_TYPE)) {
                                    if (statusData.is_open.equals(OPEN_STATUS)) {
                                        switch_story.setOpened(true);
                                    } else {
                                        switch_story.setOpened(false);
                                    }
                                } else if (statusData.type.equals(COLLECTION_NOTICE_TYPE)) {
                                    if (statusData.is_open.equals(OPEN_STATUS)) {
                                        switch_galaxy_collection.setOpened(true);
                                    } else {
                                        switch_galaxy_collection.setOpened(false);
                                    }
                                } else if (statusData.type.equals(CANDLE_NOTICE_TYPE)) {
                                    if (statusData.is_open.equals(OPEN_STATUS)) {
                                        switch_galaxy_candle.setOpened(true);
                                    } else {
                                        switch_galaxy_candle.setOpened(false);
                                    }
                                } else if (statusData.type.equals(FLOWER_NOTICE_TYPE)) {
                                    if (statusData.is_open.equals(OPEN_STATUS)) {
                                        switch_galaxy_flower.setOpened(true);
                                    } else {
                                        switch_galaxy_flower.setOpened(false);
                                    }
                                } else if (statusData.type.equals(COMMENT_NOTICE_TYPE)) {
                                    if (statusData.is_open.equals(OPEN_STATUS)) {
                                        switch_galaxy_comment.setOpened(true);
                                    } else {
                                        switch_galaxy_comment.setOpened(false);
                                    }
                                }

                            }

                        } else {
                            ToastUtils.showText(MessageSettingActivity.this, dataBean.msg);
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
     * Posts one category change: for example, settingNotification("4", "2") sends type=4 and
     * is_open=2 to the control endpoint. It parses the reply as BaseBean and, on "200", reloads
     * the whole status list.
     */
    private void settingNotification(String type, String status) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("is_open", status);
        helper.sendPOSTRequest("https://api.service.example/api/notice/control", BaseBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean dataBean = (BaseBean) response;
                    if (dataBean != null) {
                        if (dataBean.code.equals("200")) {
                            // Reloading instead of trusting the local switch lets the server's
                            // stored value decide what is shown.
                            getNotificationStatus();
                        } else {
                            // On a refused change the switch stays where the user moved it; only
                            // the toast signals the failure.
                            ToastUtils.showText(MessageSettingActivity.this, dataBean.msg);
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
     * Its public signature, taking one View, matches the form a layout onClick handler needs.
     */
    public void back(View view) {
        finish();
    }

    @Override
    public void notifyByThemeChanged() {
        // On a theme change, the background of the root view custom_id_app_background is set again
        // from the custom_attr_app_bg theme attribute.
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
    }
}
