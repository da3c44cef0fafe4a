/*
 * Checks both ways out of SplashActivity: with no stored login it opens TutorialActivity, and with
 * a stored login it opens MainActivity and fetches the profile again from the server.
 */
package com.DALLEVAN.gonative;

import com.DALLEVAN.gonative.ui.activities.newdis.MainActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.SplashActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.TutorialActivity;

import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.utils.newdis.Storage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void loggedOutStartShowsTutorial() {
        SplashActivity splash = launch(SplashActivity.class, null);
        started(splash, TutorialActivity.class);
        assertTrue("Back does not return to the splash", splash.isFinishing());
        assertEquals("1.0", GoNativeApp.getAppVersion());
        // The push token id must already be stored by the time the tutorial has been started.
        assertFalse(Storage.getInstance().getPushTokenId().isEmpty());
    }

    @Test
    public void loggedInStartRefreshesProfileAndShowsMain() {
        signedIn("Sam", true);
        // An empty profile replaces the stored one, so the name check below passes only if the
        // splash fetched the profile again.
        Storage.getInstance().saveUserProfile(new PersoneModel());
        SplashActivity splash = launch(SplashActivity.class, null);
        started(splash, MainActivity.class);
        waitFor("the refreshed profile", () -> "Sam".equals(Storage.getInstance().getUserProfile().getFullName()));
    }
}
