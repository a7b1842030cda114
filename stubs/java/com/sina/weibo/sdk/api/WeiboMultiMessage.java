// Stand-in for the Weibo SDK 4.x WeiboMultiMessage (com.sina.weibo.sdk.api): the text, image and
// web page parts of one share.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
