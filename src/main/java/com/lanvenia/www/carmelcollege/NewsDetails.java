/*
 * Shows one news item and, for management users, lets it be deleted. onCreate reads the item id
 * from the launching intent into the static itemId and starts longoperation. That task calls the
 * ReadNewsDetails SOAP operation, parses the returned JSON array into the news text and Imageurl
 * fields, then fills the text view and loads the image with Picasso. The delete button runs
 * DeleteOperation against DeleteNews with the same id and, on success, goes back to the News
 * screen. Tapping the image passes the stored Imageurl to ImageFullscreen, so it only has a value
 * after the detail load has finished.
 */
package com.lanvenia.www.carmelcollege;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class NewsDetails extends AppCompatActivity {

    ProgressDialog _progress_dialog;
    ImageView _img_deatils;
    TextView _txt_details;
    ProgressBar _pg;
    /**
     * Set by longoperation on the background thread: true when the detail response held at least
     * one row, false when the array was empty.
     */
    boolean gotResult;
    Button _btn_delete_news;

    /**
     * Image path as returned by the service, relative to the site root; Picasso prefixes the host,
     * while the fullscreen intent receives it unchanged.
     */
    String Imageurl;
    Bitmap image;
    String news;

    /**
     * Static, so it is shared by every NewsDetails instance and holds the id from the most
     * recently created one.
     */
    static String itemId;
    JSONArray Json;

    //delete
    private static final String SOAP_ACTION2 = "http://school-portal.example/DeleteNews";
    private static final String OPERATION_NAME2 = "DeleteNews";

    //Webservices - for form content details;
    private static final String SOAP_ACTION = "http://school-portal.example/ReadNewsDetails";
    private static final String OPERATION_NAME = "ReadNewsDetails";

    //commons webservices
    private static final String WSDL_TARGET_NAMESPACE = "http://school-portal.example/";
    /**
     * One .asmx endpoint serves both the read and the delete calls; they differ only in SOAP
     * action and operation name.
     */
    private static final String SOAP_ADDRESS = "https://school-portal.example/WebServices/PublicServices.asmx";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        getSupportActionBar().setElevation(0);
        _progress_dialog = new ProgressDialog(this);

        _img_deatils = (ImageView) findViewById(R.id._img_news_details);
        _txt_details = (TextView) findViewById(R.id._txt_news_details);
        _btn_delete_news = (Button) findViewById(R.id._btn_delete_news);

        //disable delete if not management
        final SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Empty string when no user type has been stored.
        String usertype = prf.getString("usertype", "");
        // The button is hidden only for a stored, non-empty type other than "management"; with no
        // stored type it stays visible.
        if (usertype.toString()!=null && usertype.length()>0 ){
            if (!usertype.equals("management")){_btn_delete_news.setVisibility(View.GONE);}
        }

        _pg = (ProgressBar) findViewById(R.id.progressBar);
        Intent intent   = getIntent();
        // The extra key "IteamId" must match the one the launching activity writes; a missing
        // extra gives null here, and that null is what both tasks send as the id.
        itemId          =  intent.getStringExtra("IteamId");
        new longoperation().execute(itemId);

        _btn_delete_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DeleteOperation().execute(itemId);
            }
        });

        _img_deatils.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewsDetails.this,ImageFullscreen.class);
                intent.putExtra("imgurl", Imageurl);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends the delete request and yields true only when the service returns a non-empty array
     * whose first object has "success" equal to the string "true". Any network, SOAP or JSON
     * exception also yields false.
     */
    private class DeleteOperation extends AsyncTask<String,Void,Boolean>{
        @Override
        protected void onPreExecute() {
            // The non-cancelable dialog and the disabled button keep a second delete from being
            // started while this one runs.
            _progress_dialog.setIndeterminate(true);
            _progress_dialog.setMessage("Deleting your post, Please wait...");
            _progress_dialog.setCancelable(false);
            _btn_delete_news.setEnabled(false);
            _progress_dialog.show();

        }

        @Override
        protected Boolean doInBackground(String... params) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,OPERATION_NAME2);
            request.addProperty("id", params[0]);
            boolean gotResult1;
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 shape the request the way an ASP.NET .asmx service expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS);

            try {
                transport.call(SOAP_ACTION2,envelope);
                // The SOAP response body is JSON text, for example [{"success":"true"}] for a
                // successful delete.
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
            }catch (Exception e){
                gotResult1 = false;
            }


            return gotResult1;
        }

        @Override
        protected void onPostExecute(Boolean result) {
           if(result==true){
               _progress_dialog.dismiss();
               _btn_delete_news.setEnabled(true);
               Intent i = new Intent(NewsDetails.this,News.class);
               // When News is already in the back stack, CLEAR_TOP finishes the activities above
               // it, this one included, so Back does not return to the deleted item.
               i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               startActivity(i);
               Toast.makeText(NewsDetails.this,"Deleted successfully",Toast.LENGTH_SHORT).show();

           }else{
               _progress_dialog.dismiss();
               _btn_delete_news.setEnabled(true);
               Toast.makeText(NewsDetails.this,"Please try again",Toast.LENGTH_SHORT).show();
           }
        }
    }

    /**
     * Loads the item details and returns false only on an exception. An empty array still counts
     * as success and leaves news and Imageurl unchanged.
     */
    private class longoperation extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            _pg.setVisibility(View.VISIBLE);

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
                Json = new JSONArray(jsonvalue);
                if (Json.length() > 0) {
                    gotResult = true;
                    // Each row overwrites news and Imageurl, so with several rows the last one is
                    // shown.
                    for (int i = 0; i < Json.length(); i++) {
                        JSONObject obj = Json.getJSONObject(i);
                        news       = obj.getString("Description");
                        Imageurl   = obj.getString("Image");
                    }
                } else {
                    gotResult = false;
                }

                gotResult1 = true;
            } catch (Exception e) {
                gotResult1 = false;
            }
            return gotResult1;

        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (Imageurl != null && Imageurl.length()>0) {
                Picasso.with(getApplicationContext())
                        .load("http://school-portal.example/" + Imageurl)
                        .into(_img_deatils);

            }
            _txt_details.setText(news);
            _pg.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
