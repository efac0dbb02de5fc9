/*
 * Runs under Robolectric and checks three things about PreferenceStore: what missing keys read as,
 * that each typed setter reads back, and that clear brings the missing-key results back.
 */
package com.peltadex.android.horizoncalllibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void settingsRoundTripWithTheirDefaults() {
        // Before any write, a missing string reads as empty, a missing int as 0, and contains is
        // false.
        assertEquals("", PreferenceStore.getString(SettingKey.ServerIP));
        assertEquals(0, PreferenceStore.getInt(SettingKey.BasePort));
        assertFalse(PreferenceStore.contains(SettingKey.BasePort));
        // Raw string keys work as well as SettingKey values, and a missing one reads true through
        // getBooleanOrTrue.
        assertTrue(PreferenceStore.getBooleanOrTrue("NotificationsEnabled0044"));

        PreferenceStore.setString(SettingKey.ServerIP, "127.0.0.1");
        // Storing 0, the same value a missing int reads as, still makes contains true; that is how
        // a stored zero is told apart from an absent key.
        PreferenceStore.setInt(SettingKey.BasePort, 0);
        PreferenceStore.setLong(SettingKey.UserExt, 4412345L);
        PreferenceStore.setFloat(SettingKey.GPSLatitude, 1.5f);
        PreferenceStore.setBoolean("NotificationsEnabled0044", false);
        assertEquals("127.0.0.1", PreferenceStore.getString(SettingKey.ServerIP));
        assertTrue(PreferenceStore.contains(SettingKey.BasePort));
        assertEquals(4412345L, PreferenceStore.getLong(SettingKey.UserExt));
        assertEquals(1.5f, PreferenceStore.getFloat(SettingKey.GPSLatitude), 0f);
        assertFalse(PreferenceStore.getBooleanOrTrue("NotificationsEnabled0044"));

        // After clear, the string key is gone again and the raw boolean key falls back to true.
        PreferenceStore.clear();
        assertFalse(PreferenceStore.contains(SettingKey.ServerIP));
        assertTrue(PreferenceStore.getBooleanOrTrue("NotificationsEnabled0044"));
    }
}
