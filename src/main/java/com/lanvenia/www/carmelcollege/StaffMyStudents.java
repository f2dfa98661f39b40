/*
 * Staff screen that lists the students of the logged-in user's class assignments, using a SOAP web
 * service whose results are JSON array strings. onCreate starts two background tasks with the
 * stored user id: loadMyclass fills the assignment spinner and shows the search controls, and
 * LoadStudent fills the list with all the user's students. Choosing a spinner entry, pressing the
 * search button or the keyboard search action runs SearchStudent with the user id, the chosen
 * assignment id and the search text, and that result replaces the list. The tasks share the
 * activity's fields: myclass backs the spinner, AdapterList backs the RecyclerView adapter, and
 * _myclass_id, _mysubject and _q hold the current selection and query. Each task parses its reply
 * off the main thread and touches views only in onPostExecute.
 */
package com.lanvenia.www.carmelcollege;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

public class StaffMyStudents extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    Spinner _spr_myclass;

    /**
     * Raw ArrayAdapter over myclass; it renders each entry through its toString().
     */
    ArrayAdapter myclassAdapter;
    /**
     * Filled only in loadMyclass.onPostExecute. The spinner adapter wraps this same list, so
     * addAll followed by notifyDataSetChanged updates the spinner.
     */
    List<sprtMyclass> myclass = new ArrayList<>();
    /**
     * _q must be set before a SearchStudent starts, because its onPreExecute reads it to choose
     * the dialog message.
     */
    String _userId, _myclass_id, _mysubject, _q;
    ProgressDialog _pgDialog;

    RecyclerView _rcList;
    ProgressBar _pgBar;

    /**
     * Each search first points this field at a new list, and that task later clears and refills it
     * before wrapping it in a new StudentListAdapter.
     */
    List<sprtStudent> AdapterList = new ArrayList<>();

    EditText _search_text;
    Button _search;

    RelativeLayout _input_form;


    private static final String WSDL_TARGET_NAMESPACE = "http://college.example/";
    private static final String SOAP_ADDRESS = "https://college.example/WebServices/PublicServices.asmx";

    /*All the operation name goes here.*/
    private static final String OPERATION_NAME = "myClass";
    private static final String SOAP_ACTION = "http://college.example/myClass";

    /**
     * myClass is used by loadMyclass, MyClassStudent by SearchStudent with an assignment id and
     * query, and MyClassAllStudents by LoadStudent with only the user id. Each SOAP action is the
     * namespace followed by its operation name.
     */
    private static final String OPERATION_NAME1 = "MyClassStudent";
    private static final String SOAP_ACTION1 = "http://college.example/MyClassStudent";

    private static final String OPERATION_NAME2 = "MyClassAllStudents";
    private static final String SOAP_ACTION2 = "http://college.example/MyClassAllStudents";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_my_students);

        getSupportActionBar().setElevation(0);

        _spr_myclass = (Spinner) findViewById(R.id._spinner_myclass);
        myclassAdapter = new ArrayAdapter(StaffMyStudents.this, android.R.layout.simple_spinner_item, myclass);
        myclassAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spr_myclass.setAdapter(myclassAdapter);
        _spr_myclass.setOnItemSelectedListener(this);

        /*Get the user id during the user sessiong.*/
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Falls back to an empty string when no user id is stored, and that value is still sent to
        // the service.
        _userId = prefs.getString("userid", "");


        /*Load the progress bar*/
        _pgBar = (ProgressBar) findViewById(R.id.progressBar);

        /*Recycle view for the my class students*/
        _rcList = (RecyclerView) findViewById(R.id.cardList);
        // Changes to the list contents don't resize the RecyclerView itself, so it can skip a full
        // relayout on updates.
        _rcList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        _rcList.setLayoutManager(llm);

        int resId = R.anim.layout_animation_from_bottom;
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, resId);
        // The animation plays when rows are first laid out; SearchStudent replays it with
        // scheduleLayoutAnimation after replacing the adapter.
        _rcList.setLayoutAnimation(animation);

        /*Set the search button*/
        _search_text = (EditText) findViewById(R.id._input_searchtext);
        _search = (Button) findViewById(R.id.btn_search);

        // The search controls stay hidden until loadMyclass receives at least one class.
        _search.setVisibility(View.GONE);
        _search_text.setVisibility(View.GONE);

        // One dialog, reused by every SearchStudent.
        _pgDialog = new ProgressDialog(StaffMyStudents.this);




        /*Set the search oneditor action for search button*/
        _search_text.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action triggers a search. Returning false means the
                // event is not reported as consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (Validate()) {
                        AdapterList = new ArrayList<>();
                        _q = _search_text.getText().toString();
                        new SearchStudent().execute(_userId, _myclass_id, _q);
                    }
                }
                return false;
            }
        });


        _search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Validate()) {
                    AdapterList = new ArrayList<>();
                    _q = _search_text.getText().toString();
                    new SearchStudent().execute(_userId, _myclass_id, _q);
                }

            }
        });

        /*Load the my class info for loading the spinner.*/
        _input_form =  (RelativeLayout) findViewById(R.id.maincard);

        // The two tasks are independent. LoadStudent's full list is shown until a class selection
        // or search runs SearchStudent; if both are running, the one whose onPostExecute runs
        // later decides what is shown.
        new loadMyclass().execute(_userId);
        new LoadStudent().execute(_userId);

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Switches on the view id; only the class spinner is handled.
        switch (parent.getId()) {
            case R.id._spinner_myclass:
                // The position indexes myclass directly, which works because the spinner adapter
                // wraps that same list.
                _myclass_id = myclass.get(position).gadeId;
                _mysubject = myclass.get(position).subjectName;
                AdapterList = new ArrayList<>();
                _q = _search_text.getText().toString();
                // Selecting a class searches right away with whatever text is entered. Empty text
                // gives the "Listing students" message instead of a search message.
                new SearchStudent().execute(_userId, _myclass_id, _q);
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        return;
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
     * Fetches the user's class assignments into a task-local list. Only onPostExecute, on the main
     * thread, moves them into myclass, so the spinner's list never changes from the background
     * thread.
     */
    protected class loadMyclass extends AsyncTask<String, Void, Boolean> {

        List<sprtMyclass> list = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... data) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            request.addProperty("id", data[0]);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 encode the request the way ASP.NET web services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);

            try {
                se.call(SOAP_ACTION, envelope);
                // The SOAP result must be a JSON array string. A network error, bad JSON or any
                // missing key makes the whole task return false, with no partial list.
                String response = envelope.getResponse().toString();

                //the whole json array
                JSONArray JSON = new JSONArray(response);
                for (int i = 0; i < JSON.length(); i++) {
                    JSONObject obj = JSON.getJSONObject(i);
                    sprtMyclass mc = new sprtMyclass();

                    mc.gadeId = obj.getString("AssignId");
                    // For example, Class "10", Division "A" and SubjectName "Maths" give
                    // "10-A-Maths".
                    mc.displayIteam = obj.getString("Class") + "-" + obj.getString("Division") + "-" + obj.getString("SubjectName");
                    mc.grade = obj.getString("Class");
                    mc.subjectName = obj.getString("SubjectName");
                    mc.division = obj.getString("Division");
                    list.add(mc);
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Entries are appended, and myclass is never cleared here.
                myclass.addAll(list);
                // getCount reflects myclass after addAll, so it is above zero as soon as any class
                // has arrived.
                if (myclassAdapter.getCount() > 0) {
                    _input_form.setVisibility(View.VISIBLE);
                    myclassAdapter.notifyDataSetChanged();
                    _search_text.setVisibility(View.VISIBLE);
                    _search.setVisibility(View.VISIBLE);

                } else {
                    _input_form.setVisibility(View.GONE);
                    Toast.makeText(StaffMyStudents.this, "Sorry no classes assigned to you.", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(StaffMyStudents.this, "Please try again..", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads every student of the user with only the user id, showing the inline progress bar
     * instead of the modal dialog.
     */
    protected class LoadStudent extends AsyncTask<String, Void, Boolean> {

        List<sprtStudent> students = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            _pgBar.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.nocontent)).setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(String... data) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME2);
            request.addProperty("id", data[0]);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);

            try {
                se.call(SOAP_ACTION2, envelope);
                String response = envelope.getResponse().toString();

                //the whole json array
                JSONArray JSON = new JSONArray(response);
                // An empty array still returns true with no students, which leads to the
                // no-content text.
                if (JSON.length() > 0) {
                    for (int i = 0; i < JSON.length(); i++) {
                        JSONObject obj = JSON.getJSONObject(i);
                        sprtStudent studentList = new sprtStudent();
                        studentList.name = obj.getString("name");
                        studentList.phoneNumber = obj.getString("phoneNumber");
                        studentList.profilePic = obj.getString("profilePic");
                        studentList.address = obj.getString("address");
                        studentList.admissionNumber = obj.getString("admissionNumber");
                        studentList.age = obj.getString("age");
                        studentList.email = obj.getString("email");
                        studentList.fatherName = obj.getString("fatherName");
                        studentList.motherName = obj.getString("motherName");
                        studentList.gender = obj.getString("gender");
                        studentList.userId = obj.getString("userId");
                        studentList.dob = obj.getString("dob");
                        students.add(studentList);
                    }
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                _pgBar.setVisibility(View.GONE);
                // The list is cleared and refilled, then wrapped in a new adapter instead of
                // notifying the old one.
                AdapterList.clear();
                AdapterList.addAll(students);
                StudentListAdapter adapter = new StudentListAdapter(AdapterList);
                _rcList.setAdapter(adapter);
                // No toast here: both an empty result and a failure show only the no-content text,
                // unlike SearchStudent.
                if(AdapterList.size()<= 0){
                    ((TextView) findViewById(R.id.nocontent)).setVisibility(View.VISIBLE);
                }
            } else {
                _pgBar.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.nocontent)).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The execute arguments must be in the order user id, assignment id, query, to match data[0],
     * data[1] and data[2] below.
     */
    protected class SearchStudent extends AsyncTask<String, Void, Boolean> {

        List<sprtStudent> students = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            _pgDialog.setIndeterminate(true);
            // Every caller sets _q just before execute, so this shows the current query.
            if (_q.length() > 0)
                _pgDialog.setMessage("Searching for '" + _q + "', Please wait...");
            else
                _pgDialog.setMessage("Listing students , Please wait...");

            // Not cancelable, so the modal dialog blocks input until onPostExecute dismisses it.
            _pgDialog.setCancelable(false);
            _pgDialog.show();
            ((TextView) findViewById(R.id.nocontent)).setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(String... data) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME1);
            request.addProperty("id", data[0]);
            request.addProperty("assignid", data[1]);
            request.addProperty("q", data[2]);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);

            try {
                se.call(SOAP_ACTION1, envelope);
                String response = envelope.getResponse().toString();

                //the whole json array
                JSONArray JSON = new JSONArray(response);
                if (JSON.length() > 0) {
                    for (int i = 0; i < JSON.length(); i++) {
                        JSONObject obj = JSON.getJSONObject(i);
                        sprtStudent studentList = new sprtStudent();
                        studentList.name = obj.getString("name");
                        studentList.phoneNumber = obj.getString("phoneNumber");
                        studentList.profilePic = obj.getString("profilePic");
                        studentList.address = obj.getString("address");
                        studentList.admissionNumber = obj.getString("admissionNumber");
                        studentList.age = obj.getString("age");
                        studentList.email = obj.getString("email");
                        studentList.fatherName = obj.getString("fatherName");
                        studentList.motherName = obj.getString("motherName");
                        studentList.gender = obj.getString("gender");
                        studentList.userId = obj.getString("userId");
                        studentList.dob = obj.getString("dob");
                        students.add(studentList);
                    }
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dismissed first, so the dialog closes on both success and failure.
            _pgDialog.dismiss();
            if (result) {
                AdapterList.clear();
                AdapterList.addAll(students);
                StudentListAdapter adapter = new StudentListAdapter(AdapterList);
                _rcList.setAdapter(adapter);
                // Replays the layout animation for the newly set rows.
                _rcList.scheduleLayoutAnimation();
                if(AdapterList.size()<= 0){
                    ((TextView) findViewById(R.id.nocontent)).setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(StaffMyStudents.this, "Check network, Please try again", Toast.LENGTH_SHORT).show();
                ((TextView) findViewById(R.id.nocontent)).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns false when the current assignment id or subject is empty, and marks the spinner's
     * selected row with an error; otherwise it clears that error. Both fields are set only by
     * onItemSelected. The cast works because simple_spinner_item rows are TextViews.
     */
    protected boolean Validate() {
        boolean valid = true;

        if (_myclass_id.isEmpty() || _mysubject.isEmpty()) {
            valid = false;
            ((TextView)_spr_myclass.getSelectedView()).setError("Please select one");

        } else {
            ((TextView)_spr_myclass.getSelectedView()).setError(null);
        }

        return valid;
    }
}
