/*
 * Binds a list of sprtMyInternalCalc records to RecyclerView rows that show one subject's internal
 * scores. onCreateViewHolder inflates stud_internal_list_iteam, StudInternalViewHolder looks up
 * the row's six TextViews once, and onBindViewHolder copies the record at the given position into
 * them. The adapter keeps the caller's list by reference, so getItemCount reports whatever that
 * list holds when the RecyclerView asks.
 */
package com.lanvenia.www.carmelcollege;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class StudentSideInternalAdapter extends RecyclerView.Adapter<StudentSideInternalAdapter.StudInternalViewHolder> {

    /**
     * Static, so one value is shared by every instance of this adapter; each bind overwrites it,
     * leaving the subject id of whichever row was bound last.
     */
    private static String subid;

    //create list
    private List<sprtMyInternalCalc> Internals;

    //constructor to initialize list
    public StudentSideInternalAdapter(List<sprtMyInternalCalc> Internals) {
        this.Internals = Internals;
    }

    //to display the size of the list
    @Override
    public int getItemCount() {
        return Internals.size();
    }

    //to create a new view object
    @Override
    public StudInternalViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.stud_internal_list_iteam, viewGroup, false);
        return new StudInternalViewHolder(v);
    }

    //called to bind data
    @Override
    public void onBindViewHolder( StudInternalViewHolder holder, int position) {

        final sprtMyInternalCalc ic = Internals.get(position);
        subid = ic.subjectId;

        //get data on the relative position
        sprtMyInternalCalc sp = Internals.get(position);

        //set the text from the list
        holder._txt_subjectname.setText(sp.subjectName);
        holder._txt_first_internal.setText(sp.firstinternal);
        holder._txt_second_internal.setText(sp.secondinternal);
        holder._txt_assignment.setText(sp.assignment);
        holder._txt_attendance.setText(sp.attendance);
        // Only the total gets a label; string concatenation prints "null" if total is null, while
        // the other fields go in as they are.
        holder._txt_total.setText("Total Internal Score : " + sp.total);

    }

    public static class StudInternalViewHolder extends RecyclerView.ViewHolder {
        //data binding for the internal score list item
        protected TextView _txt_assignment;
        protected TextView _txt_attendance;
        protected TextView _txt_first_internal;
        protected TextView _txt_second_internal;
        protected TextView _txt_subjectname;
        protected TextView _txt_total;


        /**
         * Looks the views up once per inflated row, so a recycled row is rebound without searching
         * its layout again.
         */
        public StudInternalViewHolder(View v) {
            super(v);
            _txt_assignment = (TextView) v.findViewById(R.id._txt_assignment_score);
            _txt_attendance = (TextView) v.findViewById(R.id._txt_attendance_score);
            _txt_first_internal = (TextView) v.findViewById(R.id._txt_first_internal_score);
            _txt_second_internal = (TextView) v.findViewById(R.id._txt_second_internal_score);
            _txt_subjectname = (TextView) v.findViewById(R.id.subjectName);
            _txt_total = (TextView) v.findViewById(R.id._txt_total_internal_score);
        }
    }
}
