/*
 * Runs as a foreground service that waits out a chosen pause, then starts LockscreenService and
 * stops itself. onCreate reads "when" from the private "setting" preferences, which defaults to 3.
 * The values 2, 3 and 4 map to 5 minutes, 10 minutes and 1 hour. Any other value schedules no
 * handoff, but the notification is still shown with empty pause text. The ongoing notification
 * reports the pause length and opens Main when tapped.
 */
package com.dravero.biometriceyeunlock.serv;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.dravero.biometriceyeunlock.Main;
import com.dravero.biometriceyeunlock.R;

public class Service_main extends Service {

	String timer_text = "";
	// holds the pending handoff, removed when the service is destroyed
	Handler handler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences settings =
				getSharedPreferences("setting", MODE_PRIVATE);

		// With the default of 3 the case below waits 10*60000 = 600000 ms.
		int when = settings.getInt("when",3);
		switch(when ){
			case 2:
				timer_text = "5 Min.";
				// The runnable
				Runnable r5 = new Runnable() {
					@Override
					public void run() {
						startService(new Intent(Service_main.this,
								LockscreenService.class));
						stopService(new Intent(Service_main.this,
								Service_main.class));
					}
				};
				// 5*60000 = 300000 ms, the same delay the "5 Min." text reports.
				handler.postDelayed(r5, (5*60000) );
				break;
			case 3:
				timer_text = "10 Min.";
				// The runnable
				Runnable r10 = new Runnable() {
					@Override
					public void run() {
						startService(new Intent(Service_main.this,
								LockscreenService.class));
						stopService(new Intent(Service_main.this,
								Service_main.class));
					}
				};
				handler.postDelayed(r10, (10*60000) );
				break;
			case 4:
				timer_text = "1 Hour.";
				// The runnable
				Runnable r60 = new Runnable() {
					@Override
					public void run() {
						startService(new Intent(Service_main.this,
								LockscreenService.class));
						stopService(new Intent(Service_main.this,
								Service_main.class));
					}
				};
				// 60*60000 = 3600000 ms, one hour.
				handler.postDelayed(r60, (60*60000) );
				break;
		}
		// Runs after the switch so timer_text is already set when the notification text is built.
		startForeground();
	}
	
	// display a notification that Runner is running with
	// a timer of when the timer ends
	@SuppressLint("NewApi")
	private void startForeground()
    {
		int NOTIFICATION_ID = 9999;  // pick some number that doesn't conflict with other ID's

        // display notice to user that Runner is now running
        Intent intent = new Intent(this,Main.class);
        // Request code 0 and no flags.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent,0);

        Notification notice = new Notification.Builder(this)
           		.setContentTitle(getResources().getString(R.string.app_name) + " Runner")
            	.setTicker(getResources().getString(R.string.app_name))
            	.setContentText("Paused for " + timer_text)
            	.setSmallIcon(R.drawable.icon_small)
            	.setContentIntent(pIntent)
            	.setOngoing(true).build();

        startForeground(NOTIFICATION_ID, notice);
    }
	
	public void onStart(Intent intent, int startid) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system recreate the service after a kill; onCreate then runs again
		// and the full delay starts over.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}
	
	protected void onResume() {
		onResume();
	}

	protected void onPause(){
		onPause();
	}	
	

}
