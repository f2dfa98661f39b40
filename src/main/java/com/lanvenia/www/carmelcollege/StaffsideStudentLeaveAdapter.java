/*
 * Shows staff the student leave requests as cards with a photo, name, grade and division, date
 * range, message and status. Tapping a card opens StaffSideLeaveApproval with that request's
 * fields. StaffSideLeaveRequests supplies the list it parses from the service. Each bind sets the
 * text, status colour, photo, click target and a warning tint for the row at that position.
 */
package com.lanvenia.www.carmelcollege;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class StaffsideStudentLeaveAdapter extends RecyclerView.Adapter<StaffsideStudentLeaveAdapter.Studentlistviewholder> {

    /**
     * The caller's list is held as given, so new rows only appear when a new adapter is built or
     * the list changes.
     */
    private List<sprtmystudentLeave> LeaveList;

    public StaffsideStudentLeaveAdapter(List<sprtmystudentLeave> LeaveList) {
        this.LeaveList = LeaveList;
    }

    @Override
    public int getItemCount() {
        return LeaveList.size();
    }

    @Override
    public Studentlistviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.staff_side_leave_request_card, parent, false);

        return new Studentlistviewholder(itemView);
    }

    @Override
    public void onBindViewHolder(Studentlistviewholder holder, final int position) {

        final sprtmystudentLeave lvlst = LeaveList.get(position);

        holder._detailone.setText(lvlst.studentname);
        // For Grade "5" and Division "A" this reads "5-A / From " plus the first ten characters of
        // each date; a date shorter than ten characters throws.
        holder._detailtwo.setText(lvlst.Grade + "-" + lvlst.Division + " / From " +  lvlst.fromdate.substring(0, 10) +  " To " + lvlst.todate.substring(0, 10));
        holder._detailthree.setText(lvlst.message);

        // Only the exact text "false" shows as pending; every other value shows as Approved.
        if(lvlst.isactive.equals("false")){
            holder._detailfour.setText("Pending / Rejected");
            // The colour is read through the resources of _detailthree, though any view in the row
            // would give the same resources.
            holder._detailfour.setTextColor(holder._detailthree.getResources().getColor(R.color.colorDarkOrange));
        } else {
            holder._detailfour.setText("Approved");
            holder._detailfour.setTextColor(holder._detailthree.getResources().getColor(R.color.colorDarkGreen));
        }


        // The stored picture path is appended to the fixed host with no separator added, so it
        // must begin with a slash.
        Picasso.with(holder._thubnail.getContext())
                .load("http://school.example"+lvlst.profilepic)
                        .into(holder._thubnail);


        holder._box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The extras pass the raw isactive value as "status" and a pre-built date text
                    // as "date", truncated the same way as on the card.
                    Intent i = new Intent(v.getContext(),StaffSideLeaveApproval.class);
                    i.putExtra("studentid", lvlst.StudentId);
                    i.putExtra("studentname", lvlst.studentname);
                    i.putExtra("staffmessage", lvlst.staffmessage);
                    i.putExtra("message", lvlst.message);
                    i.putExtra("date","From " + lvlst.fromdate.substring(0, 10) +  " To " + lvlst.todate.substring(0, 10));
                    i.putExtra("status", lvlst.isactive);
                    i.putExtra("leaveid", lvlst.LeaveId);
                    i.putExtra("phone", lvlst.phonenumber);


                    v.getContext().startActivity(i);
                }
            });

        // The tint is reset for reused rows and goes on _lbox, while the click listener sits on
        // _box; values other than "orange" or "red" stay transparent.
        holder._lbox.setBackgroundColor(Color.TRANSPARENT);
        if(lvlst.warningColor.equals("orange")){
            holder._lbox.setBackgroundColor(holder._detailthree.getResources().getColor(R.color.colorLightYellow));
        }

       if(lvlst.warningColor.equals("red")){
            holder._lbox.setBackgroundColor(holder._detailthree.getResources().getColor(R.color.colorLightOrange));
        }
    }

    /**
     * Caches the card's views so binding does not repeat findViewById.
     */
    public static class Studentlistviewholder extends RecyclerView.ViewHolder {

        protected ImageView _thubnail;
        protected TextView _detailone, _detailtwo, _detailthree, _detailfour;

        protected RelativeLayout _box;
        protected LinearLayout _lbox;


        public Studentlistviewholder(View v) {
            super(v);
            _thubnail = (ImageView) v.findViewById(R.id.list_image);
            _detailone = (TextView) v.findViewById(R.id.detailone);
            _detailtwo = (TextView) v.findViewById(R.id.detailtwo);

            _detailthree = (TextView) v.findViewById(R.id.detailthree);
            _detailfour = (TextView) v.findViewById(R.id.detailfour);

            _box = (RelativeLayout) v.findViewById(R.id._box);
            _lbox = (LinearLayout) v.findViewById(R.id.lbox);
        }
    }
}
