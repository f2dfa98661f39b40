/*
 * Shows one leave request passed in through Intent extras: the date range, the reason, the
 * approval status with a matching colour and face icon, and the staff reply if there is one.
 * Nothing is fetched; every value comes from the launching intent.
 */
package com.lanvenia.www.carmelcollege;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class StudentLeaveDetails extends AppCompatActivity {


    TextView _detailone;
    TextView _detailtwo;
    TextView _detailthree;
    ImageView _smiley;
    TextView _status;
    RelativeLayout _staffmessage;


    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_leave_details);
        getSupportActionBar().setElevation(0);

        _detailone = (TextView) findViewById(R.id._detailone);
        _detailtwo = (TextView) findViewById(R.id._detailtwo);
        _detailthree = (TextView) findViewById(R.id._detailthree);
        _smiley = (ImageView) findViewById(R.id.smiley);
        _status = (TextView) findViewById(R.id.status);
        _staffmessage = (RelativeLayout) findViewById(R.id.staffreplaysection);

        extras = getIntent().getExtras();

        // substring(0,10) keeps the first ten characters, so a timestamp like
        // "YYYY-MM-DDThh:mm:ss" becomes "YYYY-MM-DD". A missing extra, or a string shorter than
        // ten characters, throws.
        _detailone.setText("From " + extras.getString("fromdate").substring(0,10) + " To " + extras.getString("todate").substring(0,10));
        _detailtwo.setText(extras.getString("reason"));

        // Only the exact string "false" means pending or rejected; any other value is shown as
        // approved.
        if(extras.getString("status").equals("false")){
            _status.setText("Pending / Rejected");
            _status.setTextColor(getResources().getColor(R.color.colorDarkOrange));
            _smiley.setImageResource(R.drawable.ic_mood_bad_darkorange_50dp);
        }else{
            _status.setText("Approved");
            _status.setTextColor(getResources().getColor(R.color.colorDarkGreen));
            _smiley.setImageResource(R.drawable.ic_mood_darkgreen_50dp);
        }

        // An empty value or the literal "null" hides the whole reply section. A missing extra
        // throws NullPointerException here.
        if(extras.getString("staffmessage").isEmpty() || extras.getString("staffmessage").equals("null")) {
            _staffmessage.setVisibility(View.GONE);
        }else{
            _detailthree.setText(extras.getString("staffmessage"));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
}
