/*
 * Robolectric tests that drive the coach tab of the main screen and the coach profile screen
 * against the back end that backend.BackEnd.start() brings up. They cover the pinyin-grouped coach
 * list, dialing, opening a profile, paging comments, and adding or deleting a comment. Each test
 * sets the logged-in state through ApplicationApp fields or saved preferences and opens an
 * activity through AppStart. It then uses waitFor to run the main looper while the app's
 * background threads answer. profile() and loaded() decide when a profile screen is ready by
 * reading its loadDataTask, swiperefresh and userJSON fields. The last test checks
 * PinyinComparator and PinnedListAdapter directly, with no back end.
 */
package com.telterio.ccd.module.jiaolian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telterio.ccd.AppStart;
import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.activity.Activity_Main;
import com.telterio.ccd.helper.DataDisposeLayer;
import com.telterio.ccd.helper.NetDataLayer;
import com.telterio.ccd.libs.PinyinComparator;
import com.elbefen.mynciclib.helper.HanziToPinyin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The fixed 360x1000 dp screen sets how many rows are laid out as list children, so the getChildAt
 * indexes and the side-bar touch height below depend on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class CoachTabTest {

    /** Seed student 1 (school 101) saved as logged in, as a previous login leaves him; the main screen. */
    private static Activity mainAsStudent1() throws Exception {
        backend.BackEnd.start();
        ApplicationApp.sp.putString("sid", "1");
        ApplicationApp.sp.putString("schooleId", "101");
        // initInf runs after both preferences are written, so the app state it loads belongs to
        // student 1 of school 101.
        DataDisposeLayer.initInf();
        return AppStart.open(new Intent(RuntimeEnvironment.getApplication(), Activity_Main.class));
    }

    @Test
    public void coachTabListsSchoolCoachesByInitialDialsAndOpensProfile() throws Exception {
        Activity main = mainAsStudent1();
        // radio_button2 switches the main screen to the coach tab, and the idle call runs the work
        // the click queued.
        main.findViewById(R.id.radio_button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.pinned_city_list);
        // Six rows are three letter headers plus three coaches, one under each of L, W and Z, so a
        // count of 6 means the list has loaded.
        waitFor(() -> list.getCount() == 6);

        List<String> texts = AppStart.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("L", "李娜", "二级教练职业资格", "W", "王强", "Z", "张伟")));
        // The names must appear in header order, L before W before Z.
        assertTrue(texts.indexOf("李娜") < texts.indexOf("王强") && texts.indexOf("王强") < texts.indexOf("张伟"));

        // The phone icon of 李娜's row asks, then dials.
        list.getChildAt(1).findViewById(R.id.call_img).performClick();
        // The confirmation dialog is the newest one. In it, the button with id dialogcancel is the
        // one that goes on to dial, as the next assertions show.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(com.elbefen.mynciclib.R.id.dialogcancel).performClick();
        Intent dial = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000012", dial.getDataString());

        // The side bar's Z jumps to the Z section.
        View bar = main.findViewById(R.id.sideBar);
        // The touch lands in the middle of the last of 27 equal bands of the bar's height, the
        // band this test expects for Z. For a bar 1000 px tall that is about 981.5 px.
        float zY = bar.getHeight() * (26.5f / 27);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, zY, 0));
        // The rows run L header 0, coach 1, W header 2, coach 3, Z header 4, so the jump selects
        // position 4.
        assertEquals(4, list.getSelectedItemPosition());

        // A tap on 王强 opens his profile.
        int row = 3;
        // Row 3 is the only coach under W. Its position doubles as the item id.
        list.performItemClick(list.getChildAt(row), row, row);
        Intent profile = AppStart.settle();
        assertEquals(Activity_JiaoLianlInf.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the coach's sid, which is 3 for this row.
        assertEquals("3", profile.getStringExtra("sid"));
    }

    private static Activity_JiaoLianlInf profile(String coachSid) throws Exception {
        backend.BackEnd.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_JiaoLianlInf.class).putExtra("sid", coachSid);
        final Activity_JiaoLianlInf a = (Activity_JiaoLianlInf) AppStart.open(intent);
        // && binds tighter than ||, so a closing activity ends the wait alone. Otherwise the first
        // page must be loaded and the coach's JSON must have arrived.
        waitFor(() -> a.isFinishing() || loaded(a) && a.userJSON != null);
        return a;
    }

    private static boolean loaded(Activity_JiaoLianlInf a) {
        // Loading has moved on once the page counter is off its starting value of 1 and the
        // refresh spinner has stopped. After the last page the counter is -1, as the paging test
        // checks.
        return a.loadDataTask.loadpage != 1 && !a.swiperefresh.isRefreshing();
    }

    /** Lets the app's threads and messages run until the condition holds (at most ~5 s), then a little more. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 100 rounds. Each round advances the looper clock by 100 ms and
        // sleeps 50 ms of real time so background threads can answer, which is about 5 s in all.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // The loop does not assert, so on a timeout the test's own assertions report the failure.
        // The extra 300 ms lets views refresh after the condition holds.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void profileShowsCoachCommentsAndDials() throws Exception {
        // The user id is set before the screen opens, so comments written by student 1 get a
        // delete icon.
        ApplicationApp.userId = "1";
        Activity a = profile("1");
        List<String> texts = AppStart.visibleTexts(a);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("教练主页", "张伟", "C1照教练", "教学耐心，通过率高。",
                "2012-05-10", "JL510100011", "一级教练", "4.5星", "准时守约", "2024-04-20 16:05:00", "耐心细致\n讲解清楚")));
        // Comments must appear in the order the back end returns them.
        assertTrue(texts.indexOf("准时守约") < texts.indexOf("耐心细致\n讲解清楚"));
        ListView list = a.findViewById(R.id.listview);
        // The delete icon shows on student 1's own comment only.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.del_img).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.del_img).getVisibility());

        ((Activity_JiaoLianlInf) a).rightView.performClick();
        Intent dial = shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000011", dial.getDataString());
    }

    @Test
    public void unknownCoachSaysSoAndCloses() throws Exception {
        // No coach has sid 999, so profile() returns once the activity starts finishing after the
        // error toast.
        Activity a = profile("999");
        assertEquals("数据获取失败,请重试!", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void studentOfTheSchoolCommentsAndTheListAndAverageChange() throws Exception {
        ApplicationApp.userId = "1";
        ApplicationApp.schooleId = "101";
        Activity_JiaoLianlInf a = profile("3");
        // Coach 3 has no comments yet, so the screen shows its empty text.
        assertTrue(AppStart.visibleTexts(a).contains("暂无"));
        a.findViewById(R.id.comment_ll).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The first dialog leads to a second one, which becomes the latest dialog and holds the
        // stars, the tags and the submit button.
        ShadowDialog.getLatestDialog().findViewById(R.id.good_comment_ll).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.star3).performClick();
        // The tag is picked by its text, because clickText searches the whole tag layout.
        clickText(d.findViewById(R.id.content_ll), "讲解清楚");
        d.findViewById(R.id.comment_btn).performClick();
        // Waiting for the success toast alone is not enough. The list must also have reloaded and
        // show the new star rating.
        waitFor(() -> "评价成功！".equals(ShadowToast.getTextOfLatestToast()) && loaded(a) && AppStart.visibleTexts(a).contains("3星"));

        assertEquals("评价成功！", ShadowToast.getTextOfLatestToast());
        List<String> texts = AppStart.visibleTexts(a);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("3星", "讲解清楚")));
        // The new comment is student 1's own, so its row shows the delete icon.
        assertEquals(View.VISIBLE, ((ListView) a.findViewById(R.id.listview)).getChildAt(1).findViewById(R.id.del_img).getVisibility());
    }

    @Test
    public void studentDeletesOwnComment() throws Exception {
        ApplicationApp.userId = "1";
        // One extra comment is saved through the network layer before the screen opens, so coach
        // 1's profile has a student-1 comment carrying the tag this test deletes.
        NetDataLayer.http_saveCoachComment("1", "1", "1", "6");
        Activity_JiaoLianlInf a = profile("1");
        assertTrue(AppStart.visibleTexts(a).contains("讲解含糊"));
        ((ListView) a.findViewById(R.id.listview)).getChildAt(1).findViewById(R.id.del_img).performClick();
        waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()) && loaded(a));
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        List<String> texts = AppStart.visibleTexts(a);
        // Only the deleted comment goes. The other student's comment stays.
        assertTrue(texts.toString(), !texts.contains("讲解含糊") && texts.contains("准时守约"));
    }

    @Test
    public void onlyStudentsOfTheCoachsSchoolMayComment() throws Exception {
        // Student 3 with no school is refused for coach 1.
        ApplicationApp.userId = "3";
        ApplicationApp.schooleId = "";
        Activity a = profile("1");
        a.findViewById(R.id.comment_ll).performClick();
        assertEquals("您暂未报名该驾校,不能评论该教练！", ShadowToast.getTextOfLatestToast());

        ApplicationApp.userId = "1";
        ApplicationApp.schooleId = "101";
        // Student 1 of school 101 is refused for coach 4, so coach 4 belongs to another school,
        // while coach 2 below is accepted.
        a = profile("4");
        // The toast is reset so this check cannot pass on the identical toast from the first
        // refusal.
        ShadowToast.reset();
        a.findViewById(R.id.comment_ll).performClick();
        assertEquals("您暂未报名该驾校,不能评论该教练！", ShadowToast.getTextOfLatestToast());
        a = profile("2");
        a.findViewById(R.id.comment_ll).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void commentsLoadTwentyAPageAndTheRestOnScroll() throws Exception {
        backend.BackEnd.start();
        // Twenty-one comments are added to the one coach 2 already has, giving 22: a first page of
        // 20 and a second page of 2.
        for (int i = 0; i < 21; i++) NetDataLayer.http_saveCoachComment("2", "2", "4", "2");
        Activity_JiaoLianlInf a = profile("2");
        assertEquals(20, a.adapter_loadMore.getCount());
        ListView list = a.findViewById(R.id.listview);
        // Selecting the last loaded row scrolls to the end of the list, which requests the next
        // page.
        list.setSelection(20);
        waitFor(() -> a.adapter_loadMore.getCount() == 22);
        assertEquals(22, a.adapter_loadMore.getCount());
        // The page counter is -1 once a short page shows there is nothing more to load.
        assertEquals(-1, a.loadDataTask.loadpage);
    }

    @Test
    public void namesSortByPinyinInitialAndLettersFindTheirHeader() {
        ArrayList<JiaoLianContent> rows = new ArrayList<>();
        for (String name : new String[]{"张伟", "刘洋", "王强", "李娜", "7号"})
            rows.add(new JiaoLianContent("", name, "", "", null, HanziToPinyin.hanziToPingHead(name.substring(0, 1)), false));
        Collections.sort(rows, new PinyinComparator());
        StringBuilder order = new StringBuilder();
        for (JiaoLianContent r : rows) order.append(r.pyhead);
        // "#" sorts first and the two L names stay together, giving #, L, L, W, Z.
        assertEquals("#LLWZ", order.toString());

        // The W header goes in before the W row at index 3, then the L header at index 1, giving
        // #, L header, L, L, W header, W, Z. So L maps to 1, W maps to 4, and A has no header and
        // maps to -1.
        rows.add(3, new JiaoLianContent("", "", "", "", null, "W", true));
        rows.add(1, new JiaoLianContent("", "", "", "", null, "L", true));
        PinnedListAdapter adapter = new PinnedListAdapter(RuntimeEnvironment.getApplication(), rows);
        assertEquals(1, adapter.sectionIndexer.getPositionForSection('L'));
        assertEquals(4, adapter.sectionIndexer.getPositionForSection('W'));
        assertEquals(-1, adapter.sectionIndexer.getPositionForSection('A'));
    }

    private static void clickText(View root, String text) {
        // The search goes depth first and clicks every TextView whose whole text matches, not just
        // the first one.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) root.performClick();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), text);
    }
}
