/*
 * Shows the text and image of one exam update and lets management users delete it. onCreate stores
 * the item id from the "IteamId" extra in a static field and starts longoperation to fetch the
 * details by SOAP. It also wires the delete button to DeleteOperation and the image to
 * ImageFullscreen. longoperation fills news and Imageurl on the worker thread, and its
 * onPostExecute shows the text and loads the image with Picasso. DeleteOperation treats the call
 * as done only when the first reply object's "success" equals the string "true", then returns to
 * ExamUpdates with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.lanvenia.www.carmelcollege;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

public class ExamUpdateDetails extends AppCompatActivity {
    /**
     * Modal dialog shown only while DeleteOperation runs.
     */
    ProgressDialog _progress_dialog;
    ImageView _img_deatils;
    TextView _txt_details;
    Button _btn_delete_news;
    /**
     * Both are set by longoperation from the last object in the reply. Imageurl is a path relative
     * to the portal root and is passed unchanged to ImageFullscreen.
     */
    String news,Imageurl;
    Bitmap image;
    /**
     * True when the details reply held at least one object, false for an empty array.
     */
    boolean gotResult;
    ProgressBar _pg;
    /**
     * Static, so one value is shared by every instance of this activity, and the latest onCreate
     * overwrites it. Both the load and the delete read it.
     */
    static String itemId;
    /**
     * Holds the parsed reply of the latest details fetch.
     */
    JSONArray Json;

    private static final String SOAP_ACTION2 = "http://portal.example/DeleteExamUpdates";
    private static final String OPERATION_NAME2 = "DeleteExamUpdates";
    private static final String SOAP_ACTION = "http://portal.example/ReadExamupdatesDetails";
    private static final String OPERATION_NAME = "ReadExamupdatesDetails";
    private static final String WSDL_TARGET_NAMESPACE = "http://portal.example/";
    private static final String SOAP_ADDRESS = "https://portal.example/WebServices/PublicServices.asmx";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_update_details);

        getSupportActionBar().setElevation(0);
        _progress_dialog = new ProgressDialog(this);
        _img_deatils = (ImageView) findViewById(R.id._img_news_details);
        _txt_details = (TextView) findViewById(R.id._txt_news_details);
        _btn_delete_news = (Button) findViewById(R.id._btn_delete_news);

        String userType = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("usertype", "");

        // The button stays visible when usertype is missing, since that yields an empty string.
        // Only a non-empty value other than "management" hides it.
        if(userType.toString() != null && userType.length() > 0 ){
            if(!userType.equals("management")){
                _btn_delete_news.setVisibility(View.GONE);
            }
        }

        _pg = (ProgressBar) findViewById(R.id.progressBar);
        // The key must match, spelling included, what the launching screen puts in the intent.
        itemId = getIntent().getStringExtra("IteamId");
        new longoperation().execute(itemId);

        _btn_delete_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete sends the same id that loaded the details.
                new DeleteOperation().execute(itemId);
            }
        });

        _img_deatils.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExamUpdateDetails.this, ImageFullscreen.class);
                // If tapped before the details load ends, Imageurl is still null and null is what
                // the viewer receives.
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

    private class DeleteOperation extends AsyncTask<String,Void,Boolean> {

        @Override
        protected void onPreExecute() {
            // The dialog is not cancelable and the button is disabled until onPostExecute, so a
            // second delete cannot start while one is running.
            _progress_dialog.setIndeterminate(true);
            _progress_dialog.setMessage("Deleting your post, Please wait...");
            _progress_dialog.setCancelable(false);
            _btn_delete_news.setEnabled(false);
            _progress_dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME2);
            // The service takes the item id under the property name "id".
            request.addProperty("id", strings[0]);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);
            Boolean result = false;
            try {
                se.call(SOAP_ACTION2, envelope);
                Object response = envelope.getResponse();
                String input = response.toString();
                JSONArray Json = new JSONArray(input);
                if (Json != null) {
                    // An empty array counts as a failed delete.
                    if (Json.length() > 0) {
                        // only the first entry decides the outcome
                        JSONObject obj = Json.getJSONObject(0);
                        // "success" must be exactly the string "true". Any other value gives
                        // false, and a missing key makes getString throw, which the catch also
                        // turns into false.
                        if(obj.getString("success").equals("true")){
                            result = true;
                        }else {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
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
            if (aBoolean) {
                _progress_dialog.dismiss();
                // The dialog is dismissed and the button re-enabled in both branches, so neither
                // outcome leaves the screen blocked.
                _btn_delete_news.setEnabled(true);
                Intent intent = new Intent(ExamUpdateDetails.this,ExamUpdates.class);
                // With CLEAR_TOP and ExamUpdates already in the back stack, every activity above
                // it, this one included, is finished. ExamUpdates is relaunched, so its onCreate
                // reloads the list without the deleted item.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                Toast.makeText(ExamUpdateDetails.this, "Deleted successfully", Toast.LENGTH_SHORT).show();
            } else {
                _progress_dialog.dismiss();
                _btn_delete_news.setEnabled(true);
                Toast.makeText(ExamUpdateDetails.this, "Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class longoperation extends AsyncTask<String,Void,Boolean>{

        @Override
        protected void onPreExecute() {
            // The spinner stays up until onPostExecute hides it, whatever the outcome.
            _pg.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            request.addProperty("id",strings[0]);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);
            Boolean result = false;
            try {
                se.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                String input = response.toString();

                // Stored in the field, not a local, so the parsed reply outlives the task.
                Json = new JSONArray(input);
                if(Json.length() > 0){
                    gotResult = true;
                    // Each pass overwrites news and Imageurl. With three objects, the third one's
                    // text and image are shown. A missing "Description" or "Image" key throws and
                    // ends as failure.
                    for(int i = 0; i < Json.length(); i++){
                        JSONObject obj = Json.getJSONObject(i);
                        news = obj.getString("Description");
                        Imageurl = obj.getString("Image");
                    }
                }
                else {
                    gotResult = false;
                }

                // An empty array is still success. gotResult is then false and news stays null.
                result=true;
            }catch (Exception e){
                result=false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // aBoolean is not checked here. On failure the spinner is still hidden and the text
            // view gets whatever news holds; a null value shows as empty text.
            if(Imageurl != null && Imageurl.length() > 0){
                // The relative path is appended to the portal base, and Picasso fetches it
                // asynchronously into the image view.
                Picasso.with(getApplicationContext()).load("http://portal.example/" + Imageurl).into(_img_deatils);
            }

            _txt_details.setText(news);
            _pg.setVisibility(View.GONE);
        }
    }
}
