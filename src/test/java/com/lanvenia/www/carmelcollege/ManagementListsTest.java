package com.lanvenia.www.carmelcollege;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J31 staff directory, J32 student directory, J33 staff leave approval, J34 student leave approval: each screen
 * started as the management home starts it, with admin logged in.
 */
public class ManagementListsTest extends PortalTest {

    @Before
    public void loggedInAsAdmin() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("userid", "1").putString("username", "Principal").putString("usertype", "management").commit();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    private static RecyclerView list(Activity screen, int id) {
        RecyclerView rv = (RecyclerView) screen.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
        return rv;
    }

    private static String text(Activity screen, int list, int position, int id) {
        View row = list(screen, list).findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void search(Activity screen, String q) {
        EditText field = (EditText) screen.findViewById(R.id._input_searchtext);
        field.setText(q);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    @Test
    public void staffDirectoryListsSearchesCallsAndOpensDetails() {
        Staff staff = open(Staff.class, null);
        assertEquals(2, list(staff, R.id.cardListEvent).getAdapter().getItemCount());
        assertEquals("Anna Joseph", text(staff, R.id.cardListEvent, 0, R.id._name));
        assertEquals("12 Park Street | anna@college.example", text(staff, R.id.cardListEvent, 0, R.id._details));

        list(staff, R.id.cardListEvent).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.call).performClick();
        assertEquals(Uri.parse("tel:9876500002"), shadowOf(staff).getNextStartedActivity().getData());

        list(staff, R.id.cardListEvent).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id._box).performClick();
        SatffDetailsPage details = open(SatffDetailsPage.class, shadowOf(staff).getNextStartedActivity());
        assertEquals("Tom Mathew's Details", details.getTitle().toString());
        assertEquals("tom@college.example", ((TextView) details.findViewById(R.id.email)).getText().toString());
        assertEquals("MSc Physics", ((TextView) details.findViewById(R.id.qualification)).getText().toString());
        assertEquals("A+", ((TextView) details.findViewById(R.id.bloodgroup)).getText().toString());
        details.findViewById(R.id._btn_call).performClick();
        assertEquals(Uri.parse("tel:9876500003"), shadowOf(details).getNextStartedActivity().getData());

        // the empty-text check: no search, the list stays
        search(staff, "");
        assertEquals("Please enter search text", ((EditText) staff.findViewById(R.id._input_searchtext)).getError().toString());
        assertEquals(2, list(staff, R.id.cardListEvent).getAdapter().getItemCount());

        search(staff, "tom");
        assertNull(((EditText) staff.findViewById(R.id._input_searchtext)).getError());
        assertEquals(1, list(staff, R.id.cardListEvent).getAdapter().getItemCount());
        assertEquals("Tom Mathew", text(staff, R.id.cardListEvent, 0, R.id._name));

        search(staff, "nobody");
        assertEquals("No result found!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, staff.findViewById(R.id.nocontent).getVisibility());
        assertEquals(0, list(staff, R.id.cardListEvent).getAdapter().getItemCount());
    }

    @Test
    public void studentDirectoryListsSearchesAndOpensDetails() {
        Student students = open(Student.class, null);
        assertEquals(3, list(students, R.id.cardListEvent).getAdapter().getItemCount());
        assertEquals("Arjun P", text(students, R.id.cardListEvent, 0, R.id._name));
        assertEquals("A2001 | BSc Physics-A", text(students, R.id.cardListEvent, 0, R.id._details));

        search(students, "meera");
        assertEquals(1, list(students, R.id.cardListEvent).getAdapter().getItemCount());
        assertEquals("A1002 | BCom-A", text(students, R.id.cardListEvent, 0, R.id._details));

        list(students, R.id.cardListEvent).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id._box).performClick();
        StudentListDetails details = open(StudentListDetails.class, shadowOf(students).getNextStartedActivity());
        assertEquals("Meera S", ((TextView) details.findViewById(R.id.name)).getText().toString());
        assertEquals("A1002", ((TextView) details.findViewById(R.id.admissionnumber)).getText().toString());
        assertEquals("BCom-A", ((TextView) details.findViewById(R.id.classdivision)).getText().toString());
        assertEquals("Suresh N", ((TextView) details.findViewById(R.id.father)).getText().toString());
        assertEquals("Anita S", ((TextView) details.findViewById(R.id.mother)).getText().toString());
    }

    /** Opens row 0 of a management leave list, approves it with the reply and sends it. */
    private static void approveFirst(Activity requests, Class<? extends Activity> approvalScreen, String reply) {
        list(requests, R.id.cardList).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id._box).performClick();
        Activity approval = open(approvalScreen, shadowOf(requests).getNextStartedActivity());
        assertEquals("Pending / Rejected", ((TextView) approval.findViewById(R.id.status)).getText().toString());
        ((Switch) approval.findViewById(R.id.active)).setChecked(true);
        ((EditText) approval.findViewById(R.id.message)).setText(reply);
        approval.findViewById(R.id.send).performClick();
        idle();
        assertEquals("Send successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(requests.getClass().getName(), shadowOf(approval).getNextStartedActivity().getComponent().getClassName());
    }

    /** The applicant's own list shows row 0 approved, and its details the reply. */
    private static void assertApprovedWithReply(Activity own, Class<? extends Activity> detailsScreen, String reply) {
        assertEquals("Approved", text(own, R.id.cardListEvent, 0, R.id._detailthree));
        list(own, R.id.cardListEvent).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id._box).performClick();
        Activity details = open(detailsScreen, shadowOf(own).getNextStartedActivity());
        assertEquals("Approved", ((TextView) details.findViewById(R.id.status)).getText().toString());
        assertEquals(reply, ((TextView) details.findViewById(R.id._detailthree)).getText().toString());
    }

    @Test
    public void staffLeaveApprovedWithReplyIsWhatTheStaffMemberSees() {
        AdminSideStaffLeaves requests = open(AdminSideStaffLeaves.class, null);
        assertEquals(3, list(requests, R.id.cardList).getAdapter().getItemCount());
        assertEquals("Anna Joseph", text(requests, R.id.cardList, 0, R.id.detailone));
        assertEquals("Personal work", text(requests, R.id.cardList, 0, R.id.detailthree));
        approveFirst(requests, AdminSideStaffLeaveApproval.class, "Approved, hand over your classes");
        assertEquals("Approved", text(open(AdminSideStaffLeaves.class, null), R.id.cardList, 0, R.id.detailfour));

        // staff1 opens their leave screen as StaffHome starts it
        StaffSideLeaveApply own = open(StaffSideLeaveApply.class,
                new Intent(RuntimeEnvironment.getApplication(), StaffSideLeaveApply.class).putExtra("userid", "2"));
        assertEquals("Personal work", text(own, R.id.cardListEvent, 0, R.id._detailtwo));
        assertApprovedWithReply(own, StaffLeaveDetails.class, "Approved, hand over your classes");
    }

    @Test
    public void studentLeaveApprovedWithReplyIsWhatTheStudentSees() {
        AdminSideStudentLeaves requests = open(AdminSideStudentLeaves.class, null);
        assertEquals(3, list(requests, R.id.cardList).getAdapter().getItemCount());
        assertEquals("Rahul K", text(requests, R.id.cardList, 0, R.id.detailone));
        assertEquals("Family function", text(requests, R.id.cardList, 0, R.id.detailthree));
        approveFirst(requests, AdminSideStudentLeaveApproval.class, "Granted, attend the function");
        assertEquals("Approved", text(open(AdminSideStudentLeaves.class, null), R.id.cardList, 0, R.id.detailfour));

        // student1 opens their leave screen as StudentHome starts it
        StudentSideLeave own = open(StudentSideLeave.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentSideLeave.class).putExtra("userid", "4"));
        assertEquals("Family function", text(own, R.id.cardListEvent, 0, R.id._detailtwo));
        assertApprovedWithReply(own, StudentLeaveDetails.class, "Granted, attend the function");
    }
}
