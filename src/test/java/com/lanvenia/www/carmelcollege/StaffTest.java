/*
 * Drives staff work through the real screens, starting with a login as staff1. Each later screen
 * is built from the intent the previous screen queued, so it receives the same extras it would get
 * on a device. The helpers at the end do the shared mechanics. open and started pop the next
 * started intent, check its class and build the screen with a layout pass. rows lays out a list
 * and collects its bound rows. select and pickDate drive spinners and date pickers, and answer
 * presses a confirmation button. Several tests pair hold, runHeld and release with rows to show
 * that a list keeps its old rows while a reload is pending. Many tests end by logging in as a
 * student to see the result.
 */
package com.lanvenia.www.carmelcollege;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * staff1 logs in; the staff home, my students, a student's details, comments on a student, and what staff1
 * writes (homework, attendance, leave, leave replies, marks) and what the student then sees.
 */
public class StaffTest extends PortalTest {

    @Test
    public void homeShowsProfileBirthdaysBadgeAndOpensEveryScreen() {
        // staffHome also checks that the login stored "staff" as the user type.
        StaffHome home = staffHome();
        assertEquals("Anna Joseph", text(home, R.id.user_profile_name));
        assertEquals("anna@college.example", text(home, R.id.email));
        // birthdays today: staff2 and student1, not staff1 herself
        assertEquals("Rahul K", text(rows(home, R.id.cardList).get(0), R.id.name));
        assertEquals("Tom Mathew", text(rows(home, R.id.cardList).get(1), R.id.name));
        // the leave badge counts the three requests from staff1's classes
        assertEquals("3", ((TextView) ((ViewGroup) home.findViewById(R.id._btn_Leave).getParent()).getChildAt(1)).getText());

        // the other buttons open their screens in the tests below
        Object[][] buttons = {{R.id._Btn_Stud_News, News.class}, {R.id._Btn_Stud_Events, Events.class},
                {R.id._Btn_Stud_Gallery, Gallery.class}, {R.id._Btn_Stud_calendar, StudentSideCalendar.class},
                {R.id._Btn_Stud_Exam_updates, ExamUpdates.class}, {R.id._Btn_Stud_FileExplorer, FileExplorer.class}};
        // Each click must queue a started activity. nextIntent pops it, so the next iteration sees
        // only its own intent, and a click that starts nothing gives a null intent and fails.
        for (Object[] button : buttons) {
            home.findViewById((Integer) button[0]).performClick();
            assertEquals(((Class<?>) button[1]).getName(), nextIntent().getComponent().getClassName());
        }

        // clickMenuItem calls the options-menu handler just as picking the item would.
        shadowOf(home).clickMenuItem(R.id.action_edit_profile);
        assertEquals(EditProfile.class.getName(), nextIntent().getComponent().getClassName());
        ((ViewGroup) home.findViewById(R.id.fab_inner)).getChildAt(1).performClick();
        home.findViewById(R.id.fab_changepassword).performClick();
        assertEquals(ChangePassword.class.getName(), nextIntent().getComponent().getClassName());

        // a user without a stored photo: the home still opens
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("userimage", "").commit();
        assertEquals("Anna Joseph", text(Robolectric.buildActivity(StaffHome.class).setup().get(), R.id.user_profile_name));
        // no counts for a user the college no longer knows: the home opens, with no badges
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("userid", "99").commit();
        StaffHome unknown = Robolectric.buildActivity(StaffHome.class).setup().get();
        // Lets the count tasks deliver their results before the badges are inspected.
        idle();
        ViewGroup leave = (ViewGroup) unknown.findViewById(R.id._btn_Leave).getParent();
        assertFalse(leave.getChildAt(leave.getChildCount() - 1) instanceof BadgeView);
    }

    @Test
    public void myStudentsListsAClassAndSearchesIt() {
        // Requests over plain http now miss the portal. The two rows below therefore show that
        // this screen loads its classes and students over TLS.
        tlsOnly();
        StaffMyStudents screen = open(staffHome().findViewById(R.id._Btn_Stud_Mystudents), StaffMyStudents.class);
        Spinner classes = screen.findViewById(R.id._spinner_myclass);
        // The spinner's first class is selected on open, and its students are listed without any
        // user action.
        assertEquals("BCom-A-English", classes.getSelectedItem().toString());
        assertEquals(2, rows(screen, R.id.cardList).size());
        // while the other class loads, the shown one keeps its rows
        hold();
        select(screen, classes, 1);
        assertEquals(2, rows(screen, R.id.cardList).size());
        // release runs the queued load. The list then swaps to the second class's single student.
        release();
        assertEquals("Arjun P", text(rows(screen, R.id.cardList).get(0), R.id._name));
        assertEquals(1, rows(screen, R.id.cardList).size());

        // Switching back to the first class restores its two students, and the search below runs
        // within that class.
        select(screen, classes, 0);
        ((EditText) screen.findViewById(R.id._input_searchtext)).setText("mee");
        // "mee" matches one student of the class, so exactly one row remains.
        tap(screen.findViewById(R.id.btn_search));
        View meera = rows(screen, R.id.cardList).get(0);
        assertEquals("Meera S", text(meera, R.id._name));
        // The details line is the admission number, " | ", then the address.
        assertEquals("A1002 | 7 River Lane", text(meera, R.id._details));
        assertEquals(1, rows(screen, R.id.cardList).size());
        // The call button of a row starts a dial intent with that row's phone number.
        meera.findViewById(R.id.call).performClick();
        assertEquals("tel:9876500005", nextIntent().getDataString());

        ((EditText) screen.findViewById(R.id._input_searchtext)).setText("zzz");
        tap(screen.findViewById(R.id.btn_search));
        // With no match the list is empty, and the nocontent view is shown in its place.
        assertEquals(0, rows(screen, R.id.cardList).size());
        assertTrue(screen.findViewById(R.id.nocontent).isShown());
        // an empty search text lists the whole class again
        ((EditText) screen.findViewById(R.id._input_searchtext)).setText("");
        tap(screen.findViewById(R.id.btn_search));
        assertEquals(2, rows(screen, R.id.cardList).size());
        assertFalse(screen.findViewById(R.id.nocontent).isShown());
    }

    @Test
    public void studentDetailsShowTheStudentAndOpenItsScreens() {
        // rahulsDetails opens the second row of the first class in My students.
        StudentListDetails details = rahulsDetails();
        assertEquals("Rahul K", text(details, R.id.name));
        assertEquals("A1001", text(details, R.id.admissionnumber));
        assertEquals("Kumar R", text(details, R.id.father));
        // isShown is false here, so the class layout is hidden when details are opened from My
        // students.
        assertFalse(details.findViewById(R.id.classlayout).isShown());

        details.findViewById(R.id._btn_call).performClick();
        assertEquals("tel:9876500004", nextIntent().getDataString());
        // Comments opens in the next test
        Object[][] buttons = {{R.id._Btn_Stud_Remarks, NewRemark.class, "studentid"}, {R.id._Btn_Stud_Exam, Exams.class, "userid"},
                {R.id._Btn_Stud_Attendance, CollegeAttendance.class, "userid"},
                {R.id._Btn_Stud_Internals, MyStudentInternals.class, "userid"}};
        // Each button must pass student id 4 on. Remarks takes it as "studentid", and the others
        // take it as "userid".
        for (Object[] button : buttons) {
            details.findViewById((Integer) button[0]).performClick();
            Intent intent = nextIntent();
            assertEquals(((Class<?>) button[1]).getName(), intent.getComponent().getClassName());
            assertEquals("4", intent.getStringExtra((String) button[2]));
        }
    }

    @Test
    public void commentIsAddedAndDeleted() {
        // Only TLS reaches the portal, so the list, the post and the delete below all have to go
        // over https.
        tlsOnly();
        Comments comments = open(rahulsDetails().findViewById(R.id._Btn_Stud_Comments), Comments.class);
        assertEquals(2, rows(comments, R.id.cardList).size());
        // With an empty message, the screen only sets an error on the field. Nothing is posted and
        // the list stays at two rows.
        tap(comments.findViewById(R.id._btn_create_news));
        assertEquals("Please enter a message", ((EditText) comments.findViewById(R.id._news_input_message)).getError());
        assertEquals(2, rows(comments, R.id.cardList).size());

        ((EditText) comments.findViewById(R.id._news_input_message)).setText("Good progress in the essay.");
        // posted: the shown comments stay until the new list has come
        hold();
        tap(comments.findViewById(R.id._btn_create_news));
        // runHeld runs the post and then idles, which delivers the toast. The reload that the
        // delivered result starts is queued after the loop has ended, so it waits in held and the
        // old two rows stay.
        runHeld();
        assertEquals("Post created successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(comments, R.id.cardList).size());
        // release runs the waiting reload. The new comment comes first, with the staff member's
        // name as its author.
        release();
        View comment = rows(comments, R.id.cardList).get(0);
        assertEquals("Good progress in the essay.", text(comment, R.id.message));
        assertEquals("Anna Joseph", text(comment, R.id.messageuser));
        assertEquals(3, rows(comments, R.id.cardList).size());

        comment.findViewById(R.id.delete).performClick();
        // The delete first asks for confirmation. Pressing the positive button sends it.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        // After a delete the screen starts Student, not a fresh Comments. The list is checked by
        // rebuilding Comments from its own intent.
        assertEquals(Student.class.getName(), nextIntent().getComponent().getClassName());
        Comments again = Robolectric.buildActivity(Comments.class, comments.getIntent()).setup().get();
        assertEquals("Needs to keep up the attendance.", text(rows(again, R.id.cardList).get(0), R.id.message));
        assertEquals(2, rows(again, R.id.cardList).size());
    }

    @Test
    public void homeworkIsPostedListedDeletedAndSeenByTheClass() {
        HomeWork homework = open(staffHome().findViewById(R.id._btn_staff_Notifications), HomeWork.class);
        assertEquals(2, rows(homework, R.id.cardList).size());
        // With an empty message, the field shows an error and nothing is posted.
        tap(homework.findViewById(R.id._btn_create_post));
        assertEquals("Please enter your message", ((EditText) homework.findViewById(R.id._input_message)).getError());

        ((EditText) homework.findViewById(R.id._input_message)).setText("Learn the poem on page 12.");
        // posted: the shown homework stays until the new list has come
        hold();
        tap(homework.findViewById(R.id._btn_create_post));
        runHeld();
        assertEquals("Post created successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(homework, R.id.cardList).size());
        release();
        List<View> rows = rows(homework, R.id.cardList);
        assertEquals("Learn the poem on page 12.", text(rows.get(0), R.id.message));
        // Staff rows label the homework with the class and subject. The student's view below shows
        // the subject alone.
        assertEquals("BCom-A-English", text(rows.get(0), R.id.subjectName));
        // The new post is listed first, so the older of the two seeded items moves to index 2.
        assertEquals("Write an essay on your favourite book.", text(rows.get(2), R.id.message));
        rows.get(2).findViewById(R.id.delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        // After the delete, HomeWork starts itself again. started checks that and builds the new
        // instance, which lists two items.
        HomeWork reopened = started(HomeWork.class);
        assertEquals(2, rows(reopened, R.id.cardList).size());
        assertEquals("Read chapter 3 of the prose text.", text(rows(reopened, R.id.cardList).get(1), R.id.message));

        StudentHomeWork seen = open(login("student1", R.id._radio_student, StudentHome.class)
                .findViewById(R.id._Btn_Stud_Notifications), StudentHomeWork.class);
        List<View> studentRows = rows(seen, R.id.cardList);
        // Student1's class sees the new homework first, followed by the class's other seeded item.
        assertEquals(2, studentRows.size());
        assertEquals("English", text(studentRows.get(0), R.id.subjectName));
        assertEquals("Learn the poem on page 12.", text(studentRows.get(0), R.id.message));
        assertEquals("Prepare the trial balance of exercise 4.", text(studentRows.get(1), R.id.message));
    }

    @Test
    public void attendanceWithOneAbsentIsSeenByThatStudent() {
        StaffSideAttendance attendance = open(staffHome().findViewById(R.id._Btn_Stud_Attendance), StaffSideAttendance.class);
        // The date is today, and spinner position 3 picks the hour.
        pickDate(attendance, R.id._input_date, 0);
        select(attendance, attendance.findViewById(R.id._spinner_time), 3);
        tap(attendance.findViewById(R.id.showstudent));
        List<View> rows = rows(attendance, R.id.cardList);
        assertEquals("Rahul K", text(rows.get(1), R.id._name));
        // An unchecked box means present. Clicking the second row marks that student absent.
        assertFalse(((CompoundButton) rows.get(1).findViewById(R.id.checkstatus)).isChecked());
        rows.get(1).findViewById(R.id.checkstatus).performClick();
        // what the save sends: Rahul K's id alone
        assertEquals(",4", PreferenceManager.getDefaultSharedPreferences(attendance).getString("absentstudents", null));
        // the network is down at the first save; the second keeps Rahul K absent
        System.clearProperty("https.proxyHost");
        try {
            tap(attendance.findViewById(R.id.save));
            answer(DialogInterface.BUTTON_POSITIVE);
        } finally {
            System.setProperty("https.proxyHost", "127.0.0.1");
        }
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
        // The second save sends the same ",4", because a failed save keeps the marks.
        tap(attendance.findViewById(R.id.save));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Successfully marked attendance", ShadowToast.getTextOfLatestToast());
        // A successful save clears the student list.
        assertEquals(0, rows(attendance, R.id.cardList).size());

        // English: 4 hours, absent in 2 of them (yesterday's first hour and this one)
        CollegeAttendance seen = open(login("student1", R.id._radio_student, StudentHome.class)
                .findViewById(R.id._Btn_Stud_Attendance), CollegeAttendance.class);
        List<View> subjects = rows(seen, R.id.cardList);
        assertEquals("Accountancy", text(subjects.get(0), R.id.subjectName));
        assertEquals("100%", text(subjects.get(0), R.id.score_Percentage));
        assertEquals("English", text(subjects.get(1), R.id.subjectName));
        // English has 4 hours with 2 of them absent, which gives 2 / 4 = 50%. Accountancy has no
        // absence, so it shows 100%.
        assertEquals("50%", text(subjects.get(1), R.id.score_Percentage));
    }

    @Test
    public void attendanceHourOfAnotherSubjectIsRefusedAndOwnHourShowsItsAbsentees() {
        StaffSideAttendance attendance = open(staffHome().findViewById(R.id._Btn_Stud_Attendance), StaffSideAttendance.class);
        // -1 picks yesterday. Calendar.add rolls back across a month boundary, so this also works
        // on the 1st.
        pickDate(attendance, R.id._input_date, -1);
        // yesterday's 2nd hour of BCom-A was Accountancy (staff2)
        select(attendance, attendance.findViewById(R.id._spinner_time), 2);
        tap(attendance.findViewById(R.id.showstudent));
        // An hour already marked for another subject is refused. No rows are listed, and the save
        // button stays hidden.
        assertEquals("Attendance already marked for another subject!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(attendance, R.id.cardList).size());
        assertFalse(attendance.findViewById(R.id.save).isShown());

        // yesterday's 1st hour was staff1's English, with Rahul K absent
        select(attendance, attendance.findViewById(R.id._spinner_time), 1);
        tap(attendance.findViewById(R.id.showstudent));
        List<View> rows = rows(attendance, R.id.cardList);
        // Yesterday's saved absentee comes back checked in the second row, and save is offered
        // again.
        assertFalse(((CompoundButton) rows.get(0).findViewById(R.id.checkstatus)).isChecked());
        assertTrue(((CompoundButton) rows.get(1).findViewById(R.id.checkstatus)).isChecked());
        assertTrue(attendance.findViewById(R.id.save).isShown());
    }

    @Test
    public void staffLeaveIsAppliedAndOwnLeavesShowTheReply() {
        StaffSideLeaveApply leave = open(staffHome().findViewById(R.id._Btn_Staff_Apply_Leave), StaffSideLeaveApply.class);
        // The list opens with the two seeded leaves.
        assertEquals(2, rows(leave, R.id.cardListEvent).size());
        // The leave runs from tomorrow to the day after.
        pickDate(leave, R.id._input_fromdate, 1);
        pickDate(leave, R.id._input_todate, 2);
        ((EditText) leave.findViewById(R.id._input_reason)).setText("Seminar at the university");
        // applied: the shown leaves stay until the new list has come
        hold();
        tap(leave.findViewById(R.id.apply));
        runHeld();
        assertEquals("Leave applied successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(leave, R.id.cardListEvent).size());
        release();
        List<View> rows = rows(leave, R.id.cardListEvent);
        assertEquals(3, rows.size());
        assertEquals("Seminar at the university", text(rows.get(0), R.id._detailtwo));
        // A leave that has not been approved shows "Pending / Rejected".
        assertEquals("Pending / Rejected", text(rows.get(0), R.id._detailthree));

        // Row 2 is the oldest leave. Its details show the approval and the reply text.
        StaffLeaveDetails details = open(rows.get(2).findViewById(R.id._box), StaffLeaveDetails.class);
        assertEquals("Approved", text(details, R.id.status));
        assertEquals("Approved, please arrange a substitute", text(details, R.id._detailthree));

        // the 4th leave is marked; scrolled out of sight, its row comes back for an unmarked leave without the mark
        pickDate(leave, R.id._input_fromdate, 3);
        pickDate(leave, R.id._input_todate, 3);
        ((EditText) leave.findViewById(R.id._input_reason)).setText("Family function");
        // Without hold the apply and the reload run at once, so the list now has four rows.
        tap(leave.findViewById(R.id.apply));
        RecyclerView list = leave.findViewById(R.id.cardListEvent);
        // A list one row high, with no view cache, must rebind a recycled row view when it scrolls
        // to row 2. That row's background must be transparent, so the mark from the marked leave
        // did not carry over.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) scrolledTo(list, 2).getBackground()).getColor());
    }

    @Test
    public void studentLeaveIsApprovedWithAReplyAndTheStudentSeesIt() {
        StaffSideLeaveRequests requests = open(staffHome().findViewById(R.id._btn_Leave), StaffSideLeaveRequests.class);
        View request = rows(requests, R.id.cardList).get(0);
        assertEquals("Rahul K", text(request, R.id.detailone));
        assertEquals("Family function", text(request, R.id.detailthree));
        assertEquals("Pending / Rejected", text(request, R.id.detailfour));
        StaffSideLeaveApproval approval = open(request.findViewById(R.id._box), StaffSideLeaveApproval.class);
        ((CompoundButton) approval.findViewById(R.id.active)).setChecked(true);
        ((EditText) approval.findViewById(R.id.message)).setText("Approved, take care");
        tap(approval.findViewById(R.id.send));
        assertEquals("Send successfully.", ShadowToast.getTextOfLatestToast());
        // After sending, the requests screen starts again and its first row now reads "Approved".
        assertEquals("Approved", text(rows(started(StaffSideLeaveRequests.class), R.id.cardList).get(0), R.id.detailfour));

        StudentSideLeave own = open(login("student1", R.id._radio_student, StudentHome.class)
                .findViewById(R.id._Btn_Stud_Leave), StudentSideLeave.class);
        View leave = rows(own, R.id.cardListEvent).get(0);
        assertEquals("Family function", text(leave, R.id._detailtwo));
        assertEquals("Approved", text(leave, R.id._detailthree));
        StudentLeaveDetails details = open(leave.findViewById(R.id._box), StudentLeaveDetails.class);
        assertEquals("Approved, take care", text(details, R.id._detailthree));
    }

    @Test
    public void internalMarksAreTypedSavedAndSeenByTheStudent() {
        StaffHome home = staffHome();
        // Holding before the screen opens keeps its class list from arriving.
        hold();
        StaffAddInternal internals = open(home.findViewById(R.id._btn_internals), StaffAddInternal.class);
        // Show before the class list has come: nothing to show yet
        tap(internals.findViewById(R.id.showstudent));
        release();
        assertEquals("BCom-A-English", ((Spinner) internals.findViewById(R.id._spinner_myclass)).getSelectedItem().toString());
        // Position 1 of the internal spinner is the second internal, and the student's view below
        // shows it in that column.
        select(internals, internals.findViewById(R.id._spinner_internal), 1);
        tap(internals.findViewById(R.id.showstudent));
        // Show again: the shown students stay until the new list has come
        hold();
        tap(internals.findViewById(R.id.showstudent));
        assertEquals(2, rows(internals, R.id.cardList).size());
        release();
        List<View> rows = rows(internals, R.id.cardList);
        assertEquals("Meera S", text(rows.get(0), R.id._name));
        // The first student has no mark yet and the second already has 17.
        assertEquals("", text(rows.get(0), R.id.score));
        assertEquals("17", text(rows.get(1), R.id.score));
        // nothing typed: the server saves nothing and the screen stays
        tap(internals.findViewById(R.id.save));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Check network, Please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(internals.isFinishing());

        ((EditText) rows.get(0).findViewById(R.id.score)).setText("16");
        tap(internals.findViewById(R.id.save));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Internal marks added successfully", ShadowToast.getTextOfLatestToast());
        // A successful save finishes the screen.
        assertTrue(internals.isFinishing());

        MyStudentInternals seen = open(login("student2", R.id._radio_student, StudentHome.class)
                .findViewById(R.id._Btn_Stud_Internals), MyStudentInternals.class);
        // Row 1 of the student's internals is English.
        View english = rows(seen, R.id.cardList).get(1);
        assertEquals("English", text(english, R.id.subjectName));
        assertEquals("16", text(english, R.id._txt_second_internal_score));
    }

    @Test
    public void examMarksAreTypedSavedAndSeenInTheExamResult() {
        StaffHome home = staffHome();
        // The exam and class lists are held, so Show finds nothing to use yet.
        hold();
        StaffSideAddExamResult marks = open(home.findViewById(R.id._btn_marklist), StaffSideAddExamResult.class);
        // Show before the exam and class lists have come: nothing to show yet
        tap(marks.findViewById(R.id.showstudent));
        release();
        // Once released, the first exam is selected by default.
        assertEquals("First Semester Exam", ((Spinner) marks.findViewById(R.id._spinner_internal)).getSelectedItem().toString());
        tap(marks.findViewById(R.id.showstudent));
        List<View> rows = rows(marks, R.id.cardList);
        assertEquals("Meera S", text(rows.get(0), R.id._name));
        // The first row shows the first student's stored mark of 72, which is then replaced with
        // 88.
        assertEquals("72", text(rows.get(0), R.id.score));
        ((EditText) rows.get(0).findViewById(R.id.score)).setText("88");
        tap(marks.findViewById(R.id.save));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Exam marks added successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(marks.isFinishing());

        Exams exams = open(login("student2", R.id._radio_student, StudentHome.class)
                .findViewById(R.id._Btn_Stud_Exam), Exams.class);
        // The result button of the first exam row opens that exam's result.
        ExamResult result = open(rows(exams, R.id.cardListEvent).get(0).findViewById(R.id.result), ExamResult.class);
        View english = rows(result, R.id.cardListEvent).get(0);
        assertEquals("English", text(english, R.id.subjectName));
        // The mark is shown in the view with id time.
        assertEquals("88", text(english, R.id.time));
    }

    // ---- the user's way through the app ----

    private static StaffHome staffHome() {
        // Every staff test starts from this login as staff1.
        StaffHome home = login("staff1", R.id._radio_staff, StaffHome.class);
        assertEquals("staff", PreferenceManager.getDefaultSharedPreferences(home).getString("usertype", null));
        return home;
    }

    /** Logs in through Login (every seed password is the user type's) and opens the home it starts. */
    private static <T extends Activity> T login(String user, int userType, Class<T> home) {
        // For "staff1" the password typed is "staff123": the digits are removed and "123" is
        // added.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.input_email)).setText(user);
        ((EditText) login.findViewById(R.id.input_password)).setText(user.replaceAll("\\d", "") + "123");
        ((RadioButton) login.findViewById(userType)).setChecked(true);
        // The login button must start the given home class, which is then built from that intent.
        return open(login.findViewById(R.id.btn_login), home);
    }

    /** My students, BCom-A-English, Rahul K's row. */
    private static StudentListDetails rahulsDetails() {
        StaffMyStudents students = open(staffHome().findViewById(R.id._Btn_Stud_Mystudents), StaffMyStudents.class);
        // Row 1 of the first class has to be the student whose details the tests expect.
        View rahul = rows(students, R.id.cardList).get(1);
        assertEquals("Rahul K", text(rahul, R.id._name));
        return open(rahul.findViewById(R.id._box), StudentListDetails.class);
    }

    /** Taps a view and opens the screen it starts, with the intent it starts it with. */
    private static <T extends Activity> T open(View view, Class<T> screen) {
        tap(view);
        // tap idles the looper, so an activity started by a task's result is already queued here.
        return started(screen);
    }

    private static <T extends Activity> T started(Class<T> screen) {
        Intent intent = nextIntent();
        // A different started class fails the test here before it is built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The layout pass makes spinners report their selection and lists bind their rows, which
        // many screens need before they can be read.
        layout(activity);
        return activity;
    }

    /** Shows a list one row high, as on a small screen, and scrolls it down to row n as a user does. */
    private static View scrolledTo(RecyclerView list, int n) {
        list.setItemViewCacheSize(0); // a row scrolled out of sight is rebound at once, as in a long list
        // Only one row fits at a time, so each scroll by one row height moves a single row out of
        // sight.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1);
        for (int i = 0; i < n; i++) {
            // Scrolls by the height of the first visible child, one row per step.
            list.scrollBy(0, list.getChildAt(0).getHeight());
        }
        // If row n is not laid out after the scrolling, findViewHolderForAdapterPosition returns
        // null and this line throws.
        return list.findViewHolderForAdapterPosition(n).itemView;
    }

    private static Intent nextIntent() {
        // Idling first delivers task results that start activities. getNextStartedActivity then
        // pops the oldest queued intent, or returns null if there is none.
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void tap(View view) {
        // Clicks run synchronously, and idling then delivers whatever the click's tasks posted.
        view.performClick();
        idle();
    }

    /** Taps a button of the open confirmation dialog. */
    private static void answer(int button) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling after the press delivers the toast and any task result the answer set off.
        idle();
    }

    /** Touches a date field and picks today plus the given days in the date picker it opens. */
    private static void pickDate(Activity activity, int field, int days) {
        // The date fields open their picker on touch rather than click, so a down event at time 0
        // and position (0,0) is dispatched.
        activity.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, and so is the month updateDate expects, so the value is
        // passed through unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks a spinner item as a user does: the selection is reported on the next layout. */
    private static void select(Activity activity, Spinner spinner, int position) {
        // setSelection alone does not call the listener. The layout pass that follows makes the
        // spinner report it.
        spinner.setSelection(position);
        layout(activity);
    }

    /** A layout pass of the whole screen (spinners report their selection, lists bind their rows). */
    private static void layout(Activity activity) {
        // The first idle delivers pending results so the layout sees current data. The second idle
        // runs callbacks the layout itself posted.
        idle();
        View root = activity.getWindow().getDecorView();
        // A fixed 1000 by 4000 pixel size lets RecyclerViews bind every row of these short lists.
        // A list taller than that would leave rows unbound.
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1000, 4000);
        idle();
    }

    private static List<View> rows(Activity activity, int list) {
        layout(activity);
        RecyclerView view = activity.findViewById(list);
        List<View> rows = new ArrayList<>();
        // A list with no adapter yet counts as empty. Each position must already have a bound view
        // holder, or this throws.
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getItemCount(); i++) {
            rows.add(view.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    private static String text(Activity activity, int id) {
        // Reads through the decor view, so any view in the window can be found by id.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
