/*
 * Shows a conference invitation by putting the conference number and the inviter into two text
 * views, each through a string resource with a format argument, read once from the starting
 * intent's extras.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.R;

/**
 * The invitation to a conference: its number and who invites.
 */
public class ConferenceRingingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, as findViewById below looks up its views; a missing extra
        // is passed on as null.
        setContentView(R.layout.activity_conference_ringing);
        ((TextView) findViewById(R.id.conference_number)).setText(
                getString(R.string.conference_invite, getIntent().getStringExtra("ExtraConferenceNumber")));
        ((TextView) findViewById(R.id.inviter_number)).setText(
                getString(R.string.conference_inviter, getIntent().getStringExtra("ExtraInviterNumber")));
    }
}
