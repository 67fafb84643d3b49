package com.telterio.share.weiboapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Shares a message to Weibo. With the Weibo client installed the text goes to it as a plain
 * share; otherwise the user is told that it is missing.
 */
public class WeiBoShare {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private Activity activity;

    public WeiBoShare(Activity activity) {
        this.activity = activity;
    }

    /** 是否安装了微博客户端 */
    public boolean canSendMulMessage() {
        try {
            activity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void sendMessage(WeiboMultiMessage message) {
        if (!canSendMulMessage()) {
            Toast.makeText(activity, "微博客户端未安装，请确认!", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WEIBO_PACKAGE);
        intent.setType("text/plain");
        if (message.textObject != null) {
            intent.putExtra(Intent.EXTRA_TEXT, message.textObject.text);
        }
        activity.startActivity(intent);
    }
}
