/*
 * Registers circular proximity alerts with the platform LocationManager and keeps their
 * PendingIntents so they can be removed later. One static instance holds the application context,
 * the LocationManager and the intent list. setUnityContext must run first, because
 * MonitorForRegion and ClearMonitoredRegions use the context and list it creates. Every alert
 * broadcasts the same action, which a single GeofenceIntentReceiver on the application context
 * handles.
 */
package com.telmevan.geofence;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.util.Log;

import java.util.ArrayList;

@TargetApi(11)
public class GFGeofenceManager
{	
	private static GFGeofenceManager Instance = new GFGeofenceManager();		
	/**
	 * The alert intents and the receiver's filter both use this action, so the filter matches
	 * every alert broadcast.
	 */
	private static final String ALERT_INTENT = "com.telmevan.geofence.GeofenceIntentReceiver";
	private LocationManager locationManager;
	/**
	 * Holds one PendingIntent per region added; its size also serves as the request code for the
	 * next region.
	 */
	private ArrayList<PendingIntent> pendingIntentList;
	public Context		unityContext;
	/**
	 * Holds the context the receiver was last registered on, so the receiver is registered only
	 * once per context.
	 */
	private Context		receiverContext;

	
	public static GFGeofenceManager getInstance()
	{
		return Instance;
	}
	
	private GFGeofenceManager()
	{}

	public static void setUnityContext(Activity unity)
	{
		// Stores the application context rather than the Activity, then replaces the list with a
		// new empty one, dropping any intents tracked before.
		getInstance().unityContext = unity.getApplicationContext();
		getInstance().pendingIntentList = new ArrayList<PendingIntent>(5);
	}
	
	public static void StartMonitoring()
	{
		Log.d("GFGeofenceManager", "Start monitoring");
		getInstance().locationManager = (LocationManager)getInstance().unityContext.getSystemService(Context.LOCATION_SERVICE);		
	}
	
	public static void MonitorForRegion( float longitude, float latitude, float radius)
	{
		Log.d("GFGeofenceManager", "Monitoring for region");
		
		// Fetches the LocationManager lazily, so regions can be added even if StartMonitoring was
		// never called.
		if(getInstance().locationManager==null)
			getInstance().locationManager = (LocationManager)getInstance().unityContext.getSystemService(Context.LOCATION_SERVICE);		
		
		Intent intent = new Intent(ALERT_INTENT);        
		// The request code is the list size (0 for the first region, 1 for the second), so
		// getBroadcast returns a separate PendingIntent for each otherwise equal intent.
		PendingIntent proximityIntent = PendingIntent.getBroadcast(getInstance().unityContext, getInstance().pendingIntentList.size(), intent, 0);
		// Latitude goes first here, although this method takes longitude first; the expiration of
		// -1 means the alert never expires.
		getInstance().locationManager.addProximityAlert(latitude, longitude, radius, -1, proximityIntent);
			
		getInstance().pendingIntentList.add(proximityIntent);
        
		IntentFilter filter = new IntentFilter(ALERT_INTENT);        
		if(getInstance().receiverContext!=getInstance().unityContext)
		{
			getInstance().receiverContext = getInstance().unityContext;
			getInstance().unityContext.registerReceiver(new GeofenceIntentReceiver(), filter);
		}
    }    
	
	public static void ClearMonitoredRegions()
	{
		// Removes each alert by its PendingIntent and then empties the list, so request codes
		// restart at 0; on an empty list locationManager is never touched.
		for(int i=0;i<getInstance().pendingIntentList.size();i++)
		{
			getInstance().locationManager.removeProximityAlert(getInstance().pendingIntentList.get(i));
		}
		getInstance().pendingIntentList.clear();
		
		Log.d("GFGeofenceManager", "Monitored regions cleared");
	}
	
	public static void StopMonitoring()
	{	
		Log.d("GFGeofenceManager", "Stop monitoring");
	}
}
