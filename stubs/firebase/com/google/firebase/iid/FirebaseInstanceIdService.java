/*
 * Stand-in for Firebase's FirebaseInstanceIdService (not served here): a plain Service whose
 * onTokenRefresh the host, or a test, calls when the token is made or changes.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
