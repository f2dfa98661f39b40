/*
 * Displays one leave request passed in intent extras, and lets a staff member approve it or leave
 * it unapproved, add a message, and call the requester. onCreate fills the views from the extras
 * "studentname", "status", "date", "message" and "staffmessage". Send reads the Switch and runs
 * the approve task, which posts the leave id, a "true"/"false" status and the message to the
 * ApproveLeave SOAP operation. On success it returns to StaffSideLeaveRequests.
 */
package com.lanvenia.www.carmelcollege;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class StaffSideLeaveApproval extends AppCompatActivity {

    private static final String WSDL_TARGET_NAMESPACE = "http://campus-services.example/";
    private static final String OPERATION_NAME = "ApproveLeave";
    private static final String SOAP_ACTION = "http://campus-services.example/ApproveLeave";
    private static final String SOAP_ADDRESS = "https://campus-services.example/WebServices/PublicServices.asmx";

    TextView _detailone, _detailtwo, _status;
    EditText _staffmessage;
    ImageView _smiley;
    Switch _active;
    Button _call, _send;
    ProgressDialog progressDialog;
    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_side_leave_approval);

        getSupportActionBar().setElevation(0);
        extras = getIntent().getExtras();

        // Every extra read in this class must be present; a missing one gives null, and the calls
        // on it throw.
        setTitle(extras.getString("studentname") + "'s Leave Details");

        _detailone = (TextView) findViewById(R.id._detailone);
        _detailtwo = (TextView) findViewById(R.id._detailtwo);
        _staffmessage = (EditText) findViewById(R.id.message);
        _smiley = (ImageView) findViewById(R.id.smiley);
        _active = (Switch) findViewById(R.id.active);
        _status = (TextView) findViewById(R.id.status);
        _call = (Button) findViewById(R.id._btn_call);
        _send = (Button) findViewById(R.id.send);

        progressDialog = new ProgressDialog(this);

        // Only the exact string "false" counts as not approved; any other status value is shown as
        // approved.
        if (extras.getString("status").equals("false")) {
            _status.setText("Pending / Rejected");
            _status.setTextColor(getResources().getColor(R.color.colorDarkOrange));
            _smiley.setImageResource(R.drawable.ic_mood_bad_darkorange_50dp);
        } else {
            _status.setText("Approved");
            _status.setTextColor(getResources().getColor(R.color.colorDarkGreen));
            // The switch starts in the current state, so pressing Send without touching it resends
            // the same status.
            _active.setChecked(true);
            _smiley.setImageResource(R.drawable.ic_mood_darkgreen_50dp);
        }

        _detailone.setText(extras.getString("date"));
        _detailtwo.setText(extras.getString("message"));

        // Compared against the literal text "null", not a null reference, so a missing admin
        // message written out as that text leaves the field empty.
        if (!extras.getString("staffmessage").equals("null")) {
            _staffmessage.setText(extras.getString("staffmessage"));
        }


        _call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int permissionCheck = ContextCompat.checkSelfPermission(v.getContext(),
                        Manifest.permission.CALL_PHONE);
                // Without CALL_PHONE granted, ACTION_DIAL only opens the dialer with the number
                // filled in, which needs no permission.
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    if (extras.getString("phone").length() > 0) {
                        Context context = v.getContext();
                        context.startActivity(new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + extras.getString("phone"))));
                    }
                    else {
                        Toast.makeText(v.getContext(), "No number available", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    // With the permission, ACTION_CALL starts the call at once. The empty-number
                    // check is repeated in both branches.
                    if(extras.getString("phone").length()>0) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + extras.getString("phone")));

                        Context context = v.getContext();
                        context.startActivity(callIntent);
                    } else {
                        Toast.makeText(v.getContext(), "No number available", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        _send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service takes the status as the text "true" or "false", taken from the
                // switch at the moment of sending.
                String status;

                if (_active.isChecked()) {
                    status = "true";
                } else {
                    status = "false";
                }

                approve approveTask = new approve();
                // Argument order must match the params indices read in doInBackground: leaveid,
                // status, message.
                approveTask.execute(extras.getString("leaveid"), status, _staffmessage.getText().toString());
            }
        });
    }

    /**
     * Sends one approval decision. Send is disabled and a non-cancelable dialog is shown while the
     * call runs, so it cannot be sent twice at once.
     */
    private class approve extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Processing , Please wait...");
            progressDialog.setCancelable(false);
            _send.setEnabled(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            request.addProperty("leaveid", params[0]);
            request.addProperty("status", params[1]);
            request.addProperty("message", params[2]);

            Boolean result;

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);

            try {
                se.call(SOAP_ACTION, envelope);
                String response = envelope.getResponse().toString();
                JSONArray Json = new JSONArray(response);
                // The loop returns on its first pass, so only the first element's "success" value
                // decides. Only the exact string "true" succeeds; an empty array or an exception
                // gives false.
                if (Json != null && Json.length() > 0) {
                    for (int i = 0; i < Json.length(); i++) {
                        JSONObject jsonObject = Json.getJSONObject(i);

                        if (jsonObject.getString("success").equals("true")) {
                            result = true;

                        } else {
                            result = false;
                        }

                        return result;
                    }
                    result = false;
                } else {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }
            return result;
        }


        @Override
        protected void onPostExecute(final Boolean aBoolean) {
            if (aBoolean) {
                _send.setEnabled(true);
                progressDialog.dismiss();

                Toast.makeText(StaffSideLeaveApproval.this, "Send successfully.", Toast.LENGTH_SHORT).show();

                Intent i = new Intent(StaffSideLeaveApproval.this, StaffSideLeaveRequests.class);
                // CLEAR_TOP returns to an existing StaffSideLeaveRequests in the back stack and
                // finishes the activities above it, including this one.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

            } else {
                // On failure the screen stays open with the switch and message as entered, so Send
                // can be pressed again.
                _send.setEnabled(true);
                progressDialog.dismiss();
                Toast.makeText(StaffSideLeaveApproval.this, "Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Both lifecycle overrides only call super; the extras are read once, in onCreate.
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
