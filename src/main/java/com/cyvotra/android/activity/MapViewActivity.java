/*
 * Shows a full-screen map centred on the "lat" and "long" extras, with one marker labelled by
 * "caption". The coordinates are kept in degrees so the route menu item can reverse-geocode them.
 * It then opens the first matching address in an external map app through a geo: intent. A result
 * for request code 9000 closes this screen.
 */
package com.cyvotra.android.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.cyvotra.android.R;
import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.map.MapOverlay;
import com.cyvotra.android.util.GeoUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapViewActivity extends MapActivity
{
	/**
	 * Kept in degrees for the Geocoder lookup in onOptionsItemSelected.
	 */
	private double	originalLat;
	private double	originalLong;

	@Override
	protected void onCreate(final Bundle bundle)
	{
		super.onCreate(bundle);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.setContentView(R.layout.map);
		final MapView mapView = (MapView) this.findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);

		final String longitude = this.getIntent().getExtras().getString("long");
		final String latitude = this.getIntent().getExtras().getString("lat");
		final String caption = this.getIntent().getExtras().getString("caption");

		// Missing or non-numeric extras make parseDouble throw, and nothing in onCreate catches
		// that exception.
		this.originalLong = Double.parseDouble(longitude);
		this.originalLat = Double.parseDouble(latitude);

		// GeoPoint object is used to set map co-ordinate.
		final Double longPoint = this.originalLong * 1E6;
		final Double latPoint = this.originalLat * 1E6;
		final GeoPoint point = new GeoPoint(latPoint.intValue(), longPoint.intValue());

		// Overlays are a list of items that appear on the map
		final List<Overlay> mapOverlays = mapView.getOverlays();

		final Drawable drawable = this.getResources().getDrawable(R.drawable.map_marker);
		final MapOverlay itemizedoverlay = new MapOverlay(drawable);

		// Dynamic data to be displayed as an overlay on map
		final OverlayItem overlayitem = new OverlayItem(point, caption, caption);

		// Animate map movement to dynamic location in overlay item
		mapView.getController().animateTo(point);
		// The span is given in microdegrees, so 10000 asks for about 0.01 degrees of latitude and
		// longitude.
		mapView.getController().zoomToSpan(10000, 10000);

		// Add the dynamic data of overlay onto the map overlay
		itemizedoverlay.addOverlay(overlayitem);
		// Add the modified map overlay onto the map
		mapOverlays.add(itemizedoverlay);

	}

	@Override
	protected boolean isRouteDisplayed()
	{
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		final MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.activity_map, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean result = false;

		switch (item.getItemId())
		{
		case R.id.menu_route:
			// route to the google maps

			Intent geoCall = null;
			final Geocoder geo = new Geocoder(this, Locale.getDefault());
			List<Address> addresses;
			try
			{
				// Only one result is requested. If none is found, nothing is launched, but the
				// item still counts as handled.
				addresses = geo.getFromLocation(this.originalLat, this.originalLong, 1);
				if (addresses != null && addresses.size() > 0)
				{
					final Address addr = addresses.get(0);
					// The geo:0,0?q= form makes the map app search for the address text rather
					// than use fixed coordinates.
					final String uri = "geo:0,0?q=" + GeoUtils.getAddressForMaps(addr);
					geoCall = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
					this.startActivity(geoCall);
				}
			}
			catch (final IOException e)
			{
				// A geocoder I/O failure is only reported, and the menu item still returns true.
				ErrorHandler.handleException(e);
			}

			result = true;
			break;
		default:
			result = false;
		}
		return result;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 9000 closes this screen; other results are ignored.
		if (requestCode == 9000)
		{
			this.finish();
		}
	}
}
