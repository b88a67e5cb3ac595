/*
 * Keeps a bounded back trail: add pushes the current location onto a stack before making the new
 * one current, and previous pops the newest entry back, discarding the one that was current.
 */
package com.cyvotra.android.history;

import java.util.Stack;

public class History {

	private int maxHistory = 10;
	
	private final HistoryLocation holder = new HistoryLocation();
	
	private Stack<HistoryLocation> history = new Stack<HistoryLocation>();
	
	private HistoryLocation lastLocation;

	public HistoryLocation add (String url, String section, int view) {
		// The oldest entries go first, so stored entries plus the current one stay at most 10
		// after the push below.
		while (size() >= maxHistory) {
			history.remove(history.firstElement());
		}
		
		HistoryLocation loc = new HistoryLocation();
		loc.url = url;
		loc.view = view;
		loc.section = section;
		
		if (lastLocation != null)
			history.add(lastLocation);
		
		lastLocation = loc;
		
		return lastLocation;
	}
	
	public HistoryLocation previous () {
		if (history.size() == 0)
			return null;

		lastLocation = history.pop();
		return lastLocation;
	}
	
	public final int size () {
		return history.size() + (lastLocation == null ? 0 : 1);
	}
}
