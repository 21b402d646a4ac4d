/*
 * Reads and writes the app's private SharedPreferences file, named after the package, through a
 * static context. Enter and exit message texts come back with defaults when unset, and the last
 * geofence transition is stored under a cache key. setContext must be called before any other
 * method; GeofenceIntentReceiver does this on every broadcast.
 */
package com.telmevan.geofence;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class GFPlayerPrefsConnector 
{
	/**
	 * After a transition, this key holds "GFLocationEnterEvent" or "GFLocationExitEvent".
	 */
	public static final String GFLocationEventCacheKey = "GFLocationEventCacheKey";
	public static final String GFLocationEventEnterMessageKey = "GFLocationEventEnterMessageKey";
	public static final String GFLocationEventExitMessageKey = "GFLocationEventExitMessageKey";
	/**
	 * When a stored message equals this string, ignoring case, scheduleNotification posts nothing.
	 */
	public static final String GFLocationEventNoAlertKey = "GFLocationEventNoAlertKey";
	
	private static Context unityContext = null;
	
	public static void setContext(Context context)
	{
		unityContext = context;
	}
	
	public static SharedPreferences getPlayerPrefs()
	{
		if(unityContext == null)
			Log.e("GFGeofenceManager", "Unity context not in PlayerPrefsConntector");
		return unityContext.getSharedPreferences(unityContext.getPackageName(), Context.MODE_PRIVATE);
    }
	
	public static String getEnterEventMessage()
	{
		// Returns "Welcome!" when no enter message is stored.
		return getPlayerPrefs().getString(GFLocationEventEnterMessageKey, "Welcome!");
	}
	
	public static String getExitEventMessage()
	{
		return getPlayerPrefs().getString(GFLocationEventExitMessageKey, "Goodbye!");
	}

	public static void setCachedEnterEvent()
	{		
		SharedPreferences.Editor playerPrefsEditor = getPlayerPrefs().edit();
		playerPrefsEditor.putString(GFLocationEventCacheKey, "GFLocationEnterEvent");
		// commit writes synchronously, so the value is saved before onReceive returns.
		playerPrefsEditor.commit();
	}
		
	public static void setCachedExitEvent()
	{
		SharedPreferences.Editor playerPrefsEditor = getPlayerPrefs().edit();
		playerPrefsEditor.putString(GFLocationEventCacheKey, "GFLocationExitEvent");
		playerPrefsEditor.commit();		
	}
}
