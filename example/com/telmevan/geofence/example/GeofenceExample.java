/*
 * Stores the optional enter and exit messages in the activity's package-named preferences, starts
 * monitoring and registers each region, then runs the steps in order. A step either clears all
 * regions or simulates a GPS fix and runs the main looper, then prints what arrived: posted
 * notifications and the cached event. Both are then cancelled or removed, so each step reports
 * only what it caused itself. Monitoring is stopped after the last step.
 */
package com.telmevan.geofence.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.telmevan.geofence.GFGeofenceManager;
import com.telmevan.geofence.GFPlayerPrefsConnector;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotification;

import java.util.List;

/**
 * Does a Unity script's part under Robolectric, on input from system properties:
 * regions ("longitude,latitude,radius ..."), steps ("longitude,latitude" or "clear", ...),
 * and optionally the enter and exit messages.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceExample
{
	@Test
	public void run()
	{
		// Sends Android log output to standard output, so the plug-in's log lines appear between
		// the step lines.
		ShadowLog.stream = System.out;
		Activity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		SharedPreferences playerPrefs = unity.getSharedPreferences(unity.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = playerPrefs.edit();
		if (System.getProperty("enter") != null)
			editor.putString(GFPlayerPrefsConnector.GFLocationEventEnterMessageKey, System.getProperty("enter"));
		if (System.getProperty("exit") != null)
			editor.putString(GFPlayerPrefsConnector.GFLocationEventExitMessageKey, System.getProperty("exit"));
		// commit writes at once, so the messages are stored before monitoring starts and before
		// any move.
		editor.commit();

		GFGeofenceManager.setUnityContext(unity);
		GFGeofenceManager.StartMonitoring();
		for (String region : words("regions"))
		{
			// Each region word is "longitude,latitude,radius": "2.35,48.86,500" gives longitude
			// 2.35, latitude 48.86 and radius 500. A word with fewer than three parts throws
			// ArrayIndexOutOfBoundsException.
			String[] r = region.split(",");
			GFGeofenceManager.MonitorForRegion(Float.parseFloat(r[0]), Float.parseFloat(r[1]), Float.parseFloat(r[2]));
		}

		LocationManager locationManager = (LocationManager) unity.getSystemService(Context.LOCATION_SERVICE);
		NotificationManager notificationManager = (NotificationManager) unity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (String step : words("steps"))
		{
			System.out.println("> " + step);
			// "clear" drops every watched region and skips the move for this step.
			if (step.equals("clear"))
			{
				GFGeofenceManager.ClearMonitoredRegions();
				continue;
			}
			String[] p = step.split(",");
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLongitude(Double.parseDouble(p[0]));
			location.setLatitude(Double.parseDouble(p[1]));
			shadowOf(locationManager).simulateLocation(location);
			// Runs the work queued by the simulated fix, so the notification and the cached event
			// exist before they are read below.
			shadowOf(Looper.getMainLooper()).idle();

			// The player reads and dismisses the notification; the script reads and takes the event.
			List<Notification> posted = shadowOf(notificationManager).getAllNotifications();
			if (posted.isEmpty())
				System.out.println("  no notification");
			for (Notification notification : posted)
			{
				ShadowNotification shown = shadowOf(notification);
				System.out.println("  notification: " + shown.getContentTitle() + ": " + shown.getContentText());
			}
			// Cancelling here keeps a notification from one step out of the next step's list.
			notificationManager.cancelAll();
			System.out.println("  cached event: " + playerPrefs.getString(GFPlayerPrefsConnector.GFLocationEventCacheKey, "none"));
			// With the event removed, the next step prints "none" unless that step caches a new
			// one.
			playerPrefs.edit().remove(GFPlayerPrefsConnector.GFLocationEventCacheKey).commit();
		}
		GFGeofenceManager.StopMonitoring();
	}

	private static String[] words(String property)
	{
		// An unset or blank property gives no words rather than one empty word. Runs of whitespace
		// separate words, so " a  b " gives "a" and "b".
		String value = System.getProperty(property, "").trim();
		return value.isEmpty() ? new String[0] : value.split("\\s+");
	}
}
