// Stand-in for the AMap search SDK (com.amap.api.services.geocoder.RegeocodeAddress): the address found at a point; the stand-in knows none, so every part is empty.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    RegeocodeAddress() {
    }

    public String getFormatAddress() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getAdCode() {
        return "";
    }
}
