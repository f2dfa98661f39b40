/*
 * Shows the school's event list and, when the stored usertype is empty or "management", a form to
 * post a new event. onCreate wires up the form and then starts LoadEvents. LoadEvents calls the
 * DisplayEvent SOAP operation, parses the JSON array it returns, downloads each event's picture
 * and hands the list to EventsAdapter. A picked image is kept in Image as base64 text that is then
 * URL-encoded. The post button validates the three text fields and passes them with Image to
 * CreateEvent. A successful CreateEvent clears the form and starts a fresh LoadEvents so the new
 * event appears.
 */
package com.lanvenia.www.carmelcollege;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Events extends AppCompatActivity {

    /**
     * Both operations go to the same endpoint under this namespace: DisplayEvent is used by
     * LoadEvents and CreateEvent by the CreateEvent task.
     */
    private static final String WSDL_TARGET_NAMESPACE = "http://school-portal.example/";
    private static final String SOAP_ADDRESS = "https://school-portal.example/WebServices/PublicServices.asmx";
    private static final String SOAP_ACTION = "http://school-portal.example/DisplayEvent";
    private static final String OPERATION_NAME = "DisplayEvent";
    private static final String SOAP_ACTION2 = "http://school-portal.example/CreateEvent";
    private static final String OPERATION_NAME2 = "CreateEvent";
    RecyclerView _rcList;
    ProgressBar _pgbar;
    TextView _event_date , _event_message , _event_title;
    Button _post_event;
    /**
     * Image holds the picked picture as base64 text that is then URL-encoded. It is null until a
     * picture is chosen and is reset to null after a successful post.
     */
    String EventDate,EventTitle,EventDescription,Image;
    ProgressDialog _pd;
    ImageButton _attach_Image;
    CardView _news_posting_form;
    Bitmap img;
    ImageView _selected_image;
    /**
     * Replaced by each LoadEvents result rather than appended to, so a reload never shows
     * duplicate cards.
     */
    List<sprtEvents> AdapterList = new ArrayList<sprtEvents>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        getSupportActionBar().setElevation(0);
        _rcList = (RecyclerView)findViewById(R.id.cardListEvent);
        // Tells RecyclerView that item changes don't alter its own size, so it can skip full
        // relayouts.
        _rcList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        _rcList.setLayoutManager(llm);
        int resId = R.anim.layout_animation_from_bottom;
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, resId);
        // The animation plays when LoadEvents calls scheduleLayoutAnimation after setting a new
        // adapter.
        _rcList.setLayoutAnimation(animation);
        _event_date = (TextView)findViewById(R.id._input_event_date);
        _event_message = (TextView)findViewById(R.id._input_event_description);
        _event_title = (TextView)findViewById(R.id._input_event_title);
        _post_event = (Button)findViewById(R.id._btn_post_event);
        _pgbar = (ProgressBar)findViewById(R.id.progressBar);
        _selected_image = (ImageView)findViewById(R.id._img_selctedfile);
        _selected_image.setVisibility(View.GONE);
        _attach_Image = (ImageButton)findViewById(R.id._imgbtn_event_image_attach);
        _pd = new ProgressDialog(this);

        // Shared by the date listener and the touch handler, so the picker starts on today and
        // then reopens on the last chosen date.
        final Calendar myCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                // monthOfYear is zero-based, as Calendar.MONTH expects, so it is stored unchanged;
                // the format below turns 2 into "Mar".
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

            private void updateLabel() {
                // Gives text such as "05 Mar, <year>", and Locale.US keeps month names in English
                // whatever the device language. This text is what validate checks and what is sent
                // as the event date.
                String myFormat = "dd MMM, yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                _event_date.setText(sdf.format(myCalendar.getTime()));
            }
        };

        _event_date.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN opens the picker, so one tap shows one dialog rather than one
                // for each move or up event.
                if( event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    // Hides the empty-list notice while the user works on the form; the image,
                    // title and description listeners do the same.
                    TextView textnocontent = (TextView) findViewById(R.id.nocontent);
                    textnocontent.setVisibility(View.GONE);
                    new DatePickerDialog(Events.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
                // Returning true consumes every touch, so the field's own touch handling doesn't
                // run and the date can only be set through the picker.
                return true;
            }
        });

        _attach_Image.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                TextView textnocontent = (TextView) findViewById(R.id.nocontent);
                textnocontent.setVisibility(View.GONE);
                // Request code 1 is what onActivityResult checks to recognise this pick.
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                intent.setType("image/*");
                intent.putExtra("return-data", true);
                startActivityForResult(intent, 1);
            }
        });

        _event_title.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                TextView textnocontent = (TextView) findViewById(R.id.nocontent);
                textnocontent.setVisibility(View.GONE);
            }
        });

        _event_message.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                TextView textnocontent = (TextView) findViewById(R.id.nocontent);
                textnocontent.setVisibility(View.GONE);
            }
        });

        _post_event.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // validate marks every empty field, not just the first, before refusing the post.
                if(validate()) {
                    EventTitle = _event_title.getText().toString();
                    EventDate = _event_date.getText().toString();
                    EventDescription = _event_message.getText().toString();
                    // CreateEvent reads params in this order: date, title, description, image.
                    // Image is still null if no picture was picked.
                    new CreateEvent().execute(EventDate,EventTitle,EventDescription,Image);
                }
            }
        });

        _news_posting_form = (CardView)findViewById(R.id._news_from);
        SharedPreferences _settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing key gives "". An empty usertype leaves the form shown; only a non-empty value
        // other than "management" hides it.
        String usertype = _settings.getString("usertype", "");
        // Only management users may post new events
        if(usertype.toString() != null && usertype.length() > 0)
            if(!usertype.equals("management")) {
                _news_posting_form.setVisibility(View.GONE);
            }
        // The list loads each time the activity is created; onResume doesn't reload it.
        new LoadEvents().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a cancelled pick or a result without a URI falls through to the
        // toast below.
        if (requestCode == 1 && resultCode == RESULT_OK && null != data && data.getData() != null) {
            Uri uri = data.getData();
            ImageFilePath.getPath(this, data.getData());
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    _selected_image.setImageBitmap(bitmap);
                    _selected_image.setVisibility(View.VISIBLE);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Re-encodes the picture as JPEG at quality 100 whatever its original format,
                    // so the resulting string can be large.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] imgdata = baos.toByteArray();
                    ImageView image = new ImageView(this);
                    image.setImageBitmap(bitmap);
                    // Base64 text can contain '+', '/' and '=', which URLEncoder escapes (for
                    // example '+' becomes %2B) before the value goes into the SOAP request.
                    Image = Base64.encode(imgdata);
                    Image = URLEncoder.encode(Image);
                } catch (IOException e) {
                    // If the bitmap can't be read, the preview and Image keep whatever they held
                    // before.
                    e.printStackTrace();
                    Toast.makeText(this, "Please select image", Toast.LENGTH_SHORT).show();
                }
        }
        else{
            Toast.makeText(this, "Please select image",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only if none of the three fields is empty. Each empty field gets its own error,
     * and a filled field has its error cleared so old errors don't linger after a correction. Text
     * that is only whitespace counts as filled.
     */
    public boolean validate() {
        boolean valid = true;
        String title = _event_title.getText().toString();
        if (title.isEmpty()) {
            _event_title.setError("Please enter a title");
            valid = false;
        } else {
            _event_title.setError(null);
        }

        String date = _event_date.getText().toString();
        if (date.isEmpty()) {
            _event_date.setError("Please select a date");
            valid = false;
        } else {
            _event_date.setError(null);
        }

        String description = _event_message.getText().toString();
        if (description.isEmpty()) {
            _event_message.setError("Please enter event details");
            valid = false;
        } else {
            _event_message.setError(null);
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
     * Fetches all events off the main thread into a list owned by this task. That list reaches the
     * activity only in onPostExecute, on the main thread.
     */
    private class LoadEvents extends AsyncTask<String,Void,Boolean> {
        List<sprtEvents> list = new ArrayList<sprtEvents>();

        @Override
        protected void onPreExecute() {
            _pgbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS);
            try {
                transport.call(SOAP_ACTION, envelope);
                // The service returns the events as a JSON array string inside the SOAP response.
                String result = envelope.getResponse().toString();
                JSONArray JSON = new JSONArray(result);
                for(int i=0; i<JSON.length(); i++){
                    JSONObject obj = JSON.getJSONObject(i);
                    sprtEvents EventList = new sprtEvents();
                    // getString throws if a key is missing, and the outer catch turns that into a
                    // failed load of the whole list.
                    EventList.date = obj.getString("Date");
                    EventList.description = obj.getString("Description");
                    EventList.eventId = obj.getString("GeneralEventId");
                    EventList.title = obj.getString("Eventname");
                    String imageurl = obj.getString("Image");
                    // An empty Image value means the event has no picture, so its image stays
                    // null.
                    if(!imageurl.isEmpty() && imageurl.length() > 0) {
                        Bitmap image = null;
                        try {
                            // The value is a path relative to the site root, fetched over plain
                            // http. Each download blocks this loop until it finishes.
                            URL urlConnection = new URL("http://school-portal.example/" + imageurl);
                            HttpURLConnection conn = (HttpURLConnection) urlConnection.openConnection();
                            conn.setDoInput(true);
                            conn.connect();
                            InputStream is = conn.getInputStream();
                            // decodeStream returns null for data it can't decode, which leaves the
                            // card without a picture.
                            image = BitmapFactory.decodeStream(is);
                            is.close();
                            EventList.image = image;
                        } catch (IOException e) {
                            // a picture that cannot be fetched leaves the event listed without one
                        }
                    }
                    list.add(EventList);
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                _pgbar.setVisibility(View.GONE);
                // The task's list replaces AdapterList, and each load builds a new adapter.
                AdapterList = list;
                EventsAdapter eventAdapter = new EventsAdapter(AdapterList);
                _rcList.setAdapter(eventAdapter);
                _rcList.scheduleLayoutAnimation();
                // An empty result shows the same notice as a failed load.
                if(AdapterList.size() > 0){

                }else{
                    TextView textnocontent = (TextView) findViewById(R.id.nocontent);
                    textnocontent.setVisibility(View.VISIBLE);
                }

            } else {
                _pgbar.setVisibility(View.GONE);
                TextView textnocontent = (TextView) findViewById(R.id.nocontent);
                textnocontent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posts one event. A non-cancellable dialog and a disabled button keep the same event from
     * being sent twice while the call runs.
     */
    private class CreateEvent extends AsyncTask<String,Void,Boolean> {

        @Override
        protected void onPreExecute() {
            _post_event.setEnabled(false);
            _pd.setIndeterminate(true);
            _pd.setMessage("Creating new event, Please wait...");
            _pd.setCancelable(false);
            _pd.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME2);
            // The property names are the CreateEvent parameter names, and params follow the order
            // of the execute call in the post button listener.
            request.addProperty("date",params[0]);
            request.addProperty("title",params[1]);
            request.addProperty("description",params[2]);
            request.addProperty("imagestring",params[3]);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS);
            try {
                transport.call(SOAP_ACTION2, envelope);
                String result = envelope.getResponse().toString();
                // A response that isn't a JSON array throws and counts as a failure.
                JSONArray Json = new JSONArray(result);
                if (Json != null && Json.length() > 0) {
                    // Only the first entry's "success" flag decides the result
                    for (int i = 0; i < Json.length(); i++) {
                        JSONObject obj = Json.getJSONObject(i);
                        if (obj.getString("success").equals("true"))
                            return true;
                        else
                            return false;
                    }
                } else
                    return false;
            } catch (Exception e) {
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Both branches re-enable the button and close the dialog.
            if (aBoolean) {
                _post_event.setEnabled(true);
                _pd.dismiss();
                Toast.makeText(Events.this,"Post created successfully.",Toast.LENGTH_SHORT).show();
                // Clearing readies the form for the next post, and nulling Image keeps the old
                // picture from being sent with the next event.
                _event_date.setText(null);
                _event_message.setText(null);
                _event_title.setText(null);
                _selected_image.setImageBitmap(null);
                Image = null;
                // AdapterList is emptied and the list reloaded so the new event shows.
                AdapterList = new ArrayList<sprtEvents>();
                new LoadEvents().execute();
            } else {
                _post_event.setEnabled(true);
                _pd.dismiss();
                Toast.makeText(Events.this,"Check network,Please try again.",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
