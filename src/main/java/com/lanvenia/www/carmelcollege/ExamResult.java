/*
 * Shows one student's subject scores for one exam. onCreate takes the exam id and name from the
 * launching intent and the student id from default shared preferences, then starts ShowResult.
 * ShowResult calls the ExamMark SOAP operation with both ids, parses the returned JSON array of
 * Score and SubjectName pairs into AdapterList and hands that list to ResultAdapter. A failed call
 * shows a toast and the no-content notice; an empty result shows the notice alone.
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

public class ExamResult extends AppCompatActivity {
    /**
     * Same namespace and endpoint as the events screen; only the ExamMark operation is used here.
     */
    private static final String WSDL_TARGET_NAMESPACE = "http://school-portal.example/";
    private static final String SOAP_ADDRESS = "https://school-portal.example/WebServices/PublicServices.asmx";
    private static final String SOAP_ACTION = "http://school-portal.example/ExamMark";
    private static final String OPERATION_NAME = "ExamMark";
    RecyclerView _rcList;
    Bundle extras;
    /**
     * Holds the re-serialised JSON text of the last response.
     */
    String output;
    ProgressBar _pgbar;
    /**
     * ShowResult appends to this list directly, and onCreate starts only one task, so the list is
     * filled once per activity.
     */
    List<sprtExamResult>  AdapterList = new ArrayList<sprtExamResult>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_result);
        getSupportActionBar().setElevation(0);
        extras = getIntent().getExtras();
        // The intent must carry extras. A missing examname gives the title "null Result".
        setTitle(extras.getString("examname") + " Result");
        SharedPreferences _settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing student id is sent as an empty string.
        String studentid = _settings.getString("studentid", "");
        _rcList = (RecyclerView) findViewById(R.id.cardListEvent);
        _rcList.setHasFixedSize(true);
        int resId = R.anim.layout_animation_from_bottom;
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, resId);
        _rcList.setLayoutAnimation(animation);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        _rcList.setLayoutManager(llm);
        _pgbar = (ProgressBar) findViewById(R.id.progressBar);
        // If examid is missing, toString throws a NullPointerException here. The params are the
        // exam id, then the user id.
        new ShowResult().execute(extras.getString("examid").toString(),studentid);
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
     * Runs the ExamMark call off the main thread. AdapterList is written in doInBackground and
     * read in onPostExecute, which AsyncTask runs afterwards on the main thread.
     */
    protected class ShowResult extends AsyncTask<String,Void,Boolean>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            request.addProperty("examid",params[0]);
            // The stored student id is sent under the name userid.
            request.addProperty("userid",params[1]);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS);
            try {
                transport.call(SOAP_ACTION, envelope);
                String result = envelope.getResponse().toString();
                JSONArray JSON = new JSONArray(result);
                output = JSON.toString();
                // Scores are kept as the strings the service sends.
                for(int i=0; i<JSON.length(); i++) {
                    JSONObject obj = JSON.getJSONObject(i);
                    sprtExamResult examiteam = new sprtExamResult();
                    examiteam.Score = obj.getString("Score");
                    examiteam.SubjectName = obj.getString("SubjectName");
                    AdapterList.add(examiteam);
                }
                return true;

            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(aBoolean){
                    _pgbar.setVisibility(View.GONE);
                    ResultAdapter adapter = new ResultAdapter(AdapterList);
                    _rcList.setAdapter(adapter);
                    _rcList.scheduleLayoutAnimation();
                // An empty array still counts as success, but there is nothing to show, so only
                // the notice appears.
                if(AdapterList.size() > 0){

                }else{
                    TextView textnocontent = (TextView) findViewById(R.id.nocontent);
                    textnocontent.setVisibility(View.VISIBLE);
                }
            }else{
                // Every failure, whether network or parsing, gets the same network message.
                Toast.makeText(ExamResult.this, "Check network, Please try again", Toast.LENGTH_SHORT).show();
                _pgbar.setVisibility(View.GONE);
                TextView textnocontent = (TextView) findViewById(R.id.nocontent);
                textnocontent.setVisibility(View.VISIBLE);
            }
        }
    }
}
