/*
 * Shows the remark thread for one student as chat bubbles and lets the signed-in user add to it.
 * onCreate reads the student id from the intent and the sender's id, picture, name and type from
 * shared preferences. It then starts a timer that runs LoadRemarks every five seconds; each run
 * fetches the whole thread through ShowMessage and replaces the RecyclerView's adapter with a
 * fresh RemarkAdapter. Sending goes through Valid and then sendeMessage, which posts to Addchat
 * and, on success, clears the input and triggers an extra reload. The timer keeps firing until
 * onDestroy cancels it.
 */
package com.lanvenia.www.carmelcollege;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Remark extends AppCompatActivity {
    Bundle extras;
    EditText _message;
    ImageButton _btn_send;
    RecyclerView _rcList;
    String _studntid;

    String _userId;
    String _userimage;
    String _username;
    String _usertype;

    //RecyclerView
    List<sprtRemark> AdapterList;

    LinearLayoutManager llm;
    ProgressBar _pgbar;
    Timer timer;
    /**
     * Static, so it outlives a single Remark screen: the progress bar appears only for loads
     * started before the first successful load in the process, not once per screen.
     */
    static boolean flag = true;

    RecyclerView.OnItemTouchListener disabler;

    //commons webservices
    private static final String WSDL_TARGET_NAMESPACE = "http://school-portal.example/";
    private static final String SOAP_ADDRESS = "https://school-portal.example/WebServices/PublicServices.asmx";

    //for List of remark
    private static final String SOAP_ACTION = "http://school-portal.example/ShowMessage";
    private static final String OPERATION_NAME = "ShowMessage";

    //for send new remark
    private static final String SOAP_ACTION2 = "http://school-portal.example/Addchat";
    private static final String OPERATION_NAME2 = "Addchat";

    static int adptersize = 0;
    /**
     * Last scroll state reported by the RecyclerView, stored by the listener set in onCreate.
     */
    static int scrollState = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark);
        AdapterList   = new ArrayList<>();
        extras      = getIntent().getExtras();
        _pgbar      = (ProgressBar) findViewById(R.id.progressBar);
        // Id of the student whose thread is shown; the launching intent must carry extras, since a
        // null bundle throws here.
        _studntid   = extras.getString("userid");

        //user information
        SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        _userId       = prf.getString("userid", "");
        _userimage    = prf.getString("userpic", "");
        _username     = prf.getString("username","");
        _usertype     = prf.getString("usertype","");


        _message    = (EditText) findViewById(R.id.message);
        _btn_send   = (ImageButton) findViewById(R.id.send);
        _rcList     = (RecyclerView) findViewById(R.id.cardList);
        llm         = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // Fills the list from the bottom, so the latest remarks sit next to the input box.
        llm.setStackFromEnd(true);
        _rcList.setLayoutManager(llm);
        // The timer's initial delay is zero, so the first load starts at once, before the send
        // listener below is attached.
        doSomethingRepeatedly();
        _btn_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(Valid()){
                    // Argument order must match the properties read in
                    // sendeMessage.doInBackground: student id, sender id, user type, image,
                    // message, name.
                    new sendeMessage().execute(_studntid,_userId,_usertype,_userimage,_message.getText().toString(),_username);
                }
            }
        });

        _rcList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = recyclerView.getScrollState();
            }
        });
    }

    /**
     * Posts one remark. Success requires a non-empty JSON array whose first object has "success"
     * equal to "true", and any exception counts as failure.
     */
    private class sendeMessage extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            _btn_send.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME2);
            request.addProperty("studentid", params[0]);
            request.addProperty("senderid", params[1]);
            request.addProperty("usertype", params[2]);
            request.addProperty("image", params[3]);
            request.addProperty("message", params[4]);
            request.addProperty("name", params[5]);

            boolean gotResult1;

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS);

            try {
                transport.call(SOAP_ACTION2, envelope);
                String jsonvalue = envelope.getResponse().toString();
                JSONArray Json = new JSONArray(jsonvalue);
                if (Json != null && Json.length() > 0) {
                    if (Json.getJSONObject(0).getString("success").equals("true")) {
                        gotResult1 = true;
                    } else {
                        gotResult1 = false;
                    }

                } else {
                    gotResult1 = false;
                }

            } catch (Exception e) {
                gotResult1 = false;
            }

            return gotResult1;


        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Re-enabled on both outcomes, so a failed send can be retried with the typed text
            // still in the box.
            _btn_send.setEnabled(true);
            if (aBoolean){
                _message.setText(null);
                AdapterList = new ArrayList<>();
                // Reloads at once instead of waiting up to five seconds for the next timer tick.
                new LoadRemarks().execute(_studntid);
            }else{
                Toast.makeText(Remark.this,"Check network, Please try again",Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Reloads the remarks every five seconds, on the UI thread, until the screen is destroyed
    private void doSomethingRepeatedly() {
        timer = new Timer();
        // With delay 0 and period 5000 ms, the first load starts immediately and a new one starts
        // every five seconds, even if an earlier load has not finished.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    // A TimerTask runs on the timer's own thread, and an AsyncTask must be started
                    // from the main thread, hence the hop.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new LoadRemarks().execute(_studntid);
                        }
                    });
                }catch (Exception e){
                }
            }
        }, 0, 5000);
    }

    //remark list web services
    private class LoadRemarks extends AsyncTask<String, Void, Boolean> {
        /**
         * Per-task result list; it is filled on the background thread and only handed to
         * AdapterList in onPostExecute.
         */
        List<sprtRemark> list = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Only loads started before the first success show the progress bar; later timer
            // reloads refresh silently.
            if(flag)
                _pgbar.setVisibility(View.VISIBLE);

            AdapterList = new ArrayList<>();

        }

        @Override
        protected Boolean doInBackground(String... params) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            request.addProperty("id", params[0]);
            boolean gotResult1;

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS);
            try {
                transport.call(SOAP_ACTION, envelope);
                String jsonvalue = envelope.getResponse().toString();

                final JSONArray JSON = new JSONArray(jsonvalue);
                // Every row must carry all seven keys. One missing key throws, and the whole load
                // then fails with no partial list shown.
                for (int i = 0; i < JSON.length(); i++) {
                    JSONObject obj = JSON.getJSONObject(i);
                    sprtRemark RemarkList = new sprtRemark();
                    RemarkList.message             = obj.getString("Message");
                    RemarkList.remarkid            = obj.getString("StudentRemarkId");
                    RemarkList.senderid            = obj.getString("SenderId");
                    RemarkList.senderimage         = obj.getString("senderImage");
                    RemarkList.usertype            = obj.getString("usertype");
                    RemarkList.sendername          = obj.getString("sendName");
                    RemarkList.studentid           = obj.getString("StudentId");
                    list.add(RemarkList);
                }
                gotResult1 = true;
            } catch (Exception e) {
                gotResult1 = false;
            }
            return gotResult1;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // On success the adapter is rebuilt from scratch. For example, a thread of ten remarks
            // yields a new ten-item RemarkAdapter on every timer tick.
            if (aBoolean) {
                _pgbar.setVisibility(View.GONE);
                AdapterList = list;
                RemarkAdapter remarkAdapter = new RemarkAdapter(AdapterList);
                _rcList.setAdapter(remarkAdapter);
                if(flag){
                    flag=false;
                }
            } else {
                _pgbar.setVisibility(View.GONE);
                // Each failed timer reload shows this toast, so a device without network gets one
                // about every five seconds.
                Toast.makeText(Remark.this,"Error occured",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * True when the box holds any text; whitespace counts because only isEmpty is checked. On
     * failure the field shows an error hint, which is cleared on the next valid attempt.
     */
    protected boolean Valid(){
        Boolean valid = true;
        String msg = _message.getText().toString();

        if (msg.isEmpty()){
            valid = false;
            _message.setError("Type a message");
        }else{
            _message.setError(null);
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
        super.onDestroy();
        // Stops further scheduled reloads; tasks already started still finish and call back into
        // this activity.
        timer.cancel();
    }
}
