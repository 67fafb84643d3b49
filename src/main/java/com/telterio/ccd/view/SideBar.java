/*
 * Draws the LETTERS column as equal horizontal bands of the view's height and maps a touch's y to
 * a band. Any touch event other than up or cancel shows the chosen letter in the optional show
 * view and jumps the list set by setListView to the position its SectionIndexer gives; up or
 * cancel hides the show view.
 */
package com.telterio.ccd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The letter index at a list's side: touching a letter scrolls the list to the first row of that
 * section (as the list's SectionIndexer finds it) and shows the letter in the show view.
 */
public class SideBar extends View {
    public static final char[] LETTERS = {'#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
            'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    private ListView listView;
    private SectionIndexer sectionIndexer;
    private TextView showView;
    private final Paint paint = new Paint();

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListView(ListView listView, SectionIndexer sectionIndexer) {
        this.listView = listView;
        this.sectionIndexer = sectionIndexer;
    }

    public void setShowView(TextView showView) {
        this.showView = showView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (showView != null) showView.setVisibility(View.GONE);
            return true;
        }
        int height = getHeight();
        if (height <= 0) return true;
        // E.g. height 540, y 100: 100 / 540 * 27 = 5.0, index 5, 'E'; the clamps below cover
        // touches dragged above or below the view.
        int idx = (int) (event.getY() / height * LETTERS.length);
        if (idx < 0) idx = 0;
        if (idx >= LETTERS.length) idx = LETTERS.length - 1;
        char letter = LETTERS[idx];
        if (showView != null) {
            showView.setText(String.valueOf(letter));
            showView.setVisibility(View.VISIBLE);
        }
        if (listView != null && sectionIndexer != null) {
            // The letter's char value is passed as the section number ('A' as 65), so the indexer
            // must take sections keyed that way; a negative answer leaves the list where it is.
            int position = sectionIndexer.getPositionForSection(letter);
            if (position >= 0) {
                listView.setSelection(position);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        float single = (float) height / LETTERS.length;
        // Each letter gets height / 27 px; the text is 80% of that or of the width, with its
        // baseline a fifth of a band above the band's bottom (a band of 20 gives baseline 16 for
        // '#').
        paint.setTextSize(Math.min(single * 0.8f, width * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(String.valueOf(LETTERS[i]), width / 2f, single * (i + 1) - single * 0.2f, paint);
        }
    }
}
