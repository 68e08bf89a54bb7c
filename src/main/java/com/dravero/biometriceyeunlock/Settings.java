/*
 * Edits the "setting" preferences that LockScreenActivity reads: the trigger button name, the
 * timer, the "when" position and the password. The screen loads the saved values into its fields;
 * Save writes them, restarts the lock service and returns to Main, while Cancel returns without
 * writing. A help button opens a dialog that explains the trigger button.
 */
package com.dravero.biometriceyeunlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.dravero.biometriceyeunlock.serv.LockscreenService;
import com.dravero.biometriceyeunlock.serv.Service_main;

public class Settings extends Activity {

    private Button load;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        final EditText timer = (EditText) findViewById(R.id.timer);
        final EditText password = (EditText) findViewById(R.id.passs);
        final Spinner dropdown = (Spinner) findViewById(R.id.spinner1);
        // These strings are stored under "button" as they are, and LockScreenActivity compares
        // against them exactly, so renaming one disables that trigger.
        String[] items = new String[]{"Back Button", "Vol-Up", "Vol-Down"};
        final Spinner when_spin = (Spinner) findViewById(R.id.when_spin);
        // The selected index, not the label, is saved under "when"; LockScreenActivity dispatches
        // on indexes 0 to 4, so the order must match that switch.
        String[] items2 = new String[]{"Always", "At boot", "every 5min", "every 10min", "every 1h"};


        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, items);
        final ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, items2);
        dropdown.setAdapter(adapter);
        when_spin.setAdapter(adapter2);
        final SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE);
        Log.d("saved", "pos when " + settings.getInt("when", 0));
        // Loading values from sharedd
        String button_saved = settings.getString("button", "Back Button");
        // A saved name that matches none of the three leaves the spinner on its default first
        // item, which saving would then store as "Back Button".
        if (button_saved.equals("Back Button")) {
            dropdown.setSelection(0);
        }
        if (button_saved.equals("Vol-Up")) {
            dropdown.setSelection(1);
        }
        if (button_saved.equals("Vol-Down")) {
            dropdown.setSelection(2);
        }

        timer.setText("" + settings.getInt("timer", 4));
        // Default 3 matches the default LockScreenActivity uses when "when" has never been saved.
        when_spin.setSelection(settings.getInt("when", 3));
        // The password is shown and later saved as typed, under "pass".
        password.setText(settings.getString("pass", ""));


        Button Savebtn = (Button) findViewById(R.id.save);
        Savebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                String button_selected = dropdown.getSelectedItem().toString();
                // an empty or non-numeric timer keeps the saved one
                int timerint = settings.getInt("timer", 4);
                try {
                    timerint = Integer.parseInt(timer.getText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                editor.putString("button", button_selected);
                editor.putInt("timer", timerint);
                editor.putInt("when", when_spin.getSelectedItemPosition());
                editor.putString("pass", password.getText().toString());
                // commit writes synchronously, so the restarted service below can read the new
                // values.
                editor.commit();
                Log.d("save", "saveee " + settings.getString("button", "nothinggg"));

                try {
                    // A 50 ms pause on the UI thread before the services restart.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Both services are stopped and only LockscreenService starts, whatever the "when"
                // setting, so the new values take effect at once.
                stopService(new Intent(Settings.this, LockscreenService.class));
                stopService(new Intent(Settings.this, Service_main.class));
                startService(new Intent(Settings.this, LockscreenService.class));
                finish();
                Intent intent = new Intent(Settings.this, Main.class);
                startActivity(intent);
            }

        });

        Button cancelbtn = (Button) findViewById(R.id.cancel);
        // Leaves without writing, so any edits on this screen are dropped.
        cancelbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(Settings.this, Main.class);
                startActivity(intent);
            }

        });

        Button help1 = (Button) findViewById(R.id.help1);
        help1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog only informs; its OK button closes it and changes no setting.
                new AlertDialog.Builder(new ContextThemeWrapper(Settings.this, R.style.AlertDialog_AppCompat))
                        .setTitle("What is Magic Button?")
                        .setMessage("This button is the unlock trigger button to fake the biometric operation;\n" +
                                "when you press this button and put you're eye close to the proximity sensor before the time-out, the device will unlock.")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_menu_info_details)
                        .show();


            }

        });
    }
}
