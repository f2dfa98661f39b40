/*
 * Fetches one student's internal assessment marks from a SOAP web service and lists them as cards.
 * onCreate reads the student id from the launching intent's "userid" extra, sets up a vertical
 * RecyclerView with a bottom-up layout animation, and starts showInternals. That task shows the
 * progress bar, calls the MystudentInternal operation off the main thread and parses the JSON
 * array reply into rows in AdapterList. Back on the main thread it either binds those rows to a
 * StudentSideInternalAdapter or shows a toast and the no-content label.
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

public class MyStudentInternals extends AppCompatActivity {

    private static final String SOAP_ACTION="http://school-portal.example/MystudentInternal";
    private static final String OPERATION_NAME="MystudentInternal";
    private static final String WSDL_TARGET_NAMESPACE="http://school-portal.example/";
    private static final String SOAP_ADDRESS="https://school-portal.example/WebServices/PublicServices.asmx";

    ProgressBar pgBar;
    RecyclerView recList;
    Bundle extras;
    String _studntid;
    /**
     * Filled by doInBackground on the background thread and read by onPostExecute on the main
     * thread; the AsyncTask hand-off orders those two accesses.
     */
    List<sprtMyInternalCalc> AdapterList=new ArrayList<sprtMyInternalCalc>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_student_internals);
        getSupportActionBar().setElevation(0);

        pgBar=(ProgressBar)findViewById(R.id.progressBar);

        recList=(RecyclerView)findViewById(R.id.cardList);
        recList.setHasFixedSize(true);

        LinearLayoutManager llm=new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        int resId=R.anim.layout_animation_from_bottom;
        LayoutAnimationController animation= AnimationUtils.loadLayoutAnimation(this,resId);
        recList.setLayoutAnimation(animation);


        // The launching intent must carry extras with a "userid" string, which becomes params[0]
        // and the request's "id" property.
        extras=getIntent().getExtras();
        _studntid=extras.getString("userid");

        new showInternals().execute(_studntid);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected class showInternals extends AsyncTask<String,Void,Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pgBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Every path below assigns b, so onPostExecute always receives true or false.
            Boolean b=null;
            SoapObject request=new SoapObject(WSDL_TARGET_NAMESPACE,OPERATION_NAME);
            request.addProperty("id",params[0]);

            SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet=true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE se=new HttpTransportSE(SOAP_ADDRESS);
            try {
                se.call(SOAP_ACTION,envelope);
                // The service returns its data as a JSON array string inside the SOAP result. Each
                // element must have all eight keys read below, because getString throws on a
                // missing key and the catch then turns the whole call into a failure.
                String response=envelope.getResponse().toString();
                JSONArray Json=new JSONArray(response);
                // An empty array counts as failure, so the user gets the network toast and the
                // no-content label rather than an empty list; for example "[]" gives b=false.
                if(Json!=null && Json.length()>0) {
                    for(int i=0;i<Json.length();i++) {
                        JSONObject obj=Json.getJSONObject(i);
                        sprtMyInternalCalc mtn=new sprtMyInternalCalc();
                        mtn.total=obj.getString("total");
                        mtn.AdNo=obj.getString("AdNo");
                        mtn.assignment=obj.getString("assignment");
                        mtn.attendance=obj.getString("attendance");
                        mtn.firstinternal=obj.getString("firstinternal");
                        mtn.secondinternal=obj.getString("secondinternal");
                        mtn.subjectId=obj.getString("subjectId");
                        mtn.subjectName=obj.getString("subjectName");
                        AdapterList.add(mtn);
                    }
                    b=true;
                }
                else{
                    b=false;
                }
            }
            catch (Exception e) {
                // Any exception from the network, a SOAP fault, malformed JSON or a missing key
                // ends here. Rows parsed before the failure stay in AdapterList but are not shown
                // because b is false.
                b=false;
            }

            return b;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The adapter receives AdapterList itself, and scheduleLayoutAnimation replays the
            // bottom-up animation for the new rows.
            if(aBoolean) {
                pgBar.setVisibility(View.GONE);
                StudentSideInternalAdapter adapter=new StudentSideInternalAdapter(AdapterList);
                recList.setAdapter(adapter);
                recList.scheduleLayoutAnimation();
                if(AdapterList.size()<=0){
                    TextView txt_nocontent1=(TextView)findViewById(R.id.nocontent) ;
                    txt_nocontent1.setVisibility(View.VISIBLE);
                }
            }
            else {
                // Failure hides the progress bar and shows the no-content label alongside the
                // toast, leaving the list without an adapter.
                Toast.makeText(MyStudentInternals.this, "Check network, Please try again", Toast.LENGTH_SHORT).show();
                pgBar.setVisibility(View.GONE);
                TextView txt_nocontent1=(TextView)findViewById(R.id.nocontent) ;
                txt_nocontent1.setVisibility(View.VISIBLE);
            }
        }
    }
}
