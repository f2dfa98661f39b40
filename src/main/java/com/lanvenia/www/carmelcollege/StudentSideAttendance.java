/*
 * Loads one student's attendance from a SOAP web service and shows it in two parts: a list of
 * per-day records and present/absent totals. onCreate reads the student's id from the "userid"
 * extra and starts two AsyncTasks with it. One calls ShowAttendance to fill the list. The other
 * calls attendanceCount to fill the totals. Each service reply is a JSON array carried as text
 * inside the SOAP response. The network work runs in doInBackground, and views are changed only in
 * onPostExecute on the UI thread. The tasks share the activity's fields.
 */
package com.lanvenia.www.carmelcollege;

import android.os.AsyncTask;
import android.os.Bundle;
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

public class StudentSideAttendance extends AppCompatActivity {
    ProgressBar pgBar;
    /**
     * Filled by showAttendance on its background thread and handed to the adapter in
     * onPostExecute. It is never cleared, so running the task again would append duplicate rows.
     */
    List<sprtStudentAttendance> AdapterList = new ArrayList<sprtStudentAttendance>();
    /**
     * _jsonresult is overwritten by whichever task parses a non-empty reply last.
     */
    String _studntid, _jsonresult;
    RecyclerView recList;

    private static final String SOAP_ACTION = "http://school.example/ShowAttendance";
    private static final String OPERATION_NAME = "ShowAttendance";
    private static final String WSDL_TARGET_NAMESPACE = "http://school.example/";
    /**
     * Both operations use this endpoint and namespace; they differ only in action and operation
     * name.
     */
    private static final String SOAP_ADDRESS = "https://school.example/WebServices/PublicServices.asmx";

    private static final String SOAP_ACTION2 = "http://school.example/attendanceCount";
    private static final String OPERATION_NAME2 = "attendanceCount";

    TextView _absent, _present, _average;
    /**
     * Both counts start at "0", so an empty totals reply still shows "Present : 0" and "Absent :
     * 0".
     */
    String absent = "0", prenset = "0", average;

    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        extras = getIntent().getExtras();

        setContentView(R.layout.activity_student_side_attendance);

        pgBar = (ProgressBar) findViewById(R.id.progressBar);

        recList = (RecyclerView) findViewById(R.id.cardList);
        recList.setHasFixedSize(true);
        int resId = R.anim.layout_animation_from_bottom;
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(StudentSideAttendance.this, resId);
        recList.setLayoutAnimation(animation);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        _studntid = extras.getString("userid");

        _present = (TextView) findViewById(R.id.present);
        _absent = (TextView) findViewById(R.id.absent);

        // On API 11 and later, execute() uses AsyncTask's shared serial executor, so these two
        // calls run one after the other rather than in parallel.
        new showAttendance().execute(_studntid);
        new attendanceStatics().execute(_studntid);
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
     * Fetches the totals for the student whose id is passed as the only argument, and writes them
     * to the label text views.
     */
    protected class attendanceStatics extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME2);
            request.addProperty("userid", args[0]);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Needed for ASMX services: it makes ksoap2 encode the request in the .NET style the
            // endpoint expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);
            Boolean returnValue;

            try {
                androidHttpTransport.call(SOAP_ACTION2, envelope);
                // Any transport error, SOAP fault or unparsable JSON lands in the catch, and the
                // task reports false.
                String result = envelope.getResponse().toString();

                JSONArray JSON = new JSONArray(result);

                if (JSON.length() > 0) {
                    returnValue = true;
                    _jsonresult = JSON.toString();

                    // Each element overwrites the three counts, so only the last object in the
                    // array is displayed. With two objects, the second one's counts win.
                    for (int i = 0; i < JSON.length(); i++) {
                        JSONObject obj = JSON.getJSONObject(i);
                        absent = obj.getString("absentCount");
                        prenset = obj.getString("presentCount");
                        average = obj.getString("averageCount");
                    }
                } else {
                    // noresult
                    returnValue = true;
                }
            } catch (Exception e) {
                returnValue = false;
            }
            return returnValue;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // On failure the labels keep whatever text the layout gave them, and only a toast is
            // shown.
            if (result) {
                _present.setText("Present : " + prenset);
                _absent.setText("Absent : " + absent);
            } else {
                Toast.makeText(StudentSideAttendance.this, "Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the per-day records, turns each JSON object into one row object and shows them in
     * the RecyclerView.
     */
    protected class showAttendance extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            request.addProperty("userid", args[0]);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);
            Boolean returnValue;

            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                String result = envelope.getResponse().toString();

                JSONArray JSON = new JSONArray(result);

                if (JSON.length() > 0) {
                    returnValue = true;
                    _jsonresult = JSON.toString();

                    for (int i = 0; i < JSON.length(); i++) {
                        JSONObject obj = JSON.getJSONObject(i);
                        // Each row copies five string fields. A missing key throws JSONException,
                        // which fails the whole task, but rows added before the bad object stay in
                        // AdapterList.
                        sprtStudentAttendance attendencelist = new sprtStudentAttendance();
                        attendencelist.afternoon = obj.getString("afternoon");
                        attendencelist.morning = obj.getString("morning");
                        attendencelist.day = obj.getString("day");
                        attendencelist.month = obj.getString("month");
                        attendencelist.year = obj.getString("year");
                        AdapterList.add(attendencelist);
                    }
                } else {
                    // noresult
                    returnValue = true;
                }
            } catch (Exception e) {
                returnValue = false;
            }
            return returnValue;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                // The progress bar is hidden on both outcomes. An empty reply still counts as
                // success and installs an adapter with no rows.
                pgBar.setVisibility(View.GONE);

                StudentAttendanceAdapter adapter = new StudentAttendanceAdapter(AdapterList);
                recList.setAdapter(adapter);
                // Replays the bottom-up layout animation for the freshly attached rows.
                recList.scheduleLayoutAnimation();
            } else {
                pgBar.setVisibility(View.GONE);
                Toast.makeText(StudentSideAttendance.this, "Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
