/*
 * Gathers static helpers that screens and services call directly: date and duration text,
 * soft-keyboard listeners, click throttling, number and phone-number string cleanup, ListView
 * sizing, asset reading, broadcasts, receiver registration and the voice and image cache folders.
 * Several methods share state held on ApplicationApp: clickTime for throttling, savePath as the
 * root of the voice and img folders, memoryCache, and the sp preference store. Voice files are
 * named by DataDispose.getStringMD5 of their URL. Download results come back through callback
 * interfaces, not return values.
 */
package com.telterio.ccd.helper;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telterio.ccd.ApplicationApp;
import com.elbefen.mynciclib.helper.DataDispose;
import com.elbefen.mynciclib.helper.FileDispose;
import com.elbefen.mynciclib.helper.FileLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class AppHelper {

    /**
     * Registers a receiver that only this app's own broadcasts reach: not exported from Android
     * 13, and below it guarded by the app's signature permission, which the manifest declares.
     */
    public static void registerOwnReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // API 33 and up take the export flag directly. Lower versions use the permission overload
        // with a null handler, so onReceive runs on the main thread.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter,
                    context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }
    /**
     * Callback for the threaded loadDownVoice: isTrue reports success, url echoes the requested
     * address, and path is the saved file or an empty string on failure.
     */
    public interface VoiceLoaderInterface {
        public void loadType(boolean isTrue, String url, String path);
    }

    /**
     * 获得系统可以判断的全名 例如2017-01-01 13:00:00
     */
    public static String getTodayDate_Time() {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. It
        // uses the device's default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return formatter.format(curDate);
    }

    /**
     * Set through setOnKeyListener. It tests only the key code, so both the down and up Enter
     * events hide the keyboard and are consumed; the view never receives Enter, while other keys
     * pass through.
     */
    public static View.OnKeyListener onKey_Done = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                }
                return true;
            }
            return false;
        }
    };

    public static TextView.OnEditorActionListener onKey_Enter = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Accepts the IME Done or Send action, or a hardware Enter key-down. The event is null
            // for pure IME actions, so it is checked before it is read.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND
                    || ((event != null) && (KeyEvent.KEYCODE_ENTER == event.getKeyCode())
                    && (KeyEvent.ACTION_DOWN == event.getAction()))) {
                /*隐藏软键盘*/
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }

                // Returning true consumes the action, so the editor's default handling for it does
                // not run.
                return true;
            }
            return false;
        }
    };


    /**
     * 主页按钮按太快实现方法
     */
    public static boolean clickInterval(int timeout) {
        // Returns false (not too fast) once more than timeout ms have passed since the shared
        // clickTime, and restarts the window. Example: timeout 500, last click at 1000, now 1300:
        // 300 ≤ 500, so true and clickTime is unchanged. clickIntervalDaYu uses the same
        // clickTime, so a call to either one moves the window for both.
        if (Math.abs(System.currentTimeMillis() - ApplicationApp.clickTime) > timeout) {
            ApplicationApp.clickTime = System.currentTimeMillis();
            return false;
        } else {
            return true;
        }
    }


    public static boolean appIsSign(Context con) {


        return false;
    }

    /**
     * 获得系统可以判断的数据格式 例如2017-01-01
     */
    public static String getTodayDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return formatter.format(curDate);
    }

    /**
     * 获得系统可以判断的月份 例如 2017-01
     */
    public static String getTodayDate_Day() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return formatter.format(curDate);
    }

    /**
     * 动态设置listview的高度
     *
     * @param listView
     */
    public static void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter the current height is left as it is.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Passing a null convertView inflates a fresh view per item. measure(0, 0) asks for
            // UNSPECIFIED width and height, so each row reports its natural height.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows: 3 rows of 100px with a 2px divider give 300
        // + 2 × 2 = 304.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Stores the string under the "data" key with the given what code, for a Handler; the receiver
     * reads it back with getData().getString("data").
     */
    public static Message getmsg(String data, int what) {
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        Message msg = new Message();
        msg.setData(bundle);
        msg.what = what;

        return msg;
    }

    /**
     * time is in seconds, and integer division truncates: 3599 gives "59分钟内", 7200 gives "2小时内",
     * and 90000 gives 90000/3600 = 25, then 25/24 = 1, so "1天内". Anything under 60 gives "0分钟内".
     */
    public static String timeToOrderString(int time) {
        String strTime = "";
        if (time < 3600) {
            strTime = time / 60 + "分钟内";
        } else if (time < 60 * 60 * 24) {
            strTime = time / 3600 + "小时内";
        } else {
            strTime = time / 3600 / 24 + "天内";
        }

        return strTime;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatData(String dataFormat, long timeStamp) {
        String result = "";
        // timeStamp is in seconds, so it is scaled to milliseconds below. Zero is treated as unset
        // and yields an empty string.
        if (timeStamp == 0) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(dataFormat);
        result = format.format(new Date(timeStamp * 1000));
        return result;
    }

    /**
     * 主页按钮按太快实现方法
     */
    public static boolean clickIntervalDaYu(int timeout) {
        // Same window as clickInterval with the result inverted: true means enough time has passed
        // and the click may proceed.
        if (Math.abs(System.currentTimeMillis() - ApplicationApp.clickTime) > timeout) {
            ApplicationApp.clickTime = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }

    public static boolean isNumeric(String str) {
        // The whole string must match, so an empty string returns true, while signs, decimal
        // points and spaces return false. A null argument throws from matcher.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * 全角转半角
     *
     * @param input
     *            String.
     * @return 半角字符串.
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // The ideographic space (12288) becomes an ASCII space.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            // Full-width forms 65281–65374 map to ASCII 33–126 by subtracting 65248. For example,
            // full-width 'Ａ' (65313) becomes 'A' (65).
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /**
     * 如果文件路径存在 直接返回路径 如果不存在 直接下载 下载地址返回路径
     */
    public interface loadvoicefinish {
        /**
         * isLoad reports success; paths is the file in the Voice folder, or an empty string on
         * failure.
         */
        public void loadfinish(boolean isLoad, String paths);
    }

    public static void loadDownVoice(final Context context, String url,
                                     final loadvoicefinish loadfinish) {
        // The download lands in the lowercase voice folder and is then copied to the capitalised
        // Voice folder, which is a separate directory on a case-sensitive file system.
        final String downloadPath = ApplicationApp.savePath + "/voice/" + DataDispose.getStringMD5(url);
        final String voicePath = ApplicationApp.savePath + "/Voice/" + DataDispose.getStringMD5(url);

        File vFile = new File(voicePath);
        int fileLen = 0;
        // available() serves as the file length. If the file is missing, the exception is
        // swallowed and fileLen stays 0, which sends the call to the download branch.
        try {
            FileInputStream fis = new FileInputStream(vFile);
            fileLen = fis.available();
            fis.close();
        } catch (Exception e) {
        }

        // On a cache hit the callback runs at once on the caller's thread.
        if (vFile.exists() && fileLen > 0) {
            loadfinish.loadfinish(true, voicePath);
        } else {

            FileLoader fileLoader = new FileLoader();
            // Same path as downloadPath.
            String savePath = ApplicationApp.savePath + "/voice/" + DataDispose.getStringMD5(url);

            fileLoader.loadNetFile(url, savePath, new FileLoader.FileCallBack() {
                @Override
                public void fileLoaded(boolean isTrue, String voiceUrl, String path) {
                    try {
                        if (isTrue) {
                            File from = new File(downloadPath);
                            File to = new File(voicePath);
                            // A copy result of 0 counts as success: the downloaded file is deleted
                            // and the Voice path is reported.
                            int copyResult = FileDispose.copyFile(from, to, true);
                            if (copyResult == 0) {
                                from.delete();
                                loadfinish.loadfinish(true, voicePath);
                            }
                        } else {
                            loadfinish.loadfinish(false, "");
                        }
                    } catch (Exception e) {
                        // Any exception during the copy is reported as a failure with an empty
                        // path.
                        loadfinish.loadfinish(false, "");
                    }

                }
            });
        }
    }

    /**
     * 主页下载音频文件
     *
     * @param voiceurl
     *            音频的地址 如果不存在 直接下载
     * @param voiceInterface
     *            回调接口 返回音频路径
     */
    public static void loadDownVoice(final String voiceurl,
                                     final VoiceLoaderInterface voiceInterface) {
        // Runs on a new thread, so the callback also fires on that background thread; callers must
        // switch to the main thread before touching views. No cache check or copy is done; the
        // file stays in the lowercase voice folder.
        new Thread(new Runnable() {
            public void run() {
                try {
                    String path = ApplicationApp.savePath + "/voice/"
                            + DataDispose.getStringMD5(voiceurl);
                    FileLoader floader = new FileLoader();
                    if (floader.loadNetFile(voiceurl, path)) {
                        if (voiceInterface != null) {
                            voiceInterface.loadType(true, voiceurl, path);
                        }
                        // Returning here skips the failure callback below, which runs only when
                        // loadNetFile returns false or throws.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (voiceInterface != null) {
                    voiceInterface.loadType(false, voiceurl, "");
                }
            }
        }).start();
    }

    public static String[] split_str(String str, String regex) {
        // The separator is a regex, and trailing empty strings are dropped: "a,b,," split on ","
        // gives ["a", "b"].
        return str.split(regex);
    }

    public static void clearImgData() {
        // The whole img folder is deleted and recreated empty, and then the in-memory cache is
        // cleared so it matches the disk.
        File deleteImg = new File(ApplicationApp.savePath + "/img/");
        if (deleteImg.exists()) {
            FileDispose.deleteFile(deleteImg);
        }
        deleteImg.mkdirs();
        ApplicationApp.memoryCache.clear();
    }

    /**
     * 将字符串中的手机号码替换为***
     *
     * @return 替换后字符串
     */
    public static String mobileToStr(String con) {
        // Hyphens and spaces are removed from the whole text before searching, so a masked result
        // loses them everywhere. Example: "call 138-0013-8000" becomes "call13800138000"; a match
        // at index 4 gives "call***". If nothing matches, the original text is returned with its
        // separators.
        String result = con.replace("-", "");
        result = result.replace(" ", "");
        int x = isMobileNumber(result);
        if (x != -1) {
            // Each pass replaces 11 characters with "***" and searches again until isMobileNumber
            // finds no more.
            while (true) {
                x = isMobileNumber(result);
                if (x == -1) {
                    break;
                }
                result = result.substring(0, x) + "***"
                        + result.substring(x + 11);
                x = isMobileNumber(result);
                if (x == -1) {
                    break;
                }
            }
        } else {
            return con;
        }

        return result;
    }

    /**
     * Only the exact strings "0" to "9" become Chinese numerals; anything else, such as "10", is
     * returned unchanged.
     */
    public static String unmToStr(String con) {

        if (con.equals("0")) {
            con = "零";
        } else if (con.equals("1")) {
            con = "一";
        } else if (con.equals("2")) {
            con = "二";
        } else if (con.equals("3")) {
            con = "三";
        } else if (con.equals("4")) {
            con = "四";
        } else if (con.equals("5")) {
            con = "五";
        } else if (con.equals("6")) {
            con = "六";
        } else if (con.equals("7")) {
            con = "七";
        } else if (con.equals("8")) {
            con = "八";
        } else if (con.equals("9")) {
            con = "九";
        }

        return con;
    }

    /**
     * 提取手机号码 不为手机合格返回-1 为返回合格的位置
     *
     * @return int 位置
     */
    public static int isMobileNumber(String _con) {
        // Scans every 11-character window and keeps the last one made only of digits. Only that
        // window is then tested against the mobile pattern.
        String curCutStr = "";
        int num = -1;
        if (!TextUtils.isEmpty(_con)) {
            // Text shorter than 11 characters skips the loop and yields -1.
            for (int i = 0; i < _con.length() - 10; i++) {
                String digitsRegex = "\\d{11}";
                if (_con.substring(i, i + 11).matches(digitsRegex)) {
                    curCutStr = _con.substring(i, i + 11);
                    num = i;
                }
            }
        }

        // The number must start with 1, and its second digit must be 3–9. Example: in
        // "138001380001" the last all-digit window is at 1 ("38001380001"), which fails this test,
        // so the result is -1.
        String telRegex = "[1][3456789]\\d{9}";
        if (TextUtils.isEmpty(curCutStr)) {
            return -1;
        } else {
            if (curCutStr.matches(telRegex)) {
                return num;
            } else {
                return -1;
            }
        }
    }

    /**
     * 验证是否是手机号码
     *
     * @param _con
     *            传入一个要验证的字符串
     * @return true 为合格的手机号码 false 为不合格
     */
    public static boolean isMobilePhone(String _con) {
        // The whole string must match, and the second digit is limited to 3, 4, 5, 7 or 8. So
        // "16…" and "19…" fail here, though isMobileNumber accepts them. Null input throws.
        String telRegex = "[1][34578]\\d{9}";

        if (_con.matches(telRegex)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取月份天数
     *
     * @return
     */
    public static int getMonthOfDay(int timeYear, int timeMonth) {
        // Gregorian leap rule, with each later switch overriding the earlier one: divisible by 4,
        // except centuries, unless divisible by 400. So 2024 and 2000 are leap years and 1900 is
        // not.
        boolean flag = false;
        switch (timeYear % 4) {
            case 0:
                flag = true;
                break;
            default:
                flag = false;
                break;
        }
        switch (timeYear % 100) {
            case 0:
                flag = false;
                break;
            default:
                break;
        }
        switch (timeYear % 400) {
            case 0:
                flag = true;
                break;
            default:
                break;
        }
        int day = flag ? 29 : 28;
        switch (timeMonth) {
            case 1:
                return 31;
            case 2:
                return day;
            case 3:
                return 31;
            case 4:
                return 30;
            case 5:
                return 31;
            case 6:
                return 30;
            case 7:
                return 31;
            case 8:
                return 31;
            case 9:
                return 30;
            case 10:
                return 31;
            case 11:
                return 30;
            case 12:
                return 31;
            // Months outside 1–12 return 0.
            default:
                return 0;
        }
    }

    public static String getAssetsData(String file, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(file)));
            String line;
            while ((line = bf.readLine()) != null) {
                // Lines are joined without separators. On a read error, whatever was read so far
                // (possibly "") is returned.
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    //使用java正则表达式去掉多余的.与0
    public static String DoubleValueOf(String s) {
        // Parses through Double first, so "3.140" gives "3.14" and "2.0" gives "2". Non-numeric
        // text throws NumberFormatException.
        Double ds = Double.valueOf(s);
        String s1 = String.valueOf(ds);
        return s1.indexOf(".") > 0 ? s1.replaceAll("0+?$", "").replaceAll(
                "[.]$", "") : s1;
    }

    public static String subZeroAndDot(String s) {
        // Trims only when there is a decimal point after the first character, so "100" keeps its
        // zeros. "12.500" becomes "12.5", and "12.000" becomes "12." and then "12".
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }

    //更新订单View页面
    public static void updateDNHPView(Context context) {
        Intent intent = new Intent();
        // The action is scoped by the package name; receivers filter on this string.
        intent.setAction(context.getPackageName() + ".updateView");
        intent.putExtra("action", "updateView");
        context.sendBroadcast(intent);
    }

    //清除过期图片缓存
    public static void clearImageCache() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                // The first run only records the time. Later runs delete imgcache once more than
                // two days (172,800,000 ms, which fits in an int) have passed, and then restart
                // the clock.
                if (ApplicationApp.sp.getLong("clearTime", 0) == 0) {
                    ApplicationApp.sp.putLong("clearTime", System.currentTimeMillis());
                } else {
                    if (System.currentTimeMillis() - ApplicationApp.sp.getLong("clearTime", 0) > 1000 * 60 * 60 * 24 * 2) {
                        File f = new File(ApplicationApp.savePath + "/img/imgcache/");
                        FileDispose.deleteFile(f);
                        ApplicationApp.sp.putLong("clearTime", System.currentTimeMillis());
                    }
                }
            }
        }).start();
    }

    public static void showToast(Context con, String msg) {
        // Toast needs a thread with a Looper, normally the main thread.
        Toast toast = Toast.makeText(con, msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
