/*
 * Keeps overlay items in a list and serves them to ItemizedOverlay, which takes the count from
 * size() and each item from createItem().
 */
package com.cyvotra.android.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The points shown on the map, each with the same marker.
 */
public class MapOverlay extends ItemizedOverlay<OverlayItem> {

	private final List<OverlayItem> overlays = new ArrayList<OverlayItem>();

	public MapOverlay(Drawable defaultMarker) {
		super(defaultMarker);
	}

	public void addOverlay(OverlayItem overlay) {
		overlays.add(overlay);
		// populate() makes the base class fetch the items again through size() and createItem();
		// without it a newly added point would not be drawn.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlays.get(i);
	}

	@Override
	public int size() {
		return overlays.size();
	}
}
