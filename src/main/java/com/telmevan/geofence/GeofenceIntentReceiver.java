/*
 * Handles proximity alert broadcasts: it reads whether the device entered or left the region,
 * posts a notification with the stored enter or exit message, and then records that transition in
 * SharedPreferences. Tapping the notification opens UnityPlayerActivity. The prefs context is set
 * first on each broadcast, because every GFPlayerPrefsConnector call depends on it.
 */
package com.telmevan.geofence;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class GeofenceIntentReceiver extends BroadcastReceiver
{	
	/**
	 * A fixed id makes each new notification replace the previous one instead of stacking.
	 */
	private static final int NOTIFICATION_ID = 1000;
		
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d("GFGeofenceManager", "INTENT RECEIVER PACKAGE NAME: " + context.getPackageName());
		GFPlayerPrefsConnector.setContext(context);
		
		// A missing extra defaults to false, so a broadcast without it is handled as an exit.
		boolean entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false);		
        if(entering)
        {
        	Log.d("GFGeofenceManager", "entering");
        	scheduleNotification(context, GFPlayerPrefsConnector.getEnterEventMessage());
        	GFPlayerPrefsConnector.setCachedEnterEvent();
        }
        else
        {
        	Log.d("GFGeofenceManager", "exiting");
        	scheduleNotification(context, GFPlayerPrefsConnector.getExitEventMessage());
        	GFPlayerPrefsConnector.setCachedExitEvent();
        }
	}
	
    public void scheduleNotification(Context context, String message)
    {		
		// A message equal to the no-alert key suppresses only the notification; onReceive still
		// caches the event afterwards.
		if(message.compareToIgnoreCase(GFPlayerPrefsConnector.GFLocationEventNoAlertKey) == 0)
			return;
		
    	Log.d("GFGeofenceManager", "Scheduling notification");
		Intent intent = new Intent(context, UnityPlayerActivity.class);		
		
		// Request code 0 with no flags means an equal existing PendingIntent is returned and
		// reused.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        if(pendingIntent == null)
        	Log.d("GFGeofenceManager", "Pending intent null");
        Log.d("GFGeofenceManager", "Pending intent passed");
               
		Notification notification = new Notification();
		Log.d("GFGeofenceManager", "After notification create");
		
	    PackageManager pm = context.getPackageManager();
	    ApplicationInfo ai = context.getApplicationInfo();
	    CharSequence applicationName = pm.getApplicationLabel(ai);
        // The app label is the title and the stored message is the text; tapping fires
        // pendingIntent.
        notification.setLatestEventInfo(context, applicationName, message, pendingIntent);
        notification.icon = android.R.drawable.ic_menu_mylocation;
        // DEFAULT_ALL turns on the default sound, vibration and lights; FLAG_AUTO_CANCEL dismisses
        // the notification when it is tapped.
        notification.defaults = Notification.DEFAULT_ALL; 
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        
		Log.d("GFGeofenceManager", "After notification icon");
        
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		 
		nm.notify(NOTIFICATION_ID, notification);
    } 
}
