/*
 * Lists school news items fetched from a SOAP service and lets the user post a new item with an
 * optional picture, unless a stored non-empty "usertype" other than "management" hides the posting
 * form. onCreate wires the list, the picker button and the post button, then starts LongOperation
 * to load the news. onActivityResult stores a chosen picture in strBase64 as URL-encoded Base64
 * JPEG. Pressing post runs validate, copies the text into message and starts PostNews, which sends
 * both fields to AddNews. A successful post clears the form and runs LongOperation again, which
 * swaps in a fresh list and adapter.
 */
package com.lanvenia.www.carmelcollege;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class News extends AppCompatActivity {

    private static final String OPERATION_NAME2 = "AddNews";
    private static final String OPERATION_NAME = "ReadNews";
    private static final String WSDL_TARGET_NAMESPACE = "http://school-portal.example/";
    private static final String SOAP_ADDRESS = "https://school-portal.example/WebServices/PublicServices.asmx";
    private static final String SOAP_ACTION2 = "http://school-portal.example/AddNews";
    private static final String SOAP_ACTION = "http://school-portal.example/ReadNews";
    RecyclerView recList;
    List<sprtNewsUpdates> AdapterList = new ArrayList<sprtNewsUpdates>();
    ProgressBar pgBar;
    EditText _news_message;
    Button _post_news;
    ProgressDialog progressDialog;
    ImageButton _attachfile;
    CardView _news_posting_form;
    ImageView _img_selectedimg;
    /**
     * Request code passed to the picker and checked in onActivityResult to recognise its result.
     */
    private static final int SELECT_PICTURE = 1;
    private String selectedImagePath;
    private String filemanagerstring;
    Bitmap img;
    /**
     * message and strBase64 are read by PostNews on its background thread. strBase64 stays null
     * until a picture is chosen, so a post without one sends null as base64String.
     */
    String message, _news_post_result, strBase64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        getSupportActionBar().setElevation(0);

        pgBar = (ProgressBar) findViewById(R.id.progressBar);
        progressDialog = new ProgressDialog(this);

        recList = (RecyclerView) findViewById(R.id.cardList);
        recList.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        int resId = R.anim.layout_animation_from_bottom;
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, resId);
        recList.setLayoutAnimation(animation);

        _news_message = (EditText) findViewById(R.id._news_input_message);
        _img_selectedimg = (ImageView) findViewById(R.id._img_selctedfile);
        _img_selectedimg.setVisibility(View.GONE);

        _attachfile = (ImageButton) findViewById(R.id._news_btn_image_attach);
        _attachfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping attach or the message box hides the no-content label, which an empty or
                // failed load may have shown.
                TextView txt_nocontent1 = (TextView) findViewById(R.id.nocontent);
                txt_nocontent1.setVisibility(View.GONE);
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                intent.setType("image/*");
                intent.putExtra("return-data", true);
                startActivityForResult(intent, SELECT_PICTURE);
            }
        });

        ((TextView) findViewById(R.id._news_input_message)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView txt_nocontent1 = (TextView) findViewById(R.id.nocontent);
                txt_nocontent1.setVisibility(View.GONE);
            }
        });

        _post_news = (Button) findViewById(R.id._btn_create_news);
        _post_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // message is copied on the main thread before the task starts, because
                // doInBackground runs off the main thread and must not read the EditText itself.
                if (validate()) {
                    message = _news_message.getText().toString();
                    new PostNews().execute();
                }
            }
        });

        _news_posting_form = (CardView) findViewById(R.id._news_from);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String userType = sp.getString("usertype", "");
        // The form stays visible when the preference is missing or empty, and is hidden for any
        // non-empty type other than "management"; for example "staff" hides it.
        if (userType.toString() != null && userType.length() > 0) {
            if (!userType.equals("management")) {
                _news_posting_form.setVisibility(View.GONE);
            }
        }
        new LongOperation().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only a picker result that came back OK with a content Uri; a cancelled pick or
        // any other request code falls through to the toast below.
        if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK && null != data && null != data.getData()) {
            Uri selectedImageUri = data.getData();
            ImageFilePath.getPath(this, data.getData());
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                _img_selectedimg.setImageBitmap(bitmap);
                _img_selectedimg.setVisibility(View.VISIBLE);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 gives the largest JPEG. The whole byte array is Base64-encoded and
                // the text is then URL-encoded, so '+', '/' and '=' travel as %2B, %2F and %3D.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] imgdata = baos.toByteArray();
                ImageView image = new ImageView(this);
                image.setImageBitmap(bitmap);
                strBase64 = Base64.encode(imgdata);
                strBase64 = URLEncoder.encode(strBase64);
            } catch (IOException e) {
                // If the bitmap cannot be read, strBase64 keeps whatever value it had before.
                e.printStackTrace();
                Toast.makeText(this, "Please select image", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Please select image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only an empty string fails, so a message of just spaces passes. The field's error is cleared
     * again when the check passes.
     */
    public boolean validate() {
        boolean valid = true;
        String message = _news_message.getText().toString();
        if (message.isEmpty()) {
            _news_message.setError("Please enter a message");
            valid = false;
        } else {
            _news_message.setError(null);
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

    /**
     * Sends the message and picture to AddNews, using the constants ending in 2 rather than the
     * read operation's.
     */
    private class PostNews extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPostExecute(Boolean myresult) {
            progressDialog.dismiss();
            _post_news.setEnabled(true);
            if (myresult) {
                Toast.makeText(News.this, "Post created successfully", Toast.LENGTH_SHORT).show();
                _news_message.setText(null);
                _img_selectedimg.setImageBitmap(null);
                // strBase64 is reset so the next post goes without a picture unless one is picked
                // again.
                strBase64 = null;

                //A new list: the shown adapter keeps its rows until the reload sets its own
                AdapterList = new ArrayList<sprtNewsUpdates>();

                new LongOperation().execute();
            } else {
                // On failure the typed text and chosen picture stay, so pressing post again
                // resends them.
                Toast.makeText(News.this, "Check network, Please try again", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean b=null;
            SoapObject request2 = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME2);
            request2.addProperty("message", message);
            request2.addProperty("base64String", strBase64);

            SoapSerializationEnvelope envelope2 = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope2.dotNet = true;
            envelope2.setOutputSoapObject(request2);

            HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);
            try {
                se.call(SOAP_ACTION2, envelope2);
                String response = envelope2.getResponse().toString();
                JSONArray Json = new JSONArray(response);
                // Success needs the first element's "success" value to be the string "true"; any
                // other value, an empty array or an exception reports failure.
                if (Json != null && Json.length() > 0) {
                    JSONObject obj = Json.getJSONObject(0);
                    if (obj.getString("success").equals("true")) {
                        b = true;
                    } else {
                        b = false;
                    }
                } else {
                    b = false;
                }
            } catch (Exception e) {
                b = false;
            }
            return b;
        }

        /**
         * Disabling the button and making the dialog non-cancelable stop a second post from
         * starting while this one runs. onPostExecute re-enables the button on both outcomes.
         */
        @Override
        protected void onPreExecute() {
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Creating your post, Please wait...");
            progressDialog.setCancelable(false);
            _post_news.setEnabled(false);
            progressDialog.show();
        }
    }

    /**
     * Loads all news into its own list field, which replaces AdapterList only in onPostExecute, so
     * a failed load leaves the current list and adapter in place.
     */
    private class LongOperation extends AsyncTask<String, Void, Boolean> {
        Boolean bool = false;
        List<sprtNewsUpdates> list = new ArrayList<sprtNewsUpdates>();

        @Override
        protected Boolean doInBackground(String... params) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);
            try {
                se.call(SOAP_ACTION, envelope);
                String response = envelope.getResponse().toString();
                JSONArray JSON = new JSONArray(response);
                // Every element must carry GeneralNewsUpdateId, Description and Date; a missing
                // key throws, and the whole load then counts as failed.
                for (int i = 0; i < JSON.length(); i++) {
                    JSONObject obj = JSON.getJSONObject(i);
                    sprtNewsUpdates ci = new sprtNewsUpdates();
                    ci.newsid = obj.getString("GeneralNewsUpdateId");
                    ci.description = obj.getString("Description");
                    ci.date = obj.getString("Date");
                    list.add(ci);
                }
                // An empty array still counts as success and leads to an empty adapter plus the
                // no-content label.
                bool = true;
            } catch (Exception e) {
                bool = false;
            }

            return bool;
        }

        @Override
        protected void onPreExecute() {
            pgBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                pgBar.setVisibility(View.GONE);
                // Replacing the field and the adapter, rather than adding to the old list, keeps a
                // reload after posting from duplicating rows.
                AdapterList = list;
                NewsAdapter ca = new NewsAdapter(AdapterList);
                recList.setAdapter(ca);
                recList.scheduleLayoutAnimation();
                if (AdapterList.size() <= 0) {
                    TextView txt_nocontent1 = (TextView) findViewById(R.id.nocontent);
                    txt_nocontent1.setVisibility(View.VISIBLE);
                }
            } else {
                // A failed load shows no toast; it only hides the progress bar and shows the
                // no-content label.
                pgBar.setVisibility(View.GONE);
                TextView txt_nocontent1 = (TextView) findViewById(R.id.nocontent);
                txt_nocontent1.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

}
