/*
 * Shows one exam's timetable for the signed-in student. onCreate reads the exam name and id from
 * the launching intent and the student id from default shared preferences, then sets up a
 * vertical, animated RecyclerView. It then starts ShowTimeTable, which calls the ExamTimeTable
 * SOAP operation off the main thread and parses the reply, a JSON array, into AdapterList. Back on
 * the UI thread, the task either binds that list or shows the no-content view with a network
 * toast. AdapterList is filled only in doInBackground and read only in onPostExecute, so the
 * worker finishes writing before the UI reads it.
 */
package com.lanvenia.www.carmelcollege;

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

public class ExamTimeTable extends AppCompatActivity {
    /**
     * Rows appended by ShowTimeTable.doInBackground and handed to TimeTableAdapter. Nothing here
     * clears the list, so running the task again would add to the old rows.
     */
    List<sprtExamTimeTable> AdapterList = new ArrayList<>();
    ProgressBar _pgbar;
    RecyclerView _rcList;
    String output;
    private static final String SOAP_ACTION = "http://portal.example/ExamTimeTable";
    private static final String OPERATION_NAME = "ExamTimeTable";
    private static final String WSDL_TARGET_NAMESPACE = "http://portal.example/";
    private static final String SOAP_ADDRESS = "https://portal.example/WebServices/PublicServices.asmx";
    Bundle extras;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_time_table);
        getSupportActionBar().setElevation(0);

       extras = getIntent().getExtras();

        // The intent extras must carry "examname" and "examid". If the intent has no extras at
        // all, getExtras returns null and this line throws.
        setTitle(extras.getString("examname") + " Time Table");

        // A missing id gives an empty string, and that empty string is still sent as userid.
        String studentid = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("studentid", "");


        _rcList = (RecyclerView) findViewById(R.id.cardListEvent);
        _rcList.setHasFixedSize(true);
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_bottom);
        _rcList.setLayoutAnimation(animation);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        _rcList.setLayoutManager(llm);

        _pgbar = (ProgressBar) findViewById(R.id.progressBar);
        // The parameters are positional: params[0] is the exam id and params[1] is the student id,
        // matching the order of addProperty in doInBackground.
        new ShowTimeTable().execute(extras.getString("examid").toString(),studentid);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected class ShowTimeTable extends AsyncTask<String,Void,Boolean>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

            request.addProperty("examid",params[0]);
            request.addProperty("userid",params[1]);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 write the request in the form that .NET ASMX services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);
            Boolean result = false;
            try {
                se.call(SOAP_ACTION, envelope);
                // getResponse returns the single result value. Its text must parse as a JSON array
                // of objects with ExamDate, ExamTime and SubjectName.
                Object response = envelope.getResponse();
                String input = response.toString();

                JSONArray JSON = new JSONArray(input);
                output = JSON.toString();
                // Each object needs all three keys. A missing key makes getString throw, which
                // reaches the catch and reports failure, but rows added before that point stay in
                // AdapterList.
                for(int i = 0; i < JSON.length(); i++){
                    JSONObject obj = JSON.getJSONObject(i);
                    sprtExamTimeTable examiteam = new sprtExamTimeTable();
                    examiteam.ExamDate = obj.getString("ExamDate");
                    examiteam.ExamTime = obj.getString("ExamTime");
                    examiteam.SubjectName = obj.getString("SubjectName");
                    AdapterList.add(examiteam);
                }
                result=true;
            }catch (Exception e){
                result=false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(aBoolean){
                // An empty array still counts as success. It attaches an empty adapter and shows
                // the no-content text without the network toast.
                _pgbar.setVisibility(View.GONE);
                TimeTableAdapter adapter = new TimeTableAdapter(AdapterList);
                _rcList.setAdapter(adapter);
                _rcList.scheduleLayoutAnimation();
                // When rows exist nothing more is needed; the adapter attached above already shows
                // them.
                if(AdapterList.size() > 0){

                }else {
                    TextView txtError = (TextView) findViewById(R.id.nocontent);
                    txtError.setVisibility(View.VISIBLE);
                }
            }else {
                Toast.makeText(ExamTimeTable.this, "Check network, Please try again", Toast.LENGTH_SHORT).show();
                _pgbar.setVisibility(View.GONE);
                TextView txtError = (TextView) findViewById(R.id.nocontent);
                txtError.setVisibility(View.VISIBLE);
            }
        }
    }
}
