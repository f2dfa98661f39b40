/*
 * Shows a staff user the leave requests of students, fetched from a SOAP web service. onCreate
 * reads the saved user id from the default shared preferences and sets up a vertical RecyclerView
 * with a bottom-up layout animation. It then starts loadLeave with that id. The task shows the
 * progress bar and calls ShowLeaveApplication on a worker thread, parsing the JSON array reply
 * into sprtmystudentLeave items that it appends to AdapterList. Back on the main thread it binds
 * that list through StaffsideStudentLeaveAdapter, or shows a toast and the no-content text on
 * failure.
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

public class StaffSideLeaveRequests extends AppCompatActivity {

    /**
     * These four constants make up one call: the action is the namespace followed by the operation
     * name, so they must change together.
     */
    private static final String WSDL_TARGET_NAMESPACE = "http://school.example/";
    private static final String SOAP_ADDRESS = "https://school.example/WebServices/PublicServices.asmx";
    private static final String OPERATION_NAME = "ShowLeaveApplication";
    private static final String SOAP_ACTION = "http://school.example/ShowLeaveApplication";
    /**
     * Filled by loadLeave.doInBackground and read in onPostExecute; nothing here clears it, so
     * each run of the task appends to what is already in it.
     */
    List<sprtmystudentLeave> AdapterList = new ArrayList<>();
    RecyclerView _rcList;
    ProgressBar _pgbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_side_leave_requests);

        getSupportActionBar().setElevation(0);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Falls back to an empty string when no user id was saved, and the request is still sent
        // with that value.
        String userid = sharedPref.getString("userid", "");

        _rcList = (RecyclerView) findViewById(R.id.cardList);
        // Tells the RecyclerView that changes to its items never change its own size, so it can
        // skip re-measuring itself.
        _rcList.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        _rcList.setLayoutManager(llm);

        // The animation is only played when scheduleLayoutAnimation is called after the adapter is
        // set in onPostExecute.
        int resId = R.anim.layout_animation_from_bottom;
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, resId);
        _rcList.setLayoutAnimation(animation);

        _pgbar = (ProgressBar) findViewById(R.id.progressBar);
        // The user id arrives in doInBackground as args[0].
        new loadLeave().execute(userid);


    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread,
     * so only the first and last may touch views.
     */
    protected class loadLeave extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            _pgbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... args) {

            SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            // The service receives the user id as its single parameter, named "id".
            Request.addProperty("id", args[0]);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 encode the request in the form that .NET ASMX services expect.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS);

            try {

                transport.call(SOAP_ACTION, soapEnvelope);

                Object resultObject = soapEnvelope.getResponse();
                // The service returns the JSON array as a string, and toString yields that text; a
                // null response throws here and ends in the catch.
                String retjson = resultObject.toString();

                JSONArray JSON = new JSONArray(retjson);

                for (int i = 0; i < JSON.length(); i++) {

                    // getString throws when a key is missing, which aborts the loop into the
                    // catch; items added before the bad entry stay in AdapterList.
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
                    lv.applieddate = obj.getString("applieddate");
                    lv.Division = obj.getString("Division");
                    lv.Grade = obj.getString("Grade");
                    lv.LeaveId = obj.getString("LeaveId");
                    lv.warningColor = obj.getString("warningColor");

                    AdapterList.add(lv);
                }

            } catch (Exception e) {
                // Any failure ends here, whether from the network, a SOAP fault or the JSON, and
                // is reported only as false.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean requestStatus) {
            if(requestStatus){
                _pgbar.setVisibility(View.GONE);

                StaffsideStudentLeaveAdapter adp = new StaffsideStudentLeaveAdapter(AdapterList);
                // A new adapter is built around AdapterList on each success, and the rows animate
                // in once.
                _rcList.setAdapter(adp);
                _rcList.scheduleLayoutAnimation();

                // A reply of "[]" gives zero items and an empty list with the no-content text
                // shown.
                if(AdapterList.size() <= 0){
                    ((TextView) findViewById(R.id.nocontent)).setVisibility(View.VISIBLE);
                }

            } else {
                // On failure no adapter is set, so any items parsed before the error are never
                // shown.
                Toast.makeText(StaffSideLeaveRequests.this, "Check network, Please try again", Toast.LENGTH_SHORT).show();
                _pgbar.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.nocontent)).setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    protected void onResume() {
        // Only calls super; no state is saved or restored across pause and resume.
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
