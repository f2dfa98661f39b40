/*
 * Lists downloadable files from the college SOAP service for the current user type. onCreate reads
 * "usertype" from default shared preferences, using an empty string when it is absent, sets up an
 * animated vertical RecyclerView, and passes that type to the ShowFiles task. ShowFiles shows the
 * progress bar, sends the type to the FileExplorer operation, and parses the JSON array reply into
 * filebasefiles objects in AdapterList. It also records in noresult whether the array was empty.
 * onPostExecute hides the bar and binds a FileExplorerAdapter or shows the no-content view.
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

public class FileExplorer extends AppCompatActivity {
    // SOAP
    private static final String WSDL_TARGET_NAMESPACE = "http://college.example/";
    private static final String SOAP_ACTION = "http://college.example/FileExplorer";
    private static final String OPERATION_NAME = "FileExplorer";
    private static final String SOAP_ADDRESS = "https://college.example/WebServices/PublicServices.asmx";
    /**
     * Written by the worker thread and read after it in onPostExecute; nothing clears it, so a
     * rerun would append to it.
     */
    List<filebasefiles> AdapterList = new ArrayList<filebasefiles>();
    RecyclerView _rcList;
    /**
     * A Boolean object that stays null until the task sets it; it is read only after a successful
     * run, and each successful path assigns it first, so unboxing never sees null.
     */
    Boolean noresult;
    ProgressBar _pgBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the contact-staff layout, which provides the cardListEvent, progressBar and
        // nocontent ids looked up here and below.
        setContentView(R.layout.activity_contact_staff);
        getSupportActionBar().setElevation(0);
        _pgBar=(ProgressBar)findViewById(R.id.progressBar);
        _rcList=(RecyclerView)findViewById(R.id.cardListEvent);
        _rcList.setHasFixedSize(true);
        LinearLayoutManager llm=new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        _rcList.setLayoutManager(llm);

        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_bottom);
        _rcList.setLayoutAnimation(controller);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Falls back to an empty string, which is sent to the service as the user type.
        String _usertype=prefs.getString("usertype","");

        new ShowFiles().execute(_usertype);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected class ShowFiles extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // Shown here rather than in the layout, before the worker thread starts.
            _pgBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected Boolean doInBackground(String... params) {
            SoapObject request = new SoapObject(
                    WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            // params[0] is the user type given to execute() in onCreate.
            request.addProperty("usertype",params[0]);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS);
            Boolean outputs;
            try {
                transport.call(SOAP_ACTION, envelope);
                String Result = envelope.getResponse().toString();
                JSONArray JSON=new JSONArray(Result);
                // Tells an empty array, which is a successful reply with no files, apart from a
                // reply that has files.
                if (JSON.length()>0) {
                    for (int i = 0; i < JSON.length(); i++) {
                        JSONObject obj = JSON.getJSONObject(i);
                        filebasefiles fl = new filebasefiles();
                        // Each object must hold all seven string keys; one missing key throws,
                        // making the task fail and leaving a partly filled list that is never
                        // shown.
                        fl.FileId = obj.getString("FileId");
                        fl.FileLocation = obj.getString("FileLocation");
                        fl.FileName = obj.getString("FileName");
                        fl.FileNameWithExtension = obj.getString("FileNameWithExtension");
                        fl.ForUserType = obj.getString("ForUserType");
                        fl.ForClassId = obj.getString("ForClassId");
                        fl.UpLoadedDate = obj.getString("UpLoadedDate");
                        AdapterList.add(fl);
                    }
                    noresult=false;
                }
            else{
                    noresult=true;
                }
                outputs = true;
            } catch (Exception e) {
                outputs = false;
            }
            return outputs;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                _pgBar.setVisibility(View.GONE);
                // The adapter is still set below on an empty result, so the no-content text sits
                // over an empty list.
                if (noresult){
                    TextView _nocontent=(TextView)findViewById(R.id.nocontent);
                    _nocontent.setVisibility(View.VISIBLE);
                }
                FileExplorerAdapter adapter=new FileExplorerAdapter(AdapterList);
                _rcList.setAdapter(adapter);
                _rcList.scheduleLayoutAnimation();
            } else {
                // On failure no adapter is set and no toast appears; only the no-content text
                // shows.
                _pgBar.setVisibility(View.GONE);
                TextView _nocontent=(TextView)findViewById(R.id.nocontent);
                _nocontent.setVisibility(View.VISIBLE);
            }
        }
    }
    }
