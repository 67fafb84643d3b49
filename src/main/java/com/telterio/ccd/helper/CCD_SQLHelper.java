/*
 * Wraps one named SQLite database for chat and circle data: per-account message groups in
 * MsgGroupList, message rows in MsgContent, contacts in MsgUserInf, error reports in ErrorInf, and
 * the circletheme and circlefail tables that createTable builds. The group methods first read the
 * row matching groupid and the account, then update it in place or insert a new one, returning a
 * row id, 0 or -1 so callers can tell the cases apart. Most exceptions are caught and printed, so
 * failures come back as -1, null or an empty string rather than being thrown. Circle methods tag
 * rows with ApplicationApp.userId instead of a passed account.
 */
package com.telterio.ccd.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telterio.ccd.ApplicationApp;
import com.elbefen.mynciclib.lib.DLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCD_SQLHelper extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper when each instance is built; raising it makes the framework call
     * onUpgrade the next time an older file is opened. Because it is a mutable static, a change
     * only affects helpers constructed afterwards.
     */
    public static int DB_VERSION = 2;
    Context context;

    /**
     * name is the database file name, so helpers made with different names work on separate
     * databases; no cursor factory is used.
     */
    public CCD_SQLHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading only reruns the CREATE TABLE IF NOT EXISTS statements: tables already present
        // keep their rows and columns, and only missing tables are created.
        onCreate(db);
    }

    /**
     * Runs a raw select with no bound arguments; the caller owns the returned cursor and has to
     * close it.
     */
    public Cursor querySQL(String sql) {
        SQLiteDatabase db = getReadableDatabase();
        return db.rawQuery(sql, new String[]{});
    }

    public void execSQL(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql);
    }

    /**
     * As with SQLiteDatabase.update, a null where clause updates every row of the table.
     */
    public void updateSQL(String table, ContentValues initialValues, String where) {
        getWritableDatabase().update(table, initialValues, where, null);
    }

    public void updateSQL(String table, ContentValues initialValues, String where, String[] whereArg) {
        SQLiteDatabase db = getWritableDatabase();
        db.update(table, initialValues, where, whereArg);
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the insert.
     */
    public long insertSQL(String table, ContentValues initialValues) {
        return getWritableDatabase().insert(table, null, initialValues);
    }

    /**
     * Stores one diagnostic row in ErrorInf under the account name; any exception is printed and
     * dropped, so logging an error never throws to the caller.
     */
    public void insertError(String nettype, String devicetype, String versioncode, String exception, String other, String accountName) {
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put("user", accountName);
            initialValues.put("nettype", nettype);
            initialValues.put("devicetype", devicetype);
            initialValues.put("versioncode", versioncode);
            initialValues.put("exception", exception);
            initialValues.put("other", other);
            getWritableDatabase().insert("ErrorInf", null, initialValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新或者添加群组记录
     *
     * @return long groupListId
     */
    public long updateMsgGroupListAll(String accountName, String groupid,
                                      long uid, String user, String groupname, int peoplecount,
                                      long unreadid, String lastmsg, long lastmsgtime, int msgcount,
                                      int modify, int unreadcount, String userface, String other, boolean addUnread) {
        // Result: the id of the existing row when it is updated, the id of the new row when one is
        // inserted, or -1 if the insert fails or anything throws.
        long returnid = 0;
        try {
            Cursor cursor = getReadableDatabase().rawQuery("select id,msgcount,unreadcount from MsgGroupList where groupid=? and user=?",
                    new String[]{String.valueOf(groupid), String.valueOf(accountName)});
            // Update path: the counters grow from the stored values, not from the arguments.
            // Example: stored msgcount 4 and unreadcount 2 with addUnread true become 5 and 3;
            // with addUnread false, unreadcount stays 2. uid, username, peoplecount, modify and
            // other keep their stored values.
            if (cursor.moveToFirst()) {
                ContentValues initialValues = new ContentValues();
                initialValues.put("groupname", groupname);
                initialValues.put("unreadid", unreadid);
                initialValues.put("lastmsg", lastmsg);
                initialValues.put("lastmsgtime", lastmsgtime);
                initialValues.put("msgcount", cursor.getInt(cursor.getColumnIndex("msgcount")) + 1);
                if (addUnread) {
                    initialValues.put("unreadcount", cursor.getInt(cursor.getColumnIndex("unreadcount")) + 1);
                }
                initialValues.put("userface", userface);
                SQLiteDatabase db = getWritableDatabase();
                db.update("MsgGroupList",
                        initialValues, "groupid=? and user=?", new String[]{String.valueOf(groupid), String.valueOf(accountName)});
                returnid = cursor.getLong(cursor.getColumnIndex("id"));
            } else {
                // Insert path: a new group row starts with msgcount and unreadcount at 0.
                ContentValues initialValues = new ContentValues();
                initialValues.put("user", accountName);
                initialValues.put("groupid", groupid);
                initialValues.put("uid", uid);
                // The user parameter is the name, kept in username; "user" stays accountName so the
                // groupid/user lookup above finds this row next time.
                initialValues.put("username", user);
                initialValues.put("groupname", groupname);
                initialValues.put("peoplecount", peoplecount);
                initialValues.put("unreadid", unreadid);
                initialValues.put("lastmsg", lastmsg);
                initialValues.put("lastmsgtime", lastmsgtime);
                initialValues.put("msgcount", 0);
                initialValues.put("modify", modify);
                initialValues.put("unreadcount", 0);
                initialValues.put("userface", userface);
                initialValues.put("other", other);
                SQLiteDatabase db = getWritableDatabase();
                returnid = db.insert("MsgGroupList", null, initialValues);
            }

            // A negative id only comes from a failed insert at this point, so the group key and
            // last message are written to ErrorInf.
            if (returnid < 0) {
                insertError("", "", "", "groupid=" + groupid + " time=" + lastmsgtime + " lastmsg=" + lastmsg + " msgcount=" + msgcount, other, accountName);
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            returnid = -1;
        }
        return returnid;
    }


    /**
     * Reads unreadid from the first MsgGroupList row for this group and account; returns -1 when
     * there is no such row or the query throws.
     */
    public long getGroupUnreadId(String accountName, long groupid) {
        try {
            Cursor cursor = getReadableDatabase().rawQuery("select id,unreadid from MsgGroupList where groupid='" + groupid + "' and user=?",
                    new String[]{String.valueOf(accountName)});
            if (cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndex("unreadid"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Applies the same counter update as the update path of updateMsgGroupListAll, limited to
     * unreadid, lastmsg, lastmsgtime and the two counters, and it never inserts. Returns the row
     * id, 0 when no row exists for the group and account, or -1 on an exception.
     */
    public long updateMsgGroupList(String accountName, long groupid,
                                   long unreadid, String lastmsg, long lastmsgtime, boolean addUnread) {
        long returnid = 0L;
        try {
            Cursor cursor = getReadableDatabase().rawQuery("select id,msgcount,unreadcount from MsgGroupList where groupid='" + groupid + "' and user=?",
                    new String[]{String.valueOf(accountName)});
            if (cursor.moveToFirst()) {
                ContentValues initialValues = new ContentValues();
                initialValues.put("unreadid", unreadid);
                initialValues.put("lastmsg", lastmsg);
                initialValues.put("lastmsgtime", lastmsgtime);
                initialValues.put("msgcount", cursor.getInt(cursor.getColumnIndex("msgcount")) + 1);
                if (addUnread) {
                    initialValues.put("unreadcount", cursor.getInt(cursor.getColumnIndex("unreadcount")) + 1);
                }
                SQLiteDatabase db = getWritableDatabase();
                db.update("MsgGroupList",
                        initialValues, "groupid='" + groupid + "' and user=?", new String[]{String.valueOf(accountName)});
                returnid = cursor.getLong(cursor.getColumnIndex("id"));
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            returnid = -1L;
        }
        return returnid;
    }

    public long insertMsgGroupList(String accountName, String groupid,
                                   long uid, String username, String groupname, int peoplecount,
                                   long unreadid, String lastmsg, long lastmsgtime, int msgcount,
                                   int modify, int unreadcount, String userface, String other) {
        // Returns 0 when the group row already exists, since nothing is inserted then; otherwise
        // the new row id, or -1 on failure.
        long returnid = 0;
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("select id from MsgGroupList where groupid=? and user=?",
                    new String[]{String.valueOf(groupid), String.valueOf(accountName)});
            // As in updateMsgGroupListAll, the name is written to the username column, and "user"
            // keeps accountName.
            if (!cursor.moveToFirst()) {
                ContentValues initialValues = new ContentValues();
                initialValues.put("user", accountName);
                initialValues.put("groupid", groupid);
                initialValues.put("uid", uid);
                initialValues.put("username", username);
                initialValues.put("groupname", groupname);
                initialValues.put("peoplecount", peoplecount);
                initialValues.put("unreadid", unreadid);
                initialValues.put("lastmsg", lastmsg);
                initialValues.put("lastmsgtime", lastmsgtime);
                initialValues.put("msgcount", 0);
                initialValues.put("modify", modify);
                initialValues.put("unreadcount", 0);
                initialValues.put("userface", userface);
                initialValues.put("other", other);

                SQLiteDatabase db = getWritableDatabase();
                returnid = db.insert("MsgGroupList", null, initialValues);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            returnid = -1;
        }
        return returnid;
    }

    /**
     * Appends one message row with every field as given; returns the new row id, or -1 when the
     * insert fails or throws.
     */
    public long insertMsgContent(String user, long msgid, long groupid,
                                 long uid, String username, String faceurl, long time, String type, int sendtype,
                                 String header, String content, int isread, String other) {
        long returnid = 0;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put("user", user);
            initialValues.put("msgid", msgid);
            initialValues.put("groupid", groupid);
            initialValues.put("uid", uid);
            initialValues.put("username", username);
            initialValues.put("faceurl", faceurl);
            initialValues.put("time", time);
            initialValues.put("type", type);
            initialValues.put("sendtype", sendtype);
            initialValues.put("header", header);
            initialValues.put("content", content);
            initialValues.put("isread", isread);
            initialValues.put("other", other);
            SQLiteDatabase db = getWritableDatabase();
            returnid = db.insert("MsgContent", null, initialValues);
        } catch (Exception e) {
            e.printStackTrace();
            returnid = -1;
        }
        return returnid;
    }

    /**
     * Returns a cursor over the account's MsgUserInf rows sorted by letter, or null if groupid is
     * not a JSON array or the query throws. inORnot chooses between the users whose id is in the
     * array and those whose id is not.
     */
    public Cursor queryUser(String groupid, Boolean inORnot, String accountName) {
        String namesql = "";
        Cursor c = null;
        String[] args = new String[]{String.valueOf(accountName)};

        try {
            // No ids, or an empty JSON array, selects every user of the account.
            if (groupid == null || groupid.isEmpty() || groupid.equals("[]")) {
                namesql = "select * from MsgUserInf where user=? order by letter";
            } else {
                // Adds one placeholder per id, so the ids are bound rather than pasted into the
                // SQL. Example: groupid "[5,9]" gives args {accountName, "5", "9"} and hasString
                // "(?,?,", whose last comma is then cut to give " and id in (?,?)".
                String hasString = "(";
                JSONArray groupArray = new JSONArray(groupid);
                args = new String[groupArray.length() + 1];
                args[0] = String.valueOf(accountName);
                for (int i = 0; i < groupArray.length(); i++) {
                    hasString += "?,";
                    args[i + 1] = groupArray.getString(i);
                }
                if (inORnot) {
                    hasString = " and id in " + hasString.substring(0, hasString.length() - 1) + ")";
                    // The limit is the number of ids asked for, so no more rows than that come
                    // back.
                    namesql = "select * from MsgUserInf where user=? " + hasString + " order by letter limit " + groupArray.length();
                } else {
                    hasString = " and id not in " + hasString.substring(0, hasString.length() - 1) + ")";
                    namesql = "select * from MsgUserInf where user=? " + hasString + " order by letter";
                }
            }
            SQLiteDatabase db = getReadableDatabase();
            c = db.rawQuery(namesql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * With more than two members this returns "(N人)" followed by every name, comma separated. With
     * two or fewer it returns the names other than selfId, joined with no separator.
     */
    public String queryNameInId(String groupid, String accountName, long selfId) {
        StringBuilder sbBuilder = new StringBuilder();
        Cursor namec = queryUser(groupid, true, accountName);
        JSONArray groupArray = null;
        try {
            groupArray = new JSONArray(groupid);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        // Names come only from users found in MsgUserInf, so the count in brackets can be larger
        // than the number of names listed.
        if (groupArray.length() > 2) {
            sbBuilder.append("(" + groupArray.length() + "人)");
            while (namec.moveToNext()) {
                sbBuilder.append(namec.getString(namec.getColumnIndex("loginname")) + ",");
            }
        } else {
            while (namec.moveToNext()) {
                // The id column is compared as text with selfId, so the local user is left out of
                // two-person names.
                if (!namec.getString(namec.getColumnIndex("id")).equals("" + selfId)) {
                    sbBuilder.append(namec.getString(namec.getColumnIndex("loginname")));
                }
            }

        }
        namec.close();
        String shownamestr = sbBuilder.toString();
        // Drops the comma left after the last name in the group case.
        if (shownamestr != null && shownamestr.length() > 0) {
            if (shownamestr.endsWith(",")) {
                shownamestr = shownamestr.substring(0, shownamestr.length() - 1);
            }
        }
        return shownamestr;
    }

    /**
     * Description: 创建几个需要的数据库表
     *
     * @param db
     */
    public void createTable(SQLiteDatabase db) {
        //组图主题
        db.execSQL("CREATE TABLE IF NOT EXISTS circletheme("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "user varchar(32)," + "tid varchar(32)," + "content text,"
                + "other text)");
        //失败的朋友圈操作
        db.execSQL("CREATE TABLE IF NOT EXISTS circlefail("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "user varchar(32)," + "type varchar(32)," + "content text," + "failsendcount varchar(16)," + "other text," + "nickname varchar(64))");
    }


    /**
     * Replaces all circletheme rows with listdata. The delete runs on its own before the
     * transaction; the inserts then share one transaction because getWritableDatabase returns the
     * same open database, and a theme that fails to insert is skipped without stopping the rest.
     */
    public void insertCircle(List<JSONObject> listdata) {
        try {
            execSQL("delete from circletheme");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SQLiteDatabase db = getWritableDatabase();
        try {
            DLog.e("tag", "write circle data " + listdata.size());
            db.beginTransaction();
            for (int i = 0; i < listdata.size(); i++) {
                try {
                    insertCircleTheme(listdata.get(i));
                } catch (Exception ex2) {
                }
            }
            // The catch below also marks the transaction successful, so rows inserted before an
            // error are still committed.
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Stores the whole JSON object as text, with its integer id in tid and ApplicationApp.userId
     * as the owner; a missing or non-integer id makes getInt throw, and the method returns -1.
     */
    public long insertCircleTheme(JSONObject themeData) {
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put("user", ApplicationApp.userId);
            initialValues.put("tid", themeData.getInt("id"));
            initialValues.put("content", themeData.toString());
            initialValues.put("other", "");
            SQLiteDatabase db = getWritableDatabase();
            return db.insert("circletheme", null, initialValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1L;
    }

    /**
     * Records a circle action that failed to send. A cancelling action first looks for a pending
     * failed counterpart from the current user: quan_topic_del matches quan_topic_post by id, and
     * quan_unpraise and quan_comment_del match quan_praise and quan_comment_post by both id and
     * tid.
     */
    public long insertCircleFail(String type, JSONObject faildata) {
        try {
            String failsql = "";
            if (type.equals("quan_topic_del")) {
                failsql = "select * from circlefail where type='quan_topic_post' and user="
                        + ApplicationApp.userId;
                Cursor tc = querySQL(failsql);
                if (tc.moveToFirst()) {
                    do {
                        JSONObject jobject = new JSONObject(tc.getString(tc
                                .getColumnIndex("content")));
                        // A match means the two actions cancel out: the pending row is deleted,
                        // nothing new is stored, and -1 is returned. Example: a stored quan_praise
                        // {id:7, tid:3} followed by quan_unpraise {id:7, tid:3} leaves neither
                        // action in circlefail.
                        if (faildata.getInt("id") == jobject.getInt("id")) {
                            int tid = tc.getInt(tc.getColumnIndex("id"));
                            execSQL("delete from circlefail where id=" + tid);
                            tc.close();
                            return -1L;
                        }
                    } while (tc.moveToNext());
                }
                tc.close();
            } else if (type.equals("quan_unpraise")) {
                failsql = "select * from circlefail where type='quan_praise' and user="
                        + ApplicationApp.userId;
                Cursor pc = querySQL(failsql);
                if (pc.moveToFirst()) {
                    do {
                        JSONObject jobject = new JSONObject(pc.getString(pc
                                .getColumnIndex("content")));
                        if (faildata.getInt("id") == jobject.getInt("id") && faildata.getInt("tid") == jobject.getInt("tid")) {
                            int pid = pc.getInt(pc.getColumnIndex("id"));
                            execSQL("delete from circlefail where id=" + pid);
                            pc.close();
                            return -1L;
                        }
                    } while (pc.moveToNext());
                }
                pc.close();
            } else if (type.equals("quan_comment_del")) {
                failsql = "select * from circlefail where type='quan_comment_post' and user="
                        + ApplicationApp.userId;
                Cursor rc = querySQL(failsql);
                if (rc.moveToFirst()) {
                    do {
                        JSONObject jobject = new JSONObject(rc.getString(rc
                                .getColumnIndex("content")));
                        if (faildata.getInt("id") == jobject.getInt("id") && faildata.getInt("tid") == jobject.getInt("tid")) {
                            int rid = rc.getInt(rc.getColumnIndex("id"));
                            execSQL("delete from circlefail where id=" + rid);
                            rc.close();
                            return -1L;
                        }
                    } while (rc.moveToNext());
                }
                rc.close();
            }
            // Reached when no counterpart was found or the type does not cancel anything: the
            // action is stored with failsendcount 0.
            ContentValues initialValues = new ContentValues();
            initialValues.put("user", ApplicationApp.userId);
            initialValues.put("type", type);
            initialValues.put("content", faildata.toString());
            initialValues.put("failsendcount", 0);
            initialValues.put("other", "");
            SQLiteDatabase db = getWritableDatabase();
            long sqlid = db.insert("circlefail", null, initialValues);
            DLog.e("tag", "insertCircleFail type=" + type + "sqlid=" + sqlid);
            // The row id, or -1 from a failed insert; any exception, including a null type or
            // content without an integer id, also ends in -1 without being printed.
            return sqlid;
        } catch (Exception e) {
        }
        return -1L;
    }
}
