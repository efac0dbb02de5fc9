package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.net.CallStateHolder;

/**
 * The launcher: the balance, whether push is on, and the list of conversations.
 */
public class MainActivity extends Activity {

    private static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        showBalance();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * The open main screen, or null.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    public static void refreshMessages() {
        MessageListView.refresh();
    }

    /**
     * Shows on an open main screen that push notifications are on.
     */
    public static void onPushTokenRefreshed() {
        final MainActivity activity = instance;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((TextView) activity.findViewById(R.id.push_status)).setText(R.string.push_on);
                }
            });
        }
    }

    /**
     * Shows the account's balance text. The refresh is posted to the main thread's queue, even
     * from the main thread, so a charge that calls this before taking its amount off is shown.
     */
    public void showBalance() {
        final TextView balance = (TextView) findViewById(R.id.balance_text);
        balance.post(new Runnable() {
            @Override
            public void run() {
                if (CallStateHolder.account != null) {
                    balance.setText(getString(R.string.balance, CallStateHolder.account.getBalanceText()));
                }
            }
        });
    }
}
