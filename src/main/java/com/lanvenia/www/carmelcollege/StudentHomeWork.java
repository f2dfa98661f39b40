/*
 * Fetches a student's homework from a SOAP web service and lists it. onCreate sets up a vertical
 * RecyclerView with a bottom-up layout animation, reads the stored "userid" preference and starts
 * LoadHomeWork with it. That task shows the progress bar, calls ShowStudentHomeWork on a
 * background thread and parses the JSON array reply into AdapterList. Back on the UI thread it
 * hides the bar and either installs a HomeWorkAdapter or shows the "nocontent" view.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class StudentHomeWork extends AppCompatActivity {

    private static final String WSDL_TARGET_NAMESPACE = "http://schoolportal.example/";
    private static final String SOAP_ADDRESS = "https://schoolportal.example/WebServices/PublicServices.asmx";
    private static final String SOAP_ACTION2 = "http://schoolportal.example/ShowStudentHomeWork";
    private static final String OPERATION_NAME2 = "ShowStudentHomeWork";


    ProgressBar _pgBar;
    RecyclerView _rcList;
    /**
     * Only doInBackground fills this list, and onPostExecute reads it afterwards. AsyncTask runs
     * these steps in that order, so the list is complete before the adapter receives it.
     */
    List<sprtMystaffHomework> AdapterList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_home_work);
        getSupportActionBar().setElevation(0);

        _pgBar = (ProgressBar) findViewById(R.id.progressBar);
        _rcList = (RecyclerView) findViewById(R.id.cardList);
        // Declares that items never change the RecyclerView's own size, which lets it skip some
        // layout passes.
        _rcList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        _rcList.setLayoutManager(llm);
        /*ADD ANIMATION TO RECYCLER VIEW*/
        int resId = R.anim.layout_animation_from_bottom;
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, resId);
        _rcList.setLayoutAnimation(animation);


        // The value is an empty string when no user id has been stored, and it is still sent as
        // the "id" parameter.
        String _userId = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString("userid", "");

        new LoadHomeWork().execute(_userId);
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
     * Takes the user id as its parameter. A true result means the call and the parsing succeeded,
     * not that any rows came back.
     */
    protected class LoadHomeWork extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            _pgBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected Boolean doInBackground(String... params) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME2);
            request.addProperty("id",params[0]);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet true makes ksoap2 encode the request in the style an ASP.NET .asmx service
            // expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS);
            Boolean result;
            try {
                transport.call(SOAP_ACTION2, envelope);
                // The service returns JSON as a string. For example,
                // [{"homework":"...","homeworkdate":"...","Subjectname":"..."}] yields one item.
                // Keys are case-sensitive ("Subjectname" included), and a missing key throws
                // JSONException.
                String response = envelope.getResponse().toString();
                JSONArray JSON = new JSONArray(response);
                for (int i = 0; i < JSON.length(); i++) {
                    JSONObject obj = JSON.getJSONObject(i);
                    final sprtMystaffHomework hm = new sprtMystaffHomework();
                    hm.homeWork = obj.getString("homework");
                    hm.homeWorkDate = obj.getString("homeworkdate");
                    hm.subjectName = obj.getString("Subjectname");
                    AdapterList.add(hm);
                }
                result = true;
            } catch (Exception e) {
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            _pgBar.setVisibility(View.GONE);
            if(aBoolean){
                HomeWorkAdapter adapter = new HomeWorkAdapter(AdapterList);
                _rcList.setAdapter(adapter);
                // Replays the layout animation set in onCreate now that rows exist.
                _rcList.scheduleLayoutAnimation();

                // A successful call with an empty array installs an adapter with no rows and also
                // shows the nocontent message.
                if(AdapterList.size() <= 0){
                    TextView nocontent = (TextView) findViewById(R.id.nocontent);
                    nocontent.setVisibility(View.VISIBLE);
                }

            }else{
                // A failure shows the same nocontent view as an empty result.
                TextView nocontent = (TextView) findViewById(R.id.nocontent);
                nocontent.setVisibility(View.VISIBLE);
            }
        }
    }




}
