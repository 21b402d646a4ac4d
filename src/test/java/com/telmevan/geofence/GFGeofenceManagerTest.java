/*
 * Tests the geofence manager end to end under Robolectric. Before each test, a fresh activity is
 * made and handed to the manager, monitoring starts, and one circle is watched. Tests move the
 * simulated GPS fix into or out of that circle and run the main looper. They then check three
 * results: the notification posted under id 1000, the event cached in the package-named
 * preferences, and log lines tagged GFGeofenceManager. A message stored in preferences before a
 * move sets the notification's text, or stops it from being posted.
 */
package com.telmevan.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotification;

@RunWith(RobolectricTestRunner.class)
public class GFGeofenceManagerTest
{
	/**
	 * The watched centre is in degrees. At this latitude, 0.1 degree of longitude is about 111.3
	 * km × cos 48.86° × 0.1 ≈ 7.3 km.
	 */
	private static final float LONGITUDE = 2.3522f, LATITUDE = 48.8566f, RADIUS = 500f;

	private Activity unity;

	@Before
	public void startAndWatchRegion()
	{
		// Robolectric resets app state between tests, so each test starts with empty preferences
		// and no notifications.
		unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		GFGeofenceManager.setUnityContext(unity);
		GFGeofenceManager.StartMonitoring();
		GFGeofenceManager.MonitorForRegion(LONGITUDE, LATITUDE, RADIUS);
	}

	private void moveTo(double longitude, double latitude)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(longitude);
		location.setLatitude(latitude);
		LocationManager lm = (LocationManager) unity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(location);
		// Runs the work queued by the simulated fix, so its effects are visible to the assertions
		// that follow.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void moveIn()
	{
		moveTo(LONGITUDE, LATITUDE);
	}

	private void moveOut()
	{
		// Moves about 7.3 km east of the centre, far outside the circle.
		moveTo(LONGITUDE + 0.1, LATITUDE);
	}

	private SharedPreferences playerPrefs()
	{
		return unity.getSharedPreferences(unity.getPackageName(), Context.MODE_PRIVATE);
	}

	private Notification posted()
	{
		NotificationManager nm = (NotificationManager) unity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null when nothing is posted under this id, and the assertNull checks rely on
		// that.
		return shadowOf(nm).getNotification(1000);
	}

	private long logged(String message)
	{
		// Counts log entries under the manager's tag whose message matches exactly.
		return ShadowLog.getLogsForTag("GFGeofenceManager").stream().filter(log -> log.msg.equals(message)).count();
	}

	@Test
	public void enteringPostsWelcomeThatOpensUnityAndCachesEnterEvent()
	{
		// Starting outside shows that a move that crosses nothing posts nothing. Only the move in
		// posts the welcome.
		moveOut();
		assertNull(posted());

		moveIn();
		Notification notification = posted();
		ShadowNotification shadow = shadowOf(notification);
		assertEquals("com.wb.ManOfSteel.Experience", unity.getPackageName());
		assertEquals("Geofence", shadow.getContentTitle().toString());
		assertEquals("Welcome!", shadow.getContentText().toString());
		// The content intent opens UnityPlayerActivity, so tapping the notification returns to the
		// game.
		assertEquals(UnityPlayerActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("GFLocationEnterEvent", playerPrefs().getString(GFPlayerPrefsConnector.GFLocationEventCacheKey, null));
	}

	@Test
	public void eachWatchedRegionFiresOnce()
	{
		// A second circle 1 degree east, about 73 km away, so the two circles never overlap.
		// Entering each one adds exactly one "entering" log, taking the count from 1 to 2.
		GFGeofenceManager.MonitorForRegion(LONGITUDE + 1, LATITUDE, RADIUS);
		moveIn();
		assertEquals(1, logged("entering"));
		moveTo(LONGITUDE + 1, LATITUDE);
		assertEquals(2, logged("entering"));
	}

	@Test
	public void leavingPostsExitMessageAndCachesExitEvent()
	{
		playerPrefs().edit().putString(GFPlayerPrefsConnector.GFLocationEventExitMessageKey, "See you").commit();
		// Moving in first makes the move out a crossing of the circle's edge.
		moveIn();
		moveOut();
		assertEquals("See you", shadowOf(posted()).getContentText().toString());
		assertEquals("GFLocationExitEvent", playerPrefs().getString(GFPlayerPrefsConnector.GFLocationEventCacheKey, null));
	}

	@Test
	public void noAlertMessagePostsNothingButCachesEvent()
	{
		// Storing the no-alert key as the enter message suppresses the notification, yet the enter
		// event is still cached.
		playerPrefs().edit().putString(GFPlayerPrefsConnector.GFLocationEventEnterMessageKey, GFPlayerPrefsConnector.GFLocationEventNoAlertKey).commit();
		moveIn();
		assertNull(posted());
		assertEquals("GFLocationEnterEvent", playerPrefs().getString(GFPlayerPrefsConnector.GFLocationEventCacheKey, null));
	}

	@Test
	public void clearedRegionsFireNothing()
	{
		// With the regions cleared, even a move onto the centre neither posts a notification nor
		// caches an event.
		GFGeofenceManager.ClearMonitoredRegions();
		moveIn();
		assertNull(posted());
		assertNull(playerPrefs().getString(GFPlayerPrefsConnector.GFLocationEventCacheKey, null));
	}

	@Test
	public void stopMonitoringLogs()
	{
		GFGeofenceManager.StopMonitoring();
		// Stopping writes "Stop monitoring" exactly once.
		assertEquals(1, logged("Stop monitoring"));
	}
}
