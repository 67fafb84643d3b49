/*
 * Builds BaseDialog in its base, input and list modes on a Robolectric activity and checks which
 * parts are visible and what reaches the listeners. The shared listener stores the clicked view's
 * id and the input text. The list test stores the chosen row through its own choose listener. The
 * touch test sends down/up pairs straight to the dialog's root view to check cancel on outside
 * touch.
 */
package com.elbefen.mynciclib.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elbefen.mynciclib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseDialogTest {
    private Activity activity;
    private int clickedId;
    private String typed;
    /**
     * Stays -1 until a row is chosen.
     */
    private int chosen = -1;

    private final BaseDialogListener listener = new BaseDialogListener() {
        @Override
        public void OnClick(Dialog dialog, View view, String editTextStr) {
            // Both values are kept so the tests can check which button fired and what text came
            // with it.
            clickedId = view.getId();
            typed = editTextStr;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void baseModeShowsTextsAndReportsSureButton() {
        BaseDialog dialog = new BaseDialog(activity, BaseDialog.DIALOG_BASE, listener);
        dialog.setTitleText("提示");
        dialog.setContentText("确定要保存图片吗？");
        dialog.setButtonText("确定", "取消");
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals("提示", dialog.dialogtitle.getText().toString());
        assertEquals("确定要保存图片吗？", dialog.content.getText().toString());
        assertEquals(View.VISIBLE, dialog.content.getVisibility());
        // Base mode hides the input field and shows the content text.
        assertEquals(View.GONE, dialog.intput_et.getVisibility());
        assertEquals("取消", dialog.dialogcancel.getText().toString());
        dialog.dialogsure.performClick();
        assertEquals(R.id.dialogsure, clickedId);
    }

    @Test
    public void inputModeReportsTypedTextWithCancelButton() {
        BaseDialog dialog = new BaseDialog(activity, BaseDialog.DIALOG_INPUT, BaseDialog.STYLE_COLOR_RED, listener);
        dialog.setButtonText("发送", "取消");
        dialog.show();
        assertEquals(View.VISIBLE, dialog.intput_et.getVisibility());
        assertEquals(View.GONE, dialog.content.getVisibility());
        dialog.intput_et.setText("你好");
        // Cancel also passes the typed text to OnClick.
        dialog.dialogcancel.performClick();
        assertEquals(R.id.dialogcancel, clickedId);
        assertEquals("你好", typed);
    }

    @Test
    public void listModeHidesTitleAndButtonsAndReportsChosenRow() {
        // A null listener leaves the choose listener as the only report.
        BaseDialog dialog = new BaseDialog(activity, BaseDialog.DIALOG_LIST_CHOOSE, BaseDialog.STYLE_WHITE_COLOR_11ABE9, null);
        dialog.setChooseItem(new String[]{"拍照", "相册", "取消"}, 0, new BaseDialogChooseListener() {
            @Override
            public void OnItemClick(Dialog d, View view, int postion) {
                chosen = postion;
            }
        });
        dialog.show();
        assertEquals(View.GONE, dialog.dialogtitle.getVisibility());
        assertEquals(View.GONE, dialog.buttonlayout.getVisibility());
        // three rows with a divider between each pair
        assertEquals(5, dialog.dialog_choose_ll.getChildCount());
        // Rows sit at 0, 2 and 4 with dividers at 1 and 3, so child 2 is the second row, position
        // 1.
        TextView second = (TextView) dialog.dialog_choose_ll.getChildAt(2);
        assertEquals("相册", second.getText().toString());
        second.performClick();
        assertEquals(1, chosen);
    }

    /** With cancel on outside touch, a tap on the text stays open and a tap beside the card closes. */
    @Test
    public void tapOnCardTextKeepsDialogOpen() {
        BaseDialog dialog = new BaseDialog(activity, BaseDialog.DIALOG_BASE, listener);
        dialog.setContentText("确定要保存图片吗？");
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Idling lets layout run, so getLeft and getTop hold real offsets.
        shadowOf(Looper.getMainLooper()).idle();
        // Adds the offsets of content and layoutitem to aim 5 px inside the text.
        tap(dialog, dialog.content.getLeft() + dialog.layoutitem.getLeft() + 5,
                dialog.content.getTop() + dialog.layoutitem.getTop() + 5);
        assertTrue(dialog.isShowing());
        // A point near the top-left corner, outside the card.
        tap(dialog, 2, 2);
        assertFalse(dialog.isShowing());
    }

    private void tap(BaseDialog dialog, float x, float y) {
        // Both events share one timestamp. After the pair is sent to dialog_mainview, the posted
        // work runs.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            dialog.dialog_mainview.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void blue6995StyleHasItsOwnCode() {
        assertNotEquals(BaseDialog.STYLE_COLOR_RUNAPP_V3, BaseDialog.STYLE_COLOR_BLUE_6995);
    }
}
