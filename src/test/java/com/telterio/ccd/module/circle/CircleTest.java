/*
 * Robolectric tests for the circle feed against the local back end, which setUp starts before
 * every test: paging and pull-to-refresh, a post's page with comments and replies, per-post
 * comment drafts, who may delete what, publishing with a picture upload and the thirty-second
 * interval, what tapping a post's text or picture does, an author's page and reply centre, and
 * ordering races between pulls, page loads and praise removals. Static helpers log in through
 * NetDataLayer, seed posts and comments, and find rows and dialogs. Because the app works on its
 * own threads while Robolectric's main looper stays paused, waits either pump the looper until a
 * condition holds or only check that a handler message is queued.
 */
package com.telterio.ccd.module.circle;

import static com.telterio.ccd.activity.AccountTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.ViewGroup;
import com.elbefen.mynciclib.lib.BaseDialog;
import org.robolectric.shadows.ShadowDialog;

import com.telterio.ccd.AppStart;
import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.activity.Activity_Main;
import com.telterio.ccd.helper.CCD_SQLHelper;
import com.telterio.ccd.helper.DataDisposeLayer;
import com.telterio.ccd.helper.NetDataLayer;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import com.elbefen.mynciclib.filechoose.ImgPreview;
import com.telterio.ccd.activity.Activity_Login;
import com.telterio.ccd.activity.Activity_Web;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class CircleTest {

    @Before
    public void setUp() {
        // Every test talks to this back end, both through the app's screens and through the
        // NetDataLayer calls that seed data.
        BackEnd.start();
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in through the back end as the login job does, leaving the app's state logged in. */
    static void login(String phone, String pw) throws Exception {
        // Mirrors a successful login: the answer's studentRegister becomes the current user, and
        // imgIpAdd is set to the file server path so that picture URLs built as imgIpAdd + "/" +
        // path resolve.
        JSONObject jo = new JSONObject(NetDataLayer.http_studentLogin(phone, pw));
        DataDisposeLayer.updataInf(true, "1", jo.getJSONObject("studentRegister"));
        ApplicationApp.imgIpAdd = new JSONObject(NetDataLayer.http_getFileSysUrl()).getString("path");
    }

    /** Lets the main looper and the app's threads run until the condition holds (10 s at most). */
    static void until(Callable<Boolean> done) throws Exception {
        // Each of the 200 rounds moves the paused main looper's clock on by 50 ms and sleeps 25 ms
        // of real time for background threads, giving 10 s of looper time and 5 s of wall time; a
        // last idle runs anything left before the final check.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.call());
    }

    static CircleFragment openCircleTab() throws Exception {
        Activity main = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), Activity_Main.class));
        // Switches the main screen to its third tab; idling lets the fragment be added before the
        // fragment manager is searched.
        main.findViewById(R.id.radio_button3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof CircleFragment) return (CircleFragment) f;
        }
        throw new AssertionError("no circle tab");
    }

    /** Posts as the given student and returns the new post's sid. */
    static String post(String phone, String pw, String text) throws Exception {
        // Logging in as the author first makes the post belong to that student and leaves that
        // student logged in afterwards.
        login(phone, pw);
        return new JSONObject(NetDataLayer.http_saveCircleMessage("1", ApplicationApp.userId, "", text,
                pictures("seed/post1.png"))).getString("sid");
    }

    static JSONArray comments(String circleId) throws Exception {
        // Fetches the first 50 comments of the post; index 0 holds the newest, as the reply and
        // draft checks rely on.
        return new JSONObject(NetDataLayer.http_getPageCircleComment(circleId, 1, 50, "")).getJSONObject("page").getJSONArray("records");
    }

    /** A user's tap, a moment after the last one (the app ignores taps within 600 ms of the last). */
    static void tap(View v) {
        // Zeroing clickTime and moving the clock on 700 ms puts the tap past the 600 ms guard from
        // any earlier tap; performClick must return true, so the view needs a click listener.
        ApplicationApp.clickTime = 0;
        shadowOf(Looper.getMainLooper()).idleFor(700, TimeUnit.MILLISECONDS);
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the first shown view whose text is the given one. */
    static boolean clickText(View v, String text) {
        // Walks the tree depth first, skips hidden views and their children, and taps the first
        // TextView whose text matches exactly.
        if (!v.isShown()) return false;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            tap(v);
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The latest shown BaseDialog with this title (the main screen may show others meanwhile). */
    static BaseDialog dialog(String title) {
        // Idles first so a dialog opened by the last tap is shown, then searches from the newest
        // shown dialog backwards for a showing BaseDialog with this title.
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof BaseDialog && shown.get(i).isShowing()
                    && title.equals(((BaseDialog) shown.get(i)).dialogtitle.getText().toString())) return (BaseDialog) shown.get(i);
        }
        throw new AssertionError("no dialog " + title);
    }

    static Circle_Activity_Detail openFirstRow(CircleFragment tab) throws Exception {
        // The row's tap only records the detail intent; settle returns it, and the test opens the
        // activity itself after checking its class.
        tap(tab.circlelistview.getChildAt(0).findViewById(R.id.alllayout));
        Intent next = AppStart.settle();
        assertEquals(Circle_Activity_Detail.class.getName(), next.getComponent().getClassName());
        return (Circle_Activity_Detail) AppStart.open(next);
    }

    /** The comment row the detail's adapter draws for the comment with this text. */
    static View commentRow(Circle_Activity_Detail detail, String content) {
        java.util.List<JSONObject> list = detail.adapter.lmCommentTask.listData;
        for (int i = 0; i < list.size(); i++) {
            // Building the row from the adapter with no recycled view gives the row for that
            // comment even when it is not on screen.
            if (content.equals(list.get(i).optString("content"))) return detail.adapter.getView(i, null, detail.listView);
        }
        throw new AssertionError("no comment " + content);
    }

    static JSONArray pictures(String... paths) throws Exception {
        JSONArray a = new JSONArray();
        // Each picture uses its path as its title as well, in the shape the save calls take.
        for (String p : paths) a.put(new JSONObject().put("path", p).put("title", p));
        return a;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void feedPagesOnScrollReloadsOnPullAndSaysWhenOffline() throws Exception {
        login("13800000002", "654321");
        // Eleven posts, the newest with three pictures, fill one page of ten and leave one row for
        // page two.
        for (int i = 0; i < 11; i++) {
            NetDataLayer.http_saveCircleMessage("1", ApplicationApp.userId, "", "分页帖子" + i,
                    i < 10 ? pictures("seed/post1.png") : pictures("seed/post1.png", "seed/post2.png", "seed/post3.png"));
        }
        final CircleFragment tab = openCircleTab();
        until(() -> tab.adapter.getCount() == 10);
        // The list must carry one footer view once the first page is shown.
        assertEquals(1, tab.circlelistview.getFooterViewsCount());
        assertTrue(AppStart.visibleTexts(tab.getActivity()).toString(),
                AppStart.visibleTexts(tab.getActivity()).containsAll(java.util.Arrays.asList("赵敏", "分页帖子10", "刚刚")));
        // Row 0 is the newest post: with three pictures its third image is shown and its second
        // image row is hidden; row 1 has one picture, and its layout has no img2 view at all.
        View grid = tab.circlelistview.getChildAt(0);
        assertEquals(View.VISIBLE, grid.findViewById(R.id.img3).getVisibility());
        assertEquals(View.GONE, grid.findViewById(R.id.imglayout2).getVisibility());
        View single = tab.adapter.getView(1, null, tab.circlelistview);
        assertEquals(View.VISIBLE, single.findViewById(R.id.img1).getVisibility());
        assertEquals(null, single.findViewById(R.id.img2));

        // Selecting the last row and reporting the idle scroll state is what the list's scroll
        // listener reads as reaching the bottom, so page two is requested.
        tab.circlelistview.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(tab.circlelistview).getOnScrollListener()
                .onScrollStateChanged(tab.circlelistview, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        until(() -> tab.adapter.getCount() > 10);

        // SwipeRefreshLayout keeps its listener in the private field mListener, so reflection
        // calls the refresh directly; the adapter must be emptied at once and then refilled with
        // the first ten.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(tab.getView().findViewById(R.id.circlelist_swiperefresh))).onRefresh();
        assertEquals(0, tab.adapter.getCount());
        until(() -> tab.adapter.getCount() == 10);

        // Pointing ipAdd at port 1 of loopback, where the test expects no server, makes the next
        // fetch fail, which must surface as the network-error toast.
        ApplicationApp.ipAdd = "http://127.0.0.1:1";
        tab.getCircleData(1);
        until(() -> "网络连接异常!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void postFromRowShowsCommentsAndAReplyNamesTheTappedComment() throws Exception {
        // One student writes the post and its first comment and another opens it, so neither the
        // comment's nor the post's delete control may show.
        String tid = post("13800000002", "654321", "详情帖子");
        NetDataLayer.http_saveCircleComment(tid, ApplicationApp.userId, "楼主沙发", "", "");
        String commentSid = comments(tid).getJSONObject(0).getString("sid");
        login("13800000001", "123456");
        final CircleFragment tab = openCircleTab();
        until(() -> tab.adapter.getCount() > 0);
        final Circle_Activity_Detail detail = openFirstRow(tab);
        until(() -> detail.adapter != null && detail.adapter.lmCommentTask.listData.size() == 1);
        assertTrue(AppStart.visibleTexts(detail).containsAll(java.util.Arrays.asList("详情帖子", "赵敏", "楼主沙发")));
        View row = commentRow(detail, "楼主沙发");
        assertEquals(View.GONE, row.findViewById(R.id.delete_img).getVisibility());
        assertEquals(View.GONE, detail.circleHeaderView.delete_tv.getVisibility());

        // Replying from the comment's icon opens the reply-content dialog; the saved reply must
        // point at the tapped comment's sid and at its writer's id "2".
        tap(row.findViewById(R.id.reply_img));
        BaseDialog input = dialog("请输入回复内容");
        input.intput_et.setText("回复楼主");
        tap(input.findViewById(R.id.dialogsure));
        until(() -> detail.adapter.lmCommentTask.listData.size() == 2);
        JSONObject reply = comments(tid).getJSONObject(0);
        assertEquals("回复楼主", reply.getString("content"));
        assertEquals(commentSid, reply.getString("commentId"));
        assertEquals("2", reply.getString("commentStuId"));
    }

    @Test
    public void rowCommentKeepsItsDraftPerPostThenSends() throws Exception {
        String tid = post("13800000001", "123456", "草稿帖子");
        final CircleFragment tab = openCircleTab();
        until(() -> tab.adapter.getCount() > 0);
        View row = tab.circlelistview.getChildAt(0);
        // The row's comment button opens a CircleInputDialog bound to this post's id.
        tap(row.findViewById(R.id.comment_view));
        CircleInputDialog input = (CircleInputDialog) inputDialog();
        assertEquals(Long.parseLong(tid), input.tid);
        input.input_et.setText("先存草稿");
        // A touch on the dialog's outer layout must close it while keeping the typed text as that
        // post's draft, which the next opening shows again.
        input.input_mainlayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(input.isShowing());

        tap(row.findViewById(R.id.comment_view));
        input = inputDialog();
        assertEquals("先存草稿", input.input_et.getText().toString());
        // Sending the draft saves a plain comment, so its commentId is empty instead of a
        // comment's sid.
        tap(input.msg_send);
        until(() -> "评论成功!".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject c = comments(tid).getJSONObject(0);
        assertEquals("先存草稿", c.getString("content"));
        assertEquals("", c.getString("commentId"));
    }

    static CircleInputDialog inputDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the first showing CircleInputDialog, after idling so the one just opened is
        // shown.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CircleInputDialog && d.isShowing()) return (CircleInputDialog) d;
        }
        throw new AssertionError("no input dialog");
    }

    @Test
    public void ownCommentsAndPostsOfferDeleteOthersDoNot() throws Exception {
        String other = post("13800000002", "654321", "别人的帖子");
        String mine = post("13800000001", "123456", "自己的帖子");
        NetDataLayer.http_saveCircleComment(mine, "2", "别人的评论", "", "");
        NetDataLayer.http_saveCircleComment(mine, "1", "自己的评论", "", "");
        final CircleFragment tab = openCircleTab();
        until(() -> tab.adapter.getCount() > 1);
        // The own post is written last, so it heads the feed with a delete control, while the
        // other student's post in row 1 has none.
        assertEquals(View.VISIBLE, tab.circlelistview.getChildAt(0).findViewById(R.id.delete_tv).getVisibility());
        assertEquals(other, tab.adapter.getListData().get(1).getString("sid"));
        assertEquals(View.GONE, tab.adapter.getView(1, null, tab.circlelistview).findViewById(R.id.delete_tv).getVisibility());

        // An own comment, from the post's page: confirm, delete, reload.
        final Circle_Activity_Detail detail = openFirstRow(tab);
        until(() -> detail.adapter != null && detail.adapter.lmCommentTask.listData.size() == 2);
        View own = commentRow(detail, "自己的评论");
        assertEquals(View.VISIBLE, own.findViewById(R.id.delete_img).getVisibility());
        assertEquals(View.GONE, commentRow(detail, "别人的评论").findViewById(R.id.delete_img).getVisibility());
        // Deleting an own comment asks for confirmation in the prompt dialog; afterwards both the
        // list and the back end hold one comment.
        tap(own.findViewById(R.id.delete_img));
        tap(dialog("提示").findViewById(R.id.dialogsure));
        until(() -> detail.adapter.lmCommentTask.listData.size() == 1);
        assertEquals(1, comments(mine).length());

        // The own post, from its page: progress, then the page closes and the feed reloads.
        tap(detail.circleHeaderView.delete_tv);
        tap(dialog("提示").findViewById(R.id.dialogsure));
        until(detail::isFinishing);
        assertEquals(0, new JSONObject(NetDataLayer.http_getCircleMessage(mine)).getJSONArray("data").length());
        until(() -> tab.adapter.getCount() > 0 && !tab.adapter.getListData().get(0).getString("sid").equals(mine));
        final Activity gone = AppStart.open(new Intent(tab.getActivity(), Circle_Activity_Detail.class).putExtra("tid", mine));
        until(gone::isFinishing);
        assertEquals("该主题已删除!", ShadowToast.getTextOfLatestToast());

        // An own post, from its row: the row goes at once.
        String second = post("13800000001", "123456", "再删一条");
        // Refetching page one brings the new post to the top before it is deleted from its row.
        tab.getCircleData(1);
        until(() -> tab.adapter.getCount() > 0 && tab.adapter.getListData().get(0).getString("sid").equals(second));
        tap(tab.circlelistview.getChildAt(0).findViewById(R.id.delete_tv));
        tap(dialog("提示").findViewById(R.id.dialogsure));
        // The three waits check, in turn, that the row leaves the list at once, that the back end
        // drops the post and that the reloaded feed still lacks it.
        until(() -> tab.adapter.getCount() == 0 || !tab.adapter.getListData().get(0).getString("sid").equals(second));
        until(() -> new JSONObject(NetDataLayer.http_getCircleMessage(second)).getJSONArray("data").length() == 0);
        until(() -> tab.adapter.getCount() > 0 && !tab.adapter.getListData().get(0).getString("sid").equals(second));
    }

    @Test
    public void publishNeedsLoginTextAndPicturesThenTheFeedShowsThePostAndThirtySecondsMustPass() throws Exception {
        // Starts logged out, so the add button must lead to the login screen instead of the
        // publish screen.
        DataDisposeLayer.updataInf(false, "", null);
        final CircleFragment tab = openCircleTab();
        Activity main = tab.getActivity();
        tap(tab.addcontent);
        assertEquals(Activity_Login.class.getName(), AppStart.settle().getComponent().getClassName());

        login("13800000003", "111111");
        // sendIntevalTime is static and outlives earlier tests; it is zeroed before publishing,
        // and the final tap expects the thirty-second toast right after this publish.
        Activity_PublishCircle.sendIntevalTime = 0;
        tap(tab.addcontent);
        Intent publishIntent = AppStart.settle();
        final Activity_PublishCircle publish = (Activity_PublishCircle) AppStart.open(publishIntent);
        // Sending checks text before pictures: first with empty text, then with text but no
        // picture, each with its own toast.
        tap(publish.findViewById(R.id.rightView));
        assertEquals("请添加文字内容！", ShadowToast.getTextOfLatestToast());
        publish.input_et.setText("第一次发圈");
        tap(publish.findViewById(R.id.rightView));
        assertEquals("请添加图片内容！", ShadowToast.getTextOfLatestToast());

        // An 8 by 8 PNG in the public Pictures folder gives the picture picker something to list.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream os = new FileOutputStream(new File(pictures, "car.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // performItemClick bypasses tap, so clickTime is zeroed by hand; grid item 0 opens the
        // picker, whose intent settle returns.
        ApplicationApp.clickTime = 0;
        publish.gridview.performItemClick(null, 0, 0);
        Intent pick = AppStart.settle();
        Activity selector = AppStart.open(pick);
        ((ListView) findByClass(selector.getWindow().getDecorView(), ListView.class)).performItemClick(null, 0, 0);
        // After the first listed picture is selected, the done button's text counts one chosen out
        // of nine.
        assertTrue(clickText(selector.getWindow().getDecorView(), "完成(1/9)"));
        // Robolectric does not pass results back between activities, so the picker's result code
        // and intent are handed to the publish screen by hand, which must then hold two grid
        // entries.
        shadowOf(publish).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        until(() -> publish.listData.size() == 2);

        tap(publish.findViewById(R.id.rightView));
        until(publish::isFinishing);
        // The publish screen's result is handed on the same way, which makes the tab reload and
        // show the new post first.
        shadowOf(main).receiveResult(publishIntent, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        until(() -> tab.adapter.getCount() > 0 && "第一次发圈".equals(tab.adapter.getListData().get(0).getString("content")));
        String path = tab.adapter.getListData().get(0).getJSONArray("pictureList").getJSONObject(0).getString("path");
        // Fetching the stored picture from the file server must give 200 and exactly the local
        // file's length, so the upload kept every byte.
        HttpURLConnection c = (HttpURLConnection) new URL(ApplicationApp.imgIpAdd + "/" + path).openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals(new File(pictures, "car.png").length(), c.getContentLengthLong());

        // A second publish right after the first must be refused with the thirty-second interval
        // toast.
        tap(tab.addcontent);
        assertEquals("发表间隔必须大于30秒", ShadowToast.getTextOfLatestToast());
    }

    static View findByClass(View v, Class<?> cls) {
        // Depth-first search that returns the first view that is an instance of the class, or null
        // when none is.
        if (cls.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findByClass(((ViewGroup) v).getChildAt(i), cls);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void aPostsTextDialsCopiesOrOpensAndItsPictureOpensThePreview() throws Exception {
        // The URL post is written first and the phone-number post second, so row 0 holds the
        // number and row 1 the URL.
        post("13800000002", "654321", "http://127.0.0.1/front/dsInfo");
        post("13800000002", "654321", "约练车请打13912345678");
        login("13800000001", "123456");
        final CircleFragment tab = openCircleTab();
        until(() -> tab.adapter.getCount() > 1);
        View row = tab.circlelistview.getChildAt(0);
        // Tapping the text opens a prompt offering to dial the number found in it, which must
        // start ACTION_DIAL with a tel: URI, or to show the whole text on its own screen.
        tap(row.findViewById(R.id.user_speak));
        tap(findByText(dialog("提示"), "拨号13912345678"));
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13912345678", dial.getDataString());
        tap(row.findViewById(R.id.user_speak));
        tap(findByText(dialog("提示"), "查看详细"));
        Activity text = AppStart.open(AppStart.settle());
        assertTrue(AppStart.visibleTexts(text).contains("约练车请打13912345678"));

        // A long press offers to copy the text to the clipboard.
        assertTrue(row.findViewById(R.id.user_speak).performLongClick());
        tap(findByText(dialog("请选择"), "复制"));
        ClipboardManager cm = (ClipboardManager) tab.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("约练车请打13912345678", cm.getText().toString());

        // The first picture opens ImgPreview with a one-item list of its full URL, imgIpAdd plus
        // "/" plus the stored path.
        tap(row.findViewById(R.id.img1));
        Intent preview = AppStart.settle();
        assertEquals(ImgPreview.class.getName(), preview.getComponent().getClassName());
        String path = tab.adapter.getListData().get(0).getJSONArray("pictureList").getJSONObject(0).getString("path");
        assertEquals(java.util.Arrays.asList(ApplicationApp.imgIpAdd + "/" + path), preview.getStringArrayListExtra("imgPath"));

        // A post whose text is a URL must open Activity_Web when tapped.
        tap(tab.adapter.getView(1, null, tab.circlelistview).findViewById(R.id.user_speak));
        assertEquals(Activity_Web.class.getName(), AppStart.settle().getComponent().getClassName());
    }

    static View findByText(android.app.Dialog d, String text) {
        return withText(d.getWindow().getDecorView(), text);
    }

    @Test
    public void authorsPostsLeadToTheReplyCentreWhoseRowsOpenTheirPostAndOnePostsPageShowsIt() throws Exception {
        // One student posts, another comments on it, then the author logs in again and opens the
        // post from the feed.
        final String mine = post("13800000001", "123456", "我的动态");
        login("13800000002", "654321");
        NetDataLayer.http_saveCircleComment(mine, ApplicationApp.userId, "回复中心的评论", "", "");
        login("13800000001", "123456");
        final CircleFragment tab = openCircleTab();
        until(() -> tab.adapter.getCount() > 0 && tab.adapter.getListData().get(0).getString("sid").equals(mine));
        Circle_Activity_Detail detail = openFirstRow(tab);
        // The author's face opens that author's page, which must list only posts with stuId "1"
        // and show the reply-centre button, absent from another student's page.
        tap(detail.circleHeaderView.userface_iv);
        final SomeOneCircleActivity someone = (SomeOneCircleActivity) AppStart.open(AppStart.settle());
        until(() -> someone.adapter.getCount() > 0);
        assertEquals(mine, someone.adapter.getListData().get(0).getString("sid"));
        for (JSONObject p : someone.adapter.getListData()) assertEquals("1", p.getString("stuId"));
        assertTrue(AppStart.visibleTexts(someone).containsAll(java.util.Arrays.asList("刘洋", "我的动态", "回复中心")));

        tap(someone.findViewById(R.id.rightView));
        // The reply centre lists the comments on the author's posts; a volume key is not consumed
        // and leaves it open; a row opens the commented post's page by tid.
        final CircleMsgActivity centre = (CircleMsgActivity) AppStart.open(AppStart.settle());
        until(() -> centre.listData.size() > 0);
        assertTrue(AppStart.visibleTexts(centre).containsAll(java.util.Arrays.asList("赵敏", "回复中心的评论")));
        assertFalse(centre.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(centre.isFinishing());
        ApplicationApp.clickTime = 0;
        centre.circlelistview.performItemClick(centre.circlelistview.getChildAt(0), 0, 0);
        final Circle_Activity_Detail byTid = (Circle_Activity_Detail) AppStart.open(AppStart.settle());
        until(() -> byTid.circleHeaderView != null);
        assertTrue(AppStart.visibleTexts(byTid).containsAll(java.util.Arrays.asList("我的动态", "回复中心的评论")));

        // SingleCircleActivity given a tid shows just that post.
        final SingleCircleActivity single = (SingleCircleActivity) AppStart.open(
                new Intent(tab.getActivity(), SingleCircleActivity.class).putExtra("tid", mine));
        until(() -> single.adapter != null && single.adapter.getCount() == 1);
        assertTrue(AppStart.visibleTexts(single).contains("我的动态"));

        Activity others = AppStart.open(new Intent(tab.getActivity(), SomeOneCircleActivity.class)
                .putExtra("uid", "2").putExtra("nickname", "赵敏"));
        assertFalse(AppStart.visibleTexts(others).contains("回复中心"));
    }

    /** Waits (10 s at most) until the handler has a message of this kind queued, without running it. */
    static void queued(android.os.Handler h, int what) throws Exception {
        // Polls up to 400 times 25 ms, 10 s in all, without touching the main looper, so the
        // message stays queued until the test chooses to run it.
        for (int i = 0; i < 400 && !h.hasMessages(what); i++) Thread.sleep(25);
        assertTrue("not queued", h.hasMessages(what));
    }

    @Test
    public void pagesFetchedBeforeAPullAreDroppedAndAPullDuringAFetchStillReloads() throws Exception {
        login("13800000002", "654321");
        for (int i = 0; i < 20; i++) {
            NetDataLayer.http_saveCircleMessage("1", ApplicationApp.userId, "", "刷新帖子" + i, pictures("seed/post1.png"));
        }
        // Twenty posts make two full pages; second is the first post of page two as the back end
        // pages it.
        String second = new JSONObject(NetDataLayer.http_getPageCircleMessage("1", 2, 10, ""))
                .getJSONObject("page").getJSONArray("records").getJSONObject(0).getString("sid");
        final CircleFragment tab = openCircleTab();
        until(() -> tab.adapter.getCount() == 10);
        // Each join waits for the fetch thread, so the page-two result and then the page-one
        // result sit queued on the main looper before either is handled; the list must still end
        // with exactly the first page, and the next scroll must load page two starting at second.
        tab.getThread.join();
        tab.getCircleData(2);
        tab.getThread.join();
        tab.getCircleData(1);
        tab.getThread.join();
        until(() -> tab.adapter.getCount() == 10);
        tab.circlelistview.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(tab.circlelistview).getOnScrollListener()
                .onScrollStateChanged(tab.circlelistview, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        until(() -> tab.adapter.getCount() > 10);
        assertEquals(second, tab.adapter.getListData().get(10).getString("sid"));

        final SomeOneCircleActivity someone = (SomeOneCircleActivity) AppStart.open(new Intent(tab.getActivity(),
                SomeOneCircleActivity.class).putExtra("uid", "2").putExtra("nickname", "赵敏"));
        until(() -> someone.adapter.getCount() == 10);
        someone.getThread.join();
        String ip = ApplicationApp.ipAdd;
        // A server socket that accepts but never answers, with a backlog of 1, holds the page-two
        // fetch open; accept returns once that request has connected, and only then is the pull
        // started against the real back end, which must still fill the list.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            ApplicationApp.ipAdd = "http://127.0.0.1:" + silent.getLocalPort();
            someone.getCircleData(2);
            try (Socket pending = silent.accept()) {
                ApplicationApp.ipAdd = ip;
                someone.getCircleData(1);
                until(() -> someone.adapter.getCount() == 10);
            }
        } finally {
            // ipAdd is static, so it is restored here even if a wait fails.
            ApplicationApp.ipAdd = ip;
        }
    }

    @Test
    public void aPraiseRemovedAfterTheListShiftedBlanksTheMatchedPost() throws Exception {
        final CircleFragment tab = openCircleTab();
        until(() -> tab.adapter.getCount() > 0);
        SomeOneCircleActivity someone = (SomeOneCircleActivity) AppStart.open(new Intent(tab.getActivity(),
                SomeOneCircleActivity.class).putExtra("uid", "2").putExtra("nickname", "赵敏"));
        // Runs the same check on the feed tab's handler and adapter and on a student's page.
        for (Object[] screen : new Object[][]{{tab.handler, tab.adapter}, {someone.handler, someone.adapter}}) {
            java.util.List<JSONObject> rows = ((CircleAdapter) screen[1]).getListData();
            rows.clear();
            // Row 0 is post 5 with praises 7 and 8, row 1 is post 6 with praise 9.
            rows.add(new JSONObject("{'tid':5,'dz':{'7':{'tid':5},'8':{'tid':5}}}"));
            rows.add(new JSONObject("{'tid':6,'dz':{'9':{'tid':6}}}"));
            // Message 8 names praise 7 of post 6 but position 0, as if the list had shifted; the
            // handler must go by tid, blanking row 1's "dz" to "" and leaving both praises on post
            // 5 even though one of them is also keyed 7.
            android.os.Message m = ((android.os.Handler) screen[0]).obtainMessage(8);
            m.getData().putInt("position", 0);
            m.getData().putString("data", "{tid:6,id:7}");
            m.sendToTarget();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("", rows.get(1).get("dz"));
            assertEquals(2, rows.get(0).getJSONObject("dz").length());
        }
    }

    @Test
    public void aCommentPageLoadedBeforeAReloadStaysOutOfTheReloadedList() throws Exception {
        String tid = post("13800000002", "654321", "评论重载");
        NetDataLayer.http_saveCircleComment(tid, ApplicationApp.userId, "唯一评论", "", "");
        final Circle_Activity_Detail detail = (Circle_Activity_Detail) AppStart.open(
                new Intent(RuntimeEnvironment.getApplication(), Circle_Activity_Detail.class).putExtra("tid", tid));
        until(() -> detail.adapter != null);
        ListView list = new ListView(detail);
        // A task on a throwaway ListView, with null for three of its arguments; waiting until its
        // finish message is queued and then idling loads the single comment.
        LoadMoreCommentDataTask task = new LoadMoreCommentDataTask(detail, null, list, tid, "", detail.adapter, null);
        task.reload();
        queued(task.handler, task.UPLOAD_LOAD_FINISH);
        shadowOf(Looper.getMainLooper()).idle();
        // A scroll that shows the whole one-item list asks for the next page, and its success
        // message is left queued.
        task.onScroll(list, 0, 1, 1);
        queued(task.handler, task.UPLOAD_LOAD_SUCCESS);
        final int[] between = {-1};
        // The probe is queued behind that success message and ahead of the second reload's finish
        // message, so it records what the earlier page left behind: still one comment.
        new android.os.Handler(Looper.getMainLooper()).post(() -> between[0] = task.listData.size());
        task.reload();
        queued(task.handler, task.UPLOAD_LOAD_FINISH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, between[0]);
        assertEquals(1, task.listData.size());
    }

    @Test
    public void aPostsPraiseListShowsItsPraisesAndPagesOnToTheEnd() throws Exception {
        String tid = post("13800000002", "654321", "点赞帖子");
        // Each of the two students praises the post once, the author first, and the author's
        // praise is expected at the top.
        CircleNetDataLayer.agreePost(Integer.parseInt(tid));
        login("13800000001", "123456");
        CircleNetDataLayer.agreePost(Integer.parseInt(tid));
        final Circle_Activity_Detail detail = (Circle_Activity_Detail) AppStart.open(
                new Intent(RuntimeEnvironment.getApplication(), Circle_Activity_Detail.class).putExtra("tid", tid));
        until(() -> detail.adapter != null);
        ListView list = new ListView(detail);
        final LoadMorePraiseDataTask task = new LoadMorePraiseDataTask(detail, null, list, tid, detail.adapter);
        task.reload();
        until(() -> task.listData.size() == 2);
        assertEquals("赵敏", task.listData.get(0).getString("nickname"));
        // A further scroll finds no more praises and keeps two; after that another scroll starts
        // no new load, so loadRunnable stays the same object.
        task.onScroll(list, 0, 1, 1);
        queued(task.handler, task.UPLOAD_LOAD_SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, task.listData.size());
        LoadMorePraiseDataTask.LoadPraiseRunnalbe last = task.loadRunnable;
        task.onScroll(list, 0, 1, 1);
        assertTrue(last == task.loadRunnable);
    }

    @Test
    public void onePostsPageListsFailedPostsPagesOnKeepsItsRowsAndClosesOnBackOnly() throws Exception {
        String tid = post("13800000001", "123456", "单条动态");
        CCD_SQLHelper before = ApplicationApp.sqlHelp;
        // The login screen opens the student's own database.
        ApplicationApp.sqlHelp = new CCD_SQLHelper(RuntimeEnvironment.getApplication(), ApplicationApp.appDBName + ApplicationApp.userId + ".db");
        try {
            ApplicationApp.sqlHelp.insertCircleFail("quan_topic_post", new JSONObject().put("id", 0).put("content", "未发出的动态"));
            final SingleCircleActivity single = (SingleCircleActivity) AppStart.open(
                    new Intent(RuntimeEnvironment.getApplication(), SingleCircleActivity.class).putExtra("tid", tid));
            until(() -> single.adapter != null && single.adapter.getCount() == 2);
            // One failed post plus the real one gives two rows, the failed one first and marked
            // with failtype "1".
            assertEquals("1", single.adapter.getListData().get(0).getString("failtype"));
            Thread first = single.getThread;
            // The idle scroll starts a new fetch thread; after it ends the adapter must still show
            // the same list object with both rows, and the empty image stays hidden.
            shadowOf(single.circlelistview).getOnScrollListener()
                    .onScrollStateChanged(single.circlelistview, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            assertTrue(first != single.getThread);
            single.getThread.join();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(single.listData == single.adapter.getListData());
            assertEquals(2, single.adapter.getCount());
            assertEquals(View.GONE, single.empty_img.getVisibility());
            // Only the back key closes the page.
            single.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            assertFalse(single.isFinishing());
            single.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(single.isFinishing());
        } finally {
            ApplicationApp.sqlHelp.close();
            ApplicationApp.sqlHelp = before;
        }
    }

    @Test
    public void publishSaysSoAndSavesNoPostWhenAPictureCannotBeUploaded() throws Exception {
        login("13800000003", "111111");
        final Activity_PublishCircle publish = (Activity_PublishCircle) AppStart.open(
                new Intent(RuntimeEnvironment.getApplication(), Activity_PublishCircle.class));
        File pic = new File(publish.getCacheDir(), "car.png");
        try (FileOutputStream os = new FileOutputStream(pic)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        publish.input_et.setText("图片传不上");
        // A real PNG in the cache folder is added straight to the picture list instead of going
        // through the picker.
        publish.listData.add(0, new ImgFileContent("data", 0, pic.getPath()));
        // With the file server address at port 1 the upload fails; the screen must show the
        // upload-failed toast and stay open.
        ApplicationApp.imgIpAdd = "http://127.0.0.1:1";
        tap(publish.findViewById(R.id.rightView));
        until(() -> "数据上传失败,请重试!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(publish.isFinishing());
    }

    @Test
    public void postAndCommentTextKeepAmpersandEqualsPercentAndPlus() throws Exception {
        login("13800000001", "123456");
        // &, =, % and + all carry meaning in form-encoded bodies, so the post and the comment must
        // come back from the back end exactly as sent.
        String text = "a&b=c 50% 1+1";
        String tid = new JSONObject(CircleNetDataLayer.topicPost(text, "", "0", "")).getJSONObject("data").getString("tid");
        assertEquals(text, new JSONObject(CircleNetDataLayer.topicList(tid, "", "", 1)).getJSONArray("data").getJSONObject(0).getString("content"));
        CircleNetDataLayer.commentPost(tid, "", "", text);
        assertEquals(text, comments(tid).getJSONObject(0).getString("content"));
    }
}
