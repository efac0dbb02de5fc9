package com.peltadex.android.horizoncalllibrary;

/**
 * Compile-time constant, pinned to the same id by res/values/public.xml.
 */
public final class IntegerResources {

    public static final int Preference_Alarm_Interval = 2131427328;

}
