/*
 * Builds WeChat share requests with the Tencent open SDK and hands them to the installed WeChat
 * app. Each public method shares either a web link or an image, to a chat (WXSceneSession) or to
 * the timeline (WXSceneTimeline). Each one creates its own IWXAPI and stops with a toast if WeChat
 * is missing. It then fills a WXMediaMessage with a thumbnail, wraps it in a SendMessageToWX.Req
 * and calls sendReq. The link variants can take their thumbnail from a URL, which getBitmap loads
 * synchronously through Universal Image Loader, or from a bitmap the caller passes in.
 */
package com.symevik.remes.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.symevik.remes.utils.ImageUtils;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxShareUtils {
    /**
     * Edge length in pixels of the square thumbnail; every source is scaled to 120x120, so images
     * that are not square get stretched.
     */
    public static final int THUMB_SIZE = 120;

    /**
     * Sends a link card to a WeChat chat. A non-empty thumUrl wins over bitmap: the bitmap is then
     * ignored even if the URL fails to load, and the card goes out with no thumbnail.
     */
    public static void shareWxWeb(Context context, String url, String title, String desc, String thumUrl, Bitmap bitmap) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        // Checked before anything is built, so when WeChat is absent only the toast is shown and
        // no request is sent.
        if (!api.isWXAppInstalled()) {
            ToastUtils.showText(context, "您还没有安装微信");
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        if (!TextUtils.isEmpty(desc)) {
            // Longer descriptions are cut to their first 25 characters plus "...", e.g. a
            // 30-character text becomes 28 characters.
            if (desc.length() > 25) {
                msg.description = desc.substring(0, 25) + "...";
            } else {
                msg.description = desc;
            }
        } else {
            // A null or empty desc gives an empty description instead of null.
            msg.description = "";
        }
        if (!TextUtils.isEmpty(thumUrl)) {
            // Blocks the calling thread until the image is loaded or the load fails.
            Bitmap loaded = getBitmap(thumUrl);
            if (loaded != null) {
                Bitmap thumbBmp = Bitmap.createScaledBitmap(loaded, THUMB_SIZE, THUMB_SIZE, true);
                msg.thumbData = Utils.bmpToByteArray(thumbBmp, true);
            }
        } else {
            if (bitmap != null) {
                msg.setThumbImage(bitmap);
            }
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string labels the request type; every link share uses "webpage" and
        // every image share uses "img".
        req.transaction = "webpage";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);

    }

    /**
     * Shares a whole bitmap to a chat; bitmap must not be null, because it is scaled directly to
     * make the thumbnail.
     */
    public static void shareWxImage(Context context, Bitmap bitmap) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        if (!api.isWXAppInstalled()) {
            ToastUtils.showText(context, "您还没有安装微信");
            return;
        }
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        // The full bitmap travels in the WXImageObject; only this scaled copy goes into thumbData.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        msg.thumbData = ImageUtils.bmpToByteArray(thumbBmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);

    }

    /**
     * Same steps as shareWxWeb, except that the target scene is the timeline.
     */
    public static void shareCircleWeb(Context context, String url, String title, String desc, String thumUrl, Bitmap bitmap) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        if (!api.isWXAppInstalled()) {
            ToastUtils.showText(context, "您还没有安装微信");
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        if (!TextUtils.isEmpty(desc)) {
            if (desc.length() > 25) {
                msg.description = desc.substring(0, 25) + "...";
            } else {
                msg.description = desc;
            }
        } else {
            msg.description = "";
        }
        if (!TextUtils.isEmpty(thumUrl)) {
            Bitmap loaded = getBitmap(thumUrl);
            if (loaded != null) {
                Bitmap thumbBmp = Bitmap.createScaledBitmap(loaded, THUMB_SIZE, THUMB_SIZE, true);
                msg.thumbData = Utils.bmpToByteArray(thumbBmp, true);
            }
        } else {
            if (bitmap != null) {
                msg.setThumbImage(bitmap);
            }
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);

    }

    /**
     * Timeline version of shareWxImage; only the scene differs.
     */
    public static void shareCircleImage(Context context, Bitmap bitmap) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        if (!api.isWXAppInstalled()) {
            ToastUtils.showText(context, "您还没有安装微信");
            return;
        }
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        msg.thumbData = ImageUtils.bmpToByteArray(thumbBmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    /**
     * Loads the image at path synchronously and caches it in memory and on disk, so a second share
     * of the same URL reuses it; callers treat a null result as no thumbnail.
     */
    public static Bitmap getBitmap(String path) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        return ImageLoader.getInstance().loadImageSync(path, options);
    }

}
