/*
 * Drives the image preview screen under Robolectric. setUp writes two small green PNGs into the
 * cache folder and starts the activity with their paths, an empty starting selection and an
 * "optional" limit of 1, then keeps the select checkbox and the send button. Each test clicks
 * those views, moves the pager or presses back, and then reads the result code and the "path" list
 * from the shadow's result intent. Two tests build their own activity from a fresh intent. The
 * last one also registers a media provider so that choose-all mode can query every image path.
 */
package com.elbefen.mynciclib.filechoose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;

import com.elbefen.mynciclib.R;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibPreviewImageActivityTest {
    /**
     * Built in setUp and shared by the tests that use the default intent.
     */
    private LibPreviewImageActivity activity;
    /**
     * Absolute paths of the two PNGs in write order; results are compared against sublists of it.
     */
    private ArrayList<String> paths = new ArrayList<>();
    private CheckBox select;
    private Button send;

    @Before
    public void setUp() throws Exception {
        // A plain activity, used only as a Context for the cache folder and the intent.
        Activity base = Robolectric.buildActivity(Activity.class).get();
        for (String name : new String[]{"p1.png", "p2.png"}) {
            File f = new File(base.getCacheDir(), name);
            // A 20 by 20 bitmap filled green and saved as PNG gives each pager page a decodable
            // file.
            Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.GREEN);
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(f.getPath());
        }
        Intent intent = new Intent(base, LibPreviewImageActivity.class);
        // "path" holds the pages and "path_select" the paths already chosen, here none. "optional"
        // is the most that may be chosen (1), and "isfriend" is passed as 0.
        intent.putStringArrayListExtra("path", paths);
        intent.putStringArrayListExtra("path_select", new ArrayList<String>());
        intent.putExtra("optional", 1);
        intent.putExtra("isfriend", 0);
        // setup() runs create, start and resume, so the views exist for the findViewById calls
        // below.
        activity = Robolectric.buildActivity(LibPreviewImageActivity.class, intent).setup().get();
        select = (CheckBox) activity.findViewById(R.id.preview_checkBox_select);
        send = (Button) activity.findViewById(R.id.preview_but_send);
    }

    @Test
    public void selectingAndConfirmingReturnsPathsWithResult2() {
        // Checking page 0 selects p1.png; with a limit of 1 the button label shows 1 of 1.
        select.performClick();
        assertEquals("确定(1/1)", send.getText().toString());
        send.performClick();
        // Confirm finishes with code 2 and only the selected path, paths.subList(0, 1).
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals(paths.subList(0, 1),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("path"));
    }

    /** The limit rolls a further check back; back returns the selection with result 11. */
    @Test
    public void checkPastTheLimitIsUndoneAndBackReturns11() {
        select.performClick();
        ((ViewPager) activity.findViewById(R.id.preview_hackyviewpager)).setCurrentItem(1);
        assertFalse(select.isChecked());
        // A second pick would make 2 against a limit of 1, so a toast appears and the check is
        // rolled back.
        select.performClick();
        assertEquals("最多只可以选择1张图片！", ShadowToast.getTextOfLatestToast());
        // Runs the posted main-looper work so the rollback of the check has happened before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(select.isChecked());
        assertEquals("确定(1/1)", send.getText().toString());
        // The back key goes straight to onKeyDown; the result still holds only the earlier pick.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(11, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(paths.get(0)),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("path"));
    }

    /** With no path list the screen opens on an empty pager instead of crashing. */
    @Test
    public void missingPathListOpensAnEmptyPager() {
        // Only "path_select" is set, so there is no "path" list and no limit extra.
        Intent intent = new Intent(activity, LibPreviewImageActivity.class);
        intent.putStringArrayListExtra("path_select", new ArrayList<String>());
        LibPreviewImageActivity empty = Robolectric.buildActivity(LibPreviewImageActivity.class, intent).setup().get();
        // The adapter reports zero pages and the checkbox starts unchecked.
        assertEquals(0, ((ViewPager) empty.findViewById(R.id.preview_hackyviewpager)).getAdapter().getCount());
        assertFalse(((CheckBox) empty.findViewById(R.id.preview_checkBox_select)).isChecked());
    }

    /** Listing every image keeps a passed selection that holds the shown image. */
    @Test
    public void chooseAllKeepsTheSelectedImageOnTheShownPage() {
        Intent intent = new Intent(activity, LibPreviewImageActivity.class);
        // Choose-all mode opens on page 1 with a limit of 9 and p2.png already chosen.
        intent.putExtra("ischooseall", true);
        intent.putExtra("pos", 1);
        intent.putExtra("optional", 9);
        intent.putStringArrayListExtra("path_select", new ArrayList<>(paths.subList(1, 2)));
        // Answers queries on the "media" authority with both PNG paths. Each row carries one
        // value, and MatrixCursor requires that to match the projection's column count, so the
        // activity's projection must have one column.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(p);
                for (String path : paths) c.addRow(new Object[]{path});
                return c;
            }
            @Override public String getType(Uri u) { return null; }
            @Override public Uri insert(Uri u, ContentValues v) { return null; }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        LibPreviewImageActivity all = Robolectric.buildActivity(LibPreviewImageActivity.class, intent).setup().get();
        // Lets 50 ms of main-looper time pass so that delayed work posted while the screen opens
        // runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Page 1 shows p2.png, which is in the passed selection, so the box is checked.
        assertTrue(((CheckBox) all.findViewById(R.id.preview_checkBox_select)).isChecked());
        all.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back returns the passed selection unchanged.
        assertEquals(paths.subList(1, 2), shadowOf(all).getResultIntent().getStringArrayListExtra("path"));
    }
}
