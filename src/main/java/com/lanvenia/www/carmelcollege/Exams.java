/*
 * Fetches the exam list from the college SOAP service and shows it as an animated vertical card
 * list. onCreate sets up the RecyclerView, saves the launching intent's "userid" extra as
 * "studentid" in default shared preferences, and then starts the showexams task. That task calls
 * the service on a worker thread, parses the reply as a JSON array into AdapterList, and reports
 * success or failure. onPostExecute then runs on the UI thread and either binds an ExamAdapter
 * over that list or shows the no-content view and a network toast.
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

public class Exams extends AppCompatActivity {
    // SOAP
    private static final String WSDL_TARGET_NAMESPACE = "http://college.example/";
    private static final String SOAP_ACTION = "http://college.example/ShowExams";
    private static final String OPERATION_NAME = "ShowExams";
    private static final String SOAP_ADDRESS = "https://college.example/WebServices/PublicServices.asmx";
    /**
     * Filled only by showexams.doInBackground and read in onPostExecute, which AsyncTask runs
     * after the background work ends, so the adapter always sees the finished list; nothing clears
     * it, so each run appends to it.
     */
    List<sprtExams> AdapterList = new ArrayList<sprtExams>();
    RecyclerView _rcList;
    Bundle extras;
    ProgressBar _pgbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exams);

        getSupportActionBar().setElevation(0);
        // The launching intent must carry extras, because the userid lookup below dereferences
        // this bundle without a check.
        extras = getIntent().getExtras();

        _rcList=(RecyclerView)findViewById(R.id.cardListEvent);
        _rcList.setHasFixedSize(true);

        LinearLayoutManager llm=new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        _rcList.setLayoutManager(llm);

        // The animation is only played when scheduleLayoutAnimation is called after an adapter is
        // set in onPostExecute.
        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_bottom);
        _rcList.setLayoutAnimation(controller);
        _pgbar=(ProgressBar)findViewById(R.id.progressBar);
        // Stores the id under the key "studentid", overwriting any earlier value; a missing
        // "userid" extra stores null.
        SharedVarible("studentid",extras.getString("userid"));

        // Runs with no arguments; doInBackground never reads params.
        new showexams().execute();
    }

    /**
     * Writes one string into the default shared preferences; commit() writes synchronously on the
     * calling thread, the UI thread here, and its boolean result is not checked.
     */
    public void SharedVarible(String variablename,String variavlevalue){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Save variables
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(variablename,variavlevalue);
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
     * Runs as an inner class so it can fill AdapterList and touch the activity's views after the
     * call returns.
     */
    protected class showexams extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Boolean doInBackground(String... params) {
            // The request carries no properties, so the stored student id is not sent to
            // ShowExams.
            SoapObject request = new SoapObject(
                    WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // dotNet mode makes ksoap2 serialise the envelope in the style an ASMX (.NET) service
            // expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS);
            Boolean outputs;
            try {
                transport.call(SOAP_ACTION, envelope);
                // The response text must be a JSON array of objects, each with string fields Date,
                // ExamId and ExamName, or the parsing throws.
                String Result = envelope.getResponse().toString();
                JSONArray JSON = new JSONArray(Result);
                for (int i = 0; i < JSON.length(); i++) {
                    JSONObject obj = JSON.getJSONObject(i);
                    sprtExams examiteam = new sprtExams();
                    // getString throws when a key is missing; with three objects where the third
                    // lacks ExamName, two items are added, the task returns false, and only the
                    // toast and the no-content view appear.
                    examiteam.examdate=obj.getString("Date");
                    examiteam.examid=obj.getString("ExamId");
                    examiteam.examname=obj.getString("ExamName");
                    AdapterList.add(examiteam);
                }
                outputs = true;
            } catch (Exception e) {
                outputs = false;
            }
            return outputs;
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The progress bar is hidden on both outcomes.
            _pgbar.setVisibility(View.GONE);
            if (aBoolean) {
                ExamAdapter adapter=new ExamAdapter(AdapterList);
                _rcList.setAdapter(adapter);
                _rcList.scheduleLayoutAnimation();
                // An empty but successful reply still sets an adapter over the empty list and then
                // shows the no-content text.
                if (AdapterList.size() <= 0) {
                    TextView _nocontent=(TextView)findViewById(R.id.nocontent);
                    _nocontent.setVisibility(View.VISIBLE);
                }
            } else {
                // On failure no adapter is set, so the list stays blank under the no-content view.
                Toast.makeText(Exams.this, "Check network, Please try again", Toast.LENGTH_SHORT).show();
                TextView _nocontent=(TextView)findViewById(R.id.nocontent);
                _nocontent.setVisibility(View.VISIBLE);
            }
        }
    }
}
