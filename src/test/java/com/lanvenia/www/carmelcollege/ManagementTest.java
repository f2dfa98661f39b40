/*
 * Robolectric tests of the management role. logIn() types the admin credentials into Login, checks
 * the management radio and follows the started intent to the Management home. Each test reaches
 * its screen from there through open(from, button, screen), which checks the target class before
 * building it. Lists are read through list() and row(), which force a layout pass so view holders
 * exist. The tests cover the profile card, birthdays, new-item badges, navigation, files per
 * usertype, directory searches (some run while work is held) and leave approval seen from both
 * sides.
 */
package com.lanvenia.www.carmelcollege;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The management home, staff directory, student directory, staff leave approval, student leave
 * approval, the files: admin logs in through Login and opens each screen from the management home.
 */
public class ManagementTest extends PortalTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void homeShowsProfileBirthdaysAndNewItemBadges() {
        // The profile card shows the seeded admin's name, email, phone and address.
        Management home = logIn();
        assertEquals("Principal", text(home, R.id.name));
        assertEquals("principal@college.example", text(home, R.id.email));
        assertEquals("9876500001", text(home, R.id.phone));
        assertEquals("College Campus, Main Road", text(home, R.id.address));

        // today's birthdays of every user type, the card shown
        assertEquals(View.VISIBLE, home.findViewById(R.id._birthday).getVisibility());
        // Two birthdays today, Rahul K and then Tom Mathew. The date uses dd MMM in the US locale,
        // e.g. 05 Mar.
        assertEquals(2, list(home, R.id.cardList).getAdapter().getItemCount());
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
        // The calendar button never gets a badge.
        assertNull(badge(home, R.id.calendar));

        // next visit: nothing new since the totals last seen
        Management again = open(Management.class, null);
        // Reopening with nothing new removes the news, events, exam update and gallery badges, so
        // the first open must have stored the totals it saw. The staff and student badges stay at
        // 2 and 3.
        assertNull(badge(again, R.id.news));
        assertNull(badge(again, R.id.events));
        assertNull(badge(again, R.id.examupdate));
        assertNull(badge(again, R.id.gallery));
        assertEquals("2", badge(again, R.id.staff));
        assertEquals("3", badge(again, R.id.student));

        // no counts for a user the college no longer knows: the home opens, with no badges
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("userid", "99").commit();
        // With userid 99 the home still opens, and badge() finds no BadgeView next to the staff
        // button.
        assertNull(badge(open(Management.class, null), R.id.staff));
    }

    @Test
    public void buttonsDrawerSpeedDialAndMenuStartTheirScreens() {
        Management home = logIn();
        // the staff, student, leave and file buttons open their screens in the tests below
        Object[][] buttons = {{R.id.news, News.class}, {R.id.events, Events.class}, {R.id.examupdate, ExamUpdates.class},
                {R.id.gallery, Gallery.class}, {R.id.calendar, StudentSideCalendar.class}};
        // getNextStartedActivity takes one started intent off the queue, so each check reads the
        // intent of the button just pressed.
        for (Object[] button : buttons) {
            home.findViewById((Integer) button[0]).performClick();
            assertEquals(((Class<?>) button[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        Object[][] drawer = {{R.id.nav_news, News.class}, {R.id.nav_events, Events.class}, {R.id.nav_gallery, Gallery.class},
                {R.id.nav_staff, Staff.class}, {R.id.nav_student, Student.class},
                {R.id.nav_calendar, StudentSideCalendar.class}, {R.id.nav_examupdates, ExamUpdates.class}};
        // Drawer items are fired through the NavigationView menu's performIdentifierAction, so the
        // drawer is never opened.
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
        // Logout starts HomePage and resets the stored usertype to an empty string, as the next
        // line checks.
        assertEquals(HomePage.class.getName(), speedDial(home, R.id.fab_logout).getComponent().getClassName());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("usertype", ""));
    }

    @Test
    public void filesAreListedForTheUserTypeAndOpenTheirAddress() {
        // As management the file explorer lists one file, whose call view starts ACTION_VIEW on
        // the file's address.
        FileExplorer files = open(logIn(), R.id._Btn_Stud_FileExplorer, FileExplorer.class);
        assertEquals(1, list(files, R.id.cardListEvent).getAdapter().getItemCount());
        View calendar = row(files, R.id.cardListEvent, 0);
        assertEquals("College Calendar", text(calendar, R.id._name));
        calendar.findViewById(R.id.call).performClick();
        Intent open = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("http://college.example/Files/calendar.pdf"), open.getData());

        // a student also gets the students' files
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("usertype", "student").commit();
        // Reopened as a student, the list has two rows: the calendar, then BCom Syllabus in row 1.
        FileExplorer studentFiles = open(FileExplorer.class, null);
        assertEquals(2, list(studentFiles, R.id.cardListEvent).getAdapter().getItemCount());
        assertEquals("BCom Syllabus", text(row(studentFiles, R.id.cardListEvent, 1), R.id._name));
    }

    @Test
    public void staffDirectoryListsSearchesCallsAndOpensDetails() {
        Staff staff = open(logIn(), R.id.staff, Staff.class);
        // Two seeded staff; the details line joins address and email with " | ".
        assertEquals(2, list(staff, R.id.cardListEvent).getAdapter().getItemCount());
        assertEquals("Anna Joseph", text(row(staff, R.id.cardListEvent, 0), R.id._name));
        assertEquals("12 Park Street | anna@college.example", text(row(staff, R.id.cardListEvent, 0), R.id._details));

        // The call view in a row dials that staff member's phone number.
        row(staff, R.id.cardListEvent, 0).findViewById(R.id.call).performClick();
        assertEquals(Uri.parse("tel:9876500002"), shadowOf(staff).getNextStartedActivity().getData());

        // Tapping _box opens SatffDetailsPage, titled with the name followed by "'s Details".
        row(staff, R.id.cardListEvent, 1).findViewById(R.id._box).performClick();
        SatffDetailsPage details = open(SatffDetailsPage.class, shadowOf(staff).getNextStartedActivity());
        assertEquals("Tom Mathew's Details", details.getTitle().toString());
        assertEquals("tom@college.example", text(details, R.id.email));
        assertEquals("MSc Physics", text(details, R.id.qualification));
        assertEquals("A+", text(details, R.id.bloodgroup));
        details.findViewById(R.id._btn_call).performClick();
        assertEquals(Uri.parse("tel:9876500003"), shadowOf(details).getNextStartedActivity().getData());

        // the empty-text check: no search, the list stays
        search(staff, "");
        assertEquals("Please enter search text", ((EditText) staff.findViewById(R.id._input_searchtext)).getError().toString());
        assertEquals(2, list(staff, R.id.cardListEvent).getAdapter().getItemCount());

        // A valid search clears the earlier error and narrows the list to the single match, Tom
        // Mathew.
        search(staff, "tom");
        assertNull(((EditText) staff.findViewById(R.id._input_searchtext)).getError());
        assertEquals(1, list(staff, R.id.cardListEvent).getAdapter().getItemCount());
        assertEquals("Tom Mathew", text(row(staff, R.id.cardListEvent, 0), R.id._name));

        // No match shows a toast, makes nocontent visible and leaves 0 rows.
        search(staff, "nobody");
        assertEquals("No result found!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, staff.findViewById(R.id.nocontent).getVisibility());
        assertEquals(0, list(staff, R.id.cardListEvent).getAdapter().getItemCount());
    }

    /** A search while the list still loads, or while it shows, on a slow network. */
    @Test
    public void directorySearchedWhileItLoadsOrShowsKeepsItsRowsAndShowsJustTheHits() {
        Management home = logIn();
        // hold() comes before the staff screen opens, so its first load and the "tom" search are
        // both pending. After runHeld() the list shows only the hit, not the full list.
        hold();
        Staff staff = open(home, R.id.staff, Staff.class);
        search(staff, "tom");
        runHeld();
        assertEquals(1, list(staff, R.id.cardListEvent).getAdapter().getItemCount());
        assertEquals("Tom Mathew", text(row(staff, R.id.cardListEvent, 0), R.id._name));
        // A second search while rows are shown keeps the old single row until the held work runs;
        // runHeld() then swaps it for Anna Joseph.
        search(staff, "anna");
        assertEquals(1, list(staff, R.id.cardListEvent).getAdapter().getItemCount());
        runHeld();
        assertEquals("Anna Joseph", text(row(staff, R.id.cardListEvent, 0), R.id._name));

        // release() has not been called, so the student directory's load and search are also held
        // until runHeld().
        Student students = open(home, R.id.student, Student.class);
        search(students, "meera");
        runHeld();
        assertEquals(1, list(students, R.id.cardListEvent).getAdapter().getItemCount());

        // the screen closed while its search runs takes its dialog with it
        for (Class<? extends Activity> screen : Arrays.asList(Staff.class, Student.class)) {
            // The search starts and the screen is destroyed before the held work runs. The later
            // runHeld() then finishes that search against the destroyed screen without failing the
            // test.
            ActivityController<? extends Activity> closed = Robolectric.buildActivity(screen).setup();
            search(closed.get(), "a");
            closed.destroy();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            runHeld();
        }
    }

    @Test
    public void studentDirectoryListsSearchesAndOpensDetails() {
        // Three seeded students; the details line joins admission number and class with " | ".
        Student students = open(logIn(), R.id.student, Student.class);
        assertEquals(3, list(students, R.id.cardListEvent).getAdapter().getItemCount());
        assertEquals("Arjun P", text(row(students, R.id.cardListEvent, 0), R.id._name));
        assertEquals("A2001 | BSc Physics-A", text(row(students, R.id.cardListEvent, 0), R.id._details));

        // The "meera" search leaves one row: A1002 in BCom-A.
        search(students, "meera");
        assertEquals(1, list(students, R.id.cardListEvent).getAdapter().getItemCount());
        assertEquals("A1002 | BCom-A", text(row(students, R.id.cardListEvent, 0), R.id._details));

        row(students, R.id.cardListEvent, 0).findViewById(R.id._box).performClick();
        // The details screen shows the student's name, admission number, class and both parents
        // from the seeded record.
        StudentListDetails details = open(StudentListDetails.class, shadowOf(students).getNextStartedActivity());
        assertEquals("Meera S", text(details, R.id.name));
        assertEquals("A1002", text(details, R.id.admissionnumber));
        assertEquals("BCom-A", text(details, R.id.classdivision));
        assertEquals("Suresh N", text(details, R.id.father));
        assertEquals("Anita S", text(details, R.id.mother));
    }

    @Test
    public void staffLeaveApprovedWithReplyIsWhatTheStaffMemberSees() {
        // tlsOnly() is set first; listing, approving and reading leaves must still work after it.
        tlsOnly();
        AdminSideStaffLeaves requests = open(logIn(), R.id._btn_staff_leave_request, AdminSideStaffLeaves.class);
        assertEquals(3, list(requests, R.id.cardList).getAdapter().getItemCount());
        assertEquals("Anna Joseph", text(row(requests, R.id.cardList, 0), R.id.detailone));
        assertEquals("Personal work", text(row(requests, R.id.cardList, 0), R.id.detailthree));
        // A reopened list shows row 0 as Approved in its detailfour column.
        approveFirst(requests, AdminSideStaffLeaveApproval.class, "Approved, hand over your classes");
        assertEquals("Approved", text(row(open(AdminSideStaffLeaves.class, null), R.id.cardList, 0), R.id.detailfour));

        // staff1 opens their leave screen as StaffHome starts it
        StaffSideLeaveApply own = open(StaffSideLeaveApply.class, new Intent(app, StaffSideLeaveApply.class).putExtra("userid", "2"));
        // The staff member's own list, opened with userid 2, shows the same request in row 0.
        assertEquals("Personal work", text(row(own, R.id.cardListEvent, 0), R.id._detailtwo));
        assertApprovedWithReply(own, StaffLeaveDetails.class, "Approved, hand over your classes");
    }

    @Test
    public void studentLeaveApprovedWithReplyIsWhatTheStudentSees() {
        tlsOnly();
        AdminSideStudentLeaves requests = open(logIn(), R.id._btn_std_leave_requests, AdminSideStudentLeaves.class);
        assertEquals(3, list(requests, R.id.cardList).getAdapter().getItemCount());
        assertEquals("Rahul K", text(row(requests, R.id.cardList, 0), R.id.detailone));
        assertEquals("Family function", text(row(requests, R.id.cardList, 0), R.id.detailthree));
        approveFirst(requests, AdminSideStudentLeaveApproval.class, "Granted, attend the function");
        assertEquals("Approved", text(row(open(AdminSideStudentLeaves.class, null), R.id.cardList, 0), R.id.detailfour));

        // student1 opens their leave screen as StudentHome starts it
        StudentSideLeave own = open(StudentSideLeave.class, new Intent(app, StudentSideLeave.class).putExtra("userid", "4"));
        // The student's own list, opened with userid 4, shows the same request in row 0.
        assertEquals("Family function", text(row(own, R.id.cardListEvent, 0), R.id._detailtwo));
        assertApprovedWithReply(own, StudentLeaveDetails.class, "Granted, attend the function");
    }

    /** A row view recycled from a leave with a warning colour shows none for a leave without. */
    @Test
    public void leaveRowBoundAgainAfterAWarningShowsNone() {
        // Two leaves with the same dates and isactive "false" that differ only in warningColor,
        // "red" or empty.
        sprtmystudentLeave warned = new sprtmystudentLeave(), plain = new sprtmystudentLeave();
        for (sprtmystudentLeave leave : Arrays.asList(warned, plain)) {
            leave.fromdate = leave.todate = "2026-12-22";
            leave.isactive = "false";
            leave.warningColor = leave == warned ? "red" : "";
        }
        RecyclerView.Adapter<?>[] adapters = {new AdminSideStaffLeavesAdapter(Arrays.asList(warned, plain)),
                new AdminSideStudentLeavesAdapter(Arrays.asList(warned, plain))};
        for (RecyclerView.Adapter adapter : adapters) {
            // The adapter is driven directly, with a FrameLayout as parent and no RecyclerView.
            // One holder is bound to the warned leave and then to the plain one, and it must end
            // with a transparent ColorDrawable background, so a rebind must not keep the warned
            // colour.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(app), 0);
            adapter.bindViewHolder(holder, 0);
            adapter.bindViewHolder(holder, 1);
            assertEquals(Color.TRANSPARENT, ((ColorDrawable) holder.itemView.getBackground()).getColor());
        }
    }

    /** Logs in as admin through Login and opens the management home it starts. */
    private static Management logIn() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.input_email)).setText("admin");
        ((EditText) login.findViewById(R.id.input_password)).setText("admin123");
        ((RadioButton) login.findViewById(R.id._radio_management)).setChecked(true);
        // The seeded admin credentials, with management checked, must lead the login button to
        // start Management.
        return open(login, R.id.btn_login, Management.class);
    }

    /** Taps a button and opens the screen it starts, with the intent it starts it with. */
    private static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
        from.findViewById(button).performClick();
        // idle() runs after the click so pending work, such as the login request, finishes before
        // the started intent is read. The class check fails at once if the button starts another
        // screen.
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, and idle() runs
        // before returning, so callers see the screen after its pending work.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Taps the second child of fab_inner to open the speed dial, then the entry; the intent
     * returned is the one that entry started.
     */
    private static Intent speedDial(Activity home, int item) {
        ((ViewGroup) home.findViewById(R.id.fab_inner)).getChildAt(1).performClick();
        home.findViewById(item).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private static void search(Activity screen, String q) {
        EditText field = (EditText) screen.findViewById(R.id._input_searchtext);
        field.setText(q);
        // The search is triggered by the IME search action on the field, not by a button.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** Opens row 0 of a management leave list, approves it with the reply and sends it. */
    private static void approveFirst(Activity requests, Class<? extends Activity> approvalScreen, String reply) {
        row(requests, R.id.cardList, 0).findViewById(R.id._box).performClick();
        Activity approval = open(approvalScreen, shadowOf(requests).getNextStartedActivity());
        // A request not yet handled shows "Pending / Rejected". Checking active and sending the
        // reply must show a toast and start the list screen's class again.
        assertEquals("Pending / Rejected", text(approval, R.id.status));
        ((Switch) approval.findViewById(R.id.active)).setChecked(true);
        ((EditText) approval.findViewById(R.id.message)).setText(reply);
        approval.findViewById(R.id.send).performClick();
        idle();
        assertEquals("Send successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(requests.getClass().getName(), shadowOf(approval).getNextStartedActivity().getComponent().getClassName());
    }

    /** The applicant's own list shows row 0 approved, and its details the reply. */
    private static void assertApprovedWithReply(Activity own, Class<? extends Activity> detailsScreen, String reply) {
        // In the applicant's row the status sits in _detailthree. On the details screen the status
        // is in status and the reply in _detailthree.
        assertEquals("Approved", text(row(own, R.id.cardListEvent, 0), R.id._detailthree));
        row(own, R.id.cardListEvent, 0).findViewById(R.id._box).performClick();
        Activity details = open(detailsScreen, shadowOf(own).getNextStartedActivity());
        assertEquals("Approved", text(details, R.id.status));
        assertEquals(reply, text(details, R.id._detailthree));
    }

    /** The text of the badge over a button, null when it has none. */
    private static String badge(Activity screen, int button) {
        ViewGroup parent = (ViewGroup) screen.findViewById(button).getParent();
        // Only a BadgeView at index 1 of the button's parent counts. getChildAt gives null when
        // there is no second child, and that also yields null.
        return parent.getChildAt(1) instanceof BadgeView ? ((TextView) parent.getChildAt(1)).getText().toString() : null;
    }

    /** The list after a layout pass, so that its rows are bound. */
    private static RecyclerView list(Activity screen, int id) {
        RecyclerView rv = (RecyclerView) screen.findViewById(id);
        // Measures and lays out the list at 1000 by 4000 so that holders exist for the rows that
        // fit.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
        return rv;
    }

    private static View row(Activity screen, int list, int position) {
        // Throws NullPointerException when the position has no holder after the layout pass.
        return list(screen, list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity screen, int id) {
        // Searches from the window's decor view, so any id in the activity's window is found.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
