/*
 * Exists only to receive callbacks from the WeChat SDK. onCreate and onNewIntent pass the
 * launching intent to IWXAPI.handleIntent, which calls onReq or onResp, and every path ends in
 * finish(). Results reach the rest of the app through the static fields ConfigManager.WxAuthCode
 * and currentAction, which are shared across the whole process, and through a broadcast limited to
 * this package.
 */
package com.symevik.remes.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页面（登录授权、分享结果）
 * 授权成功：保存 code 到 ConfigManager.WxAuthCode，并发送 "authLogin" 广播（LoginActivity / LoginByCodeActivity 接收）；
 * 分享成功：发送 action 为 currentAction 的广播（分享前由发起分享的页面设置）。
 * 没有界面，处理完即关闭。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * 发起微信分享的页面在分享前设置，分享成功后以此为 action 发送广播
     */
    public static String currentAction;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        if (!api.handleIntent(getIntent(), this)) {
            // 不是微信发来的回调，直接关闭
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback when the instance is reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests sent from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // 登录授权
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The code is stored before the broadcast, so receivers can read it from
                // ConfigManager as soon as the broadcast arrives.
                ConfigManager.WxAuthCode = ((SendAuth.Resp) resp).code;
                sendAppBroadcast("authLogin");
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtils.showText(this, "授权已取消");
            } else {
                ToastUtils.showText(this, "授权失败");
            }
        } else {
            // 分享结果
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                if (!TextUtils.isEmpty(currentAction)) {
                    // currentAction is cleared after one use, so a later share result without a
                    // newly set action broadcasts nothing; a null or empty action also broadcasts
                    // nothing.
                    sendAppBroadcast(currentAction);
                    currentAction = null;
                }
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtils.showText(this, "分享取消");
            } else {
                ToastUtils.showText(this, "分享失败");
            }
        }
        finish();
    }

    /**
     * 接收方都用 Context.registerReceiver 动态注册，这里用 sendBroadcast 发给本应用
     */
    private void sendAppBroadcast(String action) {
        Intent intent = new Intent(action);
        // Without a package, this implicit broadcast could also reach other apps' receivers for
        // the same action.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
