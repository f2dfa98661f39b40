/*
 * Shows one staff member's details, taken from the extras of the intent that started it. Picasso
 * loads the photo from the "image" extra. Each detail row is filled when its extra holds text, and
 * hidden when the extra is absent, empty or the literal text "null". The call button reads the
 * "phonenumber" extra on every click. It then either opens the dialer or places the call,
 * depending on whether CALL_PHONE has been granted.
 */
package com.lanvenia.www.carmelcollege;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

public class SatffDetailsPage extends AppCompatActivity {


    Button _btn;
    /**
     * Kept as a field because the click listener reads the phone number from it long after
     * onCreate has returned.
     */
    Bundle extras;
    ImageView _img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_satff_details_page);

        getSupportActionBar().setElevation(0);
        // Uses the raw "name" extra, so a name of "Head" gives the title "Head's Details".
        setTitle(getIntent().getStringExtra("name")+"'s Details");

        extras = getIntent().getExtras();

        _img = (ImageView) findViewById(R.id.user_profile_photo);

        // Picasso loads asynchronously, so the page can appear before the photo does.
        Picasso.with(this).load(extras.getString("image")).into(_img);

        ((TextView)findViewById(R.id.name)).setText(extras.getString("name"));

        // All seven rows use this test: a value counts only if it is non-null, non-empty and not
        // the text "null". Otherwise the whole enclosing LinearLayout row is set to GONE so it
        // takes no space.
        if(extras.getString("email")!=null && extras.getString("email").length()>0 && !extras.getString("email").equals("null"))
            ((TextView)findViewById(R.id.email)).setText(extras.getString("email"));
        else
            ((LinearLayout)findViewById(R.id.emaillayout)).setVisibility(View.GONE);

        if(extras.getString("address")!=null && extras.getString("address").length()>0 && !extras.getString("address").equals("null"))
            ((TextView)findViewById(R.id.address)).setText(extras.getString("address"));
        else
            ((LinearLayout)findViewById(R.id.addresslayout)).setVisibility(View.GONE);

        if(extras.getString("dob")!=null && extras.getString("dob").length()>0 && !extras.getString("dob").equals("null"))
            ((TextView)findViewById(R.id.dob)).setText(extras.getString("dob"));
        else
            ((LinearLayout)findViewById(R.id.doblayout)).setVisibility(View.GONE);

        if(extras.getString("qualification")!=null && extras.getString("qualification").length()>0 && !extras.getString("qualification").equals("null"))
            ((TextView)findViewById(R.id.qualification)).setText(extras.getString("qualification"));
        else
            ((LinearLayout)findViewById(R.id.qualificationlayout)).setVisibility(View.GONE);

        // Hiding the phone row leaves the call button active. The click handler repeats the same
        // test and shows a toast instead of calling.
        if(extras.getString("phonenumber")!=null && extras.getString("phonenumber").length()>0 && !extras.getString("phonenumber").equals("null"))
            ((TextView)findViewById(R.id.phone)).setText(extras.getString("phonenumber"));
        else
            ((LinearLayout)findViewById(R.id.phonelayout)).setVisibility(View.GONE);

        if(extras.getString("bloodgroup")!=null && extras.getString("bloodgroup").length()>0 && !extras.getString("bloodgroup").equals("null"))
            ((TextView)findViewById(R.id.bloodgroup)).setText(extras.getString("bloodgroup"));
        else
            ((LinearLayout)findViewById(R.id.bloodgrouplayout)).setVisibility(View.GONE);

        if(extras.getString("gender")!=null && extras.getString("gender").length()>0 && !extras.getString("gender").equals("null"))
            ((TextView)findViewById(R.id.gender)).setText(extras.getString("gender"));
        else
            ((LinearLayout)findViewById(R.id.genderlayout)).setVisibility(View.GONE);


        _btn = (Button) findViewById(R.id._btn_call);
        _btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = extras.getString("phonenumber");
                // a missing number may arrive as null or as the text "null"
                boolean hasNumber = phone!=null && phone.length()>0 && !phone.equals("null");
                // Without CALL_PHONE, ACTION_DIAL only opens the dialer with the number filled in,
                // which needs no permission. When the permission is granted, the else branch uses
                // ACTION_CALL to place the call directly.
                if (ContextCompat.checkSelfPermission(v.getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    if(hasNumber)
                        v.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone)));
                    else
                        Toast.makeText(v.getContext(),"No number available",Toast.LENGTH_SHORT).show();
                }
                else {
                    if(hasNumber) {
                        // ACTION_CALL is only reached after the permission check above has passed.
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + phone));
                        v.getContext().startActivity(callIntent);
                    }else
                        Toast.makeText(v.getContext(),"No number available",Toast.LENGTH_SHORT).show();
                }
            }
        });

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
