/*
 * Shows staff leave records as cards with a date range, reason, approval status and a background
 * tint, and opens StaffLeaveDetails when a card is tapped. onBindViewHolder reads the sprtLeave at
 * each position. It derives the status text, colour and icon from the status string and the tint
 * from warningColor. The click listener it sets passes the record's fields to the details screen
 * as intent extras.
 */
package com.lanvenia.www.carmelcollege;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class StaffSideStaffLeaveAdapter extends RecyclerView.Adapter<StaffSideStaffLeaveAdapter.StudentSideLeaveViewHolder> {

    /**
     * The caller's list is held as given, not copied.
     */
    private List<sprtLeave> LeaveList;

    public StaffSideStaffLeaveAdapter(List<sprtLeave> LeaveList) {
        this.LeaveList = LeaveList;
    }

    @Override
    public int getItemCount() {
        return LeaveList.size();
    }

    @Override
    public StudentSideLeaveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.student_side_leave_card, parent, false);

        return new StudentSideLeaveViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(StudentSideLeaveViewHolder holder, final int position) {

        final sprtLeave Leave = LeaveList.get(position);

        // Keeps only the first ten characters of each date, so a value like "yyyy-MM-ddTHH:mm:ss"
        // shows as "yyyy-MM-dd"; a shorter string throws StringIndexOutOfBoundsException.
        holder._detailone.setText("From " + Leave.fromdate.substring(0, 10) +  " To " + Leave.todate.substring(0, 10));
        holder._detailtwo.setText(Leave.reason);

        // Only the exact text "false" counts as pending; any other value, including "False" or
        // "null", shows as Approved.
        if(Leave.status.equals("false")){
            holder._detailthree.setText("Pending / Rejected");
            holder._detailthree.setTextColor(holder._detailthree.getResources().getColor(R.color.colorDarkOrange));
            holder._smiley.setImageResource(R.drawable.ic_mood_bad_darkorange_50dp);
        } else {
            holder._detailthree.setText("Approved");
            holder._detailthree.setTextColor(holder._detailthree.getResources().getColor(R.color.colorDarkGreen));
            holder._smiley.setImageResource(R.drawable.ic_mood_darkgreen_50dp);
        }


            // Each bind replaces the listener on the reused card, so a tap always opens the record
            // now bound to it.
            holder._box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent i = new Intent(v.getContext(),StaffLeaveDetails.class);
                        i.putExtra("userid", Leave.userId);
                        // The extras carry the full date strings, not the ten-character form shown
                        // on the card.
                        i.putExtra("fromdate", Leave.fromdate);
                        i.putExtra("todate", Leave.todate);
                        i.putExtra("reason", Leave.reason);
                        i.putExtra("staffmessage", Leave.staffMessage);
                        i.putExtra("status", Leave.status);
                        v.getContext().startActivity(i);
                    }
            });


        // Reset first because holders are reused; without it, a recycled card would keep the
        // previous record's tint, and values other than "orange" or "red" leave it transparent.
        holder._box.setBackgroundColor(Color.TRANSPARENT);
        if(Leave.warningColor.equals("orange")){
            holder._box.setBackgroundColor(holder._detailthree.getResources().getColor(R.color.colorLightYellow));
        }

        if(Leave.warningColor.equals("red")){
            holder._box.setBackgroundColor(holder._detailthree.getResources().getColor(R.color.colorLightOrange));
        }
    }

    /**
     * Holds the card's views once so each bind only sets their contents.
     */
    public static class StudentSideLeaveViewHolder extends RecyclerView.ViewHolder {

        protected TextView _detailone, _detailtwo, _detailthree;
        protected ImageView _smiley;
        protected RelativeLayout _box;


        public StudentSideLeaveViewHolder(View v) {
            super(v);
            _detailone = (TextView) v.findViewById(R.id._detailone);
            _detailtwo = (TextView) v.findViewById(R.id._detailtwo);
            _detailthree = (TextView) v.findViewById(R.id._detailthree);
            _smiley = (ImageView) v.findViewById(R.id.list_image);
            _box = (RelativeLayout) v.findViewById(R.id._box);
        }
    }
}
