/*
 * Tests the messages screen against the local backend, and the SQL helper's group table. The first
 * test saves a comment that gives account 1 an unread message and opens the list. It checks that
 * opening the top entry shows a page holding the comment and lowers the unread count by one. The
 * second test checks that updating the same group twice keeps one row.
 */
package com.telterio.ccd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.telterio.ccd.AppStart;
import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.helper.CCD_SQLHelper;
import com.telterio.ccd.helper.DataDisposeLayer;
import com.telterio.ccd.helper.NetDataLayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class MsgTest {

    @Test
    public void listsReadAndUnreadAndOpeningOneMarksItRead() throws Exception {
        BackEnd.start();
        Application app = RuntimeEnvironment.getApplication();
        // student 3 comments on student 1's post: student 1 gets a new unread message
        NetDataLayer.http_saveCircleComment("1", "3", "恭喜！", "", "");
        // The unread count is taken after the comment is saved, so the later unread - 1 check
        // holds however many messages the backend already had.
        int unread = new JSONObject(NetDataLayer.http_getMessageCount("1")).getInt("count");
        ApplicationApp.sp.putString("sid", "1");
        DataDisposeLayer.initInf();

        Activity_Msg msg = (Activity_Msg) AppStart.open(new Intent(app, Activity_Msg.class));
        AppStart.settle();
        String texts = AppStart.visibleTexts(msg).toString();
        assertTrue(texts, texts.contains("新的评论") && texts.contains("报名成功") && texts.contains("约车提醒"));

        ListView list = (ListView) msg.listView;
        // Position 0 must be the new comment for the webCode check to pass. Settling afterwards
        // lets the read marking finish before msgCount is compared.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity_LocalCodeWeb.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("webCode").contains("恭喜！"));
        AppStart.settle();
        assertEquals(unread - 1, Activity_Main.msgCount);
    }

    @Test
    public void aGroupRowIsKeptUnderTheAccountAndFoundAgain() {
        CCD_SQLHelper db = new CCD_SQLHelper(RuntimeEnvironment.getApplication(), "msggroup.db");
        db.execSQL("CREATE TABLE IF NOT EXISTS MsgGroupList(id INTEGER PRIMARY KEY AUTOINCREMENT, user, groupid, uid,"
                + " username, groupname, peoplecount, unreadid, lastmsg, lastmsgtime, msgcount, modify, unreadcount, userface, other)");
        // Same account and group id twice, with different text and time. A positive first result
        // and an equal second one show the second call landed on the same row.
        long first = db.updateMsgGroupListAll("1", "g7", 3, "赵敏", "群", 2, 0, "你好", 1L, 0, 0, 0, "", "", true);
        long again = db.updateMsgGroupListAll("1", "g7", 3, "赵敏", "群", 2, 0, "在吗", 2L, 0, 0, 0, "", "", true);
        assertTrue(first > 0);
        assertEquals(first, again);
    }
}
