package com.lanvenia.www.carmelcollege;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J30 the management home, logged in as admin through Login; J35 the files, for management and a student. */
public class ManagementHomeTest extends PortalTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Management logIn() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.input_email)).setText("admin");
        ((EditText) login.findViewById(R.id.input_password)).setText("admin123");
        ((RadioButton) login.findViewById(R.id._radio_management)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        idle();
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(Management.class.getName(), home.getComponent().getClassName());
        Management management = Robolectric.buildActivity(Management.class, home).setup().get();
        idle();
        return management;
    }

    /** The text of the badge over a button, null when it has none. */
    private static String badge(Activity screen, int button) {
        ViewGroup parent = (ViewGroup) screen.findViewById(button).getParent();
        return parent.getChildAt(1) instanceof BadgeView ? ((TextView) parent.getChildAt(1)).getText().toString() : null;
    }

    private static View row(Activity screen, int list, int position) {
        RecyclerView rv = (RecyclerView) screen.findViewById(list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 4000, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsProfileBirthdaysAndNewItemBadges() {
        Management home = logIn();
        assertEquals("Principal", text(home.getWindow().getDecorView(), R.id.name));
        assertEquals("principal@college.example", text(home.getWindow().getDecorView(), R.id.email));
        assertEquals("9876500001", text(home.getWindow().getDecorView(), R.id.phone));
        assertEquals("College Campus, Main Road", text(home.getWindow().getDecorView(), R.id.address));

        // today's birthdays of every user type, the card shown
        assertEquals(View.VISIBLE, home.findViewById(R.id._birthday).getVisibility());
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.cardList)).getAdapter().getItemCount());
        String today = new SimpleDateFormat("dd MMM", Locale.US).format(new Date());
        assertEquals("Rahul K", text(row(home, R.id.cardList, 0), R.id.name));
        assertEquals(today, text(row(home, R.id.cardList, 0), R.id.date));
        assertEquals("Tom Mathew", text(row(home, R.id.cardList, 1), R.id.name));

        // first visit: every total is new; staff and students always show their totals
        assertEquals("2", badge(home, R.id.news));
        assertEquals("3", badge(home, R.id.events));
        assertEquals("1", badge(home, R.id.examupdate));
        assertEquals("1", badge(home, R.id.gallery));
        assertEquals("2", badge(home, R.id.staff));
        assertEquals("3", badge(home, R.id.student));
        assertNull(badge(home, R.id.calendar));

        // next visit: nothing new since the totals last seen
        Management again = Robolectric.buildActivity(Management.class).setup().get();
        idle();
        assertNull(badge(again, R.id.news));
        assertNull(badge(again, R.id.events));
        assertNull(badge(again, R.id.examupdate));
        assertNull(badge(again, R.id.gallery));
        assertEquals("2", badge(again, R.id.staff));
        assertEquals("3", badge(again, R.id.student));
    }

    @Test
    public void buttonsDrawerSpeedDialAndMenuStartTheirScreens() {
        Management home = logIn();
        Object[][] buttons = {{R.id.news, News.class}, {R.id.events, Events.class}, {R.id.examupdate, ExamUpdates.class},
                {R.id.gallery, Gallery.class}, {R.id.staff, Staff.class}, {R.id.student, Student.class},
                {R.id.calendar, StudentSideCalendar.class}, {R.id._Btn_Stud_FileExplorer, FileExplorer.class},
                {R.id._btn_staff_leave_request, AdminSideStaffLeaves.class},
                {R.id._btn_std_leave_requests, AdminSideStudentLeaves.class}};
        for (Object[] button : buttons) {
            home.findViewById((Integer) button[0]).performClick();
            assertEquals(((Class<?>) button[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        Object[][] drawer = {{R.id.nav_news, News.class}, {R.id.nav_events, Events.class}, {R.id.nav_gallery, Gallery.class},
                {R.id.nav_staff, Staff.class}, {R.id.nav_student, Student.class},
                {R.id.nav_calendar, StudentSideCalendar.class}, {R.id.nav_examupdates, ExamUpdates.class}};
        for (Object[] item : drawer) {
            ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction((Integer) item[0], 0);
            assertEquals(((Class<?>) item[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        shadowOf(home).clickMenuItem(R.id.action_edit_profile);
        assertEquals(EditProfile.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.action_edit_password);
        assertEquals(ChangePassword.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        assertEquals(EditProfile.class.getName(), speedDial(home, R.id.fab_profile).getComponent().getClassName());
        assertEquals(ChangePassword.class.getName(), speedDial(home, R.id.fab_changepassword).getComponent().getClassName());
        assertEquals(Uri.parse(app.getString(R.string.campusweb)), speedDial(home, R.id.fab_site).getData());
        assertEquals(Uri.parse("tel:" + app.getString(R.string.campusphone)), speedDial(home, R.id.fab_call).getData());
        assertEquals(HomePage.class.getName(), speedDial(home, R.id.fab_logout).getComponent().getClassName());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("usertype", ""));
    }

    private static Intent speedDial(Activity home, int item) {
        ((ViewGroup) home.findViewById(R.id.fab_inner)).getChildAt(1).performClick();
        home.findViewById(item).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void filesAreListedForTheUserTypeAndOpenTheirAddress() {
        Management home = logIn();
        home.findViewById(R.id._Btn_Stud_FileExplorer).performClick();
        FileExplorer files = Robolectric.buildActivity(FileExplorer.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(1, ((RecyclerView) files.findViewById(R.id.cardListEvent)).getAdapter().getItemCount());
        View calendar = row(files, R.id.cardListEvent, 0);
        assertEquals("College Calendar", text(calendar, R.id._name));
        calendar.findViewById(R.id.call).performClick();
        Intent open = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("http://college.example/Files/calendar.pdf"), open.getData());

        // a student also gets the students' files
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("usertype", "student").commit();
        FileExplorer studentFiles = Robolectric.buildActivity(FileExplorer.class).setup().get();
        idle();
        assertEquals(2, ((RecyclerView) studentFiles.findViewById(R.id.cardListEvent)).getAdapter().getItemCount());
        assertEquals("BCom Syllabus", text(row(studentFiles, R.id.cardListEvent, 1), R.id._name));
    }
}
