/*
 * Wraps each backend endpoint of the app in a static method that builds a request body, sends it
 * through HttpHelper (or, for the image upload, a direct Apache HttpClient post) and hands the raw
 * response text back to the caller unparsed. The early methods send form-encoded strings, or plain
 * GETs, to the /api/app paths of ApplicationApp.ipAdd. The later methods send JSON objects to
 * /api/<name> paths, each object carrying the token read from ApplicationApp.staticToken. All
 * shared state lives in ApplicationApp statics (ipAdd, imgIpAdd, staticToken, imgStaticToken,
 * userId, ishuawei), read at call time, so they must be set before a call and a change takes
 * effect on the next call. Each method returns the reply as its result rather than through a
 * callback, so the caller waits on the network.
 */
package com.telterio.ccd.helper;

import android.content.Context;
import android.util.Log;

import com.telterio.ccd.ApplicationApp;
import com.elbefen.mynciclib.lib.DLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields of its own and every member is static, so calls made from different threads
 * share only the ApplicationApp values they read.
 */
public class NetDataLayer {

    /**
     * Values are joined into the form body exactly as given, so a value holding '&' or '=' would
     * add or split fields; callers must pass plain values. Example: tel 138 and type 1 give
     * clientapp=android&tel=138&type=1&password=...&verify_code=...&openid=..., and a null
     * argument is appended as the four letters null.
     */
    public static String http_login(String tel, String type, String password, String verify_code, String openid) {
        DLog.e("tag", "http_login");

        String write_data = "clientapp=android&tel=" + tel + "&type=" + type +
                "&password=" + password + "&verify_code=" + verify_code + "&openid=" + openid;

        // Only tel and type reach this log line; password, verify_code and openid stay out of it.
        Log.e("tag", "http_login=tel=" + tel + "&type=" + type);

        // get_Https_Post receives the full URL and the form string, and its return value goes
        // straight back to the caller, who must parse it.
        return HttpHelper.get_Https_Post(ApplicationApp.ipAdd + "/api/app/v0/login", write_data);
    }

    //体验账号登录
    public static String http_login_experience( String type) {
        DLog.e("tag", "http_login");

        // The guest login sends only the client tag and the type, with no credentials, and targets
        // the preview path rather than the v0 login path used by http_login.
        String write_data = "clientapp=android&type=" + type;

        return HttpHelper.get_Https_Post(ApplicationApp.ipAdd + "/api/app/preview/v0/login", write_data);
    }
    ///logout 不需要参数
    public static String http_loginout(String token) {
        String write_data = "clientapp=android";

        Log.e("tag", "http_loginout=" + write_data);

        // Unlike login, logout goes out through get_Https_Get with no request body.
        return HttpHelper.get_Https_Get(ApplicationApp.ipAdd + "/api/app/v0/logout");
    }

    /**
     * UnsupportedEncodingException from URLEncoder.encode is declared rather than caught, so the
     * caller must handle it. UTF-8 is a charset every Java platform must support, so it is not
     * expected in practice. Example: content a&b=c is sent as content=a%26b%3Dc.
     */
    public static String http_advice(String content) throws UnsupportedEncodingException {
        DLog.e("tag", "http_advice");

        // The content is user text, encoded as a form value so that '&' and '=' stay in it.
        String write_data = "clientapp=android&content=" + URLEncoder.encode(content, "UTF-8");

        Log.e("tag", "http_advice=" + write_data);

        // Feedback is posted to the v0 feedback path with only the client tag and the encoded
        // content.
        return HttpHelper.get_Https_Post(ApplicationApp.ipAdd + "/api/app/v0/feedback", write_data);
    }
    //找回密码
    public static String http_findpwd(String phone, String code, String newpassword) {
        // Phone, code and new password are appended as given, in that order, with no encoding.
        String write_data = "clientapp=android&tel=" + phone + "&verify_code=" + code + "&password=" + newpassword;
        // Password reset goes out as a PUT rather than a POST, through get_Https_Put.
        return HttpHelper.get_Https_Put(ApplicationApp.ipAdd + "/api/app/v0/password", write_data);
    }

    /**
     * Unlike its form-encoded neighbours, this call builds JSON, so tel and verify_code are
     * escaped by toString whatever characters they hold.
     */
    public static String http_checksmscode(String tel, String verify_code) {
        JSONObject jsonObject = new JSONObject();
        // The try covers only the two put calls, so the request below is still sent if building
        // fails, carrying whatever keys were added before the failure.
        try {
            jsonObject.put("tel", tel);
            jsonObject.put("verify_code", verify_code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This post sits outside the try, so any exception it throws is not caught here and
        // reaches the caller.
        return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/app/v0/check_verify_code", jsonObject.toString());
    }

    //绑定微信
    public static String http_bind_WeChat(String openid, String unionid, String headimgurl, String sex) {
        // The WeChat profile fields are appended unencoded, as in http_login, so headimgurl is
        // passed through exactly as the caller supplies it.
        String write_data = "clientapp=android&openid=" + openid + "&unionid=" + unionid + "&headimgurl=" + headimgurl + "&sex=" + sex;
        Log.e("tag", "http_module=" + write_data);

        return HttpHelper.get_Https_Post(ApplicationApp.ipAdd + "/api/app/v0/wx", write_data);
    }

    //更新推送的设备token或者regid
    public static String http_update_regid(String regid, String device_token) {
        // ishuawei picks which identifier is sent. When it is true, regid is blanked and
        // device_token kept; otherwise device_token is blanked. At most one field therefore
        // carries a value. Example: regid r1, device_token t1 and ishuawei false give
        // regid=r1&device_token=&client=2.
        if (ApplicationApp.ishuawei) {
            regid = "";
        } else {
            device_token = "";
        }
        // client=2 is a fixed field sent with every update, and this body has no clientapp field,
        // unlike the login calls.
        String write_data = "regid=" + regid + "&device_token=" + device_token + "&client=2";
        Log.e("更新推送regid或token", write_data + HttpHelper.get_Https_Put(ApplicationApp.ipAdd + "/api/app/v0/xmpush", write_data));
        // The update is sent as a PUT to the same xmpush path that http_get_msg_list reads with a
        // GET.
        return HttpHelper.get_Https_Put(ApplicationApp.ipAdd + "/api/app/v0/xmpush", write_data);
    }

    //获取推送消息列表
    public static String http_get_msg_list(String id) {
        // A null or empty id falls back to 0, so the query never ends in an empty id=. Example:
        // null gives /api/app/v0/xmpush?id=0, while abc gives ?id=abc, appended unencoded.
        if (id == null || id.isEmpty()) {
            id = "0";
        }
        String write_data = "?id=" + id;
        return HttpHelper.get_Https_Get(ApplicationApp.ipAdd + "/api/app/v0/xmpush" + write_data);
    }

    //获取首页视频URL
    public static String http_video_url() {
        // Startup data comes from the v1 path, while the neighbouring calls use v0; the method
        // takes no arguments.
        return HttpHelper.get_Https_Get(ApplicationApp.ipAdd + "/api/app/v1/startup");
    }

    //获取签退地址
    public static String http_sign_dealer() {
        // Takes no arguments and adds nothing to the URL; the response text is returned as the
        // server sent it through get_Https_Get.
        return HttpHelper.get_Https_Get(ApplicationApp.ipAdd + "/api/app/v0/sign_dealer");
    }

    /**
     * -------------------第二批接口------------------
     */
    public static String http_getDescCarFlow() {
        // From here on, each call builds a fresh JSONObject holding the token and any arguments.
        // It posts the object's text with get_Https_Post_JSON to /api/<name> on ipAdd, without the
        // /app/v0 prefix of the methods above.
        DLog.e("tag", "http_getDescCarFlow");
        try {
            JSONObject data = new JSONObject();
            // JSONObject.put with a null value removes the key, so if staticToken is null the body
            // goes out as {} instead of failing.
            data.put("token", ApplicationApp.staticToken);

            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getDescCarFlow", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception was caught and printed; the empty string is how the
        // failure reaches callers, who must test for it before parsing.
        return "";
    }

    /**
     * Same shape as http_getDescCarFlow, with only the endpoint name changed; the Desc calls that
     * follow repeat it.
     */
    public static String http_getDescEnrollKnow() {
        DLog.e("tag", "http_getDescEnrollKnow");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);

            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getDescEnrollKnow", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Token only; the reply text is returned unparsed, as in the other Desc calls.
     */
    public static String http_getDescCostExplain() {
        DLog.e("tag", "http_getDescCostExplain");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);

            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getDescCostExplain", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Token only, posted to getDescLaws.
     */
    public static String http_getDescLaws() {
        DLog.e("tag", "http_getDescLaws");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);

            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getDescLaws", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Token only, posted to getDescPhysical.
     */
    public static String http_getDescPhysical() {
        DLog.e("tag", "http_getDescPhysical");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);

            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getDescPhysical", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Adds phone as a string beside the token; a null phone is dropped from the object by put,
     * leaving only the token.
     */
    public static String http_sendCode(String phone) {
        DLog.e("tag", "http_sendCode");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("phone", phone);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/sendCode", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Paged list request, with page and size put as JSON numbers and words as the search text.
     * Example: page 1, size 10 and words abc produce an object with "size":10, "page":1 and
     * "words":"abc" besides the token.
     */
    public static String http_getPageDSBasic(int page, int size, String words) {
        DLog.e("tag", "http_getPageDSBasic");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("size", size);
            data.put("page", page);
            // Passing null for words omits the key entirely, while an empty string sends
            // "words":"", so the two are not the same request.
            data.put("words", words);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getPageDSBasic", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Fetches one record by infoId. Here infoId is a String, so it goes out quoted, as in
     * "infoId":"12"; several detail calls below take an int and send it unquoted.
     */
    public static String http_getDSBasic(String infoId) {
        DLog.e("tag", "http_getDSBasic");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("infoId", infoId);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getDSBasic", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取教练社会化评价
    public static String http_getPageDSRecords(int relateId, int page, int size, String words) {
        // Paged list keyed by relateId, with the same page, size and words fields as
        // http_getPageDSBasic.
        DLog.e("tag", "http_getPageDSRecords");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            // relateId is an int here and becomes a JSON number. The environment, place, activity
            // and video lists take it as a String, so the same id 5 is sent as 5 here and as "5"
            // there.
            data.put("relateId", relateId);
            data.put("size", size);
            data.put("page", page);
            data.put("words", words);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getPageDSRecords", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取教练社会化评价单个详细信息
    public static String http_getDSRecords(int infoId) {
        // The int infoId is sent as a JSON number, as in "infoId":12.
        DLog.e("tag", "http_getDSRecords");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("infoId", infoId);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getDSRecords", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取训练场 环境
    public static String http_getPageDSEnvironment(String relateId, int page, int size, String words) {
        // relateId is a String in this list, so it is quoted in the body, unlike the int relateId
        // of http_getPageDSRecords.
        DLog.e("tag", "http_getPageDSEnvironment");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("relateId", relateId);
            data.put("size", size);
            data.put("page", page);
            data.put("words", words);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getPageDSEnvironment", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取训练场环境 单个详细信息
    public static String http_getDSEnvironment(int infoId) {
        // Detail fetch by int infoId.
        DLog.e("tag", "http_getDSEnvironment");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("infoId", infoId);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getDSEnvironment", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取教练车
    public static String http_getPageDSBus(int relateId, int page, int size, String words) {
        // int relateId, sent as a number.
        DLog.e("tag", "http_getPageDSBus");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("relateId", relateId);
            data.put("size", size);
            data.put("page", page);
            data.put("words", words);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getPageDSBus", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取教练车 单个详细信息
    public static String http_getDSBus(String infoId) {
        // String infoId, sent quoted, unlike the int infoId of the other detail calls nearby.
        DLog.e("tag", "http_getDSBus");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("infoId", infoId);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getDSBus", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取教练社会荣誉
    public static String http_getPageDSGlory(int relateId, int page, int size, String words) {
        // int relateId with the usual page, size and words fields.
        DLog.e("tag", "http_getPageDSGlory");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("relateId", relateId);
            data.put("size", size);
            data.put("page", page);
            data.put("words", words);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getPageDSGlory", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取教练社会荣誉 单个详细信息
    public static String http_getDSGlory(int infoId) {
        // Detail fetch by int infoId.
        DLog.e("tag", "http_getDSGlory");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("infoId", infoId);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getDSGlory", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取挂网课表
    public static String http_getPageDSClass(int relateId, int page, int size, String words, String type) {
        // Paged list like the others, plus a type field.
        DLog.e("tag", "http_getPageDSClass");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("relateId", relateId);
            data.put("size", size);
            data.put("page", page);
            data.put("words", words);
            // type is a String and, like words, is dropped from the object when null.
            data.put("type", type);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getPageDSClass", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取挂网课表 单个详细信息
    public static String http_getDSClass(int infoId) {
        // Detail fetch by int infoId.
        DLog.e("tag", "http_getDSClass");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("infoId", infoId);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getDSClass", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取可练车地点
    public static String http_getPageDSPlace(String relateId, int page, int size, String words) {
        // relateId is a String here and goes out quoted.
        DLog.e("tag", "http_getPageDSPlace");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("relateId", relateId);
            data.put("size", size);
            data.put("page", page);
            data.put("words", words);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getPageDSPlace", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取可练车地点 单个详细信息
    public static String http_getDSPlace(int infoId) {
        // Detail fetch by int infoId.
        DLog.e("tag", "http_getDSPlace");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("infoId", infoId);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getDSPlace", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取练车路线
    public static String http_getPageDSAddress(int relateId, int page, int size, String words) {
        // int relateId with the usual paging fields.
        DLog.e("tag", "http_getPageDSAddress");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("relateId", relateId);
            data.put("size", size);
            data.put("page", page);
            data.put("words", words);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getPageDSAddress", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取练车路线 单个详细信息
    public static String http_getDSAddress(int infoId) {
        // Detail fetch by int infoId.
        DLog.e("tag", "http_getDSAddress");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("infoId", infoId);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getDSAddress", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    //获取教练信息
    public static String http_getPageCoachInfo(int relateId, int page, int size, String words) {
        // int relateId with the usual paging fields.
        DLog.e("tag", "http_getPageCoachInfo");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("relateId", relateId);
            data.put("size", size);
            data.put("page", page);
            data.put("words", words);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getPageCoachInfo", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取教练信息 单个详细信息
    public static String http_getCoachInfo(String infoId) {
        // String infoId, sent quoted.
        DLog.e("tag", "http_getCoachInfo");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("infoId", infoId);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getCoachInfo", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取系统公告
    public static String http_getPageNotice(String type, int page, int size, String words) {
        // Keyed by a String type rather than a relateId, and otherwise paged like the other lists.
        DLog.e("tag", "http_getPageNotice");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("type", type);
            data.put("size", size);
            data.put("page", page);
            data.put("words", words);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getPageNotice", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取 系统公告 单个详细信息
    public static String http_getNotice(int infoId) {
        // Detail fetch by int infoId.
        DLog.e("tag", "http_getNotice");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("infoId", infoId);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getNotice", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取招生公告
    public static String http_getPageNotice_ERP(int relateId, String type, int page, int size, String words) {
        // Carries both an int relateId and a String type, so it combines the keys of the school
        // lists and the notice list.
        DLog.e("tag", "http_getPageNotice_ERP");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("relateId", relateId);
            data.put("type", type);
            data.put("size", size);
            data.put("page", page);
            data.put("words", words);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getPageNotice_ERP", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取 招生公告 单个详细信息
    public static String http_getNotice_ERP(int infoId) {
        // Detail fetch by int infoId.
        DLog.e("tag", "http_getNotice_ERP");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("infoId", infoId);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getNotice_ERP", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取意见建议类型
    public static String http_getAdviseList() {
        // Token only.
        DLog.e("tag", "http_getAdviseList");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getAdviseList", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //登录
    public static String http_studentLogin(String userName, String passwd) {
        // Sends userName and passwd in the JSON body with the token. Unlike http_login, this login
        // posts JSON to /api/studentLogin on the non-v0 path.
        DLog.e("tag", "http_studentLogin");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("userName", userName);
            data.put("passwd", passwd);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/studentLogin", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //注册
    public static String http_studentRegister(String userName, String passwd) {
        // Same two fields as http_studentLogin, posted to the register endpoint instead.
        DLog.e("tag", "http_studentRegister");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("userName", userName);
            data.put("passwd", passwd);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/studentRegister", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //注册 补全个人信息
    public static String http_studentRegisterPerfect(String sid, String name, int sex, int age, String idsNumber, String address) {
        // Only sid, name, idsNumber and address are put into the body, beside the token.
        DLog.e("tag", "http_studentRegisterPerfect");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("sid", sid);
            // name must not be null: isEmpty on null throws a NullPointerException, which the
            // catch below turns into an empty result with no request sent. An empty name is simply
            // left out of the body.
            if (!name.isEmpty())
                data.put("name", name);
            // The same rule holds for idsNumber: an empty value is omitted, and a null one ends
            // the call with an empty result.
            if (!idsNumber.isEmpty())
                data.put("idsNumber", idsNumber);
            // address alone is checked for null, so null and empty both just leave the key out.
            if (address != null && !address.isEmpty())
                data.put("address", address);

            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/studentRegisterPerfect", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    //短信登录
    public static String http_studentLogin_Code(String phone, String code) {
        // SMS login sends phone and code as strings beside the token.
        DLog.e("tag", "http_studentLogin_Code");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("phone", phone);
            data.put("code", code);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/studentLogin_Code", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取缴费方式配置
    public static String http_getSaleConfig(String relateId) {
        // String relateId, sent quoted.
        DLog.e("tag", "http_getSaleConfig");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("relateId", relateId);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getSaleConfig", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //活动列表
    public static String http_getPageCampusActivity(String relateId, int page, int size, String words) {
        // String relateId with the usual page, size and words fields.
        DLog.e("tag", "http_getPageCampusActivity");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("relateId", relateId);
            data.put("size", size);
            data.put("page", page);
            data.put("words", words);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getPageCampusActivity", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //活动详细信息
    public static String http_getCampusActivity(String infoId) {
        // String infoId, sent quoted.
        DLog.e("tag", "http_getCampusActivity");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("infoId", infoId);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getCampusActivity", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //app升级
    public static String http_getAPPVersion(int serial) {
        // serial is the only argument and goes out as a JSON number beside the token.
        DLog.e("tag", "http_getCampusActivity");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("serial", serial);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getAPPVersion", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //建议说明
    public static String http_getAdviseDesc() {
        // Token only.
        DLog.e("tag", "http_getAdviseDesc");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getAdviseDesc", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取驾校意见建议列表
    public static String http_getDSAdviseList(String relateId) {
        // String relateId, sent quoted.
        DLog.e("tag", "http_getDSAdviseList");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("relateId", relateId);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getDSAdviseList", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Posts one local file as a multipart form to imgIpAdd/receiveFile and returns the response
     * body, or an empty string if any step throws. uploadProgress may be null, in which case no
     * progress is reported.
     */
    public static String upload_file_img(Context context, String localPath, Upload_Progress uploadProgress) {
        try {

            // A new client is made for each upload, so no connections are reused between calls.
            HttpClient httpClient = new DefaultHttpClient();

            HttpContext httpContext = new BasicHttpContext();

            // Uploads go to imgIpAdd, a separate base address from the ipAdd used by every other
            // method.
            HttpPost httpPost = new HttpPost(ApplicationApp.imgIpAdd + "/receiveFile");
            // The inner try covers the file, the entity and the request. Its catch prints and then
            // falls through to the final return, so a failed upload and a thrown exception look
            // the same to the caller.
            try {
                final File file = new File(localPath);

                // The entity reports bytes through this callback while the HTTP client writes the
                // body, so uploadProgress is called on the uploading thread, not the UI thread.
                CustomMultipartEntity multipartContent = new CustomMultipartEntity(
                        new CustomMultipartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                                if (uploadProgress != null) {
                                    // num is treated as bytes sent so far and divided by the file
                                    // size as a double, since integer division would give 0 until
                                    // the last byte. Example: 512 of 2048 bytes gives 0.25 × 100 =
                                    // 25.
                                    int pro = (int) (((double) num / file.length()) * 100);

                                    // Anything computed above 100 is reported as 99, so 100
                                    // appears only when num equals the length exactly. Example:
                                    // 2100 of 2048 gives 102, shown as 99. A missing file has
                                    // length 0, so any num above 0 divides to infinity, casts to
                                    // Integer.MAX_VALUE and also shows 99, while num 0 gives NaN,
                                    // which casts to 0.
                                    if (pro > 100) {
                                        pro = 99;
                                    }

                                    uploadProgress.Progress(pro);
                                }
                            }
                        }
                );

                //把文件转换成流对象FileBody
                DLog.e("filename", "filename=" + file.getName());
                // The parts are SIGN carrying imgStaticToken, filePath carrying the file content
                // and fileName carrying the bare name without directories; these part names are
                // the keys the server sees.
                multipartContent.addPart("SIGN", new StringBody(ApplicationApp.imgStaticToken));
                // FileBody opens the file only when the entity is written during execute, so a
                // missing localPath fails there, inside the inner try, not here.
                multipartContent.addPart("filePath", new FileBody(file));
                multipartContent.addPart("fileName", new StringBody(file.getName()));
                httpPost.setEntity(multipartContent);

                // execute blocks until the server replies. On Android, a call from the main thread
                // throws NetworkOnMainThreadException, which the inner catch turns into an empty
                // result, so this method must run on a worker thread.
                HttpResponse response = httpClient.execute(httpPost, httpContext);

                // The body is returned whatever the HTTP status code, so an error page also comes
                // back as a non-empty string. EntityUtils.toString uses the entity's declared
                // charset and falls back to ISO-8859-1 when none is given.
                return EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    //添加学员报名
    public static String http_addStudentEnroll(String relateId, String stuId, String businessType, String trainType, String coachId, String classId,
                                               String oldAuthDriver, String oldDriverNumber, String oldFirstDay, String remark, String spbillCreateIP) {
        // All eleven arguments go in as JSON strings beside the token, so businessType is sent
        // quoted, as in "0". A null argument, such as an unused transfer field, is dropped from
        // the object rather than sent as null.
        DLog.e("tag", "http_addStudentEnroll");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("relateId", relateId);//报名驾校id
            data.put("stuId", stuId);//学员id
            data.put("businessType", businessType);//类别 0:新步学  1:转教
            data.put("trainType", trainType);//车型
            data.put("coachId", coachId);//教练
            data.put("classId", classId);//班型
            data.put("oldAuthDriver", oldAuthDriver);//转教驾校
            data.put("oldDriverNumber", oldDriverNumber);//原驾驶证编号
            data.put("oldFirstDay", oldFirstDay);//原驾驶证初领时间
            data.put("remark", remark);//备注
            data.put("spbillCreateIP", spbillCreateIP);//缴费ip
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/addStudentEnroll", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取训练车型
    public static String http_getAllCarType() {
        // Token only.
        DLog.e("tag", "http_getAllCarType");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getAllCarType", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取报名记录列表
    public static String http_getStudentEnrollList(String stuId) {
        // String stuId, sent quoted.
        DLog.e("tag", "http_getStudentEnrollList");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("stuId", stuId);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getStudentEnrollList", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //报名缴费
    public static String http_payStudentEnroll(String sid, String spbillCreateIP) {
        // sid and spbillCreateIP go in as strings with the token, and the reply is handed back
        // unparsed.
        DLog.e("tag", "http_getStudentEnrollList");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("sid", sid);
            data.put("spbillCreateIP", spbillCreateIP);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/payStudentEnroll", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取动态类型列表
    public static String http_getCircleType() {
        // Token only.
        DLog.e("tag", "http_getCircleType");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getCircleType", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取动态列表
    public static String http_getPageCircleMessage(String type, int page, int size, String words) {
        // Keyed by a String type, with the usual page, size and words fields.
        DLog.e("tag", "http_getPageCircleMessage");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("type", type);
            data.put("size", size);
            data.put("page", page);
            data.put("words", words);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getPageCircleMessage", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取动态详细信息
    public static String http_getCircleMessage(String sid) {
        // Detail fetch by String sid.
        DLog.e("tag", "http_getCircleMessage");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("sid", sid);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getCircleMessage", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取动态评论列表
    public static String http_getPageCircleComment(String circleId, int page, int size, String words) {
        // Comments are paged per circleId, with the same paging fields as the other lists.
        DLog.e("tag", "http_getPageCircleComment");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("circleId", circleId);
            data.put("size", size);
            data.put("page", page);
            data.put("words", words);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getPageCircleComment", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //上传一条动态内容
    public static String http_saveCircleMessage(String typeId, String stuId, String title, String content, JSONArray pictureList) {
        // Builds a post with typeId, stuId, title, content and pictures.
        DLog.e("tag", "http_saveCircleMessage");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("typeId", typeId);
            data.put("stuId", stuId);
            data.put("title", title);
            data.put("content", content);
            // pictureList is put as a JSONArray, so it nests as a real array in the body rather
            // than as a quoted string; a null list drops the key.
            data.put("pictureList", pictureList);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/saveCircleMessage", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //上传一条评论
    public static String http_saveCircleComment(String circleId, String stuId, String content, String commentId, String commentStuId) {
        // Builds one comment with circleId, stuId and content.
        DLog.e("tag", "http_saveCircleComment");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("circleId", circleId);
            data.put("stuId", stuId);
            data.put("content", content);
            // commentId and commentStuId are plain strings; passing null for either leaves that
            // key out of the body.
            data.put("commentId", commentId);
            data.put("commentStuId", commentStuId);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/saveCircleComment", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //查询微信支付
    public static String http_getWXPayStatus(String orderNumber) {
        // String orderNumber, sent quoted with the token.
        DLog.e("tag", "http_getWXPayStatus");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("orderNumber", orderNumber);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getWXPayStatus", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取驾校webApp动态地址
    public static String http_getSchool_H5_Url(String relateId) {
        // String relateId, sent quoted.
        DLog.e("tag", "http_getSchool_H5_Url");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("relateId", relateId);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getSchool_H5_Url", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取二科视频列表
    public static String http_getVideoProjectTwoList(String relateId, int page, int size, String words) {
        // Despite the method name, the request goes to /api/getPageSubjectTwo; the path is what
        // the server sees.
        DLog.e("tag", "http_getVideoProjectTwoList");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("relateId", relateId);
            data.put("size", size);
            data.put("page", page);
            data.put("words", words);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getPageSubjectTwo", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取二科视频详细信息
    public static String http_getVideoSubjectTwo(String infoId) {
        // Detail call posted to /api/getSubjectTwo.
        DLog.e("tag", "http_getVideoSubjectTwo");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("infoId", infoId);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getSubjectTwo", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取三科视频列表
    public static String http_getVideoProjectThreeList(String relateId, int page, int size, String words) {
        // Posts to /api/getPageSubjectThree with String relateId and the usual paging fields.
        DLog.e("tag", "http_getVideoProjectThreeList");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("relateId", relateId);
            data.put("size", size);
            data.put("page", page);
            data.put("words", words);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getPageSubjectThree", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取三科视频详细信息
    public static String http_getVideoSubjectThree(String infoId) {
        // Detail call posted to /api/getSubjectThree.
        DLog.e("tag", "http_getVideoSubjectThree");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("infoId", infoId);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getSubjectThree", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //忘记密码
    public static String http_studentPwd(String stuId, String phone, String code, String passwd) {
        // stuId, phone, code and the new passwd travel together in one JSON body with the token.
        DLog.e("tag", "http_getVideoSubjectThree");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("stuId", stuId);
            data.put("phone", phone);
            data.put("code", code);
            data.put("passwd", passwd);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/studentPwd", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String http_studentLogo(String stuId, String logo) {
        // logo is sent as a string beside stuId.
        DLog.e("tag", "http_getVideoSubjectThree");
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("stuId", stuId);
            data.put("logo", logo);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/studentLogo", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取文件存储系统路径
    public static String http_getFileSysUrl() {
        // Posts to /api/getFilePath; the method name differs from the path.
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getFilePath", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取用户注册数和平台注册数
    public static String http_getCountRegister() {
        // userId comes from ApplicationApp.userId rather than from an argument, so it is read at
        // call time and must be set before this call.
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("userId", ApplicationApp.userId);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getCountRegister", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取分享标签
    public static String http_getShareTag() {
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getShareTag", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取设备所属机构以及坐标位置
    public static String http_getBusLocation(String deviceID) {
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("deviceID", deviceID);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getBusLocation", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //实时查询车辆是否可用
    public static String http_getCarChargeStatus(String carId) {
        // The student id is taken from ApplicationApp.userId and sent under the key stuId, not
        // passed in by the caller.
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("carId", carId);
            data.put("stuId", ApplicationApp.userId);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getCarChargeStatus", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //充电
    public static String http_postCarCharge(String carId, String spbillCreateIP) {
        // carId and spbillCreateIP come from the caller, while stuId again comes from
        // ApplicationApp.userId.
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("carId", carId);
            data.put("spbillCreateIP", spbillCreateIP);
            data.put("stuId", ApplicationApp.userId);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/postCarCharge", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //查询充电支付状态
    public static String http_getCarChargePayStatus(String orderNumber) {
        // Status lookup by orderNumber, also tagged with ApplicationApp.userId as stuId.
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("orderNumber", orderNumber);
            data.put("stuId", ApplicationApp.userId);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getCarChargePayStatus", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //删除社区动态
    public static String http_delCircleMessage(String sid) {
        // Deletes by String sid.
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("sid", sid);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/delCircleMessage", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //删除社区评论
    public static String http_delCircleComment(String sid) {
        // Deletes by String sid, using the same body shape as http_delCircleMessage.
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("sid", sid);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/delCircleComment", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取点评标签
    public static String http_getCommentTags() {
        // Token only.
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getCommentTags", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //发表教练评价
    public static String http_saveCoachComment(String coachId, String stuId, String star, String tagIds) {
        // star and tagIds are strings, and tagIds is a single string rather than a JSONArray, so
        // several tags must already be joined by the caller.
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("coachId", coachId);
            data.put("stuId", stuId);
            data.put("star", star);
            data.put("tagIds", tagIds);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/saveCoachComment", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取教练点评列表
    public static String http_getPageCoachComment(String coachId, int page, int size, String words) {
        // Same paging fields as the other lists, keyed by coachId.
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("coachId", coachId);
            data.put("page", page);
            data.put("size", size);
            data.put("words", words);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getPageCoachComment", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //删除教练点评
    public static String http_delCoachComment(String infoId) {
        // Deletes by String infoId.
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("infoId", infoId);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/delCoachComment", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取学员消息数量
    public static String http_getMessageCount(String stuId) {
        // String stuId, sent quoted.
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("stuId", stuId);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getMessageCount", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取消息列表
    public static String http_getPageMessage(String stuId, int status, int page, int size, String words) {
        // status is an int and goes out as a JSON number next to the paging fields.
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("stuId", stuId);
            data.put("status", status);
            data.put("page", page);
            data.put("size", size);
            data.put("words", words);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/getPageMessage", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //读取消息
    public static String http_readMessage(String stuId, String infoId) {
        // Sends both stuId and infoId, as strings.
        try {
            JSONObject data = new JSONObject();
            data.put("token", ApplicationApp.staticToken);
            data.put("stuId", stuId);
            data.put("infoId", infoId);
            return HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/readMessage", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }



    /**
     * Callback for upload_file_img. Progress receives whole percentages cast from the byte ratio,
     * with anything computed above 100 reported as 99.
     */
    public interface Upload_Progress {
        public abstract void Progress(int pro);
    }
}
