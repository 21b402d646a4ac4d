// Stand-in for the device's geofencing: Robolectric's LocationManager keeps no proximity
// alerts. This shadow keeps the alerts that the plug-in adds and removes and, when a
// location is simulated, sends each alert's PendingIntent with KEY_PROXIMITY_ENTERING
// as a device does when that location crosses into or out of the alert's circle.
package com.telmevan.geofence.stubs;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

@Implements(LocationManager.class)
public class ShadowProximityLocationManager extends ShadowLocationManager
{
	private static class ProximityAlert
	{
		final double latitude;
		final double longitude;
		final float radius;
		final PendingIntent intent;
		boolean inside;

		ProximityAlert(double latitude, double longitude, float radius, PendingIntent intent)
		{
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
			this.intent = intent;
		}
	}

	// One alert a PendingIntent, as removeProximityAlert takes the PendingIntent alone:
	// adding an alert with an equal PendingIntent replaces the earlier one.
	private final List<ProximityAlert> alerts = new ArrayList<ProximityAlert>();

	@Implementation
	protected void addProximityAlert(double latitude, double longitude, float radius, long expiration, PendingIntent intent)
	{
		removeProximityAlert(intent);
		alerts.add(new ProximityAlert(latitude, longitude, radius, intent));
	}

	@Implementation
	protected void removeProximityAlert(PendingIntent intent)
	{
		alerts.removeIf(alert -> alert.intent.equals(intent));
	}

	@Override
	public void simulateLocation(Location location)
	{
		super.simulateLocation(location);
		for (ProximityAlert alert : new ArrayList<ProximityAlert>(alerts))
		{
			float[] distance = new float[1];
			Location.distanceBetween(alert.latitude, alert.longitude, location.getLatitude(), location.getLongitude(), distance);
			boolean inside = distance[0] <= alert.radius;
			if (inside == alert.inside)
				continue;
			alert.inside = inside;
			try
			{
				alert.intent.send(RuntimeEnvironment.getApplication(), 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, inside));
			}
			catch (PendingIntent.CanceledException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}
}
