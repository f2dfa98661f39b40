/*
 * Lets a staff user mark one class's attendance through three SOAP operations on one web service,
 * each run in an AsyncTask whose background step sends the request and parses a JSON array from
 * the response text. At start, loadMyclass fills the class spinner with the user's assigned
 * classes. Picking a class, hour and date and pressing Show runs showattendance, which fills the
 * RecyclerView with student rows and reveals Save. Save asks for confirmation, then takeAttendance
 * sends the absent ids that the adapter keeps in default SharedPreferences under "absentstudents".
 * Each change of class, hour or date clears the list, hides Save and removes that key.
 */
package com.lanvenia.www.carmelcollege;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class StaffSideAttendance extends AppCompatActivity implements AdapterView.OnItemSelectedListener{
    EditText _date;
    Spinner _Myclass,_Time;
    Button _btn_Show,_save;
    ProgressDialog _pd;
    ArrayAdapter<CharSequence> timestamp;
    /**
     * Backs myclassAdapter directly, so a spinner position is also an index into this list;
     * loadMyclass appends to it and then notifies the adapter.
     */
    List<sprtMyclass> myclass=new ArrayList<sprtMyclass>();
    /**
     * Rows currently shown. showattendance swaps in a fresh empty list before each fetch and its
     * own parsed list after a successful one.
     */
    List<sprtClassattendance> Adapterlist=new ArrayList<sprtClassattendance>();
    ArrayAdapter myclassAdapter;
    RecyclerView _rcList;
    /**
     * selectedtime holds the hour code sent as "timegap": "1" to "7", or the literal "Select
     * Hour", which validate rejects.
     */
    String sampleresult,_userId,selectedtime;
    /**
     * Copied from the selected sprtMyclass in onItemSelected. Both the register request and the
     * save request send these values.
     */
    String _myclass_id=null,_mysubject=null,_mysubjectid=null;
    CardView _input_form ;
    /**
     * alreadytaken is written by showattendance on its background thread and read in its
     * onPostExecute.
     */
    Boolean noresult= true,alreadytaken=false;
    /**
     * Each OPERATION_NAME pairs with the SOAP_ACTION of the same suffix, and all three are posted
     * to SOAP_ADDRESS under WSDL_TARGET_NAMESPACE.
     */
    private static final String SOAP_ADDRESS = "https://college.example/WebServices/PublicServices.asmx";
    private static final String SOAP_ACTION = "http://college.example/myClass";
    private static final String SOAP_ACTION1 = "http://college.example/ShowMyClassAttendaceList";
    private static final String SOAP_ACTION2 = "http://college.example/TakeMyAttendance";
    private static final String OPERATION_NAME = "myClass";
    private static final String OPERATION_NAME1 = "ShowMyClassAttendaceList";
    private static final String OPERATION_NAME2 = "TakeMyAttendance";
    private static final String WSDL_TARGET_NAMESPACE = "http://college.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_side_attendance);
        getSupportActionBar().setElevation(0);
        _rcList =(RecyclerView)findViewById(R.id.cardList);
        _rcList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        _rcList.setLayoutManager(llm);
        int resId = R.anim.layout_animation_from_bottom;
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, resId);
        // The animation replays when showattendance calls scheduleLayoutAnimation after it sets a
        // new adapter.
        _rcList.setLayoutAnimation(animation);
        _pd=new ProgressDialog(this);
        _btn_Show =(Button)findViewById(R.id.showstudent);
        // Show stays hidden until loadMyclass returns at least one class.
        _btn_Show.setVisibility(View.GONE);
        _Myclass=(Spinner)findViewById(R.id._spinner_myclass);
        _date =(EditText)findViewById(R.id._input_date);
        _Time=(Spinner)findViewById(R.id._spinner_time);
        //Set models to adapter bind data from model to controller
        myclassAdapter=new ArrayAdapter(this,android.R.layout.simple_spinner_item,myclass);
        myclassAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _Myclass.setAdapter(myclassAdapter);
        _Myclass.setOnItemSelectedListener(this);
        // Falls back to "" when no user id is stored. It is the only parameter of the class
        // request.
        _userId= PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("userid","");
        timestamp = ArrayAdapter.createFromResource(this,R.array.timegap,android.R.layout.simple_spinner_item);
        timestamp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _Time.setAdapter(timestamp);
        _Time.setOnItemSelectedListener(this);
        _save=(Button)findViewById(R.id.save);
        // Save becomes visible only after a register loads without the already-marked flag.
        _save.setVisibility(View.GONE);
        _input_form=(CardView)findViewById(R.id.attendanceform);

        //DatePicker dialog
        final Calendar myCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The chosen date stays in myCalendar, so the next picker opens on it.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

            private void updateLabel() {

                // Locale.US keeps the month abbreviation in English whatever the device locale.
                // This text is later sent unchanged as the "date" property.
                String myFormat = "dd MMM, yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                _date.setText(sdf.format(myCalendar.getTime()));
                _date.setError(null);
                //clear previous list
                Adapterlist.clear();
                _rcList.setAdapter(null);
                //clear save button
                _save.setVisibility(View.GONE);
                //clear previous values
                SharedPreferences spreferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor spreferencesEditor=spreferences.edit();
                spreferencesEditor.remove("absentstudents");
                // commit writes synchronously, so the key is gone before any later read.
                spreferencesEditor.commit();
            }
        };
        _date.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acting only on ACTION_DOWN opens one dialog per tap rather than one per touch
                // event.
                if(event.getAction()==MotionEvent.ACTION_DOWN){

                    DatePickerDialog dpdialog = new DatePickerDialog(StaffSideAttendance.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    // The earliest selectable moment is 86,400,000 ms (one day) before now and the
                    // latest is 240,000 ms (four minutes) after, so only yesterday and today can
                    // be chosen.
                    dpdialog.getDatePicker().setMinDate(System.currentTimeMillis() - 86400000);
                    dpdialog.getDatePicker().setMaxDate(System.currentTimeMillis()+240000);
                    dpdialog.show();

                }
                // Returning true consumes every touch, so the EditText does not handle it itself.
                // The date can only come from the picker.
                return true;
            }
        });
        //retrive liset ouf myclass from server
        loadMyclass lm1=new loadMyclass();
        // Runs once per onCreate. Results are added to myclass on the UI thread.
        lm1.execute(_userId);
        //getting attendance list
        _btn_Show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate checks all three inputs and marks every invalid one before any request
                // is sent.
                if(validate()){
                    showattendance sa=new showattendance();
                    // Parameter order must match showattendance.doInBackground: class id, date
                    // text, hour code, subject id.
                    sa.execute(_myclass_id,_date.getText().toString(),selectedtime,_mysubjectid);
                }// end validation
            }//end onClick
        });
        //called when user tap on save button
        _save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //take attendance
                AlertDialog alertDialog = AskOption(v.getContext());
                // Nothing is sent until the user confirms in this dialog.
                alertDialog.show();
            }
        });//end onclick
    }//end onCreate

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        //clear previous list
        Adapterlist.clear();
        _rcList.setAdapter(null);
        //clear save button
        _save.setVisibility(View.GONE);
        //clear previous values
        SharedPreferences spreferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor spreferencesEditor=spreferences.edit();
        spreferencesEditor.remove("absentstudents");
        spreferencesEditor.commit();

        // The view id decides which spinner fired and therefore which field is updated.
        switch (parent.getId()){
            case R.id._spinner_myclass:
                // position indexes myclass directly because that list backs the spinner adapter.
                _myclass_id=myclass.get(position).gadeId;
                _mysubject=myclass.get(position).subjectName;
                _mysubjectid=myclass.get(position).subjectId;
                break;
            case R.id._spinner_time:
                // Maps the label from R.array.timegap to an hour code; for example, "3rd Hour"
                // becomes "3". A label not listed here leaves selectedtime unchanged.
                switch (parent.getItemAtPosition(position).toString()){
                    case "Select Hour":
                        selectedtime="Select Hour";
                        break;
                    case "1st Hour":
                        selectedtime="1";
                        break;
                    case "2nd Hour":
                        selectedtime="2";
                        break;
                    case "3rd Hour":
                        selectedtime="3";
                        break;
                    case "4th Hour":
                        selectedtime="4";
                        break;
                    case "5th Hour":
                        selectedtime="5";
                        break;
                    case "6th Hour":
                        selectedtime="6";
                        break;
                    case "7th Hour":
                        selectedtime="7";
                        break;
                }
                break;
        }

    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    //validate
    protected boolean validate(){
        boolean valid=true;
        String date= _date.getText().toString();

        // Each check either sets or clears its own error, so a fixed input loses its old error on
        // the next validation.
        if(selectedtime.equals("Select Hour")){
            valid=false;
            ((TextView)_Time.getSelectedView()).setError("Please select one");
        }else {((TextView)_Time.getSelectedView()).setError(null);}
        if(_myclass_id.isEmpty()||_mysubject.isEmpty()){
            valid=false;
            ((TextView) _Myclass.getSelectedView()).setError("Please select one");
        }else{((TextView) _Myclass.getSelectedView()).setError(null);}
        if (date.isEmpty() )
        {
            valid = false;
            _date.setError("Please select date");
        } else { _date.setError(null);}

        return valid;
    }
    //custom dialog
    private AlertDialog AskOption(Context context)
    {
        AlertDialog myQuittingDialogBox =new AlertDialog.Builder(context)
        .setTitle("Alert")
        .setMessage("Save and inform parents?. Please make sure attendance marked correctly")
        .setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Read at confirmation time. The value looks like ",12,15" as built by
                // StaffSideAttendanceAdapter, or "" when nobody is marked.
                String absentstudent= PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("absentstudents","");
                takeAttendance takeattendance=new takeAttendance();
                // Parameter order matches takeAttendance.doInBackground: absent ids, class id,
                // date, hour code, subject id.
                takeattendance.execute(absentstudent,_myclass_id,_date.getText().toString(),selectedtime,_mysubjectid);
                dialog.dismiss();
            }
        })
        .setNegativeButton("Recheck", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .create();

        return myQuittingDialogBox;
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected class takeAttendance extends AsyncTask<String,Void,Boolean> {
        String absentstudent;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Save is disabled and the progress dialog is made non-cancelable, so the request
            // cannot be started twice while one runs.
            _save.setEnabled(false);
            _pd.setMessage("Marking attendance and notifying parents, Please wait");
            _pd.setIndeterminate(true);
            _pd.setCancelable(false);
            _pd.show();
            SharedPreferences spreferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The ids are copied into this field and removed from preferences; onPostExecute
            // writes them back if saving fails. The execute parameters were captured before this
            // runs, so the request still carries them.
            absentstudent=spreferences.getString("absentstudents","");
            SharedPreferences.Editor spreferencesEditor=spreferences.edit();
            spreferencesEditor.remove("absentstudents");
            spreferencesEditor.commit();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result=false;
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,OPERATION_NAME2);
            // These property names must match the parameters the service operation expects.
            request.addProperty("absentStudentIds",params[0]);
            request.addProperty("classid",params[1]);
            request.addProperty("date",params[2]);
            request.addProperty("timegap",params[3]);
            request.addProperty("subjectId",params[4]);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 encode the request in the form .NET ASMX services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS);
            try{
                transport.call(SOAP_ACTION2, envelope);
                // The service answers with a JSON array as text. A transport error or unparsable
                // text lands in the catch and counts as failure.
                String response = envelope.getResponse().toString();
                JSONArray Json= new JSONArray(response);
                if(Json != null && Json.length() > 0){
                    //only the first entry carries the result
                    JSONObject obj = Json.getJSONObject(0);
                    //get messages to display
                    sampleresult =obj.getString("message");
                    // success is compared as the string "true". Any other value, a missing key or
                    // an empty array leaves the result false.
                    if(obj.getString("success").equals("true")){
                        result =true;
                    }else{result =false;}
                }//end if response
            } catch (Exception e) {
                result =false;
            }
            return result;
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            _pd.dismiss();
            _save.setEnabled(true);
            if(aBoolean) {
                // Clearing the date makes the next Show fail validation until a new date is
                // picked.
                _date.setText(null);
                Adapterlist.clear();
                _rcList.setAdapter(null);
                _save.setVisibility(View.GONE);
                Toast.makeText(StaffSideAttendance.this, "Successfully marked attendance", Toast.LENGTH_SHORT).show();
                SharedPreferences spreferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor spreferencesEditor=spreferences.edit();
                spreferencesEditor.remove("absentstudents");
                spreferencesEditor.commit();
            }else {
                Toast.makeText(StaffSideAttendance.this, "Please try again", Toast.LENGTH_LONG).show();
                //keep the absent students for the next try
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("absentstudents",absentstudent).commit();
            }
         //end onPost
        }
    }
    protected class showattendance extends AsyncTask<String,Void,Boolean> {
        List<sprtClassattendance> list=new ArrayList<sprtClassattendance>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The same ProgressDialog is shared with takeAttendance.
            _pd.setIndeterminate(true);
            _btn_Show.setEnabled(false);
            _pd.setMessage("Please wait, We are making your attendance register");
            _pd.setCancelable(false);
            _pd.show();
            _save.setVisibility(View.GONE);
            // Parsed rows collect in this task's own list and replace Adapterlist only in
            // onPostExecute.
            Adapterlist=new ArrayList<sprtClassattendance>();
        }
        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result=false;
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,OPERATION_NAME1);
            request.addProperty("classid",params[0]);
            request.addProperty("date",params[1]);
            request.addProperty("timegap",params[2]);
            request.addProperty("subjectId",params[3]);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS);
            try{
                transport.call(SOAP_ACTION1, envelope);
                String response = envelope.getResponse().toString();
                JSONArray JSON = new JSONArray(response);
                if(JSON.length() > 0){
                    for(int i=0; i< JSON.length(); i++){
                        JSONObject obj = JSON.getJSONObject(i);
                        try {
                            // Each entry is either a status object or a student row. getString
                            // throws JSONException on a missing key, which sends student rows into
                            // the catch. A "success" of "false" means this register is already
                            // marked, and the task stops at once returning true. An entry whose
                            // "success" has any other value is skipped.
                            if(obj.getString("success").equals("false")){
                                alreadytaken =true;
                                return true;
                            }
                        }
                        catch (Exception e){
                            // entries without a "success" key are student rows
                            sprtClassattendance attendencelist = new sprtClassattendance();
                            attendencelist.gradeId = obj.getString("gradeId");
                            attendencelist.mark = obj.getString("mark");
                            attendencelist.status = obj.getString("status");
                            attendencelist.studentAdmissionNumber = obj.getString("studentAdmissionNumber");
                            attendencelist.studentDivison = obj.getString("studentDivison");
                            attendencelist.studentGrade = obj.getString("studentGrade");
                            attendencelist.studentId = obj.getString("studentId");
                            attendencelist.studentName = obj.getString("studentName");
                            attendencelist.studentPhoneNumber = obj.getString("studentPhoneNumber");
                            attendencelist.studentProfilepic = obj.getString("studentProfilepic");
                            //add class details to list
                            list.add(attendencelist);
                            // alreadytaken is cleared only here, when a student row is parsed;
                            // otherwise it keeps its value from the previous run.
                            alreadytaken=false;

                        }
                    }//end for
                    // An empty array still reaches result=true. With alreadytaken false, that
                    // shows an empty list and a visible Save button.
                    noresult=false;
                }else{noresult=true;}
                result =true;
            } catch (Exception e) {
                result =false;
            }
            return result;


        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            _pd.dismiss();
            _btn_Show.setEnabled(true);
            // When alreadytaken is set, no list appears and Save stays hidden. Otherwise the
            // parsed rows become Adapterlist, a new adapter is bound and the animation replays.
            if(aBoolean) {if (alreadytaken){

                Toast.makeText(StaffSideAttendance.this, "Attendance already marked for another subject!", Toast.LENGTH_SHORT).show();

            }else {Adapterlist=list;StaffSideAttendanceAdapter adapter = new StaffSideAttendanceAdapter(Adapterlist);
                _rcList.setAdapter(adapter);
                _rcList.scheduleLayoutAnimation();
                _save.setVisibility(View.VISIBLE);}//end else

            }else {
                // A request or parse failure keeps Save hidden. The list stays as cleared by the
                // last reset.
                Toast.makeText(StaffSideAttendance.this, "Please try again", Toast.LENGTH_SHORT).show();
                _save.setVisibility(View.GONE);}
            //end onPost
        }

    }
    protected class loadMyclass extends AsyncTask<String,Void,Boolean> {
        List<sprtMyclass> list=new ArrayList<sprtMyclass>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result=false;
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,OPERATION_NAME);
            request.addProperty("id",params[0]);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS);
            try{
                transport.call(SOAP_ACTION, envelope);
                String response = envelope.getResponse().toString();
                JSONArray JSON = new JSONArray(response);
                // Every entry must carry all six keys read below. One missing key throws, the load
                // counts as failed, and nothing is added to myclass.
                for(int i=0; i< JSON.length(); i++){
                    JSONObject obj = JSON.getJSONObject(i);
                    sprtMyclass mc =new sprtMyclass();
                    mc.subjectId =obj.getString("SubjectId");
                    mc.gadeId =obj.getString("AssignId");
                    // Joins Class, Division and SubjectName with dashes; for example, "BSc", "A",
                    // "Physics" gives "BSc-A-Physics".
                    mc.displayIteam =obj.getString("Class") +"-"+ obj.getString("Division")+"-"+obj.getString("SubjectName");
                    mc.grade =obj.getString("Class");
                    mc.subjectName =obj.getString("SubjectName");
                    mc.division =obj.getString("Division");

                    //add class details to list
                    list.add(mc);
                }//end for

                result =true;
            } catch (Exception e) {
                result =false;
            }
            return result;


        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {if(aBoolean){myclass.addAll(list);if(myclassAdapter.getCount()>0){_input_form.setVisibility(View.VISIBLE);myclassAdapter.notifyDataSetChanged(); _btn_Show.setVisibility(View.VISIBLE);}
        else {_input_form.setVisibility(View.GONE);Toast.makeText(StaffSideAttendance.this, "Sorry no classes assigned to you.", Toast.LENGTH_SHORT).show();} }}
    }

}
