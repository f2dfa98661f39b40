/*
 * Binds each student row of the register to a card showing a photo, name, admission number, phone
 * and a checkbox. The ids of checked students are kept in absetstudentsid as a comma-prefixed list
 * such as ",12,15". That list is written to default SharedPreferences under "absentstudents" on
 * every change, and StaffSideAttendance reads it there when saving.
 */
package com.lanvenia.www.carmelcollege;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class StaffSideAttendanceAdapter extends RecyclerView.Adapter<StaffSideAttendanceAdapter.StaffSideAttendanceViewHolder> {
    private List<sprtClassattendance> attendancelist;
    /**
     * Each adapter instance starts with an empty list, and every id is appended after a leading
     * comma.
     */
    private String absetstudentsid = "";

    public StaffSideAttendanceAdapter(List<sprtClassattendance> attendancelist) {
        this.attendancelist = attendancelist;
    }

    @Override
    public int getItemCount() {
        return attendancelist.size();
    }

    @Override
    public StaffSideAttendanceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.attendance_list_item, viewGroup, false);
        return new StaffSideAttendanceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final StaffSideAttendanceViewHolder holder, int i) {
        final sprtClassattendance attendance = attendancelist.get(i);
        // The stored photo path is appended to the service host, and Picasso loads it into the
        // thumbnail asynchronously.
        Picasso.with(holder._imgThumbnail.getContext()).load("http://college.example/"+ attendance.studentProfilepic).into(holder._imgThumbnail);
        //name
        holder._name.setText(attendance.studentName);
        //admission number
        holder._details.setText(attendance.studentAdmissionNumber);
        //phone
        holder._phone.setText(attendance.studentPhoneNumber);
        //checkbox
        holder._checkStatus.setOnCheckedChangeListener(null);
        if (attendance.status.equals("true")){
        holder._checkStatus.setChecked(true);
        // Rows arriving with status "true" start checked. Binding repeats on scroll, so the
        // comma-padded test adds an id only once; for example, ",12," is found in ",12,15,".
        if (!(absetstudentsid+",").contains(","+attendance.studentId+","))
        absetstudentsid=absetstudentsid+","+attendance.studentId;
        Sharedvarible("absentstudents",absetstudentsid,holder._checkStatus.getContext());
         }else{holder._checkStatus.setChecked(false);}
         //click listener
        holder._checkStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // By the time onClick runs, isChecked already reflects the tap. Writing status back to
            // the model keeps the box right when the row is rebound.
            if(holder._checkStatus.isChecked()){
                absetstudentsid=absetstudentsid+","+ attendance.studentId;
                Sharedvarible("absentstudents",absetstudentsid,v.getContext());
                attendance.status="true";
            }else {
                // remove whole ids only, so that e.g. "1" does not cut into "12"
                String[] ids = absetstudentsid.split(",", -1);
                StringBuilder remaining = new StringBuilder();
                for (int k = 0; k < ids.length; k++) {
                    if (ids[k].equals(attendance.studentId)) continue;
                    if (remaining.length() > 0 || k > 0) remaining.append(",");
                    remaining.append(ids[k]);
                }
                absetstudentsid=remaining.toString();
                Sharedvarible("absentstudents",absetstudentsid,v.getContext());
                attendance.status="false";
            }

            }
        });
    }
    //method for shared varibles
    public void Sharedvarible(String key, String value, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static class StaffSideAttendanceViewHolder extends RecyclerView.ViewHolder {
        protected TextView _name;
        protected TextView _details;
        protected TextView _phone;
        protected ImageView _imgThumbnail;
        protected CheckBox _checkStatus;

        public StaffSideAttendanceViewHolder(View v) {
            super(v);
            _name =  (TextView) v.findViewById(R.id._name);
            _details = (TextView)  v.findViewById(R.id._details);
            _phone = (TextView) v.findViewById(R.id._phone);
            _imgThumbnail = (ImageView)v.findViewById(R.id.list_image);
            _checkStatus=(CheckBox)v.findViewById(R.id.checkstatus);
        }
    }
}
