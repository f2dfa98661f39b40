/*
 * Requests a password reset email from the college SOAP service. The user types an email and picks
 * a user type; validate() checks both and maps the checked radio button to the usertype string.
 * Only when validate() passes does the button start the forgotpassword task, which disables the
 * button and shows a modal progress dialog. The task sends email and usertype to PasswordReset,
 * parses the JSON array reply, and stores its "message" in resultmessage. onPostExecute restores
 * the UI and toasts either that message or a network error.
 */
package com.lanvenia.www.carmelcollege;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Forgotpassword extends Activity {
    /**
     * Set on each successful parse and read only after a successful run, so a stale value from an
     * earlier failed attempt is never shown.
     */
    boolean gotResult = false;
    AppCompatButton _btn_forgotpassword;
    EditText _email;
    String resultmessage;
    String usertype;
    RadioButton _radio_staff,_radio_student,_radio_management,_radio_User;
    RadioGroup _radio_usertype;
    JSONArray Json;
    String _output;
    ProgressDialog progressDialog;
    private static final String WSDL_TARGET_NAMESPACE = "http://college.example/";
    private static final String SOAP_ACTION = "http://college.example/PasswordReset";
    private static final String OPERATION_NAME = "PasswordReset";
    private static final String SOAP_ADDRESS = "https://college.example/WebServices/PublicServices.asmx";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpassword);
        _btn_forgotpassword=(AppCompatButton)findViewById(R.id.btn_login);
        _email=(EditText)findViewById(R.id.input_email);
        progressDialog = new ProgressDialog(this);
        _radio_usertype=(RadioGroup)findViewById(R.id._radio_usertype_group);
        _radio_staff =(RadioButton)findViewById(R.id._radio_staff);
        _radio_management =(RadioButton)findViewById(R.id._radio_management);
        _radio_student=(RadioButton)findViewById(R.id._radio_student);
        _btn_forgotpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()){
                    // Relies on validate() having just assigned usertype; calling execute before
                    // validate() would send a stale or null type.
                    new forgotpassword().execute(_email.getText().toString(),usertype);
                }
            }
        });
    }


    public boolean validate() {
        boolean valid = true;
        String email =_email.getText().toString();
        // Both checks run even when the email fails, so the field error and the user-type toast
        // can show together.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _email.setError("enter a valid email");
            valid = false;
        } else {
            _email.setError(null);
        }
        // -1 means no button in the group is checked.
        if(_radio_usertype.getCheckedRadioButtonId()==-1)
        {
            Toast.makeText(this,"Please input all fields and select user type",Toast.LENGTH_SHORT).show();
            valid = false;
        }else{
            if (_radio_staff.isChecked()){
                usertype="staff";
            }else if (_radio_student.isChecked()){
                usertype="student";
            }else{
                usertype="management";
            }
        }
        return valid;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private class forgotpassword extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabling the button and making the dialog non-cancelable keeps a second request
            // from starting while one is in flight.
            _btn_forgotpassword.setEnabled(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait, Sending reset mail");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            // setting parameters
            request.addProperty("email", params[0]);
            request.addProperty("usertype", params[1]);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS);
            Boolean outputs;
            try {
                transport.call(SOAP_ACTION, envelope);
                String Result = envelope.getResponse().toString();
                Json=new JSONArray(Result);
                _output = Json.toString();
                if (Json.length() > 0) {
                    gotResult = true;
                    // Each element overwrites resultmessage, so the last one wins: for a reply
                    // with messages A then B, the toast shows B.
                    for (int i = 0; i < Json.length(); i++) {
                        JSONObject obj = Json.getJSONObject(i);
                        resultmessage=  obj.getString("message");

                    }
                }
                else{
                    // An empty array still counts as success but produces no toast.
                    gotResult = false;
                }
             outputs = true;
            } catch (Exception e) {
                outputs = false;
            }
            return outputs;
        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The button and dialog are restored before either outcome is handled, so the user can
            // always retry.
            _btn_forgotpassword.setEnabled(true);
            progressDialog.dismiss();
            if (aBoolean) {
                if (gotResult){
                    Toast.makeText(Forgotpassword.this,resultmessage,Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(Forgotpassword.this,"Check network, Please try again",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
