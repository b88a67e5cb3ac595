/*
 * Joins an Address into one space-separated line of feature name, every address line, locality,
 * admin area and country, skipping parts StringUtils.isNull rejects.
 */
package com.cyvotra.android.util;

import android.location.Address;

public final class GeoUtils {
    public final static String getAddressForMaps(final Address address) {
	StringBuilder location = new StringBuilder();
	if(!StringUtils.isNull(address.getFeatureName())) {
	    location.append(address.getFeatureName()).append(" ");
	}
	// The upper bound is inclusive; getMaxAddressLineIndex is -1 when there are no lines, so the
	// loop is skipped.
	for(int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
	    if(!StringUtils.isNull(address.getAddressLine(i))) {
		location.append(address.getAddressLine(i)).append(" ");
	    }
	}
	if(!StringUtils.isNull(address.getLocality())) {
	    location.append(address.getLocality()).append(" ");
	}
	if(!StringUtils.isNull(address.getAdminArea())) {
	    location.append(address.getAdminArea()).append(" ");
	}
	if(!StringUtils.isNull(address.getCountryName())) {
	    location.append(address.getCountryName()).append(" ");
	}
	// Trim drops the trailing space.
	return location.toString().trim();
    }
}
