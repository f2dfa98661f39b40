package com.lanvenia.www.carmelcollege;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20-J23: staff1 logs in; the staff home, my students, a student's details, comments on a student. */
public class StaffHomeTest extends PortalTest {

    @Test
    public void homeShowsProfileBirthdaysBadgeAndOpensEveryScreen() {
        StaffHome home = staffHome();
        assertEquals("Anna Joseph", text(home, R.id.user_profile_name));
        assertEquals("anna@college.example", text(home, R.id.email));
        // birthdays today: staff2 and student1, not staff1 herself
        assertEquals("Rahul K", text(rows(home, R.id.cardList).get(0), R.id.name));
        assertEquals("Tom Mathew", text(rows(home, R.id.cardList).get(1), R.id.name));
        // the leave badge counts the three requests from staff1's classes
        assertEquals("3", ((TextView) ((ViewGroup) home.findViewById(R.id._btn_Leave).getParent()).getChildAt(1)).getText());

        Object[][] buttons = {{R.id._Btn_Stud_Mystudents, StaffMyStudents.class},
                {R.id._Btn_Stud_Attendance, StaffSideAttendance.class}, {R.id._btn_staff_Notifications, HomeWork.class},
                {R.id._btn_internals, StaffAddInternal.class}, {R.id._btn_marklist, StaffSideAddExamResult.class},
                {R.id._btn_Leave, StaffSideLeaveRequests.class}, {R.id._Btn_Staff_Apply_Leave, StaffSideLeaveApply.class},
                {R.id._Btn_Stud_News, News.class}, {R.id._Btn_Stud_Events, Events.class},
                {R.id._Btn_Stud_Gallery, Gallery.class}, {R.id._Btn_Stud_calendar, StudentSideCalendar.class},
                {R.id._Btn_Stud_Exam_updates, ExamUpdates.class}, {R.id._Btn_Stud_FileExplorer, FileExplorer.class}};
        for (Object[] button : buttons) {
            home.findViewById((Integer) button[0]).performClick();
            assertEquals(((Class<?>) button[1]).getName(), nextIntent().getComponent().getClassName());
        }

        shadowOf(home).clickMenuItem(R.id.action_edit_profile);
        assertEquals(EditProfile.class.getName(), nextIntent().getComponent().getClassName());
        ((ViewGroup) home.findViewById(R.id.fab_inner)).getChildAt(1).performClick();
        home.findViewById(R.id.fab_changepassword).performClick();
        assertEquals(ChangePassword.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void myStudentsListsAClassAndSearchesIt() {
        StaffMyStudents screen = open(staffHome().findViewById(R.id._Btn_Stud_Mystudents), StaffMyStudents.class);
        Spinner classes = screen.findViewById(R.id._spinner_myclass);
        assertEquals("BCom-A-English", classes.getSelectedItem().toString());
        assertEquals(2, rows(screen, R.id.cardList).size());
        select(screen, classes, 1);
        assertEquals("Arjun P", text(rows(screen, R.id.cardList).get(0), R.id._name));
        assertEquals(1, rows(screen, R.id.cardList).size());

        select(screen, classes, 0);
        ((EditText) screen.findViewById(R.id._input_searchtext)).setText("mee");
        tap(screen.findViewById(R.id.btn_search));
        View meera = rows(screen, R.id.cardList).get(0);
        assertEquals("Meera S", text(meera, R.id._name));
        assertEquals("A1002 | 7 River Lane", text(meera, R.id._details));
        assertEquals(1, rows(screen, R.id.cardList).size());
        meera.findViewById(R.id.call).performClick();
        assertEquals("tel:9876500005", nextIntent().getDataString());

        ((EditText) screen.findViewById(R.id._input_searchtext)).setText("zzz");
        tap(screen.findViewById(R.id.btn_search));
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
        StudentListDetails details = rahulsDetails();
        assertEquals("Rahul K", text(details, R.id.name));
        assertEquals("A1001", text(details, R.id.admissionnumber));
        assertEquals("Kumar R", text(details, R.id.father));
        assertFalse(details.findViewById(R.id.classlayout).isShown());

        details.findViewById(R.id._btn_call).performClick();
        assertEquals("tel:9876500004", nextIntent().getDataString());
        Object[][] buttons = {{R.id._Btn_Stud_Remarks, NewRemark.class, "studentid"}, {R.id._Btn_Stud_Exam, Exams.class, "userid"},
                {R.id._Btn_Stud_Attendance, CollegeAttendance.class, "userid"},
                {R.id._Btn_Stud_Internals, MyStudentInternals.class, "userid"},
                {R.id._Btn_Stud_Comments, Comments.class, "studentid"}};
        for (Object[] button : buttons) {
            details.findViewById((Integer) button[0]).performClick();
            Intent intent = nextIntent();
            assertEquals(((Class<?>) button[1]).getName(), intent.getComponent().getClassName());
            assertEquals("4", intent.getStringExtra((String) button[2]));
        }
    }

    @Test
    public void commentIsAddedAndDeleted() {
        Comments comments = open(rahulsDetails().findViewById(R.id._Btn_Stud_Comments), Comments.class);
        assertEquals(2, rows(comments, R.id.cardList).size());
        tap(comments.findViewById(R.id._btn_create_news));
        assertEquals("Please enter a message", ((EditText) comments.findViewById(R.id._news_input_message)).getError());
        assertEquals(2, rows(comments, R.id.cardList).size());

        ((EditText) comments.findViewById(R.id._news_input_message)).setText("Good progress in the essay.");
        tap(comments.findViewById(R.id._btn_create_news));
        assertEquals("Post created successfully", ShadowToast.getTextOfLatestToast());
        View comment = rows(comments, R.id.cardList).get(0);
        assertEquals("Good progress in the essay.", text(comment, R.id.message));
        assertEquals("Anna Joseph", text(comment, R.id.messageuser));
        assertEquals(3, rows(comments, R.id.cardList).size());

        comment.findViewById(R.id.delete).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Student.class.getName(), nextIntent().getComponent().getClassName());
        Comments again = Robolectric.buildActivity(Comments.class, comments.getIntent()).setup().get();
        idle();
        assertEquals("Needs to keep up the attendance.", text(rows(again, R.id.cardList).get(0), R.id.message));
        assertEquals(2, rows(again, R.id.cardList).size());
    }

    // ---- the staff member's way through the app ----

    /** Logs in as staff1 through Login and opens the home it starts. */
    private static StaffHome staffHome() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.input_email)).setText("staff1");
        ((EditText) login.findViewById(R.id.input_password)).setText("staff123");
        ((RadioButton) login.findViewById(R.id._radio_staff)).setChecked(true);
        StaffHome home = open(login.findViewById(R.id.btn_login), StaffHome.class);
        assertEquals("staff", PreferenceManager.getDefaultSharedPreferences(home).getString("usertype", null));
        return home;
    }

    /** My students, BCom-A-English, Rahul K's row. */
    private static StudentListDetails rahulsDetails() {
        StaffMyStudents students = open(staffHome().findViewById(R.id._Btn_Stud_Mystudents), StaffMyStudents.class);
        View rahul = rows(students, R.id.cardList).get(1);
        assertEquals("Rahul K", text(rahul, R.id._name));
        return open(rahul.findViewById(R.id._box), StudentListDetails.class);
    }

    /** Taps a view and opens the screen it starts, with the intent it starts it with. */
    private static <T extends Activity> T open(View view, Class<T> screen) {
        tap(view);
        Intent intent = nextIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        layout(activity);
        return activity;
    }

    private static void tap(View view) {
        view.performClick();
        idle();
    }

    private static Intent nextIntent() {
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Picks a spinner item as a user does: the selection is reported on the next layout. */
    private static void select(Activity activity, Spinner spinner, int position) {
        spinner.setSelection(position);
        layout(activity);
    }

    /** A layout pass of the whole screen (spinners report their selection, lists bind their rows). */
    private static void layout(Activity activity) {
        idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1000, 4000);
        idle();
    }

    private static java.util.List<View> rows(Activity activity, int list) {
        layout(activity);
        RecyclerView view = activity.findViewById(list);
        java.util.List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getItemCount(); i++) {
            rows.add(view.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
