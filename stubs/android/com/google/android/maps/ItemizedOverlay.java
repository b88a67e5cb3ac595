/*
 * Stand-in for the Maps v1 add-on's ItemizedOverlay: a list of items shown with one marker;
 * populate() reads the items from the subclass.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable defaultMarker;

    private final List<Item> items = new ArrayList<Item>();

    /**
     * The marker is only kept and nothing here draws the items, unlike the library, which draws
     * each item with it.
     */
    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    public final Item getItem(int position) {
        return items.get(position);
    }

    protected abstract Item createItem(int i);

    public abstract int size();
}
