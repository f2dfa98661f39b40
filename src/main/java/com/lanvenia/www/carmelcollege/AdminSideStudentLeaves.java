/*
 * Shows the leave applications returned by the SOAP ShowStudentLeaveApplication operation in a
 * RecyclerView. onCreate reads userid from default shared preferences, sets up the list with a
 * bottom-up layout animation, and starts a loadLeave task with that value. The task's background
 * step parses the JSON array reply into sprtmystudentLeave objects appended to AdapterList. Its
 * completion step, back on the UI thread, hands that list to an AdminSideStudentLeavesAdapter. The
 * progress bar shows during the call and is hidden afterwards either way, and the nocontent text
 * appears when the call fails or returns no rows.
 */
package com.lanvenia.www.carmelcollege;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AdminSideStudentLeaves extends AppCompatActivity {

    private static final String SOAP_ADDRESS = "https://college.example/WebServices/PublicServices.asmx";  // url
    private static final String WSDL_TARGET_NAMESPACE = "http://college.example/"; // Name space
    private static final String OPERATION_NAME = "ShowStudentLeaveApplication"; // Method name
    private static final String SOAP_ACTION = "http://college.example/ShowStudentLeaveApplication"; //Action
    RecyclerView _rcList;
    ProgressBar _pgbar;
    /**
     * Filled by doInBackground and read by onPostExecute, which AsyncTask runs only after the
     * background step has returned. Items are only ever appended, never cleared, so each loadLeave
     * run adds to whatever earlier runs left.
     */
    List<sprtmystudentLeave> AdapterList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_side_student_leaves);
        getSupportActionBar().setElevation(0);
        //TO GET USER DETILES FROM SHERED PREFRANCES
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Falls back to an empty string when no userid has been saved.
        String userid = sharedPreferences.getString("userid", "");

        _rcList = (RecyclerView) findViewById(R.id.cardList);
        // Tells the RecyclerView that adapter changes don't alter its own size, so it can skip a
        // full relayout when rows change.
        _rcList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        _rcList.setLayoutManager(llm);
        int resId = R.anim.layout_animation_from_bottom;
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, resId);
        // The animation is only played when scheduleLayoutAnimation runs in onPostExecute, after
        // the adapter is set.
        _rcList.setLayoutAnimation(animation);

        _pgbar = (ProgressBar)findViewById(R.id.progressBar);

        // The task touches _rcList and _pgbar, so it must start after both have been looked up
        // above.
        new loadLeave().execute(userid);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected class loadLeave extends AsyncTask<String,Void,Boolean>{

        @Override
        protected void onPreExecute() {
            //TO SHOW THE PROGRESSBAR
            _pgbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            //to call soap webservices
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 encode the request the way an ASP.NET web service expects.
            envelope.dotNet = true;

            // No properties are added to the request, so only the operation name is sent.
            envelope.setOutputSoapObject(request);

            HttpTransportSE ht = new HttpTransportSE(SOAP_ADDRESS);

            try {
                ht.call(SOAP_ACTION, envelope);
                // The reply must be a JSON array string. A transport error, bad JSON or any
                // missing key (getString throws) lands in the catch, and the task reports false.
                String response = (envelope.getResponse()).toString();
                JSONArray JSON = new JSONArray(response);
                for (int i=0;i<JSON.length();i++)
                {
                    JSONObject obj = JSON.getJSONObject(i);
                    sprtmystudentLeave lv = new sprtmystudentLeave();
                    lv.StudentId = obj.getString("StudentId");
                    lv.admissionnumber = obj.getString("admissionnumber");
                    lv.fromdate = obj.getString("fromdate");
                    lv.todate = obj.getString("todate");
                    lv.isactive = obj.getString("isactive");
                    lv.message = obj.getString("message");
                    lv.staffmessage = obj.getString("staffmessage");
                    lv.phonenumber = obj.getString("phonenumber");
                    lv.profilepic = obj.getString("profilepic");
                    lv.studentname = obj.getString("studentname");
                    lv.applieddate= obj.getString("applieddate");
                    lv.Division = obj.getString("Division");
                    lv.Grade = obj.getString("Grade");
                    lv.LeaveId = obj.getString("LeaveId");
                    lv.warningColor = obj.getString("warningColor");
                    // If an element fails partway through, rows added before it stay in
                    // AdapterList, but the task returns false, so this run does not show them.
                    AdapterList.add(lv);
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // true means the call and parse succeeded, even with zero rows. The empty case is
            // handled below by also showing the nocontent text.
            if (aBoolean) {
                _pgbar.setVisibility(View.GONE);
                AdminSideStudentLeavesAdapter staffsideStudentLeaveAdapter = new AdminSideStudentLeavesAdapter(AdapterList);
                _rcList.setAdapter(staffsideStudentLeaveAdapter);
                // Replays the bottom-up animation from onCreate for the newly bound rows.
                _rcList.scheduleLayoutAnimation();
                if(AdapterList.size()<=0){
                    TextView nocontentTxt = (TextView) findViewById(R.id.nocontent);
                    nocontentTxt.setVisibility(View.VISIBLE);
                }
            }
            else{
                // Any failure, network or parsing, gets the same network toast and the empty-list
                // text.
                Toast.makeText(AdminSideStudentLeaves.this, "Check network, Please try again", Toast.LENGTH_SHORT).show();
                _pgbar.setVisibility(View.GONE);
                TextView nocontentTxt = (TextView) findViewById(R.id.nocontent);
                nocontentTxt.setVisibility(View.VISIBLE);
            }
        }
    }
}
