/*
 * Shows the staff dashboard: it fills the profile header from default SharedPreferences, wires
 * each grid button and speed-dial item to its screen or action, and starts two background SOAP
 * calls. LoadBirthday fills AdapterList and shows or hides the horizontal birthday card.
 * LoadbadgeCount compares server totals with the totals last saved in the same preferences, so
 * each badge shows only the items added since the last visit. LoadContents must run first in
 * onCreate, because it binds every view and sets _userid, which the listeners and the birthday
 * request read. Logout clears the whole preference store, badge baselines included.
 */
package com.lanvenia.www.carmelcollege;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.internal.NavigationMenu;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.viewbadger.BadgeView;
import com.squareup.picasso.Picasso;

import io.github.yavski.fabspeeddial.FabSpeedDial;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class StaffHome extends AppCompatActivity {

    /**
     * Birthday request: this action header goes with OPERATION_NAME, and both SOAP calls in this
     * class share the namespace and endpoint declared here.
     */
    private static final String SOAP_ACTION = "http://school.example/staffSideBirthday";
    private static final String OPERATION_NAME = "staffSideBirthday";
    private static final String WSDL_TARGET_NAMESPACE = "http://school.example/";
    private static final String SOAP_ADDRESS = "https://school.example/WebServices/PublicServices.asmx";
    /**
     * Badge-count request: SOAP_ACTION1 and OPERATION_NAME1 are used only by LoadbadgeCount. They
     * go to the same SOAP_ADDRESS as the birthday call.
     */
    private static final String SOAP_ACTION1 = "http://school.example/AppBadgeCount";
    private static final String OPERATION_NAME1 = "AppBadgeCount";
    TextView _name, _email, _phone, _address;
    ImageView _profilePic;
    Button _btn_staff_notification, _btn_news, _btn_events, _btn_gallery, _btn_attendance, _btn_calender, _btn_leave_request, _btn_myclass, _btn_Exam_Updates, _btn_File_Explorer, _btn_timetabble, _btn_internals, _btn_marklist, _btn_Staff_Apply_Leave;
    LinearLayout _lytAddress, _lytEmail, _lytPhone;
    RecyclerView _birthdaylist;
    CardView _birthday;
    /**
     * Holds one entry per birthday object returned by the server. LoadBirthday appends to it on a
     * worker thread and then hands it to the adapter on the UI thread.
     */
    List<sprtbirthday> AdapterList = new ArrayList<>();

    /**
     * Copied from the "userid" preference by LoadContents. It is empty if no user is stored, and
     * it is sent as the "id" property of the birthday request.
     */
    String _userid;
    Animation uptodown, downtoup;
    RelativeLayout head, cntlayt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_home);
        getSupportActionBar().setElevation(0);
        // Must come before any listener is set or the birthday load starts, because it assigns
        // every view field and _userid. If it ran later, those fields would still be null or
        // unset.
        LoadContents();

        head = (RelativeLayout) findViewById(R.id.prf);
        cntlayt = (RelativeLayout) findViewById(R.id.cntl);
        uptodown = AnimationUtils.loadAnimation(this, R.anim.uptodown);
        downtoup = AnimationUtils.loadAnimation(this, R.anim.downtotop);
        // The header slides in from the top while the content area and, later, the speed-dial
        // button use the bottom-to-top animation.
        head.setAnimation(uptodown);
        cntlayt.setAnimation(downtoup);

        _birthdaylist = (RecyclerView) findViewById(R.id.cardList);
        _birthdaylist.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        // Horizontal orientation makes the birthday cards scroll sideways inside the card view.
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        _birthdaylist.setLayoutManager(llm);

        // _userid is already filled by LoadContents at this point. The result decides whether the
        // birthday card is shown.
        new LoadBirthday().execute(_userid);


        _btn_staff_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), HomeWork.class);
                startActivity(intent);
            }
        });
        _btn_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), News.class);
                startActivity(intent);
            }
        });
        _btn_events.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), Events.class);
                startActivity(intent);
            }
        });
        _btn_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), Gallery.class);
                startActivity(intent);
            }
        });
        _btn_myclass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), StaffMyStudents.class);
                startActivity(intent);
            }
        });
        _btn_leave_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), StaffSideLeaveRequests.class);
                startActivity(intent);
            }
        });
        _btn_attendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), StaffSideAttendance.class);
                startActivity(intent);
            }
        });
        _btn_calender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), StudentSideCalendar.class);
                startActivity(intent);
            }
        });
        _btn_Exam_Updates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ExamUpdates.class);
                startActivity(intent);
            }
        });
        _btn_File_Explorer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), FileExplorer.class);
                startActivity(intent);
            }
        });
        _btn_internals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), StaffAddInternal.class);
                startActivity(intent);
            }
        });
        _btn_marklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), StaffSideAddExamResult.class);
                startActivity(intent);
            }
        });
        // Unlike the other buttons, this one forwards the user id. The id is read from preferences
        // at click time, so it reflects the current store rather than the value cached in _userid.
        _btn_Staff_Apply_Leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                Intent intent = new Intent(v.getContext(), StaffSideLeaveApply.class);
                String UserId = sharedPref.getString("userid", "");
                intent.putExtra("userid", UserId);
                startActivity(intent);
            }
        });

        FabSpeedDial fab = (FabSpeedDial) findViewById(R.id.fab_inner);
        fab.setMenuListener(new FabSpeedDial.MenuListener() {
            @Override
            public boolean onPrepareMenu(NavigationMenu navigationMenu) {

                // Returning true lets the speed-dial menu open with its items unchanged.
                return true;
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {

                switch (menuItem.getItemId()) {
                    case R.id.fab_email:
                        // Opens a mailto URI built from the campus email string resource, so the
                        // user's mail app picks the address up.
                        Intent emailintent = new Intent(Intent.ACTION_VIEW);
                        Uri data = Uri.parse("mailto:" + getString(R.string.campusemail));
                        emailintent.setData(data);
                        startActivity(emailintent);
                        break;
                    case R.id.fab_call:
                        // Without the call permission, open the dialer instead of calling directly
                        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                            // An empty phone resource yields a toast instead of a tel URI with no
                            // number. The same check is repeated in the permission-granted branch
                            // below.
                            if (getString(R.string.campusphone).length() > 0) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.campusphone)));
                                startActivity(intent);
                            }
                            else
                            {
                                Toast.makeText(StaffHome.this, "No number available", Toast.LENGTH_SHORT).show();
                            }
                        } else
                        {

                            if (getString(R.string.campusphone).length() > 0) {
                                // ACTION_CALL is used only in this branch, where CALL_PHONE is
                                // already granted. It places the call without showing the dialer.
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(Uri.parse("tel:" + getString(R.string.campusphone)));
                                startActivity(callIntent);
                            }
                            else
                            {
                                Toast.makeText(StaffHome.this, "No number available", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case R.id.fab_site:
                        Intent website = new Intent(Intent.ACTION_VIEW);
                        website.setData(Uri.parse(getString(R.string.campusweb)));
                        startActivity(website);
                        break;
                    case R.id.fab_profile:
                        Intent fabprofile = new Intent(StaffHome.this, EditProfile.class);
                        startActivity(fabprofile);
                        break;
                    case R.id.fab_changepassword:
                        Intent fabchintent = new Intent(StaffHome.this, ChangePassword.class);
                        startActivity(fabchintent);
                        break;
                    case R.id.fab_logout:
                        // Clears every preference, not just the login keys. That removes the
                        // stored user id, the profile fields and the saved badge totals, so the
                        // next login starts with full-count badges.
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.clear();
                        editor.commit();
                        Toast.makeText(StaffHome.this, "Successfully logged out", Toast.LENGTH_SHORT).show();
                        Intent logout = new Intent(StaffHome.this, HomePage.class);
                        startActivity(logout);
                        // Finishing removes the dashboard, so it is not left running behind
                        // HomePage after logout.
                        finish();
                        break;
                    case R.id.fab_frontdesk:
                        Intent frontdesk = new Intent(Intent.ACTION_VIEW);
                        frontdesk.setData(Uri.parse(getString(R.string.campustawkdirectlink)));
                        startActivity(frontdesk);
                        break;
                }

                // Returning true marks the item as handled, including ids that match no case.
                return true;
            }

            @Override
            public void onMenuClosed() {
            }
        });
        fab.setAnimation(downtoup);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Sends userid and usertype in that order. LoadbadgeCount reads param[0] and param[1]
        // positionally, so the order matters. Empty strings are sent if nothing is stored.
        new LoadbadgeCount().execute(sharedPref.getString("userid", ""), sharedPref.getString("usertype", ""));
        // _name already holds the username set by LoadContents, so the greeting shows the stored
        // name, or nothing if none is stored.
        Snackbar.make(fab, "Hey! Welcome " + _name.getText() + " \ud83d\ude01", Snackbar.LENGTH_SHORT).show();

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh is done by restarting the activity with its own intent, which reruns
                // onCreate, the profile load and both network tasks. This is also what ends the
                // refresh spinner.
                finish();
                startActivity(getIntent());

            }
        });
    }


    /**
     * Inflates the overflow menu that offers logout, edit profile and change password, the same
     * actions as the speed-dial entries.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.usermenu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_logout) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            // Same full clear as the speed-dial logout: all saved badge totals are dropped along
            // with the login data.
            editor.clear();
            editor.commit();
            Toast.makeText(StaffHome.this, "Successfully logged out", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(StaffHome.this, HomePage.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.action_edit_profile) {
            Intent intent = new Intent(StaffHome.this, EditProfile.class);
            startActivity(intent);
        } else if (id == R.id.action_edit_password) {
            Intent intent = new Intent(StaffHome.this, ChangePassword.class);
            startActivity(intent);

        }

        // Even handled items fall through to the superclass, so its return value is what the
        // framework receives.
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing. The dashboard stays alive
        // and back never leaves it for an earlier screen.
        moveTaskToBack(true);
    }

    private void LoadContents() {
        _lytAddress = (LinearLayout) findViewById(R.id.addresslayout);
        _lytPhone = (LinearLayout) findViewById(R.id.phonelayout);
        _lytEmail = (LinearLayout) findViewById(R.id.emaillayout);
        _email = (TextView) findViewById(R.id.email);
        _phone = (TextView) findViewById(R.id.phone);
        _address = (TextView) findViewById(R.id.address);
        _profilePic = (ImageView) findViewById(R.id.user_profile_photo);
        _name = (TextView) findViewById(R.id.user_profile_name);
        _btn_staff_notification = (Button) findViewById(R.id._btn_staff_Notifications);
        _btn_news = (Button) findViewById(R.id._Btn_Stud_News);
        _btn_events = (Button) findViewById(R.id._Btn_Stud_Events);
        _btn_gallery = (Button) findViewById(R.id._Btn_Stud_Gallery);
        _btn_attendance = (Button) findViewById(R.id._Btn_Stud_Attendance);
        _btn_calender = (Button) findViewById(R.id._Btn_Stud_calendar);
        _btn_myclass = (Button) findViewById(R.id._Btn_Stud_Mystudents);
        _btn_leave_request = (Button) findViewById(R.id._btn_Leave);
        _btn_Exam_Updates = (Button) findViewById(R.id._Btn_Stud_Exam_updates);
        _birthday = (CardView) findViewById(R.id._birthday);
        _btn_File_Explorer = (Button) findViewById(R.id._Btn_Stud_FileExplorer);
        _btn_Staff_Apply_Leave = (Button) findViewById(R.id._Btn_Staff_Apply_Leave);
        _btn_internals = (Button) findViewById(R.id._btn_internals);
        _btn_marklist = (Button) findViewById(R.id._btn_marklist);
        // Profile fields come from the default preferences. Missing keys come back as empty
        // strings, so none of these values is null.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String email = (sharedPref.getString("email", ""));
        String phone = (sharedPref.getString("phone", ""));
        String address = (sharedPref.getString("address", ""));
        String userimage = (sharedPref.getString("userimage", ""));
        _userid = (sharedPref.getString("userid", ""));
        String username = (sharedPref.getString("username", ""));
        _name.setText(username);
        // Picasso loads the image only when a URL string is stored. Otherwise the layout's default
        // image stays.
        if (!userimage.isEmpty()) {
            Picasso.with(this).load(userimage).into(_profilePic);
        }
        // The literal strings "null" and "Null" count as absent, like an empty value, and each
        // hide the whole row rather than showing the text. Phone and address below follow the same
        // rule.
        if (email.equals("null") || email.equals("Null") || email.isEmpty()) {
            _lytEmail.setVisibility(View.GONE);
        } else {
            _email.setText(email);
        }

        if (phone.equals("null") || phone.equals("Null") || phone.isEmpty()) {
            _lytPhone.setVisibility(View.GONE);
        } else {
            _phone.setText(phone);
        }

        if (address.equals("null") || address.equals("Null") || address.isEmpty()) {
            _lytAddress.setVisibility(View.GONE);
        } else {
            _address.setText(address);
        }
    }


    /**
     * Fetches per-section totals from the server and badges each button with the increase since
     * the stored totals. For example, a server events value of 12 with a saved value of 9 shows a
     * badge of 3 and saves 12.
     */
    private class LoadbadgeCount extends AsyncTask<String, Void, Boolean> {

        /**
         * Defaults of "0" mean no badge and no preference write for a section if the call fails or
         * returns an empty array.
         */
        String events = "0", news = "0", gallery = "0", leave = "0", exam = "0";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... param) {
            boolean b;
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME1);
            request.addProperty("userid", param[0]);
            request.addProperty("usertype", param[1]);
            SoapSerializationEnvelope envelope =
                    new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 serialize the request in the style an .asmx service expects.
            // VER11 selects SOAP 1.1.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);
            try {
                se.call(SOAP_ACTION1, envelope);
                // The service returns a JSON array as the text of the SOAP result, so it is
                // converted to a string and parsed again.
                String response = envelope.getResponse().toString();
                JSONArray JSON = new JSONArray(response);
                // Each object overwrites the five fields, so with several objects only the last
                // one's values remain.
                for (int i = 0; i < JSON.length(); i++) {

                    JSONObject obj = JSON.getJSONObject(i);
                    events = obj.getString("events");
                    news = obj.getString("news");
                    gallery = obj.getString("gallery");
                    leave = obj.getString("leave");
                    // The server key is "Exam" with a capital E, while the preference key used
                    // later is lowercase "exam".
                    exam = obj.getString("Exam");

                }
                // Reached only if the call, the parsing and every getString succeed. Any
                // exception, including a missing key, gives false and no badges.
                b = true;
            } catch (Exception e) {
                b = false;

            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // This runs on the UI thread, so views and badges can be touched here. The fields
            // written in doInBackground are read as the last values parsed.
            if (aBoolean) {
                SharedPreferences sPV = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // A server value of "0" skips the section entirely: no badge, and the stored
                // baseline is left as it was.
                if (!events.equals("0")) {
                    String Pv = sPV.getString("events", "");
                    // An empty stored value means no baseline exists yet, for example on first
                    // launch or after logout. In that case the else branch badges the full server
                    // count.
                    if (!Pv.isEmpty()) {
                        // The difference is computed as integers and turned back into a string, so
                        // "0" can be compared textually below. For example, 12 minus 9 gives "3".
                        String EventCount = String.valueOf(Integer.valueOf(events) - Integer.valueOf(Pv));
                        if (!EventCount.equals("0")) {
                            // A negative difference, such as 7 against a stored 9, shows no badge,
                            // but the new total is still saved as the baseline.
                            if (Integer.valueOf(EventCount) > 0) {
                                setBadge(EventCount, _btn_events);
                            }
                        }
                        // The baseline is updated whether or not a badge was shown, so each count
                        // is badged only once.
                        Sharedvarible("events", events, getApplicationContext());
                    } else {
                        setBadge(events, _btn_events);
                        Sharedvarible("events", events, getApplicationContext());
                    }

                }
                // News follows the same baseline rule as events, using the "news" preference key
                // and the news button.
                if (!news.equals("0")) {
                    String Pv = sPV.getString("news", "");
                    if (!Pv.isEmpty()) {
                        String NewsCount = String.valueOf(Integer.valueOf(news) - Integer.valueOf(Pv));
                        if (!NewsCount.equals("0")) {
                            if (Integer.valueOf(NewsCount) > 0) {
                                setBadge(NewsCount, _btn_news);
                            }
                        }
                        Sharedvarible("news", news, getApplicationContext());
                    } else {
                        setBadge(news, _btn_news);
                        Sharedvarible("news", news, getApplicationContext());
                    }

                }
                // Exam results badge the exam updates button, with the baseline kept under the
                // lowercase "exam" key.
                if (!exam.equals("0")) {
                    String Pv = sPV.getString("exam", "");
                    if (!Pv.isEmpty()) {
                        String ExamCount = String.valueOf(Integer.valueOf(exam) - Integer.valueOf(Pv));
                        if (!ExamCount.equals("0")) {
                            if (Integer.valueOf(ExamCount) > 0) {
                                setBadge(ExamCount, _btn_Exam_Updates);
                            }
                        }
                        Sharedvarible("exam", exam, getApplicationContext());
                    } else {
                        setBadge(exam, _btn_Exam_Updates);
                        Sharedvarible("exam", exam, getApplicationContext());
                    }

                }
                // Gallery uses the same rule with the "gallery" key. For example, a stored 5
                // against a server 5 gives "0" and no badge.
                if (!gallery.equals("0")) {
                    String Pv = sPV.getString("gallery", "");
                    if (!Pv.isEmpty()) {
                        String GalleryCount = String.valueOf(Integer.valueOf(gallery) - Integer.valueOf(Pv));
                        if (!GalleryCount.equals("0")) {
                            if (Integer.valueOf(GalleryCount) > 0) {
                                setBadge(GalleryCount, _btn_gallery);
                            }
                        }
                        Sharedvarible("gallery", gallery, getApplicationContext());
                    } else {
                        setBadge(gallery, _btn_gallery);
                        Sharedvarible("gallery", gallery, getApplicationContext());
                    }

                }
                // Leave counts badge the leave-requests button, not the apply-leave button, with
                // the baseline under "leave".
                if (!leave.equals("0")) {
                    String Pv = sPV.getString("leave", "");
                    if (!Pv.isEmpty()) {
                        String LeaveCount = String.valueOf(Integer.valueOf(leave) - Integer.valueOf(Pv));
                        if (!LeaveCount.equals("0")) {
                            if (Integer.valueOf(LeaveCount) > 0) {
                                setBadge(LeaveCount, _btn_leave_request);
                            }
                        }
                        Sharedvarible("leave", leave, getApplicationContext());
                    } else {
                        setBadge(leave, _btn_leave_request);
                        Sharedvarible("leave", leave, getApplicationContext());
                    }

                }
            }
        }
    }


    /**
     * Creates a new BadgeView attached to the given button, sets the count text and shows it at
     * once. Each call makes its own badge instance.
     */
    void setBadge(String text, Button btn) {
        BadgeView badge = new BadgeView(this, btn);
        badge.setText(text);
        badge.show();
    }

    /**
     * Writes one string into the default preferences, the same store LoadbadgeCount reads
     * baselines from. commit writes synchronously before returning.
     */
    public void Sharedvarible(String key, String value, Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Loads the birthday list for the id passed as params[0] and decides whether the birthday card
     * is visible.
     */
    private class LoadBirthday extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean b;
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            // The property name here is "id", unlike "userid" in the badge request. Its value is
            // the _userid passed to execute.
            request.addProperty("id", params[0]);
            SoapSerializationEnvelope envelope =
                    new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);
            try {
                se.call(SOAP_ACTION, envelope);
                String response = envelope.getResponse().toString();
                JSONArray JSON = new JSONArray(response);
                for (int i = 0; i < JSON.length(); i++) {

                    // Each JSON object must have all five keys. A missing one throws, which makes
                    // the whole load fail, and the card is then hidden.
                    JSONObject obj = JSON.getJSONObject(i);
                    sprtbirthday Blist = new sprtbirthday();
                    Blist.date = obj.getString("date");
                    Blist.img = obj.getString("image");
                    Blist.name = obj.getString("username");
                    Blist.userType = obj.getString("usertype");
                    Blist.userId = obj.getString("userid");
                    // Entries are appended to the shared field rather than a local list, so
                    // whatever AdapterList already holds stays in front of them.
                    AdapterList.add(Blist);
                }
                b = true;
            } catch (Exception e) {
                b = false;

            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                // The adapter is built only after the background work has finished, so it sees the
                // complete list.
                BirthdayAdapter BA = new BirthdayAdapter(AdapterList);
                _birthdaylist.setAdapter(BA);
                // A successful call with an empty array hides the card, just as a failed call does
                // in the else branch.
                if (AdapterList.size() <= 0)
                    _birthday.setVisibility(View.GONE);
                else
                    _birthday.setVisibility(View.VISIBLE);
            } else {
                _birthday.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        // Only defers to the superclass. Badges and birthdays are loaded in onCreate, so returning
        // to this screen does not refresh them.
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Also only defers to the superclass. Nothing is saved or cancelled when the activity
        // pauses.
        super.onPause();
    }

}
