/*
 * Lets the user write or revise a memoir entry and send it to the server as a draft or as a
 * submission, with a choice of page background and body text size. A non-null remarkData extra
 * switches the screen to edit mode: the heading changes, the fields are prefilled, and saving
 * posts an edit keyed by the memoir id instead of a create keyed by star_id. remark() and
 * confirm() share the same validation and differ only in the status they send, and both network
 * callbacks branch on the response code. The background choice is a static ConfigManager index
 * that setMemoryBg applies, both from onResume and from the background popup.
 */
package com.symevik.remes.ui.galaxy;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.dialog.CancelNoticeDialog;
import com.symevik.remes.dialog.CancelNoticeDialog2;
import com.symevik.remes.dialog.SuccessNoticeDialog;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.functions.bean.RemarkBean;
import com.symevik.remes.ui.galaxy.adapter.MemoryBgAdapter;
import com.symevik.remes.ui.galaxy.bean.MemoryBgBean;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.view.GridSpacingItemDecoration;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoryEditActivity extends BaseActivity {
    private TextView text_title;
    private RelativeLayout layout_top_remark;
    /**
     * Set only when the launching intent carries a "remarkData" extra; non-null means an existing
     * entry is being edited, which decides the heading, the back-prompt text and whether
     * editMemory or createMemory is called.
     */
    private RemarkBean.RemarkData remarkData;
    private EditText edit_title;
    private EditText edit_content;
    /**
     * Read from the intent, but replaced by remarkData.star_id in edit mode; only createMemory
     * sends it.
     */
    private String star_id;
    /**
     * "1" when saving through remark() and "2" when saving through confirm(); the same value goes
     * into the request and into the response branching.
     */
    private String status;
    /**
     * Background-picker popup; a new one is created on every opening and kept here so the guard in
     * showBgPop and the button listeners reach the current instance.
     */
    private PopupWindow popupWindow;
    /**
     * Text-size popup, handled the same way as popupWindow.
     */
    private PopupWindow popupSizeWindow;
    /**
     * Tiles for the background grid: position 0 is the theme-default entry, and position i (i ≥ 1)
     * holds MEMORY_BG_ARR[i - 1]; the code here leaves exactly one entry with isSelected set.
     */
    private List<MemoryBgBean> memoryBgList = new ArrayList<>();
    private MemoryBgAdapter memoryBgAdapter;
    /**
     * 1, 2 or 3 for small, middle and big body text; it starts at 2, so the size popup first marks
     * the middle option, and it changes only when a size is tapped.
     */
    private int selectSizeIndex = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_edit);
        TopBarUtils.initStatusBar(this);
        // Runs after setContentView because initView looks up views in the inflated layout.
        initView();
    }

    public void initView(){
        // When the extra is absent, remarkData stays null and the screen works in create mode.
        remarkData = (RemarkBean.RemarkData) getIntent().getSerializableExtra("remarkData");
        star_id = getIntent().getStringExtra("star_id");
        text_title = (TextView)findViewById(R.id.text_title);
        layout_top_remark = (RelativeLayout)findViewById(R.id.layout_top_remark);
        edit_title = (EditText)findViewById(R.id.edit_title);
        edit_content = (EditText)findViewById(R.id.edit_content);
        // In edit mode the entry's own star_id overrides the intent value, and the stored title
        // and content are shown for editing.
        if (remarkData!=null){
            star_id = remarkData.star_id;
            text_title.setText("编辑");
            edit_title.setText(remarkData.title);
            edit_content.setText(remarkData.content);
        }
        // Rebuilds the tile list with the default tile selected, so each new instance of the
        // screen opens the picker with the first tile marked, whatever ConfigManager currently
        // holds.
        addMemoryBgData();
    }

    /**
     * Save-as-draft handler: runs the shared checks, then sends status "1".
     */
    public void remark(View view){
        String titleStr = edit_title.getText().toString();
        String contentStr = edit_content.getText().toString();
        // Checks run in order (empty title, empty body, then a title longer than 23 characters, so
        // 23 passes and 24 is rejected); the first failure shows its toast and returns before any
        // request is sent.
        if (TextUtils.isEmpty(titleStr)){
            ToastUtils.showText(this,"请输入标题");
            return;
        }
        if (TextUtils.isEmpty(contentStr)){
            ToastUtils.showText(this,"请输入正文");
            return;
        }
        if(titleStr.length() > 23){
            ToastUtils.showText(this, "标题超出限制3字");
            return;
        }
        // Kept in the field as well as passed down, so the activity remembers the last status it
        // sent.
        status = "1";
        if (remarkData!=null){
            editMemory(titleStr,contentStr,status);
        }else {
            createMemory(titleStr,contentStr,status);
        }
    }

    /**
     * Submit handler with the same checks as remark(), but it sends status "2", which makes the
     * response handler show dialogs instead of toasts for codes "-7" and "3000".
     */
    public void confirm(View view){
        String titleStr = edit_title.getText().toString();
        String contentStr = edit_content.getText().toString();
        if (TextUtils.isEmpty(titleStr)){
            ToastUtils.showText(this,"请输入标题");
            return;
        }
        if (TextUtils.isEmpty(contentStr)){
            ToastUtils.showText(this,"请输入正文");
            return;
        }
        if(titleStr.length() > 23){
            ToastUtils.showText(this, "标题超出限制3字");
            return;
        }
        status = "2";
        if (remarkData!=null){
            editMemory(titleStr,contentStr,status);
        }else {
            createMemory(titleStr,contentStr,status);
        }
    }

    /**
     * The on-screen back control goes through the same confirmation as the hardware back key
     * instead of closing at once.
     */
    public void back(View view){
        cancelNotice();

    }

    /**
     * Asks before leaving so typed text is not lost by a stray tap; the screen closes only from
     * the dialog's delete action, and touching outside the dialog does not dismiss it.
     */
    private void cancelNotice() {
        String message = "确定放弃投递回忆录吗？";
        if (remarkData != null) {
            message = "确定放弃编辑回忆录吗？";
        }
        final CancelNoticeDialog dialog =new CancelNoticeDialog(this,message,R.style.dialog);
        dialog.setOnDeleteClickListener(new CancelNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held key is handled, so auto-repeat does not stack dialogs;
        // returning true consumes the event, so the default back behaviour of finishing the
        // activity does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            cancelNotice();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts star_id, title, content and status as a new entry. On reply, code "200" ends in a
     * success dialog that closes the screen, "-7" and "3000" give a toast for drafts but a dialog
     * for submissions, and any other code shows the server's msg as a toast.
     */
    private void createMemory(final String titleStr, final String contentStr, final String status) {
        GsonRequestHelper requestHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("star_id", star_id);
        params.put("title", titleStr);
        params.put("content", contentStr);
        params.put("status", status);
        requestHelper.sendPOSTRequest("https://api.memoir.example/api/galaxy/createMemoir", BaseBean.class, params, true, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean base = (BaseBean) response;
                    if (base != null) {
                        if (base.code.equals("200")) {
                            if (status.equals("1")) {
                                showSaveSuccessDialog("已保存至草稿");
                            } else {
                                showSaveSuccessDialog("投递成功");
                            }
                        } else if (base.code.equals("-7")) {
                            if (status.equals("1")) {
                              ToastUtils.showText(MemoryEditActivity.this,base.msg);
                            }else {
                                showFailureDialog();
                            }
                        }else if (base.code.equals("3000")) {
                            if (status.equals("1")) {
                                ToastUtils.showText(MemoryEditActivity.this,base.msg);
                            }else {
                                showFailureDialog2();
                            }
                        }else {
                            ToastUtils.showText(MemoryEditActivity.this,base.msg);
                        }
                    }
                }
            }

            // Transport errors take no action here; the screen stays open with the text intact.
            @Override
            public void onError(VolleyError error) {

            }
        });
    }
    /**
     * Dialog for code "3000" on submission: both buttons only dismiss it, leaving the user on the
     * editor, and setCancelable(false) keeps the back key from closing it.
     */
    private void showFailureDialog2() {
        final CancelNoticeDialog2 dialog = new CancelNoticeDialog2(this, "该馆已不存在", R.style.dialog);
        dialog.setCancelable(false);
        dialog.setOnDeleteClickListener(new CancelNoticeDialog2.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                dialog.dismiss();

            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setConfirmText("确认");
        dialog.setCanelText("取消");
    }

    /**
     * Dialog for code "-7" on submission: confirm dismisses it and opens
     * MemoryFailureReasonActivity on top of the editor, which stays underneath; cancel only
     * dismisses.
     */
    private void showFailureDialog() {
        final CancelNoticeDialog2 dialog = new CancelNoticeDialog2(this, "暂时无法投递", R.style.dialog);
        dialog.setCancelable(false);
        dialog.setOnDeleteClickListener(new CancelNoticeDialog2.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                dialog.dismiss();
                Intent intent = new Intent(MemoryEditActivity.this, MemoryFailureReasonActivity.class);
                startActivity(intent);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setConfirmText("查看原因");
        dialog.setCanelText("取消");
    }

    /**
     * Success path: however the dialog closes, its dismiss listener sets result code 100 for the
     * caller and finishes the editor.
     */
    private void showSaveSuccessDialog(String content) {
        final SuccessNoticeDialog dialog = new SuccessNoticeDialog(this, R.style.dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setResult(100);
                finish();
            }
        });
        dialog.show();
        dialog.setContent(content);
    }

    /**
     * Edit counterpart of createMemory: it sends memoir_id from remarkData instead of star_id, so
     * it must be called only when remarkData is non-null, which remark() and confirm() check. The
     * reply is handled the same way.
     */
    private void editMemory(String titleStr, String contentStr, String status) {
        GsonRequestHelper requestHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("memoir_id", remarkData.id);
        params.put("title", titleStr);
        params.put("content", contentStr);
        params.put("status", status);
        requestHelper.sendPOSTRequest("https://api.memoir.example/api/galaxy/editMemoir", BaseBean.class, params, true, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean base = (BaseBean) response;
                    if (base != null) {
                        if (base.code.equals("200")) {
                            if (status.equals("1")) {
                                showSaveSuccessDialog("已保存至草稿");
                            } else {
                                showSaveSuccessDialog("投递成功");
                            }
                        } else if (base.code.equals("-7")) {
                            if (status.equals("1")) {
                                ToastUtils.showText(MemoryEditActivity.this,base.msg);
                            }else {
                                showFailureDialog();
                            }
                        }else if (base.code.equals("3000")) {
                            if (status.equals("1")) {
                                ToastUtils.showText(MemoryEditActivity.this,base.msg);
                            }else {
                                showFailureDialog2();
                            }
                        }else {
                            ToastUtils.showText(MemoryEditActivity.this,base.msg);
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
     * Reapplies the static background choice on each resume, so a value changed while this screen
     * was hidden shows on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setMemoryBg();
    }

    /**
     * Index 0 means the theme's own background; any other index n uses MEMORY_BG_ARR[n - 1] and
     * MEMORY_TEXT_STYLE[n - 1], so index 2 takes the second image and style entry. Text style 1
     * gives white text and a light divider; any other value gives black text and a dark divider.
     */
    private void setMemoryBg() {
        if (ConfigManager.MEMORY_SELECT_BG_INDEX == 0) {
            //默认背景，随主题
            findViewById(R.id.line).setBackgroundColor(0x1AFFFFFF);
            ((TextView)findViewById(R.id.text_cancel)).setTextColor(Color.WHITE);
            ((TextView)findViewById(R.id.text_title)).setTextColor(Color.WHITE);
            // Theme tag 0 takes the blue background and hint colour, and every other tag takes the
            // warm one.
            if (SPHelper.getThemeTag() == 0) {
                findViewById(R.id.custom_id_app_background).setBackgroundResource(R.mipmap.app_background_blue);
                edit_title.setHintTextColor(0xffd5d5d5);
                edit_content.setHintTextColor(0xffd5d5d5);
            } else {
                findViewById(R.id.custom_id_app_background).setBackgroundResource(R.mipmap.app_background_warm);
                edit_title.setHintTextColor(0xffddd3c1);
                edit_content.setHintTextColor(0xffddd3c1);
            }
        } else {
            // Both array lookups need MEMORY_SELECT_BG_INDEX to be at most MEMORY_BG_ARR.length,
            // and MEMORY_TEXT_STYLE to be at least that long. The first holds when the index comes
            // from getSelectMemoryBgIndex over the list built in addMemoryBgData.
            findViewById(R.id.custom_id_app_background).setBackgroundResource(ConfigManager.MEMORY_BG_ARR[ConfigManager.MEMORY_SELECT_BG_INDEX - 1]);
            if (ConfigManager.MEMORY_TEXT_STYLE[ConfigManager.MEMORY_SELECT_BG_INDEX - 1] == 1) {
                //白字
                ((TextView)findViewById(R.id.text_cancel)).setTextColor(Color.WHITE);
                ((TextView)findViewById(R.id.text_title)).setTextColor(Color.WHITE);
                edit_title.setHintTextColor(0xffd5d5d5);
                edit_content.setHintTextColor(0xffd5d5d5);
                edit_title.setTextColor(Color.WHITE);
                edit_content.setTextColor(Color.WHITE);
                findViewById(R.id.line).setBackgroundColor(0x7fffffff);
            } else {
                //黑字
                ((TextView)findViewById(R.id.text_cancel)).setTextColor(Color.BLACK);
                ((TextView)findViewById(R.id.text_title)).setTextColor(Color.BLACK);
                edit_title.setHintTextColor(0xff555555);
                edit_content.setHintTextColor(0xff555555);
                edit_title.setTextColor(Color.BLACK);
                edit_content.setTextColor(Color.BLACK);
                findViewById(R.id.line).setBackgroundColor(0x7f000000);
            }
        }
    }
    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper.getInstance(getContext());
    }
    /**
     * Anchors the picker to the root background view, whichever view was tapped.
     */
    public void selectBg(View v) {
        showBgPop(findViewById(R.id.custom_id_app_background));
    }
    private void showBgPop(View v)
    {
        // Ignores further taps while the picker is open, so only one popup and one dimming exist
        // at a time.
        if (null != popupWindow && popupWindow.isShowing())
        {
            return;
        }

        //获取PopupWindow布局
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_select_memory_bg, null);

        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        //背景变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Lowers the alpha of the whole activity window while the popup is up; the dismiss
        // listener sets it back to 1.
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);

        // 设置PopupWindow是否能响应外部点击事件
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //要为popupWindow设置一个背景才有效
        //设置PopupWindow进入和退出动画
        popupWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        // The on-screen y of the anchor's top, negated, becomes the vertical offset of the
        // bottom-gravity placement.
        v.getLocationOnScreen(location);
        //显示PopupWindow
        popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT, 0, -1 * location[1]);
        // Wires the buttons and grid of this freshly inflated layout; this has to happen on every
        // opening because the layout is new each time.
        setButtonListeners(layout);

        // Restoring alpha here covers every way the popup closes: cancel, OK, an outside touch or
        // the back key.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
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
     * Cancel only closes the popup. OK closes it, stores the selected tile's position as the
     * static background index and applies it at once. Theme tags 0 and 1 get their own panel
     * background, and other tags keep the layout's.
     */
    private void setButtonListeners(RelativeLayout layout) {
        LinearLayout select_memory_bg = (LinearLayout)layout.findViewById(R.id.select_memory_bg);
        TextView text_cancel = (TextView)layout.findViewById(R.id.text_cancel);
        TextView text_ok = (TextView)layout.findViewById(R.id.text_ok);
        if (SPHelper.getThemeTag()==0){
            select_memory_bg.setBackgroundResource(R.drawable.button_all_round_bg_flower_bg_black_10dp);
        }else if (SPHelper.getThemeTag()==1){
            select_memory_bg.setBackgroundResource(R.drawable.button_all_round_bg_flower_bg_yellow_10dp);
        }
        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        text_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The grid position is stored directly because tile 0 is the default entry, which
                // matches the index-minus-one lookup in setMemoryBg.
                ConfigManager.MEMORY_SELECT_BG_INDEX = getSelectMemoryBgIndex();
                setMemoryBg();
            }
        });
        setMemoryBgRecyclerView((RecyclerView)layout.findViewById(R.id.recycler_select_bg));
    }

    /**
     * A new adapter is built over the shared memoryBgList each time, so the tile that was marked
     * when the picker last closed is still marked when it reopens.
     */
    private void setMemoryBgRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(MemoryEditActivity.this, 3));
        recyclerView.setNestedScrollingEnabled(false);
        // Splits the width left over after three 106dp tiles into four equal gaps. For example, on
        // a 1080 px screen where 106dp is 318 px, 1080 − 954 = 126, and integer division gives 31
        // px per gap.
        int spacing = (SPHelper.getScreenWidth() - DensityUtil.dip2px(this, 106) * 3) / 4;
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, spacing, true));
        recyclerView.setNestedScrollingEnabled(false);
        memoryBgAdapter = new MemoryBgAdapter(this, memoryBgList);
        memoryBgAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectMemoryBg(position);
            }
        });
        recyclerView.setAdapter(memoryBgAdapter);
    }

    /**
     * Makes the tapped tile the only selected one and redraws the grid; the choice takes effect
     * only when OK is pressed.
     */
    private void selectMemoryBg(int position) {
        for (int i = 0; i < memoryBgList.size(); i++) {
            MemoryBgBean marketModel = memoryBgList.get(i);
            if (i == position) {
                marketModel.isSelected = true;
            } else {
                marketModel.isSelected = false;
            }
        }
        memoryBgAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the first selected position, or 0 (the theme default) when no tile is selected.
     */
    private int getSelectMemoryBgIndex() {
        for (int i = 0; i < memoryBgList.size(); i++) {
            if (memoryBgList.get(i).isSelected) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Clearing first keeps the list from growing if this runs again. The default tile has type 1
     * and starts selected, and each image tile has type 0 and carries its resource in res.
     */
    private void addMemoryBgData() {
        memoryBgList.clear();
        MemoryBgBean marketModel =new MemoryBgBean();
        marketModel.type = 1;
        marketModel.isSelected = true;
        memoryBgList.add(marketModel);
        for (int i = 0; i < ConfigManager.MEMORY_BG_ARR.length; i++) {
            MemoryBgBean marketModel2 =new MemoryBgBean();
            marketModel2.type = 0;
            marketModel2.isSelected = false;
            marketModel2.res = ConfigManager.MEMORY_BG_ARR[i];
            memoryBgList.add(marketModel2);
        }
    }
    public void selectSize(View v) {
        showSizePop(findViewById(R.id.custom_id_app_background));
    }
    /**
     * Same guard, dimming and placement as showBgPop, but for the text-size panel.
     */
    private void showSizePop(View v)
    {
        if (null != popupSizeWindow && popupSizeWindow.isShowing())
        {
            return;
        }

        //获取PopupWindow布局
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_select_memory_size, null);

        popupSizeWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        //背景变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);

        // 设置PopupWindow是否能响应外部点击事件
        popupSizeWindow.setFocusable(true);
        popupSizeWindow.setBackgroundDrawable(new BitmapDrawable());
        //要为popupWindow设置一个背景才有效
        //设置PopupWindow进入和退出动画
        popupSizeWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        //显示PopupWindow
        popupSizeWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT, 0, -1 * location[1]);
        setSizeButtonListeners(layout);

        popupSizeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }

    private void setSizeButtonListeners(RelativeLayout layout) {
        TextView text_cancel = (TextView)layout.findViewById(R.id.text_cancel);
        final TextView text_small = (TextView)layout.findViewById(R.id.text_small);
        final TextView text_big = (TextView)layout.findViewById(R.id.text_big);
        final TextView text_middle = (TextView)layout.findViewById(R.id.text_middle);
        final ImageView image_small = (ImageView)layout.findViewById(R.id.image_small);
        final ImageView image_big = (ImageView)layout.findViewById(R.id.image_big);
        final ImageView image_middle = (ImageView)layout.findViewById(R.id.image_middle);
        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupSizeWindow.dismiss();
            }
        });
        // Marks the current size each time the panel opens, because its layout is inflated fresh;
        // a value outside 1 to 3 would leave the layout's own visibility unchanged.
        if (selectSizeIndex==1){
            image_small.setVisibility(View.VISIBLE);
            image_middle.setVisibility(View.GONE);
            image_big.setVisibility(View.GONE);
        }else if (selectSizeIndex==2){
            image_small.setVisibility(View.GONE);
            image_middle.setVisibility(View.VISIBLE);
            image_big.setVisibility(View.GONE);
        }else if (selectSizeIndex==3){
            image_small.setVisibility(View.GONE);
            image_middle.setVisibility(View.GONE);
            image_big.setVisibility(View.VISIBLE);
        }
        // Each size option closes the panel, records its index and sets the body text to 12, 14 or
        // 18 sp; only edit_content changes, and the title keeps its size.
        text_small.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupSizeWindow.dismiss();
                image_small.setVisibility(View.VISIBLE);
                image_middle.setVisibility(View.GONE);
                image_big.setVisibility(View.GONE);
                selectSizeIndex = 1;
                edit_content.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            }
        });
        text_middle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupSizeWindow.dismiss();
                image_small.setVisibility(View.GONE);
                image_middle.setVisibility(View.VISIBLE);
                image_big.setVisibility(View.GONE);
                selectSizeIndex = 2;
                edit_content.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            }
        });
        text_big.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupSizeWindow.dismiss();
                image_small.setVisibility(View.GONE);
                image_middle.setVisibility(View.GONE);
                image_big.setVisibility(View.VISIBLE);
                selectSizeIndex = 3;
                edit_content.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            }
        });
    }
}
