/*
 * Shows every image of one gallery event in a two-column grid. onCreate takes the event id and
 * name from the extras sent by GalleryAdapter, uses the name as the window title and starts
 * LoadGallery with the id. The task calls the GalleryDetails SOAP operation with that id and
 * splits each returned entry's Images field into one sprtGallery per path. On success it hands the
 * list to GalleryDetailsAdapter; on failure it shows a toast.
 */
package com.lanvenia.www.carmelcollege;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GalleryDetails extends Activity {

    private static final String OPERATION_NAME = "GalleryDetails";
    private static final String OPERATION_NAME2 = "CreateEvent";
    private static final String WSDL_TARGET_NAMESPACE = "http://college-portal.example/";
    private static final String SOAP_ACTION = "http://college-portal.example/GalleryDetails";
    private static final String SOAP_ACTION2 = "http://college-portal.example/CreateEvent";
    private static final String SOAP_ADDRESS = "https://college-portal.example/WebServices/PublicServices.asmx";
    RecyclerView _rcList;
    /**
     * Only imagename is set on these rows; the other sprtGallery fields keep their defaults.
     */
    List<sprtGallery> AdapterList = new ArrayList<>();
    String _iteam_id;
    String myjson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name of the tapped event card becomes this screen's title.
        setTitle(getIntent().getStringExtra("EventName"));
        setContentView(R.layout.activity_gallery_details);
        _rcList = (RecyclerView) findViewById(R.id.cardListEvent);
        _rcList.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 2);
        _rcList.setLayoutManager(layoutManager);
        _iteam_id=getIntent().getStringExtra("IteamId");
        // The id arrives as param[0] in doInBackground, the only argument the task reads.
        new LoadGallery().execute(_iteam_id);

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

            Toast.makeText(GalleryDetails.this, "Please wait, We are loading images..", Toast.LENGTH_SHORT ).show();

        }

        @Override
        protected Boolean doInBackground(String... param) {

            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            // Sends the event id as the id property, the single argument of this operation.
            request.addProperty("id",param[0]);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);

            boolean success;

            try
            {
                se.call(SOAP_ACTION, envelope);

                String response = envelope.getResponse().toString();

                // The reply is a JSON array string; malformed JSON or a missing Images key throws,
                // and success is set to false.
                JSONArray JSON = new JSONArray (response);

                for (int i=0; i<JSON.length(); i++)
                {
                    JSONObject obj = JSON.getJSONObject(i);

                    // Each entry holds a comma-separated list of image paths
                    String [] imagepart = obj.getString("Images").split(",");
                    // For example, Images "a.jpg,b.jpg,c.jpg" yields three rows in reply order,
                    // while an empty Images value yields one row with an empty name.
                    for(int j=0; j<imagepart.length;j++) {
                        sprtGallery GalleryList = new sprtGallery();
                        GalleryList.imagename = imagepart[j];
                        AdapterList.add(GalleryList);
                    }
                }
                success = true;

            }
            catch(Exception e)
            {
                // Rows added before the failure stay in AdapterList, but no adapter is set, so the
                // grid stays empty.
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            if(success) {

                GalleryDetailsAdapter eventAdapter = new GalleryDetailsAdapter(AdapterList);
                // An empty reply array still counts as success and installs an adapter with no
                // items, without showing any message.
                _rcList.setAdapter(eventAdapter);

            }
            else
            {
                Toast.makeText(GalleryDetails.this, "Check network, Please try again", Toast.LENGTH_SHORT).show();

            }
        }
    }

}
