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
	private static final int NOTIFICATION_ID = 1000;
		
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d("GFGeofenceManager", "INTENT RECEIVER PACKAGE NAME: " + context.getPackageName());
		GFPlayerPrefsConnector.setContext(context);
		String key = LocationManager.KEY_PROXIMITY_ENTERING;
		
		Boolean entering = intent.getBooleanExtra(key, false);		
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
		if(message.compareToIgnoreCase(GFPlayerPrefsConnector.GFLocationEventNoAlertKey) == 0)
			return;
		
    	Log.d("GFGeofenceManager", "Scheduling notification");
		Context cxt = context;
		
		Intent intent = new Intent(cxt, UnityPlayerActivity.class);		
		
		PendingIntent pendingIntent = PendingIntent.getActivity(cxt, 0, intent, 0);
        if(pendingIntent == null)
        	Log.d("GFGeofenceManager", "Pending intent null");
        Log.d("GFGeofenceManager", "Pending intent passed");
               
		Notification notification = new Notification();
		Log.d("GFGeofenceManager", "After notification create");
		
		Notification builder = notification;
		
	    PackageManager pm = cxt.getPackageManager();
	    ApplicationInfo ai = cxt.getApplicationInfo();
	    CharSequence applicationName = pm.getApplicationLabel(ai);
        builder.setLatestEventInfo(cxt, applicationName, message, pendingIntent);
        builder.icon = android.R.drawable.ic_menu_mylocation;
        builder.defaults = Notification.DEFAULT_ALL; 
        builder.flags |= Notification.FLAG_AUTO_CANCEL;
        
		Log.d("GFGeofenceManager", "After notification icon");
        
		NotificationManager nm = (NotificationManager)cxt.getSystemService(Context.NOTIFICATION_SERVICE);
		 
		nm.notify(NOTIFICATION_ID, notification);
    } 
}
