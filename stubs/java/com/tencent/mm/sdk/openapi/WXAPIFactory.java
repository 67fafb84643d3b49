// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): makes the stand-in IWXAPI.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInWXAPI(context, appId);
    }
}
