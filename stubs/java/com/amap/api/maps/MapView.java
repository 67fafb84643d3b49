/*
 * Stand-in for the AMap map SDK (com.amap.api.maps.MapView): the view of the stand-in AMap. It
 * draws no tiles, only a plain ground with the markers (their icons, or red dots) and the
 * device position (a blue dot) where the camera puts them; a drag pans the camera when scroll
 * gestures are on, and reports the camera change when the finger lifts. The camera is kept
 * across onSaveInstanceState / onCreate.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {
    private static final String KEY_CAMERA = "amap_standin_camera";

    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;
    private boolean panned;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xf2, 0xef, 0xe9));
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] saved = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(KEY_CAMERA);
        if (saved != null && saved.length == 5) {
            map.camera = new CameraPosition(new LatLng(saved[0], saved[1]), (float) saved[2], (float) saved[3], (float) saved[4]);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = map.camera;
        outState.putDoubleArray(KEY_CAMERA, new double[]{c.target.latitude, c.target.longitude, c.zoom, c.tilt, c.bearing});
    }

    /**
     * This stub does nothing on resume, whereas the real AMap MapView resumes its map rendering
     * here.
     */
    public void onResume() {
    }

    /**
     * This stub does nothing on pause, whereas the real AMap MapView pauses its map rendering
     * here.
     */
    public void onPause() {
    }

    /**
     * This stub only clears the markers; the real MapView destroys the whole map here.
     */
    public void onDestroy() {
        map.clear();
    }

    /** Screen position of a point under the current camera (world of 256 * 2^zoom pixels). */
    float[] toScreen(LatLng point) {
        double scale = 256 * Math.pow(2, map.camera.zoom);
        double dx = (CameraUpdateFactory.Mercator.x(point.longitude) - CameraUpdateFactory.Mercator.x(map.camera.target.longitude)) * scale;
        double dy = (CameraUpdateFactory.Mercator.y(point.latitude) - CameraUpdateFactory.Mercator.y(map.camera.target.latitude)) * scale;
        return new float[]{(float) (getWidth() / 2.0 + dx), (float) (getHeight() / 2.0 + dy)};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        for (Marker marker : map.markers) {
            if (marker.getPosition() == null) {
                continue;
            }
            float[] p = toScreen(marker.getPosition());
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, p[0] - icon.getWidth() / 2f, p[1] - icon.getHeight(), null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(p[0], p[1], 6 * density, paint);
            }
        }
        if (map.myLocation != null) {
            float[] p = toScreen(new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()));
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p[0], p[1], 8 * density, paint);
            paint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
            canvas.drawCircle(p[0], p[1], 6 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map.mapTouchListener != null) {
            map.mapTouchListener.onTouch(event);
        }
        // Only a one-finger drag is handled, so pinch zoom, rotation and tilt never change the
        // camera in this stub, whatever UiSettings says; the real map supports those gestures.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                panned = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (map.getUiSettings().scrollGesturesEnabled) {
                    double scale = 256 * Math.pow(2, map.camera.zoom);
                    double x = CameraUpdateFactory.Mercator.x(map.camera.target.longitude) - (event.getX() - lastX) / scale;
                    double y = CameraUpdateFactory.Mercator.y(map.camera.target.latitude) - (event.getY() - lastY) / scale;
                    LatLng target = new LatLng(CameraUpdateFactory.Mercator.latitude(y), CameraUpdateFactory.Mercator.longitude(x));
                    map.setCamera(new CameraPosition(target, map.camera.zoom, map.camera.tilt, map.camera.bearing), false);
                    panned = true;
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (panned) {
                    map.cameraChangeFinished();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
