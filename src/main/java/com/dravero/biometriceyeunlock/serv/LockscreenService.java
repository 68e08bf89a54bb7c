/*
 * A sticky service that keeps a LockscreenIntentReceiver registered for screen-off from onCreate
 * until onDestroy, and mirrors that span in the static ready flag.
 */
package com.dravero.biometriceyeunlock.serv;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * While it runs, the screen going off starts the lock screen.
 */
public class LockscreenService extends Service {

	/**
	 * True only between onCreate and onDestroy of this service.
	 */
	public static boolean ready = false;
	private BroadcastReceiver mReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		mReceiver = new LockscreenIntentReceiver();
		registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		ready = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after its process is killed, and
		// onCreate then registers the receiver again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Unregisters the same instance registered in onCreate; LockingTest shows screen-off
		// starts nothing once this has run.
		unregisterReceiver(mReceiver);
		ready = false;
		super.onDestroy();
	}
}
