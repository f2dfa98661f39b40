/*
 * Lists staff fetched from a SOAP web service and lets the user search them from a text field. At
 * start a LoadStaff task calls the list operation; an IME search action runs validate, which
 * stores the query in _q, and then a SearchStaff task for that query. Both tasks parse the reply
 * as a JSON array into sprtStaff records in a list of their own. On success they swap that list
 * into AdapterList and set a fresh StaffListAdapter on the RecyclerView. They share the noresult
 * flag, set on the worker thread and read in onPostExecute. Loading shows the inline progress bar,
 * while searching shows a modal dialog.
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

public class Staff extends AppCompatActivity {


    /**
     * Both operations go to this one endpoint and namespace; only the SOAP action and operation
     * name differ between the list call and the search call.
     */
    private static final String SOAP_ADDRESS = "https://school.example/WebServices/PublicServices.asmx";
    private static final String SOAP_ACTION = "http://school.example/Loadstaff";
    private static final String OPERATION_NAME = "Loadstaff";
    private static final String WSDL_TARGET_NAMESPACE = "http://school.example/";
    private static final String SOAP_ACTION2 = "http://school.example/SearchStaff";
    private static final String OPERATION_NAME2 = "SearchStaff";
    /**
     * The list the shown adapter holds: each task fills a list of its own and makes it this one
     * before it builds a new adapter over it. A search starts a new one first.
     */
    List<sprtStaff> AdapterList = new ArrayList<>();
    /**
     * Set by validate and read both as the search parameter and in the progress message, so
     * validate must run before a SearchStaff task starts.
     */
    String _q;
    EditText _search_text;
    RecyclerView _rcList;
    ProgressBar _pgBar;
    /**
     * Written by whichever task last finished parsing. It is true when the service returned an
     * empty array, and tells onPostExecute to show the empty-state text.
     */
    boolean noresult;
    /**
     * A single dialog reused by every search and dismissed in onDestroy.
     */
    ProgressDialog _pgDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff);

        getSupportActionBar().setElevation(0);

        _pgBar = (ProgressBar)findViewById(R.id.progressBar);
        _rcList = (RecyclerView)findViewById(R.id.cardListEvent);
        // Lets the RecyclerView skip re-measuring itself when its content changes, since its size
        // comes from the layout.
        _rcList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        _rcList.setLayoutManager(llm);

        // The animation plays when scheduleLayoutAnimation is called after the initial load, and
        // again when an adapter is first laid out.
        int resId = R.anim.layout_animation_from_bottom;
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, resId);
        _rcList.setLayoutAnimation(animation);

        _search_text = (EditText)findViewById(R.id._input_searchtext);
        _pgDialog = new ProgressDialog(this);

        new LoadStaff().execute();

        _search_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Searches only on the keyboard's search action and only with non-empty text.
                // Returning false leaves the action unconsumed, so the view's default handling
                // still runs.
                if(actionId==EditorInfo.IME_ACTION_SEARCH)
                    if(validate()){
                        // A new list, not the shown one cleared: the shown adapter keeps its rows
                        // until the search results replace them.
                        AdapterList = new ArrayList<>();
                        new SearchStaff().execute(_q);
                    }
                return false;
            }
        });
    }

    /**
     * Returns false and puts an error on the field when the text is empty; any non-empty text
     * passes, including spaces alone.
     */
    public boolean validate() {
        boolean valid = true;

        _q = _search_text.getText().toString();

        if (_q.isEmpty() ) {
            _search_text.setError("Please enter search text");
            valid = false;
        } else {
            _search_text.setError(null);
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

    @Override
    protected void onDestroy() {
        // Dismisses the dialog in case a search is still showing it, since a dialog left open when
        // its activity is destroyed leaks its window.
        _pgDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Runs the search operation with the query as its only parameter. The results replace the
     * shown list only when the call and the parsing both succeed.
     */
    protected class SearchStaff extends AsyncTask<String,Void,Boolean>{
        List<sprtStaff> list = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            _pgDialog.setIndeterminate(true);
            _pgDialog.setMessage("Searching for '"+_q+"', Please wait...");
            // Not cancelable, so the user cannot dismiss the dialog with back while the request
            // runs; only onPostExecute or onDestroy closes it.
            _pgDialog.setCancelable(false);
            _pgDialog.show();
            ((TextView)findViewById(R.id.nocontent)).setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME2);
            // The service receives the query under the property name "q".
            request.addProperty("q",params[0]);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 serialize the request the way a .NET ASMX service expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);
            try {

                se.call(SOAP_ACTION2, envelope);
                // The reply is expected to be a JSON array of staff objects. getString throws on a
                // missing key, which ends in the catch below, and the records read before it are
                // not shown.
                String response = envelope.getResponse().toString();
                JSONArray JSON = new JSONArray(response);
                // An empty array still counts as success, with noresult set to true.
                if(JSON.length()>0) {

                    for (int i = 0; i < JSON.length(); i++) {
                        JSONObject obj = JSON.getJSONObject(i);
                        sprtStaff staffList = new sprtStaff();
                        staffList.imageName = obj.getString("StaffProfilePic");
                        staffList.staffEmail = obj.getString("Email");
                        staffList.staffname = obj.getString("StaffName");
                        staffList.address = obj.getString("StaffAddress");
                        staffList.staffphone = obj.getString("Phonenumber");
                        staffList.staffid = obj.getString("StaffId");
                        staffList.bolldgroup = obj.getString("BloodGroup");
                        staffList.dob = obj.getString("DOB");
                        staffList.qualification = obj.getString("Qualification");
                        list.add(staffList);
                    }
                    noresult = false;
                }else
                    noresult = true;
                return true;
            }catch (Exception ex){
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            _pgDialog.dismiss();
                // On success with an empty array, the toast and the empty-state text show, and an
                // empty adapter clears the previous rows. For example, a search that matches
                // nobody leaves the list blank. On failure the old rows stay and only the network
                // toast appears.
                if(aBoolean){
                    if(noresult) {
                        Toast.makeText(Staff.this, "No result found!", Toast.LENGTH_SHORT).show();
                        ((TextView) findViewById(R.id.nocontent)).setVisibility(View.VISIBLE);
                    }
                    // Set before the adapter is built so AdapterList always refers to the list the
                    // shown adapter holds.
                    AdapterList = list;
                    StaffListAdapter adapter = new StaffListAdapter(AdapterList);
                    _rcList.setAdapter(adapter);
                }else{
                    Toast.makeText(Staff.this, "Check network, Please try again", Toast.LENGTH_SHORT).show();
                }
        }
    }


    /**
     * Loads the full staff list once at start. It uses the same parsing as SearchStaff, so a
     * record missing a key also ends in the catch and the network toast.
     */
    protected class LoadStaff extends AsyncTask<String,Void,Boolean>{
        List<sprtStaff> list = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            _pgBar.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.nocontent)).setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The list operation is called with no parameters.
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);
            try {

                se.call(SOAP_ACTION, envelope);
                String response = envelope.getResponse().toString();
                JSONArray JSON = new JSONArray(response);

                if(JSON.length()>0) {
                    for (int i = 0; i < JSON.length(); i++) {
                        JSONObject obj = JSON.getJSONObject(i);
                        sprtStaff staffList = new sprtStaff();
                        staffList.imageName = obj.getString("StaffProfilePic");
                        staffList.staffEmail = obj.getString("Email");
                        staffList.staffname = obj.getString("StaffName");
                        staffList.address = obj.getString("StaffAddress");
                        staffList.staffphone = obj.getString("Phonenumber");
                        staffList.staffid = obj.getString("StaffId");
                        staffList.bolldgroup = obj.getString("BloodGroup");
                        staffList.dob = obj.getString("DOB");
                        staffList.qualification = obj.getString("Qualification");
                        list.add(staffList);
                    }
                    noresult = false;
                }else
                    noresult = true;
                return true;
            }catch (Exception ex){
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(aBoolean){
                // The progress bar is hidden on both outcomes.
                _pgBar.setVisibility(View.GONE);
                if(noresult) {
                    Toast.makeText(Staff.this, "No list to show!", Toast.LENGTH_SHORT).show();
                    ((TextView) findViewById(R.id.nocontent)).setVisibility(View.VISIBLE);
                }
                AdapterList = list;
                StaffListAdapter adapter = new StaffListAdapter(AdapterList);
                _rcList.setAdapter(adapter);
                // Replays the bottom-up layout animation over the newly bound rows.
                _rcList.scheduleLayoutAnimation();
            }else{
                _pgBar.setVisibility(View.GONE);
                Toast.makeText(Staff.this, "Check network, Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
