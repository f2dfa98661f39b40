package com.lanvenia.www.carmelcollege;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The student's screens, started where the app starts them (the home's buttons, a push message through HomePage):
 * J11 subject attendance, J12 day attendance, J13 calendar, J14 homework, J15 internal marks, J16 contact staff,
 * J17 remarks page, J18 remarks chat, J19 exams. Logged in as student1.
 */
public class StudentScreensTest extends PortalTest {

    @Test
    public void attendanceShowsThePercentagePerSubject() {
        CollegeAttendance attendance = open(R.id._Btn_Stud_Attendance, CollegeAttendance.class);
        RecyclerView list = attendance.findViewById(R.id.cardList);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Accountancy", text(row(list, 0), R.id.subjectName));
        assertEquals("100%", text(row(list, 0), R.id.score_Percentage));
        // absent in one of the three English hours
        assertEquals("English", text(row(list, 1), R.id.subjectName));
        assertEquals("66%", text(row(list, 1), R.id.score_Percentage));
        assertEquals(66, ((ProgressBar) row(list, 1).findViewById(R.id.progress_Mark)).getProgress());
    }

    @Test
    public void dayAttendanceFromAPushShowsEachDayAndTheCounts() {
        home();
        StudentSideAttendance attendance = pushed("StudentSideAttendance", null, StudentSideAttendance.class).get();
        idle();
        assertEquals("Present : 4", text(attendance, R.id.present));
        assertEquals("Absent : 1", text(attendance, R.id.absent));
        RecyclerView list = attendance.findViewById(R.id.cardList);
        assertEquals(2, list.getAdapter().getItemCount());
        LocalDate yesterday = LocalDate.now().minusDays(1);
        assertEquals(String.format("%02d", yesterday.getDayOfMonth()), text(row(list, 0), R.id.date));
        assertEquals("Morning : Absent", text(row(list, 0), R.id.am));
        assertEquals("Evening : Present", text(row(list, 0), R.id.pm));
        assertEquals("Morning : Present", text(row(list, 1), R.id.am));
        assertEquals("Evening : Present", text(row(list, 1), R.id.pm));
    }

    @Test
    public void calendarShowsTheEventsOfTheTappedDay() {
        StudentSideCalendar calendar = open(R.id._Btn_Stud_calendar, StudentSideCalendar.class);
        LocalDate today = LocalDate.now();
        assertEquals(today.getDayOfMonth() + "/" + today.getMonthValue() + "/" + today.getYear() + " - Events",
                text(calendar, R.id.date));
        assertEquals(Set.of("Annual Day", "Parents Meeting"), new HashSet<>(events(calendar)));

        assertEquals(List.of("Sports Meet"), tap(calendar, today.plusDays(7)));
        // the day of an exam of the student's class
        assertEquals(List.of("First Semester Exam: English, 10:00 AM"), tap(calendar, today.minusDays(30)));
        assertEquals(List.of(), tap(calendar, today.plusDays(1)));
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.nocontent).getVisibility());
    }

    @Test
    public void homeworkListsTheClassHomework() {
        StudentHomeWork homework = open(R.id._Btn_Stud_Notifications, StudentHomeWork.class);
        RecyclerView list = homework.findViewById(R.id.cardList);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("English", text(row(list, 0), R.id.subjectName));
        assertEquals(LocalDate.now().minusDays(1).toString(), text(row(list, 0), R.id.date));
        assertEquals("Write an essay on your favourite book.", text(row(list, 0), R.id.message));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.delete).getVisibility());
        assertEquals("Accountancy", text(row(list, 1), R.id.subjectName));
    }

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
        assertEquals("Total Internal Score : 47", text(english, R.id._txt_total_internal_score));
        assertEquals("Total Internal Score : 40", text(row(list, 0), R.id._txt_total_internal_score));
    }

    @Test
    public void contactStaffListsTheClassStaffAndCallsOne() {
        ContactStaff staff = open(R.id._Btn_Stud_ContactStaff, ContactStaff.class);
        RecyclerView list = staff.findViewById(R.id.cardListEvent);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Tom Mathew", text(row(list, 0), R.id._name));
        assertEquals("Accountancy", text(row(list, 0), R.id._details));
        assertEquals("Anna Joseph", text(row(list, 1), R.id._name));
        assertEquals("English", text(row(list, 1), R.id._details));
        row(list, 1).findViewById(R.id.call).performClick();
        Intent call = shadowOf(staff).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:9876500002", call.getDataString());
    }

    @Test
    public void remarksPageLoadsTheStudentsRemarks() throws Exception {
        NewRemark remarks = open(R.id._Btn_Stud_Remarks, NewRemark.class);
        String address = shadowOf((WebView) remarks.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("http://school-portal.example//Mobile/Remarks/4?&userType=student&StudentId=4", address);
        try (InputStream page = new URL(address).openStream()) {
            String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("Rahul did well in the English test."));
            assertTrue(html.contains("Please meet the class teacher on Friday."));
        }
    }

    @Test
    public void remarksChatFromAPushShowsTheMessagesAndSendsOne() throws InterruptedException {
        home();
        // Remark loads on a Timer thread every 5 s: let its first round load, then end that thread
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            task.run();
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new ThreadDeath();
            }
        });
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ActivityController<Remark> controller = pushed("Remark", "4", Remark.class);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                thread.join(30000);
            }
        }
        idle();
        Remark chat = controller.get();
        RecyclerView list = chat.findViewById(R.id.cardList);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Anna Joseph", text(row(list, 0), R.id.sender));
        assertEquals("Rahul did well in the English test.", text(row(list, 0), R.id.message));
        assertEquals("Principal", text(row(list, 1), R.id.sender));

        EditText message = chat.findViewById(R.id.message);
        chat.findViewById(R.id.send).performClick();
        assertEquals("Type a message", message.getError().toString());
        message.setText("Thank you, I will come on Friday.");
        chat.findViewById(R.id.send).performClick();
        idle();
        list = chat.findViewById(R.id.cardList);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Rahul K", text(row(list, 2), R.id.sender));
        assertEquals("Thank you, I will come on Friday.", text(row(list, 2), R.id.message));
        assertEquals("", message.getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void examsShowResultsAndTimeTable() {
        Exams exams = open(R.id._Btn_Stud_Exam, Exams.class);
        RecyclerView list = exams.findViewById(R.id.cardListEvent);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("First Semester Exam", text(row(list, 0), R.id.examname));
        assertEquals(LocalDate.now().minusDays(30).toString(), text(row(list, 0), R.id.date));

        row(list, 0).findViewById(R.id.result).performClick();
        ExamResult result = next(exams, ExamResult.class);
        assertEquals("First Semester Exam Result", result.getTitle().toString());
        RecyclerView marks = result.findViewById(R.id.cardListEvent);
        assertEquals(2, marks.getAdapter().getItemCount());
        assertEquals("Accountancy", text(row(marks, 0), R.id.subjectName));
        assertEquals("85", text(row(marks, 0), R.id.time));
        assertEquals("English", text(row(marks, 1), R.id.subjectName));
        assertEquals("78", text(row(marks, 1), R.id.time));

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

    /** Logs in as student1 through Login and opens the home it starts. */
    private StudentHome home() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.input_email)).setText("student1");
        ((EditText) login.findViewById(R.id.input_password)).setText("student123");
        ((RadioButton) login.findViewById(R.id._radio_student)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        idle();
        return next(login, StudentHome.class);
    }

    /** Taps a button of the student home and opens the screen it starts. */
    private <T extends Activity> T open(int button, Class<T> screen) {
        StudentHome home = home();
        home.findViewById(button).performClick();
        return next(home, screen);
    }

    /** HomePage opened by a push message's notification (as FcmPushNotification makes it) and the screen it starts. */
    private static <T extends Activity> ActivityController<T> pushed(String uri, String userid, Class<T> screen) {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), HomePage.class)
                .putExtra("uri", uri).putExtra("stuid", userid).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        HomePage page = Robolectric.buildActivity(HomePage.class, push).setup().get();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals("4", intent.getStringExtra("userid"));
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return started;
    }

    /** Taps a day of the calendar and gives the events listed for it. */
    private static List<String> tap(StudentSideCalendar calendar, LocalDate day) {
        CalendarView view = calendar.findViewById(R.id.calendar);
        CalendarView.OnDateChangeListener listener =
                ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mDelegate"), "mOnDateChangeListener");
        listener.onSelectedDayChange(view, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        idle();
        assertEquals(day.getDayOfMonth() + "/" + day.getMonthValue() + "/" + day.getYear() + " - Events", text(calendar, R.id.date));
        return events(calendar);
    }

    private static List<String> events(StudentSideCalendar calendar) {
        RecyclerView list = calendar.findViewById(R.id.cardList);
        List<String> events = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            events.add(text(row(list, i), R.id.event));
        }
        return events;
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
