/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.MiPushClient). The push service can't
 * be had here and nothing is ever pushed, so pausing it has nothing to stop.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient {
    private MiPushClient() {
    }

    public static void pausePush(Context context, String category) {
    }
}
