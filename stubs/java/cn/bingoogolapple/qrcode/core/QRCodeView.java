/*
 * Stand-in for the BGA QR code library (cn.bingoogolapple.qrcode.core.QRCodeView). The camera
 * is a device that isn't here: camera, spotting and flashlight calls only change what the view
 * shows (a dark preview with the scan frame). decodeQRCode decodes a picture file for real (in
 * the subclass) and reports the text, or null, to the delegate on the main thread.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.google.zxing.DecodeHintType;

import java.util.Map;

public abstract class QRCodeView extends RelativeLayout {
    protected final ScanBoxView scanBoxView;
    protected Delegate delegate;
    protected BarcodeType barcodeType = BarcodeType.ALL;
    protected Map<DecodeHintType, Object> hintMap;
    protected boolean flashlightOn;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        scanBoxView = new ScanBoxView(context);
        scanBoxView.showRect = false;
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    public void startCamera() {
    }

    public void stopCamera() {
        scanBoxView.showRect = false;
        scanBoxView.invalidate();
    }

    public void startSpotAndShowRect() {
        scanBoxView.showRect = true;
        scanBoxView.invalidate();
    }

    public void openFlashlight() {
        flashlightOn = true;
    }

    public void closeFlashlight() {
        flashlightOn = false;
    }

    public void changeToScanQRCodeStyle() {
        scanBoxView.barcodeStyle = false;
        scanBoxView.invalidate();
    }

    public void changeToScanBarcodeStyle() {
        scanBoxView.barcodeStyle = true;
        scanBoxView.invalidate();
    }

    /** Which codes to read; extra zxing hints may be given (null for none). */
    public void setType(BarcodeType barcodeType, Map<DecodeHintType, Object> hintMap) {
        this.barcodeType = barcodeType;
        this.hintMap = hintMap;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /** Decodes the picture at path off the main thread; the delegate gets the text or null. */
    public void decodeQRCode(final String picturePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = decodePicture(picturePath);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (delegate != null) {
                            delegate.onScanQRCodeSuccess(result);
                        }
                    }
                });
            }
        }).start();
    }

    /** The text of the code in the picture, or null when none is found. */
    protected abstract String decodePicture(String picturePath);

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
