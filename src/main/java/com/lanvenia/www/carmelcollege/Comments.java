/*
 * Shows the comments about one student and lets the user post a new one. onCreate reads the
 * student, user and user-type ids from the intent and starts LongOperation, which fetches the
 * comments through the Comment SOAP operation and swaps them into the list. The post button
 * validates the input, stores its text in message, and runs PostNews against AddStudentComment. On
 * success PostNews clears the input and runs LongOperation again to refresh the list. Both tasks
 * share the progress views, the ids read in onCreate, and AdapterList.
 */
package com.lanvenia.www.carmelcollege;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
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

public class Comments extends AppCompatActivity {

    // News EditText
    EditText _news_message;
    Button _post_news;


    ProgressBar pgBar;
    /**
     * This list is replaced as a whole, never cleared: LongOperation assigns its own finished list
     * here before it builds a new CommentsAdapter.
     */
    List<sprtComments> AdapterList = new ArrayList<sprtComments>();
    RecyclerView recList;
    /**
     * The three ids are set once in onCreate and passed to both tasks in the same order
     * (studentid, userid, usertype), because the tasks read them by position. message is written
     * by the post button before PostNews starts and is read by its doInBackground.
     */
    String studentid, userid, usertype, message;

    /**
     * A single dialog is reused for every post; PostNews shows it and dismisses it.
     */
    ProgressDialog progressDialog;

    // WebService
    private static final String SOAP_ACTION = "http://campus-portal.example/Comment";
    private static final String OPERATION_NAME = "Comment";
    private static final String WSDL_TARGET_NAMESPACE = "http://campus-portal.example/";
    private static final String SOAP_ADDRESS = "https://campus-portal.example/WebServices/PublicServices.asmx";

    Bundle extras;

    // WebService add comment
    private static final String SOAP_ACTION2 = "http://campus-portal.example/AddStudentComment";
    /**
     * Uses the same namespace and address as the Comment operation; only the action and the
     * operation name differ.
     */
    private static final String OPERATION_NAME2 = "AddStudentComment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        getSupportActionBar().setElevation(0);

        extras = getIntent().getExtras();
        // The intent must carry extras; without them getExtras returns null and this first
        // getString throws.
        userid = extras.getString("userid");
        studentid = extras.getString("studentid");
        usertype = extras.getString("usertype");
        // If the name extra is missing, string concatenation gives the title "null's Comments".
        String title = extras.getString("name") + "'s Comments";
        setTitle(title);

        pgBar = findViewById(R.id.progressBar);
        progressDialog = new ProgressDialog(Comments.this);
        recList = findViewById(R.id.cardList);
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        // Setting Animations to Layout
        int resId = R.anim.layout_animation_from_bottom;
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(Comments.this, resId);
        recList.setLayoutAnimation(animation);

        // News field
        _news_message = (EditText) findViewById(R.id._news_input_message);

        // This is the same view as _news_message. Tapping the input hides the no-content text that
        // an empty or failed load left visible.
        TextView _news_field = findViewById(R.id._news_input_message);
        _news_field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hiding No Content Text Page
                TextView show = findViewById(R.id.nocontent);
                show.setVisibility(View.GONE);
            }
        });

        _post_news = (Button) findViewById(R.id._btn_create_news);
        _post_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate()) {
                    // The text is read here, before execute, because doInBackground reads the
                    // message field rather than a parameter; editing the input after this point
                    // does not change what is sent.
                    message = _news_message.getText().toString();
                    // The argument order must match the indexes that doInBackground reads:
                    // studentid, userid, usertype.
                    new PostNews().execute(studentid, userid, usertype);
                }
            }
        });

        // Starts the first load of the list, with the same three ids in the same order.
        new LongOperation().execute(studentid, userid, usertype);

    }

    //News Validation
    public boolean validate() {
        // Only an empty string fails, so a message made of a single space passes and is posted. A
        // non-empty message clears any error left on the field.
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

    /**
     * Posts one comment: it shows a non-cancelable progress dialog and disables the post button
     * while the request runs, sends the comment in the background, then restores both and reports
     * the result.
     */
    private class PostNews extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... param) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME2);
            // Send parameters or arguments if any
            request.addProperty("studentid", param[0]);
            request.addProperty("userid", param[1]);
            request.addProperty("usertype", param[2]);
            // Read from the activity field that the click handler set.
            request.addProperty("comment", message);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);
            boolean result = false;

            try {
                // Call service method
                se.call(SOAP_ACTION2, envelope);
                // Parse the result as Json
                String response = envelope.getResponse().toString();
                JSONArray Json = new JSONArray(response);
                if (Json != null && Json.length() > 0) {
                    // only the first entry carries the success flag
                    for (int i = 0; i < Json.length(); i++) {
                        JSONObject obj = Json.getJSONObject(i);
                        // The flag is compared as a string: "true" succeeds, while "True" fails,
                        // and a missing key makes getString throw into the catch.
                        result = obj.getString("success").equals("true");
                        break;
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
            // The button is disabled here and enabled again in onPostExecute on both branches, so
            // it is off only while a post is running.
            _post_news.setEnabled(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean myresult) {
            progressDialog.dismiss();
            _post_news.setEnabled(true);
            if (myresult) {
                Toast.makeText(Comments.this, "Post created successfully", Toast.LENGTH_SHORT).show();
                // The input is cleared only on success; after a failure the typed text stays, so
                // it can be sent again.
                _news_message.setText(null);

                // a new list to view uploaded data; the shown one stays until it arrives
                AdapterList = new ArrayList<sprtComments>();
                new LongOperation().execute(studentid, userid, usertype);
            } else {
                Toast.makeText(Comments.this, "Check network, Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches all comments for the three ids into its own list. That list is handed to the
     * activity only in onPostExecute on the main thread; doInBackground does not write
     * AdapterList.
     */
    private class LongOperation extends AsyncTask<String, Void, Boolean> {

        /**
         * Each task run gets a fresh list, so a reload never appends to the results of an earlier
         * load.
         */
        List<sprtComments> list = new ArrayList<sprtComments>();

        @Override
        protected Boolean doInBackground(String... param) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            // Send parameters or arguments if any
            request.addProperty("studentid", param[0]);
            request.addProperty("userid", param[1]);
            request.addProperty("usertype", param[2]);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);
            boolean result = false;

            try {
                // Call service method
                se.call(SOAP_ACTION, envelope);
                // Parse the result as Json
                String response = envelope.getResponse().toString();
                JSONArray JSON = new JSONArray(response);

                // An empty array [] counts as success here: the loop does nothing, result becomes
                // true, and onPostExecute shows the no-content text.
                for (int i = 0; i < JSON.length(); i++) {
                    JSONObject obj = JSON.getJSONObject(i);
                    sprtComments ci = new sprtComments();
                    // All seven keys must be present. A missing one throws and fails the load, and
                    // the items already parsed are discarded, because list is only published on
                    // success.
                    ci.StaffName = obj.getString("StaffName");
                    ci.UserType = obj.getString("UserType");
                    ci.StudentId = obj.getString("StudentId");
                    ci.StaffId = obj.getString("StaffId");
                    ci.CommentId = obj.getString("CommentId");
                    ci.CommentDate = obj.getString("CommentDate");
                    ci.Comment = obj.getString("Comment");

                    list.add(ci);
                }
                result = true;
            } catch (Exception e) {
                result = false;
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Void... v) {
        }

        @Override
        protected void onPreExecute() {
            pgBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {
                pgBar.setVisibility(View.GONE);
                // The swap happens on the main thread, and a new adapter is built each time rather
                // than the old one being notified.
                AdapterList = list;
                CommentsAdapter ca = new CommentsAdapter(AdapterList);
                recList.setAdapter(ca);
                recList.scheduleLayoutAnimation();

                // This branch is reached when the server replies with an empty array.
                if(AdapterList.size() <= 0){
                    TextView txt = findViewById(R.id.nocontent);
                    txt.setVisibility(View.VISIBLE);
                }
            } else {
                // On failure, any adapter set earlier stays in place and the no-content text is
                // made visible; no toast is shown here, unlike after a failed post.
                pgBar.setVisibility(View.GONE);
                TextView txt = findViewById(R.id.nocontent);
                txt.setVisibility(View.VISIBLE);
            }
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
