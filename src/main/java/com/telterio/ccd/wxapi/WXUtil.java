package com.telterio.ccd.wxapi;

import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONObject;

/**
 * Builds a WeChat Pay request from the pay parameters the back end sends (decrypted):
 * appid, partnerid, prepayid, package, noncestr, timestamp, sign.
 */
public class WXUtil {

    public static PayReq genPayReq(JSONObject payJO) {
        PayReq req = new PayReq();
        req.appId = payJO.optString("appid");
        req.partnerId = payJO.optString("partnerid");
        req.prepayId = payJO.optString("prepayid");
        req.packageValue = payJO.optString("package");
        req.nonceStr = payJO.optString("noncestr");
        req.timeStamp = payJO.optString("timestamp");
        req.sign = payJO.optString("sign");
        return req;
    }
}
