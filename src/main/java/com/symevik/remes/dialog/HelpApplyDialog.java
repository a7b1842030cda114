/*
 * Collects a help request: patient name, a service type picked from a drop-down list, a phone
 * number and a description. Tapping the type row opens the list and points the arrow down. Picking
 * one of the two entries writes its label into text_type, reports the id and label through
 * onSelectType and closes the list. The send button checks the four fields in order, shows a toast
 * for the first empty one, and only when all are filled passes name, phone and description to
 * onApplySend. The dialog does not dismiss itself after sending.
 */
package com.symevik.remes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;

/**
 *
 * 申请救助的弹框
 */
public class HelpApplyDialog extends Dialog implements View.OnClickListener {
    /**
     * Only the two-argument constructor sets this; it is used for dp conversion and for toasts.
     */
    private Context mContext;

    private ImageView image_close;
    /**
     * 提交帮助
     */
    private TextView text_send_apply;
    private EditText edit_name,edit_phone,edit_desc;
    private TextView text_type,text_type_1,text_type_2;

    private FrameLayout layout_dialog;
    private LinearLayout layout_select_type;
    private LinearLayout layout_select_type_list;
    private ImageView image_arrow;

    /**
     * Receives both the type choice and the finished form, so it has to be set before the user
     * picks a type or sends a complete form.
     */
    private OnApplyListener onApplyListener;

    public HelpApplyDialog(Context context) {
        super(context);
    }

    public HelpApplyDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected HelpApplyDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_apply_help);

        edit_name = (EditText)findViewById(R.id.edit_name);
        edit_phone = (EditText)findViewById(R.id.edit_phone);
        edit_desc = (EditText)findViewById(R.id.edit_desc);
        text_type = (TextView)findViewById(R.id.text_type);
        text_send_apply = (TextView)findViewById(R.id.text_send_apply);
        image_close = (ImageView)findViewById(R.id.image_close);
        layout_select_type = (LinearLayout)findViewById(R.id.layout_select_type);
        image_arrow = (ImageView)findViewById(R.id.image_arrow);
        layout_dialog = (FrameLayout)findViewById(R.id.layout_dialog);
        layout_select_type_list = (LinearLayout)findViewById(R.id.layout_select_type_list);
        text_type_1 = (TextView)findViewById(R.id.text_type_1);
        text_type_2 = (TextView)findViewById(R.id.text_type_2);

        // Width is the screen width from SPHelper minus 40dp on each side; height is a fixed
        // 372dp.
        layout_dialog.getLayoutParams().width = SPHelper.getScreenWidth()-DensityUtil.dip2px(mContext,40)*2;
        layout_dialog.getLayoutParams().height = DensityUtil.dip2px(mContext,372);

        // Tapping the open list outside its entries closes it without a choice and resets the
        // arrow.
        layout_select_type_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_select_type_list.setVisibility(View.GONE);
                image_arrow.setImageResource(R.mipmap.arrow_gray_right);
            }
        });

        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpApplyDialog.this.dismiss();
            }
        });
        text_send_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text is read without trimming, so a field holding only spaces passes the
                // empty checks below.
                String patient_name = edit_name.getText().toString();
                // The type check reads the label shown in text_type, which the list entries set;
                // the type id itself only reaches the caller through onSelectType.
                String type = text_type.getText().toString();
                String patient_phone = edit_phone.getText().toString();
                String desc = edit_desc.getText().toString();
                // The checks run in order name, type, phone, description, and only the first gap
                // is reported: for example, with a name filled but type and phone empty, only the
                // toast asking to choose a service type appears.
                if(TextUtils.isEmpty(patient_name)){
                    ToastUtils.showText(mContext,"请填写患者真实姓名");
                }else if(TextUtils.isEmpty(type)){
                    ToastUtils.showText(mContext,"请选择服务类型");
                }else if(TextUtils.isEmpty(patient_phone)){
                    ToastUtils.showText(mContext,"请填写您常用手机号");
                }else if(TextUtils.isEmpty(desc)){
                    ToastUtils.showText(mContext,"请将您的求助信息简单的描述一下");
                }else {
                    // The type is not part of this call, so the caller has to keep the id it got
                    // from onSelectType.
                    onApplyListener.onApplySend(patient_name,patient_phone,desc);
                }
            }
        });

        // Opening the list points the arrow down; choosing an entry or tapping the list turns it
        // back right.
        layout_select_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_arrow.setImageResource(R.mipmap.arrow_gray_down);
                layout_select_type_list.setVisibility(View.VISIBLE);
            }
        });

        text_type_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entry one is reported with id "1" and the label for loving help; entry two below
                // uses id "2" and the label for illness aid.
                text_type.setText("爱心帮助");
                onApplyListener.onSelectType("1","爱心帮助");
                layout_select_type_list.setVisibility(View.GONE);
                image_arrow.setImageResource(R.mipmap.arrow_gray_right);
            }
        });

        text_type_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text_type.setText("疾病救助");
                onApplyListener.onSelectType("2","疾病救助");
                layout_select_type_list.setVisibility(View.GONE);
                image_arrow.setImageResource(R.mipmap.arrow_gray_right);
            }
        });

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
    public void setOnApplyListener(OnApplyListener onApplyListener){
        this.onApplyListener = onApplyListener;
    }
    public interface OnApplyListener{
        void onApplySend(String patient_name,String patient_phone,String desc);
        void onSelectType(String typeId,String type);
    }
}
