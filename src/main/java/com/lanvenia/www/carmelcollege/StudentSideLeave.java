/*
 * A student screen that lists the student's own leave requests and applies for new ones through a
 * SOAP web service. onCreate reads the student id from the intent, wires two date pickers and the
 * apply button, then starts LoadLeaves, which calls ShowMyLeaveStudent, parses the JSON array
 * reply into sprtLeave items and hands them to a new StudentSideLeaveAdapter. The apply button
 * runs validate and then ApplyLeave, which sends the id, both dates and the reason; on success it
 * clears the inputs and runs LoadLeaves again. Both pickers share one Calendar and the "today"
 * snapshot taken in onCreate.
 */
package com.lanvenia.www.carmelcollege;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class StudentSideLeave extends AppCompatActivity {

    //For webservice============================================================================================================
    // Namespace of the Webservice - can be found in WSDL
    private static final String WSDL_TARGET_NAMESPACE = "http://portal.example/";


    // soap ACTION for displaying all leaves
    private static final String SOAP_ACTION = "http://portal.example/ShowMyLeaveStudent";
    // OPERATION_NAME .. Should be same as in Webservice
    private static final String OPERATION_NAME = "ShowMyLeaveStudent";

    // soap ACTION for applying leaves
    private static final String SOAP_ACTION2 = "http://portal.example/ApplyLeave";
    // OPERATION_NAME .. Should be same as in Webservice
    private static final String OPERATION_NAME2 = "ApplyLeave";


    // SOAP Address
    private static final String SOAP_ADDRESS = "https://portal.example/WebServices/PublicServices.asmx";

    //variables
    Bundle extras;
    /**
     * One dialog reused by every ApplyLeave run: shown in onPreExecute and dismissed in both
     * onPostExecute branches.
     */
    ProgressDialog _pd;
    ProgressBar _pgbar;
    Button _btn_apply;
    EditText _fromdate,_todate,_reason;
    /**
     * Read once in onCreate and passed as the first parameter to both LoadLeaves and ApplyLeave.
     */
    String _studntid;

    //create a recyclerview instance
    RecyclerView _rcList;
    /**
     * Replaced by the loaded list after each successful LoadLeaves; the adapter built at that
     * moment keeps its own reference, so a later reassignment of this field doesn't change the
     * rows on screen.
     */
    List<sprtLeave> AdapterList = new ArrayList<sprtLeave>();

    //===========================================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_side_leave);
        getSupportActionBar().setElevation(0);

        //get value from intent
        extras = getIntent().getExtras();
        // The starting intent must carry extras with "userid": getExtras returns null when there
        // are none, and this line then throws.
        _studntid = extras.getString("userid");

        _rcList = (RecyclerView) findViewById(R.id.cardListEvent);
        _rcList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        _rcList.setLayoutManager(llm);

        //set animation to recycler view
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_bottom);
        // The animation plays when LoadLeaves calls scheduleLayoutAnimation after each successful
        // load.
        _rcList.setLayoutAnimation(animation);

        //progress bar
        _pgbar = (ProgressBar) findViewById(R.id.progressBar);
        _btn_apply = (Button) findViewById(R.id.apply);
        _fromdate = (EditText) findViewById(R.id._input_fromdate);
        _todate = (EditText) findViewById(R.id._input_todate);
        _reason = (EditText) findViewById(R.id._input_reason);

        _pd = new ProgressDialog(this);

        // Shared by both pickers: each pick writes its date here, even one that is then refused,
        // so the next dialog opens on the last picked date and takes its bounds from it.
        final Calendar myCalendar = Calendar.getInstance();

        //today at the calendar's time of day: a picked date keeps that time, so only a past date falls before it
        final Date today = myCalendar.getTime();

        //date picker dialog from
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // DatePicker delivers a 0-based month, the same as Calendar.MONTH, so it is stored
                // unchanged.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

            private void updateLabel() {

                //if user select dates before today
                String myFormat = "dd MMM, yyyy";
                // Locale.US keeps the abbreviated month name in English whatever the device
                // language is; the result is day, short month, comma, four-digit year.
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                // A refused pick leaves the field's text unchanged, but myCalendar keeps the
                // refused date.
                if( myCalendar.getTime().before(today)){

                    Toast.makeText(StudentSideLeave.this, "Previous dates not allowed",
                            Toast.LENGTH_SHORT).show();

                }else {

                    _fromdate.setText(sdf.format(myCalendar.getTime()));
                    // Removes any error that validate put on the field.
                    _fromdate.setError(null);
                }

            }

        };

        //date picker dialog to
        final DatePickerDialog.OnDateSetListener date1 = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

            private void updateLabel() {

                //if user select dates before today
                String myFormat = "dd MMM, yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                // Same rule as the from field: only a date before the onCreate snapshot is
                // refused.
                if( myCalendar.getTime().before(today)){

                    Toast.makeText(StudentSideLeave.this, "Previous dates not allowed",
                            Toast.LENGTH_SHORT).show();

                }else {

                    _todate.setText(sdf.format(myCalendar.getTime()));
                    _todate.setError(null);
                }
            }
        };

        // A touch listener rather than a click listener: returning true consumes every event, so
        // the EditText's own touch handling doesn't run, and the dialog opens only on ACTION_DOWN,
        // so the rest of a tap doesn't open a second one.
        _fromdate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any touch on a date field hides the empty-list message.
                final TextView noContent = (TextView) findViewById(R.id.nocontent);
                noContent.setVisibility(View.GONE);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    DatePickerDialog dp = new DatePickerDialog(StudentSideLeave.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));

                    // The earliest selectable date is the time captured in onCreate.
                    dp.getDatePicker().setMinDate(today.getTime());
                    // The latest date is a fixed number of milliseconds after myCalendar's current
                    // value, so after each pick the upper bound moves with the last picked date.
                    dp.getDatePicker().setMaxDate(myCalendar.getTimeInMillis() + 864050000L);
                    dp.show();
                }

                return true;
            }
        });

        _todate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                final TextView noContent = (TextView) findViewById(R.id.nocontent);
                noContent.setVisibility(View.GONE);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    DatePickerDialog dpicker = new DatePickerDialog(StudentSideLeave.this, date1, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));

                    dpicker.getDatePicker().setMaxDate(myCalendar.getTimeInMillis() + 864050000L);
                    // The minimum is myCalendar's current value, which is the last date picked in
                    // either dialog, or the onCreate time if none was picked; so after choosing a
                    // from date, this dialog can't go below it.
                    dpicker.getDatePicker().setMinDate(myCalendar.getTimeInMillis());
                    dpicker.show();
                }

                return true;
            }
        });

        // Clicking the reason field only hides the empty-list message; typing is left to the
        // EditText.
        _reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final TextView noContent = (TextView) findViewById(R.id.nocontent);
                noContent.setVisibility(View.GONE);
            }
        });

        _btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is sent unless all three fields are non-empty.
                if (validate()) {
                    ApplyLeave getStatus = new ApplyLeave();
                    // The order must match ApplyLeave.doInBackground: id, from date, to date,
                    // reason.
                    getStatus.execute(_studntid,
                            _fromdate.getText().toString(),
                            _todate.getText().toString(),
                            _reason.getText().toString());
                }
            }
        });

        // The list loads on every creation of the activity.
        new LoadLeaves().execute(_studntid);
    }

    //validate fields
    protected boolean validate() {
        // Each check runs even after one fails, so a single tap marks every empty field at once.
        boolean valid = true;

        String reason = _reason.getText().toString();
        String fromdate = _fromdate.getText().toString();
        String todate = _todate.getText().toString();

        // Only an empty string fails; a reason made only of spaces passes.
        if (reason.isEmpty() ) {
            valid = false;
            _reason.setError("Please enter a valid reason");
        } else {
            _reason.setError(null);
        }

        if (fromdate.isEmpty() ) {
            valid = false;
            _fromdate.setError("Please select from date");
        } else {
            _fromdate.setError(null);
        }

        if (todate.isEmpty()) {
            valid = false;
            _todate.setError("Please select to date");
        } else {
            _todate.setError(null);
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

    //To Load Leave================================================================================================
    private class LoadLeaves extends AsyncTask<String, Void, Boolean> {
        /**
         * Filled on the background thread and read only in onPostExecute, which runs after
         * doInBackground has returned.
         */
        List<sprtLeave> list = new ArrayList<sprtLeave>();

        @Override
        protected void onPreExecute() {

            _pgbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            Boolean success = false;
            String studentid = params[0];

            // Create request
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            // "id" must match the parameter name that ShowMyLeaveStudent expects.
            request.addProperty("id", studentid);

            // Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);

            // Makes ksoap2 write the request in the form ASP.NET web services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // Create HTTP call object
            HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);

            try {
                // Invoke web service
                httpTransport.call(SOAP_ACTION, envelope);

                // The response's string form is expected to be the text of a JSON array.
                String soapresult = envelope.getResponse().toString();

                // Text that isn't a JSON array throws here, and the catch turns that into a failed
                // load.
                JSONArray JSON = new JSONArray(soapresult);
                for (int i = 0; i < JSON.length(); i++) {
                    JSONObject obj = JSON.getJSONObject(i);

                    sprtLeave leaveList = new sprtLeave();

                    // getString throws when a key is missing, so one incomplete element fails the
                    // whole load, and the items already added are never shown.
                    leaveList.fromdate = obj.getString("fromDate");
                    leaveList.reason = obj.getString("message");
                    leaveList.todate = obj.getString("toDate");
                    leaveList.staffMessage = obj.getString("StaffMessage");
                    // Kept as text; StudentSideLeaveAdapter treats only "false" as pending or
                    // rejected.
                    leaveList.status = obj.getString("isApproved");
                    leaveList.userId = obj.getString("studentId");
                    // StudentSideLeaveAdapter uses this value to tint the card background.
                    leaveList.warningColor = obj.getString("warningColor");

                    list.add(leaveList);
                }
                success = true;
            }
            catch (Exception ex) {
                // Network errors, SOAP faults and JSON errors all end here as false.
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result){

                _pgbar.setVisibility(View.GONE);

                // Each successful load builds a new adapter over the fresh list instead of
                // updating the old one.
                AdapterList = list;
                StudentSideLeaveAdapter studentSideLeaveAdapter = new StudentSideLeaveAdapter(AdapterList);
                _rcList.setAdapter(studentSideLeaveAdapter);
                _rcList.scheduleLayoutAnimation();

                // show a message when there are no leaves
                if (AdapterList.size() <= 0){

                    // Shown only when the reply is an empty array.
                    final TextView noContent = (TextView) findViewById(R.id.nocontent);
                    noContent.setVisibility(View.VISIBLE);
                }

                // Counts every leave returned, whatever its status: 4 to 6 leaves give this
                // warning, 7 or more give the next one, and 3 or fewer give none; for example, 5
                // leaves shows only this toast.
                if (AdapterList.size()>3 && AdapterList.size() <= 6){
                    Toast.makeText(StudentSideLeave.this,
                            "Warning, exceeded 3 normal leaves \uD83D\uDE29", Toast.LENGTH_SHORT).show();
                }

                if (AdapterList.size()>6){
                    Toast.makeText(StudentSideLeave.this,
                            "Warning, please meet principal for leave approval \uD83D\uDE30", Toast.LENGTH_SHORT).show();
                }

            }
            else{

                // On failure the adapter isn't replaced, so rows from an earlier successful load
                // stay visible under the message.
                _pgbar.setVisibility(View.GONE);
                final TextView noContent = (TextView) findViewById(R.id.nocontent);
                noContent.setVisibility(View.VISIBLE);

            }
        }
    }
    //To Apply Leave================================================================================================
    protected class ApplyLeave extends AsyncTask <String, Void, Boolean> {

        @Override
        protected void onPreExecute() {

            // Disabling the button and making the dialog non-cancelable stops a second submission
            // while one is running; both onPostExecute branches undo this.
            _btn_apply.setEnabled(false);
            _pd.setIndeterminate(true);
            _pd.setMessage("Applying for leave, Please wait...");
            _pd.setCancelable(false);
            _pd.show();
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            Boolean success = false;

            // Positional, in the order the apply button's execute call passes them.
            String val = params[0];
            String val1 = params[1];
            String val2 = params[2];
            String val3 = params[3];

            // Create request
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,OPERATION_NAME2);

            // Property which holds input parameters
            request.addProperty("id",val);
            // The dates go out exactly as shown in the fields, in the format updateLabel writes.
            request.addProperty("fromDate",val1);
            request.addProperty("toDate",val2);
            request.addProperty("reason",val3);

            // Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // Create HTTP call object
            HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);

            try {
                // SOAP_ACTION2 pairs with OPERATION_NAME2; the two must name the same operation.
                httpTransport.call(SOAP_ACTION2, envelope);

                String soapresult = envelope.getResponse().toString();

                JSONArray Json = new JSONArray(soapresult);

                // An empty array counts as a failure.
                if (Json != null && Json.length()>0){

                    JSONObject obj = Json.getJSONObject(0);
                    // Only the first object is read, and its "success" must be exactly the string
                    // "true"; a missing key throws and becomes false.
                    success = obj.getString("success").equals("true");
                }
                else{
                    success =false;
                }
            }
            catch (Exception ex)
            {
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // doInBackground always returns true or false, so the unboxing here never meets null.
            if (result == true)
            {
                _btn_apply.setEnabled(true);
                _pd.dismiss();
                Toast.makeText(StudentSideLeave.this,"Leave applied successfully",Toast.LENGTH_SHORT).show();

                //clear inputs
                _fromdate.setText(null);
                // Clearing all three fields means validate fails until the user fills them again.
                _todate.setText(null);
                _reason.setText(null);

                //a new list: the shown one keeps its rows until the reload sets its own
                AdapterList = new ArrayList<sprtLeave>();

                //refresh list
                new LoadLeaves().execute(_studntid);

            }
            else
            {
                // On failure the inputs are kept, so the user can retry without entering them
                // again.
                _btn_apply.setEnabled(true);
                _pd.dismiss();

                Toast.makeText(StudentSideLeave.this,"Please try again.",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
