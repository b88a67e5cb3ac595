package com.cyvotra.android.util;

/**
 * Object representation of a 2D vector.
 *
 */
public final class Vector2D {
    /**
     * Mutable public components, both zero until set.
     */
    public int x;
    public int y;
}
