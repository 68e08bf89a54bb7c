/*
 * Tests Settings against the setting preferences: it loads the stored button, timer, when and pass
 * into its widgets, saves edits and restarts the lock service on Save, discards them on Cancel,
 * and shows help. setUp stores values that differ from any defaults, so the checks prove the
 * values were loaded.
 */
package com.dravero.biometriceyeunlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;

import com.dravero.biometriceyeunlock.serv.LockscreenService;
import com.dravero.biometriceyeunlock.serv.Service_main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SharedPreferences settings;
    private Settings activity;

    @Before
    public void setUp() {
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
        // when 4 shows as every 1h, matching the 60-minute pause LockingTest checks for when 4.
        settings.edit().putString("button", "Vol-Down").putInt("timer", 7).putInt("when", 4).putString("pass", "1234").commit();
        activity = Robolectric.buildActivity(Settings.class).setup().get();
    }

    /**
     * Changes all four fields away from setUp's values: spinner1 index 1 is Vol-Up and when_spin
     * index 0 saves as when 0.
     */
    private void change() {
        ((Spinner) activity.findViewById(R.id.spinner1)).setSelection(1);
        ((EditText) activity.findViewById(R.id.timer)).setText("9");
        ((Spinner) activity.findViewById(R.id.when_spin)).setSelection(0);
        ((EditText) activity.findViewById(R.id.passs)).setText("4321");
    }

    private void assertSaved(String button, int timer, int when, String pass) {
        assertEquals(button, settings.getString("button", null));
        assertEquals(timer, settings.getInt("timer", 0));
        // The -1 default keeps a missing when from passing as 0.
        assertEquals(when, settings.getInt("when", -1));
        assertEquals(pass, settings.getString("pass", null));
    }

    private String next(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void showsTheSavedSettingsAndSavesChanges() {
        assertEquals("Vol-Down", ((Spinner) activity.findViewById(R.id.spinner1)).getSelectedItem());
        assertEquals("7", ((EditText) activity.findViewById(R.id.timer)).getText().toString());
        assertEquals("every 1h", ((Spinner) activity.findViewById(R.id.when_spin)).getSelectedItem());
        assertEquals("1234", ((EditText) activity.findViewById(R.id.passs)).getText().toString());

        change();
        activity.findViewById(R.id.save).performClick();
        assertSaved("Vol-Up", 9, 0, "4321");
        // The pops must come in this order: LockscreenService stopped, then Service_main stopped,
        // then LockscreenService started again.
        assertEquals(LockscreenService.class.getName(), next(shadowOf(activity).getNextStoppedService()));
        assertEquals(Service_main.class.getName(), next(shadowOf(activity).getNextStoppedService()));
        assertEquals(LockscreenService.class.getName(), next(shadowOf(activity).getNextStartedService()));
        assertTrue(activity.isFinishing());
        // Both Save and Cancel finish and go back to Main.
        assertEquals(Main.class.getName(), next(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void saveWithAnEmptyTimerKeepsTheSavedTimer() {
        change();
        ((EditText) activity.findViewById(R.id.timer)).setText("");
        activity.findViewById(R.id.save).performClick();
        assertSaved("Vol-Up", 7, 0, "4321");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelKeepsTheSettings() {
        change();
        activity.findViewById(R.id.cancel).performClick();
        // Cancel leaves all four stored values as setUp wrote them.
        assertSaved("Vol-Down", 7, 4, "1234");
        assertTrue(activity.isFinishing());
        assertEquals(Main.class.getName(), next(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void helpExplainsTheMagicButton() {
        activity.findViewById(R.id.help1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("What is Magic Button?", shadowOf(dialog).getTitle());
    }
}
