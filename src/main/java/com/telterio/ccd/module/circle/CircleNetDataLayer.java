/*
 * Builds form-style request bodies for the circle endpoints and posts each to ApplicationApp.ipAdd
 * plus an /api/app/v0 path through HttpHelper.get_Https_Post, returning the raw response string
 * unparsed. Each method is a static wrapper with no state; callers parse the JSON themselves, as
 * CircleMsgActivity does with topicNewsList. Only topicPost and commentPost URL-encode values, and
 * every other parameter is inserted as given, so it must not contain '&' or '='.
 */
package com.telterio.ccd.module.circle;

import android.util.Log;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.helper.HttpHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CircleNetDataLayer {

    public static String topicList(String curtid, String authorid, String area, int page) {
        // Logs the full body at error level under "tag" before posting.
        String write_data = "curtid=" + curtid + "&authorid=" + authorid + "&area=" + area + "&page=" + page;
        Log.e("tag", "topicList=" + write_data);

        String value_result = HttpHelper.get_Https_Post(ApplicationApp.ipAdd + "/api/app/v0/topicList", write_data);
        return value_result;
    }

    /**
     * page is a String here and inserted as is, unlike the int page of topicList and
     * topicReportList.
     */
    public static String topicAgreeList(String tid, String page) {
        String write_data = "tid=" + tid + "&page=" + page;

        String value_result = HttpHelper.get_Https_Post(ApplicationApp.ipAdd + "/api/app/v0/topicAgreeList", write_data);
        return value_result;
    }

    public static String topicCommentList(String tid, String page) {
        String write_data = "tid=" + tid + "&page=" + page;

        String value_result = HttpHelper.get_Https_Post(ApplicationApp.ipAdd + "/api/app/v0/topicCommentList", write_data);
        return value_result;
    }

    /**
     * private_t and area are inserted without encoding.
     */
    public static String topicPost(String text, String ext, String private_t, String area) throws UnsupportedEncodingException {
        // Free text and ext are encoded as form values, so characters such as '&' stay in the post.
        String write_data = "text=" + URLEncoder.encode(text, "UTF-8") + "&ext=" + URLEncoder.encode(ext, "UTF-8")
                + "&private=" + private_t + "&area=" + area;

        String value_result = HttpHelper.get_Https_Post(ApplicationApp.ipAdd + "/api/app/v0/topicPost", write_data);
        return value_result;
    }

    /**
     * The id is an int here, but a String in topicDelete and agreeDelete.
     */
    public static String agreePost(int tid) {
        String write_data = "tid=" + tid;

        String value_result = HttpHelper.get_Https_Post(ApplicationApp.ipAdd + "/api/app/v0/agreePost", write_data);
        return value_result;
    }

    public static String commentPost(String tid, String parent_id, String ratee_user_id, String content) throws UnsupportedEncodingException {
        // Comment content is encoded as a form value, as in topicPost.
        String write_data = "tid=" + tid + "&parent_id=" + parent_id + "&ratee_user_id=" + ratee_user_id + "&content="
                + URLEncoder.encode(content, "UTF-8");

        String value_result = HttpHelper.get_Https_Post(ApplicationApp.ipAdd + "/api/app/v0/commentPost", write_data);
        return value_result;
    }

    /**
     * Sends only tid; agreeDelete and reportPost use the same one-field body, and commentDelete
     * sends comment_id instead.
     */
    public static String topicDelete(String tid) {
        String write_data = "tid=" + tid;

        String value_result = HttpHelper.get_Https_Post(ApplicationApp.ipAdd + "/api/app/v0/topicDelete", write_data);
        return value_result;
    }

    public static String agreeDelete(String tid) {
        String write_data = "tid=" + tid;

        String value_result = HttpHelper.get_Https_Post(ApplicationApp.ipAdd + "/api/app/v0/agreeDelete", write_data);
        return value_result;
    }

    public static String commentDelete(String comment_id) {
        String write_data = "comment_id=" + comment_id;

        String value_result = HttpHelper.get_Https_Post(ApplicationApp.ipAdd + "/api/app/v0/commentDelete", write_data);
        return value_result;
    }

    public static String reportPost(String tid) {
        String write_data = "tid=" + tid;

        String value_result = HttpHelper.get_Https_Post(ApplicationApp.ipAdd + "/api/app/v0/reportPost", write_data);
        return value_result;
    }

    public static String topicReportList(String tid, int page) {
        String write_data = "tid=" + tid + "&page=" + page;

        String value_result = HttpHelper.get_Https_Post(ApplicationApp.ipAdd + "/api/app/v0/topicReportList", write_data);
        return value_result;
    }

    //获取帖子被阅读数量
    public static String topicReadCount() {
        // The empty body still goes through the same POST call.
        String write_data = "";

        String value_result = HttpHelper.get_Https_Post(ApplicationApp.ipAdd + "/api/app/v0/topicReadCount", write_data);
        return value_result;
    }

    //获取通知列表
    public static String topicNewsList(int limit, int page) {
        // limit is the page size; e.g. limit 20 and page 2 give the body "limit=20&page=2", and
        // CircleMsgActivity treats fewer than 20 returned rows as the last page.
        String write_data = "limit=" + limit + "&page=" + page;

        String value_result = HttpHelper.get_Https_Post(ApplicationApp.ipAdd + "/api/app/v0/topicNewsList", write_data);
        return value_result;
    }
}
