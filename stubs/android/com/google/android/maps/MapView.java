/*
 * Stand-in for the Maps v1 add-on's MapView (no map renderer here): a plain view, inflated from a
 * layout, that keeps its centre, span, zoom controls and overlays.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    private final List<Overlay> overlays = new ArrayList<Overlay>();

    private final MapController controller = new MapController();

    private boolean builtInZoomControls;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stored here; the library then shows zoom controls on the map.
     */
    public void setBuiltInZoomControls(boolean on) {
        this.builtInZoomControls = on;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    public GeoPoint getMapCenter() {
        return controller.center;
    }
}
