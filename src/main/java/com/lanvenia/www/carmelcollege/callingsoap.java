/*
 * A screen that fetches the news feed from the ReadNews SOAP operation and shows it as raw text.
 * Each button tap starts a new LongOperation: onPreExecute shows "Running", doInBackground calls
 * the service with no parameters and parses the reply as a JSON array, and onPostExecute puts the
 * result in tvData1. The result is every element's "Image" string, each followed by a line of plus
 * signs. If any step throws, the exception's text is shown instead.
 */
package com.lanvenia.www.carmelcollege;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class callingsoap extends AppCompatActivity
{

    EditText edata;
    TextView tvData1;
    String studentNo;
    Button button;


    // Namespace of the Webservice - can be found in WSDL
    private static final String WSDL_TARGET_NAMESPACE = "http://portal.example/WebServices";
    // SOAP Action URI again Namespace + Web method name
    private static final String SOAP_ACTION = "http://portal.example/ReadNews";
    // Web service URL - WSDL File location
    private static final String SOAP_ADDRESS = "https://portal.example/WebServices/PublicServices.asmx";
    // Web service Method name
    private static final String OPERATION_NAME = "ReadNews";


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callingsoap);

        tvData1 = (TextView) findViewById(R.id.textView1);
        button = (Button) findViewById(R.id.button1);

        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // A new task for each tap, because an AsyncTask instance can run only once.
                LongOperation l=new LongOperation();
                l.execute();
            }
        });
    }

    private class LongOperation extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {

            tvData1.setText("Running");
        }

    @Override
    protected String doInBackground(String... params)
    {

        // Create request
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,
                OPERATION_NAME);

        // Create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // Makes ksoap2 write the request in the form ASP.NET web services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        // Create HTTP call object
        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);


        // Starts empty, so an empty array yields empty text.
        String result="";
        // Invoke web service
        try
        {
            httpTransport.call(SOAP_ACTION, envelope);
            // Get the response
            String soapresult = envelope.getResponse().toString();
            JSONArray JSON = new JSONArray(soapresult);

            // getString throws if any element lacks "Image", which sends control to the catch.
            for (int i = 0; i < JSON.length(); i++) {
                JSONObject obj = JSON.getJSONObject(i);
                // append each image followed by a separator line
                result = result+obj.getString("Image") +"++++++++++++++++++++++++++++++++++++++++++++";
            }

        }

        catch (Exception e)
        {
            // Replaces any text already built, so a failure partway through shows only the
            // exception.
            result = e.toString();
        }
            return result ;
    }

        @Override
        protected void onPostExecute(String result)
        {

            tvData1.setText(result);
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {

        }


    }
}
