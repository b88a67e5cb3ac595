package com.cyvotra.android.storage;

public class StorageApiWrapper {

	private static boolean isGetExternalFilesDirMethodAvailable = false;

	/**
	 * Calling this only loads the class, which runs the static lookup below.
	 */
	public static void prepare() {
	}

	/**
	 * @return true if Context.getExternalFilesDir method is available - false
	 *         otherwise
	 */
	public static boolean GetIsGetExternalFilesDirMethodAvailable() {
		return isGetExternalFilesDirMethodAvailable;
	}

	static {
		// Looks up Context.getExternalFilesDir by reflection to find out
		// whether it exists on this platform
		try {
			// getDeclaredMethod finds only methods declared on Context itself.
			Class.forName("android.content.Context")
					.getDeclaredMethod("getExternalFilesDir", String.class);

			isGetExternalFilesDirMethodAvailable = true;
		} catch (ClassNotFoundException ex) {
			// A missing Context class is fatal; only a missing method is treated as unavailable.
			throw new RuntimeException(ex);
		} catch (NoSuchMethodException e) {
			// suppress and ignore error
		}
	}

}
