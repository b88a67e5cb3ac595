/*
 * Stand-in for the Maps v1 add-on's Overlay: something drawn over a MapView.
 */
package com.google.android.maps;

/**
 * Empty, unlike the library's Overlay, which has draw and onTap to override.
 */
public abstract class Overlay {
}
