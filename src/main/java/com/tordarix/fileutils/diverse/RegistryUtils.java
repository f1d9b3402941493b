package com.tordarix.fileutils.diverse;

import java.util.prefs.Preferences;

/** The program's settings, kept with java.util.prefs (the registry on Windows) */
public class RegistryUtils {

	public static final Preferences PREFS = Preferences.userRoot().node("com/tordarix/pccleaner");

	/** @return the setting, 0 when unset */
	public static int getInt(String name) {
		return PREFS.getInt(name, 0);
	}

	/** @return the setting, "" when unset */
	public static String getString(String name) {
		return PREFS.get(name, "");
	}

	public static void setString(String name, String value) {
		PREFS.put(name, value);
	}
}
