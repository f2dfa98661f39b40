/*
 * Shows one student's attendance for each subject. onCreate reads the student id from the
 * launching intent, sets up the list, and starts showAttendace, which calls the
 * CollegeStudentAttendance SOAP operation off the main thread. The reply is a JSON array of
 * objects with percentage and subjectName keys, and each object becomes a sprtMyClgStudAttendance
 * item in AdapterList. On the main thread, onPostExecute then hands that list to
 * CollegeStudAttendanceAdapter, or shows the no-content text and a toast when the call or the
 * parsing fails.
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

public class CollegeAttendance extends AppCompatActivity {
    ProgressBar pgBar;
    /**
     * The background task fills this list, and the same list object is then given to the adapter,
     * which keeps a reference to it.
     */
    List<sprtMyClgStudAttendance> AdapterList = new ArrayList<sprtMyClgStudAttendance>();
    RecyclerView recList;

    // WebService
    private static final String SOAP_ACTION = "http://campus-portal.example/CollegeStudentAttendance";
    /**
     * SOAP_ACTION above is the namespace followed by this operation name; the request body element
     * is built from the namespace and this name together.
     */
    private static final String OPERATION_NAME = "CollegeStudentAttendance";
    private static final String WSDL_TARGET_NAMESPACE = "http://campus-portal.example/";
    private static final String SOAP_ADDRESS = "https://campus-portal.example/WebServices/PublicServices.asmx";

    Bundle extras;
    String _studntid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_college_attendance);
        getSupportActionBar().setElevation(0);

        pgBar = findViewById(R.id.progressBar);
        recList = findViewById(R.id.cardList);
        // Tells RecyclerView that its own size does not change with the number of rows, so adapter
        // changes need not trigger a full relayout.
        recList.setHasFixedSize(true);

        // Setting Animations to Layout
        int resId = R.anim.layout_animation_from_bottom;
        // scheduleLayoutAnimation in onPostExecute replays this animation once the rows have been
        // set.
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(CollegeAttendance.this, resId);
        recList.setLayoutAnimation(animation);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        extras = getIntent().getExtras();
        // The launching intent must carry extras with a "userid" string; if there are no extras,
        // getExtras returns null and this line throws.
        _studntid = extras.getString("userid");

        // execute runs doInBackground on a worker thread, and _studntid arrives there as
        // student[0].
        new showAttendace().execute(_studntid);
    }

    /**
     * Runs one attendance request: onPreExecute and onPostExecute run on the main thread,
     * doInBackground runs on a worker thread in between, and a Boolean carries success from the
     * worker to the main thread.
     */
    protected class showAttendace extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pgBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... student) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            // Send parameters or arguments if any
            request.addProperty("id", student[0]);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 format the request the way .NET ASMX services read it, which matches
            // the .asmx address.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);
            boolean result = false;

            try {
                // Call service method
                se.call(SOAP_ACTION, envelope);
                // Parse the result as Json
                String response = envelope.getResponse().toString();
                // The SOAP result is a string that holds JSON text; a reply that is not a JSON
                // array throws JSONException and lands in the catch below.
                JSONArray Json = new JSONArray(response);
                if (Json != null && Json.length() > 0) {
                    for (int i = 0; i < Json.length(); i++) {
                        JSONObject obj = Json.getJSONObject(i);
                        sprtMyClgStudAttendance mtn = new sprtMyClgStudAttendance();
                        // getString throws if a key is missing, so one incomplete object fails the
                        // whole load, while the items added before it stay in AdapterList.
                        mtn.Percentage = obj.getString("percentage");
                        mtn.SubjectName = obj.getString("subjectName");

                        AdapterList.add(mtn);
                    }
                    result = true;
                } else {
                    // An empty array [] also returns false, so it is reported the same way as a
                    // network failure.
                    result = false;
                }
            } catch (Exception e) {
                // Every kind of failure (network, SOAP fault, JSON) becomes false, and the
                // exception itself is dropped.
                result = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // true means at least one object was parsed into AdapterList.
            if (aBoolean) {
                pgBar.setVisibility(View.GONE);

                CollegeStudAttendanceAdapter adapter = new CollegeStudAttendanceAdapter(AdapterList);
                recList.setAdapter(adapter);
                recList.scheduleLayoutAnimation();

                if(AdapterList.size() <= 0){
                    TextView txt = findViewById(R.id.nocontent);
                    txt.setVisibility(View.VISIBLE);
                }
            } else {
                // The toast text is the same whether the cause was the network or a bad or empty
                // reply.
                Toast.makeText(CollegeAttendance.this, "Check network, Please try again", Toast.LENGTH_SHORT).show();
                pgBar.setVisibility(View.GONE);
                TextView txt = findViewById(R.id.nocontent);
                txt.setVisibility(View.VISIBLE);
            }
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
