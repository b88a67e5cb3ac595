/*
 * Records visited sections in a History and routes navigation. go stores the location, except for
 * message and html sections, and then opens the message activity, loads a feed or album through
 * FeedManager, or asks ViewSystem to show the view. last holds the location most recently added or
 * popped.
 */
package com.cyvotra.android.systems;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.cyvotra.android.R;
import com.cyvotra.android.SystemManager;
import com.cyvotra.android.activity.BaseActivity;
import com.cyvotra.android.config.Section;
import com.cyvotra.android.feed.FeedManager;
import com.cyvotra.android.history.History;
import com.cyvotra.android.history.HistoryLocation;
import com.cyvotra.android.messagepostage.MessagePostageActivity;

public class HistorySystem extends BaseSystem {

	private History history;
	private HistoryLocation last;

	public HistorySystem() {
	}

	@Override
	protected boolean doOnCreate(Context ctx) throws Exception {
		this.history = new History();
		return true;
	}

	/**
	 * Moves last to the previous history entry and returns true. It returns false and leaves last
	 * unchanged when there is no history or no earlier entry, and it does not navigate.
	 */
	public boolean popPrevious() {
		boolean ret = false;
		if (history != null) {
			HistoryLocation loc = history.previous();
			if (loc != null) {
				this.last = loc;
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * The public entry point always records the visit before navigating.
	 */
	public final void go(BaseActivity current, String url, String sectionName,
			int section) {
		go(current, url, sectionName, section, true);
	}

	private final void go(BaseActivity current, String url,
			String sectionName, int section, boolean addToHistory) {
		// -101 is the message section, -100 the html section; neither is
		// recorded in the history
		if (addToHistory && section != -101 && section != -100) {
			this.last = history.add(url, sectionName, section);
		}

		switch (section) {
		case -101:
			final Intent intentToPass = new Intent(current,
					MessagePostageActivity.class);
			intentToPass.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intentToPass.putExtra("com.cyvotra.android.UiExtra.URL", url);
			current.startActivity(intentToPass);
			break;
		// For rss, the title view is set from the app config's section keyed by this url, but only
		// when that section has a name.
		case R.id.rss:
			FeedManager.getInstance().loadFeed(current, url, sectionName,
					addToHistory);
			Section entry = SystemManager.getInstance().getConfigSystem().getAppConfig().getSections().get(url);			
			if(entry.getSectionName() != null){
				TextView titleView = (TextView) current.findViewById(R.id.Title);				
				titleView.setText(entry.getSectionName());
			}
			break;
		case R.id.album:
			FeedManager.getInstance().loadAlbum(current, url, sectionName,
					addToHistory);
			break;
		default:
			// whatever it is to pass - we can handle in ViewSystem
			SystemManager.getInstance().getViewSystem().showView(section);
		}
	}

	public final HistoryLocation getLast() {
		return last;
	}
}
