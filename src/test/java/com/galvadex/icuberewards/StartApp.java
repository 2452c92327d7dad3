package com.galvadex.icuberewards;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (mvn -B test -Dtest=StartApp): starts the stub server, gives the device its
 * part, launches Activity_Splash, runs the clock past the splash and prints the activity that is
 * showing and the texts on its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Device.prepare(true);
        Activity shown = Device.launch();
        Device.fix();
        // Idling lets pending work finish before the texts are read.
        Device.idle(1500);
        System.out.println("Showing: " + shown.getClass().getSimpleName());
        System.out.println(Device.texts(shown.getWindow().getDecorView()));
    }
}
