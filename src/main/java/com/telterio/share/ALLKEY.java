package com.telterio.share;

/**
 * App ids the share and sign-in services are registered under (settings).
 */
public class ALLKEY {
    public static final String WX_APP_ID = "wx_ccd_app_id";
    public static final String WX_APP_SECRET = "wx_ccd_app_secret";
    public static final String QQ_APPID = "100000000";
}
