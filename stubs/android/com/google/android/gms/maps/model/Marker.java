package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Android API v2 Marker: a marker added to a map. Each one is a key
 * of its own (identity equality), as on a real map.
 */
public final class Marker {

    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
