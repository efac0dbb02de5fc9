package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.calls.CallData;
import com.peltadex.android.horizoncalllibrary.net.CallStateHolder.CallFlags;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one conversation, whose number comes in the PhoneNumber extra.
 */
public class MessagesActivity extends Activity {

    /**
     * True while a conversation is on screen.
     */
    public static boolean isVisible;
    /**
     * The digits of the group on screen, or "" for a single conversation.
     */
    public static String activeGroupNumber = "";
    private static MessagesActivity instance;
    private String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        number = getIntent().getStringExtra("PhoneNumber");
        ((TextView) findViewById(R.id.conversation_number)).setText(Session.lookupContactName(number));
        instance = this;
        load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String digits = Session.normalizeNumber(number).replace("+", "");
        activeGroupNumber = digits.startsWith("999") ? digits : "";
        isVisible = true;
    }

    @Override
    protected void onPause() {
        isVisible = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * The number on screen in display form, e.g. "+4412345", or null when none is open.
     */
    public static String getActiveNumber() {
        MessagesActivity activity = instance;
        return activity == null ? null : CallFlags.formatNumber(activity.number);
    }

    /**
     * Reloads the open conversation on the UI thread.
     */
    public static void refreshMessages() {
        final MessagesActivity activity = instance;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.load();
                }
            });
        }
    }

    private void load() {
        List<String> lines = new ArrayList<String>();
        for (CallData message : Session.getMessages(number)) {
            lines.add((message.getDirection() == 2 ? "< " : "> ") + message.getContent());
        }
        ((ListView) findViewById(R.id.message_list)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
    }
}
