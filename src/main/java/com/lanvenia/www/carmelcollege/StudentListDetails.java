/*
 * Shows one student's profile, built only from the launching Intent's extras, and links to that
 * student's other screens. The logged-in viewer's id and type come from default SharedPreferences.
 * The student's id comes from the extra "userId". Each text field sits in its own row layout, and
 * a row is hidden when its value is missing. Every button forwards the student's id, and some also
 * forward the viewer's id and type, so each target screen knows both who is looking and whom they
 * are looking at.
 */
package com.lanvenia.www.carmelcollege;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class StudentListDetails extends AppCompatActivity {
    /**
     * Identify the viewer, not the student shown; they are read from default preferences and fall
     * back to an empty string when unset.
     */
    String _usrId, _usertype;
    /**
     * Kept as a field because the click listeners read it long after onCreate returns. The Intent
     * must carry extras, since onCreate dereferences this without a null check.
     */
    Bundle extras;
    ImageView _img;
    Button _btn, _btn_attendance, _btn_remark, _btn_personal_comments,_btn_examresult,_btn_notification,_btn_iternals;

    List<sprtComments> AdapterList = new ArrayList<sprtComments>();

    RecyclerView recList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_list_details);

        getSupportActionBar().setElevation(0);
        // The title is built from the "name" extra by string concatenation, so a missing name
        // produces the text "null's Details".
        setTitle(getIntent().getStringExtra("name") + "'s" + " Details");

        extras = getIntent().getExtras();

        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        _usrId = shared.getString("userid", "");
        _usertype = shared.getString("usertype", "");

        _img = (ImageView) findViewById(R.id.user_profile_photo);
        // Picasso fetches the image in the background and sets it on the view when it arrives, so
        // the photo may appear after the rest of the screen.
        Picasso.with(this).load(extras.getString("profilePic")).into(_img);

        TextView _name = (TextView) findViewById(R.id.name);
        String myName = extras.getString("name");
        _name.setText(myName);

        String myEmail = extras.getString("email");
        // A value is shown only if it is non-null, non-empty and not the literal text "null".
        // Otherwise its whole row layout is set to GONE, so no empty label is left behind. The
        // same three-part guard repeats for every field below.
        if (myEmail != null && myEmail.length() > 0 && !myEmail.equals("null")) {
            TextView _email = (TextView) findViewById(R.id.email);
            _email.setText(myEmail);
        } else {
            LinearLayout _emaill = (LinearLayout) findViewById(R.id.emaillayout);
            _emaill.setVisibility(View.GONE);
        }

        String admno = extras.getString("admissionNumber");
        if (admno != null && admno.length() > 0 && !admno.equals("null")) {
            TextView _admissionnumber = (TextView) findViewById(R.id.admissionnumber);
            _admissionnumber.setText(admno);
        } else {
            LinearLayout _lo = (LinearLayout) findViewById(R.id.admissionnumberlayout);
            _lo.setVisibility(View.GONE);
        }

        String dob = extras.getString("dob");
        if (dob != null && dob.length() > 0 && !dob.equals("null")) {
            TextView _dob = (TextView) findViewById(R.id.dob);
            _dob.setText(dob);
        } else {
            LinearLayout _lo = (LinearLayout) findViewById(R.id.doblayout);
            _lo.setVisibility(View.GONE);
        }

        String gender = extras.getString("gender");
        if (gender != null && gender.length() > 0 && !gender.equals("null")) {
            TextView _gender = (TextView) findViewById(R.id.gender);
            _gender.setText(gender);
        } else {
            LinearLayout _lo = (LinearLayout) findViewById(R.id.genderlayout);
            _lo.setVisibility(View.GONE);
        }

        String className = extras.getString("className");
        if (className != null && className.length() > 0 && !className.equals("null")) {
            TextView _class = (TextView) findViewById(R.id.classdivision);
            // Only className decides whether the row is visible. Division is appended unchecked,
            // so class "A" with no division extra shows "A-null".
            _class.setText(className + "-" + extras.getString("division"));
        } else {
            LinearLayout _lo = (LinearLayout) findViewById(R.id.classlayout);
            _lo.setVisibility(View.GONE);
        }

        String phone = extras.getString("phoneNumber");
        if (phone != null && phone.length() > 0 && !phone.equals("null")) {
            TextView _phone = (TextView) findViewById(R.id.phone);
            _phone.setText(phone);
        } else {
            LinearLayout _lo = (LinearLayout) findViewById(R.id.phonelayout);
            _lo.setVisibility(View.GONE);
        }

        String father = extras.getString("fatherName");
        if (father != null && father.length() > 0 && !father.equals("null")) {
            TextView _father = (TextView) findViewById(R.id.father);
            _father.setText(father);
        } else {
            LinearLayout _lo = (LinearLayout) findViewById(R.id.fatherlayout);
            _lo.setVisibility(View.GONE);
        }

        String mother = extras.getString("motherName");
        if (mother != null && mother.length() > 0 && !mother.equals("null")) {
            TextView _mother = (TextView) findViewById(R.id.mother);
            _mother.setText(mother);
        } else {
            LinearLayout _lo = (LinearLayout) findViewById(R.id.motherlayout);
            _lo.setVisibility(View.GONE);
        }

        String address = extras.getString("address");
        if (address != null && address.length() > 0 && !address.equals("null")) {
            TextView _address = (TextView) findViewById(R.id.address);
            _address.setText(address);
        } else {
            LinearLayout _lo = (LinearLayout) findViewById(R.id.addresslayout);
            _lo.setVisibility(View.GONE);
        }


        _btn = (Button) findViewById(R.id._btn_call);
        _btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without CALL_PHONE permission it falls back to ACTION_DIAL, which opens the
                // dialer with the number filled in and needs no permission. With permission,
                // ACTION_CALL places the call directly. In both branches the number is checked
                // only for null and empty.
                if (ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    if (extras.getString("phoneNumber") != null && extras.getString("phoneNumber").length() > 0) {
                        view.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + extras.getString("phoneNumber"))));
                    } else {
                        Toast.makeText(view.getContext(), "No number available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (extras.getString("phoneNumber") != null && extras.getString("phoneNumber").length()>0) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + extras.getString("phoneNumber")));
                        view.getContext().startActivity(callIntent);
                    }else{
                        Toast.makeText(view.getContext(), "No number available", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        _btn_remark = (Button) findViewById(R.id._Btn_Stud_Remarks);
        _btn_remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remarks need both sides: the viewer's id and type, and the student's id, which
                // defaults to an empty string when the extra is missing.
                Intent i = new Intent(StudentListDetails.this, NewRemark.class);
                i.putExtra("userid", _usrId);
                i.putExtra("studentid", extras.getString("userId", ""));
                i.putExtra("usertype", _usertype);
                startActivity(i);
            }
        });

        _btn_examresult=(Button)findViewById(R.id._Btn_Stud_Exam);
        _btn_examresult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The student's id is read from the extra "userId" and forwarded under the
                // lower-case key "userid", because that is the key the target screens read.
                Intent i= new Intent(StudentListDetails.this,Exams.class);
                i.putExtra("userid",extras.getString("userId"));
                startActivity(i);
            }
        });

        _btn_attendance = (Button) findViewById(R.id._Btn_Stud_Attendance);
        _btn_attendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends only the student's id, with the same key change as the exam button.
                Intent i=new Intent(StudentListDetails.this,CollegeAttendance.class);
                i.putExtra("userid",extras.getString("userId"));
                startActivity(i);
            }
        });

        _btn_iternals=(Button)findViewById(R.id._Btn_Stud_Internals);
        _btn_iternals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the exam and attendance buttons, this passes only the student's id.
                Intent i = new Intent(StudentListDetails.this, MyStudentInternals.class);
                i.putExtra("userid", extras.getString("userId"));
                startActivity(i);
            }
        });


        _btn_personal_comments = (Button) findViewById(R.id._Btn_Stud_Comments);
        _btn_personal_comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Comments get the same ids as remarks, plus the student's name for display on the
                // target screen.
                Intent i = new Intent(StudentListDetails.this, Comments.class);
                i.putExtra("userid", _usrId);
                i.putExtra("studentid", extras.getString("userId", ""));
                i.putExtra("usertype", _usertype);
                i.putExtra("name", extras.getString("name"));
                startActivity(i);
            }
        });

    }

    /**
     * Adds nothing beyond the superclass; the screen is fully built once in onCreate and never
     * refreshed.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
