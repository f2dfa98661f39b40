/*
 * Shows one staff leave request that arrives in intent extras. An administrator sets approve or
 * reject with a switch, adds a reply, and sends both to a SOAP web service. onCreate fills the
 * screen from the extras and wires two buttons: one dials or calls the stored phone number, the
 * other starts the approve task with the leave id, the switch state as "true" or "false", and the
 * reply text. The task runs the SOAP call off the UI thread and shows a blocking progress dialog
 * while the send button is disabled. On success it returns to the staff leave list; on failure it
 * stays here so the user can retry.
 */
package com.lanvenia.www.carmelcollege;

import android.Manifest;
import android.app.ProgressDialog;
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

public class AdminSideStaffLeaveApproval extends AppCompatActivity {

    /**
     * Intent extras from the tapped list card, kept so both click handlers can read the phone
     * number and leave id after onCreate returns.
     */
    Bundle extras;
    TextView _detailone;
    TextView _detailtwo;
    EditText _staffmessage;
    ImageView _smiley;
    /**
     * Its checked state is what gets sent as the new status, so it must start in the request's
     * current state.
     */
    Switch _active;
    TextView _status;
    Button _send;
    Button _call;
    //WEB SERVICE
    private static final String SOAP_ACTION = "http://leaveportal.example/ApproveStaffLeave";
    /**
     * The action, operation name and namespace must match the service's definition of the
     * operation, or the call fails and the task reports "Please try again".
     */
    private static final String OPERATION_NAME = "ApproveStaffLeave";
    private static final String WSDL_TARGET_NAMESPACE = "http://leaveportal.example/";
    private static final String SOAP_ADDRESS = "https://leaveportal.example/WebServices/PublicServices.asmx";

    /**
     * Created once in onCreate and reused by every run of the approve task, which shows it before
     * the call and dismisses it on both outcomes.
     */
    ProgressDialog progressDialog ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_side_staff_leave_approval);
        getSupportActionBar().setElevation(0);
        // Expects the starting intent to carry studentname, status, date, message, staffmessage,
        // phone and leaveid as strings.
        extras = getIntent().getExtras();

        setTitle(extras.getString("studentname") +"'s Leave Details");

        //All Variables
        _detailone = (TextView)findViewById(R.id._detailone);
        _detailtwo = (TextView)findViewById(R.id._detailtwo);
        _staffmessage = (EditText)findViewById(R.id.message);

        _smiley = (ImageView)findViewById(R.id.smiley);
        _active = (Switch)findViewById(R.id.active);
        _status = (TextView)findViewById(R.id.status);
        _call = (Button)findViewById(R.id._btn_call);
        _send = (Button)findViewById(R.id.send);
        progressDialog = new ProgressDialog(this);
        //Inilize
        if (extras.getString("status").equals("false")){
            _status.setText("Pending / Rejected");
            _status.setTextColor(getResources().getColor(R.color.colorDarkOrange));
            _smiley.setImageResource(R.drawable.ic_mood_bad_darkorange_50dp);
        }else {
            _status.setText("Approved");
            _status.setTextColor(getResources().getColor(R.color.colorDarkGreen));
            _active.setChecked(true);
            _smiley.setImageResource(R.drawable.ic_mood_darkgreen_50dp);

        }

        _detailone.setText(extras.getString("date"));
        _detailtwo.setText(extras.getString("message"));
        // The literal text "null" is skipped so the reply box stays empty instead of showing that
        // word.
        if (!extras.getString("staffmessage").equals("null")){
            _staffmessage.setText(extras.getString("staffmessage"));
        }


        _call.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Without the CALL_PHONE permission it opens the dialer with the number
                        // filled in and leaves the call to the user; with the permission it places
                        // the call directly. In both cases an empty number only shows a toast.
                        if (ContextCompat.checkSelfPermission(v.getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            // Permission is not granted
                            if (extras.getString("phone").length() > 0){
                                v.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + extras.getString("phone"))));
                            }else {
                                Toast.makeText(v.getContext(),"No number available",Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            if (extras.getString("phone").length() > 0){
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(Uri.parse("tel:" + extras.getString("phone")));
                                v.getContext().startActivity(callIntent);
                            }else {
                                Toast.makeText(v.getContext(),"No number available",Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                }
        );

        _send.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Converts the switch into the "true"/"false" text the service takes as
                        // status.
                        String active = "";
                        if (_active.isChecked()){
                            active = "true";
                        }else {
                            active = "false";
                        }

                        // Argument order must match strings[0], strings[1] and strings[2] in
                        // doInBackground: leave id, status, reply.
                        new approve ().execute(extras.getString("leaveid"),active,_staffmessage.getText().toString());

                    }
                }
        );


    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Sends one approval decision and yields true only when the service confirms it.
     */
    private class approve extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Processing , Please wait...");
            // Not cancelable, so the dialog cannot be dismissed while the request is still
            // running.
            progressDialog.setCancelable(false);
            // Disabling send keeps a second tap from starting another request for the same leave
            // before this one finishes.
            _send.setEnabled(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

            request.addProperty("leaveid",strings[0]);
            request.addProperty("status",strings[1]);
            request.addProperty("message",strings[2]);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // Formats the request the way ASP.NET .asmx services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);

            try {

                httpTransport.call(SOAP_ACTION,envelope);
                // The service returns its result as JSON text inside the SOAP response, so it is
                // parsed as a JSON array next.
                String resultData = envelope.getResponse().toString();

                JSONArray Json = new JSONArray(resultData);
                // Only the first element decides the result, because both branches return:
                // [{"success":"true"}] gives true, [{"success":"false"},{"success":"true"}] gives
                // false, and an empty array falls through to false.
                if (Json!=null && Json.length()>0) {

                    for (int i = 0; i < Json.length(); i++) {
                        if (i < Json.length()) {
                            JSONObject object = Json.getJSONObject(i);

                            if (object.getString("success").equals("true")){
                                return true;

                            }else {
                                return false;
                            }
                        }
                    }
                }
            }catch (Exception e)
            {
                // Network, SOAP or JSON errors, including a first element without a "success" key,
                // all count as failure.
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean s) {
            // Both branches re-enable send and dismiss the dialog, so the screen is usable again
            // whatever the outcome.
            if (s){

                _send.setEnabled(true);
                progressDialog.dismiss();
                Toast.makeText(AdminSideStaffLeaveApproval.this,"Send successfully.",Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(AdminSideStaffLeaveApproval.this, AdminSideStaffLeaves.class);
                // CLEAR_TOP finishes the activities above an existing list screen in the task,
                // this one included, instead of stacking a new list on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }else {

                _send.setEnabled(true);
                progressDialog.dismiss();
                Toast.makeText(AdminSideStaffLeaveApproval.this,"Please try again",Toast.LENGTH_SHORT).show();

            }


        }
    }


}
