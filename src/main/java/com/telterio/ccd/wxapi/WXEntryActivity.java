/*
 * Receives WeChat's callbacks: onCreate and onNewIntent hand the intent to the WeChat API, which
 * calls onReq or onResp. A successful sign-in answer carries a code that is put into an
 * access-token request URL and sent as a package-limited broadcast with the extras action and url;
 * other sign-in results and all other answer types only show a toast. Every path ends by closing
 * the activity. WXPayEntryActivity inherits this set-up and replaces onResp.
 */
package com.telterio.ccd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.telterio.share.ALLKEY;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat answers sign-in and share requests here. A granted sign-in is handed on as the
 * ".wxlogin" broadcast (action "wxlogin", url = the access-token request for the code) that
 * Activity_Login and Activity_Setting listen for; then the screen closes. WXPayEntryActivity
 * shares its set-up and answers pay results.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, ALLKEY.WX_APP_ID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent now being handled, since the activity may be
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only the sign-in command type is told apart; any other answer type is reported as a
        // share result.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                String code = ((SendAuth.Resp) resp).code;
                String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + ALLKEY.WX_APP_ID
                        + "&secret=" + ALLKEY.WX_APP_SECRET + "&code=" + code + "&grant_type=authorization_code";
                // The action is the package name plus ".wxlogin", so receivers register for that
                // full string.
                Intent intent = new Intent(getPackageName() + ".wxlogin");
                intent.setPackage(getPackageName()); // the code and secret stay in this app
                Bundle b = new Bundle();
                b.putString("action", "wxlogin");
                b.putString("url", url);
                intent.putExtras(b);
                sendBroadcast(intent);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Toast.makeText(this, "已取消微信登录", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "微信登录失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
            }
        }
        // Closed after every answer, whatever its outcome.
        finish();
    }
}
