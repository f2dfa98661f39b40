/*
 * Lists student cards showing name, phone, photo and a details line, with two actions per card.
 * The details line depends on the stored "usertype" preference: "management" sees class and
 * division, and everyone else sees the address. The call button phones the student, and tapping
 * the card opens StudentListDetails with the student's fields copied into Intent extras. Each bind
 * reads the preference again and attaches new click listeners, which replace those set when the
 * row was last bound.
 */
package com.lanvenia.www.carmelcollege;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.List;

public class StudentListAdapter extends RecyclerView.Adapter<StudentListAdapter.StudentListViewHolder> {


    private List<sprtStudent> StudentList;

    public StudentListAdapter(List<sprtStudent> StudentList) {
        this.StudentList = StudentList;
    }

    @Override
    public int getItemCount() {
        return StudentList.size();
    }

    @Override
    public StudentListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.staff_list_card, viewGroup, false);
        return new StudentListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(StudentListViewHolder holder, int position) {
        final sprtStudent studentlst = StudentList.get(position);

        // Read on every bind. The empty-string default falls through to the address branch.
        String _userType = PreferenceManager.getDefaultSharedPreferences(holder.__name.getContext()).getString("usertype", "");

        holder.__name.setText(studentlst.name);
        holder._phone.setText(studentlst.phoneNumber);

        if(_userType.equals("management")){
            // For example, admission number "A101", class "5" and division "B" produce "A101 |
            // 5-B".
            holder._details.setText(studentlst.admissionNumber + " | " + studentlst.className + "-" + studentlst.division);
        }else{
            holder._details.setText(studentlst.admissionNumber + " | " + studentlst.address);
        }

        Picasso.with(holder._thumbnail.getContext()).load("http://schoolportal.example/"+studentlst.profilePic).into(holder._thumbnail);

        holder._callButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Without CALL_PHONE permission, ACTION_DIAL opens the dialer with the number
                // filled in, and the user must press call. With the permission, ACTION_CALL starts
                // the call directly. The permission is only checked here, never requested.
                if (ContextCompat.checkSelfPermission(v.getContext(), Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {

                    // An empty number shows a toast instead of launching an intent with a bare
                    // "tel:" URI. A null number throws.
                    if(studentlst.phoneNumber.length() > 0){
                        v.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + studentlst.phoneNumber)));
                    }else{
                        Toast.makeText(v.getContext(), "No number available", Toast.LENGTH_SHORT).show();
                    }
                }else{

                    if(studentlst.phoneNumber.length() > 0){
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:"+studentlst.phoneNumber));
                        v.getContext().startActivity(callIntent);
                    }
                    else {
                        Toast.makeText(v.getContext(), "No number available", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        /*IF ITEM IS CLICKED*/
        holder._ListItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                Intent intent = new Intent(v.getContext(),StudentListDetails.class);

                // Builds the full image URL here, so the details screen receives a ready-to-load
                // address rather than a relative path.
                intent.putExtra("profilePic","http://schoolportal.example/" + studentlst.profilePic);
                intent.putExtra("name",studentlst.name);
                intent.putExtra("admissionNumber",studentlst.admissionNumber);
                intent.putExtra("address",studentlst.address);
                intent.putExtra("age",studentlst.age);
                intent.putExtra("userType",studentlst.userType);
                intent.putExtra("classId",studentlst.classId);
                intent.putExtra("className",studentlst.className);
                intent.putExtra("division",studentlst.division);
                intent.putExtra("dob",studentlst.dob);
                intent.putExtra("email",studentlst.email);
                intent.putExtra("fatherName",studentlst.fatherName);
                intent.putExtra("motherName",studentlst.motherName);
                intent.putExtra("gender",studentlst.gender);
                intent.putExtra("phoneNumber",studentlst.phoneNumber);
                intent.putExtra("userId",studentlst.userId);


                v.getContext().startActivity(intent);
            }
        });


    }


    public static class StudentListViewHolder extends RecyclerView.ViewHolder {

        protected TextView __name;
        protected TextView _details;
        protected TextView _phone;
        protected ImageButton _callButton;
        protected ImageView _thumbnail;
        protected RelativeLayout _ListItem;


        /**
         * Finds the card's views once per inflated row. _ListItem is the container that takes the
         * whole-card click.
         */
        public StudentListViewHolder(View v) {
            super(v);
            __name = (TextView)  v.findViewById(R.id._name);
            _details = (TextView)  v.findViewById(R.id._details);
            _phone = (TextView)  v.findViewById(R.id._phone);
            _callButton = (ImageButton) v.findViewById(R.id.call);
            _thumbnail = (ImageView) v.findViewById(R.id.list_image);
            _ListItem = (RelativeLayout) v.findViewById(R.id._box);

        }
    }

}
