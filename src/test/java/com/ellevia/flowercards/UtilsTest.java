/*
 * Checks that utils.AndroidIsMatchNotch follows the API level: true at the test runner's default
 * level, false once SDK_INT is forced to 27.
 */
package com.ellevia.flowercards;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void notchFollowsApiLevel() {
        assertTrue(utils.AndroidIsMatchNotch());
        // SDK_INT is a final static field, so it can only be changed through reflection.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        assertFalse(utils.AndroidIsMatchNotch());
    }
}
