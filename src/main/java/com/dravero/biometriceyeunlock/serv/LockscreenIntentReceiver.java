/*
 * Starts LockScreenActivity for any broadcast it gets, without checking the action, so the
 * registration alone decides when it fires.
 */
package com.dravero.biometriceyeunlock.serv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravero.biometriceyeunlock.LockScreenActivity;

/**
 * Starts the lock screen when the screen goes off (registered by LockscreenService) and at boot
 * (declared in the manifest).
 */
public class LockscreenIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent lock = new Intent(context, LockScreenActivity.class);
		// NEW_TASK is needed because the context may be a service or the application rather than
		// an activity.
		lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(lock);
	}
}
