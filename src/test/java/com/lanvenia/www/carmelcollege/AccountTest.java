/*
 * Drives the account screens under Robolectric with the app's own activities. Each step builds the
 * next activity from the intent the previous one started, so extras flow as they do in the app.
 * The tests then check field errors, the latest toast, the next started screen and what the app
 * wrote to the default SharedPreferences. Every test rests on the helpers login, which fills and
 * submits a fresh Login, and home, which also opens the screen that login started.
 */
package com.lanvenia.www.carmelcollege;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, forgot password, change password, log out, edit profile. */
public class AccountTest extends PortalTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The assertions read the stored user from these preferences; a key that was never written
     * reads as the "" default.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Fills Login (started by HomePage's speed-dial, no extras) and taps it; radio 0 = no user type. */
    private Login login(String name, String password, int radio) {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist before the fields are filled.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.input_email)).setText(name);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        // A radio of 0 leaves every user type unselected, which is what the validation test uses
        // to reach the "select user type" toast.
        if (radio != 0) {
            login.findViewById(radio).performClick();
        }
        login.findViewById(R.id.btn_login).performClick();
        // Callers look at toasts, errors and the started intent only after idle() has returned.
        idle();
        return login;
    }

    /** Logs in and opens the home that Login started. */
    private Activity home(String name, String password, int radio) {
        // Needs a login that started a screen: when none started, started is null and
        // getComponent() throws.
        Intent started = shadowOf(login(name, password, radio)).getNextStartedActivity();
        try {
            // The started intent is given to the new activity, so it receives the same extras that
            // Login put in.
            return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class),
                    started).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call reports the next
        // start not yet seen, and null once none is left.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    /**
     * Child 1 of fab_inner is clicked first to open the speed dial so that the item can be
     * clicked; the intent returned is the one that item started.
     */
    private static Intent speedDial(Activity home, int item) {
        ((ViewGroup) home.findViewById(R.id.fab_inner)).getChildAt(1).performClick();
        home.findViewById(item).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void eachUserTypeLogsInToItsHomeWithItsProfileStored() {
        tlsOnly();
        // Each row holds name, password and user-type radio, then the expected userid, username
        // and usertype, then the home screen class.
        Object[][] users = {{"student1", "student123", R.id._radio_student, "4", "Rahul K", "student", StudentHome.class},
                {"staff1", "staff123", R.id._radio_staff, "2", "Anna Joseph", "staff", StaffHome.class},
                {"admin", "admin123", R.id._radio_management, "1", "Principal", "management", Management.class}};
        for (Object[] user : users) {
            // Clearing the preferences and the topic set first means each iteration's assertions
            // reflect only that row's login.
            prefs.edit().clear().commit();
            FirebaseMessaging.getInstance().topics.clear();
            Login login = login((String) user[0], (String) user[1], (Integer) user[2]);
            assertEquals(((Class<?>) user[6]).getName(), next(login));
            assertEquals(user[3], prefs.getString("userid", ""));
            assertEquals(user[4], prefs.getString("username", ""));
            assertEquals(user[5], prefs.getString("usertype", ""));
            // Only the start of userimage is fixed; the rest is left open.
            assertTrue(prefs.getString("userimage", "").startsWith("http://campus.example/"));
            // The login must also have subscribed to the college topic.
            assertTrue(FirebaseMessaging.getInstance().topics.contains("carmelcollegemala"));
        }
    }

    @Test
    public void loginChecksItsFieldsAndRefusesAWrongPassword() {
        Login login = login("", "student123", R.id._radio_student);
        // String.valueOf turns the error, a CharSequence that may be null, into text so that
        // assertEquals compares strings.
        assertEquals("enter a valid username", String.valueOf(error(login, R.id.input_email)));
        // Every refused case also checks that Login started no screen.
        assertNull(next(login));

        login = login("student1", "", R.id._radio_student);
        assertEquals("enter your password", String.valueOf(error(login, R.id.input_password)));
        assertNull(next(login));

        login = login("student1", "student123", 0);
        assertEquals("Please input all fields and select user type", ShadowToast.getTextOfLatestToast());
        assertNull(next(login));

        login = login("student1", "staff123", R.id._radio_student);
        assertEquals("Inavlid uername or password", ShadowToast.getTextOfLatestToast());
        assertNull(next(login));
        // the right password of another user type does not do either
        login = login("student1", "student123", R.id._radio_staff);
        assertEquals("Inavlid uername or password", ShadowToast.getTextOfLatestToast());
        assertNull(next(login));
        assertEquals("", prefs.getString("usertype", ""));
    }

    @Test
    public void forgotPasswordShowsTheServersMessage() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The "forgot" button starts Forgotpassword, which is then built from that intent.
        login.findViewById(R.id.forgot).performClick();
        Forgotpassword forgot = Robolectric.buildActivity(Forgotpassword.class, shadowOf(login).getNextStartedActivity())
                .setup().get();
        forgot.findViewById(R.id._radio_student).performClick();

        type(forgot, R.id.input_email, "rahul@college");
        forgot.findViewById(R.id.btn_login).performClick();
        idle();
        // The first address fails the field check and no toast appears, so only the second address
        // gets a reply.
        assertEquals("enter a valid email", String.valueOf(error(forgot, R.id.input_email)));
        assertNull(ShadowToast.getTextOfLatestToast());

        type(forgot, R.id.input_email, "Rahul@College.example");
        forgot.findViewById(R.id.btn_login).performClick();
        idle();
        // The confirmation shows the address in lower case, although it was typed in mixed case.
        assertEquals("A link to reset your password has been sent to rahul@college.example", ShadowToast.getTextOfLatestToast());

        // the same e-mail for another user type is not known
        forgot.findViewById(R.id._radio_staff).performClick();
        forgot.findViewById(R.id.btn_login).performClick();
        idle();
        assertEquals("No account of this user type has this e-mail", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordChecksTheRetypedAndTheOldPasswordThenLogsOut() {
        tlsOnly();
        Activity home = home("staff2", "staff123", R.id._radio_staff);
        shadowOf(home).clickMenuItem(R.id.action_edit_password);
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class, shadowOf(home).getNextStartedActivity())
                .setup().get();

        type(change, R.id.input_oldpassword, "staff123");
        type(change, R.id.input_newpassword, "secret77");
        type(change, R.id.input_renewpassword, "secret78");
        change.findViewById(R.id.btn).performClick();
        idle();
        // A retyped password that differs is caught on the field, and no toast appears.
        assertEquals("Password doesn't match", String.valueOf(error(change, R.id.input_renewpassword)));
        assertNull(ShadowToast.getTextOfLatestToast());

        type(change, R.id.input_oldpassword, "staff124");
        // The retyped field now matches, so only the wrong old password is left to be refused.
        type(change, R.id.input_renewpassword, "secret77");
        change.findViewById(R.id.btn).performClick();
        idle();
        assertEquals("The old password is wrong", ShadowToast.getTextOfLatestToast());
        assertNull(next(change));

        // The new and retyped fields still hold the matching value set before.
        type(change, R.id.input_oldpassword, "staff123");
        change.findViewById(R.id.btn).performClick();
        idle();
        assertEquals("Successfully changed password", ShadowToast.getTextOfLatestToast());
        // Success also logs out: HomePage opens and userid is cleared.
        assertEquals(HomePage.class.getName(), next(change));
        assertEquals("", prefs.getString("userid", ""));

        // Afterwards the old password no longer logs in, and the new one opens StaffHome.
        assertNull(next(login("staff2", "staff123", R.id._radio_staff)));
        assertEquals(StaffHome.class.getName(), next(login("staff2", "secret77", R.id._radio_staff)));
    }

    @Test
    public void logoutFromEachHomeClearsTheUserAndOpensHomePage() {
        Activity student = home("student3", "student123", R.id._radio_student);
        // The student and management homes log out through the speed dial and staff through the
        // options menu; each must open HomePage and clear the stored user.
        assertEquals(HomePage.class.getName(), speedDial(student, R.id.fab_logout).getComponent().getClassName());
        assertEquals("", prefs.getString("userid", ""));
        assertEquals("", prefs.getString("usertype", ""));

        Activity staff = home("staff1", "staff123", R.id._radio_staff);
        shadowOf(staff).clickMenuItem(R.id.action_logout);
        assertEquals(HomePage.class.getName(), next(staff));
        assertEquals("", prefs.getString("usertype", ""));

        Activity management = home("admin", "admin123", R.id._radio_management);
        assertEquals(HomePage.class.getName(), speedDial(management, R.id.fab_logout).getComponent().getClassName());
        assertEquals("", prefs.getString("usertype", ""));
    }

    @Test
    public void editProfileSavesAChangedPhoneThatTheNextLoginReturns() {
        tlsOnly();
        Activity home = home("student1", "student123", R.id._radio_student);
        shadowOf(home).clickMenuItem(R.id.action_edit_profile);
        EditProfile edit = Robolectric.buildActivity(EditProfile.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The form opens already filled with the profile that login stored.
        assertEquals("9876500004", ((EditText) edit.findViewById(R.id.phone)).getText().toString());
        assertEquals("Kumar R", ((EditText) edit.findViewById(R.id.father)).getText().toString());

        // once a birth date is picked, the picker opens again up to today, not up to the picked date
        EditText dob = (EditText) edit.findViewById(R.id.dob);
        // An ACTION_DOWN touch on the birth date field opens the DatePickerDialog.
        dob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 0 shows up as Jan in the field.
        picker.updateDate(2004, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("05 Jan, 2004", dob.getText().toString());
        dob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The start of today in the device's time zone, in epoch milliseconds, is the lowest max
        // date the reopened picker may have.
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertTrue(((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMaxDate() >= today);

        type(edit, R.id.phone, "9000000004");
        edit.findViewById(R.id._btn_post).performClick();
        idle();
        assertEquals("Successfully saved your profile", ShadowToast.getTextOfLatestToast());
        assertEquals(StudentHome.class.getName(), next(edit));
        assertEquals("9000000004", prefs.getString("phone", ""));

        // With the preferences cleared, the changed phone can only come back through the new
        // login.
        prefs.edit().clear().commit();
        login("student1", "student123", R.id._radio_student);
        assertEquals("9000000004", prefs.getString("phone", ""));
        assertEquals("Kumar R", prefs.getString("fathername", ""));
    }

    @Test
    public void editProfileChecksItsFieldsAndSavesAStaffPhoto() throws Exception {
        Activity home = home("staff1", "staff123", R.id._radio_staff);
        // Here the profile screen is opened from the staff home's speed dial.
        EditProfile edit = Robolectric.buildActivity(EditProfile.class, speedDial(home, R.id.fab_profile)).setup().get();

        type(edit, R.id.phone, "98765");
        type(edit, R.id.email, "anna@college");
        type(edit, R.id.qualification, "");
        Spinner blood = (Spinner) edit.findViewById(R.id.bloodgroupspinner);
        blood.setSelection(0);
        // The listener is called by hand because setSelection alone does not call it
        // synchronously.
        blood.getOnItemSelectedListener().onItemSelected(blood, blood.getSelectedView(), 0, 0);
        idle();
        // One press flags all four invalid fields at once and opens no screen.
        edit.findViewById(R.id._btn_post).performClick();
        assertEquals("Enter valid 10 digit phone number", String.valueOf(error(edit, R.id.phone)));
        assertEquals("Enter valid email address", String.valueOf(error(edit, R.id.email)));
        assertEquals("Enter your educational qualifications", String.valueOf(error(edit, R.id.qualification)));
        // Position 0 counts as no blood group, and its error sits on the spinner's selected view.
        assertEquals("Please select blood group", String.valueOf(((TextView) blood.getSelectedView()).getError()));
        assertNull(next(edit));

        type(edit, R.id.phone, "9876500002");
        type(edit, R.id.email, "anna@college.example");
        type(edit, R.id.qualification, "MCom, MPhil");
        blood.setSelection(7);
        blood.getOnItemSelectedListener().onItemSelected(blood, blood.getSelectedView(), 7, 7);
        // Tapping the head starts a picker; the Uri registered next is fed back to EditProfile as
        // that picker's result, and the shadow resolver serves the PNG file's bytes for it.
        edit.findViewById(R.id.head).performClick();
        Uri picked = Uri.parse("content://media/internal/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(picked, 
                new ByteArrayInputStream(Files.readAllBytes(Paths.get("stubs/portal/www/Images/Profile/2.png"))));
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        edit.findViewById(R.id._btn_post).performClick();
        idle();
        assertEquals(StaffHome.class.getName(), next(edit));
        assertEquals("MCom, MPhil", prefs.getString("qualification", ""));
        assertEquals("O+", prefs.getString("bloodgroup", ""));
        String image = prefs.getString("userimage", "");
        // The stored picture address must end in a numeric .jpg name in the profile uploads
        // folder.
        assertTrue(image, image.matches("http://college-portal.example/Uploads/Profile/\\d+\\.jpg"));
        HttpURLConnection photo = (HttpURLConnection) new URL(image).openConnection();
        // Fetching that address must succeed and return JPEG, although a PNG was picked.
        assertEquals(200, photo.getResponseCode());
        assertEquals("image/jpeg", photo.getContentType());
    }
}
