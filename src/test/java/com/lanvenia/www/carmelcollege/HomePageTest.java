/*
 * Robolectric tests of the launcher screen. They check that the package's launch intent targets
 * HomePage, that each speed-dial entry starts an intent built from the campus string resources,
 * that the options menu item opens Login, and that a stored usertype makes the launch go straight
 * on to that role's home screen.
 */
package com.lanvenia.www.carmelcollege;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The launcher screen, logged out and logged in. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private HomePage launch() {
        // Resolves the launch intent through the package manager, so every test fails unless
        // HomePage is the launch activity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomePage.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(HomePage.class, launcher).setup().get();
    }

    /**
     * Taps the second child of fab_inner to open the speed dial, then taps the entry. Every call
     * taps that toggle again, so entries are checked one after another.
     */
    private Intent speedDial(HomePage home, int item) {
        ((ViewGroup) home.findViewById(R.id.fab_inner)).getChildAt(1).performClick();
        home.findViewById(item).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void speedDialItemsStartTheirIntents() {
        HomePage home = launch();
        assertEquals(Uri.parse("tel:" + app.getString(R.string.campusphone)), speedDial(home, R.id.fab_call).getData());
        assertEquals(Uri.parse("mailto:" + app.getString(R.string.campusemail)), speedDial(home, R.id.fab_email).getData());
        assertEquals(Uri.parse(app.getString(R.string.campustawkdirectlink)), speedDial(home, R.id.fab_frontdesk).getData());
        assertEquals(Uri.parse(app.getString(R.string.campusweb)), speedDial(home, R.id.fab_site).getData());
        // The map entry appends the destination string to the directions URL, and the result is
        // compared through getDataString.
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=" + app.getString(R.string.campusmapdirection),
                speedDial(home, R.id.fab_map).getDataString());
        assertEquals(Login.class.getName(), speedDial(home, R.id.fab_login).getComponent().getClassName());
    }

    @Test
    public void menuItemOpensLogin() {
        HomePage home = launch();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedUserTypeOpensItsHome() {
        String[][] homes = {{"student", StudentHome.class.getName()}, {"staff", StaffHome.class.getName()},
                {"management", Management.class.getName()}};
        // Each pass commits a usertype and launches again; HomePage must start that role's home,
        // e.g. staff leads to StaffHome.
        for (String[] home : homes) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("usertype", home[0]).commit();
            assertEquals(home[1], shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
