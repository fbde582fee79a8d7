/*
 * Before each test it makes sure one ApiServer, built from stubs/api/catalogue.tsv, listens on the
 * port of the api_base_url string, and it clears the server's record of requests. Activities
 * opened through start or launch are closed after the test. waitFor steps the main looper until a
 * condition holds or 15 seconds pass.
 */
package com.tv165.film;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tv165.film.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

/**
 * Starts the API stand-in where the api_base_url setting points, launches activities as the app
 * does, and closes them after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static, so one server outlives each test; a test that stops it sets this to null, and the
     * next setup call then builds another server on the same port.
     */
    protected static ApiServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startStandIn() throws Exception {
        if (server == null) {
            URI base = URI.create(RuntimeEnvironment.getApplication().getString(R.string.api_base_url));
            server = new ApiServer(base.getPort(), Paths.get("stubs/api/catalogue.tsv"));
        }
        // Without this, the counts and indexes of received requests would include those from
        // earlier tests.
        server.received.clear();
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : controllers) {
            controller.close();
        }
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return start(type, intent).get();
    }

    protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views are laid out on return.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller;
    }

    /** MainActivity with storage access granted and the agreement already accepted. */
    protected MainActivity launchMain() {
        SPUtils.put("showDialog", "false");
        // Granted before launch, so the activity starts as though storage access had been allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        return launch(MainActivity.class, null);
    }

    /** Runs the main looper, letting the stand-in and downloads answer, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time, because replies arrive from network and download
        // threads outside the looper.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // idleFor moves the looper clock 100 ms on and runs whatever falls due; the sleep
            // gives other threads time to post.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    protected static void idle() {
        // Runs only what is already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }
}
