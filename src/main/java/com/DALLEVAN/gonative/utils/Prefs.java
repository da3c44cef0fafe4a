/*
 * Reads and writes values in one private SharedPreferences file. Most accessors take a string
 * resource id and turn it into the key with context.getString, so each key is defined once in
 * resources. getString, putString, putInt and getInt take a raw key instead. Writes use apply(),
 * which updates the in-memory map at once and saves to disk in the background, so a read right
 * after a write sees the new value.
 */
package com.DALLEVAN.gonative.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

	private static final String PREFS_FILENAME = "JacksonHewitt";

	/**
	 * A missing key returns the empty string, never null.
	 */
	public  static String getStringProperty(Context context, int propertyId) {
		String key = context.getString(propertyId);
		return getPrefs(context).getString(key, "");
	}

	/**
	 * Missing int and long keys read as 0, so a stored 0 cannot be told apart from an absent key.
	 * Reading a key stored under another type throws ClassCastException.
	 */
	public static int getIntProperty(Context context, int propertyId) {
		String key = context.getString(propertyId);
		return getPrefs(context).getInt(key, 0);
	}
	public static long getLongProperty(Context context, int propertyId) {
		String key = context.getString(propertyId);
		return getPrefs(context).getLong(key, 0L);
	}

	/**
	 * Defaults to false when the key is absent.
	 */
	public static boolean getBooleanProperty(Context context, int propertyId) {
		return getBooleanProperty(context, propertyId, false);
	}

	public static boolean getBooleanProperty(Context context, int propertyId, boolean defaultValue) {
		String key = context.getString(propertyId);
		return getPrefs(context).getBoolean(key, defaultValue);
	}

	public static void setStringProperty(Context context, int propertyId, String value) {
		SharedPreferences prefs = getPrefs(context);
		String key = context.getString(propertyId);
		prefs.edit().putString(key, value).apply();
	}

	public static void setIntProperty(Context context, int propertyId, int value) {
		SharedPreferences prefs = getPrefs(context);
		String key = context.getString(propertyId);
		prefs.edit().putInt(key, value).apply();
	}
	public static void setLongProperty(Context context, int propertyId, long value) {
		SharedPreferences prefs = getPrefs(context);
		String key = context.getString(propertyId);
		prefs.edit().putLong(key, value).apply();
	}

	public static void setBooleanProperty(Context context, int propertyId, boolean value) {
		SharedPreferences prefs = getPrefs(context);
		String key = context.getString(propertyId);
		prefs.edit().putBoolean(key, value).apply();
	}

	/**
	 * Every accessor goes through here, so all of them share one file, and MODE_PRIVATE keeps that
	 * file to this app.
	 */
	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_FILENAME,
				Context.MODE_PRIVATE);
	}


	/**
	 * Raw-key variants use the key string as given, with no resource lookup. Here a missing string
	 * reads as null, unlike the empty string from getStringProperty.
	 */
	public static String getString(Context context, String key){
		return getPrefs(context).getString(key, null);
	}
	public static void putString(Context context, String key, String value){
		SharedPreferences prefs = getPrefs(context);
		prefs.edit().putString(key, value).apply();
	}
	public static void putInt(Context context, String key, int value){
		SharedPreferences prefs = getPrefs(context);
		prefs.edit().putInt(key, value).apply();
	}
	public static int getInt(Context context, String key){
		return getPrefs(context).getInt(key, 0);
	}

}
