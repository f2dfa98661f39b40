/*
 * Fetches the staff contact list for the signed-in user from a SOAP web service and shows it as an
 * animated vertical list. onCreate sets up the views, reads the stored user id and starts
 * LoadStaff. LoadStaff's background step calls the service, parses the returned JSON array into
 * AdapterList and sets noresult. Its completion step, run on the UI thread, hides the spinner and
 * either binds AdapterList to the list or shows the empty-state text. AdapterList and noresult are
 * the state those two steps share.
 */
package com.lanvenia.www.carmelcollege;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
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

public class ContactStaff extends AppCompatActivity {
    private static final String OPERATION_NAME = "contactstaff";
    private static final String WSDL_TARGET_NAMESPACE = "http://school-portal.example/";
    private static final String SOAP_ACTION ="http://school-portal.example/contactstaff" ;
    private static final String SOAP_ADDRESS = "https://school-portal.example/WebServices/PublicServices.asmx";


    ProgressBar _pgBar;

    RecyclerView _rcList;

    /**
     * Filled on the worker thread and read in onPostExecute only after the background step has
     * finished. Each run appends to it, so a second execute would add to the earlier rows.
     */
    List<sprtContactMyStaff> AdapterList = new ArrayList<>();

    /**
     * Assigned only when the service call and parsing succeed and left null otherwise, which is
     * why onPostExecute reads it only on the success branch.
     */
    Boolean noresult;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_contact_staff);
            ActionBar mActionBar = getSupportActionBar();
            mActionBar.setElevation(0);

            _pgBar = (ProgressBar)findViewById(R.id.progressBar);

            _rcList = (RecyclerView)findViewById(R.id.cardListEvent);
            _rcList.setHasFixedSize(true);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            _rcList.setLayoutManager(llm);
            LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_bottom);
            // The animation is played by scheduleLayoutAnimation once the adapter has been
            // attached.
            _rcList.setLayoutAnimation(animation);

            SharedPreferences sharedPreferences =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // A missing user id yields an empty string, which is still sent as the id property.
            String _userId= sharedPreferences.getString("userid","");

            new LoadStaff().execute(_userId);
        }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected class LoadStaff extends AsyncTask<String,Void,Boolean> {

            @Override
        protected void onPreExecute() {
                _pgBar.setVisibility(View.VISIBLE);
            }

            @Override
        protected Boolean doInBackground(String... params) {

                SoapObject myRequest = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
                myRequest.addProperty("id", params[0]);

                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Makes ksoap2 serialize the request in the form that .NET ASMX services expect.
                soapEnvelope.dotNet = true;
                soapEnvelope.setOutputSoapObject(myRequest);


                HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);

                Boolean result ;

                try {
                       httpTransport.call(SOAP_ACTION, soapEnvelope);
                       // The service returns its data as text holding a JSON array. Text that is
                       // not an array throws here and ends in a false result.
                       final String Resposebuilder = soapEnvelope.getResponse().toString();
                        JSONArray JSON = new JSONArray(Resposebuilder);

                        // Example: an array of three objects adds three rows and sets noresult to
                        // false, while "[]" sets noresult to true.
                        if (JSON.length() > 0) {
                            for (int i = 0; i < JSON.length(); i++) {
                                JSONObject obj = JSON.getJSONObject(i);
                                sprtContactMyStaff staffList = new sprtContactMyStaff();
                                staffList.Image = obj.getString("profilepic");
                                staffList.email = obj.getString("staffEmail");
                                staffList.phone = obj.getString("phone");
                                staffList.name = obj.getString("staffName");
                                // getString throws if any of these five keys is missing, so one
                                // incomplete object fails the whole load. Rows added before that
                                // object stay in AdapterList.
                                staffList.subject = obj.getString("subject");

                                AdapterList.add(staffList);
                            }
                            noresult = false;

                        }else {
                            noresult = true;
                        }
                    result = true;
                }
                catch (Exception ex){
                    result = false;
                }

                return result;
            }

            @Override
        protected void onPostExecute(Boolean aBoolean) {

            if (aBoolean){

                _pgBar.setVisibility(View.GONE);
                // An empty result still goes on to attach the empty adapter, so the list is set up
                // alongside the empty-state text.
                if (noresult){
                    TextView nocontent = (TextView)findViewById(R.id.nocontent);
                    nocontent.setVisibility(View.VISIBLE);
                }

                    ContactMyStaffAdapter adapter = new ContactMyStaffAdapter(AdapterList);
                    _rcList.setAdapter(adapter);
                _rcList.scheduleLayoutAnimation();
            }else {
                // Any exception during the call or the parsing lands here, not only network
                // errors.
                Toast.makeText(ContactStaff.this, "Check network, Please try again", Toast.LENGTH_SHORT).show();

                _pgBar.setVisibility(View.GONE);
                TextView nocontent = (TextView)findViewById(R.id.nocontent);
                nocontent.setVisibility(View.VISIBLE);
            }
       }

    }

}
