package com.lanvenia.www.carmelcollege;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 the student home, J9 a birthday wish from it, J10 leave from its Leave button; logged in as student1. */
public class StudentHomeTest extends PortalTest {

    @Test
    public void homeShowsProfileBirthdaysBadgesAndOpensEachScreen() {
        StudentHome home = home();
        assertEquals("Rahul K", text(home, R.id.user_profile_name));
        assertEquals("rahul@college.example", text(home, R.id.email));
        assertEquals("9876500004", text(home, R.id.phone));
        assertEquals("22 Hill Road", text(home, R.id.address));
        // student1 and staff2 share today's birthday; the card shows the others
        assertEquals(View.VISIBLE, home.findViewById(R.id._birthday).getVisibility());
        View card = row(home.findViewById(R.id.cardList), 0);
        assertEquals("Tom Mathew", text(card, R.id.name));
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd MMM", Locale.US)), text(card, R.id.date));
        // first visit: the seed totals (answered leaves, class homework, remarks, events)
        assertEquals("1", badge(home, R.id._Btn_Stud_Leave));
        assertEquals("2", badge(home, R.id._Btn_Stud_Notifications));
        assertEquals("2", badge(home, R.id._Btn_Stud_Remarks));
        assertEquals("3", badge(home, R.id._Btn_Stud_Events));
        assertNull(badge(home, R.id._Btn_Stud_Attendance));

        Object[][] buttons = {{R.id._Btn_Stud_Attendance, CollegeAttendance.class}, {R.id._Btn_Stud_Internals, MyStudentInternals.class},
                {R.id._Btn_Stud_Exam, Exams.class}, {R.id._Btn_Stud_Notifications, StudentHomeWork.class},
                {R.id._Btn_Stud_Leave, StudentSideLeave.class}, {R.id._Btn_Stud_Remarks, NewRemark.class},
                {R.id._Btn_Stud_ContactStaff, ContactStaff.class}, {R.id._Btn_Stud_calendar, StudentSideCalendar.class},
                {R.id._Btn_Stud_News, News.class}, {R.id._Btn_Stud_Events, Events.class},
                {R.id._Btn_Stud_Exam_updates, ExamUpdates.class}, {R.id._Btn_Stud_Gallery, Gallery.class},
                {R.id._Btn_Stud_FileExplorer, FileExplorer.class}};
        for (Object[] button : buttons) {
            home.findViewById((Integer) button[0]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), started.getComponent().getClassName());
            if (started.hasExtra("userid")) {
                assertEquals("4", started.getStringExtra("userid"));
            }
        }

        // pull to refresh starts the home again; with nothing new since, no badge shows
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(home.findViewById(R.id.swiperefresh), "mListener"))
                .onRefresh();
        assertTrue(home.isFinishing());
        StudentHome again = next(home, StudentHome.class);
        assertEquals("Rahul K", text(again, R.id.user_profile_name));
        assertNull(badge(again, R.id._Btn_Stud_Leave));
        assertNull(badge(again, R.id._Btn_Stud_Remarks));
    }

    @Test
    public void birthdayCardSendsAWish() {
        StudentHome home = home();
        row(home.findViewById(R.id.cardList), 0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText message = (EditText) ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).getChildAt(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter your message", message.getError().toString());
        assertTrue(dialog.isShowing());

        message.setText("Many happy returns, sir!");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Send successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appliedLeavesShowPendingWithTheWarningAndOneOpensWithTheReply() {
        StudentSideLeave leave = leave();
        RecyclerView list = leave.findViewById(R.id.cardListEvent);
        assertEquals(2, list.getAdapter().getItemCount());
        for (int day : new int[] {2, 5}) {
            pick(leave, R.id._input_fromdate, day);
            pick(leave, R.id._input_todate, day + 1);
            ((EditText) leave.findViewById(R.id._input_reason)).setText("Cousin's wedding");
            leave.findViewById(R.id.apply).performClick();
            idle();
        }
        // the fourth leave: the server marks it orange, the screen warns
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Warning, exceeded 3 normal leaves \uD83D\uDE29", ShadowToast.getTextOfLatestToast());
        View newest = row(list, 0);
        assertEquals("From " + LocalDate.now().plusDays(5) + " To " + LocalDate.now().plusDays(6), text(newest, R.id._detailone));
        assertEquals("Cousin's wedding", text(newest, R.id._detailtwo));
        assertEquals("Pending / Rejected", text(newest, R.id._detailthree));
        assertEquals(leave.getResources().getColor(R.color.colorLightYellow),
                ((ColorDrawable) newest.findViewById(R.id._box).getBackground()).getColor());

        // the seed's answered leave opens with the staff reply
        row(list, 3).findViewById(R.id._box).performClick();
        StudentLeaveDetails details = next(leave, StudentLeaveDetails.class);
        assertEquals("Fever", text(details, R.id._detailtwo));
        assertEquals("Approved", text(details, R.id.status));
        assertEquals("Get well soon", text(details, R.id._detailthree));
    }

    @Test
    public void leaveNeedsBothDatesAndAReason() {
        StudentSideLeave leave = leave();
        EditText from = leave.findViewById(R.id._input_fromdate);
        EditText to = leave.findViewById(R.id._input_todate);
        EditText reason = leave.findViewById(R.id._input_reason);
        leave.findViewById(R.id.apply).performClick();
        assertEquals("Please select from date", from.getError().toString());
        assertEquals("Please select to date", to.getError().toString());
        assertEquals("Please enter a valid reason", reason.getError().toString());

        pick(leave, R.id._input_fromdate, 1);
        pick(leave, R.id._input_todate, 1);
        int toasts = ShadowToast.shownToastCount();
        leave.findViewById(R.id.apply).performClick();
        idle();
        assertNull(from.getError());
        assertEquals("Please enter a valid reason", reason.getError().toString());
        // nothing was sent: no "applied" or "try again" toast
        assertEquals(toasts, ShadowToast.shownToastCount());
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

    private StudentSideLeave leave() {
        StudentHome home = home();
        home.findViewById(R.id._Btn_Stud_Leave).performClick();
        return next(home, StudentSideLeave.class);
    }

    /** The screen the activity started, asserted and opened with its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return started;
    }

    /** Touches a date field and picks the day that many days ahead in the date picker it opens. */
    private static void pick(Activity screen, int field, int daysAhead) {
        screen.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().plusDays(daysAhead);
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The badge's text on a home button, or null when it has none. */
    private static String badge(Activity home, int button) {
        ViewGroup holder = (ViewGroup) home.findViewById(button).getParent();
        View last = holder.getChildAt(holder.getChildCount() - 1);
        return last instanceof BadgeView ? ((BadgeView) last).getText().toString() : null;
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
