/*
 * Stand-in for the Maps v1 add-on's MapController: moves the centre of its MapView and keeps the
 * span asked for.
 */
package com.google.android.maps;

public class MapController {

    GeoPoint center = new GeoPoint(0, 0);

    int latSpanE6;

    int lonSpanE6;

    public void animateTo(GeoPoint point) {
        // Jumps at once; the library animates the move.
        this.center = point;
    }

    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        this.latSpanE6 = latSpanE6;
        this.lonSpanE6 = lonSpanE6;
    }
}
