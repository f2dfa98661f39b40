/*
 * Shows a staff member's leave history and lets them submit a new leave request through two calls
 * to a SOAP web service. onCreate wires the date fields to date pickers, then starts LoadLeaves,
 * which fetches the history as a JSON array on a background thread and binds it to the
 * RecyclerView. Pressing Apply runs validate(); if it passes, ApplyLeave sends the staff id, both
 * dates and the reason. On success it clears the form and starts a fresh LoadLeaves, so the list
 * shows the new entry. Both tasks use the same endpoint and namespace and differ only in operation
 * and action.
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

public class StaffSideLeaveApply extends AppCompatActivity {

    /**
     * The ...2 pair (ApplyStaffLeave) is used by ApplyLeave; the unsuffixed pair
     * (ShowMyLeaveStaff) is used by LoadLeaves.
     */
    private static final String SOAP_ACTION2 = "http://campus-services.example/ApplyStaffLeave";
    private static final String OPERATION_NAME2 = "ApplyStaffLeave";
    private static final String WSDL_TARGET_NAMESPACE = "http://campus-services.example/";
    private static final String SOAP_ACTION = "http://campus-services.example/ShowMyLeaveStaff";
    private static final String OPERATION_NAME = "ShowMyLeaveStaff";
    private static final String SOAP_ADDRESS = "https://campus-services.example/WebServices/PublicServices.asmx";

    /**
     * Backs the RecyclerView adapter; LoadLeaves replaces it with a new list each time rather than
     * adding to it.
     */
    List<sprtLeave> AdapterList = new ArrayList<>();

    ProgressDialog _pd;
    ProgressBar _pgbar;
    Button _btn_apply;
    EditText _fromdate, _todate, _reason;
    String _staffid;
    RecyclerView _rcList;
    Bundle extras;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_side_leave_apply);

        getSupportActionBar().setElevation(0);
        // The launching intent must carry extras with a "userid" string; that value is sent as
        // "id" to both services.
        extras = getIntent().getExtras();
        _staffid = extras.getString("userid");

        _rcList = (RecyclerView) findViewById(R.id.cardListEvent);
        _rcList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        _rcList.setLayoutManager(llm);

        int resId = R.anim.layout_animation_from_bottom;
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, resId);
        // The animation is played again by scheduleLayoutAnimation each time LoadLeaves attaches a
        // new adapter.
        _rcList.setLayoutAnimation(animation);

        _pgbar = (ProgressBar) findViewById(R.id.progressBar);
        _btn_apply = (Button) findViewById(R.id.apply);

        _fromdate = (EditText) findViewById(R.id._input_fromdate);
        _todate = (EditText) findViewById(R.id._input_todate);

        _reason = (EditText) findViewById(R.id._input_reason);

        _pd = new ProgressDialog(this);


        // Captured once, when the screen is created; any picked date earlier than this instant is
        // rejected in updateLabel.
        final Date today = new Date();

        // One calendar is shared by both pickers and both listeners, so a date picked for one
        // field becomes the start date and lower bound of the next dialog, whichever field opens
        // it.
        final Calendar myCalendar = Calendar.getInstance();
        // Listener for the "from" field; it writes the picked day into the shared calendar and
        // keeps that calendar's time of day.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

            private void updateLabel() {
                String myFormat = "dd MMM, yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                // On rejection the field keeps its previous text, but the shared calendar already
                // holds the rejected date.
                if (myCalendar.getTime().before(today)) {
                    Toast.makeText(StaffSideLeaveApply.this, "Previous dates not allowed", Toast.LENGTH_SHORT).show();
                } else {
                    _fromdate.setText(sdf.format(myCalendar.getTime()));
                    _fromdate.setError(null);
                }
            }
        };

        // Same logic as the "from" listener, but writes to the "to" field.
        final DatePickerDialog.OnDateSetListener date1 = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

            private void updateLabel() {
                String myFormat = "dd MMM, yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                if (myCalendar.getTime().before(today)) {
                    Toast.makeText(StaffSideLeaveApply.this, "Previous dates not allowed", Toast.LENGTH_SHORT).show();
                } else {
                    _todate.setText(sdf.format(myCalendar.getTime()));
                    _todate.setError(null);
                }
            }
        };


        _fromdate.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on a date field hides the empty-list message.
                TextView _nocontent = (TextView) findViewById(R.id.nocontent);
                _nocontent.setVisibility(View.GONE);
                // Only ACTION_DOWN opens a dialog, so one tap gives one dialog rather than one per
                // move or up event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DatePickerDialog dp = new DatePickerDialog(StaffSideLeaveApply.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    // Both bounds are taken from the shared calendar's current time: the minimum
                    // is that instant and the maximum is 864050000 ms later. After a pick, the
                    // range moves with the picked date.
                    dp.getDatePicker().setMinDate(myCalendar.getTimeInMillis());
                    dp.getDatePicker().setMaxDate(myCalendar.getTimeInMillis() + 864050000);
                    dp.show();
                }
                // Returning true consumes every touch event, so the EditText's own touch handling
                // does not run and text cannot be typed into it; the picker is the only input
                // path.
                return true;
            }
        });

        _todate.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView _nocontent = (TextView) findViewById(R.id.nocontent);
                _nocontent.setVisibility(View.GONE);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DatePickerDialog dpicker = new DatePickerDialog(StaffSideLeaveApply.this, date1, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    // Same bounds as the "from" picker, set in the opposite order, and computed
                    // from whatever date the shared calendar last held.
                    dpicker.getDatePicker().setMaxDate(myCalendar.getTimeInMillis() + 864050000);
                    dpicker.getDatePicker().setMinDate(myCalendar.getTimeInMillis());
                    dpicker.show();

                }
                return true;
            }
        });

        _reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView _nocontent = (TextView) findViewById(R.id.nocontent);
                _nocontent.setVisibility(View.GONE);
            }
        });

        _btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate() sets the field errors itself; nothing is sent while any field is
                // empty.
                if (validate()) {
                    ApplyLeave applyLeave = new ApplyLeave();
                    // The argument order must match the params indices read in
                    // ApplyLeave.doInBackground: id, fromDate, toDate, reason.
                    applyLeave.execute(_staffid, _fromdate.getText().toString(), _todate.getText().toString(), _reason.getText().toString());
                }
            }
        });

        // Initial load of the history. It also runs again after each successful application.
        LoadLeaves loadLeavesTask = new LoadLeaves();
        loadLeavesTask.execute(_staffid);

    }


    /**
     * Checks only that each field is non-empty, not the date order. All three fields are checked
     * without stopping early, so every missing field gets its error at once. A field that passes
     * has its old error cleared.
     */
    protected boolean validate() {
        boolean valid = true;

        String reason = _reason.getText().toString();
        String fromdate = _fromdate.getText().toString();
        String todate = _todate.getText().toString();


        if (reason.isEmpty()) {
            valid = false;
            _reason.setError("Please enter a valid reason");
        } else {
            _reason.setError(null);
        }

        if (fromdate.isEmpty()) {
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

    /**
     * Fetches this staff member's leaves. Parsing runs off the UI thread, and views are touched
     * only in onPreExecute and onPostExecute.
     */
    private class LoadLeaves extends AsyncTask<String, Void, Boolean> {

        /**
         * Filled during doInBackground and handed to the activity only in onPostExecute, so a
         * failed load leaves AdapterList as it was.
         */
        List<sprtLeave> list = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            _pgbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            request.addProperty("id", params[0]);

            Boolean result;

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Serialises the envelope in the form ASP.NET (.asmx) services expect, matching the
            // endpoint in SOAP_ADDRESS.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);


            try {
                se.call(SOAP_ACTION, envelope);
                // The response value is expected to be the text of a JSON array with one object
                // per leave.
                String response = envelope.getResponse().toString();
                JSONArray JSON = new JSONArray(response);

                for (int i = 0; i < JSON.length(); i++) {
                    JSONObject obj = JSON.getJSONObject(i);

                    sprtLeave leave = new sprtLeave();

                    // getString throws if a key is missing, which lands in the catch block. One
                    // malformed entry therefore fails the whole load instead of skipping that
                    // entry.
                    leave.fromdate = (obj.getString("fromDate"));
                    leave.reason = (obj.getString("message"));
                    leave.todate = (obj.getString("toDate"));
                    leave.staffMessage = obj.getString("AdminMessage");
                    leave.status = obj.getString("isApproved");
                    leave.userId = obj.getString("staffId");
                    leave.warningColor = obj.getString("warningColor");

                    list.add(leave);
                }

                result = true;
            } catch (Exception e) {
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Boolean aBoolean) {
            if (aBoolean) {
                _pgbar.setVisibility(View.GONE);
                // The adapter is rebuilt around the new list, not notified of changes.
                AdapterList = list;

                RecyclerView.Adapter staffLeaveAdapter = new StaffSideStaffLeaveAdapter(AdapterList);
                _rcList.setAdapter(staffLeaveAdapter);
                _rcList.scheduleLayoutAnimation();

                // An empty but successful result shows the same no-content message as a failure.
                if (AdapterList.size() <= 0) {
                    TextView _nocontent = (TextView) findViewById(R.id.nocontent);
                    _nocontent.setVisibility(View.VISIBLE);
                }
            } else {
                // On failure the old adapter, if any, stays attached under the message.
                _pgbar.setVisibility(View.GONE);
                TextView _nocontent = (TextView) findViewById(R.id.nocontent);
                _nocontent.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Submits one leave request. The button is disabled and a non-cancelable dialog is shown until
     * onPostExecute, which blocks a second submission while one is running.
     */
    protected class ApplyLeave extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            _btn_apply.setEnabled(false);
            _pd.setIndeterminate(true);
            _pd.setMessage("Applying for leave, Please wait...");
            _pd.setCancelable(false);
            _pd.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME2);
            // These property names are the parameter names the ApplyStaffLeave operation receives.
            request.addProperty("id", params[0]);
            request.addProperty("fromDate", params[1]);
            request.addProperty("toDate", params[2]);
            request.addProperty("reason", params[3]);

            Boolean result;

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);

            try {
                se.call(SOAP_ACTION2, envelope);
                String response = envelope.getResponse().toString();
                JSONArray Json = new JSONArray(response);
                // The loop always returns on its first pass, so only the first array element
                // counts. Success requires its "success" value to be exactly the string "true"; an
                // empty array, any other value or an exception all give false.
                if (Json != null && Json.length() > 0) {
                    for (int i = 0; i < Json.length(); i++) {
                        JSONObject jsonObject = Json.getJSONObject(i);


                        if (jsonObject.getString("success").equals("true")) {
                            result = true;

                        } else {
                            result = false;
                        }

                        return result;
                    }
                    result = false;
                } else {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }
            return result;
        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Both branches re-enable the button and dismiss the dialog. On success the form is
            // cleared and the list reloaded so the new request appears.
            if (aBoolean) {
                _btn_apply.setEnabled(true);
                _pd.dismiss();
                Toast.makeText(StaffSideLeaveApply.this, "Leave applied successfully", Toast.LENGTH_SHORT).show();
                _fromdate.setText(null);
                _todate.setText(null);
                _reason.setText(null);

                // LoadLeaves assigns its own new list on success, so this reset only matters if
                // that reload fails.
                AdapterList = new ArrayList<>();
                LoadLeaves loadLeavesTask = new LoadLeaves();
                loadLeavesTask.execute(_staffid);

            } else {
                // On failure the entered dates and reason stay in place so the user can retry.
                _btn_apply.setEnabled(true);
                _pd.dismiss();
                Toast.makeText(StaffSideLeaveApply.this, "Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Both lifecycle overrides only call super, so no refresh happens on resume. The list changes
     * only through LoadLeaves.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }
}
