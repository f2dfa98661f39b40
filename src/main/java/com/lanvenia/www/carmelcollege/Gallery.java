/*
 * Shows the list of gallery events. onCreate sets up a vertical list with a bottom-up layout
 * animation, then starts a background task that calls the Gallery SOAP operation and parses the
 * JSON array reply into sprtGallery rows. Back on the main thread, the task hands those rows to a
 * GalleryAdapter. The task and the activity share AdapterList and the progress bar: rows are added
 * only in doInBackground and read only after it returns. Tapping a row opens GalleryDetails
 * through the adapter.
 */
package com.lanvenia.www.carmelcollege;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Gallery extends AppCompatActivity {

    private static final String OPERATION_NAME = "Gallery";
    private static final String OPERATION_NAME2 = "CreateEvent";
    private static final String WSDL_TARGET_NAMESPACE = "http://college-portal.example/";
    private static final String SOAP_ACTION = "http://college-portal.example/Gallery";
    private static final String SOAP_ACTION2 = "http://college-portal.example/CreateEvent";
    private static final String SOAP_ADDRESS = "https://college-portal.example/WebServices/PublicServices.asmx";
    RecyclerView _rcList;
    ProgressBar _pgbar;
    /**
     * Filled by LoadGallery on its worker thread and passed by reference to the adapter in
     * onPostExecute; nothing here clears it.
     */
    List<sprtGallery> AdapterList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        getSupportActionBar().setElevation(0);
        _rcList = (RecyclerView) findViewById(R.id.cardListEvent);
        _rcList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        _rcList.setLayoutManager(llm);
        int resId = R.anim.layout_animation_from_bottom;
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, resId);
        // This animation is played by scheduleLayoutAnimation after the adapter is set in
        // onPostExecute.
        _rcList.setLayoutAnimation(animation);
        _pgbar = (ProgressBar) findViewById(R.id.progressBar);
        // Starts with no parameters, because the Gallery operation is sent without properties and
        // param is never read.
        new LoadGallery().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private class LoadGallery extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {

            _pgbar.setVisibility(View.VISIBLE);

        }

        @Override
        protected Boolean doInBackground(String... param) {

            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 encode the request in the style an ASP.NET .asmx service
            // expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);

            boolean success;

            try
            {
                se.call(SOAP_ACTION, envelope);

                // The operation's result is a JSON array carried as a string, and each element
                // must have Date, GalleryId, Title and Images; a missing key throws JSONException,
                // which lands in the catch below.
                String response = envelope.getResponse().toString();

                JSONArray JSON = new JSONArray (response);

                for (int i=0; i<JSON.length(); i++)
                {
                    JSONObject obj = JSON.getJSONObject(i);
                    // Images holds comma-separated paths and only the part before the first comma
                    // is kept. For example, "a.jpg,b.jpg" gives "a.jpg", and an empty Images value
                    // gives an empty name.
                    sprtGallery GalleryList = new sprtGallery();
                    GalleryList.date = obj.getString("Date");
                    GalleryList.galleryid = obj.getString("GalleryId");
                    GalleryList.eventname = obj.getString("Title");
                    // The first image of the event serves as its thumbnail
                    GalleryList.imagename = obj.getString("Images").split(",")[0];
                    AdapterList.add(GalleryList);
                }
                success = true;

            }
            catch(Exception e)
            {
                // Network errors, SOAP faults and parse errors all end here. Rows added before the
                // failure remain in AdapterList but are never shown, because onPostExecute takes
                // the failure branch.
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            // Runs on the main thread after doInBackground returns, so the views can be touched
            // here.
            if(success) {

                _pgbar.setVisibility(View.GONE);
                GalleryAdapter eventAdapter = new GalleryAdapter(AdapterList);
                _rcList.setAdapter(eventAdapter);
                _rcList.scheduleLayoutAnimation();
                // A successful call that returns an empty array still installs the empty adapter,
                // and it also shows the nocontent text, just as a failure does.
                if (AdapterList.size() <= 0) {
                    TextView nocontent = (TextView) findViewById(R.id.nocontent);
                    nocontent.setVisibility(View.VISIBLE);
                }

            }
            else
            {
                _pgbar.setVisibility(View.GONE);
                TextView nocontent = (TextView) findViewById(R.id.nocontent);
                nocontent.setVisibility(View.VISIBLE);

            }
        }
    }

}
