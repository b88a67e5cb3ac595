/*
 * Holds the colors and header choice parsed by JSONConfigLoader and shows or hides an activity's
 * header views. Colors default to white backgrounds and black text until the loader sets them.
 */
package com.cyvotra.android.config;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotra.android.R;

public class Theme {
	
	private int headerBGColor = Color.WHITE;
	private int sectionHeaderBGColor = Color.WHITE;
	private int headerTitleColor = Color.BLACK;
	private int descriptionColor = Color.BLACK;
	private int descriptionTitleColor = Color.BLACK;
	/**
	 * Defaults to a hex string, while the loader stores the rgb(r,g,b) form.
	 */
	private String descriptionTitleColorHTMLRGB = "#000000";
	private boolean hasHeader = false;
	private String headerImageUrl;
	
	
	public final void setHeaderBGColor(int headerBGColor) { this.headerBGColor = headerBGColor; }
	
	public final void setSectionHeaderBGColor(int sectionHeaderBGColor) { this.sectionHeaderBGColor = sectionHeaderBGColor; }
	
	public final void setHeaderTitleColor(int headerTitleColor) { this.headerTitleColor = headerTitleColor; }
	
	public final void setDescriptionColor(int descriptionColor) { this.descriptionColor = descriptionColor; }
	
	public final void setDescriptionTitleColor(int descriptionTitleColor) { this.descriptionTitleColor = descriptionTitleColor; }
	
	public final void setDescriptionTitleColorHTMLRGB(String descriptionTitleColorHTMLRGB) { this.descriptionTitleColorHTMLRGB = descriptionTitleColorHTMLRGB; }
	
	public final void setHasHeader(boolean hasHeader) { this.hasHeader = hasHeader; }
	
	public final void setHeaderImageUrl(String headerImageUrl) { this.headerImageUrl = headerImageUrl; }
	
	/**
	 * Needs an activity whose layout holds the headertext and headerimage views; otherwise the
	 * lookups return null and the calls below throw. apply only sets visibility and the title
	 * text; it loads no image and uses none of the color fields.
	 */
	public final void apply(Activity view, String appName) {
		TextView titletext = (TextView)view.findViewById(R.id.headertext);
	    ImageView titleimage = (ImageView)view.findViewById(R.id.headerimage);
	    
	    // In landscape the whole header is hidden and the window is set fullscreen; this method
	    // sets that flag but never clears it.
	    if( view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
	    	titleimage.setVisibility(View.GONE);
	    	titletext.setVisibility(View.GONE);
	    	view.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    	
	    } else if (hasHeader) {
	    	// With a header image, the title text is hidden and the image is shown; without one,
	    	// the app name is shown as text instead.
	    	titletext.setVisibility(View.GONE);
	    	titleimage.setVisibility(View.VISIBLE);
	    } else {
	    	titleimage.setVisibility(View.GONE);
	    	titletext.setVisibility(View.VISIBLE);
	    	titletext.setText(appName);
	    }
	}
	
}
