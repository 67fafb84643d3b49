/*
 * Stand-in for the QQ SDK (com.tencent.tauth.Tencent). QQ is a share and sign-in service that
 * can't be had here: every share is reported to its listener as cancelled by the user, and no
 * QQ screen ever returns an activity result.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.open.utils.Global;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /** Also sets up Global with the context, as the SDK does on creation. */
    public static Tencent createInstance(String appId, Context context) {
        Global.setContext(context);
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    /** Nothing is started for a result, so no result is ever QQ's: always false. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
