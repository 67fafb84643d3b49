/*
 * Robolectric tests cover the scan screen, manual barcode entry, the contact chooser and two web
 * pages, with native graphics so bitmaps are really drawn and decoded. Scan tests write a QR
 * picture and pick it through the album picker. They hand each started activity's result back with
 * receiveResult. Contact tests register a provider under the contacts authority that returns three
 * fixed rows. SlowContacts holds its first query mid-read with two latches, so a refresh can
 * overlap a running load.
 */
package com.telterio.ccd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import cn.bingoogolapple.qrcode.core.ScanBoxView;

import com.elbefen.mynciclib.lib.LoadersTest;
import com.telterio.ccd.AppStart;
import com.telterio.ccd.R;
import com.telterio.share.QRCode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanContactsWebTest {

    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void albumPictureIsReadOnceAndManualEntryReturnsItsText() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The encoded picture is saved as a full-quality PNG in the public Pictures folder, and
        // the picker's list is expected to hold it as its only image.
        File pic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "code.png");
        pic.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(pic)) {
            QRCode.AndroidQREncode("CCD-2024-0001").compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        Intent start = new Intent(app, Activity_Scan.class).putExtra("isQrCode", true);
        Activity_Scan scan = (Activity_Scan) AppStart.open(start);
        scan.findViewById(R.id.rightView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        Activity picker = AppStart.open(pick);
        // The image list is reached by position, as the third child of the picker's root layout,
        // so a change to that layout breaks this lookup.
        ListView images = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
        images.performItemClick(null, 0, 0); // the one picture, ticked
        chooseDone(picker);
        // The picker's result code and intent are handed to the scan screen by hand, and the
        // activities started meanwhile are cleared.
        shadowOf(scan).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(app).clearNextStartedActivities();
        // Polls until the scan screen finishes before its result code and "data" extra are read.
        AccountTest.waitUntil(scan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("CCD-2024-0001", shadowOf(scan).getResultIntent().getStringExtra("data"));

        Activity_Scan scan2 = (Activity_Scan) AppStart.open(start);
        Thread.sleep(1100); // manual entry takes one click a second
        scan2.findViewById(R.id.inputbarcode_tv).performClick();
        Intent input = shadowOf(scan2).getNextStartedActivityForResult().intent;
        Activity_InputBarcode entry = (Activity_InputBarcode) AppStart.open(input);
        // An empty field is refused with a toast and the screen stays open. After text is entered,
        // the same click sets that text as the result passed back to the scan screen.
        entry.rightView.performClick();
        assertEquals("输入内容为空", ShadowToast.getTextOfLatestToast());
        assertFalse(entry.isFinishing());
        ((EditText) entry.findViewById(R.id.input_et)).setText("6901234567892");
        entry.rightView.performClick();
        shadowOf(scan2).receiveResult(input, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        assertEquals("6901234567892", shadowOf(scan2).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void cameraScansAgainWhenTheScreenComesBack() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // setup runs create, start and resume. The pause, stop, restart, start, resume chain then
        // takes the screen away and back.
        ActivityController<Activity_Scan> c = Robolectric.buildActivity(Activity_Scan.class,
                new Intent(app, Activity_Scan.class).putExtra("isQrCode", true)).setup();
        c.pause().stop().restart().start().resume();
        // showRect is private in ScanBoxView, so it is read through reflection; it must be true
        // after the screen comes back.
        Field scanning = ScanBoxView.class.getDeclaredField("showRect");
        scanning.setAccessible(true);
        assertTrue((Boolean) scanning.get(c.get().mZXingView.getScanBoxView()));
    }

    private static void chooseDone(Activity picker) {
        // the picker's 完成 button sits in its title bar
        android.view.ViewGroup bar = (android.view.ViewGroup) ((android.view.ViewGroup) ((android.view.ViewGroup)
                picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The button is the second child of the title bar, which is itself the first child of the
        // picker's root layout.
        bar.getChildAt(1).performClick();
    }

    /** The phone's contacts, as the contacts provider hands them out (by sort key). */
    public static class PhoneContacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Selection, arguments and sort order are ignored, and the rows already come sorted by
         * their last value. MatrixCursor.addRow throws unless the chooser's projection has exactly
         * five columns.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"李雷", "13912345678", 0L, 2L, "LI LEI"});
            c.addRow(new Object[]{"刘洋", "13800000001", 0L, 3L, "LIU YANG"});
            c.addRow(new Object[]{"王芳", "13800001111", 0L, 1L, "WANG FANG"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactsAfterPermissionGroupedSearchedAndChosen() throws Exception {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        Intent start = new Intent(app, Activity_ChooseContacts.class);
        Activity_ChooseContacts choose = (Activity_ChooseContacts) AppStart.open(start);
        AppStart.settle();
        // Nothing is listed before the permission. The grant result is then delivered by calling
        // the callback directly with the screen's own request code.
        assertEquals(0, choose.adapter.getCount());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        choose.onRequestPermissionsResult(choose.REQUESTCODE, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppStart.settle();
        String texts = AppStart.visibleTexts(choose).toString();
        assertTrue(texts, texts.contains("L") && texts.contains("W") && texts.contains("王芳"));
        // Sections follow the sort keys: L covers positions 0 and 1, so W starts at position 2.
        assertEquals(2, choose.adapter.sectionIndexer.getPositionForSection('W'));

        ((EditText) choose.findViewById(R.id.search_et)).setText("139");
        assertEquals(1, choose.adapter.getCount());
        choose.contacts_lv.performItemClick(null, 0, 0);
        assertEquals("李雷", shadowOf(choose).getResultIntent().getStringExtra("name"));
        assertEquals("13912345678", shadowOf(choose).getResultIntent().getStringExtra("number"));
    }

    /** As PhoneContacts, but its first query waits at the second row until let go (a slow phone book). */
    public static class SlowContacts extends PhoneContacts {
        /**
         * reached opens when the first cursor arrives at row 1, and go releases it. given keeps
         * every cursor handed out, in order, in a copy-on-write list because queries and the test
         * read and add from different threads.
         */
        static final CountDownLatch reached = new CountDownLatch(1), go = new CountDownLatch(1);
        static final List<Cursor> given = new CopyOnWriteArrayList<>();
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the very first query stalls, decided by whether any cursor was handed out
            // before; later queries read straight through.
            final boolean first = given.isEmpty();
            Cursor c = new CursorWrapper(super.query(uri, projection, selection, args, order)) {
                @Override public boolean moveToPosition(int position) {
                    if (first && position == 1) {
                        reached.countDown();
                        try { go.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
                    }
                    return super.moveToPosition(position);
                }
            };
            given.add(c);
            return c;
        }
    }

    @Test
    public void refreshDuringALoadListsEachContactOnceAndClosesTheCursors() throws Exception {
        Robolectric.setupContentProvider(SlowContacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity_ChooseContacts choose = (Activity_ChooseContacts) AppStart.open(new Intent(app, Activity_ChooseContacts.class));
        // Once the first load is held at its second row, a refresh is started. Its query does not
        // stall, so the list reaches three entries while the first load is still waiting.
        assertTrue(SlowContacts.reached.await(10, TimeUnit.SECONDS));
        choose.RefreshContacts(); // pulled down while the first load is still reading
        LoadersTest.await(() -> choose.listData.size() == 3);
        // After the first load is released, its rows must not be added on top: the adapter must
        // still hold three. Both cursors must be closed, index 0 being the stalled one and index 1
        // the refresh's.
        SlowContacts.go.countDown();
        LoadersTest.await(() -> SlowContacts.given.get(0).isClosed() && choose.adapter.getCount() == 3);
        assertTrue(SlowContacts.given.get(1).isClosed());
    }

    @Test
    public void webPagesLoadWhatTheyAreGiven() throws Exception {
        Activity_Web_White white = (Activity_Web_White) AppStart.open(new Intent(app, Activity_Web_White.class)
                .putExtra("title", "驾校介绍").putExtra("url", "http://127.0.0.1:18731/front/dsInfo?relateId=101"));
        assertTrue(AppStart.visibleTexts(white).contains("驾校介绍"));
        assertEquals("http://127.0.0.1:18731/front/dsInfo?relateId=101",
                shadowOf((WebView) white.findViewById(R.id.webview)).getLastLoadedUrl());

        // The white page must load its url directly, while this page must load the webCode HTML as
        // data, checked through loadDataWithBaseURL.
        Activity_LocalCodeWeb local = (Activity_LocalCodeWeb) AppStart.open(new Intent(app, Activity_LocalCodeWeb.class)
                .putExtra("title", "报名须知").putExtra("url", "http://127.0.0.1:18731").putExtra("webCode", "<p>带好身份证</p>"));
        assertTrue(AppStart.visibleTexts(local).contains("报名须知"));
        assertEquals("<p>带好身份证</p>",
                shadowOf((WebView) local.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
    }
}
