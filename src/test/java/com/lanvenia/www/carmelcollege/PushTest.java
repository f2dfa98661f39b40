/*
 * Tests the push-message path from delivery to the screen it opens. deliver hands a message to the
 * one service the manifest registers for the messaging action and returns the single notification
 * that service posts. tap first stores the logged-in user in the default shared preferences, then
 * replays that notification's content intent into HomePage and returns the activity HomePage
 * starts. Each remaining test takes one of these results and checks the notification itself, the
 * extras of the started intent, or what the started screen loads from the portal and shows.
 */
package com.lanvenia.www.carmelcollege;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Push message, Fees, news images check: each reached by tapping a push message's notification. */
public class PushTest extends PortalTest {

    /**
     * Robolectric's current application. Notifications and started activities are read back
     * through its shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a message to the service the manifest declares for push messages, as the push library finds it. */
    private Notification deliver(String title, String body, String uri, String userid) {
        // The intent is limited to the app's own package, so the query below can match only this
        // app's services.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Exactly one service must answer the action, and it must be FcmPushNotification. A second
        // declaration, or a renamed class, fails here before any message is sent.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(message, 0);
        assertEquals(1, services.size());
        assertEquals(FcmPushNotification.class.getName(), services.get(0).serviceInfo.name);
        // The message extras go in as "title", "body", "Uri" (capital U) and "userid". The first
        // test checks that they come out in the content intent as "uri" and "stuid".
        message.setClassName(app, services.get(0).serviceInfo.name)
                .putExtra("title", title).putExtra("body", body).putExtra("Uri", uri).putExtra("userid", userid);
        // startCommand calls onStartCommand with flags 0 and start id 1. The notification is read
        // straight afterwards, with no looper idling, so it must be posted during this call.
        Robolectric.buildService(FcmPushNotification.class, message).create().startCommand(0, 1);
        // There must be exactly one notification. If one message posted two, this would fail.
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    /** The user (logged in as usertype/userid) taps the message's notification: the screen HomePage then starts. */
    private Intent tap(String usertype, String userid, String uri, String messageUserid) {
        // commit writes synchronously, so the stored user is in place before HomePage reads the
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("usertype", usertype).putString("userid", userid).commit();
        // getSavedIntent unwraps the PendingIntent the notification carries. Starting HomePage
        // with that intent is what tapping the notification does.
        Intent content = shadowOf(deliver("College", "Open it", uri, messageUserid).contentIntent).getSavedIntent();
        HomePage home = Robolectric.buildActivity(HomePage.class, content).setup().get();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals("com.lanvenia.www.carmelcollege." + uri, started.getComponent().getClassName());
        return started;
    }

    @Test
    public void deliveredMessagePostsNotificationOpeningHomePage() {
        Notification notification = deliver("Remark", "You have a new remark", "NewRemark", "4");
        assertEquals("Remark", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You have a new remark", notification.extras.getString(Notification.EXTRA_TEXT));
        // The small icon is compared by its resource id.
        assertEquals(R.drawable.ic_stat_name, notification.getSmallIcon().getResId());
        // The sound is an android.resource URI made from the package name and the raw resource's
        // numeric id.
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.notification_sound),
                notification.sound);
        Intent content = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomePage.class.getName(), content.getComponent().getClassName());
        assertEquals("NewRemark", content.getStringExtra("uri"));
        assertEquals("4", content.getStringExtra("stuid"));
    }

    @Test
    public void messageOpensNamedScreenForLoggedInStudent() {
        Intent started = tap("student", "4", "StudentSideAttendance", "4");
        assertEquals("4", started.getStringExtra("userid"));
        StudentSideAttendance screen = Robolectric.buildActivity(StudentSideAttendance.class, started).setup().get();
        // AsyncTasks run inline here, but onPostExecute is posted to the main looper. Idling
        // delivers it before the count is read.
        idle();
        assertEquals("Present : 4", ((TextView) screen.findViewById(R.id.present)).getText().toString());
    }

    @Test
    public void newRemarkMessageGetsUserStudentAndUserType() {
        // The stored user (staff 2) differs from the message's user (student 4). userid and
        // usertype therefore come from the preferences, and studentid comes from the message.
        Intent started = tap("staff", "2", "NewRemark", "4");
        assertEquals("2", started.getStringExtra("userid"));
        assertEquals("4", started.getStringExtra("studentid"));
        assertEquals("staff", started.getStringExtra("usertype"));
        NewRemark screen = Robolectric.buildActivity(NewRemark.class, started).setup().get();
        // The whole loaded URL is compared as one string. Any change to how the three extras are
        // joined into it fails the test.
        assertEquals("https://school-portal.example//Mobile/Remarks/2?&userType=staff&StudentId=4",
                shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void feesLoadsFeePortal() {
        Fees fees = Robolectric.buildActivity(Fees.class, tap("student", "4", "Fees", "4")).setup().get();
        WebView page = (WebView) fees.findViewById(R.id.webView);
        // The fee page URL is compared exactly, including its query string.
        assertEquals("https://parentportal.example/Login.php?orgid=128", shadowOf(page).getLastLoadedUrl());
        // the fee portal's login neither keeps the password nor reads the device's files
        assertFalse(page.getSettings().getSavePassword());
        assertFalse(page.getSettings().getAllowFileAccess());
    }

    @Test
    public void newsImagesCheckListsImagePaths() {
        callingsoap check = Robolectric.buildActivity(callingsoap.class, tap("student", "4", "callingsoap", "4")).setup().get();
        // The button starts the image-list task. Its result arrives only when the main looper is
        // idled.
        check.findViewById(R.id.button1).performClick();
        idle();
        // Each image path is wrapped between two runs of 44 plus signs. A news item with no
        // picture adds nothing, so one picture gives exactly one wrapped path.
        String line = "+".repeat(44);
        // the newest news item (seed news 2) has no picture, the older one has Images/News/1.png
        assertEquals(line + "Images/News/1.png" + line, ((TextView) check.findViewById(R.id.textView1)).getText().toString());
    }
}
