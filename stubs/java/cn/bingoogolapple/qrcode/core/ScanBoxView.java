// Stand-in for the BGA QR code library (cn.bingoogolapple.qrcode.core.ScanBoxView): draws the scan frame and its tip text.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

/**
 * Draws only a plain green frame with the tip text centred below it, unlike the library's view,
 * which also draws a darkened mask, corner marks and a moving scan line.
 */
public class ScanBoxView extends View {
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint tipPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String tipText = "";
    boolean barcodeStyle;
    boolean showRect = true;

    public ScanBoxView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.GREEN);
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        tipPaint.setColor(Color.WHITE);
        tipPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public String getTipText() {
        return tipText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText == null ? "" : tipText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!showRect || getWidth() == 0) {
            return;
        }
        int w = getWidth() * 2 / 3;
        int h = barcodeStyle ? w / 2 : w;
        int left = (getWidth() - w) / 2;
        int top = (getHeight() - h) / 3;
        canvas.drawRect(left, top, left + w, top + h, framePaint);
        StaticLayout tip = new StaticLayout(tipText, tipPaint, w, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        canvas.save();
        canvas.translate(left, top + h + tipPaint.getTextSize());
        tip.draw(canvas);
        canvas.restore();
    }
}
