/*
 * Shows one event, fetched by its id from a SOAP web service, and lets management users delete it.
 * onCreate reads the id from the launching Intent, hides the delete button for other user types
 * and starts LoadEventDetails. It also sets listeners that either run DeleteEvent or open the
 * image full-screen. LoadEventDetails fills the date, title, description and image fields in the
 * background and copies them into the views on the UI thread. DeleteEvent asks the service to
 * delete the event and returns to the Events screen on success. The fields shared by the tasks and
 * listeners hold values only after LoadEventDetails has finished.
 */
package com.lanvenia.www.carmelcollege;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class EventDetails extends AppCompatActivity {
    private static final String OPERATION_NAME = "EventDetails";
    private static final String OPERATION_NAME2 = "DeleteEvent";
    private static final String WSDL_TARGET_NAMESPACE = "http://school-portal.example/";
    private static final String SOAP_ACTION ="http://school-portal.example/EventDetails" ;
    private static final String SOAP_ACTION2 ="http://school-portal.example/DeleteEvent" ;
    private static final String SOAP_ADDRESS = "https://school-portal.example/WebServices/PublicServices.asmx";


    TextView _event_date,_event_description,_event_title;

    Button _delete_post;

    ImageView _event_img;

    /**
     * Written by LoadEventDetails on its worker thread. Imageurl stays null until then, so tapping
     * the image earlier passes null to ImageFullscreen.
     */
    String _Iteam_id,date,title,description,Imageurl;

    ProgressBar _pgbar;

    ProgressDialog _pgDialoge;

    JSONArray Json;

    /**
     * Null until LoadEventDetails parses a reply. onPostExecute reads it with Boolean.TRUE.equals,
     * so null counts as no result.
     */
    Boolean gotResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setElevation(0);

        // The id is sent unchanged to both service calls and is null if the extra is absent.
        _Iteam_id = getIntent().getStringExtra("IteamId");

        _event_date = (TextView)findViewById(R.id._disply_txtv_event_date);
        _event_description = (TextView)findViewById(R.id._event_message);
        _event_title = (TextView)findViewById(R.id._disply_txtv_event_title);
        _event_img = (ImageView)findViewById(R.id._img_event_details) ;
        _pgbar = (ProgressBar)findViewById(R.id.progressBar);

        _pgDialoge = new ProgressDialog(this);

        _delete_post = (Button)findViewById(R.id._btn_delete_events);

        SharedPreferences sharedPreferences =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String _userType= sharedPreferences.getString("usertype","");

        // Only management users may delete events
        if (_userType.toString() != null && _userType.length() > 0){
            if (!_userType.equals("management")){
                _delete_post.setVisibility(View.GONE);
            }
        }

        _delete_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts a new task. DeleteEvent disables the button in onPreExecute so
                // it cannot be tapped again while the task runs.
                new DeleteEvent().execute(_Iteam_id);
            }
        });

        new LoadEventDetails().execute(_Iteam_id);

        _event_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(EventDetails.this,ImageFullscreen.class);
                // Imageurl is the relative path returned by the service, not the full address that
                // Picasso loads below.
                intent.putExtra("imgurl",Imageurl);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private class LoadEventDetails extends AsyncTask<String,Void,Boolean> {
        @Override
        protected void onPreExecute(){
            _pgbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String...params){

            SoapObject myRequest = new SoapObject(WSDL_TARGET_NAMESPACE,OPERATION_NAME);
            myRequest.addProperty("id",params[0]);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet= true;
            soapEnvelope.setOutputSoapObject(myRequest);

            HttpTransportSE httpTransport = new HttpTransportSE (SOAP_ADDRESS);

            Boolean result;

            try {
                httpTransport.call(SOAP_ACTION,soapEnvelope);
                String Resposebuilder = soapEnvelope.getResponse().toString();

                Json = new JSONArray(Resposebuilder);
                if (Json.length() > 0){
                    // Set before the loop, so a parse error in an entry still leaves it true even
                    // though result becomes false.
                    gotResult =true;
                    for (int i = 0;i< Json.length();i++){
                        JSONObject obj = Json.getJSONObject(i);
                        // Keeps the first ten characters of the date string. A shorter string
                        // throws, and the catch below turns that into a false result.
                        date = obj.getString("Date").substring(0,10);
                        title = obj.getString("Eventname");
                        description = obj.getString("Description");
                        // Each entry overwrites the same fields, so with several entries the last
                        // one is shown.
                        Imageurl = obj.getString("Image");
                    }

                }else {
                    gotResult = false;
                }
                result = true;
            }catch (Exception e){
                result = false;
            }


            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Decides on gotResult rather than on the task result aBoolean. A call that fails
            // before the array is parsed leaves gotResult null and shows the toast.
            if (Boolean.TRUE.equals(gotResult)){

                _pgbar.setVisibility(View.GONE);
                if (Imageurl != null && Imageurl.length() > 0){
                    // The stored path is appended to the site root to form the image address. A
                    // null or empty path leaves the ImageView unchanged.
                    Picasso.with(getApplicationContext())
                            .load("http://school-portal.example/"+Imageurl)
                            .into(_event_img);
                }

                _event_description.setText(description);
                _event_title.setText(title);
                _event_date.setText(date);

            }else {
                _pgbar.setVisibility(View.GONE);
                Toast.makeText(EventDetails.this, "Please try again", Toast.LENGTH_SHORT).show();
            }
        }

    }

    private class DeleteEvent extends AsyncTask<String,Void,Boolean>{
        @Override
        protected void onPreExecute() {
            _pgDialoge.setIndeterminate(true);
            _pgDialoge.setMessage("Deleting event, Please wait...");
            // Not cancelable, so the user cannot dismiss the dialog while the delete request is
            // outstanding.
            _pgDialoge.setCancelable(false);
            _delete_post.setEnabled(false);
            _pgDialoge.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            SoapObject myRequest = new SoapObject(WSDL_TARGET_NAMESPACE,OPERATION_NAME2);
            myRequest.addProperty("id",params[0]);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet= true;
            soapEnvelope.setOutputSoapObject(myRequest);

            HttpTransportSE httpTransport = new HttpTransportSE (SOAP_ADDRESS);

            Boolean result;

            try {
                httpTransport.call(SOAP_ACTION2,soapEnvelope);
                String Resposebuilder = soapEnvelope.getResponse().toString();

                JSONArray Json = new JSONArray(Resposebuilder);
                if (Json != null && Json.length() > 0){
                    // Only the first entry decides the outcome
                    JSONObject obj = Json.getJSONObject(0);
                    // Example: [{"success":"true"}] gives true. "false", any other text, a missing
                    // key or an empty array gives false.
                    if (obj.getString("success").equals("true")){
                        result = true;
                    }else {
                        result =false;
                    }
                }else {
                    result = false;
                }
            }catch (Exception e){
                result = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean){
                _pgDialoge.dismiss();
                _delete_post.setEnabled(true);
                Intent  intent = new Intent(EventDetails.this,Events.class);
                // If an Events activity is already in this task, CLEAR_TOP closes the activities
                // above it, this one included.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                Toast.makeText(EventDetails.this, "Deleted successfully", Toast.LENGTH_SHORT).show();
            }else {
                _pgDialoge.dismiss();
                _delete_post.setEnabled(true);
                // Shown for every failure, including a service reply that does not report success.
                Toast.makeText(EventDetails.this, "Check network, Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
