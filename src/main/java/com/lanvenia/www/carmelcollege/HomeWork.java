/*
 * Lets a user pick one of their assigned class-subject pairs, type a homework message and post it,
 * and lists the homework already posted for that user, all through SOAP calls to one web service
 * whose results are JSON array strings. onCreate reads the stored user id, wires the spinner and
 * post button, then starts two background tasks: one fills the spinner, the other fetches the
 * homework list into the RecyclerView. A spinner selection copies the chosen entry's id and
 * subject into fields that the post button passes, after validate, to the add task, and a
 * successful add triggers a reload. The background methods fill task-local lists that
 * onPostExecute hands to the shared fields on the main thread.
 */
package com.lanvenia.www.carmelcollege;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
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

public class HomeWork extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Backing list for the spinner adapter; the adapter holds this same instance, so it is filled
     * in place with addAll rather than reassigned.
     */
    List<sprtMyclass> myclass=new ArrayList<>();
    /**
     * Homework currently shown; replaced wholesale by LoadHomeWork and reset by AddHomeWork before
     * a reload.
     */
    List<sprtMystaffHomework> AdapterList=new ArrayList<>();
    private static final String SOAP_ADDRESS = "https://school-portal.example/WebServices/PublicServices.asmx";
    private static final String WSDL_TARGET_NAMESPACE = "http://school-portal.example/";
    /**
     * Each SOAP action is the namespace followed by its operation name; the pairs without a
     * suffix, with 1 and with 2 serve myClass, AddHomework and ShowStaffHomeWork respectively.
     */
    private static final String SOAP_ACTION = "http://school-portal.example/myClass";
    private static final String OPERATION_NAME = "myClass";
    private static final String SOAP_ACTION1 = "http://school-portal.example/AddHomework";
    private static final String OPERATION_NAME1 = "AddHomework";
    private static final String SOAP_ACTION2 = "http://school-portal.example/ShowStaffHomeWork";
    private static final String OPERATION_NAME2 = "ShowStaffHomeWork";
    /**
     * _myclass_id and _mysubject are set by onItemSelected and read by validate and the post
     * button; _userId comes from the "userid" preference, empty when absent.
     */
    String _mysubject,_myclass_id,_userId;
    ProgressBar _pgBar;
    Spinner _spr_myclass;    RecyclerView _rcList;
    Button _btn_post;
    EditText _message;
    CardView _input_form;
    ProgressDialog _pgDialog;
    ArrayAdapter myclassAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_work);
        getSupportActionBar().setElevation(0);
        _pgDialog =new ProgressDialog(this);
        _spr_myclass=(Spinner)findViewById(R.id._spinner_myclass);
        // ArrayAdapter shows each item's toString() and wraps the myclass list itself, so later
        // additions appear after notifyDataSetChanged.
        myclassAdapter= new ArrayAdapter<sprtMyclass>(this,android.R.layout.simple_spinner_item,myclass);
        myclassAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spr_myclass.setAdapter(myclassAdapter);
        _userId= PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("userid","");
        _spr_myclass.setOnItemSelectedListener(this);
        _btn_post=(Button)findViewById(R.id._btn_create_post);
        // Hidden until loadMyclass returns at least one class, so posting needs a populated
        // spinner first.
        _btn_post.setVisibility(View.GONE);
        _message=(EditText)findViewById(R.id._input_message);
        _pgBar=(ProgressBar)findViewById(R.id.progressBar);
        _input_form=(CardView)findViewById(R.id._news_from);
        _rcList=(RecyclerView)findViewById(R.id.cardList);
        _rcList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        _rcList.setLayoutManager(llm);
        // Items slide in from the bottom; LoadHomeWork calls scheduleLayoutAnimation after setting
        // each new adapter so the animation replays.
        int resID = R.anim.layout_animation_from_bottom;
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, resID);
        _rcList.setLayoutAnimation(animation);
       // Tapping the message box hides the empty-list notice.
       _message.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               ((TextView)findViewById(R.id.nocontent)).setVisibility(View.GONE);
           }
       });
       _btn_post.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
              // validate flags the message box and spinner row and blocks the post when either is
              // missing; the four arguments map by position to param[0] through param[3] in
              // AddHomeWork.
              if (validate()){
                  new AddHomeWork().execute(_userId,_mysubject,_myclass_id,_message.getText().toString());
              }
           }
       });

        // Both loads start together and finish in any order, since each updates different views.
        new loadMyclass().execute(_userId);
        new LoadHomeWork().execute(_userId);
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ((TextView)findViewById(R.id.nocontent)).setVisibility(View.GONE);
        // Switching on the view id lets this listener serve more spinners; here only the class
        // spinner is handled.
        switch (parent.getId()){
            case R.id._spinner_myclass:{
                // position indexes myclass directly because the adapter wraps that same list.
                _myclass_id=myclass.get(position).gadeId;
                _mysubject=myclass.get(position).subjectName;
                break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    /**
     * Fetches the classes assigned to the user through myClass and merges them into the spinner
     * list.
     */
    protected class loadMyclass extends AsyncTask<String,Void,Boolean>{
        /**
         * Filled off the main thread and merged into myclass only in onPostExecute, so the
         * adapter's list does not change while it is being drawn.
         */
        List<sprtMyclass> list=new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... param) {
            boolean myresult=false;
            // Create request
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            request.addProperty("id",param[0]);
            // Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet selects ksoap2's .NET-compatible encoding, matching the .asmx endpoint.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // Create HTTP call object
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // Get the response
                String result = envelope.getResponse().toString();
                JSONArray JSON = new JSONArray(result);
                for (int i=0;i<JSON.length();i++){
                    JSONObject obj=JSON.getJSONObject(i);
                    sprtMyclass mc=new sprtMyclass();
                    // AssignId is kept in gadeId and later sent as gradeId to AddHomework.
                    mc.gadeId=obj.getString("AssignId");
                    // The label joins three fields with dashes, e.g. Class 8, Division A,
                    // SubjectName Maths gives 8-A-Maths.
                    mc.displayIteam=obj.getString("Class")+"-"+obj.getString("Division")+"-"+obj.getString("SubjectName");
                    mc.grade=obj.getString("Class");
                    mc.subjectName=obj.getString("SubjectName");
                    mc.division=obj.getString("Division");
                    list.add(mc);
                }
                myresult=true;
            }catch (Exception E){
                myresult=false;
            }
            return myresult;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean){
              myclass.addAll(list);
              // getCount reflects the just-merged myclass, so zero means the service sent an empty
              // array.
              if (myclassAdapter.getCount()>0){
                  _input_form.setVisibility(View.VISIBLE);
                  myclassAdapter.notifyDataSetChanged();
                  _btn_post.setVisibility(View.VISIBLE);
              }else {
                  _input_form.setVisibility(View.GONE);
                 Toast.makeText(HomeWork.this,"Sorry no classes assigned to you.",Toast.LENGTH_SHORT).show();
              }
            }else {
                Toast.makeText(HomeWork.this,"Please try again..",Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Posts the message through AddHomework, showing a non-cancelable dialog and disabling the
     * button so no second submit starts while it runs.
     */
    protected class AddHomeWork extends AsyncTask<String,Void,Boolean>{
        @Override
        protected void onPreExecute() {
            _pgDialog.setIndeterminate(true);
            _pgDialog.setCancelable(false);
            _pgDialog.setMessage("Adding post, Please wait..");
            _pgDialog.show();
            _btn_post.setEnabled(false);
        }
        @Override
        protected Boolean doInBackground(String... param) {
            boolean myresult=false;
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME1);
            request.addProperty("userId",param[0]);
            request.addProperty("subjectName",param[1]);
            request.addProperty("gradeId",param[2]);
            request.addProperty("homework",param[3]);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);
            try {
                androidHttpTransport.call(SOAP_ACTION1, envelope);
                String result = envelope.getResponse().toString();
                JSONArray Json=new JSONArray(result);
                // An empty array counts as failure; otherwise the loop breaks after its first
                // pass, so only the first object's success field decides.
                if(Json!=null && Json.length()>0){
                    for(int i=0;i<Json.length();i++) {
                        // The value must be exactly the string true; anything else, such as True,
                        // counts as failure.
                        myresult = Json.getJSONObject(i).getString("success").equals("true");
                        break;
                    }
                }else{
                    myresult=false;
                }
            }catch (Exception E){
                myresult=false;
            }
            return myresult;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Dialog and button are restored in both outcomes.
            _pgDialog.dismiss();
            _btn_post.setEnabled(true);
            if (aBoolean){
                Toast.makeText(HomeWork.this,"Post created successfully",Toast.LENGTH_SHORT).show();
                _message.setText(null);
                // The list is refetched rather than appended to, so the new post appears as the
                // server stores it.
                AdapterList=new ArrayList<>();
                new LoadHomeWork().execute(_userId);
            }else {
                Toast.makeText(HomeWork.this,"Please try again",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the user's posted homework through ShowStaffHomeWork and rebinds the RecyclerView.
     */
    protected class LoadHomeWork extends AsyncTask<String,Void,Boolean>{
        List<sprtMystaffHomework> list=new ArrayList<>();
        @Override
        protected void onPreExecute() {
            _pgBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... param) {
            boolean myresult=false;
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME2);
            request.addProperty("userId",param[0]);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);
            try {
                androidHttpTransport.call(SOAP_ACTION2, envelope);
                String result = envelope.getResponse().toString();
                JSONArray JSON=new JSONArray(result);
                for (int i=0;i<JSON.length();i++){
                    JSONObject obj=JSON.getJSONObject(i);
                    sprtMystaffHomework hm=new sprtMystaffHomework();
                    // Key names are case-sensitive and must match the service exactly (homework
                    // and Subjectname differ in case from the rest); one missing key fails the
                    // whole load.
                    hm.gradeId=obj.getString("GradeId");
                    hm.gradeName=obj.getString("GradeName");
                    hm.homeWork=obj.getString("homework");
                    hm.homeWorkDate=obj.getString("HomeworkDate");
                    hm.homeWorkId=obj.getString("HomeworkId");
                    hm.staffId=obj.getString("StaffId");
                    hm.subjectName=obj.getString("Subjectname");
                    list.add(hm);
                }
                myresult=true;
            }catch (Exception E){
               myresult=false;
            }
            return myresult;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            _pgBar.setVisibility(View.GONE);
            if (aBoolean){
                // A fresh adapter is built on each load instead of notifying the previous one.
                AdapterList=list;
                HomeWorkAdapter adapter=new HomeWorkAdapter(AdapterList);
                _rcList.setAdapter(adapter);
                _rcList.scheduleLayoutAnimation();
                // The empty-list notice shows both for an empty result and for any failure.
                if (AdapterList.size()<=0){
                    ((TextView)findViewById(R.id.nocontent)).setVisibility(View.VISIBLE);
                }

            }else{
                ((TextView)findViewById(R.id.nocontent)).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns true only when the message is non-empty and a spinner selection has set both class
     * id and subject; errors go on the EditText and on the spinner's selected row, which
     * simple_spinner_item makes a TextView.
     */
    public boolean validate() {
        boolean valid = true;
        String message = _message.getText().toString();

        if (message.isEmpty()) {
            _message.setError("Please enter your message");
            valid = false;
        } else {
            _message.setError(null);
        }
        // These fields are assigned only in onItemSelected, which the spinner fires once its
        // populated adapter shows the first item.
        if (_myclass_id.isEmpty() || _mysubject.isEmpty()) {
            TextView errorText = (TextView)_spr_myclass.getSelectedView();
            valid = false;
            errorText.setError("Please select one");
        }else{
            TextView errorText = (TextView)_spr_myclass.getSelectedView();
            errorText.setError(null);
        }
        return valid;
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
