/*
 * Binds each sprtmystudentLeave entry to a card showing the name, date range, request text and
 * status, with a profile picture loaded by Picasso. The background is tinted by the entry's
 * warning color. Tapping a card opens AdminSideStaffLeaveApproval with the entry's fields as
 * string extras, which that screen reads back by the same keys. Cards are recycled by
 * RecyclerView, so every bind sets each view again from the current entry.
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

public class AdminSideStaffLeavesAdapter extends RecyclerView.Adapter<AdminSideStaffLeavesAdapter.Studentlistviewholder> {

    /**
     * Stores the list reference it is given, so it sees the same entries the caller filled.
     */
    private List<sprtmystudentLeave> LeaveList;

    public AdminSideStaffLeavesAdapter(List<sprtmystudentLeave> LeaveList){
        this.LeaveList = LeaveList;
    }

    @Override
    public int getItemCount() {
        return LeaveList.size();
    }

    @Override
    public Studentlistviewholder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.staff_side_leave_request_card,viewGroup,false);
        return new Studentlistviewholder(v);
    }

    @Override
    public void onBindViewHolder(final Studentlistviewholder holder, int i) {

        final sprtmystudentLeave lvlst = LeaveList.get(i);
        holder._detailone.setText(lvlst.studentname);
        // Keeps the first ten characters of each date string; a date shorter than ten characters
        // makes substring throw.
        holder._detailtwo.setText("From "+ lvlst.fromdate.substring(0,10) +" To "+ lvlst.todate.substring(0,10));
        holder._detailthree.setText(lvlst.message);

        // Only the exact text "false" shows as pending or rejected; any other value, including an
        // empty string, shows as approved.
        if (lvlst.isactive.equals("false")){
            holder._detailfour.setText("Pending / Rejected");
            // Any view in the card can supply resources; the third detail view is used for this
            // and for the background colors below.
            holder._detailfour.setTextColor(holder._detailthree.getResources().getColor(R.color.colorDarkOrange));
        }else {
            holder._detailfour.setText("Approved");
            holder._detailfour.setTextColor(holder._detailthree.getResources().getColor(R.color.colorDarkGreen));
        }

        // profilepic is appended to the host, so it must start with a path such as "/..." for the
        // URL to be well formed.
        Picasso.with(holder._thubnail.getContext()).load("http://leaveportal.example"+ lvlst.profilepic).into(holder._thubnail);

        holder._box.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), AdminSideStaffLeaveApproval.class);

                        intent.putExtra("studentid", lvlst.StudentId);
                        intent.putExtra("studentname", lvlst.studentname);
                        intent.putExtra("staffmessage", lvlst.staffmessage);
                        intent.putExtra("message", lvlst.message);
                        // Same ten-character cut as the card text, so the approval screen shows
                        // the same "From ... To ..." line.
                        intent.putExtra("date", "From "+ lvlst.fromdate.substring(0,10) +" To "+ lvlst.todate.substring(0,10));
                        // The approval screen treats "false" as pending and anything else as
                        // approved, matching the card.
                        intent.putExtra("status", lvlst.isactive);
                        intent.putExtra("leaveid", lvlst.LeaveId);
                        intent.putExtra("phone", lvlst.phonenumber);
                        v.getContext().startActivity(intent);
                    }
                }
        );

        // Reset first, because a recycled card may still carry the tint of the entry it showed
        // before; values other than "orange" and "red" stay transparent.
        holder._lbox.setBackgroundColor(Color.TRANSPARENT);
        if (lvlst.warningColor.equals("orange")){
            holder._lbox.setBackgroundColor(holder._detailthree.getResources().getColor(R.color.colorLightYellow));
        }

        // Separate ifs are fine here, since one value cannot match both "orange" and "red".
        if (lvlst.warningColor.equals("red")){
            holder._lbox.setBackgroundColor(holder._detailthree.getResources().getColor(R.color.colorLightOrange));
        }

    }

    /**
     * Looks up the card's child views once per card, so each bind only sets their contents.
     */
    public static class Studentlistviewholder extends RecyclerView.ViewHolder {

        protected  ImageView _thubnail;
        protected TextView _detailone;
        protected TextView _detailtwo;
        protected TextView _detailthree;
        protected TextView _detailfour;
        protected RelativeLayout _box;
        protected LinearLayout _lbox;

        public Studentlistviewholder(View v) {
            super(v);

            _thubnail = (ImageView)v.findViewById(R.id.list_image);
            _detailone = (TextView)v.findViewById(R.id.detailone);
            _detailtwo = (TextView)v.findViewById(R.id.detailtwo);
            _detailthree = (TextView)v.findViewById(R.id.detailthree);
            _detailfour = (TextView)v.findViewById(R.id.detailfour);
            _box = (RelativeLayout)v.findViewById(R.id._box);
            _lbox = (LinearLayout)v.findViewById(R.id.lbox);

        }

    }
}
