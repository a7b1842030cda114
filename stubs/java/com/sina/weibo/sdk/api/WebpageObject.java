// Stand-in for the Weibo SDK 4.x WebpageObject (com.sina.weibo.sdk.api): a web page shared as a
// card: id, title, description, link, fallback text and a thumbnail (JPEG bytes).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;
    public byte[] thumbData;

    public void setThumbImage(Bitmap bitmap) {
        thumbData = ImageObject.toJpeg(bitmap);
    }
}
