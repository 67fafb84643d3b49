// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.WeiboMultiMessage): a Weibo share holding its text and image.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
