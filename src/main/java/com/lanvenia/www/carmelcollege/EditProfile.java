/*
 * Shows a profile form for the logged-in user, fills it from the default SharedPreferences, and
 * saves it through a SOAP web service picked by the stored "usertype" (management, staff or
 * student). onCreate sets up the spinners and animations, calls loadData to bind the views and
 * prefill them, and attaches the picture, date and save handlers. A picture picked in
 * onActivityResult becomes a Base64, URL-encoded JPEG string in Image. The save button runs
 * validate and then one of three AsyncTasks. Each task sends the form, writes every field of the
 * JSON reply back to preferences through Sharedvarible, and opens the home screen for that user
 * type.
 */
package com.lanvenia.www.carmelcollege;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class EditProfile extends Activity implements AdapterView.OnItemSelectedListener {

    /**
     * Each user type has its own SOAP action and operation name, and all three share one namespace
     * and endpoint: this pair goes with SaveAdmin, the next with SaveStudent and the one after
     * with SaveStaff.
     */
    private static final String SOAP_ACTION = "http://college-portal.example/AdminProfile";
    private static final String OPERATION_NAME = "AdminProfile";

    private static final String SOAP_ACTION1 = "http://college-portal.example/StudentProfile";
    private static final String OPERATION_NAME1 = "StudentProfile";

    private static final String SOAP_ACTION2 = "http://college-portal.example/StaffProfile";
    private static final String OPERATION_NAME2 = "StaffProfile";

    private static final String WSDL_TARGET_NAMESPACE = "http://college-portal.example/";
    private static final String SOAP_ADDRESS = "https://college-portal.example/WebServices/PublicServices.asmx";

    /**
     * Parsed reply of the last save call, assigned on the background thread of whichever save task
     * ran.
     */
    JSONArray Json;
    /**
     * Set by a save task: true only when the reply array had at least one row. onPostExecute reads
     * it to choose between opening the home screen and showing the retry toast.
     */
    Boolean gotResult;

    LinearLayout _lytAddress, _lytBloodGroup, _lytDate, _lytEmail, _lytGender, _lytPhone;
    LinearLayout _lytQualification, _lytAge, _lytMother, _lytFather;
    EditText _date, _age, _fathername, _mothername, _qualification, _phone, _address, _email;

    /**
     * Text of the selected spinner entries, kept current by onItemSelected and checked by validate
     * against the placeholder texts.
     */
    String _gender = null;
    String _bloodgroup = null;
    ArrayAdapter<CharSequence> genderAdapter, bloodAdapter;
    Spinner gender, bloodgroup;

    ImageView _selected_image;
    Button _btn_post;
    /**
     * Base64 text of the picked picture, then URL-encoded, sent as the profilePic property. It is
     * null until a picture is picked successfully.
     */
    String Image = null;

    Bitmap img;

    Animation uptodown, downtoup;
    RelativeLayout head, cntlayt;

    /**
     * One dialog shared by all three save tasks: shown in onPreExecute and dismissed in every
     * branch of onPostExecute.
     */
    ProgressDialog _pgDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        _pgDialog = new ProgressDialog(EditProfile.this);

        gender = (Spinner) findViewById(R.id.genderspinner);
        bloodgroup = (Spinner) findViewById(R.id.bloodgroupspinner);

        gender.setOnItemSelectedListener(this);
        bloodgroup.setOnItemSelectedListener(this);

        genderAdapter = ArrayAdapter.createFromResource(EditProfile.this, R.array.gender, android.R.layout.simple_spinner_item);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gender.setAdapter(genderAdapter);

        bloodAdapter = ArrayAdapter.createFromResource(EditProfile.this, R.array.bloodgroup, android.R.layout.simple_spinner_item);
        bloodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bloodgroup.setAdapter(bloodAdapter);

        head = (RelativeLayout) findViewById(R.id.head);
        cntlayt = (RelativeLayout) findViewById(R.id.profile_layout);

        uptodown = AnimationUtils.loadAnimation(EditProfile.this, R.anim.uptodown);
        downtoup = AnimationUtils.loadAnimation(EditProfile.this, R.anim.downtotop);
        head.setAnimation(uptodown);
        cntlayt.setAnimation(downtoup);

        // This must run before the date listeners below, because loadData is where _date and the
        // other EditText fields are assigned. Without it, _date.setOnTouchListener would be called
        // on null.
        loadData();

        // R.id.head is the same header view that gets the uptodown animation, so tapping the
        // header is what starts picture selection.
        RelativeLayout profile_layout = (RelativeLayout) findViewById(R.id.head);
        profile_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                SharedPreferences preferencess = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Only management and staff users may pick a new picture. Any other stored type,
                // including an empty one, gets the contact-admin toast instead.
                if (preferencess.getString("usertype", "").equals("management") || preferencess.getString("usertype", "").equals("staff")) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                    intent.setType("image/*");

                    try {
                        intent.putExtra("return-data", true);
                        // Request code 1 is the value onActivityResult checks. If no installed app
                        // can handle the pick intent, the exception is caught and nothing happens.
                        startActivityForResult(Intent.createChooser(intent, "Complete action using"), 1);
                    } catch (ActivityNotFoundException e) {
                    }
                } else
                    Toast.makeText(EditProfile.this, "Please contact admin to change your profile picture!", Toast.LENGTH_SHORT).show();
            }
        });

        // One Calendar is shared by the date listener and both dialog launchers. It starts at the
        // current time, and after each pick later dialogs reopen on the date chosen last.
        final Calendar myCalendar = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker gives a month index starting at 0, which is also what Calendar.MONTH
                // expects, so the value is stored unchanged.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

            private void updateLabel() {
                // The pattern gives a two-digit day, a three-letter month, a comma and a
                // four-digit year. Locale.US keeps the month abbreviation in English whatever the
                // device language is.
                String myFormat = "dd MMM, yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                _date.setText(sdf.format(myCalendar.getTime()));
            }
        };

        // Returning true for every touch event keeps the EditText from handling touches itself, so
        // the field can only be changed through the dialog. Opening only on ACTION_DOWN shows one
        // dialog per tap instead of one per event.
        _date.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DatePickerDialog dpicker = new DatePickerDialog(EditProfile.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    // The upper bound is the current moment, so a future birth date cannot be
                    // chosen.
                    dpicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                    dpicker.show();
                }
                return true;
            }
        });

        // Touches are consumed above, so this covers focus arriving by some other means and still
        // routes input through the dialog.
        _date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (isFocused) {
                    DatePickerDialog dpicker = new DatePickerDialog(EditProfile.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    dpicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                    dpicker.show();
                }
            }
        });

        _btn_post = (Button) findViewById(R.id._btn_post);
        _btn_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String Id = preferences.getString("userid", "");
                // Nothing is sent unless every check in validate passes. A usertype that matches
                // none of the three cases also sends nothing.
                if (validate()) {
                    switch (preferences.getString("usertype", "")) {
                        case "management":
                            SaveAdmin saveadmin = new SaveAdmin();
                            // The position of each argument is its params index in the task: id,
                            // address, phone, Image, email fill indices 0 to 4 of
                            // SaveAdmin.doInBackground.
                            saveadmin.execute(Id, _address.getText().toString(), _phone.getText().toString(), Image, _email.getText().toString());
                            break;
                        case "student":
                            SaveStudent savestudent = new SaveStudent();
                            // Ten arguments in the order SaveStudent reads them: gender at 5, age
                            // at 6, date at 7, then father and mother names at 8 and 9.
                            savestudent.execute(Id, _address.getText().toString(), _phone.getText().toString(), Image, _email.getText().toString(), _gender, _age.getText().toString(), _date.getText().toString(), _fathername.getText().toString(), _mothername.getText().toString());
                            break;
                        case "staff":
                            SaveStaff savestaff = new SaveStaff();
                            // Nine arguments in the order SaveStaff reads them: gender at 5, date
                            // at 6, blood group at 7 and qualification at 8. Swapping any two
                            // would send values under the wrong property names.
                            savestaff.execute(Id, _address.getText().toString(), _phone.getText().toString(), Image, _email.getText().toString(), _gender, _date.getText().toString(), _bloodgroup, _qualification.getText().toString());
                            break;
                    }
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a completed pick from the chooser opened above, with a content Uri, is used.
        // Cancelling the chooser gives a result that is not RESULT_OK, so it falls to the toast in
        // the else branch.
        if (requestCode == 1 && resultCode == RESULT_OK && null != data && data.getData() != null) {
            Uri _uri = data.getData();

            ImageFilePath.getPath(EditProfile.this, data.getData());
            try {
                // The full-size bitmap is read from the content resolver and shown at once as the
                // preview, before it is encoded.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), _uri);
                _selected_image.setImageBitmap(bitmap);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 keeps the most JPEG detail at the cost of a larger string, and the
                // whole string is sent in one SOAP property.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] imgdata = baos.toByteArray();

                ImageView image = new ImageView(this);
                image.setImageBitmap(bitmap);

                // Base64 output can hold '+', '/' and '=', and URL encoding turns these into
                // percent escapes before the text is stored for upload. Base64 text is plain
                // ASCII, so the platform charset used by the one-argument encode does not change
                // the result.
                Image = Base64.encode(imgdata);
                Image = URLEncoder.encode(Image);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Please select image", Toast.LENGTH_SHORT).show();
            }
        } else
            Toast.makeText(this, "Please select image", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both spinners share this listener, and the view id of the parent tells them apart. The
        // placeholder entries are stored here too, and validate rejects them.
        switch (parent.getId()) {
            case R.id.genderspinner:
                _gender = parent.getItemAtPosition(position).toString();
                break;
            case R.id.bloodgroupspinner:
                _bloodgroup = parent.getItemAtPosition(position).toString();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Binds every form view and fills the form from preferences written at login or by a previous
     * save. It is also where the fields that do not apply to the stored user type are hidden.
     */
    public void loadData() {
        _selected_image = (ImageView) findViewById(R.id.user_profile_photo);
        _date = (EditText) findViewById(R.id.dob);
        _email = (EditText) findViewById(R.id.email);
        _qualification = (EditText) findViewById(R.id.qualification);
        _phone = (EditText) findViewById(R.id.phone);
        _address = (EditText) findViewById(R.id.address);
        _age = (EditText) findViewById(R.id.age);
        _fathername = (EditText) findViewById(R.id.father);
        _mothername = (EditText) findViewById(R.id.mother);

        _lytAddress = (LinearLayout) findViewById(R.id.addresslayout);
        _lytBloodGroup = (LinearLayout) findViewById(R.id.bloodgrouplayout);
        _lytDate = (LinearLayout) findViewById(R.id.doblayout);
        _lytEmail = (LinearLayout) findViewById(R.id.emaillayout);
        _lytGender = (LinearLayout) findViewById(R.id.genderlayout);
        _lytPhone = (LinearLayout) findViewById(R.id.phonelayout);
        _lytQualification = (LinearLayout) findViewById(R.id.qualificationlayout);
        _lytAge = (LinearLayout) findViewById(R.id.agelayout);
        _lytMother = (LinearLayout) findViewById(R.id.motherlayout);
        _lytFather = (LinearLayout) findViewById(R.id.fatherlayout);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String userimage = preferences.getString("userimage", "");
        // Picasso loads the stored picture URL in the background and puts it into the profile
        // image when it arrives.
        Picasso.with(this).load(userimage).into(_selected_image);

        String userType = preferences.getString("usertype", "");
        String email = preferences.getString("email", "");
        String phone = preferences.getString("phone", "");
        String address = preferences.getString("address", "");
        String age = preferences.getString("age", "");
        String gendertxt = preferences.getString("gender", "");
        String bloodgrouptxt = preferences.getString("bloodgroup", "");
        String fathername = preferences.getString("fathername", "");
        String mothername = preferences.getString("mothername", "");
        String qualification = preferences.getString("qualification", "");
        String dob = preferences.getString("dob", "");

        TextView nametxt = (TextView) findViewById(R.id.name);
        nametxt.setText(preferences.getString("username", ""));

        // Management sees only email, phone and address. Staff loses age and the parent names.
        // Students lose qualification and blood group. Any other type keeps every field visible
        // and has nothing prefilled except the name and picture.
        switch (userType) {
            case "management":
                _lytDate.setVisibility(View.GONE);
                _lytGender.setVisibility(View.GONE);
                _lytQualification.setVisibility(View.GONE);
                _lytBloodGroup.setVisibility(View.GONE);
                _lytAge.setVisibility(View.GONE);
                _lytFather.setVisibility(View.GONE);
                _lytMother.setVisibility(View.GONE);

                // The save tasks store values with JSONObject.getString, which returns the text
                // "null" for a JSON null, so both spellings and empty text are skipped to leave
                // the field blank.
                if (!email.equals("null") && !email.equals("Null") && !email.isEmpty())
                    _email.setText(email);
                if (!phone.equals("null") && !phone.equals("Null") && !phone.isEmpty())
                    _phone.setText(phone);
                if (!address.equals("null") && !address.equals("Null") && !address.isEmpty())
                    _address.setText(address);
                break;
            case "staff":
                _lytAge.setVisibility(View.GONE);
                _lytFather.setVisibility(View.GONE);
                _lytMother.setVisibility(View.GONE);

                if (!email.equals("null") && !email.equals("Null") && !email.isEmpty())
                    _email.setText(email);
                if (!phone.equals("null") && !phone.equals("Null") && !phone.isEmpty())
                    _phone.setText(phone);
                if (!address.equals("null") && !address.equals("Null") && !address.isEmpty())
                    _address.setText(address);
                if (!qualification.equals("null") && !qualification.equals("Null") && !qualification.isEmpty())
                    _qualification.setText(qualification);
                if (!dob.equals("null") && !dob.equals("Null") && !dob.isEmpty())
                    _date.setText(dob);

                // Each spinner selects the entry whose text equals the stored value, as found by
                // the adapter built from the same string array.
                gender.setSelection(genderAdapter.getPosition(gendertxt));
                bloodgroup.setSelection(bloodAdapter.getPosition(bloodgrouptxt));
                break;
            case "student":
                _lytQualification.setVisibility(View.GONE);
                _lytBloodGroup.setVisibility(View.GONE);

                if (!email.equals("null") && !email.equals("Null") && !email.isEmpty())
                    _email.setText(email);
                if (!phone.equals("null") && !phone.equals("Null") && !phone.isEmpty())
                    _phone.setText(phone);
                if (!address.equals("null") && !address.equals("Null") && !address.isEmpty())
                    _address.setText(address);
                if (!fathername.equals("null") && !fathername.equals("Null") && !fathername.isEmpty())
                    _fathername.setText(fathername);
                if (!mothername.equals("null") && !mothername.equals("Null") && !mothername.isEmpty())
                    _mothername.setText(mothername);
                if (!dob.equals("null") && !dob.equals("Null") && !dob.isEmpty())
                    _date.setText(dob);

                gender.setSelection(genderAdapter.getPosition(gendertxt));
                _age.setText(age);

                break;
        }

    }

    /**
     * Every check runs even after an earlier one has failed, so all bad fields show their errors
     * together. The result is true only if none failed. Management users get only the three common
     * checks.
     */
    public boolean validate() {
        boolean valid = true;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String email = _email.getText().toString();
        String phone = _phone.getText().toString();
        String address = _address.getText().toString();
        String dob, age, qualification, fathername, mothername;
        // Patterns.EMAIL_ADDRESS has to match the whole text, so trailing text after an address
        // fails.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            valid = false;
            _email.setError("Enter valid email address");
        } else {
            _email.setError(null);
        }

        // Only the length is checked: 9 or 11 characters fail and exactly 10 pass, whatever the
        // characters are.
        if (phone.isEmpty() || phone.length() < 10 || phone.length() > 10) {
            valid = false;
            _phone.setError("Enter valid 10 digit phone number");
        } else {
            _phone.setError(null);
        }

        if (address.isEmpty()) {
            valid = false;
            _address.setError("Enter address");
        } else {
            _address.setError(null);
        }

        // The extra checks match the fields loadData leaves visible: students need birth date,
        // age, parents' names and gender, and staff need birth date, gender, blood group and
        // qualification.
        switch (preferences.getString("usertype", "")) {
            case "student":
                dob = _date.getText().toString();
                age = _age.getText().toString();
                fathername = _fathername.getText().toString();
                mothername = _mothername.getText().toString();
                if (dob.isEmpty()) {
                    valid = false;
                    _date.setError("Please select your date of birth");
                } else {
                    _date.setError(null);
                }
                if (age.isEmpty()) {
                    valid = false;
                    _age.setError("Please enter your age");
                } else {
                    _age.setError(null);
                }
                if (fathername.isEmpty()) {
                    valid = false;
                    _fathername.setError("Please enter your father's name");
                } else {
                    _fathername.setError(null);
                }
                if (mothername.isEmpty()) {
                    valid = false;
                    _mothername.setError("Please enter your mother's name");
                } else {
                    _mothername.setError(null);
                }

                // The text "Select Gender" counts as no choice. The error is put on the spinner's
                // selected view, cast to TextView because the adapter was built with
                // simple_spinner_item.
                if (_gender.equals("Select Gender") || _gender.isEmpty()) {
                    valid = false;
                    TextView errorText = (TextView) gender.getSelectedView();
                    errorText.setError("Please select gender");
                } else {
                    TextView errorText = (TextView) gender.getSelectedView();
                    errorText.setError(null);
                }
                break;
            case "staff":
                dob = _date.getText().toString();
                qualification = _qualification.getText().toString();

                if (dob.isEmpty()) {
                    valid = false;
                    _date.setError("Please select your date of birth");
                } else {
                    _date.setError(null);
                }

                if (_gender.equals("Select Gender") || _gender.isEmpty()) {
                    valid = false;
                    TextView errorText = (TextView) gender.getSelectedView();
                    errorText.setError("Please select gender");
                } else {
                    TextView errorText = (TextView) gender.getSelectedView();
                    errorText.setError(null);
                }

                // In the same way, "Select Blood Group" counts as no choice, and the error marker
                // sits on the blood group spinner's displayed item.
                if (_bloodgroup.equals("Select Blood Group") || _bloodgroup.isEmpty()) {
                    valid = false;
                    TextView errorText = (TextView) bloodgroup.getSelectedView();
                    errorText.setError("Please select blood group");
                }
                else {
                    TextView errorText = (TextView) bloodgroup.getSelectedView();
                    errorText.setError(null);
                }

                if (qualification.isEmpty()) {
                    valid = false;
                    _qualification.setError("Enter your educational qualifications");
                } else {
                    _qualification.setError(null);
                }
                break;
        }
        return valid;
    }

    /**
     * Writes one string into the default preferences. commit() writes to disk before returning,
     * and the save tasks call this from doInBackground, so the blocking write stays off the main
     * thread.
     */
    public void Sharedvarible(String variable, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(variable, value);
        editor.commit();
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
     * Saves a staff profile. onPreExecute locks the form, doInBackground makes the SOAP call and
     * copies the reply into preferences, and onPostExecute unlocks the form and navigates. Its
     * nine string arguments come from the save button in a fixed order.
     */
    private class SaveStaff extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            _pgDialog.setIndeterminate(true);
            _pgDialog.setCancelable(false);
            _pgDialog.setMessage("Saving your profile, Please wait...");
            _btn_post.setEnabled(false);
            _pgDialog.show();
            gotResult = false;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The property names must match the parameter names of the StaffProfile operation.
            // Each value is taken from params by position.
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME2);
            request.addProperty("id", params[0]);
            request.addProperty("address", params[1]);
            request.addProperty("phoneNumber", params[2]);
            request.addProperty("profilePic", params[3]);
            request.addProperty("Email", params[4]);
            request.addProperty("gender", params[5]);
            request.addProperty("dob", params[6]);
            request.addProperty("bloodGroup", params[7]);
            request.addProperty("qualification", params[8]);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 write the envelope in the form an ASP.NET web service expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS);
            Boolean b;
            try {
                transport.call(SOAP_ACTION2, envelope);
                // The service answers with a JSON array in text form, which is parsed into the
                // shared Json field.
                String response = envelope.getResponse().toString();
                Json = new JSONArray(response);
                // A call that succeeds but returns an empty array leaves gotResult false, so the
                // user sees the retry toast and nothing is stored.
                if (Json.length() > 0) {
                    gotResult = true;
                    // Every row writes the same fourteen keys, so with more than one row the last
                    // row's values are the ones that stay.
                    for (int i = 0; i < Json.length(); i++) {
                        JSONObject json = Json.getJSONObject(i);

                        Sharedvarible("userid", json.getString("userid"));
                        Sharedvarible("username", json.getString("username"));
                        Sharedvarible("usertype", json.getString("userType"));
                        Sharedvarible("address", json.getString("Address"));
                        Sharedvarible("email", json.getString("Email"));
                        Sharedvarible("phone", json.getString("Phone"));
                        // The reply holds a relative picture path, and the site root is prefixed
                        // so loadData can hand Picasso a full URL next time.
                        Sharedvarible("userimage", "http://college-portal.example/" + json.getString("userImage"));

                        Sharedvarible("qualification", json.getString("qualification"));
                        Sharedvarible("dob", json.getString("dob"));
                        Sharedvarible("gender", json.getString("gender"));
                        Sharedvarible("bloodgroup", json.getString("bloodgroup"));

                        Sharedvarible("fathername", json.getString("fathername"));
                        Sharedvarible("mothername", json.getString("mothername"));
                        Sharedvarible("age", json.getString("age"));
                    }
                } else {
                    gotResult = false;
                }
                b = true;
            } catch (Exception e) {
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                _btn_post.setEnabled(true);
                _pgDialog.dismiss();
                if (gotResult) {
                    Intent intent = new Intent(EditProfile.this, StaffHome.class);
                    startActivity(intent);
                    Toast.makeText(EditProfile.this, "Successfully saved your profile", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(EditProfile.this, "Check network,Please try again later", Toast.LENGTH_SHORT).show();
                }
            } else {
                _btn_post.setEnabled(true);
                _pgDialog.dismiss();
                Toast.makeText(EditProfile.this, "Check network,Please try again later", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Saves a student profile the same way SaveStaff does, but with the StudentProfile operation,
     * ten arguments, and StudentHome as the screen opened on success.
     */
    private class SaveStudent extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            _pgDialog.setIndeterminate(true);
            _pgDialog.setCancelable(false);
            _pgDialog.setMessage("Saving your profile, Please wait...");
            _btn_post.setEnabled(false);
            _pgDialog.show();
            gotResult = false;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The order differs from staff: age sits at index 6 and the birth date at 7, followed
            // by the father and mother names.
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME1);
            request.addProperty("id", params[0]);
            request.addProperty("address", params[1]);
            request.addProperty("phoneNumber", params[2]);
            request.addProperty("profilePic", params[3]);
            request.addProperty("Email", params[4]);
            request.addProperty("gender", params[5]);
            request.addProperty("age", params[6]);
            request.addProperty("dob", params[7]);
            request.addProperty("fatherName", params[8]);
            request.addProperty("motherName", params[9]);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS);
            Boolean b;
            try {
                transport.call(SOAP_ACTION1, envelope);
                String response = envelope.getResponse().toString();
                // The reply is handled exactly as in SaveStaff, so staff-only keys such as
                // qualification and bloodgroup are overwritten for students as well.
                Json = new JSONArray(response);
                if (Json.length() > 0) {
                    gotResult = true;
                    for (int i = 0; i < Json.length(); i++) {
                        JSONObject json = Json.getJSONObject(i);

                        Sharedvarible("userid", json.getString("userid"));
                        Sharedvarible("username", json.getString("username"));
                        Sharedvarible("usertype", json.getString("userType"));
                        Sharedvarible("address", json.getString("Address"));
                        Sharedvarible("email", json.getString("Email"));
                        Sharedvarible("phone", json.getString("Phone"));
                        Sharedvarible("userimage", "http://college-portal.example/" + json.getString("userImage"));

                        Sharedvarible("qualification", json.getString("qualification"));
                        Sharedvarible("dob", json.getString("dob"));
                        Sharedvarible("gender", json.getString("gender"));
                        Sharedvarible("bloodgroup", json.getString("bloodgroup"));

                        Sharedvarible("fathername", json.getString("fathername"));
                        Sharedvarible("mothername", json.getString("mothername"));
                        Sharedvarible("age", json.getString("age"));
                    }
                } else {
                    gotResult = false;
                }
                b = true;
            } catch (Exception e) {
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog and button are released before the outcome is checked, so the form is
            // usable again whichever toast appears.
            if (result) {
                _btn_post.setEnabled(true);
                _pgDialog.dismiss();
                if (gotResult) {
                    Intent intent = new Intent(EditProfile.this, StudentHome.class);
                    startActivity(intent);
                    Toast.makeText(EditProfile.this, "Successfully saved your profile", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(EditProfile.this, "Check network,Please try again later", Toast.LENGTH_SHORT).show();
                }
            } else {
                _btn_post.setEnabled(true);
                _pgDialog.dismiss();
                Toast.makeText(EditProfile.this, "Check network,Please try again later", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Saves a management profile with only the five common fields, through the AdminProfile
     * operation, and opens Management on success.
     */
    private class SaveAdmin extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            _pgDialog.setIndeterminate(true);
            _pgDialog.setCancelable(false);
            _pgDialog.setMessage("Saving your profile, Please wait...");
            _btn_post.setEnabled(false);
            _pgDialog.show();
            gotResult = false;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // No gender, birth date or blood group is sent for management, even though the
            // spinners still hold values.
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            request.addProperty("id", params[0]);
            request.addProperty("address", params[1]);
            request.addProperty("phoneNumber", params[2]);
            request.addProperty("profilePic", params[3]);
            request.addProperty("Email", params[4]);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS);
            Boolean b;
            try {
                transport.call(SOAP_ACTION, envelope);
                String response = envelope.getResponse().toString();
                Json = new JSONArray(response);
                // Any row in the reply rewrites all fourteen preference keys, including student
                // and staff fields, from whatever the service returns for this user.
                if (Json.length() > 0) {
                    gotResult = true;
                    for (int i = 0; i < Json.length(); i++) {
                        JSONObject json = Json.getJSONObject(i);

                        Sharedvarible("userid", json.getString("userid"));
                        Sharedvarible("username", json.getString("username"));
                        Sharedvarible("usertype", json.getString("userType"));
                        Sharedvarible("address", json.getString("Address"));
                        Sharedvarible("email", json.getString("Email"));
                        Sharedvarible("phone", json.getString("Phone"));
                        Sharedvarible("userimage", "http://college-portal.example/" + json.getString("userImage"));

                        Sharedvarible("qualification", json.getString("qualification"));
                        Sharedvarible("dob", json.getString("dob"));
                        Sharedvarible("gender", json.getString("gender"));
                        Sharedvarible("bloodgroup", json.getString("bloodgroup"));

                        Sharedvarible("fathername", json.getString("fathername"));
                        Sharedvarible("mothername", json.getString("mothername"));
                        Sharedvarible("age", json.getString("age"));
                    }
                } else {
                    gotResult = false;
                }
                b = true;
            } catch (Exception e) {
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The success path needs both a completed call and a reply with at least one row. A
            // network error and an empty reply both end in the same "Check network" toast.
            if (result) {
                _btn_post.setEnabled(true);
                _pgDialog.dismiss();
                if (gotResult) {
                    Intent intent = new Intent(EditProfile.this, Management.class);
                    startActivity(intent);
                    Toast.makeText(EditProfile.this, "Successfully saved your profile", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(EditProfile.this, "Check network,Please try again later", Toast.LENGTH_SHORT).show();
                }
            } else {
                _btn_post.setEnabled(true);
                _pgDialog.dismiss();
                Toast.makeText(EditProfile.this, "Check network,Please try again later", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
