/*
 * Checks PrefsRepository with PrefsProvider's keys under Robolectric, calling init again before
 * every test. Values that are set must still read back after a second init. Adding a key again
 * replaces the type of its value, and keys the provider does not define read as null.
 */
package com.tools.bucket.lab.prefs_repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.tools.bucket.lab.superapplock.models.LockerType;
import com.tools.bucket.lab.superapplock.utils.PrefsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefsRepositoryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        PrefsRepository.init(context, new PrefsProvider());
    }

    @Test
    public void valueSetIsReadBackAndSurvivesInit() {
        // Before anything is set, the lock type reads as LockerType.NOT_SET in string form.
        assertEquals(LockerType.NOT_SET.toString(), PrefsRepository.getValue(PrefsProvider.KEY_APP_LOCK_TYPE));
        PrefsRepository.setValue(PrefsProvider.KEY_APP_LOCK_TYPE, LockerType.PIN.toString());
        PrefsRepository.setValue(PrefsProvider.KEY_SUCCESSFUL_UNLOCKS_COUNT, 7L);

        // A second init over the same context must keep the values stored above.
        PrefsRepository.init(context, new PrefsProvider());

        assertEquals(LockerType.PIN.toString(), PrefsRepository.getValue(PrefsProvider.KEY_APP_LOCK_TYPE));
        assertEquals(7L, (long) PrefsRepository.getValue(PrefsProvider.KEY_SUCCESSFUL_UNLOCKS_COUNT));
    }

    @Test
    public void addingAKeyAgainReplacesItsType() {
        // AppLockConfigTest stores this key as a long (60L); after adding it with the int 5, it
        // must read back as Integer 5.
        PrefsRepository.addPreference(PrefsProvider.KEY_APP_LOCK_AUTO_LOCK, 5);

        Object value = PrefsRepository.getValue(PrefsProvider.KEY_APP_LOCK_AUTO_LOCK);
        assertEquals(5, value);
    }

    @Test
    public void unknownKeyIsNullAndItsSetIsIgnored() {
        // Setting a key that was never added is expected to do nothing, so reading it then gives
        // null.
        PrefsRepository.setValue("UNKNOWN", "x");
        assertNull(PrefsRepository.getValue("UNKNOWN"));
    }
}
