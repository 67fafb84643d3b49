/*
 * Stand-in for the AMap map SDK (com.amap.api.maps.CameraUpdateFactory). newLatLngBounds centres
 * the box and picks the largest zoom (3 to 20) at which it fits the map less the padding, in
 * Web Mercator with 256-pixel tiles; before the map has a size it keeps the zoom.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(position.target, clamp(position.zoom), position.tilt, position.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(target, clamp(zoom), current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                double x1 = Mercator.x(bounds.southwest.longitude), x2 = Mercator.x(bounds.northeast.longitude);
                double y1 = Mercator.y(bounds.northeast.latitude), y2 = Mercator.y(bounds.southwest.latitude);
                LatLng center = new LatLng(Mercator.latitude((y1 + y2) / 2), Mercator.longitude((x1 + x2) / 2));
                float zoom = current.zoom;
                int w = width - 2 * padding, h = height - 2 * padding;
                if (w > 0 && h > 0) {
                    // At zoom z the world is 256 * 2^z pixels wide; x and y here are in world units of 1.
                    double fit = Math.min(w / (256 * Math.max(x2 - x1, 1e-12)), h / (256 * Math.max(y2 - y1, 1e-12)));
                    zoom = (float) (Math.log(fit) / Math.log(2));
                }
                return new CameraPosition(center, clamp(zoom), current.tilt, current.bearing);
            }
        };
    }

    static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Web Mercator in world units: x and y from 0 to 1, y growing southwards. */
    static final class Mercator {
        static double x(double longitude) {
            return (longitude + 180) / 360;
        }

        static double y(double latitude) {
            double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
            return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
        }

        static double longitude(double x) {
            return x * 360 - 180;
        }

        static double latitude(double y) {
            return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        }
    }
}
