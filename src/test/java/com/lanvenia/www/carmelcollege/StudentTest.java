/*
 * Robolectric tests that drive the student's screens as a user would. Each test logs in through
 * Login, follows the Intent that the current screen started, builds the next activity with that
 * Intent, and reads text, badges and list rows from its views. Dates are picked through the real
 * picker dialog, or through listeners read by reflection. Async work is settled with idle(), or
 * stepped with hold, runHeld and release so a test can look at the screen between an action and
 * its reload. Expected values come from the server's seed data and are computed relative to today.
 */
package com.lanvenia.www.carmelcollege;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The student's jobs, each screen started where the app starts it (the home's buttons, a push message through
 * HomePage): the student home, a birthday wish from it, leave, subject attendance, day attendance,
 * calendar, homework, internal marks, contact staff, remarks page, remarks chat, exams.
 * Logged in as student1; the remarks chat, which writes, as student2, so that student1's totals stay the seed's.
 */
public class StudentTest extends PortalTest {

    /**
     * Checks the profile fields, the birthday card, the badge counts of a first visit and the
     * screens that five buttons start, then checks that a pull to refresh restarts the home with
     * the badges gone.
     */
    @Test
    public void homeShowsProfileBirthdaysBadgesAndOpensEachScreen() {
        StudentHome home = home("student1");
        assertEquals("Rahul K", text(home, R.id.user_profile_name));
        assertEquals("rahul@college.example", text(home, R.id.email));
        assertEquals("9876500004", text(home, R.id.phone));
        assertEquals("22 Hill Road", text(home, R.id.address));
        // student1 and staff2 share today's birthday; the card shows the others
        assertEquals(View.VISIBLE, home.findViewById(R.id._birthday).getVisibility());
        // Row 0 of the birthday list is the first person other than the student.
        View card = row(home.findViewById(R.id.cardList), 0);
        assertEquals("Tom Mathew", text(card, R.id.name));
        // The formatter's locale is pinned to US so the month abbreviation matches whatever the
        // machine's default locale is.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd MMM", Locale.US)), text(card, R.id.date));
        // first visit: the seed totals (answered leaves, class homework, remarks, events)
        assertEquals("1", badge(home, R.id._Btn_Stud_Leave));
        assertEquals("2", badge(home, R.id._Btn_Stud_Notifications));
        assertEquals("2", badge(home, R.id._Btn_Stud_Remarks));
        assertEquals("3", badge(home, R.id._Btn_Stud_Events));
        // badge() returns null here because the last child beside the attendance button is not a
        // BadgeView.
        assertNull(badge(home, R.id._Btn_Stud_Attendance));

        // the other buttons start their screens in the tests below
        Object[][] buttons = {{R.id._Btn_Stud_News, News.class}, {R.id._Btn_Stud_Events, Events.class},
                {R.id._Btn_Stud_Exam_updates, ExamUpdates.class}, {R.id._Btn_Stud_Gallery, Gallery.class},
                {R.id._Btn_Stud_FileExplorer, FileExplorer.class}};
        // Each pair holds a button id and the activity class it must start; both entries are cast
        // back from Object.
        for (Object[] button : buttons) {
            home.findViewById((Integer) button[0]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), started.getComponent().getClassName());
            // Only intents that carry a userid are checked; student1's id is "4", the same userid
            // stored for the student in the next test.
            if (started.hasExtra("userid")) {
                assertEquals("4", started.getStringExtra("userid"));
            }
        }

        // pull to refresh starts the home again; with nothing new since, no badge shows
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(home.findViewById(R.id.swiperefresh), "mListener"))
                .onRefresh();
        // The refresh listener is taken from the SwipeRefreshLayout's private mListener field by
        // reflection and called directly; the home finishes itself and starts a new StudentHome.
        assertTrue(home.isFinishing());
        // next() asserts that the started intent names StudentHome and builds a fresh one from it;
        // its badges are null because nothing was added after the first visit.
        StudentHome again = next(home, StudentHome.class);
        assertEquals("Rahul K", text(again, R.id.user_profile_name));
        assertNull(badge(again, R.id._Btn_Stud_Leave));
        assertNull(badge(again, R.id._Btn_Stud_Remarks));
    }

    /**
     * Covers HomePage sending a stored student login straight to the home, an unknown userid, and
     * both logout paths: the options menu item and the floating button.
     */
    @Test
    public void homeOpensWithoutAStoredPictureAndEachLogoutClosesIt() {
        // logged in, with no picture stored: HomePage opens the home
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("usertype", "student").putString("userid", "4").commit();
        // With usertype student and userid 4 committed to the default preferences, HomePage starts
        // StudentHome, and the leave badge shows the seed's one answered leave.
        StudentHome home = next(Robolectric.buildActivity(HomePage.class).setup().get(), StudentHome.class);
        assertEquals("1", badge(home, R.id._Btn_Stud_Leave));
        // clickMenuItem fires the options item without opening the menu.
        shadowOf(home).clickMenuItem(R.id.action_logout);
        assertTrue(home.isFinishing());

        // no counts for a user the college no longer knows: the home opens, with no badges
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("usertype", "student").putString("userid", "99").commit();
        // Userid 99 has no counts, so no BadgeView is added and badge() gives null.
        assertNull(badge(next(Robolectric.buildActivity(HomePage.class).setup().get(), StudentHome.class), R.id._Btn_Stud_Leave));

        // Uses a fresh login; the second child of fab_inner is clicked before fab_logout.
        home = home("student1");
        ((ViewGroup) home.findViewById(R.id.fab_inner)).getChildAt(1).performClick();
        home.findViewById(R.id.fab_logout).performClick();
        assertTrue(home.isFinishing());
    }

    /**
     * Opens the first birthday card, checks that an empty message is refused with the dialog left
     * open, then sends a wish.
     */
    @Test
    public void birthdayCardSendsAWish() {
        StudentHome home = home("student1");
        row(home.findViewById(R.id.cardList), 0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The EditText is reached by position, as the first child of the first child of the
        // dialog's custom frame, so a change in the dialog's view nesting breaks these casts.
        EditText message = (EditText) ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).getChildAt(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter your message", message.getError().toString());
        // The positive button does not dismiss on empty input; the error is set on the field
        // instead.
        assertTrue(dialog.isShowing());

        message.setText("Many happy returns, sir!");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the send finish before the toast text is read.
        idle();
        assertEquals("Send successfully", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Applies two leaves, two and five days ahead, taking student1 from two listed leaves to four.
     * Then checks the fourth leave's warning and row, the colour reset when a card is rebound, and
     * the details of the seed's answered leave.
     */
    @Test
    public void appliedLeavesShowPendingWithTheWarningAndOneOpensWithTheReply() {
        StudentSideLeave leave = open(R.id._Btn_Stud_Leave, StudentSideLeave.class);
        RecyclerView list = leave.findViewById(R.id.cardListEvent);
        assertEquals(2, list.getAdapter().getItemCount());
        // Each round picks from as today plus day and to as one day later: first 2 to 3, then 5 to
        // 6. The newest row therefore reads From today+5 To today+6.
        for (int day : new int[] {2, 5}) {
            pick(leave, R.id._input_fromdate, day);
            pick(leave, R.id._input_todate, day + 1);
            ((EditText) leave.findViewById(R.id._input_reason)).setText("Cousin's wedding");
            // shown is the row count before the apply, kept so the list can be checked while the
            // held work runs.
            int shown = list.getAdapter().getItemCount();
            // Around the click, hold and runHeld let the held work run, and the list is checked
            // before release lets the rest go on.
            hold();
            leave.findViewById(R.id.apply).performClick();
            runHeld();
            // the shown rows stay until the reload sets its own list
            assertEquals(shown, list.getAdapter().getItemCount());
            release();
        }
        // the fourth leave: the server marks it orange, the screen warns
        assertEquals(4, list.getAdapter().getItemCount());
        // After two applies the list holds 2 + 2 = 4 rows, and the last toast is the warning for
        // going past three normal leaves.
        assertEquals("Warning, exceeded 3 normal leaves \uD83D\uDE29", ShadowToast.getTextOfLatestToast());
        // Row 0 is the leave just applied, so the list runs newest first.
        View newest = row(list, 0);
        assertEquals("From " + LocalDate.now().plusDays(5) + " To " + LocalDate.now().plusDays(6), text(newest, R.id._detailone));
        assertEquals("Cousin's wedding", text(newest, R.id._detailtwo));
        // A leave with no reply yet shows "Pending / Rejected".
        assertEquals("Pending / Rejected", text(newest, R.id._detailthree));
        // The warned row's box background is a ColorDrawable in colorLightYellow.
        assertEquals(leave.getResources().getColor(R.color.colorLightYellow),
                ((ColorDrawable) newest.findViewById(R.id._box).getBackground()).getColor());
        // the card recycled for a leave without a warning loses the colour
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(0), 3);
        // Binding position 3, a leave without a warning, into row 0's holder must set the box back
        // to transparent; otherwise a recycled card would keep the yellow.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) newest.findViewById(R.id._box).getBackground()).getColor());

        // the seed's answered leave opens with the staff reply
        row(list, 3).findViewById(R.id._box).performClick();
        // Position 3 is the oldest row, the seed's approved leave; clicking its box starts
        // StudentLeaveDetails.
        StudentLeaveDetails details = next(leave, StudentLeaveDetails.class);
        assertEquals("Fever", text(details, R.id._detailtwo));
        assertEquals("Approved", text(details, R.id.status));
        assertEquals("Get well soon", text(details, R.id._detailthree));
    }

    /**
     * Checks each field's error on an empty apply, that the picker refuses a past day, and that a
     * missing reason alone stops the request.
     */
    @Test
    public void leaveNeedsBothDatesAndAReason() {
        StudentSideLeave leave = open(R.id._Btn_Stud_Leave, StudentSideLeave.class);
        EditText from = leave.findViewById(R.id._input_fromdate);
        EditText to = leave.findViewById(R.id._input_todate);
        EditText reason = leave.findViewById(R.id._input_reason);
        leave.findViewById(R.id.apply).performClick();
        assertEquals("Please select from date", from.getError().toString());
        assertEquals("Please select to date", to.getError().toString());
        assertEquals("Please enter a valid reason", reason.getError().toString());

        // a past day is refused, today is taken
        to.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Yesterday is passed straight to the picker's listener, read from the dialog's
        // mDateSetListener field, with the month turned into the 0-based value DatePickerDialog
        // uses.
        LocalDate yesterday = LocalDate.now().minusDays(1);
        ((DatePickerDialog.OnDateSetListener) ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "mDateSetListener"))
                .onDateSet(null, yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        assertEquals("Previous dates not allowed", ShadowToast.getTextOfLatestToast());
        // The refused day leaves the field empty.
        assertEquals("", to.getText().toString());
        // daysAhead 0 is today, which is accepted and written in the "dd MMM, yyyy" pattern with
        // US month names.
        pick(leave, R.id._input_todate, 0);
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd MMM, yyyy", Locale.US)), to.getText().toString());

        pick(leave, R.id._input_fromdate, 1);
        pick(leave, R.id._input_todate, 1);
        // The toast count is taken before the click so the check after it shows the click added
        // none.
        int toasts = ShadowToast.shownToastCount();
        leave.findViewById(R.id.apply).performClick();
        idle();
        // from was filled, so its error is cleared; only the reason is still flagged.
        assertNull(from.getError());
        assertEquals("Please enter a valid reason", reason.getError().toString());
        // nothing was sent: no "applied" or "try again" toast
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /**
     * Opens subject attendance from the home and checks each subject's name, percentage and
     * progress bar.
     */
    @Test
    public void attendanceShowsThePercentagePerSubject() {
        CollegeAttendance attendance = open(R.id._Btn_Stud_Attendance, CollegeAttendance.class);
        RecyclerView list = attendance.findViewById(R.id.cardList);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Accountancy", text(row(list, 0), R.id.subjectName));
        assertEquals("100%", text(row(list, 0), R.id.score_Percentage));
        // absent in one of the three English hours
        assertEquals("English", text(row(list, 1), R.id.subjectName));
        // English is present in 2 of 3 hours; 2/3 is 66.6…, and the shown 66 rather than 67 means
        // the fraction is cut down, not rounded. The progress bar gets the same 66.
        assertEquals("66%", text(row(list, 1), R.id.score_Percentage));
        assertEquals(66, ((ProgressBar) row(list, 1).findViewById(R.id.progress_Mark)).getProgress());
    }

    /**
     * Opens day attendance the way a push message does, through HomePage with the uri and the
     * student id.
     */
    @Test
    public void dayAttendanceFromAPushShowsEachDayAndTheCounts() {
        home("student1");
        StudentSideAttendance attendance = pushed("StudentSideAttendance", "4", StudentSideAttendance.class).get();
        // pushed() returns once setup is done; idle lets the screen's load fill the counts and the
        // list.
        idle();
        assertEquals("Present : 4", text(attendance, R.id.present));
        assertEquals("Absent : 1", text(attendance, R.id.absent));
        RecyclerView list = attendance.findViewById(R.id.cardList);
        assertEquals(2, list.getAdapter().getItemCount());
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // The date cell shows only the day of the month padded to two digits, so the 7th reads
        // "07".
        assertEquals(String.format("%02d", yesterday.getDayOfMonth()), text(row(list, 0), R.id.date));
        assertEquals("Morning : Absent", text(row(list, 0), R.id.am));
        assertEquals("Evening : Present", text(row(list, 0), R.id.pm));
        assertEquals("Morning : Present", text(row(list, 1), R.id.am));
        assertEquals("Evening : Present", text(row(list, 1), R.id.pm));
    }

    /**
     * Checks today's events, a later day, an exam day, an empty day, and that two quick taps leave
     * only the second day's events.
     */
    @Test
    public void calendarShowsTheEventsOfTheTappedDay() {
        StudentSideCalendar calendar = open(R.id._Btn_Stud_calendar, StudentSideCalendar.class);
        LocalDate today = LocalDate.now();
        // The header is day/month/year, unpadded, with a 1-based month.
        assertEquals(today.getDayOfMonth() + "/" + today.getMonthValue() + "/" + today.getYear() + " - Events",
                text(calendar, R.id.date));
        // The order of today's events is not fixed, so they are compared as sets.
        assertEquals(Set.of("Annual Day", "Parents Meeting"), new HashSet<>(events(calendar)));

        assertEquals(List.of("Sports Meet"), tap(calendar, today.plusDays(7)));
        // the day of an exam of the student's class
        assertEquals(List.of("First Semester Exam: English, 10:00 AM"), tap(calendar, today.minusDays(30)));
        assertEquals(List.of(), tap(calendar, today.plusDays(1)));
        // A day with no events shows the nocontent view.
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.nocontent).getVisibility());

        // two days tapped while the loads still run: the last one's events alone
        hold();
        select(calendar, today.plusDays(7));
        select(calendar, today.minusDays(30));
        runHeld();
        assertEquals(List.of("First Semester Exam: English, 10:00 AM"), events(calendar));
    }

    /**
     * Opens homework from the notifications button and checks both rows, with the newest first.
     */
    @Test
    public void homeworkListsTheClassHomework() {
        StudentHomeWork homework = open(R.id._Btn_Stud_Notifications, StudentHomeWork.class);
        RecyclerView list = homework.findViewById(R.id.cardList);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("English", text(row(list, 0), R.id.subjectName));
        assertEquals(LocalDate.now().minusDays(1).toString(), text(row(list, 0), R.id.date));
        assertEquals("Write an essay on your favourite book.", text(row(list, 0), R.id.message));
        // The delete control is GONE on the student's rows.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.delete).getVisibility());
        assertEquals("Accountancy", text(row(list, 1), R.id.subjectName));
    }

    /**
     * Opens internal marks and checks each score of the English row and the totals of both
     * subjects.
     */
    @Test
    public void internalsShowTheMarksPerSubject() {
        MyStudentInternals internals = open(R.id._Btn_Stud_Internals, MyStudentInternals.class);
        RecyclerView list = internals.findViewById(R.id.cardList);
        assertEquals(2, list.getAdapter().getItemCount());
        View english = row(list, 1);
        assertEquals("English", text(english, R.id.subjectName));
        assertEquals("18", text(english, R.id._txt_first_internal_score));
        assertEquals("17", text(english, R.id._txt_second_internal_score));
        assertEquals("9", text(english, R.id._txt_assignment_score));
        assertEquals("3", text(english, R.id._txt_attendance_score));
        // English adds up as 18 + 17 + 9 + 3 = 47.
        assertEquals("Total Internal Score : 47", text(english, R.id._txt_total_internal_score));
        assertEquals("Total Internal Score : 40", text(row(list, 0), R.id._txt_total_internal_score));
    }

    /**
     * Opens the staff list for the class, checks names and subjects, then calls one of them.
     */
    @Test
    public void contactStaffListsTheClassStaffAndCallsOne() {
        ContactStaff staff = open(R.id._Btn_Stud_ContactStaff, ContactStaff.class);
        RecyclerView list = staff.findViewById(R.id.cardListEvent);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Tom Mathew", text(row(list, 0), R.id._name));
        assertEquals("Accountancy", text(row(list, 0), R.id._details));
        assertEquals("Anna Joseph", text(row(list, 1), R.id._name));
        assertEquals("English", text(row(list, 1), R.id._details));
        // Row 1's call button starts an ACTION_DIAL intent with that staff member's number, which
        // opens the dialer rather than placing the call.
        row(list, 1).findViewById(R.id.call).performClick();
        Intent call = shadowOf(staff).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:9876500002", call.getDataString());
    }

    /**
     * Checks the address the remarks WebView loads, then fetches that page to find the student's
     * remarks.
     */
    @Test
    public void remarksPageLoadsTheStudentsRemarks() throws Exception {
        tlsOnly();
        NewRemark remarks = open(R.id._Btn_Stud_Remarks, NewRemark.class);
        String address = shadowOf((WebView) remarks.findViewById(R.id.webView)).getLastLoadedUrl();
        // The address carries student id 4 twice, as a path segment and as StudentId, with
        // userType student.
        assertEquals("https://school-portal.example//Mobile/Remarks/4?&userType=student&StudentId=4", address);
        // The page is fetched with java.net.URL because the shadow WebView only records the loaded
        // URL.
        try (InputStream page = new URL(address).openStream()) {
            String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("Rahul did well in the English test."));
            assertTrue(html.contains("Please meet the class teacher on Friday."));
        }
    }

    /**
     * Opens the remarks chat from a push, checks that overlapping timer reloads do not double the
     * rows, sends a message, and checks that the timer ends with the screen.
     */
    @Test
    public void remarksChatFromAPushShowsTheMessagesAndSendsOne() throws InterruptedException {
        // Logs in as student2, whose id 5 is the userid the push carries.
        home("student2");
        // Remark reloads every 5 s from a Timer: each round starts its load on the main thread
        Set<Thread> starters = new HashSet<>();
        // Every AsyncTask execute is captured into held instead of run, and the calling thread is
        // recorded. At the end that set must hold only the test thread, so each Timer round must
        // start its load from the main thread.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            starters.add(Thread.currentThread());
            held.add(task);
        });
        // Threads alive before the push are noted so that the screen's Timer thread can be picked
        // out by the "Timer-" prefix java.util.Timer gives its threads.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ActivityController<Remark> controller = pushed("Remark", "5", Remark.class);
        Thread timer = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                timer = thread;
            }
        }
        // its first two rounds start before either load has run: each shows its own rows alone
        for (int i = 0; i < 200 && held.size() < 2; i++) {
            Thread.sleep(50);
            idle();
        }
        // Both held loads now run; the list shows 2 rows, not 4, so the second load replaces the
        // first one's rows instead of adding to them.
        runHeld();
        Remark chat = controller.get();
        RecyclerView list = chat.findViewById(R.id.cardList);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Anna Joseph", text(row(list, 0), R.id.sender));
        assertEquals("Meera wrote the best essay of the class.", text(row(list, 0), R.id.message));
        assertEquals("Principal", text(row(list, 1), R.id.sender));

        EditText message = chat.findViewById(R.id.message);
        // An empty send is refused with an error on the field.
        chat.findViewById(R.id.send).performClick();
        assertEquals("Type a message", message.getError().toString());
        message.setText("Thank you, we will come.");
        chat.findViewById(R.id.send).performClick();
        // The first runHeld leaves the 2 shown rows; the second brings a 3rd row, student2's own
        // message, at the end and leaves the field empty.
        runHeld();
        // the shown rows stay until the reload sets its own list
        assertEquals(2, list.getAdapter().getItemCount());
        runHeld();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Meera S", text(row(list, 2), R.id.sender));
        assertEquals("Thank you, we will come.", text(row(list, 2), R.id.message));
        assertEquals("", message.getText().toString());
        // Pausing, stopping and destroying the activity lets its timer thread end; join waits up
        // to 5 s.
        controller.pause().stop().destroy();
        // the screen gone, its timer ends
        timer.join(5000);
        assertFalse(timer.isAlive());
        // Only the test thread ever started a load.
        assertEquals(Set.of(Thread.currentThread()), starters);
    }

    /**
     * Opens exams, checks the one exam row, and opens both its result and its time table.
     */
    @Test
    public void examsShowResultsAndTimeTable() {
        tlsOnly();
        Exams exams = open(R.id._Btn_Stud_Exam, Exams.class);
        RecyclerView list = exams.findViewById(R.id.cardListEvent);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("First Semester Exam", text(row(list, 0), R.id.examname));
        assertEquals(LocalDate.now().minusDays(30).toString(), text(row(list, 0), R.id.date));

        // The row's result button starts ExamResult, whose title is the exam name plus " Result".
        row(list, 0).findViewById(R.id.result).performClick();
        ExamResult result = next(exams, ExamResult.class);
        assertEquals("First Semester Exam Result", result.getTitle().toString());
        RecyclerView marks = result.findViewById(R.id.cardListEvent);
        assertEquals(2, marks.getAdapter().getItemCount());
        assertEquals("Accountancy", text(row(marks, 0), R.id.subjectName));
        // Each mark is shown in the row's time field.
        assertEquals("85", text(row(marks, 0), R.id.time));
        assertEquals("English", text(row(marks, 1), R.id.subjectName));
        assertEquals("78", text(row(marks, 1), R.id.time));

        // The timetable button on the same exam row, with Exams still open, starts ExamTimeTable.
        row(list, 0).findViewById(R.id.timetable).performClick();
        ExamTimeTable table = next(exams, ExamTimeTable.class);
        assertEquals("First Semester Exam Time Table", table.getTitle().toString());
        RecyclerView days = table.findViewById(R.id.cardListEvent);
        assertEquals(2, days.getAdapter().getItemCount());
        assertEquals("English", text(row(days, 0), R.id.subjectName));
        assertEquals(LocalDate.now().minusDays(30).toString(), text(row(days, 0), R.id.date));
        assertEquals("10:00 AM", text(row(days, 0), R.id.time));
        assertEquals("Accountancy", text(row(days, 1), R.id.subjectName));
    }

    /** Logs in as the student through Login and opens the home it starts. */
    private static StudentHome home(String user) {
        // Each call builds a new Login, so every test gets a fresh home; both accounts use the
        // password student123.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.input_email)).setText(user);
        ((EditText) login.findViewById(R.id.input_password)).setText("student123");
        ((RadioButton) login.findViewById(R.id._radio_student)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        // idle lets the login finish before the started intent is read.
        idle();
        return next(login, StudentHome.class);
    }

    /** Taps a button of student1's home and opens the screen it starts. */
    private static <T extends Activity> T open(int button, Class<T> screen) {
        // Always logs in as student1, whatever the button.
        StudentHome home = home("student1");
        home.findViewById(button).performClick();
        return next(home, screen);
    }

    /** The screen the activity started, asserted and opened with its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started screen
        // can be taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building with the intent hands its extras, such as userid, to the new screen; setup runs
        // create through resume.
        T started = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return started;
    }

    /** HomePage opened by a push message for the user (as FcmPushNotification makes it) and the screen it starts. */
    private static <T extends Activity> ActivityController<T> pushed(String uri, String userid, Class<T> screen) {
        // The push intent carries uri, naming the target screen, and stuid, naming the user.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), HomePage.class)
                .putExtra("uri", uri).putExtra("stuid", userid).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        HomePage page = Robolectric.buildActivity(HomePage.class, push).setup().get();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // HomePage must pass stuid on as the userid extra.
        assertEquals(userid, intent.getStringExtra("userid"));
        // Returns the controller rather than the activity so the caller can idle first, or later
        // pause and destroy it.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Touches a date field and picks the day that many days ahead in the date picker it opens. */
    private static void pick(Activity screen, int field, int daysAhead) {
        // A single ACTION_DOWN at (0,0) is enough for the field to open its picker.
        screen.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().plusDays(daysAhead);
        // DatePickerDialog months are 0-based, hence the minus one; plusDays handles month and
        // year ends, so 2 days after the 30th of a 30-day month is the 2nd of the next month.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The badge's text on a home button, or null when it has none. */
    private static String badge(Activity home, int button) {
        // The badge is looked for as the last child of the button's parent; any other view in that
        // place means no badge.
        ViewGroup holder = (ViewGroup) home.findViewById(button).getParent();
        View last = holder.getChildAt(holder.getChildCount() - 1);
        return last instanceof BadgeView ? ((BadgeView) last).getText().toString() : null;
    }

    /** Taps a day of the calendar and gives the events listed for it. */
    private static List<String> tap(StudentSideCalendar calendar, LocalDate day) {
        select(calendar, day);
        idle();
        // Also checks that the header moved to the tapped day.
        assertEquals(day.getDayOfMonth() + "/" + day.getMonthValue() + "/" + day.getYear() + " - Events", text(calendar, R.id.date));
        return events(calendar);
    }

    /**
     * Calls the calendar's date-change listener directly. The listener is read through the
     * CalendarView's private mDelegate and its mOnDateChangeListener, and the month is 0-based.
     * There is no idle here, so callers decide when the loads run.
     */
    private static void select(StudentSideCalendar calendar, LocalDate day) {
        CalendarView view = calendar.findViewById(R.id.calendar);
        CalendarView.OnDateChangeListener listener =
                ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mDelegate"), "mOnDateChangeListener");
        listener.onSelectedDayChange(view, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
    }

    /**
     * Collects the event text of every row the list's adapter reports.
     */
    private static List<String> events(StudentSideCalendar calendar) {
        RecyclerView list = calendar.findViewById(R.id.cardList);
        List<String> events = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            events.add(text(row(list, i), R.id.event));
        }
        return events;
    }

    private static View row(RecyclerView list, int position) {
        // Measuring to 1000×4000 px and laying out creates view holders for the rows that fit; a
        // position past that height would give a null holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads a TextView of the activity; the cast fails if the id belongs to another kind of view.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The same read, scoped to a list row so that ids repeated across rows resolve to that row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
