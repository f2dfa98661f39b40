/*
 * Lets a staff user choose one of their class-subject assignments and an exam, fetch that class's
 * students with their current scores from a SOAP web service, and save entered marks back to it.
 * onCreate wires two spinners and starts two background loads that fill the spinners' backing
 * lists. onItemSelected copies the chosen ids into activity fields, which the Show and Save
 * actions then pass to their AsyncTasks in a fixed positional order. Each task sends a SOAP 1.1
 * request with the dotNet flag set, reads the response as a JSON array and reports success as a
 * Boolean to onPostExecute on the UI thread. Marks to save are read from the "markscore" key in
 * default shared preferences; this class itself only reads and removes that key.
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
 * One onItemSelected callback serves both spinners; it tells them apart by the parent view id.
 */
public class StaffSideAddExamResult extends AppCompatActivity implements AdapterView.OnItemSelectedListener{

    /**
     * Each SOAP action is the shared namespace followed by its operation name, and all four
     * operations go to the same service address.
     */
    private static final String SOAP_ACTION = "http://school-service.example/myClass";
    private static final String OPERATION_NAME = "myClass";
    private static final String WSDL_TARGET_NAMESPACE = "http://school-service.example/";
    private static final String SOAP_ADDRESS = "https://school-service.example/WebServices/PublicServices.asmx";
    private static final String SOAP_ACTION1 = "http://school-service.example/ShowStudentoAddExamMark";
    private static final String OPERATION_NAME1 = "ShowStudentoAddExamMark";
    private static final String SOAP_ACTION2 = "http://school-service.example/AddStudentExamScore";
    private static final String OPERATION_NAME2 = "AddStudentExamScore";
    private static final String SOAP_ACTION3 = "http://school-service.example/ShowExams";
    private static final String OPERATION_NAME3 = "ShowExams";

    Spinner _Myclass,_Exam;
    Button _btn_Show;
    /**
     * These selection fields stay null until the matching spinner reports a selection, which is
     * what validate checks before any request is sent.
     */
    String _userId,_myclass_id,_mysubjectid,_mysubject,selectedexamid;
    ArrayAdapter myclassAdapter,myexamAdapter;
    /**
     * myclass and myexams back the two spinner adapters. They are only appended to on the UI
     * thread in onPostExecute, followed by notifyDataSetChanged.
     */
    List<sprtMyclass> myclass = new ArrayList<>();
    List<sprtExamList> myexams = new ArrayList<>();
    EditText _date;
    ProgressDialog _pd;
    RecyclerView _rcList;
    /**
     * Listtudents replaces this list with the one it downloaded, and the RecyclerView adapter is
     * then built over it.
     */
    List<sprtListStudExamMark> Adapterlist = new ArrayList<>();
    String sampleresult;
    Button _save,_clear;
    Boolean noresult = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_side_add_exam_result);


        // A vertical linear list with a fixed size, so item changes do not trigger remeasuring the
        // RecyclerView itself.
        _rcList = (RecyclerView) findViewById(R.id.cardList);
        _rcList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        _rcList.setLayoutManager(llm);

        // The layout animation is loaded once here and replayed through scheduleLayoutAnimation
        // each time a new student list is shown.
        int resId = R.anim.layout_animation_from_bottom;
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(StaffSideAddExamResult.this, resId);
        _rcList.setLayoutAnimation(animation);

        // This single progress dialog is reused by both Listtudents and addExamMarks. Both make it
        // non-cancelable while their request runs.
        _pd = new ProgressDialog(StaffSideAddExamResult.this);
        _btn_Show = (Button) findViewById(R.id.showstudent);

        _Myclass = (Spinner) findViewById(R.id._spinner_myclass);
        _Exam =  (Spinner) findViewById(R.id._spinner_internal);


        // A plain ArrayAdapter labels each spinner row with the item's toString, so the shown text
        // depends on sprtMyclass and sprtExamList.
        myclassAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,myclass);
        myclassAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _Myclass.setAdapter(myclassAdapter);
        _Myclass.setOnItemSelectedListener(this);





        // Returns an empty string if no user id was stored. It is sent as the "id" of the class
        // lookup and as "userid" in the later requests.
        SharedPreferences _pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        _userId = _pref.getString("userid","");

        myexamAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,myexams);
        myexamAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _Exam.setAdapter(myexamAdapter);
        _Exam.setOnItemSelectedListener(this);



        // Save and Clear stay hidden until a student list has loaded, and are hidden again
        // whenever a selection changes.
        _save = (Button) findViewById(R.id.save);
        _save.setVisibility(View.GONE);
        _clear = (Button) findViewById(R.id.clear);
        _clear.setVisibility(View.GONE);

        _btn_Show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list request is sent only when an exam and a class with a subject are all
                // chosen. Otherwise validate marks the spinners and nothing is sent.
                if (validate()){
                    new Listtudents().execute(_userId,_myclass_id,_mysubjectid,_mysubject,selectedexamid);
                }

            }
        });
        _clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relaunches this same activity with FLAG_ACTIVITY_CLEAR_TOP to reset the screen,
                // instead of clearing the list and fields one by one.
                Intent intent = new Intent(StaffSideAddExamResult.this,StaffSideAddExamResult.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        _save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _save.requestFocus();
                AlertDialog diaBox = AskOption(v.getContext());
                diaBox.show();
            }
        });


        // Both lookups start as soon as the screen is created. If either one fails, the activity
        // finishes, because the screen cannot be used without both lists.
        new loadMyclass().execute(_userId);
        new loadMyexams().execute();


    }


    /**
     * Both checks always run, so an empty class and an empty exam are marked together. For
     * example, with an exam chosen but _mysubjectid still null, the exam spinner's error is
     * cleared, the class spinner gets "Please select one", and the method returns false.
     */
    protected boolean validate(){
        boolean valid = true;
        if (selectedexamid == null) {
            valid = false;
            TextView errorText = (TextView)_Exam.getSelectedView();
            if (errorText != null) {
                errorText. setError("Please select one");
            }
        }else {
            TextView errorText = (TextView)_Exam.getSelectedView();
            errorText. setError(null);
        }

        if (_myclass_id == null || _mysubjectid == null) {
            valid = false;
            TextView errorText = (TextView)_Myclass.getSelectedView();
            if (errorText != null) {
                errorText. setError("Please select one");
            }
        }else {
            TextView errorText = (TextView)_Myclass.getSelectedView();
            errorText. setError(null);
        }
        return valid;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any new selection in either spinner throws away the shown list and removes the stored
        // "markscore" value. This keeps marks typed for one class or exam from being saved under
        // another one's ids. Spinners also report their first item once their list fills, which is
        // how the initial ids get set without a tap.
        Adapterlist.clear();
        _rcList.setAdapter(null);
        _save.setVisibility(View.GONE);
        _clear.setVisibility(View.GONE);
        SharedPreferences spreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor spreferencesEditor = spreferences.edit();
        spreferencesEditor.remove("markscore");
        // commit writes synchronously, so the removal is done before any later read of "markscore"
        // in AskOption.
        spreferencesEditor.commit();
        switch (parent.getId()){
            case R.id._spinner_myclass:
                // gadeId holds the service's AssignId (see loadMyclass), and it is sent as
                // "classid" in the later requests.
                _myclass_id = myclass.get(position).gadeId;
                _mysubject = myclass.get(position).subjectName;
                  _mysubjectid = myclass.get(position).subjectId;
                break;
            case R.id._spinner_internal:
                selectedexamid = myexams.get(position).examid;
                break;
            default:break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Builds a confirmation dialog. Only the Save button starts the upload; cancel just closes the
     * dialog.
     */
    private AlertDialog AskOption(final Context context)
    {
        AlertDialog myQuittingDialogBox =new AlertDialog.Builder(context)
                // set title and message
                .setTitle("Important")
                .setMessage("Please check all marks you entered, Proceed to continue ?")

                .setPositiveButton("Save", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        // An empty string is sent if no marks were ever stored under "markscore".
                        String marks = preferences.getString("markscore","");
                        // The argument order must match the property order in
                        // addExamMarks.doInBackground: marks, user, class, subject id, subject
                        // name, exam.
                        new addExamMarks().execute(marks,_userId,_myclass_id,_mysubjectid,_mysubject,selectedexamid);
                        dialog.dismiss();
                    }

                })

                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {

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


    /**
     * Downloads the students for the chosen assignment and exam, along with any score already
     * recorded. The params arrive as user id, class id, subject id, subject name and exam id.
     */
    protected class Listtudents extends AsyncTask<String,Void,Boolean>{
        List<sprtListStudExamMark> list = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            _pd.setIndeterminate(true);
            // The Show button is disabled until onPostExecute, so a second tap cannot start a
            // parallel request.
            _btn_Show.setEnabled(false);
            _pd.setMessage("Please wait, We are generating students list");
            _pd.setCancelable(false);
            _pd.show();
            _save.setVisibility(View.GONE);
            _clear.setVisibility(View.GONE);

            // Rows are collected in the task's own list and only assigned to Adapterlist on the UI
            // thread. The background thread therefore never changes the list an adapter is
            // reading.
            Adapterlist = new ArrayList<>();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,OPERATION_NAME1);
            request.addProperty("userid",params[0]);
            request.addProperty("classid",params[1]);
            request.addProperty("subjectid",params[2]);
            request.addProperty("subjectname",params[3]);
            request.addProperty("examid",params[4]);

            SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelop.dotNet = true;
            envelop.setOutputSoapObject(request);

            HttpTransportSE httpTransportSE = new HttpTransportSE(SOAP_ADDRESS);
            try {
                httpTransportSE.call(SOAP_ACTION1,envelop);
                // The response must be a JSON array string of student objects. A network error, a
                // response that is not JSON, or a missing key in any row (getString throws) makes
                // the task return false. Rows parsed before the failure are then discarded.
                String response = envelop.getResponse().toString();
                JSONArray JSON = new JSONArray(response);
                sampleresult = JSON.toString();
                // An empty array "[]" still counts as success. It shows an empty list with Save
                // and Clear visible.
                for (int i=0;i<JSON.length();i++){
                    JSONObject obj = JSON.getJSONObject(i);
                    sprtListStudExamMark si = new sprtListStudExamMark();
                    si.Profilepic = obj.getString("Profilepic");
                    si.admissionNumber = obj.getString("admissionNumber");
                    si.gradeid = obj.getString("gradeid");
                    si.phonenumber= obj.getString("phonenumber");
                    si.score = obj.getString("score");
                    si.studentid = obj.getString("studentid");
                    si.studname = obj.getString("studname");
                    si.subjectid = obj.getString("subjectid");
                    si.examid = obj.getString("examid");
                    si.subjectname = obj.getString("subjectname");
                    list.add(si);

                }
                return true;
            }catch (Exception ex){
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            _pd.dismiss();
            _btn_Show.setEnabled(true);
            if (aBoolean){
                // The adapter is rebuilt over the new list on every successful load rather than
                // updating an existing one.
                Adapterlist = list;
                StaffSideMarkListAdapter adapter = new StaffSideMarkListAdapter(Adapterlist);
                _rcList.setAdapter(adapter);
                _rcList.scheduleLayoutAnimation();
                _save.setVisibility(View.VISIBLE);
                _clear.setVisibility(View.VISIBLE);
             }else {
                Toast.makeText(StaffSideAddExamResult.this,"Check network, Please try again",Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Sends the stored marks string with the current selection ids, and closes the screen if the
     * service reports success.
     */
    protected class addExamMarks extends AsyncTask<String,Void,Boolean>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            _pd.setIndeterminate(true);
            _pd.setCancelable(false);
            _pd.setMessage("Please wait, we are saving data");
            _pd.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,OPERATION_NAME2);
            request.addProperty("marks",params[0]);
            request.addProperty("userid",params[1]);
            request.addProperty("classid",params[2]);
            request.addProperty("subjectid",params[3]);
            request.addProperty("subjectname",params[4]);
            request.addProperty("examid",params[5]);

            SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelop.dotNet = true;
            envelop.setOutputSoapObject(request);

            HttpTransportSE httpTransportSE = new HttpTransportSE(SOAP_ADDRESS);
            try {
                httpTransportSE.call(SOAP_ACTION2,envelop);
                String response = envelop.getResponse().toString();
                JSONArray Json = new JSONArray(response);
                // Only the first element's "success" value decides the result, because both
                // branches return on index 0. For example,
                // [{"success":"true"},{"success":"false"}] gives true. An empty array falls
                // through to the final return false.
                if (Json != null && Json.length() > 0){
                    for (int currentIndex = 0; currentIndex<Json.length();currentIndex++){
                        String success = Json.getJSONObject(currentIndex).getString("success");
                        if (success.equals("true")){
                                    return true;
                        }else {
                            return false;
                        }
                    }

                }
            }catch (Exception ex){
                // Any network, parsing or missing-key error counts as a failed save. The screen
                // stays open with the entered marks shown.
                return false;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            _pd.dismiss();
            if (aBoolean){
                // The activity finishes before the toast is shown, so the confirmation appears
                // over the previous screen.
                StaffSideAddExamResult.this.finish();
                Toast.makeText(StaffSideAddExamResult.this,"Exam marks added successfully",Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(StaffSideAddExamResult.this,"Check network, Please try again",Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Fetches the class-subject assignments for the user id passed as params[0]. Each row becomes
     * one spinner entry.
     */
    protected class loadMyclass extends AsyncTask<String ,Void,Boolean>{
        List<sprtMyclass> list = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(String... params) {

            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,OPERATION_NAME);
            request.addProperty("id",params[0]);
            SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelop.dotNet = true;
            envelop.setOutputSoapObject(request);

            HttpTransportSE httpTransportSE = new HttpTransportSE(SOAP_ADDRESS);
            try {
                httpTransportSE.call(SOAP_ACTION,envelop);
                String response = envelop.getResponse().toString();
                JSONArray JSON = new JSONArray(response);
                for (int i=0;i<JSON.length();i++){
                    JSONObject obj = JSON.getJSONObject(i);
                    sprtMyclass mc = new sprtMyclass();
                    mc.subjectId = obj.getString("SubjectId");
                    mc.gadeId= obj.getString("AssignId");
                    // The spinner label joins class, division and subject with hyphens, so Class
                    // "8", Division "A" and SubjectName "Maths" give "8-A-Maths".
                    mc.displayIteam = obj.getString("Class") + "-" + obj.getString("Division") + "-"+ obj.getString("SubjectName");
                    mc.grade = obj.getString("Class");
                    mc.subjectName = obj.getString("SubjectName");
                    mc.division = obj.getString("Division");
                    list.add(mc);

                }
                // Like the other loads, any exception, including a row missing one of the six
                // keys, drops the whole list and returns false.
                return true;
            }catch (Exception ex){
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean){
                // Items are appended rather than replacing the list, so running this task twice
                // would list each assignment twice.
                myclass.addAll(list);
                myclassAdapter.notifyDataSetChanged();
            }else {
                StaffSideAddExamResult.this.finish();
            }
        }
    }

    /**
     * Fetches every exam offered by the service. The request carries no properties, so the list
     * does not depend on the user.
     */
    protected class loadMyexams extends AsyncTask<String ,Void,Boolean>{
        List<sprtExamList> list = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(String... params) {

            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,OPERATION_NAME3);
            SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelop.dotNet = true;
            envelop.setOutputSoapObject(request);

            HttpTransportSE httpTransportSE = new HttpTransportSE(SOAP_ADDRESS);
            try {
                httpTransportSE.call(SOAP_ACTION3,envelop);
                String response = envelop.getResponse().toString();
                JSONArray JSON = new JSONArray(response);
                for (int i=0;i<JSON.length();i++){
                    JSONObject obj = JSON.getJSONObject(i);
                    sprtExamList exam = new sprtExamList();
                    // Only ExamId and ExamName are read; ExamId is what onItemSelected stores as
                    // selectedexamid.
                    exam.examid = obj.getString("ExamId");
                    exam.examname = obj.getString("ExamName");
                    list.add(exam);

                }
                return true;
            }catch (Exception ex){
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean){
                // Items are appended on the UI thread, and notifyDataSetChanged lets the spinner
                // pick up the new entries.
                myexams.addAll(list);
                myexamAdapter.notifyDataSetChanged();
            }else {
                StaffSideAddExamResult.this.finish();
            }
        }
    }
}
