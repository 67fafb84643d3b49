// Stand-in for the AMap map SDK (com.amap.api.maps.model.Marker): a marker on the map; remove() takes it off.
package com.amap.api.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private final Runnable remover;

    /** Made by the map; remover takes it off the map. */
    public Marker(MarkerOptions options, Runnable remover) {
        this.options = options;
        this.remover = remover;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public void remove() {
        remover.run();
    }
}
