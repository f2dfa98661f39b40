/*
 * Signs a user in through a SOAP web service and then opens the home screen that matches the role
 * the server returns. A tap on the login button runs validate(), which checks both text fields and
 * the role choice and sets usertype. The typed credentials and the Firebase messaging token are
 * then copied into fields, and a background task sends all four as a Login request. The task
 * parses the reply as a JSON array, saves each profile value into default shared preferences and
 * sets gotResult. Back on the UI thread, the stored "usertype" decides whether the student,
 * management or staff screen starts, and any exception shows a network message instead.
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
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 *
 * This class will be used to implement Login page of the App
 *
 */
public class Login extends Activity {
    AppCompatButton _btn_Login;
    EditText _username;
    EditText _password;
    ProgressDialog progressDialog;
    /**
     * username, password, usertype and fcm are written on the UI thread just before the task
     * starts and read inside doInBackground, so they must be filled before execute() is called.
     */
    String username;
    String password;
    String usertype;
    String fcm;
    String output;
    Toolbar toolbar;
    RadioButton _radio_staff,_radio_management,_radio_student,_radio_User;
    RadioGroup _radio_usertype;
    JSONArray Json;
    /**
     * The namespace, endpoint, operation and action together address the Login web method, and
     * SOAP_ACTION is the namespace followed by the operation name.
     */
    private static final String WSDL_TARGET_NAMESPACE ="http://campus.example/";
    private static final String SOAP_ADDRESS ="https://campus.example/WebServices/PublicServices.asmx";
    private static final String OPERATION_NAME = "Login";
    private static final String SOAP_ACTION = "http://campus.example/Login";
    /**
     * Written by doInBackground and read by onPostExecute to tell a rejected login (empty array)
     * from a failed call; every completed call assigns it in one branch or the other.
     */
    boolean gotResult = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        _btn_Login = (AppCompatButton) findViewById(R.id.btn_login);
        _username = (EditText) findViewById(R.id.input_email);
        _password = (EditText) findViewById(R.id.input_password);
        progressDialog = new ProgressDialog(this);
        _radio_usertype = (RadioGroup) findViewById(R.id._radio_usertype_group);
        _radio_staff = (RadioButton) findViewById(R.id._radio_staff);
        _radio_management = (RadioButton) findViewById(R.id._radio_management);
        _radio_student = (RadioButton) findViewById(R.id._radio_student);

        _btn_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate() also sets usertype as a side effect, so it has to run before the task
                // reads that field.
                if (validate() ) {
                    username = _username.getText().toString();
                    password = _password.getText().toString();
                    // The token is read at tap time and sent as the request's fcm property.
                    fcm = FirebaseInstanceId.getInstance().getToken();
                    // A fresh task object is created for each tap because an AsyncTask instance
                    // can be executed only once.
                    new loginOperation().execute();
                }
            }
        });

        TextView link = (TextView) findViewById(R.id.forgot);
        link.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent myIntent2 = new Intent(view.getContext(), Forgotpassword.class);
                startActivity(myIntent2);
            }
        });

    }

    /**
     * Every check runs before returning, so all problems are shown at once, and setError(null)
     * clears a message left over from an earlier attempt. For example, with both fields filled but
     * no role chosen, the method shows a toast, returns false and leaves usertype at its previous
     * value.
     */
    public boolean validate() {
        boolean valid = true;
        String email = _username.getText().toString();
        String password = _password.getText().toString();
        if (email.isEmpty()) {
            _username.setError("enter a valid username");
            valid = false;
        } else {
            _username.setError(null);
        }
        if (password.isEmpty()) {
            _password.setError("enter your password");
            valid = false;
        } else {
            _password.setError(null);
        }
        // RadioGroup reports -1 when no button in the group is checked.
        if(_radio_usertype.getCheckedRadioButtonId()==-1)
        {
            Toast.makeText(this, "Please input all fields and select user type", Toast.LENGTH_SHORT).show();
            valid = false;
        }
        else
        {
            if(_radio_staff.isChecked())
            {
                usertype = "staff";
            }
            else if(_radio_student.isChecked())
            {
                usertype = "student";
            }
            else
            {
                usertype = "management";
            }
        }
        return valid;
    }

    /**
     *
     * This method will be used to create shared varible
     */

    public void Sharedvarible(String key,String value)
    {
        // Create object of SharedPreferences.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        //now get Editor
        SharedPreferences.Editor editor = sharedPreferences.edit();
        //put your value
        editor.putString(key, value);
        //commits your edits
        editor.commit();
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
     * This class will be used to connect Login to web service
     */



    private class loginOperation extends AsyncTask<String, Void, Boolean>
    {
        /**
         * The params are not used, because the request is built from the activity's fields. It
         * returns true whenever the call and the parsing complete, even for an empty array, and
         * false on any exception.
         */
        protected Boolean doInBackground(String... params) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            request.addProperty("username", username);
            request.addProperty("password", password);
            request.addProperty("usertype", usertype);
            request.addProperty("fcm", fcm);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 encode the envelope the way an ASMX (.NET) service expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);
            boolean check;
            try{
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // The response text must parse as a JSON array; anything else throws and ends up
                // in the catch block as a failed call.
                String response = envelope.getResponse().toString();

                Json = new JSONArray(response);
                // An empty array is treated as wrong credentials, not as a network failure.
                if(Json.length()>0)
                {
                    gotResult = true;
                    for(int i=0; i<Json.length(); i++)
                    {
                        JSONObject obj = Json.getJSONObject(i);
                        // Store the user's profile in shared preferences
                        Sharedvarible("userid",obj.getString("userid"));
                        // getString throws when a key is missing, so the whole call counts as
                        // failed even though keys saved earlier stay stored; if the array holds
                        // several objects, later ones overwrite the same keys.
                        Sharedvarible("username",obj.getString("username"));
                        Sharedvarible("usertype",obj.getString("userType"));
                        Sharedvarible("address",obj.getString("Address"));
                        Sharedvarible("email",obj.getString("Email"));
                        Sharedvarible("phone",obj.getString("Phone"));
                        // userimage stores the image path prefixed with the service host, while
                        // userpic keeps the raw path.
                        Sharedvarible("userimage","http://campus.example/"+obj.getString("userImage"));
                        Sharedvarible("userpic",obj.getString("userImage"));
                        Sharedvarible("qualification",obj.getString("qualification"));
                        Sharedvarible("dob",obj.getString("dob"));
                        Sharedvarible("gender",obj.getString("gender"));
                        Sharedvarible("bloodgroup",obj.getString("bloodgroup"));
                        Sharedvarible("fathername",obj.getString("fathername"));
                        Sharedvarible("mothername",obj.getString("mothername"));
                        Sharedvarible("age",obj.getString("age"));

                    }
                }
                else
                {
                    gotResult = false;
                }
                // The call counts as a success here whether or not the array held any entries.
                check = true;
            }
            catch (Exception e)
            {
                check = false;
            }
            return check;
        }
        @Override
        protected void onPostExecute(Boolean result)
        {
            // Both branches re-enable the button and dismiss the dialog that onPreExecute showed.
            if (result == true)
            {
                _btn_Login.setEnabled(true);
                progressDialog.dismiss();
                if(gotResult)
                {
                    SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // The role is read back from the saved server reply, not from the radio
                    // selection.
                    String usertype = sh.getString("usertype","");
                    // Common topic for same school/college
                    FirebaseMessaging.getInstance().subscribeToTopic("carmelcollegemala");

                    // If the stored role is empty or matches none of the three values, no screen
                    // opens and the user stays on this page.
                    if(usertype.toString()!=null&&usertype.length()>0)
                    {
                        if (usertype.equals("student"))
                        {
                            Intent myIntent2 = new Intent(Login.this, StudentHome.class);
                            startActivity(myIntent2);
                        }
                        else if (usertype.equals("management"))
                        {
                            Intent myIntent2 = new Intent(Login.this, Management.class);
                            startActivity(myIntent2);
                        }
                        else if (usertype.equals("staff"))
                        {
                            Intent myIntent2 = new Intent(Login.this, StaffHome.class);
                            startActivity(myIntent2);
                        }
                    }
                }
                else
                {
                    // Reached when the service answered with an empty array.
                    Toast.makeText(Login.this, "Inavlid uername or password", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                _btn_Login.setEnabled(true);
                progressDialog.dismiss();
                Toast.makeText(Login.this, "Check network, Please try again later", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before doInBackground; the disabled button and the
            // non-cancelable dialog stop a second tap from starting a parallel login until
            // onPostExecute restores them.
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Authenticating...");
            progressDialog.setCancelable(false);
            _btn_Login.setEnabled(false);
            progressDialog.show();
        }
    }
}
