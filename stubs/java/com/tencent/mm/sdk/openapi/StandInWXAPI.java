/*
 * Stand-in for WeChat itself, behind the WeChat SDK's IWXAPI. WeChat is a sign-in, share and
 * billing service that can't be had here, so it answers every request as a user who cancels:
 * sendReq starts the app's own <package>.wxapi.WXEntryActivity (WXPayEntryActivity for a pay
 * request) with the cancel response in the Intent extras, and handleIntent reads it back into a
 * response and hands it to onResp. A payment is therefore never made.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

class StandInWXAPI implements IWXAPI {
    private static final String KEY_TYPE = "wx_standin_type";
    private static final String KEY_ERR_CODE = "wx_standin_err_code";
    private static final String KEY_TRANSACTION = "wx_standin_transaction";
    private static final String KEY_AUTH_STATE = "wx_standin_auth_state";

    private final Context context;
    private String registeredAppId;

    StandInWXAPI(Context context, String appId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.registeredAppId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        registeredAppId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || registeredAppId == null) {
            return false;
        }
        Bundle extras = new Bundle();
        extras.putInt(KEY_TYPE, req.getType());
        extras.putInt(KEY_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
        extras.putString(KEY_TRANSACTION, req.transaction);
        if (req instanceof SendAuth.Req) {
            extras.putString(KEY_AUTH_STATE, ((SendAuth.Req) req).state);
        }
        String entry = req instanceof PayReq ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getPackageName() + entry);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(extras);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || !extras.containsKey(KEY_TYPE) || handler == null) {
            return false;
        }
        BaseResp resp;
        switch (extras.getInt(KEY_TYPE)) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.state = extras.getString(KEY_AUTH_STATE);
                resp = auth;
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                resp = new PayResp();
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                resp = new SendMessageToWX.Resp();
                break;
            default:
                return false;
        }
        resp.errCode = extras.getInt(KEY_ERR_CODE);
        resp.transaction = extras.getString(KEY_TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
