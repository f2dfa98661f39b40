/*
 * Displays attendance records in a RecyclerView, one row per record, with the day, month and year
 * and a morning and an evening status line. The owning screen passes the list to the constructor.
 * RecyclerView then calls getItemCount to size the list, onCreateViewHolder to inflate rows, and
 * onBindViewHolder to fill each recycled row from the record at its position.
 */
package com.lanvenia.www.carmelcollege;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class StudentAttendanceAdapter extends RecyclerView.Adapter<StudentAttendanceAdapter.StudentAttendanceAdapterViewHolder>  {

    /**
     * Holds the caller's list by reference, so the adapter sees any later changes the caller makes
     * to it.
     */
    private List<sprtStudentAttendance> AttendanceList;

    public StudentAttendanceAdapter(List<sprtStudentAttendance> AttendanceList) {
        this.AttendanceList = AttendanceList;
    }

    @Override
    public int getItemCount() {
        return AttendanceList.size();
    }

    @Override
    public StudentAttendanceAdapterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.student_side_attendance_iteam, viewGroup, false);
        return new StudentAttendanceAdapterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(StudentAttendanceAdapterViewHolder holder, int position) {
        final sprtStudentAttendance atnlst = AttendanceList.get(position);
        holder._date.setText(atnlst.day);
        // The comma is added here, so the month view shows text such as "March,".
        holder._month.setText(atnlst.month+",");
        holder._year.setText(atnlst.year);
        // The flags arrive as strings. Only the exact text "false" shows Present in green; any
        // other value, such as "true" or "null", shows Absent in red. A null field throws here.
        if(atnlst.morning.equals("false")){
            holder._am.setText("Morning : Present");
            holder._am.setTextColor(holder._am.getResources().getColor(R.color.colorDarkGreen));
        }else{
            holder._am.setText("Morning : Absent");
            holder._am.setTextColor(holder._am.getResources().getColor(R.color.colorDarkRed));
        }

        if(atnlst.afternoon.equals("false")){
            holder._pm.setText("Evening : Present");
            // The colour is read through _am's resources, which belong to the same row and context
            // as _pm.
            holder._pm.setTextColor(holder._am.getResources().getColor(R.color.colorDarkGreen));
        }else{
            holder._pm.setText("Evening : Absent");
            holder._pm.setTextColor(holder._am.getResources().getColor(R.color.colorDarkRed));
        }
    }

    public static class StudentAttendanceAdapterViewHolder extends RecyclerView.ViewHolder {

        protected TextView _date;
        protected TextView _month;
        protected TextView _year;
        protected TextView _am;
        protected TextView _pm;

        /**
         * Looks up the five text views once per inflated row, so binding does not repeat
         * findViewById.
         */
        public StudentAttendanceAdapterViewHolder(View v) {
            super(v);
            _date = (TextView)  v.findViewById(R.id.date);
            _month = (TextView)  v.findViewById(R.id.month);
            _year = (TextView)  v.findViewById(R.id.year);
            _am = (TextView)  v.findViewById(R.id.am);
            _pm = (TextView)  v.findViewById(R.id.pm);
        }
    }

}
