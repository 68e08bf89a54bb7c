/*
 * Covers locking without driving the activity. A screen-off broadcast starts LockScreenActivity
 * only while a LockscreenService is alive, and boot starts it through the receiver declared in the
 * manifest. Service_main pauses locking for the time given by when, then restarts
 * LockscreenService and stops itself. Each broadcast is followed by idling the main looper so it
 * is delivered before the check.
 */
package com.dravero.biometriceyeunlock;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.dravero.biometriceyeunlock.serv.LockscreenService;
import com.dravero.biometriceyeunlock.serv.Service_main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LockingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    private String nextActivity() {
        // Pops one recorded activity start; null means none are left.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void screenOffLocksWhileTheServiceRuns() {
        // With no service created nothing is registered for screen-off, so nothing starts.
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertNull(nextActivity());

        ServiceController<LockscreenService> service = Robolectric.buildService(LockscreenService.class).create();
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(LockScreenActivity.class.getName(), nextActivity());

        service.destroy();
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertNull(nextActivity());
    }

    @Test
    public void bootLocks() {
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(LockScreenActivity.class.getName(), nextActivity());
    }

    @Test
    public void pauseShowsItsTimeThenLocksAgain() {
        // Index i is when = i + 2: 2 pauses 5 minutes, 3 pauses 10 and 4 pauses 60, and the
        // notification text must match the delay.
        String[] texts = {"5 Min.", "10 Min.", "1 Hour."};
        int[] minutes = {5, 10, 60};
        for (int i = 0; i < texts.length; i++) {
            app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("when", i + 2).commit();
            Service_main service = Robolectric.buildService(Service_main.class).create().get();
            Notification notice = shadowOf(service).getLastForegroundNotification();
            assertEquals("Paused for " + texts[i], shadowOf(notice).getContentText());
            // Tapping the pause notification opens Main.
            assertEquals(Main.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

            // At 1 ms before the end nothing has started, and at exactly minutes*60000 ms (300000
            // for when 2) LockscreenService starts and Service_main stops.
            ShadowLooper.idleMainLooper(minutes[i] * 60000L - 1, MILLISECONDS);
            assertNull(shadowOf(app).getNextStartedService());
            ShadowLooper.idleMainLooper(1, MILLISECONDS);
            assertEquals(LockscreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            assertEquals(Service_main.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        }
    }
}
