/*
 * Lists all students from a SOAP service on start, and lets the user search for students by text.
 * onCreate sets up the RecyclerView and the search field, then starts LoadStudent, which calls
 * LoadStudents with no parameters. The search key runs validate, which stores the field text in _q
 * and rejects empty input, and then starts SearchStudent with _q. Both tasks parse the reply's
 * JSON array into sprtStudent items in their own list and set the shared noresult flag. On the
 * main thread each replaces AdapterList with that list and installs a new StudentListAdapter. A
 * progress bar covers the first load and a ProgressDialog covers searches.
 */
package com.lanvenia.www.carmelcollege;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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

public class Student extends AppCompatActivity {

    /**
     * Both operations share the namespace and endpoint; each action is the namespace followed by
     * its operation name.
     */
    private static final String WSDL_TARGET_NAMESPACE = "http://school.example/";
    private static final String SOAP_ADDRESS = "https://school.example/WebServices/PublicServices.asmx";

    private static final String OPERATION_NAME = "LoadStudents";
    private static final String SOAP_ACTION = "http://school.example/LoadStudents";

    private static final String OPERATION_NAME2 = "SearchStudent";
    private static final String SOAP_ACTION2 = "http://school.example/SearchStudent";

    ProgressBar _pgBar;
    RecyclerView _rcList;

    /**
     * Read by validate, whose result is stored in _q.
     */
    EditText _search_text;
    /**
     * Created once in onCreate and reused by every search, then dismissed in onDestroy.
     */
    ProgressDialog _pgDialog;

    /**
     * Written by validate and read by SearchStudent.onPreExecute for the dialog text, as well as
     * passed as the task argument.
     */
    String _q;
    /**
     * Set on the worker thread and read in onPostExecute; AsyncTask makes doInBackground's writes
     * visible there.
     */
    boolean noresult;

    /**
     * Each task's onPostExecute replaces this reference rather than appending to it; the old
     * contents stay with the previous adapter.
     */
    List<sprtStudent> AdapterList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student);

        getSupportActionBar().setElevation(0);

        _pgBar = (ProgressBar) findViewById(R.id.progressBar);

        _rcList = (RecyclerView) findViewById(R.id.cardListEvent);
        // The list never changes its own size when its items change, so re-measuring can be
        // skipped.
        _rcList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        _rcList.setLayoutManager(llm);

        // The animation plays when each task calls scheduleLayoutAnimation after setting a new
        // adapter.
        int resId = R.anim.layout_animation_from_bottom;
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, resId);
        _rcList.setLayoutAnimation(animation);

        _search_text = (EditText) findViewById(R.id._input_searchtext);
        _pgDialog = new ProgressDialog(this);

        // Passes no argument, and LoadStudent never reads args.
        new LoadStudent().execute();

        _search_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search key triggers a query; other editor actions fall through
                // unhandled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if(validate()){
                        // The new empty list is not shown; the screen keeps the old adapter until
                        // the search's onPostExecute sets a new one.
                        AdapterList = new ArrayList<>();
                        new SearchStudent().execute(_q);
                    }
                    // Reports the action as not consumed, so the system's default handling of the
                    // key still runs.
                    handled = false;
                }
                return handled;
            }
        });
    }

    /**
     * Only an empty field is rejected, so whitespace alone passes and is sent as the query; a
     * valid entry clears any earlier error mark.
     */
    public boolean validate() {
        boolean valid = true;

        _q = _search_text.getText().toString();

        if (_q.isEmpty()) {
            _search_text.setError("Please enter search text");
            valid = false;
        } else {
            _search_text.setError(null);
        }
        return valid;
    }

    /**
     * Each task instance has its own list, so overlapping runs never mix rows, and whichever
     * finishes last decides what is shown.
     */
    protected class LoadStudent extends AsyncTask<String, Void, Boolean> {

        List<sprtStudent> list = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Hides the no-content text from an earlier empty result before the new load starts.
            _pgBar.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.nocontent)).setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(String... args) {

            // The request carries no parameters, so the service returns its full list.
            SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS);

            try {

                transport.call(SOAP_ACTION, soapEnvelope);

                Object resultObject = soapEnvelope.getResponse();
                String retjson = resultObject.toString();
                JSONArray JSON = new JSONArray(retjson);

                // An empty array sets noresult, and the list stays empty.
                if(JSON.length()>0){

                    for (int i = 0; i < JSON.length(); i++) {

                        JSONObject obj = JSON.getJSONObject(i);
                        sprtStudent studentList = new sprtStudent();

                        // A missing key throws from getString and ends the task as failed; the
                        // partly filled list is then discarded, because only a successful run uses
                        // it.
                        studentList.name = obj.getString("name");
                        studentList.className = obj.getString("className");
                        studentList.phoneNumber = obj.getString("phoneNumber");
                        studentList.profilePic = obj.getString("profilePic");
                        studentList.division = obj.getString("division");
                        studentList.address = obj.getString("address");
                        studentList.admissionNumber = obj.getString("admissionNumber");
                        studentList.age = obj.getString("age");
                        studentList.classId = obj.getString("classId");
                        studentList.email = obj.getString("email");
                        studentList.fatherName = obj.getString("fatherName");
                        studentList.motherName = obj.getString("motherName");
                        studentList.gender = obj.getString("gender");
                        studentList.userId = obj.getString("userId");
                        studentList.userType = obj.getString("userType");
                        studentList.dob = obj.getString("dob");

                        list.add(studentList);
                    }

                    noresult = false;

                } else {
                    noresult = true;
                }

            } catch (Exception e) {
                // Network, SOAP, null-response and JSON errors all collapse into false here.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean requestStatus) {

            if (requestStatus) {

                _pgBar.setVisibility(View.GONE);

                // An empty result still installs an empty adapter below, which clears any
                // previously shown rows.
                if(noresult){
                    ((TextView) findViewById(R.id.nocontent)).setVisibility(View.VISIBLE);
                    Toast.makeText(Student.this, "No list to show!", Toast.LENGTH_SHORT).show();
                }

                AdapterList = list;
                StudentListAdapter adapter = new StudentListAdapter(AdapterList);
                _rcList.setAdapter(adapter);
                _rcList.scheduleLayoutAnimation();

            } else {
                // On failure the adapter is left untouched, so the earlier rows stay on screen.
                _pgBar.setVisibility(View.GONE);
                Toast.makeText(Student.this, "Check network, Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Parses replies the same way as LoadStudent but sends the query as parameter "q", and uses
     * the blocking dialog instead of the progress bar.
     */
    protected class SearchStudent extends AsyncTask<String, Void, Boolean> {

        List<sprtStudent> list = new ArrayList<>();

        @Override
        protected void onPreExecute() {

            _pgDialog.setIndeterminate(true);
            // _q holds the same text that was passed as args[0], because both come from the same
            // validate call.
            _pgDialog.setMessage("Searching for '"+_q+"', Please wait...");
            // Keeps the user from dismissing the dialog while the request runs; onPostExecute
            // closes it.
            _pgDialog.setCancelable(false);
            _pgDialog.show();
            ((TextView) findViewById(R.id.nocontent)).setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(String... args) {

            SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME2);
            Request.addProperty("q", args[0]);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS);

            try {

                transport.call(SOAP_ACTION2, soapEnvelope);

                Object resultObject = soapEnvelope.getResponse();
                String retjson = resultObject.toString();
                JSONArray JSON = new JSONArray(retjson);

                if(JSON.length()>0){

                    for (int i = 0; i < JSON.length(); i++) {

                        JSONObject obj = JSON.getJSONObject(i);
                        sprtStudent studentList = new sprtStudent();

                        studentList.name = obj.getString("name");
                        studentList.className = obj.getString("className");
                        studentList.phoneNumber = obj.getString("phoneNumber");
                        studentList.profilePic = obj.getString("profilePic");
                        studentList.division = obj.getString("division");
                        studentList.address = obj.getString("address");
                        studentList.admissionNumber = obj.getString("admissionNumber");
                        studentList.age = obj.getString("age");
                        studentList.classId = obj.getString("classId");
                        studentList.email = obj.getString("email");
                        studentList.fatherName = obj.getString("fatherName");
                        studentList.motherName = obj.getString("motherName");
                        studentList.gender = obj.getString("gender");
                        studentList.userId = obj.getString("userId");
                        studentList.userType = obj.getString("userType");
                        studentList.dob = obj.getString("dob");

                        list.add(studentList);
                    }

                    noresult = false;

                } else {
                    noresult = true;
                }

            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean requestStatus) {

            // Dismissed before the branch so the dialog closes on both success and failure.
            _pgDialog.dismiss();

            if (requestStatus) {

                // A search with no matches clears the list and shows the no-content text together
                // with a toast.
                if(noresult){
                    ((TextView) findViewById(R.id.nocontent)).setVisibility(View.VISIBLE);
                    Toast.makeText(Student.this, "No result found!", Toast.LENGTH_SHORT).show();
                }

                AdapterList = list;
                StudentListAdapter adapter = new StudentListAdapter(AdapterList);
                _rcList.setAdapter(adapter);
                _rcList.scheduleLayoutAnimation();

            } else {
                // On failure the previous results remain in place and only a toast is shown.
                Toast.makeText(Student.this, "Check network, Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        // Only calls super; there is no state to reload on resume.
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before super.onDestroy so it is not left showing on a destroyed
        // activity window.
        _pgDialog.dismiss();
        super.onDestroy();
    }
}
