/*
 * Lists exam updates and lets management users post a new one with an optional picture. onCreate
 * sets up the list, the image picker and the post button, and hides the posting form for other
 * user types. It then starts LongOperation, which loads the list through the ReadExams SOAP
 * operation. Picking an image returns through onActivityResult, which keeps the picture as
 * URL-encoded Base64 in strBase64. PostNews sends message and strBase64 to AddExamUpdate. On
 * success it clears the form and runs LongOperation again, which builds a fresh list and swaps it
 * into AdapterList with a new ExamUpdatesAdapter.
 */
package com.lanvenia.www.carmelcollege;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ExamUpdates extends AppCompatActivity {

    /**
     * Replaced as a whole by each successful LongOperation, never appended to, so a reload after
     * posting does not duplicate old rows.
     */
    List<sprtNewsUpdates> AdapterList = new ArrayList<>();
    ProgressBar pgBar;
    ImageButton _attachfile;
    /**
     * The picked image as URL-encoded Base64. It is null until an image is picked and reset to
     * null after a successful post, and PostNews sends whatever it holds.
     */
    String strBase64;
    String _news_post_result;
    /**
     * Copied from the text box on the UI thread before PostNews starts, because doInBackground
     * runs off that thread and reads only this field.
     */
    String message;
    Bitmap img;
    RecyclerView recList;
    Button _post_news;
    EditText _news_message;
    ImageView _img_selectedimg;
    CardView _news_posting_form;
    ProgressDialog progressDialog;

    private static final String SOAP_ACTION = "http://portal.example/ReadExams";
    private static final String OPERATION_NAME = "ReadExams";
    private static final String WSDL_TARGET_NAMESPACE = "http://portal.example/";
    private static final String SOAP_ADDRESS = "https://portal.example/WebServices/PublicServices.asmx";

    private static final String SOAP_ACTION2 = "http://portal.example/AddExamUpdate";
    private static final String OPERATION_NAME2 = "AddExamUpdate";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_updates);

        getSupportActionBar().setElevation(0);

        pgBar = (ProgressBar) findViewById(R.id.progressBar);
        progressDialog = new ProgressDialog(this);
        recList = (RecyclerView) findViewById(R.id.cardList);
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_bottom);
        recList.setLayoutAnimation(animation);


        _news_message = (EditText) findViewById(R.id._news_input_message);
        _img_selectedimg = (ImageView) findViewById(R.id._img_selctedfile);
        _img_selectedimg.setVisibility(View.GONE);
        _attachfile = (ImageButton) findViewById(R.id._news_btn_image_attach);
        _attachfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting to compose hides the no-content text left by an empty or failed load.
                TextView txtError = (TextView) findViewById(R.id.nocontent);
                txtError.setVisibility(View.GONE);

                // Request code 1 is the value onActivityResult checks. The picker browses the
                // internal-storage image collection.
                Intent in = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                in.setType("image/*");
                in.putExtra("return-data", true);
                startActivityForResult(in, 1);
            }
        });

        // This is the same view as _news_message, looked up again as a TextView to attach the
        // click handler.
        TextView txtmessage = (TextView) findViewById(R.id._news_input_message);
        txtmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView txtError = (TextView) findViewById(R.id.nocontent);
                txtError.setVisibility(View.GONE);
            }
        });

        _post_news = (Button) findViewById(R.id._btn_create_news);
        _post_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty message stops here with an error on the field; the image is optional,
                // so text alone can be posted.
                if(validate()){
                    message = _news_message.getText().toString();
                    new PostNews().execute();
                }
            }
        });

        _news_posting_form = (CardView) findViewById(R.id._news_from);

        String userType = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("usertype", "");

        // The form is hidden only for a non-empty user type other than "management"; a missing
        // usertype leaves it visible.
        if(userType.toString() != null && userType.length() > 0 ){
            if(!userType.equals("management")){
                _news_posting_form.setVisibility(View.GONE);
            }
        }

        new LongOperation().execute();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code must be 1 and a data URI must be present. Cancelling the picker or
        // returning no URI ends in the "Please select image" toast.
        if (requestCode == 1 && resultCode == RESULT_OK && null != data && data.getData() != null) {
            Uri targetUri = data.getData();
            String selectedImagePath = ImageFilePath.getPath(this, data.getData());
            try  {
                // Decodes the full-size bitmap through the content resolver. On IOException the
                // toast is shown and strBase64 keeps its previous value.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), targetUri);
                _img_selectedimg.setImageBitmap(bitmap);
                _img_selectedimg.setVisibility(View.VISIBLE);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // JPEG at quality 100, so the payload grows with the full resolution of the chosen
                // picture.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] imgdata = baos.toByteArray();
                ImageView image = new ImageView(this);
                image.setImageBitmap(bitmap);
                // Encoded in two layers: Base64 first, then URL encoding, which turns characters
                // such as '+', '/' and '=' into percent escapes. The stored string is URL-encoded
                // Base64, not plain Base64.
                strBase64 = Base64.encode(imgdata);
                strBase64 = URLEncoder.encode(strBase64);
            } catch(IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Please select image", Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(this, "Please select image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true for any non-empty text, including whitespace only. It sets the field error on
     * failure and clears it on success, so a fixed message drops the old error.
     */
    public boolean validate(){
        boolean valid = true;
        String message = _news_message.getText().toString();

        if(message.isEmpty()){
            _news_message.setError("Please enter a message");
            valid = false;
        }else {
            _news_message.setError(null);
        }
        return  valid;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private class PostNews extends AsyncTask<String,Void,Boolean> {

        @Override
        protected void onPostExecute(Boolean myresult) {
            // The dialog is dismissed and the button re-enabled in both outcomes.
            progressDialog.dismiss();
            _post_news.setEnabled(true);
            if(myresult){
                Toast.makeText(ExamUpdates.this, "Post created successfully", Toast.LENGTH_SHORT).show();
                _news_message.setText(null);
                // Clears the preview bitmap, but the preview view stays visible and empty.
                _img_selectedimg.setImageBitmap(null);
                strBase64 = null;
                // A placeholder until the reload below assigns its own list in onPostExecute.
                AdapterList = new ArrayList<>();
                new LongOperation().execute();
            }else {
                Toast.makeText(ExamUpdates.this, "Check network, Please try again", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME2);

            // Both values are read from fields set earlier on the UI thread; the execute call
            // passes no arguments.
            request.addProperty("message",message);
            request.addProperty("base64String",strBase64);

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
                    // An empty array counts as failure. Otherwise only the first object's
                    // "success" string decides, and it must equal "true".
                    if (Json.length() > 0) {
                        // only the first entry decides the outcome
                        JSONObject obj = Json.getJSONObject(0);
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
        protected void onPreExecute() {
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Creating your post, Please wait...");
            progressDialog.setCancelable(false);
            // The disabled button and non-cancelable dialog stop a second post from starting until
            // onPostExecute.
            _post_news.setEnabled(false);
            progressDialog.show();
        }
    }

    private class LongOperation extends AsyncTask<String,Void,Boolean> {
        /**
         * Each task fills its own list, so a failed or partial load never touches AdapterList. The
         * list is swapped in only on success.
         */
        List<sprtNewsUpdates> list = new ArrayList<>();
        @Override
        protected Boolean doInBackground(String... strings) {
            // ReadExams takes no parameters; the request carries only the operation name.
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);
            Boolean result = false;
            try {
                se.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                String input = response.toString();

                JSONArray JSON = new JSONArray(input);
                // Each object needs ExamUpdateId, Description and Date. A missing key throws, and
                // the whole load then fails and shows the no-content text.
                for(int i = 0; i < JSON.length(); i++){
                    JSONObject obj = JSON.getJSONObject(i);
                    sprtNewsUpdates ci = new sprtNewsUpdates();
                    ci.newsid = obj.getString("ExamUpdateId");
                    ci.description = obj.getString("Description");
                    // The date is kept as the raw string from the service, without parsing or
                    // reformatting.
                    String dtStart = obj.getString("Date");
                    ci.date = dtStart;

                    list.add(ci);
                }
                result = true;
            }catch (Exception e){
                result = false;
            }
            return result;
        }
        @Override
        protected void onPostExecute(Boolean bool) {
            if (bool){
                pgBar.setVisibility(View.GONE);
                // A new adapter is built over the new list instead of changing the old one, and
                // the layout animation is replayed for it.
                AdapterList = list;
                ExamUpdatesAdapter ca = new ExamUpdatesAdapter(AdapterList);
                recList.setAdapter(ca);
                recList.scheduleLayoutAnimation();
                // An empty but successful reply shows the no-content text.
                if(AdapterList.size() <= 0){
                    TextView txtError = (TextView) findViewById(R.id.nocontent);
                    txtError.setVisibility(View.VISIBLE);
                }
            }
            else {
                // On failure only the no-content text appears, with no toast, unlike PostNews.
                pgBar.setVisibility(View.GONE);
                TextView txtError = (TextView) findViewById(R.id.nocontent);
                txtError.setVisibility(View.VISIBLE);
            }

        }
        @Override
        protected void onPreExecute() {
            // The spinner shows again when the list reloads after a post, until onPostExecute
            // hides it.
            pgBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
