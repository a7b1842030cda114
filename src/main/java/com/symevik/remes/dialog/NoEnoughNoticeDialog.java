/*
 * Tells the user there is not enough of the selected gift and offers a way to get more. The gift's
 * position chooses both the message and the unit word passed on. For position 0 (the daisy, which
 * has a daily free quota), exchanging opens MyFlowerActivity. Any other position opens
 * BuyFlowerActivity with the selected FlowerData and the unit as extras.
 */
package com.symevik.remes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.ui.functions.BuyFlowerActivity;
import com.symevik.remes.ui.functions.MyFlowerActivity;
import com.symevik.remes.ui.galaxy.bean.FlowerListBean;

/**
 *
 * 余额不足的提示
 */
public class NoEnoughNoticeDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * Index of the selected gift: 0 is the daisy, 1 to 6 use the unit 束, 7 and 8 use 份, 9 uses 个,
     * 10 uses 只 and 11 uses 辆.
     */
    private int position;
    private TextView text_cancel,text_exchange;
    /**
     * Passed to BuyFlowerActivity under the key "myFlowerData".
     */
    private FlowerListBean.FlowerData selectFlowerData;
    /**
     * Measure word sent as the "unit" extra; it stays null for position 0 and for positions above
     * 11.
     */
    private String unit;
    private TextView text_content;

    public NoEnoughNoticeDialog(Context context) {
        super(context);
    }

    public NoEnoughNoticeDialog(Context context, int position, FlowerListBean.FlowerData selectFlowerData, int themeResId) {
        super(context, themeResId);
        this.selectFlowerData = selectFlowerData;
        this.context = context;
        this.position = position;
    }

    protected NoEnoughNoticeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_no_enough_notice);

        text_cancel = (TextView)findViewById(R.id.text_cancel);
        text_exchange = (TextView)findViewById(R.id.text_exchange);
        text_content = (TextView)findViewById(R.id.text_content);

        // The branches test in order, so a negative position lands in the "< 7" case with the unit
        // 束, and a position above 11 matches nothing, leaving the layout's text and a null unit.
        // For example, position 8 fails "== 0" and "< 7" and passes "< 9", giving 份 and the "not
        // enough quantity, go exchange" text.
        if(position==0){
            // Says the daisy's free uses for today are used up and asks the user to choose another
            // gift.
            text_content.setText("“小雏菊”今日免费次数已用完，请选择其它礼物。");
        }else if(position<7){
            unit = "束";
            // Says there are not enough bouquets and points to exchanging.
            text_content.setText("花束不足去兑换");
        }else if(position<9){
            unit = "份";
            text_content.setText("数量不足去兑换");
        }else if(position==9){
            unit = "个";
            text_content.setText("数量不足去兑换");
        }else if(position==10){
            unit = "只";
            text_content.setText("数量不足去兑换");

        }else if(position==11){
            unit = "辆";
            text_content.setText("数量不足去兑换");

        }

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoEnoughNoticeDialog.this.dismiss();
            }
        });


        text_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoEnoughNoticeDialog.this.dismiss();

                // The daisy case opens MyFlowerActivity without extras; every other position goes
                // to the purchase screen.
                if(position==0){
                    Intent intent = new Intent(context, MyFlowerActivity.class);
                    context.startActivity(intent);
                }else{
                    Intent intent_buy_flower = new Intent(context, BuyFlowerActivity.class);
                    intent_buy_flower.putExtra("myFlowerData",selectFlowerData);
                    intent_buy_flower.putExtra("unit",unit);

                    context.startActivity(intent_buy_flower);
                }


            }
        });


    }


    @Override
    public void onClick(View v) {
        v.getId();
    }
}
