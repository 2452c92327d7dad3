package com.galvadex.icuberewards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * The device's part for the tests and the start command: what a phone gives the app (the Google
 * services package, location on with a fix in Kuala Lumpur, started activities and services
 * actually run, time passing), with the stub server up.
 */
public final class Device {

    /**
     * The fix lies inside only the MY box in DeviceShadows (3.139 is between 0.85 and 7.4,
     * 101.6869 between 99.6 and 119.3), so it geocodes to MY.
     */
    public static final double LAT = 3.139, LON = 101.6869;

    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A fresh install: forgets the app's static database handles and Facebook session, which
     * outlive one test in Robolectric's class loader. Then starts the stub server and gives the
     * device the Google services package and location.
     */
    public static void prepare(boolean locationOn) {
        try {
            // These fields are static, so set(null, null) clears them; each has to be made
            // accessible first.
            for (java.lang.reflect.Field f : new java.lang.reflect.Field[] {
                    com.galvadex.icuberewards.sqlitedatabase.Deals_Singeleton.class.getDeclaredField("dbhelper"),
                    com.galvadex.icuberewards.sqlitedatabase.Deals_Singeleton.class.getDeclaredField("database"),
                    Activity_Base.class.getDeclaredField("mDealDb"),
                    com.facebook.Session.class.getDeclaredField("activeSession") }) {
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        server.StubServer.start();
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(app().getPackageManager()).installPackage(gsf);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Both the overall switch and each provider are set, so a check on either sees the same
        // state.
        shadowOf(lm).setLocationEnabled(locationOn);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, locationOn);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, locationOn);
    }

    /** The position the phone reports once a listener asks for one. */
    public static void fix() {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The fix carries the current time, so it is as fresh as the moment fix() is called.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(LAT);
        location.setLongitude(LON);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(location);
        // Delivers the location to listeners waiting on the main looper.
        idle();
    }

    /** Runs the main looper and lets background work (AsyncTasks, HTTP) finish, for about ms. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // Do-while runs one round even when ms is zero or negative.
        do {
            ShadowLooper.idleMainLooper();
            runServices();
            // Real sleep gives background threads time to finish, so "about ms" rounds up to 20 ms
            // steps plus the work itself.
            sleep(20);
        } while (System.currentTimeMillis() < end);
        // Picks up work posted back to the main looper during the last sleep.
        ShadowLooper.idleMainLooper();
    }

    public static void idle() {
        idle(300);
    }

    /** Waits until the condition holds (main looper and services running meanwhile), at most 15 s. */
    public static void until(Callable<Boolean> condition) {
        // The condition is checked before each round, so one already true returns after a single
        // idle.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                ShadowLooper.idleMainLooper();
                runServices();
                sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Moves the clock on, as time passing on the phone. */
    public static void clock(long ms) {
        // Runs main-looper tasks due within ms of looper time; it neither runs services nor
        // sleeps.
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Runs each service the app has started, as the phone would. */
    @SuppressWarnings("unchecked")
    public static void runServices() {
        Intent intent;
        // Drains the queue, so services started while running one are run in the same call.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            // An intent with no component, or for another package, is kept in Services.others and
            // never run.
            if (component == null || !component.getPackageName().equals(app().getPackageName())) {
                Services.others.add(intent);
                continue;
            }
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
                // An IntentService is handled here, once, instead of also on its own worker thread.
                org.robolectric.android.controller.ServiceController<? extends Service> controller =
                        Robolectric.buildService(cls, intent).create();
                // create() alone is used here, because startCommand on an IntentService would also
                // queue the intent to its worker.
                if (controller.get() instanceof android.app.IntentService) {
                    java.lang.reflect.Method handle = android.app.IntentService.class
                            .getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(controller.get(), intent);
                    controller.destroy();
                } else {
                    // Every started service gets flags 0 and start id 1.
                    controller.startCommand(0, 1);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Intents for services of other packages (e.g. the push service's REGISTER). */
    public static final class Services {
        public static final java.util.List<Intent> others = new java.util.ArrayList<Intent>();
    }

    /** From now on, started AsyncTasks wait in the returned list instead of running. */
    public static java.util.List<Runnable> holdTasks() {
        java.util.List<Runnable> held = new java.util.ArrayList<Runnable>();
        // Tasks are only added to the list; they stay there until runOffline is given it.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Runs the held tasks with the server out of reach, then brings it back. */
    public static void runOffline(java.util.List<Runnable> held) {
        // The default executor comes back first, so tasks started later run normally again.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
        server.StubServer.stop();
        try {
            for (Runnable task : held)
                task.run();
            // Idling before the restart keeps the tasks' main-looper results on the offline side.
            idle();
        } finally {
            // Restarts even when a held task throws.
            server.StubServer.start();
        }
    }

    /** The last activity follow launched; recreate() turns the phone as a user would. */
    public static org.robolectric.android.controller.ActivityController<? extends Activity> controller;

    /** Launches the activity the given one started, as the phone would, and returns it. */
    public static Activity follow(Activity from) {
        // Consumes the intent, so a second call gets the next started activity.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
        }
        try {
            // The intent must name its component; an implicit intent fails here.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            controller = Robolectric.buildActivity(cls, next).setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the app from its launcher activity and runs the clock past the splash. */
    public static Activity launch() {
        Activity splash = Robolectric.buildActivity(Activity_Splash.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();
        // Advancing 2.5 s of looper time is what gets past the splash; follow fails if no activity
        // has been started by then.
        clock(2500);
        idle();
        return follow(splash);
    }

    /** The texts of the visible views under root, in layout order. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        // A view that is not VISIBLE hides its whole subtree; an invisible root gives an empty
        // string.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            // Text wins over hint; an empty field hinted "Email" gives "[Email]\n".
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            } else if (hint != null && hint.length() > 0) {
                out.append('[').append(hint).append("]\n");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the waiting loops keep going anyway.
            Thread.currentThread().interrupt();
        }
    }
}
