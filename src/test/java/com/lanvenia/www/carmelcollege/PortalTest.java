package com.lanvenia.www.carmelcollege;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import portal.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The one shared test helper: starts the portal stand-in with fresh seed data for each test class,
 * points the app's http requests at it through the JVM's proxy setting, and runs AsyncTasks at once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {

    static PortalServer portal;

    @BeforeClass
    public static void startPortal() {
        portal = PortalServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(portal.port()));
    }

    @AfterClass
    public static void stopPortal() {
        portal.stop();
    }

    @Before
    public void runTasksAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Delivers what the tasks posted to the main thread (onPostExecute, toasts, started screens). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
