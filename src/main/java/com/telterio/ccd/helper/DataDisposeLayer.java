/*
 * Keeps the signed-in user's profile in static fields of ApplicationApp in step with the key-value
 * store ApplicationApp.sp, and lays out the folder tree the app saves files into. initInf loads
 * stored values into memory. updataInf either copies a login JSON object into memory and then
 * writes it to sp, or on logout blanks memory and sp and clears notifications. createFileDir sets
 * ApplicationApp.dirPath and savePath and creates the subfolders. clearAppData builds its paths
 * from that savePath, so it is meant to run after createFileDir.
 */
package com.telterio.ccd.helper;

import android.content.Context;
import android.os.Environment;
import android.os.StrictMode;

import com.telterio.ccd.ApplicationApp;
import com.elbefen.mynciclib.helper.FileDispose;

import java.io.File;

import org.json.JSONObject;

public class DataDisposeLayer {
    /**
     * 初始化本地用户信息
     * */
    public static void initInf(){
        // Reads each field under the same keys updataInf writes, and the stored names differ from
        // the fields: "avator" holds userFace and "idcard" holds id_card. A key never written
        // yields "" or false. If a read throws, the fields assigned before it keep their new
        // values and the later ones keep their old values.
        try {
            ApplicationApp.userId =ApplicationApp.sp.getString("sid","");
            ApplicationApp.nickName =ApplicationApp.sp.getString("name","");
            ApplicationApp.sex =ApplicationApp.sp.getString("sex","");
            ApplicationApp.phone =ApplicationApp.sp.getString("phone","");
            ApplicationApp.userFace =ApplicationApp.sp.getString("avator","");
            ApplicationApp.userAddress =ApplicationApp.sp.getString("address","");
            // workLogin is only read here; updataInf never writes the "workLogin" key, so it
            // survives logout.
            ApplicationApp.workLogin =ApplicationApp.sp.getBoolean("workLogin",false);
            ApplicationApp.schooleId = ApplicationApp.sp.getString("schooleId","");
            ApplicationApp.schooleName = ApplicationApp.sp.getString("schooleName","");
            // updataInf writes "idcard" only as "" on logout, so whatever value is restored here
            // was stored by other code.
            ApplicationApp.id_card = ApplicationApp.sp.getString("idcard","");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * With islogin true, copies logindata into the fields and persists them; with false, clears
     * them. logintype and logindata are used only on the login path. A null logindata throws at
     * the first optString, and the catch swallows it after "logintype" has already been stored.
     */
    public static void updataInf(boolean islogin, final String logintype, final JSONObject logindata){
            if (islogin) {
                try {
                    ApplicationApp.sp.putString("logintype", logintype);
                    // optString gives "" for a missing key and the text "null" for a JSON null.
                    // sid and phone are taken without the null check the other fields get, so
                    // {"sid":null} stores "null".
                    ApplicationApp.userId = logindata.optString("sid");
                    // Maps a JSON null to "": {"name":null} gives nickName "", while {"name":"Li"}
                    // gives "Li". A name that really is the text "null" is also turned into "".
                    if (!logindata.optString("name").equals("null"))
                        ApplicationApp.nickName = logindata.optString("name");
                    else ApplicationApp.nickName = "";
                    if (!logindata.optString("sex").equals("null"))
                        ApplicationApp.sex = logindata.optString("sex");
                    else ApplicationApp.sex = "";
                    ApplicationApp.phone = logindata.optString("phone");
                    if (!logindata.optString("logo").equals("null"))
                        ApplicationApp.userFace = logindata.optString("logo");
                    else ApplicationApp.userFace = "";
                    if (!logindata.optString("address").equals("null"))
                        ApplicationApp.userAddress = logindata.optString("address");
                    else ApplicationApp.userAddress = "";
                    // The server's relateId and relateName fill schooleId and schooleName.
                    if (!logindata.optString("relateId").equals("null"))
                        ApplicationApp.schooleId = logindata.optString("relateId");
                    else ApplicationApp.schooleId = "";
                    if (!logindata.optString("relateName").equals("null"))
                        ApplicationApp.schooleName = logindata.optString("relateName");
                    else ApplicationApp.schooleName = "";

                    // sp is written only after every field is set. An exception while copying
                    // leaves memory partly updated and sp still holding the previous profile,
                    // apart from "logintype".
                    ApplicationApp.sp.putString("sid", ApplicationApp.userId);
                    ApplicationApp.sp.putString("schooleId", ApplicationApp.schooleId);
                    ApplicationApp.sp.putString("name", ApplicationApp.nickName);
                    ApplicationApp.sp.putString("sex", ApplicationApp.sex);
                    ApplicationApp.sp.putString("phone", ApplicationApp.phone);
                    ApplicationApp.sp.putString("avator", ApplicationApp.userFace);
                    ApplicationApp.sp.putString("address", ApplicationApp.userAddress);
                    ApplicationApp.sp.putString("schooleName", ApplicationApp.schooleName);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The clearing runs on the calling thread, so the observers told right after this
                // call see the fields cleared. workLogin is not reset. status is cleared in memory
                // only and has no sp key here.
                new Runnable() {
                    @Override
                    public void run() {
                        ApplicationApp.userId = "";
                        ApplicationApp.schooleId = "";
                        ApplicationApp.nickName = "";
                        ApplicationApp.sex = "";
                        ApplicationApp.phone = "";
                        ApplicationApp.id_card = "";
                        ApplicationApp.status = "";
                        ApplicationApp.userFace = "";
                        ApplicationApp.userAddress = "";
                        ApplicationApp.schooleName = "";

                        // Writes the same keys the login path writes, so a later initInf loads
                        // empty strings for everything except workLogin.
                        ApplicationApp.sp.putString("sid", ApplicationApp.userId);
                        ApplicationApp.sp.putString("schooleId", ApplicationApp.schooleId);
                        ApplicationApp.sp.putString("name", ApplicationApp.nickName);
                        ApplicationApp.sp.putString("sex", ApplicationApp.sex);
                        ApplicationApp.sp.putString("phone", ApplicationApp.phone);
                        ApplicationApp.sp.putString("avator", ApplicationApp.userFace);
                        ApplicationApp.sp.putString("address", ApplicationApp.userAddress);
                        ApplicationApp.sp.putString("logintype", "");
                        ApplicationApp.sp.putString("schooleName", "");
                        ApplicationApp.sp.putString("idcard", "");

                    }
                }.run();

                // Notifications are cleared after the fields.
                if (ApplicationApp.appnotification != null)
                    ApplicationApp.appnotification.clearAllNotification();
        }
    }

    /*
     * 清除相关目录下文件
     * */
    public static void clearAppData(){
        // Deletes each of four folders under savePath with FileDispose.deleteFile and recreates it
        // empty with mkdirs, so each folder exists afterwards even if it was absent before. Only
        // the folder itself is recreated: the subfolders createFileDir makes under img (imgcache,
        // write, style/tuya) are not rebuilt here. webcache, style and other are not touched.
        File file_img = new File(ApplicationApp.savePath+"/img/");
        if (file_img.exists())
            FileDispose.deleteFile(file_img);
        file_img.mkdirs();

        File file_voice = new File(ApplicationApp.savePath+"/voice/");
        if (file_voice.exists())
            FileDispose.deleteFile(file_voice);
        file_voice.mkdirs();

        File file_files = new File(ApplicationApp.savePath+"/files/");
        if (file_files.exists())
            FileDispose.deleteFile(file_files);
        file_files.mkdirs();

        // deletePubappse is not among the folders createFileDir makes, so this call is where it
        // first gets created.
        File file_deletePubappse = new File(ApplicationApp.savePath+"/deletePubappse/");
        if (file_deletePubappse.exists())
            FileDispose.deleteFile(file_deletePubappse);
        file_deletePubappse.mkdirs();
    }

    /**
     * 创建本地相关目录
     * */
    public static void createFileDir(Context context){
        // On API 24 and above, installs a VmPolicy built with no detections. This replaces any VM
        // policy already set for the process, so no VM-level StrictMode checks run.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        String pckg = context.getPackageName();
        // Keeps the last package segment with its dot, e.g. "com.telterio.ccd" gives ".ccd" and dirPath
        // "/CCD/.ccd". A package name with no dot makes lastIndexOf return -1, and substring then
        // throws.
        pckg = pckg.substring(pckg.lastIndexOf("."));
        ApplicationApp.dirPath = "/CCD/" + pckg;
        // Uses shared external storage when it is mounted, otherwise the app's private files dir.
        // For example, a files dir of X gives savePath X + "/CCD/.ccd".
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ApplicationApp.savePath = Environment.getExternalStorageDirectory().getPath() + ApplicationApp.dirPath;
        } else {
            ApplicationApp.savePath = context.getFilesDir().getPath() + ApplicationApp.dirPath;
        }
        // mkdirs also creates missing parents, so each call below only adds what is absent. Its
        // result is not checked, so a failed creation goes unnoticed here.
        File file = new File(ApplicationApp.savePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(ApplicationApp.savePath + "/img/");
        if (!file.exists())
            file.mkdirs();

        file = new File(ApplicationApp.savePath + "/img/imgcache/");
        if (!file.exists())
            file.mkdirs();

        file = new File(ApplicationApp.savePath + "/webcache/");
        if (!file.exists())
            file.mkdirs();

        file = new File(ApplicationApp.savePath + "/img/write/");
        if (!file.exists())
            file.mkdirs();

        // Nested paths such as img/style/tuya and style/face/upload are created together with
        // their parents in one mkdirs call.
        file = new File(ApplicationApp.savePath + "/img/style/tuya/");
        if (!file.exists())
            file.mkdirs();

        file = new File(ApplicationApp.savePath + "/voice/");
        if (!file.exists())
            file.mkdirs();

        file = new File(ApplicationApp.savePath + "/files/");
        if (!file.exists())
            file.mkdirs();

        file = new File(ApplicationApp.savePath + "/style/face/");
        if (!file.exists())
            file.mkdirs();

        file = new File(ApplicationApp.savePath + "/style/face/upload/");
        if (!file.exists())
            file.mkdirs();

        file = new File(ApplicationApp.savePath + "/other/");
        if (!file.exists())
            file.mkdirs();
    }
}
