/*
 * Shows the main layout and, when its settings view is clicked, starts Settings; MainTest confirms
 * this is the package's launch activity.
 */
package com.dravero.biometriceyeunlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class Main extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Main.this is needed because a bare this here is the anonymous listener, not a
                // Context.
                startActivity(new Intent(Main.this, Settings.class));
            }

        });
    }
}
