package com.DALLEVAN.gonative;

import android.content.Intent;

import com.DALLEVAN.gonative.ui.activities.newdis.SplashActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.TutorialActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

    @Test
    public void loggedOutStartShowsTutorial() {
        SplashActivity splash = launch(SplashActivity.class, null);
        Intent[] next = new Intent[1];
        waitFor("the tutorial", () -> (next[0] = nextStarted(splash)) != null);
        assertEquals(TutorialActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
