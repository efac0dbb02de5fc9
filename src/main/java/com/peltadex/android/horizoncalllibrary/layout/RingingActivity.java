/*
 * Builds the ringing screen from its starting intent: ExtraIsTransfer picks the transfer or call
 * label, and PhoneNumber is shown as given.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.R;

/**
 * The ringing screen of an incoming call, or of a transfer when ExtraIsTransfer is set.
 */
public class RingingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringing);
        // A missing extra counts as false, so an intent without it shows an incoming call.
        boolean isTransfer = getIntent().getBooleanExtra("ExtraIsTransfer", false);
        ((TextView) findViewById(R.id.ringing_kind)).setText(isTransfer ? R.string.incoming_transfer : R.string.incoming_call);
        ((TextView) findViewById(R.id.ringing_number)).setText(getIntent().getStringExtra("PhoneNumber"));
    }
}
