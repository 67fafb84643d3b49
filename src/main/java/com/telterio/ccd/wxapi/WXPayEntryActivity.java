package com.telterio.ccd.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat Pay answers here, handled as in WXEntryActivity. The result goes out as the ".wxpay"
 * broadcast with the payid the payer set before paying and payresult = the answer's error code
 * ("0" paid, "-2" cancelled); then the screen closes.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    /** 当前支付的 prepayid，支付前由调用者设置 */
    public static String payid = "";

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
