/*
 * A plain mutable record with public fields and no checks, so any field may be null or zero.
 */
package com.cyvotra.android.history;

/**
 * One visited section: its feed url, its name and the view that shows it.
 */
public class HistoryLocation {
	public String url;
	public String section;
	public int view;
}
