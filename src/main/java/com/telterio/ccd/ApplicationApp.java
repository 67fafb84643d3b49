/*
 * Sets up static state once per process, in onCreate, before any activity runs. The server address
 * comes from a string resource. The image server address comes from saved preferences, with the
 * server address as the fallback. The user's database opens only when a user id is already known.
 * Other classes read and write these statics directly, so each value is whatever its last writer
 * left.
 */
package com.telterio.ccd;

import android.app.Application;
import android.content.Context;

import com.telterio.ccd.helper.AppNotification;
import com.telterio.ccd.helper.CCD_SQLHelper;
import com.telterio.ccd.helper.DataDisposeLayer;
import com.telterio.ccd.helper.SharedPrefHelper;
import com.telterio.share.ElbefenShareSDK;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.elbefen.mynciclib.lib.SmartMemoryCache;

import org.json.JSONArray;

/**
 * The app's process-wide state: server addresses, the logged-in user's fields (filled by
 * DataDisposeLayer), shared preferences, the per-user database, the image cache, notifications
 * and the share SDK. onCreate sets them up in the order their users need.
 */
public class ApplicationApp extends Application {

    /**
     * The application context, set first in onCreate and null until then.
     */
    public static Context context;

    /** 服务器地址，onCreate 从 R.string.ip_add 读取 */
    public static String ipAdd = "";
    /** 文件服务器地址，Activity_Loading 从 getFilePath 取得 */
    public static String imgIpAdd = "";
    public static String staticToken = "ccd_app_token";
    public static String imgStaticToken = "ccd_img_token";
    public static String downApkUrl = "";

    public static String savePath = "";
    public static String dirPath = "";
    public static int DIALOG_STYLE = BaseDialog.STYLE_COLOR_11ABE9;

    /**
     * The logged-in user's fields start as empty strings. An empty userId means no one is logged
     * in, and both the database check in onCreate and message loading rely on that.
     */
    public static String userId = "";
    public static String nickName = "";
    public static String sex = "";
    public static String phone = "";
    public static String userFace = "";
    public static String userAddress = "";
    public static String schooleId = "";
    public static String schooleName = "";
    public static String id_card = "";
    public static String status = "";
    public static boolean workLogin = false;
    public static JSONArray roles = new JSONArray();

    public static boolean isloading = false;
    public static boolean ishuawei = false;
    public static long clickTime = 0;

    public static SharedPrefHelper sp;
    public static CCD_SQLHelper sqlHelp;
    public static String appDBName = "ccd_";
    public static SmartMemoryCache memoryCache;
    public static ElbefenShareSDK shareSDK;
    public static AppNotification appnotification;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ipAdd = getString(R.string.ip_add);
        // The download link is the server address with "/download/ccd.apk" appended, so it must be
        // built after ipAdd is read.
        downApkUrl = ipAdd + "/download/ccd.apk";

        sp = new SharedPrefHelper(context, "ccd_config");
        // sp must exist before this read. When no "imgIpAdd" value is saved, the image server
        // falls back to the main server address.
        imgIpAdd = sp.getString("imgIpAdd", ipAdd);

        DataDisposeLayer.createFileDir(context);
        // Runs before the userId check below, so that check sees whatever this call leaves in
        // userId.
        DataDisposeLayer.initInf();

        memoryCache = new SmartMemoryCache();

        // Activity_Login opens the same per-user database after a login.
        if (!userId.isEmpty()) {
            // Builds a per-user file name; for example, userId "42" gives "ccd_42.db". With no
            // user, sqlHelp stays null until a login opens it.
            sqlHelp = new CCD_SQLHelper(context, appDBName + userId + ".db");
        }

        appnotification = new AppNotification(context);
        shareSDK = new ElbefenShareSDK(context);
        roles = new JSONArray();
    }
}
