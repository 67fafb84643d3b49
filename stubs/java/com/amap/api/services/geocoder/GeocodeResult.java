// Stand-in for the AMap search SDK (com.amap.api.services.geocoder.GeocodeResult): the answer to an address-to-point search, which the stand-in never makes.
package com.amap.api.services.geocoder;

public class GeocodeResult {
    GeocodeResult() {
    }
}
