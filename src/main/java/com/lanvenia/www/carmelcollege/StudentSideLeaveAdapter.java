/*
 * Shows each sprtLeave as a card with its date range, reason and approval status, and opens
 * StudentLeaveDetails when the card is tapped. onBindViewHolder cuts fromdate and todate to their
 * first 10 characters, so each must be at least 10 characters long. The card's background is reset
 * and then tinted according to warningColor. The status text, its colour and the icon are chosen
 * from the status string.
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

public class StudentSideLeaveAdapter extends RecyclerView.Adapter<StudentSideLeaveAdapter.StudentSideLeaveViewHolder> {

    //create list
    private List<sprtLeave> LeaveList;

    //constructor to initialize list
    public StudentSideLeaveAdapter(List<sprtLeave> LeaveList) {
        this.LeaveList = LeaveList;
    }

    //to display the size of the list
    @Override
    public int getItemCount() {
        return LeaveList.size();
    }

    //to create a new view object
    @Override
    public StudentSideLeaveViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.student_side_leave_card, viewGroup, false);
        return new StudentSideLeaveViewHolder(v);
    }

    //called to bind data
    @Override
    public void onBindViewHolder(StudentSideLeaveViewHolder holder, int position) {

        //get data on the relative position
        final sprtLeave leave = LeaveList.get(position);

        //set the text from the list
        holder._detailone.setText("From "+leave.fromdate.substring(0, 10)+" To "+leave.todate.substring(0, 10));
        // Only the exact string "false" counts as pending or rejected; any other value, such as
        // "true" or "False", is shown as Approved.
        holder._detailtwo.setText(leave.reason);

        if (leave.status.equals("false")) {

            holder._detailthree.setText("Pending / Rejected");
            holder._detailthree.setTextColor(holder._detailthree.getResources()
                    .getColor(R.color.colorDarkOrange));
            holder._smiley.setImageResource(R.drawable.ic_mood_bad_darkorange_50dp);
        }
        else {

            holder._detailthree.setText("Approved");
            holder._detailthree.setTextColor(holder._detailthree.getResources()
                    .getColor(R.color.colorDarkGreen));
            holder._smiley.setImageResource(R.drawable.ic_mood_darkgreen_50dp);
        }

        // The listener is set on every bind, so a recycled card opens the leave now at its
        // position rather than the one bound to it before.
        holder._box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(v.getContext(), StudentLeaveDetails.class);
                // Passes the full date strings, not the 10-character prefixes shown on the card.
                i.putExtra("userid", leave.userId);
                i.putExtra("fromdate", leave.fromdate);
                i.putExtra("todate", leave.todate);
                i.putExtra("reason", leave.reason);
                i.putExtra("staffmessage", leave.staffMessage);
                i.putExtra("status", leave.status);
                v.getContext().startActivity(i);

            }
        });

        //a recycled card drops an earlier leave's warning colour
        holder._box.setBackgroundColor(Color.TRANSPARENT);

        // Only "orange" and "red" tint the card; any other value leaves the transparent background
        // set just above.
        if (leave.warningColor.equals("orange")){

            holder._box.setBackgroundColor(holder._detailthree.getResources()
                    .getColor(R.color.colorLightYellow));

        }

        if (leave.warningColor.equals("red")){

            holder._box.setBackgroundColor(holder._detailthree.getResources()
                    .getColor(R.color.colorLightOrange));

        }

    }

    public static class StudentSideLeaveViewHolder extends RecyclerView.ViewHolder {
        //data binding for the leave card


        protected RelativeLayout _box;
        protected TextView _detailone;
        protected TextView _detailtwo;
        protected TextView _detailthree;
        protected ImageView _smiley;

        /**
         * Looks the card's views up once, so rebinding a recycled card doesn't search its layout
         * again.
         */
        public StudentSideLeaveViewHolder(View v) {
            super(v);
            _detailone = (TextView)   v.findViewById(R.id._detailone);
            _detailtwo = (TextView)   v.findViewById(R.id._detailtwo);
            _detailthree = (TextView)   v.findViewById(R.id._detailthree);
            _smiley = (ImageView)   v.findViewById(R.id.list_image);
            _box = (RelativeLayout) v.findViewById(R.id._box);
        }
    }
}
