/*
 * Lets a staff member enter internal marks for one of their class subjects. On start it fetches
 * the user's class-subject assignments from a SOAP web service into the class spinner. Choosing a
 * class and an internal type sets the ids that validate checks before Show fetches the student
 * list into the RecyclerView. Save asks for confirmation, then sends the JSON string stored under
 * the preference key internalscore with the same ids, and closes the screen when the service
 * reports success. The three AsyncTasks share the progress dialog and buttons, and each parses the
 * reply as a JSON array.
 */
package com.lanvenia.www.carmelcollege;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * One OnItemSelectedListener serves both spinners; onItemSelected tells them apart by the parent
 * view id.
 */
public class StaffAddInternal extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
//SOAP Things
private static final String SOAP_ACTION = "http://school-portal.example/myClass";
/**
 * All three operations use the same namespace and endpoint; each task pairs its own SOAP action
 * with the matching operation name.
 */
private static final String OPERATION_NAME = "myClass";
private static final String WSDL_TARGET_NAMESPACE = "http://school-portal.example/";
private static final String SOAP_ADDRESS = "https://school-portal.example/WebServices/PublicServices.asmx";

    private static final String SOAP_ACTION1 = "http://school-portal.example/ListStudentsForInternal";
    private static final String OPERATION_NAME1 = "ListStudentsForInternal";

    private static final String SOAP_ACTION2 = "http://school-portal.example/AddStudentInernalscore";
    private static final String OPERATION_NAME2= "AddStudentInernalscore";

    //Variables.
    String _userId,_myclass_id,_mysubjectid,_mysubject,selectedtime;
    /**
     * Holds the raw student array as text after each successful list call.
     */
    String sampleresult;

    //activity wides variables.
    ArrayAdapter<CharSequence> internalAdapter;
    /**
     * Shared by the list and save tasks, so only one of them can show it at a time.
     */
    ProgressDialog _pd;
    EditText _date;
    RecyclerView _rcList;
    Spinner _Myclass,_Internal;
    Button _btn_Show,_save,_clear;

//Vriable for adapter and datamodels.
List<sprtMyclass> myclass = new ArrayList<sprtMyclass>();
/**
 * Replaced rather than refilled by each list load, so the RecyclerView adapter always holds the
 * list from the latest call.
 */
List<sprtListStudInternal> Adapterlist =new ArrayList<sprtListStudInternal>();

    Boolean noresult=true;
    ArrayAdapter myclassAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_add_internal);
        _rcList=(RecyclerView)findViewById(R.id.cardList);
        _rcList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        _rcList.setLayoutManager(llm);
        // The bottom-up animation is replayed by scheduleLayoutAnimation each time a new student
        // list is shown.
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_bottom);
        _rcList.setLayoutAnimation(animation);
        _pd=new ProgressDialog(this);
        _btn_Show=(Button)findViewById(R.id.showstudent);
        //spinner
        _Myclass=(Spinner)findViewById(R.id._spinner_myclass);
        _Internal=(Spinner)findViewById(R.id._spinner_internal);
//My class dropdown list
        myclassAdapter=new ArrayAdapter(this,android.R.layout.simple_spinner_item,myclass);
        myclassAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _Myclass.setAdapter(myclassAdapter);
        _Myclass.setOnItemSelectedListener(this);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The user id stored at sign-in; if none is stored, an empty string is sent to every
        // service call.
        _userId=sharedPreferences.getString("userid","");


        //Time stamp
        internalAdapter = ArrayAdapter.createFromResource(this, R.array.internals, android.R.layout.simple_spinner_item);
        internalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _Internal.setAdapter(internalAdapter);
        _Internal.setOnItemSelectedListener(this);
        _save=(Button)findViewById(R.id.save);
        // Save and Clear stay hidden until a student list has loaded, so marks cannot be saved
        // without one.
        _save.setVisibility(View.GONE);
        _clear=(Button)findViewById(R.id.clear);
        _clear.setVisibility(View.GONE);




        _btn_Show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validate())
                {
                    // The argument order must match the params indexes read in Listtudents: user,
                    // class assignment, subject, internal type.
                    new Listtudents().execute(_userId,_myclass_id,_mysubjectid,selectedtime);
                }
            }
        });
        _clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With CLEAR_TOP and a standard launch mode, the running screen is replaced by a
                // fresh one, so the selections and the student list start empty again.
                Intent i = new Intent(StaffAddInternal.this, StaffAddInternal.class);
                // restart this screen, clearing activities above it
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        _save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog alertDialog = AskOption(v.getContext());
                alertDialog.show();
            }
        });

        // Started last, after myclassAdapter exists, because its onPostExecute calls
        // notifyDataSetChanged on that adapter.
        new loadMyclass().execute(_userId);
    }
//end on create......................................................................





    protected boolean validate() {
        // Both checks always run, so every spinner missing a choice shows its error at once rather
        // than only the first.
        boolean valid = true;
        if (selectedtime == null) {
            valid = false;
            ((TextView) _Internal.getSelectedView()).setError("Please select one");
        }else{
            ((TextView) _Internal.getSelectedView()).setError(null);
        }
        // Both ids are set together from the same sprtMyclass item, so they stay null until a
        // class has been chosen.
        if (_myclass_id == null || _mysubjectid==null) {
            valid = false;
            // The class spinner may have no selected view while its list is still empty, for
            // example when loading the classes failed.
            if (_Myclass.getSelectedView() != null) {
                ((TextView) _Myclass.getSelectedView()).setError("Please select one");
            }
        }else{
            ((TextView) _Myclass.getSelectedView()).setError(null);
        }

        return valid;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any change of class or internal type throws away the loaded list and any marks held
        // under internalscore, so marks entered for one class or internal are never saved against
        // another.
        Adapterlist.clear();
        _rcList.setAdapter(null);
        _save.setVisibility(View.GONE);
        _clear.setVisibility(View.GONE);
        SharedPreferences spreferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor spreferencesEditor=spreferences.edit();
        spreferencesEditor.remove("internalscore");
        spreferencesEditor.commit();
        // Only these two spinners use this listener; any other id falls through and changes
        // nothing.
        switch (parent.getId()) {
            case R.id._spinner_myclass:
                _myclass_id = myclass.get(position).gadeId;
                _mysubject=myclass.get(position).subjectName;
                _mysubjectid=myclass.get(position).subjectId;
                break;
            case R.id._spinner_internal:
                String seltime = parent.getItemAtPosition(position).toString();
                // Maps the label to the code sent as internaltype; for example choosing 2nd
                // Internal sets selectedtime to 2. A label matching none of the three leaves the
                // previous value, which stays null if none was set.
                if (seltime.equals("1st Internal"))
                    selectedtime = "1";
                else if (seltime.equals("2nd Internal"))
                    selectedtime = "2";
                else if (seltime.equals("Assignment"))
                    selectedtime = "3";
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    //Confirmation dialog before saving the entered marks
    private AlertDialog AskOption(final Context context)
    {
        // Saving only happens from the positive button; cancel dismisses the dialog and keeps the
        // entered marks and list.
        AlertDialog myQuittingDialogBox =new AlertDialog.Builder(context)
                .setTitle("Important")
                .setMessage("Please check all marks you entered, Proceed to continue ?")
                .setPositiveButton("Save",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        SharedPreferences sharedpreferences=PreferenceManager.getDefaultSharedPreferences(context);
                        String alphajson=sharedpreferences.getString("internalscore","");
                        // Sends the stored marks string unchanged, with ids in the order
                        // addInternal reads them: marks, user, class, subject, internal type.
                        new addInternal().execute(alphajson,_userId,_myclass_id,_mysubjectid,selectedtime);
                        dialog.dismiss();
                    }
                })

                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })
                .create();
        return myQuittingDialogBox;
    }



//============================The above are logic side and below are AsyncTask====================

protected class loadMyclass extends AsyncTask<String, Void, Boolean> {

    /**
     * Rows are collected here on the worker thread and only copied into myclass in onPostExecute,
     * so the adapter's data changes only on the UI thread.
     */
    List<sprtMyclass> list = new ArrayList<sprtMyclass>();

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(String... params) {
        Boolean bln;
        //Create request
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
        //Property which holds input parameters
        //Add the property to request object
        request.addProperty("id", params[0]);

        //Create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        //Set output SOAP object
        envelope.setOutputSoapObject(request);
        //Create HTTP call object
        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);

        try {
            //Invole web service
            androidHttpTransport.call(SOAP_ACTION, envelope);
            //Get the response
            String response = envelope.getResponse().toString();

            // Any exception, including a missing key in any one object, returns false for the
            // whole call, and none of the parsed rows are kept.
            JSONArray JSON = new JSONArray(response);
            for (int i = 0; i < JSON.length(); i++) {
                JSONObject obj = JSON.getJSONObject(i);
                sprtMyclass mc = new sprtMyclass();
                mc.subjectId = obj.getString("SubjectId");
                mc.gadeId = obj.getString("AssignId");
                // Builds the label from class, division and subject name joined by dashes; for
                // example 10, A and Physics give 10-A-Physics.
                mc.displayIteam = obj.getString("Class") + "-" + obj.getString("Division") + "-" + obj.getString("SubjectName");
                mc.grade = obj.getString("Class");
                mc.subjectName = obj.getString("SubjectName");
                mc.division = obj.getString("Division");
                list.add(mc);

            }
            bln = true;
        } catch (Exception e) {
            bln = false;
        }
        return bln;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (aBoolean) {
            // Appends rather than replaces, so the list grows only once because this task runs
            // once, from onCreate.
            myclass.addAll(list);
            myclassAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(StaffAddInternal.this, "Check network, Please try again..", Toast.LENGTH_SHORT).show();
        }

    }
}


//ListingDataList
protected class Listtudents extends AsyncTask<String, Void, Boolean> {

    List<sprtListStudInternal> list = new ArrayList<sprtListStudInternal>();

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        _pd.setIndeterminate(true);
        // Show is disabled and the dialog can't be cancelled until onPostExecute, which stops a
        // second list request from starting meanwhile.
        _btn_Show.setEnabled(false);
        _pd.setMessage("Please wait, We are generating students list");
        _pd.setCancelable(false);
        _pd.show();
        _save.setVisibility(View.GONE);
        _clear.setVisibility(View.GONE);

        // Starts empty, so after a failed call nothing from the earlier list stays attached to
        // this field.
        Adapterlist = new ArrayList<sprtListStudInternal>();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Boolean bln;
        //Create request
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME1);
        //Property which holds input parameters
        //Add the property to request object
        request.addProperty("userid", params[0]);
        request.addProperty("classid",params[1]);
        request.addProperty("subjectid",params[2]);
        request.addProperty("internaltype",params[3]);
        //Create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        //Set output SOAP object
        envelope.setOutputSoapObject(request);

        //Create HTTP call object
        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);

        try {
            //Invole web service
            androidHttpTransport.call(SOAP_ACTION1, envelope);
            //Get the response
            String response=envelope.getResponse().toString();
            JSONArray JSON=new JSONArray(response);

            sampleresult=JSON.toString();
            for(int i=0; i<JSON.length(); i++){

                JSONObject obj=JSON.getJSONObject(i);
                sprtListStudInternal si=new sprtListStudInternal();
                si.Profilepic=obj.getString("Profilepic");
                si.admissionNumber=obj.getString("admissionNumber");
                si.gradeid=obj.getString("gradeid");
                si.internaltype=obj.getString("internaltype");
                si.phonenumber=obj.getString("phonenumber");
                si.score=obj.getString("score");
                // studentid must be a whole-number string; any other value throws, and the whole
                // load then reports failure.
                si.studentid=Integer.valueOf(obj.getString("studentid"));
                si.studname=obj.getString("studname");
                si.subjectid=obj.getString("subjectid");

                list.add(si);

            }



            bln = true;
        } catch (Exception e) {
            bln = false;
        }
        return bln;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        _pd.dismiss();
        // Show is re-enabled on both success and failure so the user can retry.
        _btn_Show.setEnabled(true);
        if(aBoolean){
                        // Save and Clear only become visible on success; after a failure they stay
                        // hidden from onPreExecute.
                        Adapterlist = list;
                        StudentInternalListAdapter adapter = new StudentInternalListAdapter(Adapterlist);
                        _rcList.setAdapter(adapter);
                        _rcList.scheduleLayoutAnimation();
                        _save.setVisibility(View.VISIBLE);
                        _clear.setVisibility(View.VISIBLE);

        }
        else{
            // The same message is shown for network errors, service faults and malformed replies,
            // since all three end in false.
            Toast.makeText(StaffAddInternal.this, "Check network, Please try again", Toast.LENGTH_SHORT).show();
        }
    }
}

    /**
     * Sends the marks and ids in one request and reads the outcome from the reply; on success the
     * screen closes.
     */
    protected class addInternal extends AsyncTask<String, Void, Boolean> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            _pd.setIndeterminate(true);
            _pd.setCancelable(false);
            _pd.setMessage("Please wait, we are saving data");

            // The list task has already re-enabled Show, so only this non-cancellable dialog
            // blocks the screen while saving.
            _pd.show();


        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean bln;
            //Create request
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME2);
            //Property which holds input parameters
            //Add the property to request object
            request.addProperty("marks", params[0]);
            request.addProperty("userid",params[1]);
            request.addProperty("classid",params[2]);
            request.addProperty("subjectid",params[3]);
            request.addProperty("internaltype",params[4]);
            //Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            //Set output SOAP object
            envelope.setOutputSoapObject(request);

            //Create HTTP call object
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);

            try {
                //Invole web service
                androidHttpTransport.call(SOAP_ACTION2, envelope);
                //Get the response
                String response = envelope.getResponse().toString();
                JSONArray Json = new JSONArray(response);
                if (Json != null && Json.length()>0) {
                    // only the first entry carries the result
                    JSONObject jsonObj = Json.getJSONObject(0);
                    // Success needs the first object's success field to be exactly the string
                    // true; any other value, an empty array or a missing field counts as failure.
                    if (jsonObj.getString("success").equals("true")) {
                        bln = true;
                    } else {
                        bln = false;
                    }
                } else {
                    bln = false;

                }
            } catch (Exception e) {
                bln = false;
            }
            return bln;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            _pd.dismiss();
            if(aBoolean){
                // Closing the screen on success means the marks can't be sent twice from it; the
                // toast is still shown after finish.
                StaffAddInternal.this.finish();
                Toast.makeText(StaffAddInternal.this, "Internal marks added successfully", Toast.LENGTH_SHORT).show();
            }
            else{
                // On failure the screen and its entered marks stay as they were, so the user can
                // press Save again.
                Toast.makeText(StaffAddInternal.this, "Check network, Please try again", Toast.LENGTH_SHORT).show();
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
