/*
 * Changes the user's password through the SOAP ChangePassword operation. The user id and type are
 * read from default shared preferences in onCreate. The button runs validate() and, if it passes,
 * starts a PasswordChange task with those values, the old password and the retyped new one. The
 * task sets the result and error flags and errormessage from the JSON reply, and onPostExecute
 * reads them. On success it clears all stored preferences and opens HomePage; on a refusal it
 * shows the service's message; on a network or parse failure it shows a generic toast.
 */
package com.lanvenia.www.carmelcollege;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ChangePassword extends Activity {

    private static final String SOAP_ADDRESS = "https://college.example/WebServices/PublicServices.asmx";  // url
    private static final String WSDL_TARGET_NAMESPACE = "http://college.example/"; // Name space
    private static final String OPERATION_NAME = "ChangePassword"; // Method name
    private static final String SOAP_ACTION = "http://college.example/ChangePassword"; //Action
    EditText _oldpassword,_password,_newpassword;
    AppCompatButton _btn;
    ProgressDialog _pgDailog;
    /**
     * Written by doInBackground and read by onPostExecute. Both are reset in onPreExecute so one
     * attempt's outcome cannot carry into the next.
     */
    Boolean result = false,error=false;
    /**
     * Holds the message of the last reply element whose success field is not "true".
     */
    String errormessage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Created once per activity and reused by every PasswordChange run.
        _pgDailog = new ProgressDialog(this);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final String userType = sharedPreferences.getString("usertype", "");
        final String userID = sharedPreferences.getString("userid","");
        _oldpassword = (EditText) findViewById(R.id.input_oldpassword);
        _password = (EditText) findViewById(R.id.input_newpassword);
        _newpassword = (EditText) findViewById(R.id.input_renewpassword);
        _btn = (AppCompatButton) findViewById(R.id.btn);

        _btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validate())
                {
                    // The fourth value is the retyped password, which validate() has already
                    // matched against the new one.
                    new PasswordChange().execute(userID,userType,_oldpassword.getText().toString(),_newpassword.getText().toString());

                }
            }
        });
    }

    /**
     * Checks every field instead of stopping at the first problem, so each invalid field shows its
     * own error at once. Returns false if any check fails.
     */
    public boolean validate()
    {
        boolean valid = true; //to check all the fields are filled

        String oldpassword = _oldpassword.getText().toString();
        String password= _password.getText().toString();
        String confirmPassword = _newpassword.getText().toString();


        if(oldpassword.isEmpty())
        {
            _oldpassword.setError("Enter your password");
            valid=false;
        }else
        {
            _oldpassword.setError(null);
        }

        if(password.isEmpty())
        {
            _password.setError("Enter your new password");
            valid=false;
        }else
        {
            _password.setError(null);
        }

        // The retype field is checked for emptiness before matching, so an empty retype shows the
        // retype hint rather than a mismatch.
        if(confirmPassword.isEmpty())
        {
            _newpassword.setError("Retype your new password");
            valid=false;
        }else if(!password.equals(confirmPassword))
        {
            // For example, a new password abc12 with a retype abc13 fails here, while the two
            // other fields may still pass.
            _newpassword.setError("Password doesn't match");
            valid=false;
        }
        else
        {
            _newpassword.setError(null);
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


    private class PasswordChange extends AsyncTask<String,Void,Boolean>{

        @Override
        protected void onPreExecute() {
            _pgDailog.setIndeterminate(true);
            _pgDailog.setCancelable(false);
            _pgDailog.setMessage("Changing your password, Please wait..");
            _pgDailog.show();
            // Blocks a second submission while this one runs; onPostExecute re-enables the button
            // in every outcome.
            _btn.setEnabled(false);
            result = false;
            error = false;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            //to call soap webservices
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE , OPERATION_NAME);

            request.addProperty("id",params[0]);
            request.addProperty("userType",params[1]);
            request.addProperty("oldPassword",params[2]);
            request.addProperty("newPassword",params[3]);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;

            envelope.setOutputSoapObject(request);

            HttpTransportSE ht = new HttpTransportSE(SOAP_ADDRESS);

            try{
                ht.call(SOAP_ACTION, envelope);
                String response = (envelope.getResponse()).toString();
                JSONArray Json = new JSONArray(response);
                // Every element is checked: a success value of "true" sets result; anything else
                // stores its message and sets error. Both flags can end up true, and onPostExecute
                // checks result first, so one success wins.
                if(Json!=null && Json.length()>0)
                {
                    for (int i=0;i<Json.length();i++)
                    {
                        JSONObject obj = Json.getJSONObject(i);
                        if(obj.getString("success").equals("true"))
                        {
                            result = true;
                        }
                        else
                        {
                            errormessage = obj.getString("message");
                            error = true;
                        }
                    }
                    // true here only means a non-empty reply was read; the flags say what the
                    // service decided.
                    return true;
                }
                else
                {
                    result = false;
                    // An empty array is reported like a network failure.
                    return false;
                }
            }catch (Exception e){
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            _pgDailog.dismiss();
            _btn.setEnabled(true);
            if(aBoolean)
            {
                if(result)
                {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    // Removes every key in the default preferences, including userid and usertype,
                    // not only password data. commit() writes synchronously, so the keys are gone
                    // before HomePage starts.
                    editor.clear();
                    editor.commit();

                    Toast.makeText(ChangePassword.this, "Successfully changed password", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(ChangePassword.this,HomePage.class);
                    startActivity(intent);

                }
                else if (error)
                {
                    // Reached when no element succeeded and at least one was refused. If neither
                    // flag is set, no message is shown.
                    Toast.makeText(ChangePassword.this,errormessage, Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                // Covers an empty reply as well as transport and JSON parsing failures.
                Toast.makeText(ChangePassword.this,"Please check your network, Try again..", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
