package com.lanvenia.www.carmelcollege;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import portal.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The one shared test helper: starts the portal stand-in with fresh seed data for each test class,
 * points the app's http and https requests at it through the JVM's proxy settings, trusting its certificate, and runs
 * AsyncTasks at once (or holds them, for a test that acts while they still run).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS: with Conscrypt first among the providers it fails to start
public abstract class PortalTest {

    static PortalServer portal;

    @BeforeClass
    public static void startPortal() {
        portal = PortalServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(portal.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(portal.securePort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(PortalServer.trust().getSocketFactory());
    }

    @AfterClass
    public static void stopPortal() {
        portal.stop();
    }

    static final List<Runnable> held = new ArrayList<>();

    @Before
    public void runTasksAtOnce() {
        held.clear();
        System.setProperty("http.proxyHost", "127.0.0.1");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Closes the plain http route to the portal until the next test: only what travels over TLS reaches it. */
    static void tlsOnly() {
        System.clearProperty("http.proxyHost");
    }

    /** From now on the tasks' background work waits until runHeld(), as on a slow network. */
    static void hold() {
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    /** Runs the held background work in the order the tasks started, then delivers what it posted. */
    static void runHeld() {
        while (!held.isEmpty()) {
            held.remove(0).run();
        }
        idle();
    }

    /** Runs the held background work, and from then on the tasks' work at once again. */
    static void release() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        runHeld();
    }

    /** Delivers what the tasks posted to the main thread (onPostExecute, toasts, started screens). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
