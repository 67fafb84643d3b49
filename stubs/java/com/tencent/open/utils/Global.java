// Stand-in for the QQ SDK (com.tencent.open.utils.Global): the context the SDK was set up with (by Tencent.createInstance).
package com.tencent.open.utils;

import android.content.Context;

public final class Global {
    private static Context context;

    private Global() {
    }

    public static void setContext(Context ctx) {
        context = ctx == null ? null : (ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx);
    }

    public static Context getContext() {
        return context;
    }

    /** The package of the context it was set up with; null before any set-up. */
    public static String getPackageName() {
        return context == null ? null : context.getPackageName();
    }
}
