/*
 * Maps the integer result codes of loads and downloads to a log label and to text for the user.
 * Success text is chosen by bit pattern, while each failure is matched exactly. A code matched by
 * neither gets an unknown label or unknown text.
 */
package com.cyvotra.android.cache;

import android.content.Context;

import com.cyvotra.android.R;

/**
 * Result codes of loads and downloads. Codes with bit 0x01000000 set (and 0x10000000 clear) are
 * successes, codes with bit 0x10000000 set are failures.
 */
public final class Result {

	/**
	 * Names a result code for the log, for example "NOT_FOUND (0x10000001)".
	 */
	public static String decode(int result) {
		String name;
		switch (result) {
		case 0x01000000: name = "SUCCESS"; break;
		case 0x01000001: name = "DOWNLOADED"; break;
		case 0x01000010: name = "ALREADY_LOADED"; break;
		case 0x01000011: name = "LOADED_FROM_STORE"; break;
		case 0x01111111: name = "NOT_LOADED_YET"; break;
		case 0x00000100: name = "EXPIRED"; break;
		case 0x10000001: name = "NOT_FOUND"; break;
		case 0x10000010: name = "OUT_OF_MEMORY"; break;
		case 0x10000011: name = "CONNECTION_FAILURE"; break;
		case 0x10000100: name = "UNKNOWN_FAILURE"; break;
		case 0x10000101: name = "NO_PROVIDER"; break;
		case 0x10000111: name = "PARSE_FAILURE"; break;
		case 0x10001000: name = "TIMEOUT"; break;
		case 0x10001001: name = "INVALID_URL"; break;
		case 0x10001010: name = "SIZE_LIMIT"; break;
		case 0x10001011: name = "STORAGE_FAILURE"; break;
		case 0x10001110: name = "NO_CONNECTION"; break;
		default: name = "UNKNOWN"; break;
		}
		// %08x pads to eight hex digits, so 0x00000100 prints as EXPIRED (0x00000100) rather than
		// 0x100.
		return name + " (0x" + String.format("%08x", result) + ")";
	}

	/**
	 * The text shown to the user for a result code.
	 */
	public static String getResultDescription(Context context, int result) {
		int text;
		// Only the two high marker bits are kept. For example, 0x01000011 gives 0x01000000 and
		// reads as success, while 0x10000011 gives 0x10000000 and goes on to the switch.
		if ((result & 0x11000000) == 0x01000000) {
			text = R.string.result_success;
		} else {
			// Failure codes without their own text, such as 0x10000101, and codes with neither
			// marker bit, such as 0x00000100, fall to the unknown text.
			switch (result) {
			case 0x10000001: text = R.string.result_not_found; break;
			case 0x10000010: text = R.string.result_out_of_memory; break;
			case 0x10000011: text = R.string.result_connection_failure; break;
			case 0x10000111: text = R.string.result_parse_failure; break;
			case 0x10001000: text = R.string.result_timeout; break;
			case 0x10001001: text = R.string.result_invalid_url; break;
			case 0x10001010: text = R.string.result_size_limit; break;
			case 0x10001011: text = R.string.result_storage_failure; break;
			case 0x10001110: text = R.string.result_no_connection; break;
			default: text = R.string.result_unknown; break;
			}
		}
		return context.getString(text);
	}
}
