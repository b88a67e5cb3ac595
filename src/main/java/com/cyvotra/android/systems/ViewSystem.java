package com.cyvotra.android.systems;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.cyvotra.android.R;

import java.util.Map;
import java.util.TreeMap;

public class ViewSystem extends BaseSystem {

	/**
	 * Static, so the map is shared by every instance.
	 */
	private static final Map<String, Integer> sectionMap = new TreeMap<String, Integer>();

	// View for each section type - types not in this map fall back to the
	// feed view; -101 is the message section, -100 the html section
	static {
		sectionMap.put("album", R.id.album);
		sectionMap.put("rss", R.id.rss);
		sectionMap.put("message", -101);
		sectionMap.put("html", -100);
	}

	private Activity context;
	private ViewFlipper flipper;

	public ViewSystem() {

	}

	@Override
	protected boolean doOnCreate(Context ctx) throws Exception {
		// Create succeeds only for an Activity whose layout has view_flipper; otherwise the next
		// onCreate tries again.
		boolean ready = false;

		if (ctx instanceof Activity) {
			this.context = ((Activity) ctx);
			this.flipper = (ViewFlipper) this.context
					.findViewById(R.id.view_flipper);
			if (flipper != null) {
				this.flipper.setInAnimation(ctx, android.R.anim.fade_in);
				this.flipper.setOutAnimation(ctx, android.R.anim.fade_out);
			}
			ready = flipper != null;
		}

		return ready;
	}

	public final View showView(int viewId) {
		// The cast passes a null array, so tag is null and the view's existing tag is kept.
		return showView(viewId, (Object[]) null);
	}

	/**
	 * 
	 * If data is passed the data will be set to the tagged view object for
	 * interpretation by the view that invoked this method
	 * 
	 * @param id
	 * @param tag
	 */
	public final View showView(int id, Object... tag) {
		// Looks the flipper up again if it was not in the layout at create.
		assertFlipper();

		// id must name a view inside the flipper; otherwise v is null.
		View v = getView(id);

		if (tag != null) {
			v.setTag(tag);
		}

		// indexOfChild returns -1 when v is not a direct child of the flipper.
		int index = this.flipper.indexOfChild(v);

		LogSystem.getLogger().info("Showing view " + id + " at index " + index);

		this.flipper.setDisplayedChild(index);

		return v;
	}

	public final View getView(int id) {
		assertFlipper();
		return this.flipper.findViewById(id);
	}

	public final int getViewForType(String sectionType) {
		// A null or unknown type falls back to the rss view.
		int viewId = R.id.rss;
		if (sectionType != null) {
			if (sectionMap.containsKey(sectionType)) {
				viewId = sectionMap.get(sectionType);
			}
		}
		return viewId;
	}

	private final void assertFlipper() {
		if (this.flipper == null && this.context != null) {
			this.flipper = (ViewFlipper) this.context
					.findViewById(R.id.view_flipper);
		}
	}
}
