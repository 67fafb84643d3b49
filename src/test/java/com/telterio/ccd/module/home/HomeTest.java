/*
 * Drives the app's home tab, school picker, school detail, enrolment, paged lists, class filter
 * and DES helper under Robolectric against an in-process back end, checking what screens show and
 * which intents they start. Each test restarts the back end, clears the static chosen-school JSON
 * before and after, and pre-grants phone-state and storage permissions. Screen tests go through
 * openMain, which opens Activity_Main, finds its HomeFragment and waits for the class list to
 * fill. Loads run on background threads and post back to the main looper, so waitFor pumps that
 * looper in 50 ms steps until a condition holds or about five seconds pass.
 * ApplicationApp.clickTime is zeroed after openMain and between successive clicks.
 */
package com.telterio.ccd.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telterio.ccd.AppStart;
import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.activity.Activity_LocalCodeWeb;
import com.telterio.ccd.activity.Activity_Login;
import com.telterio.ccd.activity.Activity_Main;
import com.telterio.ccd.activity.Activity_Web;
import com.telterio.ccd.helper.DESOperator;
import com.telterio.ccd.helper.DataDisposeLayer;
import com.telterio.ccd.helper.HttpHelper;
import com.telterio.ccd.helper.NetDataLayer;
import com.telterio.ccd.libs.Adapter_LoadMore;
import com.telterio.ccd.libs.LoadDataTaskBase;
import com.telterio.ccd.module.self.Activity_UserDetailInf;
import com.telterio.ccd.wxapi.WXPayEntryActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.BackEnd;

/**
 * The Robolectric runner keeps posted work queued on a simulated main looper, so tests must idle
 * it to see results delivered.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        // Started first because the screens opened below and the login helpers send their requests
        // to it.
        BackEnd.start();
        // With no chosen school the home tab falls back to a default, which these tests expect to
        // be school 101, as the banner URL check shows.
        HomeFragment.currentDS_JO = null;
        // As on a device where the user granted them, so that no permission request comes first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @org.junit.After
    public void forgetSchool() {
        // Static state outlives the test, so a pick made here would otherwise change the next
        // test's home tab.
        HomeFragment.currentDS_JO = null; // the school chosen here would follow other tests in this JVM
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void choosingASchoolFromTheTitleReloadsTheTabForIt() throws Exception {
        Activity_Main main = openMain();
        HomeFragment home = home(main);
        // The title row must start the picker for a result under REQUEST_SCHOOL, which the next
        // lines check.
        home.schoolLl.performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(HomeFragment.REQUEST_SCHOOL, request.requestCode);
        final Activity_School_Select select = (Activity_School_Select) AppStart.open(request.intent);
        waitFor(() -> select.adapter_loadMore.getCount() == 3);
        // The back end serves three schools, fewer than a page, so the picker holds exactly these.
        assertTrue(AppStart.visibleTexts(select).containsAll(Arrays.asList("城东驾校", "西山驾校", "南湖驾校")));

        // Position 1 picks the second school, which the assertions below identify by relateId 102.
        select.listView.performItemClick(null, 1, 1);
        assertTrue(select.isFinishing());
        // Robolectric does not hand a finished activity's result back to its caller, so the
        // picker's code and intent are delivered by hand.
        shadowOf(main).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        // The tab reloads with school 102's two classes; waiting is needed because the reload
        // finishes off the main thread.
        waitFor(() -> classNames(home).equals(Arrays.asList("C1山路特训班", "D摩托车班")));
        assertEquals(102, HomeFragment.currentDS_JO.optInt("relateId"));
        assertEquals("西山驾校", home.jiaoxiaoNameTv.getText().toString());
        assertEquals("西山驾校", home.headView.dsDetailTv.getText().toString());
        // The choice must also be written to ApplicationApp.sp under "currentDS", not only held in
        // the static.
        assertEquals(102, new JSONObject(ApplicationApp.sp.getString("currentDS", "")).optInt("relateId"));
    }

    @Test
    public void homePageShowsBannerClassesInTabOrderAndTheNoNetworkBar() throws Exception {
        Activity_Main main = openMain();
        final HomeFragment home = home(main);
        // Default tab order for school 101; the next check expects a row text built from type,
        // price and duration.
        assertEquals(Arrays.asList("C2自动挡VIP班", "C1普通班", "C1周末班", "B2货车班"), classNames(home));
        assertTrue(AppStart.visibleTexts(main).contains("C2  ￥5200  约45天"));

        home.headView.chooseTv2.performClick();
        waitFor(() -> classNames(home).equals(Arrays.asList("C1普通班", "C1周末班", "C2自动挡VIP班", "B2货车班")));
        // Zeroed again between the two chooser clicks, as openMain does, before the second tab is
        // clicked.
        ApplicationApp.clickTime = 0;
        home.headView.chooseTv3.performClick();
        waitFor(() -> classNames(home).equals(Arrays.asList("C2自动挡VIP班", "C1普通班", "C1周末班", "B2货车班")));

        // Banner of school 101: three pages; the first (typeId 1) opens the school's H5 page.
        final ViewPager pager = (ViewPager) home.headView.banner.getChildAt(0);
        // Child 0 of the banner is its pager; three pages are expected once the banner data
        // arrives.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // Idling lays out the pager's pages so child 0 exists and can take a click.
        shadowOf(Looper.getMainLooper()).idle();
        pager.getChildAt(0).performClick();
        Intent web = AppStart.settle();
        assertEquals(Activity_Web.class.getName(), web.getComponent().getClassName());
        assertEquals("驾校介绍", web.getStringExtra("title"));
        // The first banner page's link is built from ApplicationApp.ipAdd plus the school's
        // relateId, here 101.
        assertEquals(ApplicationApp.ipAdd + "/front/dsInfo?relateId=101", web.getStringExtra("url"));

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and sending the connectivity broadcast makes the home tab
        // show its no-network bar.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.netlayout.getVisibility());
    }

    @Test
    public void filterDrawerNarrowsTheClassList() throws Exception {
        Activity_Main main = openMain();
        final HomeFragment home = home(main);
        home.headView.shaixuanTv.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the filter drawer shows the shadow view behind it; the idle lets the drawer's
        // posted work run first.
        assertEquals(View.VISIBLE, main.findViewById(R.id.shadow_view).getVisibility());

        main.findViewById(R.id.type1_tv).performClick();
        ((EditText) main.findViewById(R.id.choose_price1_tv)).setText("4000");
        main.findViewById(R.id.select_tv).performClick();
        waitFor(() -> classNames(home).equals(Arrays.asList("C2自动挡VIP班", "C1周末班")));
    }

    @Test
    public void detailRowOpensSchoolDetailWithItsBannerAndIntro() throws Exception {
        Activity_Main main = openMain();
        home(main).headView.dsDetailLl.performClick();
        Intent intent = AppStart.settle();
        // The detail row passes the school id as the string "1", not the relateId 101.
        assertEquals("1", intent.getStringExtra("sid"));
        final Activity_DS_Detail detail = (Activity_DS_Detail) AppStart.open(intent);
        final ViewPager pager = (ViewPager) detail.headView.banner.getChildAt(0);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertTrue(AppStart.visibleTexts(detail).containsAll(Arrays.asList("城东驾校", "城东区学府路18号")));

        detail.headView.dsLl.performClick();
        Intent intro = AppStart.settle();
        assertEquals(Activity_LocalCodeWeb.class.getName(), intro.getComponent().getClassName());
        // The intro opens a local-HTML web screen whose markup comes in the "webCode" extra, not a
        // URL.
        assertTrue(intro.getStringExtra("webCode").contains("成立于2008年"));
    }

    @Test
    public void enrolmentSendsThePayRequestAndShowsTheUnpaidResult() throws Exception {
        // A registered account is logged in, since enrolment is gated on login and a complete
        // profile.
        login("13800000001", "123456");
        Activity_BaoMing baoMing = openFirstClass();
        assertEquals("C2自动挡VIP班", baoMing.jsonData.optString("className"));

        baoMing.findViewById(R.id.baoming_ll).performClick();
        Intent pay = AppStart.settle();
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        // Activity_BaoMing keeps the prepay id in a static, and it must equal the "prepayid" in
        // the pay JSON it built.
        assertTrue(Activity_BaoMing.payId.startsWith("wx"));
        assertEquals(Activity_BaoMing.payId, baoMing.weixinJSON.optString("prepayid"));
        AppStart.open(pay);
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the pay screen with no payment result leaves the order unconfirmed, which shows
        // this toast.
        assertEquals("系统原因还在等待支付结果确认,请稍候", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void enrolmentGatesSendToLoginThenToProfile() throws Exception {
        Activity_BaoMing baoMing = openFirstClass();
        baoMing.baoMing();
        // With nobody logged in, enrolling goes to the login screen.
        assertEquals(Activity_Login.class.getName(), AppStart.settle().getComponent().getClassName());

        loginNewStudent();
        baoMing.baoMing();
        // A logged-in student with no name or ID number is sent to the profile screen with a toast
        // instead.
        assertEquals(Activity_UserDetailInf.class.getName(), AppStart.settle().getComponent().getClassName());
        assertEquals("请先完善名称及身份证号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void schoolListStopsAtTheLastPageAndBackReturnsTheFirstSchool() throws Exception {
        final Activity_School_Select select = (Activity_School_Select) AppStart.open(
                new Intent(RuntimeEnvironment.getApplication(), Activity_School_Select.class));
        waitFor(() -> select.adapter_loadMore.getCount() == 3);
        // Three schools are fewer than a page, so loadpage is set to -1, which marks that no
        // further page will be asked for.
        assertEquals(-1, select.load_schoole_select.loadpage);
        // Backing out of the picker without choosing still returns RESULT_OK, carrying the first
        // school as JSON in "data".
        select.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("城东驾校", new JSONObject(shadowOf(select).getResultIntent().getStringExtra("data")).optString("dsName"));
    }

    @Test
    public void pagedListLoadsMorePagesOnScrollUntilAShortPage() throws Exception {
        Activity activity = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), Activity_School_Select.class));
        final List<Integer> asked = new ArrayList<>();
        ListView list = new ListView(activity);
        LoadDataTaskBase task = new LoadDataTaskBase(activity, new android.support.v4.widget.SwipeRefreshLayout(activity), list, null, false) {
            @Override
            public JSONArray getNetData(int page, int size) {
                asked.add(page);
                JSONArray out = new JSONArray();
                // Serves 45 items in all with a page size of 20: page 1 gives 0 to 19, page 2
                // gives 20 to 39 and page 3 gives only 40 to 44.
                for (int i = (page - 1) * size; i < 45 && i < page * size; i++) out.put(i);
                return out;
            }

            @Override
            public void itemClick(int pos) {
            }
        };
        final Adapter_LoadMore adapter = new Adapter_LoadMore(activity) {
            @Override
            public View getViewData(int position, View view, android.view.ViewGroup parent) {
                return new View(activity);
            }
        };
        task.setAdapter(adapter);
        // The first page loads at once; each scroll to the end asks for the next.
        for (int page = 1; page <= 3; page++) {
            // Expected counts after each page: 20, 40, then 45.
            final int shown = Math.min(45, page * 20);
            waitFor(() -> adapter.getCount() == shown);
            // Reporting the first visible row at the total count tells the task the list end is
            // reached; after the short third page this asks for nothing more.
            task.onScroll(list, shown, 0, shown);
        }
        // Exactly three requests prove the short page stopped paging.
        assertEquals(Arrays.asList(1, 2, 3), asked);
        assertEquals(45, adapter.getCount());
        assertEquals(-1, task.loadpage);
    }

    @Test
    public void pagedListWithNoRefreshLayoutStillLoadsAndPages() throws Exception {
        Activity activity = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), Activity_School_Select.class));
        ListView list = new ListView(activity);
        LoadDataTaskBase task = new LoadDataTaskBase(activity, null, list, null, false) {
            @Override
            public JSONArray getNetData(int page, int size) {
                JSONArray out = new JSONArray();
                // Page 1 is full at 20 rows and every later page has 5, so one scroll gives 25
                // rows.
                for (int i = 0; i < (page == 1 ? size : 5); i++) out.put(i);
                return out;
            }

            @Override
            public void itemClick(int pos) {
            }
        };
        // Passing null for the refresh layout must not stop loading or paging.
        Adapter_LoadMore adapter = rows(activity);
        task.setAdapter(adapter);
        waitFor(() -> adapter.getCount() == 20);
        task.onScroll(list, 20, 0, 20);
        waitFor(() -> adapter.getCount() == 25);
    }

    @Test
    public void refreshShowsItsOwnPageAndNotTheStoppedLoadsPage() throws Exception {
        Activity activity = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), Activity_School_Select.class));
        final CountDownLatch stale = new CountDownLatch(1);
        final List<Thread> workers = new ArrayList<>();
        LoadDataTaskBase task = new LoadDataTaskBase(activity, new android.support.v4.widget.SwipeRefreshLayout(activity), new ListView(activity), null, false) {
            @Override
            public JSONArray getNetData(int page, int size) {
                boolean first;
                synchronized (workers) {
                    // Synchronized because the first load and the refresh call this on separate
                    // threads.
                    workers.add(Thread.currentThread());
                    first = workers.size() == 1;
                }
                try {
                    // The first caller blocks on the latch, so its "old" page is still in flight
                    // when reload starts a second fetch.
                    if (first) stale.await(); // the first load is still fetching when the refresh starts
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return new JSONArray().put(first ? "old" : "new");
            }

            @Override
            public void itemClick(int pos) {
            }
        };
        Adapter_LoadMore adapter = rows(activity);
        task.setAdapter(adapter);
        task.reload();
        // Polls up to 100 times 50 ms for the refresh's worker to start.
        for (int i = 0; i < 100 && workers.size() < 2; i++) Thread.sleep(50);
        // The refresh's "new" fetch finishes before the stale one is released, so the stale result
        // arrives last and must be ignored.
        workers.get(1).join(5000);
        stale.countDown();
        workers.get(0).join(5000);
        // Delivers both results posted to the main looper before checking the rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[\"new\"]", adapter.getListData().toString());
    }

    @Test
    public void filterKeepsChosenLicenceTypesWithinThePriceRange() throws Exception {
        JSONArray classes = new JSONArray("[{className:a,classTypeName:C1,price:3800},{className:b,classTypeName:C2,price:5200},"
                + "{className:c,classTypeName:B2,price:9800},{className:d,classTypeName:D,price:1800}]");
        // An empty filter keeps every class.
        assertEquals("abcd", names(HomeFragment.filterClasses(classes, new JSONObject())));
        // Only B is flagged "1", so only c, the B2 class, remains; empty price bounds add no
        // limit.
        assertEquals("c", names(HomeFragment.filterClasses(classes, new JSONObject("{C:'0',B:'1',D:'0',minPrice:'',maxPrice:''}"))));
        // With C flagged and a 5000 cap, b (5200) goes over the cap, and d (D, 1800) is dropped
        // though under it, so a type missing from a filter that names types is not kept.
        assertEquals("a", names(HomeFragment.filterClasses(classes, new JSONObject("{C:'1',B:'0',minPrice:'',maxPrice:'5000'}"))));
        // With no type keys all types stay, and the 4000 minimum drops a (3800) and d (1800).
        assertEquals("bc", names(HomeFragment.filterClasses(classes, new JSONObject("{minPrice:'4000',maxPrice:''}"))));
    }

    @Test
    public void desTextTravelsBothWaysWithTheBackEnd() throws Exception {
        DESOperator des = new DESOperator();
        // The round trip must keep non-ASCII text intact.
        assertEquals("{\"name\":\"刘洋\"}", des.decrypt(des.encrypt("{\"name\":\"刘洋\"}")));
        // The back end decodes the encrypted user id 1 and returns that user's page.
        String page = HttpHelper.get_Https_Get(ApplicationApp.ipAdd + "/front/subject?userId=" + des.encrypt("1"));
        assertTrue(page, page.contains("刘洋"));
        // Cutting two characters off the ciphertext makes it undecodable, and the back end answers
        // with its login prompt.
        page = HttpHelper.get_Https_Get(ApplicationApp.ipAdd + "/front/subject?userId=" + des.encrypt("1").substring(2));
        assertTrue(page, page.contains("请先登录"));
    }

    // ---------------------------------------------------------------- helpers

    private static Adapter_LoadMore rows(final Activity activity) {
        // Rows are blank views because only the adapter's count and list data are checked.
        return new Adapter_LoadMore(activity) {
            @Override
            public View getViewData(int position, View view, android.view.ViewGroup parent) {
                return new View(activity);
            }
        };
    }

    private static Activity_Main openMain() throws Exception {
        Activity_Main main = (Activity_Main) AppStart.open(new Intent(RuntimeEnvironment.getApplication(), Activity_Main.class));
        final HomeFragment home = home(main);
        // Waits for the first class page, so callers can read or click rows at once.
        waitFor(() -> home.adapter.getCount() > 0);
        ApplicationApp.clickTime = 0;
        return main;
    }

    private static Activity_BaoMing openFirstClass() throws Exception {
        HomeFragment home = home(openMain());
        // Position 1 opens the first class in tab order, the one the enrolment test names.
        home.homeListview.performItemClick(null, 1, 1);
        Intent intent = AppStart.settle();
        // The class intent's "url" is ApplicationApp.ipAdd itself.
        assertEquals(ApplicationApp.ipAdd, intent.getStringExtra("url"));
        ApplicationApp.clickTime = 0;
        return (Activity_BaoMing) AppStart.open(intent);
    }

    /** Logs in as the login screen does: the back end's student record goes to DataDisposeLayer. */
    private static void login(String phone, String password) throws Exception {
        JSONObject jo = new JSONObject(NetDataLayer.http_studentLogin(phone, password));
        // Stores the returned "studentRegister" record through DataDisposeLayer, marked with the
        // login kind "pwd".
        DataDisposeLayer.updataInf(true, "pwd", jo.getJSONObject("studentRegister"));
    }

    /** Signs a new phone number in by SMS code, as the code login does: a student with no name or ID. */
    private static void loginNewStudent() throws Exception {
        // A random 8-digit suffix after 137 gives an 11-digit number that is most likely new to
        // the back end.
        String phone = "137" + String.format("%08d", new Random().nextInt(100000000));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The back end prints the SMS code to standard output, so it is captured here in UTF-8.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            NetDataLayer.http_sendCode(phone);
        } finally {
            // Restored in finally so a failed send cannot leave System.out redirected for later
            // tests.
            System.setOut(out);
        }
        // The six-digit code is read from the captured text for this phone number only.
        Matcher code = Pattern.compile("SMS code for " + phone + ": (\\d{6})").matcher(printed.toString("UTF-8"));
        assertTrue(code.find());
        JSONObject jo = new JSONObject(NetDataLayer.http_studentLogin_Code(phone, code.group(1)));
        DataDisposeLayer.updataInf(true, "sms", jo.getJSONObject("studentRegister"));
    }

    private static HomeFragment home(Activity_Main main) {
        // Scans the attached fragments because the home tab is found by type, not by tag or id.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) return (HomeFragment) f;
        }
        throw new AssertionError("no home tab");
    }

    private static List<String> classNames(HomeFragment home) {
        List<String> out = new ArrayList<>();
        // Reads the adapter's backing JSON rather than views, so rows need not be laid out.
        for (int i = 0; i < home.adapter.getCount(); i++) out.add(home.adapter.getListData().optJSONObject(i).optString("className"));
        return out;
    }

    private static String names(JSONArray a) {
        StringBuilder sb = new StringBuilder();
        // Concatenates class names, so "bc" means classes b and c kept in input order.
        for (int i = 0; i < a.length(); i++) sb.append(a.optJSONObject(i).optString("className"));
        return sb.toString();
    }

    /** Runs the main looper until the condition holds (at most about 5 s). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            // Advances looper time by 50 ms, then the real sleep lets background loads run; 100
            // rounds is about five seconds each of both.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (condition.call()) return;
            Thread.sleep(50);
        }
        // Checks once more after the last round so a timeout fails with a message.
        assertTrue("condition not reached", condition.call());
    }
}
