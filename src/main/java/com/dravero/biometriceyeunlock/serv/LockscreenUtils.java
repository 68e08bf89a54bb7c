/*
 * Shows a full-screen system-level overlay dialog over an activity to keep the screen locked,
 * swallowing touches and most keys until it is dismissed. lock creates the dialog once and casts
 * the activity to the status listener; unlock dismisses it and reports false to that listener,
 * while reset dismisses it silently. Back and volume presses set shared static flags that clear
 * themselves after LockScreenActivity.timer_int seconds, so other code can see recent presses.
 */
package com.dravero.biometriceyeunlock.serv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.dravero.biometriceyeunlock.LockScreenActivity;
import com.dravero.biometriceyeunlock.R;

public class LockscreenUtils {
	private OverlayDialog mOverlayDialog;
	private OnLockStatusChangedListener mLockStatusChangedListener;
	
	public LockscreenUtils() { reset(); }
	
	/**
	 * Does nothing while a dialog already exists, so repeated calls never stack overlays; the
	 * activity must implement OnLockStatusChangedListener or the cast throws ClassCastException
	 * after the dialog is shown.
	 */
	public void lock(final Activity activity) {
		if (mOverlayDialog == null) {
			mOverlayDialog = new OverlayDialog(activity);
			DialogKeyListener dkl = new DialogKeyListener();
			mOverlayDialog.setOnKeyListener(dkl);			
			mOverlayDialog.show();

			mLockStatusChangedListener = (OnLockStatusChangedListener) activity;
		}
	}

	public void onCreate(Bundle savedInstanceState) {}

	public void reset() {
		if (mOverlayDialog != null) {
			mOverlayDialog.dismiss();
		    mOverlayDialog = null;
		}
	}	
	
	/**
	 * The listener is told only when a dialog was actually showing, so a second call reports
	 * nothing.
	 */
	public void unlock() {
		if (mOverlayDialog != null) {
			mOverlayDialog.dismiss();
		    mOverlayDialog = null;
			if (mLockStatusChangedListener != null)
				mLockStatusChangedListener.onLockStatusChanged(false);				
		}
	}

	/**
	 * Static, so every instance shares them. Each press posts its own reset, so an earlier reset
	 * can clear a later press early: with timer_int at 5, presses at 0 s and 3 s leave the flag
	 * true only until 5 s.
	 */
	public static Boolean back = false;
	public static Boolean volup = false;
	public static Boolean voldown = false;

	private class DialogKeyListener implements DialogInterface.OnKeyListener {
		/**
		 * Returning true consumes the key. Back returns false so default handling runs, but
		 * setCancelable(false) keeps it from dismissing the dialog.
		 */
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			Log.d("KEYYYYYY", "KEYYYYYY "+event);

			if ((keyCode == KeyEvent.KEYCODE_BACK)) {
				back=true;
				Handler h = new Handler();
				// The runnable
				Runnable r = new Runnable() {
					@Override
					public void run() {
						back=false;
					}
				};
					// Delay is in milliseconds, so a timer_int of 3 gives 3000 ms; the Handler
					// posts to the calling thread's looper.
					h.postDelayed(r,  (LockScreenActivity.timer_int*1000));

				return false;
			}
			else
			if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
				volup=true;
				Handler h = new Handler();
				// The runnable
				Runnable r = new Runnable() {
					@Override
					public void run() {
						volup=false;
					}
				};
				h.postDelayed(r,  (LockScreenActivity.timer_int*1000));
				
				return true;
			}
			else
			if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
				voldown=true;
				Handler h = new Handler();
				// The runnable
				Runnable r = new Runnable() {
					@Override
					public void run() {
						voldown=false;
					}
				};
				h.postDelayed(r,  (LockScreenActivity.timer_int*1000));
				
				return true;
			}else
			if ((keyCode == KeyEvent.KEYCODE_HOME)) {
				voldown=true;
				Handler h = new Handler();
				// The runnable
				Runnable r = new Runnable() {
					@Override
					public void run() {
						voldown=false;
					}
				};
				h.postDelayed(r,  (LockScreenActivity.timer_int*1000));
				
				return true;
			}
			
			return true;
		}
	}
	

	private static class OverlayDialog extends AlertDialog {
		public OverlayDialog(Activity activity) {
			// setFlags below replaces only the bits inside its mask argument, and
			// TYPE_SYSTEM_ERROR places the window above ordinary app windows.
			super(activity, R.style.AppBaseTheme);
			WindowManager.LayoutParams p = getWindow().getAttributes();
			p.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
			p.dimAmount = 1.0f;
			p.width = 0;
			p.height = 0;
			p.gravity = Gravity.BOTTOM;
			getWindow().setAttributes(p);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | 
					   WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, 0x00ffffff);
			setOwnerActivity(activity);
			setCancelable(false);

		}
		
 	    /**
 	     * Returns true without calling super, so no touch ever reaches the dialog's views.
 	     */
 	    public final boolean dispatchTouchEvent(MotionEvent ev) {return true;}
	}
	
	public interface OnLockStatusChangedListener {
		public void onLockStatusChanged(boolean isLocked);
	}
}
