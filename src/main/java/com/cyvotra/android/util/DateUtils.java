/*
 * Parses feed date strings by trying an RFC-822 style pattern with seconds, then ISO 8601, then
 * the same pattern without seconds, and keeps display formatters alongside.
 */
package com.cyvotra.android.util;

import com.cyvotra.android.error.ErrorHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers for date utilities.
 */
public final class DateUtils {
    public final static DateFormat FEED_ENTRY_PARSER = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
    public final static DateFormat FEED_ENTRY_PARSER_ALT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm zzz", Locale.ENGLISH);
    /**
     * These formatters use the device default locale, unlike the English-locale parsers above.
     */
    public final static DateFormat FEED_ENTRY_FORMATTER = new SimpleDateFormat("dd MMM yyyy h:mm a");
    public final static DateFormat FEED_ENTRY_TITLE_TIME_FORMATTER = new SimpleDateFormat("h:mm a");
    public final static DateFormat FEED_ENTRY_TITLE_DATE_FORMATTER = new SimpleDateFormat("MM/dd h:mm a");
    public final static DateFormat ISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz");    
    
    public static Date parseISO8601(final String date) throws ParseException {
	// Rewrite the zone suffix ("Z" or "+hh:mm") into a form SimpleDateFormat accepts
	String temp;
	if(date.endsWith("Z")) {
	    temp = date.substring(0, date.length() - 1) + "GMT-00:00";
	} else {
	    // The last six characters are taken as the offset, so "+05:30" becomes "GMT+05:30", a
	    // general time zone the z pattern accepts; a string shorter than six characters throws
	    // StringIndexOutOfBoundsException.
	    int inset = 6;
	    String s0 = date.substring(0, date.length() - inset);
	    String s1 = date.substring(date.length() - inset, date.length());
	    temp = s0 + "GMT" + s1;
	}
	return ISO8601.parse(temp);
    }
    
    public static Date parseRSSDate(String createdDate) {
	Date d = null;
	try {	    
	    d = FEED_ENTRY_PARSER.parse(createdDate);
	} catch(Exception ex) {
	    try {
		d = parseISO8601(createdDate);
	    } catch (Exception e) {
		try {
		    d = FEED_ENTRY_PARSER_ALT.parse(createdDate);
		} catch (Exception pe) {
		    // Don't bomb, just make a note of it
		    ErrorHandler.handleWarning(createdDate, ex);
		}
	    }
	}
	// Null when all three parsers fail; the logged warning carries the first parser's exception.
	return d;
    }
}
