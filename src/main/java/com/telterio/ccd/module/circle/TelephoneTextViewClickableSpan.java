/*
 * Colours a span of text paopao_cyan; since updateDrawState does not call the superclass, the
 * default link underline is not drawn, and clicks do nothing.
 */
package com.telterio.ccd.module.circle;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.telterio.ccd.R;

class TelephoneTextViewClickableSpan extends ClickableSpan {
    String phone = "";
    Context context;

    public TelephoneTextViewClickableSpan(Context c, String p) {
        context = c;
        phone = p;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(context.getResources().getColor(R.color.paopao_cyan));
    }

    @Override
    public void onClick(View widget) {
    }
}
