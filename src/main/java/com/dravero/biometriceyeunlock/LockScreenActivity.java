/*
 * Shows a full-screen lock that stands in for the system keyguard and unlocks when the saved
 * trigger button (Back, Vol-Up or Vol-Down, from the "setting" preferences) has been pressed and
 * then something comes close to the proximity sensor, or when the on-screen unlock button is held
 * for nearly a second. onCreate disables the keyguard, blocks the home button through
 * LockscreenUtils and starts LockscreenService. Sensor events, the delayed Back-button check and
 * the hold timer all end in the same sequence: re-enable the keyguard, release the home button,
 * clear the trigger flags and run when(). The static flag active keeps a second instance from
 * taking over, and the static keyguard lock is shared across instances.
 */
package com.dravero.biometriceyeunlock;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dravero.biometriceyeunlock.serv.LockscreenService;
import com.dravero.biometriceyeunlock.serv.LockscreenUtils;
import com.dravero.biometriceyeunlock.serv.Service_main;

import java.util.HashMap;

/**
 * Handles the lock-status callback from LockscreenUtils, proximity readings and raw touches on one
 * object, and the static listen field points at whichever instance registered last.
 */
public class LockScreenActivity extends Activity implements
        LockscreenUtils.OnLockStatusChangedListener, SensorEventListener, View.OnTouchListener {

    private LockscreenUtils mLockscreenUtils;

    private Button btnUnlock;
    /**
     * Lets stop_sensor unregister the instance that registered in onCreate even when a different
     * instance makes the call.
     */
    public static SensorEventListener listen;
    private Button btnreg;
    private BroadcastReceiver mReceiver;
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
    /** Variables Define **/
    public static int GENERAL_TRACKER = 0;
    //define de sensor object
    public static SensorManager mSensorManager;
    /**
     * Loaded from the "timer" preference in onCreate, with 4 when nothing is saved.
     */
    public static int timer_int = 4;
    public Sensor mSensor;
    /**
     * True from onCreate until onStop, so any instance created in between finishes at once.
     */
    public static boolean active = false;
    public TelephonyManager telephonyMgr;
    private StateListener phoneStateListener;
    AudioManager am;
    /**
     * "far" and "no" are plain default strings, and no code in this class reads or changes them.
     */
    public String currentState = "far";
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    public HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    public String callState = "no";
    int flag = 0;
    boolean sensor_running = true;
    boolean btn_hold = false;
    boolean home_pressed = false;
    public String button_saved = "Back Button";
    public boolean selected_button;
    /**
     * Position chosen in the Settings "when" spinner, read in onCreate with a default of 3 and
     * dispatched by when().
     */
    public int when = 0;
    // the lock that disabled the keyguard is the one that can reenable it
    private static KeyguardManager.KeyguardLock mKL;

    /**
     * Creates each tracker once and caches it by name: APP_TRACKER uses the property id,
     * GLOBAL_TRACKER and any other name use their XML configs. Synchronized so two callers can't
     * build the same tracker twice.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = (trackerId == TrackerName.APP_TRACKER) ? analytics.newTracker(PROPERTY_ID)
                    : (trackerId == TrackerName.GLOBAL_TRACKER) ? analytics.newTracker(R.xml.global_tracker)
                    : analytics.newTracker(R.xml.ecommerce_tracker);
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // A lock screen is already showing, so this instance leaves before registering anything
        // and keeps mLockscreenUtils null, which onStop checks.
        if (active) {
            finish();
            return;
        }
        active = true;
        // Keyguard-dialog window type plus show-when-locked and dismiss-keyguard flags put this
        // activity above the lock screen, and immersive sticky mode hides the navigation bar.
        getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(R.layout.activity_lockscreen);

        //Get de manager object
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        //Enables the proximity sensor
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        listen = this;
        // Listener registration happens before the kill check, so a kill launch also receives
        // proximity events until it is stopped or paused.
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);

        btnUnlock = (Button) findViewById(R.id.btnUnlock);


        // Must run before the kill branch, because lockHomeButton and unlockHomeButton call into
        // mLockscreenUtils.
        init();

        // A launch with extra kill equal to 1 restores the keyguard and releases the home button
        // instead of locking.
        if (getIntent() != null && getIntent().hasExtra("kill")
                && getIntent().getExtras().getInt("kill") == 1) {
            enableKeyguard();
            unlockHomeButton();
        } else {
            try {
                disableKeyguard();
                lockHomeButton();
                // Any exception from the locking steps is swallowed, so a failure part-way leaves
                // whichever steps finished before it in place.
                startService(new Intent(this, LockscreenService.class));
                phoneStateListener = new StateListener();
                TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);


            } catch (Exception e) {

            }
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        // Stops the proximity sensor while the screen is off and starts it again when the screen
        // turns on; the receiver is kept in mReceiver so onDestroy can unregister it.
        registerReceiver(mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    Log.d("OFF", "offf " + Intent.ACTION_SCREEN_OFF);
                    stop_sensor();
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    Log.d("ON", "" + Intent.ACTION_SCREEN_ON);
                    start_sensor();
                }
            }
        }, filter);
        btnUnlock.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch event, not only down and up, starts its own timer below; each timer
                // reads the shared btn_hold flag.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btn_hold = true;
                        break;

                    case MotionEvent.ACTION_UP:
                        btn_hold = false;
                        break;
                }
                // holding the button for the whole countdown unlocks the device
                new CountDownTimer(800, 100) {
                    int i = 0;

                    public void onTick(long millisUntilFinished) {
                        if (btn_hold) {
                            i++;
                        }
                        Log.e("", "i= " + i);
                    }

                    public void onFinish() {
                        if (i >= 7) {
                            enableKeyguard();
                            unlockHomeButton();
                            home_pressed = false;
                            when();
                        }
                    }
                }.start();

                return false;
            }
        });

        // Must share the "setting" file and keys with Settings, which writes these values.
        SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE);
        button_saved = settings.getString("button", "Back Button");
        timer_int = settings.getInt("timer", 4);
        when = settings.getInt("when", 3);
        getTracker(TrackerName.APP_TRACKER);

        Tracker t = getTracker(TrackerName.APP_TRACKER);
        t.setScreenName("Biometric Lockscreen");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * An incoming call releases the home button and clears the trigger flags but leaves the
     * keyguard disabled and this activity open.
     */
    private class StateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    unlockHomeButton();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Plays the scan animation back and forth without end while the sensor reads near; stop_slide
     * clears it.
     */
    public void slide() {

        // Get the ImageView
        ImageView image = (ImageView) findViewById(R.id.scan);
        // Load the animation
        Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        // Start animating the image
        image.startAnimation(animation);
    }

    public void stop_slide() {
        ImageView image = (ImageView) findViewById(R.id.scan);
        image.clearAnimation();

    }

    public void start_sensor() {
        //register the manager
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
        sensor_running = true;
    }

    /**
     * The false flag makes the next onSensorChanged unregister this listener completely as well.
     */
    public void stop_sensor() {
        mSensorManager.unregisterListener(LockScreenActivity.listen, mSensor);
        sensor_running = false;
    }

    // unlocks when something is close to the proximity sensor after the trigger button was pressed
    public void onSensorChanged(final SensorEvent event) {
        if (!sensor_running) {
            // Sensor is in the end of it's run, i unregister and prevent to enter again in the code
            mSensorManager.unregisterListener(this);
        } else {
            // A reading of 0 is treated as an object near the sensor; any other value counts as
            // far.
            if (event.values[0] == 0) {
                slide();
            } else {
                stop_slide();
            }

            Log.d("Button?", "State: " + LockscreenUtils.back);
            //  Area with Back Button
            if (event.values[0] == 0) {
                Log.d("Ready?", "ready: " + LockscreenService.ready);

                // Back is the only trigger that waits: the check runs 1500 ms later and unlocks
                // only if the event's first value is still 0, then a double beep plays.
                // Comparisons use the exact strings that Settings saves.
                if (button_saved.equals("Back Button") && LockscreenUtils.back) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {

                            if (event.values[0] == 0) {
                                enableKeyguard();
                                unlockHomeButton();
                                home_pressed = false;
                                when();
                                MediaPlayer two_beep = MediaPlayer.create(LockScreenActivity.this, R.raw.beep_beep);
                                two_beep.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                two_beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    public void onCompletion(MediaPlayer mp) {
                                        // Releases each MediaPlayer once its sound ends, since
                                        // every unlock creates a new one.
                                        mp.release();
                                    }
                                });
                                two_beep.start();
                            }
                        }
                    }, 1500);

                    // Stops proximity updates right away, so the delayed check relies only on the
                    // saved event.
                    mSensorManager.unregisterListener(this);
                }
                // area with Vol UP Button
                if (button_saved.equals("Vol-Up") && LockscreenUtils.volup) {
                    enableKeyguard();
                    unlockHomeButton();
                    mSensorManager.unregisterListener(this);
                    home_pressed = false;
                    when();
                }
                // area with Vol Down Button
                if (button_saved.equals("Vol-Down") && LockscreenUtils.voldown) {
                    enableKeyguard();
                    unlockHomeButton();
                    mSensorManager.unregisterListener(this);
                    home_pressed = false;
                    when();
                }

            }
        }

    }

    /**
     * Maps the saved position to service changes after an unlock: 0 ("Always") leaves
     * LockscreenService running, 1 ("At boot") only stops it, and 2 to 4 stop it and start
     * Service_main. Any other value does nothing.
     */
    public void when() {
        Log.d("Wehnn?", "Whenn: " + when);
        switch (when) {
            case 0:
                break;
            case 1:
                stopService(new Intent(this, LockscreenService.class));

                break;
            case 2:
                stopService(new Intent(this, LockscreenService.class));
                startService(new Intent(this, Service_main.class));
                Log.d("service", "service to start ");
                break;
            case 3:
                stopService(new Intent(this, LockscreenService.class));
                startService(new Intent(this, Service_main.class));
                break;
            case 4:
                stopService(new Intent(this, LockscreenService.class));
                startService(new Intent(this, Service_main.class));
                break;
        }

    }


    private void init() {
        mLockscreenUtils = new LockscreenUtils();
    }

    /**
     * Left empty so Back never closes the lock screen.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The super result is ignored: volume, power, camera, app-switch and home report handled,
        // and every other key reports unhandled.
        super.onKeyDown(keyCode, event);
        boolean result = false;
        Log.d("KEYYYYYY", "KEYYYYYY " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_POWER
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_CAMERA
                || keyCode == KeyEvent.KEYCODE_APP_SWITCH) {
            result = true;

        }

        if (keyCode == KeyEvent.KEYCODE_HOME) {
            home_pressed = true;
            Log.d("home", "home presse " + home_pressed);
            result = true;

        }
        // this is for holding the home button when the lock screen fire on.
        return result;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        Log.d("KEYYYYYY", "KEYYYYYYev " + event);

        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                || event.getKeyCode() == KeyEvent.KEYCODE_POWER
                || event.getKeyCode() == KeyEvent.KEYCODE_APP_SWITCH) {
            return false;
        }

        return event.getKeyCode() == KeyEvent.KEYCODE_HOME;
    }

    public void lockHomeButton() {
        mLockscreenUtils.lock(this);
    }

    //simple unlock method
    public void unlockHomeButton() {
        // Clearing the trigger flags here means each new lock requires a fresh trigger press
        // before the proximity sensor can unlock.
        mLockscreenUtils.unlock();
        clear_timer();
    }

    //reset the trigger button flags
    public void clear_timer() {
        // Static flags shared with LockscreenUtils; clearing all three disarms every trigger at
        // once.
        LockscreenUtils.back = false;
        LockscreenUtils.volup = false;
        LockscreenUtils.voldown = false;
    }

    /**
     * this boolean is returned from the service if the screen is locked or unlocked
     */
    @Override
    public void onLockStatusChanged(boolean isLocked) {
        // Only an unlock report closes the activity; a lock report changes nothing.
        if (!isLocked) {
            unlockDevice();
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onPause() {

        super.onPause();
        // Be sure to unregister the sensor when the activity pauses.
        mSensorManager.unregisterListener(this);
    }

    /**
     * unlock the device
     */
    @Override
    protected void onStop() {
        super.onStop();
        // an instance that finished in onCreate because another one is active holds no lock
        if (mLockscreenUtils == null) {
            return;
        }
        unlockHomeButton();
        mSensorManager.unregisterListener(this);
        // Clearing the flag lets the next lock screen start after this one leaves the foreground.
        active = false;
    }

    /**
     * stop listening to the sensor, the screen and the phone state
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        mSensorManager.unregisterListener(this);
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        // Only the locking branch of onCreate creates a phone listener, so kill launches skip this
        // step.
        if (phoneStateListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Simply disable the keyguard using the Manager
     */
    @SuppressWarnings("deprecation")
    private void disableKeyguard() {
        KeyguardManager mKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Builds the shared lock on first use so a later enableKeyguard, even from another
        // instance, acts on the same object.
        if (mKL == null) {
            mKL = mKM.newKeyguardLock("IN");
        }
        mKL.disableKeyguard();
    }

    //simple enable the lockscreen
    @SuppressWarnings("deprecation")
    private void enableKeyguard() {
        KeyguardManager mKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (mKL == null) {
            mKL = mKM.newKeyguardLock("IN");
        }
        mKL.reenableKeyguard();
    }

    //finish the activity
    private void unlockDevice() {
        // Called only from onLockStatusChanged when the reported status is unlocked.
        finish();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Touches are only logged, and returning false leaves them for normal handling.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            Log.d("MotionEvent", "MotionEvent " + motionEvent);
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            Log.d("MotionEvent", "MotionEvent " + motionEvent);

        }
        return false;
    }
}
