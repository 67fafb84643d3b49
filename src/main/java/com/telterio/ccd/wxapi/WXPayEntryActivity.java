package com.telterio.ccd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telterio.share.ALLKEY;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat Pay answers here. The result goes out as the ".wxpay" broadcast with the payid the
 * payer set before paying and payresult = the answer's error code ("0" paid, "-2" cancelled);
 * then the screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /** 当前支付的 prepayid，支付前由调用者设置 */
    public static String payid = "";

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
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(getPackageName() + ".wxpay");
            Bundle b = new Bundle();
            b.putString("payid", payid);
            b.putString("payresult", String.valueOf(resp.errCode));
            intent.putExtras(b);
            sendBroadcast(intent);
        }
        finish();
    }
}
