/*
 * Interprets server JSON replies, handles an account being logged in on another device, and scans
 * text for 11-digit numbers that start with 1. checkData maps the reply's flag to a status code
 * and, on 401, posts the logout notice to observers on the main thread. startKickOutDialog shows
 * the kick-out message at most once per second.
 */
package com.telterio.ccd.helper;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.libs.AppObserverManager;
import com.elbefen.mynciclib.helper.PlayVoice;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.elbefen.mynciclib.lib.BaseDialogListener;
import com.elbefen.mynciclib.lib.DLog;

import org.json.JSONObject;

public class CheckData {
    public static final int HANDLER_SHOW_TOAST = 1;
    /**
     * Holds the context passed to the most recent checkData call.
     */
    public static Context checkContext = null;
    public static String toastStr = "";
    /**
     * Time in milliseconds of the last kick-out shown; startKickOutDialog measures its one-second
     * throttle from it.
     */
    private static long logouttime = 0;

    /**
     * 返回错误码  0代表成功  -1代表数据为空或异常  401时返回code字段的值
     */
    public static int checkData(Context context, JSONObject jo) {
        checkContext = context;

        if (jo == null) {
            return -1;
        }
        try {
            // getString throws when flag is missing, and the catch turns that into -1.
            if (jo.getString("flag").equals("true")) {
                return 0;
            } else if (jo.getString("flag").equals("401")) {
                DataDisposeLayer.updataInf(false, "", null);
                DLog.e("tag", "jo=" + jo);
                // Callers check on their worker threads; the observers update views on the main one.
                new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AppObserverManager.notifyUserLogout(context, "您的账号已在其他设备登录，若非本人操作，请注意账号安全");
                    }
                });
                // The logout notice is posted before parsing, so a missing or non-numeric code
                // still notifies observers but returns -1.
                return Integer.parseInt(jo.getString("code"));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }


    public static void startKickOutDialog(final Context context, String con) {
        try {
            // Example: a call at 5000 ms sets logouttime; another at 5800 ms is only 800 ms later
            // and does nothing; one at 6100 ms shows the message again.
            if ((System.currentTimeMillis() - logouttime) > 1000) {
                logouttime = System.currentTimeMillis();
                PlayVoice.playVoice_Res(context, R.raw.kickout);
                // Below API 23 the dialog is raised as a system alert window, so it can appear
                // over other apps; from API 23 on, the message is handed to
                // ApplicationApp.appnotification instead.
                if (Build.VERSION.SDK_INT < 23) {
                    BaseDialog ask = new BaseDialog(context, "base", ApplicationApp.DIALOG_STYLE, new BaseDialogListener() {
                        @Override
                        public void OnClick(Dialog dialog, View v,
                                            String editTextStr) {
                            if (v.getId() == R.id.dialogsure) {
                                dialog.dismiss();
                            }
                        }
                    });
                    ask.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
                    ask.setTitleText(context.getResources().getString(R.string.app_name));
                    ask.setContentText(con);
                    ask.setCancelable(false);
                    ask.dialogtitle.setTextColor(context.getResources().getColor(R.color.app_color));
                    ask.setButtonText("确定", "");
                    ask.show();
                } else {
                    ApplicationApp.appnotification.addKickOutNotificaction(con);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 检查输入字符串含不含电话号码
     *
     * @param content
     * @return 号码在字符串中的位置，没有则返回-1
     */
    public static int isMobileNO(String content) {
        String test_text = "";
        int num = -1;
        // Slides an 11-character window over the text; input shorter than 11 characters skips the
        // loop and returns -1. The pattern takes a 1, then one of 3, 4, 5, 7 or 8, then nine
        // digits. Example: "call 13812345678" matches only at index 5, so 5 is returned.
        if (!TextUtils.isEmpty(content)) {
        /*判断电话号码*/
            for (int i = 0; i < content.length() - 10; i++) {
                String mobileRegex = "[1][34578]\\d{9}";
                if (content.substring(i, i + 11).matches(mobileRegex)) {
                    test_text = content.substring(i, i + 11);
                    num = i;
                }
            }
        }

        // The loop keeps the last 11-character window that already matches this pattern, so an
        // unrelated digit run or a trailing digit does not hide a valid number.
        String telRegex = "[1][34578]\\d{9}";

        if (TextUtils.isEmpty(test_text)) {
            return -1;
        } else {

            if (test_text.matches(telRegex)) {

                return num;
            } else
                return -1;

        }

    }


}
