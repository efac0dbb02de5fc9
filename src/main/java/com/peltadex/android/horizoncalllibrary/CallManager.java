package com.peltadex.android.horizoncalllibrary;

import android.os.AsyncTask;

import com.peltadex.android.horizoncalllibrary.tasks.VoipRegistrationTask;

/**
 * Holds the registration task that processes pushed messages.
 */
public class CallManager {

    public static VoipRegistrationTask registrationTask;

    /**
     * True while a registration task exists that has not finished.
     */
    public static boolean isRegistrationTaskRunning() {
        return registrationTask != null && registrationTask.getStatus() != AsyncTask.Status.FINISHED;
    }
}
