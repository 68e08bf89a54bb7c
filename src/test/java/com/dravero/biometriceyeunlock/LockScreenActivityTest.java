/*
 * Drives LockScreenActivity with fake keys, touches, proximity readings, call states and screen
 * broadcasts, and checks whether it finishes, whether its overlay dialog shows, the keyguard state
 * and which services were started or stopped. Each test first writes the settings through lock,
 * because the activity reads them when built. Looper idling stands in for the passage of time
 * wherever the activity waits.
 */
package com.dravero.biometriceyeunlock;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dravero.biometriceyeunlock.serv.LockscreenService;
import com.dravero.biometriceyeunlock.serv.LockscreenUtils;
import com.dravero.biometriceyeunlock.serv.Service_main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {

    private Application app;
    private SensorManager sensors;
    private Sensor proximity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Registered so the activity finds a proximity sensor; without it proximity() would reach
        // no listener.
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(proximity);
        // the app's static state outlives an activity of an earlier test
        LockScreenActivity.active = false;
        LockscreenUtils.back = false;
    }

    /**
     * Uses commit, not apply, so the values are stored before the activity is built; timer is
     * always 4, the arm window that nearUnlocksOnlyWhileTheKeyIsArmed waits out.
     */
    private LockScreenActivity lock(String button, int when) {
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putString("button", button).putInt("timer", 4).putInt("when", when).commit();
        return Robolectric.buildActivity(LockScreenActivity.class).setup().get();
    }

    /**
     * Setting the shadow call state to ringing notifies the phone state listeners still
     * registered.
     */
    private void ring() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
    }

    /**
     * Delivers one reading to every registered listener; these tests use 0 for near and 5 for far.
     */
    private void proximity(float distance) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(proximity).setValues(new float[]{distance}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    /**
     * Keys go to the most recent dialog, the lock overlay, rather than to the activity.
     */
    private void press(int keyCode) {
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /**
     * Touch at (0,0) with zero times; only the action differs between calls.
     */
    private void touch(LockScreenActivity activity, int action) {
        activity.findViewById(R.id.btnUnlock).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private boolean overlayShowing() {
        return ShadowDialog.getLatestDialog().isShowing();
    }

    /**
     * The tests expect false while locked and true again after an unlock.
     */
    private boolean keyguardEnabled() {
        return shadowOf(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test")).isEnabled();
    }

    /**
     * Each call pops one recorded intent, so call order matters; null means none are left.
     */
    private String nextService(boolean started) {
        Intent intent = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void locksAndFollowsProximityAndScreen() {
        LockScreenActivity activity = lock("Back Button", 0);
        // The overlay must consume the touch, so it does not reach anything below.
        assertTrue(ShadowDialog.getLatestDialog().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
        // Menu is not an unlock key, so the overlay must stay up and the keyguard disabled.
        press(KeyEvent.KEYCODE_MENU);
        assertTrue(overlayShowing());
        assertFalse(keyguardEnabled());
        // Locking also starts LockscreenService, so a later screen-off locks again.
        assertEquals(LockscreenService.class.getName(), nextService(true));
        ImageView scan = activity.findViewById(R.id.scan);

        // A near reading starts the scan animation and a far one clears it.
        proximity(0);
        assertNotNull(scan.getAnimation());
        proximity(5);
        assertNull(scan.getAnimation());

        // Idling delivers the broadcast; screen-off must unregister the sensor listener and
        // screen-on register it again, seen by near restarting the animation.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(sensors).hasListener(activity));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        proximity(0);
        assertNotNull(scan.getAnimation());
    }

    @Test
    public void backThenNearUnlocksAfterBeep() {
        // Every MediaPlayer source reports a 300 ms duration, so the beep ends at a known time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        LockScreenActivity activity = lock("Back Button", 0);
        press(KeyEvent.KEYCODE_BACK);
        proximity(0);
        // Still open after 1400 ms but finishing by 1500 ms pins the unlock to that 100 ms window.
        ShadowLooper.idleMainLooper(1400, MILLISECONDS);
        assertFalse(activity.isFinishing());

        ShadowLooper.idleMainLooper(100, MILLISECONDS);
        assertTrue(activity.isFinishing());
        assertFalse(overlayShowing());
        assertTrue(keyguardEnabled());
    }

    @Test
    public void volumeKeyThenNearUnlocksAtOnce() {
        // Vol-Down is the unlock key here, so Volume Up arms nothing and the near reading does
        // nothing.
        LockScreenActivity activity = lock("Vol-Down", 1);
        press(KeyEvent.KEYCODE_VOLUME_UP);
        proximity(0);
        assertFalse(activity.isFinishing());

        // Once the right key is armed, near unlocks with no looper time passing.
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        proximity(0);
        assertTrue(activity.isFinishing());
        assertFalse(overlayShowing());
        assertEquals(LockscreenService.class.getName(), nextService(false));
    }

    @Test
    public void nearUnlocksOnlyWhileTheKeyIsArmed() {
        LockScreenActivity activity = lock("Vol-Up", 0);
        proximity(0);
        assertFalse(activity.isFinishing());

        press(KeyEvent.KEYCODE_VOLUME_UP);
        // Waiting the 4 seconds lock wrote as timer disarms the key, so the near reading after it
        // must not unlock.
        ShadowLooper.idleMainLooper(4, SECONDS);
        proximity(0);
        assertFalse(activity.isFinishing());
        assertTrue(overlayShowing());
    }

    @Test
    public void holdingTheButtonUnlocksAndTappingDoesNot() {
        LockScreenActivity activity = lock("Back Button", 0);
        // A 100 ms tap then release must not unlock, even after another second.
        touch(activity, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
        touch(activity, MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper(1, SECONDS);
        assertFalse(activity.isFinishing());

        // Held for a full second without release, the button unlocks.
        touch(activity, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(1, SECONDS);
        assertTrue(activity.isFinishing());
        assertFalse(overlayShowing());
        assertTrue(keyguardEnabled());
    }

    @Test
    public void afterUnlockTheWhenSettingKeepsStopsOrPausesTheLock() {
        // The row index is the when value and the columns are the service expected stopped, then
        // started: 0 changes neither, 1 stops LockscreenService, 2 also starts Service_main, which
        // LockingTest shows as the 5-minute pause.
        String[][] expected = {
                {null, null}, {LockscreenService.class.getName(), null},
                {LockscreenService.class.getName(), Service_main.class.getName()}};
        for (int when = 0; when < expected.length; when++) {
            // Cleared each pass, like in setUp, because this loop builds several lock screens in
            // one test.
            LockScreenActivity.active = false;
            LockScreenActivity activity = lock("Back Button", when);
            // Drops the LockscreenService start from building, so nextService(true) sees only
            // starts caused by the unlock.
            shadowOf(app).clearStartedServices();
            touch(activity, MotionEvent.ACTION_DOWN);
            ShadowLooper.idleMainLooper(1, SECONDS);
            assertTrue(activity.isFinishing());
            assertEquals(expected[when][0], nextService(false));
            assertEquals(expected[when][1], nextService(true));
        }
    }

    @Test
    public void ringingTakesTheOverlayAway() {
        lock("Back Button", 0);
        // An incoming call must take the overlay down.
        ring();
        assertFalse(overlayShowing());
    }

    @Test
    public void aDestroyedLockScreenNoLongerHearsCalls() {
        Robolectric.buildActivity(LockScreenActivity.class).setup().pause().stop().destroy();
        // Set to true so that a call listener still registered would be caught changing it when
        // the phone rings.
        LockscreenUtils.back = true;
        ring();
        assertTrue(LockscreenUtils.back);
    }

    @Test
    public void aSecondLockScreenFinishesAndLeavesTheFirstLocked() {
        lock("Back Button", 0);
        // A second lock screen while one is active must finish itself at once, and destroying it
        // must not clear active or hide the first overlay.
        ActivityController<LockScreenActivity> second = Robolectric.buildActivity(LockScreenActivity.class).setup();
        assertTrue(second.get().isFinishing());
        second.pause().stop().destroy();
        assertTrue(LockScreenActivity.active);
        assertTrue(overlayShowing());
    }
}
