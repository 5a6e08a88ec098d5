/*
 * Checks that onCreate reloads the session key saved through PreferenceHelper. It also checks that
 * setSessionKey(null) both logs out and clears the saved key, so a later onCreate finds none.
 */
package com.gardatra.egou.global;

import com.gardatra.egou.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class GardaTraApplicationTest {

    @Test
    public void sessionKeySurvivesRestartUntilCleared() {
        GardaTraApplication app = (GardaTraApplication) RuntimeEnvironment.getApplication();
        PreferenceHelper.saveSessionKey(app, "saved-key");
        // Calling onCreate again on the same application object acts as a restart.
        app.onCreate();
        assertEquals("saved-key", app.getSessionKey());

        app.setSessionKey(null);
        assertFalse(app.isLogined());
        app.onCreate();
        assertNull(app.getSessionKey());
    }
}
