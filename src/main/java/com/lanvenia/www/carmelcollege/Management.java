/*
 * Builds the management home screen. It fills the header from the profile values saved in default
 * shared preferences, and links buttons, drawer items, toolbar menu items and a speed-dial menu to
 * other screens or to browse, dial and mail intents. It starts two background SOAP calls to one
 * web service. LoadBirthday collects entries into AdapterList on a worker thread and attaches them
 * to the horizontal list only in onPostExecute. LoadbadgeCount fetches counts per section,
 * compares four of them with the counts saved on the previous run and puts badges on the matching
 * buttons. Logging out from either menu clears every stored preference, including those saved
 * counts.
 */
package com.lanvenia.www.carmelcollege;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.internal.NavigationMenu;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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

public class Management extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Each action/operation pair names one call on the service at SOAP_ADDRESS under
     * WSDL_TARGET_NAMESPACE: the first pair feeds the birthday list, the second the badge counts.
     */
    private static final String SOAP_ACTION = "http://campus.example/birthday";
    private static final String OPERATION_NAME = "birthday";
    private static final String SOAP_ACTION2 = "http://campus.example/AppBadgeCount";
    private static final String OPERATION_NAME2 = "AppBadgeCount";
    private static final String WSDL_TARGET_NAMESPACE = "http://campus.example/";
    private static final String SOAP_ADDRESS = "https://campus.example/WebServices/PublicServices.asmx";
    RecyclerView _birthdaylist;
    ImageView _head_image;
    Button _news;
    Button _events;
    Button _staff;
    Button _student;
    Button _gallery;
    Button _calendar;
    Button _examupdates,_btn_File_Explorer;
    CardView _birthday;
    RelativeLayout head, cntlayt;
    Animation uptodown, downtoup;
    String result;
    Button _btn_staff_leave_requests, _btn_student_leave_requests;

    /**
     * LoadBirthday.doInBackground appends to this list on a worker thread, and it is read on the
     * main thread only after that work ends. Nothing clears it, so it holds only what this
     * activity instance has loaded.
     */
    List<sprtbirthday> AdapterList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);



        /**
         * Get the stored user details from shared preferences
         */

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing key comes back as an empty string, so the checks below treat a missing value
        // the same as a blank one.
        String userimage = sharedPreferences.getString("userimage", "");
        String username = sharedPreferences.getString("username", "");
        String userphone = sharedPreferences.getString("phone", "");
        String useraddress = sharedPreferences.getString("address", "");
        String email = sharedPreferences.getString("email", "");

        _head_image = (ImageView) findViewById(R.id.header_cover_image);
        TextView name = (TextView) findViewById(R.id.name);
        name.setText(username);


        /**
         * Set Details To User From Stored Shared Preferences
         * Check the details stored in shared preferences
         * If Valid Set Data else Hide Other Containing Layouts
         */

        if (email != null && email.length() > 0 && !email.equals("null")) {
            TextView mail = (TextView) findViewById(R.id.email);
            mail.setText(email);
        } else {
            LinearLayout emaillayout = (LinearLayout) findViewById(R.id.emaillayout);
            emaillayout.setVisibility(View.GONE);
        }
        if (userphone != null && userphone.length() > 0 && !userphone.equals("null")) {
            TextView phone = (TextView) findViewById(R.id.phone);
            phone.setText(userphone);
        } else {
            LinearLayout phonelayout = (LinearLayout) findViewById(R.id.phonelayout);
            phonelayout.setVisibility(View.GONE);
        }
        if (useraddress != null && useraddress.length() > 0 && !useraddress.equals("null")) {
            TextView address = (TextView) findViewById(R.id.address);
            address.setText(useraddress);
        } else {
            LinearLayout addresslayout = (LinearLayout) findViewById(R.id.addresslayout);
            addresslayout.setVisibility(View.GONE);
        }
        // Picasso fetches the stored image path in the background and sets it on the header cover
        // once loaded.
        Picasso.with(this).load(userimage)
                .into(_head_image);





        /**
         * Birthday Cards
         * Load Student/Staff Birthday
         */
        _birthday = (CardView) findViewById(R.id._birthday);
        _birthdaylist = (RecyclerView) findViewById(R.id.cardList);
        // The list scrolls sideways through the birthday cards. It gets no adapter here;
        // LoadBirthday.onPostExecute sets one when the call finishes.
        _birthdaylist.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        _birthdaylist.setLayoutManager(llm);
        // The task can start before the views below are looked up, because its onPostExecute runs
        // later on the main thread, after onCreate has returned.
        new LoadBirthday().execute();
        /**
         * Header part of the Application
         */
        head = (RelativeLayout) findViewById(R.id.prf);
        cntlayt = (RelativeLayout) findViewById(R.id.cntl);
        /**
         * Call and Start Both Animation
         */
        uptodown = AnimationUtils.loadAnimation(this, R.anim.uptodown);
        downtoup = AnimationUtils.loadAnimation(this, R.anim.downtotop);
        // setAnimation only schedules each animation for the view's next draw, so header and
        // content slide in as the screen first appears.
        head.setAnimation(uptodown);
        cntlayt.setAnimation(downtoup);

        /**
         *Header Part Completed
         */


        /**
         * Side Slide View starts here
         */
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's navigation icon. syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Each home button opens its screen with an explicit intent built from the clicked view's
        // context. Several of the same screens are also reachable from the drawer.
        _news = (Button) findViewById(R.id.news);
        _news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), News.class);
                startActivity(intent);
            }
        });

        _events = (Button) findViewById(R.id.events);
        _events.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), Events.class);
                startActivity(intent);
            }
        });
        _staff = (Button) findViewById(R.id.staff);
        _staff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), Staff.class);
                startActivity(intent);
            }
        });
        _examupdates = (Button) findViewById(R.id.examupdate);
        _examupdates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(),ExamUpdates.class);
                startActivity(intent);
            }
        });
        _student = (Button) findViewById(R.id.student);
        _student.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), Student.class);
                startActivity(intent);
            }
        });
        _calendar = (Button) findViewById(R.id.calendar);
        _calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), StudentSideCalendar.class);
                startActivity(intent);
            }
        });



        _gallery = (Button) findViewById(R.id.gallery);
        _gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), Gallery.class);
                startActivity(intent);
            }
        });
        _btn_File_Explorer = (Button) findViewById(R.id._Btn_Stud_FileExplorer);
        _btn_File_Explorer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(),FileExplorer.class);
                startActivity(intent);
            }
        });
        _btn_staff_leave_requests = (Button) findViewById(R.id._btn_staff_leave_request);
        _btn_staff_leave_requests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AdminSideStaffLeaves.class);
                startActivity(intent);
            }
        });
        _btn_student_leave_requests = (Button) findViewById(R.id._btn_std_leave_requests);
        _btn_student_leave_requests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AdminSideStudentLeaves.class);
                startActivity(intent);
            }
        });



        /**
         * Floating Action Menu Item
         */

        FabSpeedDial _menu_fab = (FabSpeedDial) findViewById(R.id.fab_inner);

        // Returning true from onPrepareMenu lets the speed-dial menu open. onMenuItemSelected
        // returns true for every item, handled or not.
        _menu_fab.setMenuListener(new FabSpeedDial.MenuListener() {
            @Override
            public boolean onPrepareMenu(NavigationMenu navigationMenu) {
                return true;
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {

                switch (menuItem.getItemId()) {
                    case R.id.fab_site:
                        Intent website = new Intent(Intent.ACTION_VIEW);
                        website.setData(Uri.parse(getString(R.string.campusweb)));
                        startActivity(website);
                        break;
                    case R.id.fab_profile:
                        Intent fabprofile = new Intent(Management.this, EditProfile.class);
                        startActivity(fabprofile);
                        break;
                    case R.id.fab_changepassword:
                        Intent fabchintent = new Intent(Management.this, ChangePassword.class);
                        startActivity(fabchintent);
                        break;
                    case R.id.fab_call:
                        // If CALL_PHONE has not been granted, ACTION_DIAL only opens the dialer
                        // with the number filled in. If it has, ACTION_CALL places the call at
                        // once. In both cases an empty number string shows a toast and starts
                        // nothing.
                        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                                android.Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {
                            if (getString(R.string.campusphone).length() > 0) {
                                startActivity(new Intent(Intent.ACTION_DIAL,
                                        Uri.parse("tel:" + getString(R.string.campusphone))));
                            } else {
                                Toast.makeText(Management.this, "No number available", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (getString(R.string.campusphone).length() > 0) {
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(Uri.parse("tel:" + getString(R.string.campusphone)));
                                startActivity(callIntent);
                            } else {
                                Toast.makeText(Management.this, "No number available", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case R.id.fab_email:
                        Intent emailintent = new Intent(Intent.ACTION_VIEW);
                        Uri data = Uri.parse("mailto:" + getString(R.string.campusemail));
                        emailintent.setData(data);
                        startActivity(emailintent);
                        break;
                    case R.id.fab_frontdesk:
                        Intent frontdesk = new Intent(Intent.ACTION_VIEW);
                        frontdesk.setData(Uri.parse(getString(R.string.campustawkdirectlink)));
                        startActivity(frontdesk);
                        break;
                    // Clearing all default preferences also removes the stored badge baselines.
                    // The next badge load after logging in again therefore shows full counts.
                    // finish() takes this screen off the back stack.
                    case R.id.fab_logout:
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.clear();
                        editor.commit();
                        Toast.makeText(Management.this, "Successfully logged out", Toast.LENGTH_SHORT).show();
                        Intent logout = new Intent(Management.this, HomePage.class);
                        startActivity(logout);
                        finish();
                        break;
                }
                return true;
            }

            @Override
            public void onMenuClosed() {

            }
        });
        // The button reuses the same animation object as the content layout, so both move
        // together.
        _menu_fab.setAnimation(downtoup);


        /**
         * Badge View
         * Show Count when news, events, etc., appears
         */
        String UserId = sharedPreferences.getString("userid", "");
        String UserType = sharedPreferences.getString("usertype", "");
        new LoadbadgeCount().execute(UserId, UserType);
        /**
         * Snack Bar for initial load
         *
         */
        Snackbar.make(_menu_fab, "Hey! Welcome " + username + " \uD83D\uDE01", Snackbar.LENGTH_LONG).show();

        /**
         * Refresh Activity
         */

        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        // A refresh finishes this activity and starts it again with the same intent. onCreate then
        // runs afresh, both web calls repeat, and the new instance starts with an empty
        // AdapterList.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Management.this.finish();
                startActivity(getIntent());
            }
        });


    }


    /**
     * Background Thread for BirthDay List
     */
    private class LoadBirthday extends AsyncTask<String, Void, Boolean> {

        protected void onPreExecute() {

        }

        /**
         * Loads the birthday list from the web service into AdapterList
         *
         * @param params Not used
         * @return true when the list was loaded
         */
        protected Boolean doInBackground(final String... params) {

            // Stays false unless the whole response has been parsed.
            Boolean Result = false;

            /**
             * Sending request to WEB Service using SOAP
             */
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // The dotNet flag makes ksoap2 build the envelope the way .NET asmx services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);
            try {
                // Any exception here counts as failure: network, SOAP fault, a JSON parse error or
                // a missing key. Entries appended before the failure stay in AdapterList.
                androidHttpTransport.call(SOAP_ACTION, envelope);
                String response = envelope.getResponse().toString();
                /**
                 * Read JSON Statastics
                 */
                JSONArray JSON= new JSONArray(response);
                for (int i = 0; i < JSON.length(); i++) {
                    JSONObject obj = JSON.getJSONObject(i);
                    sprtbirthday Blist = new sprtbirthday();
                    Blist.date = obj.getString("date");
                    Blist.img = obj.getString("image");
                    Blist.name = obj.getString("username");
                    Blist.userType = obj.getString("usertype");
                    Blist.userId = obj.getString("userid");
                    AdapterList.add(Blist);
                }
                Result = true;
            } catch (Exception e) {

                Result = false;
            }


            return Result;
        }


        protected void onPostExecute(final Boolean Result) {
            // On success the adapter is set even when the list is empty, but the card is shown
            // only if it has at least one entry. On failure the card is hidden.
            if(Result) {
                BirthdayAdapter birthdayAdapter = new BirthdayAdapter(AdapterList);
                _birthdaylist.setAdapter(birthdayAdapter);
                if(AdapterList.size()<=0)
                _birthday.setVisibility(View.GONE);
                else
                    _birthday.setVisibility(View.VISIBLE);
            }
            else
            {
                _birthday.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so this screen stays
        // alive under the launcher.
        moveTaskToBack(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.usermenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Same logout as the speed-dial item: clear all preferences, show a toast, open HomePage
        // and finish.
        if (id == R.id.action_logout) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.commit();
            Toast.makeText(Management.this, "Successfully logged out", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Management.this, HomePage.class);
            startActivity(intent);
            finish();

        } else if (id == R.id.action_edit_password) {
            Intent intent = new Intent(Management.this, ChangePassword.class);
            startActivity(intent);

        } else if (id == R.id.action_edit_profile) {
            Intent intent = new Intent(Management.this, EditProfile.class);
            startActivity(intent);
        }

        // Handled items still fall through to the superclass, whose return value is used.
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_news) {
            Intent intent = new Intent(this, News.class);
            startActivity(intent);
        } else if (id == R.id.nav_events) {
            Intent intent = new Intent(this, Events.class);
            startActivity(intent);

        } else if (id == R.id.nav_gallery) {
            Intent intent = new Intent(this, Gallery.class);
            startActivity(intent);

        } else if (id == R.id.nav_staff) {
            Intent intent = new Intent(this, Staff.class);
            startActivity(intent);
        } else if (id == R.id.nav_student) {
            Intent intent = new Intent(this, Student.class);
            startActivity(intent);
        } else if (id == R.id.nav_calendar) {
            Intent intent = new Intent(this, StudentSideCalendar.class);
            startActivity(intent);
        } else if (id == R.id.nav_examupdates) {
            Intent intent = new Intent(this, ExamUpdates.class);
            startActivity(intent);
        }

        // The drawer closes whichever item was chosen. Returning true marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Each call wraps the button in a new BadgeView showing the count text. Calling it again on
     * the same button creates another badge.
     */
    void setBadge(String count, Button btn) {

        BadgeView badge = new BadgeView(this, btn);
        badge.setText(count);
        badge.show();

    }

    /**
     * Stores a string value in the default shared preferences
     * @param key preference key
     * @param value value to store
     * @param context context used to open the preferences
     */
    public void Sharedvarible(String key, String value, Context context) {

        // commit() writes synchronously and returns only when the write is done. Here it is called
        // from onPostExecute on the main thread.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }


    /**
     * Badges
     * Events
     * News
     * Exams
     * Gallery
     * Staff
     * Student
     */

    private class LoadbadgeCount extends AsyncTask<String, Void, Boolean> {

        /**
         * doInBackground writes these values and onPostExecute reads them. If the array has
         * several objects, only the last one's values remain.
         */
        String events, news, gallery, staff, student,exams;

        protected void onPreExecute() {

        }

        /**
         * Loads the badge counts from the web service
         *
         * @param params user id and user type
         * @return true when the counts were loaded
         */
        protected Boolean doInBackground(final String... params) {

            Boolean Result = false;

            /**
             * Sending request to WEB Service using SOAP
             */
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME2);
            // The property names must match the service's parameter names. The order comes from
            // the execute call: user id first, then user type.
            request.addProperty("userid", params[0]);
            request.addProperty("usertype", params[1]);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);
            try {
                androidHttpTransport.call(SOAP_ACTION2, envelope);
                String response = envelope.getResponse().toString();
                JSONArray JSON = new JSONArray(response);
                for (int i = 0; i < JSON.length(); i++) {
                    JSONObject obj = JSON.getJSONObject(i);
                    events = obj.getString("events");
                    news = obj.getString("news");
                    gallery = obj.getString("gallery");
                    staff = obj.getString("staff");
                    student = obj.getString("students");
                    exams = obj.getString("Exam");
                }
                // An empty array counts as failure, so onPostExecute never reads fields left null.
                Result = JSON.length() > 0;
            } catch (Exception e) {

                Result = false;
            }


            return Result;
        }


        protected void onPostExecute(final Boolean Result) {
            if (Result) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // The badge shows only what is new since the last run. Stored events "5" with
                // server "8" gives a badge of 3 and stores 8. Server "8" with stored "8" gives 0:
                // no badge, and 8 is stored again. Server "4" with stored "8" gives -4: no badge,
                // and 4 is stored. With nothing stored, the full count becomes the badge and is
                // saved. A count of "0" skips the block, so the saved value is not changed.
                if (!events.equals("0")) {
                    String EventCount;
                    String Pv =sharedPreferences.getString("events","");
                    if (!Pv.isEmpty()){
                    EventCount=String.valueOf(Integer.valueOf(events)-Integer.valueOf(Pv));
                    if (!EventCount.equals("0"))
                        if (Integer.valueOf(EventCount)>0)
                        setBadge(EventCount,_events);
                    Sharedvarible("events",events,getApplicationContext()); }
                    else {
                        setBadge(events, _events);
                        Sharedvarible("events", events, getApplicationContext());
                    }
                }
                // News uses the same compare-and-store scheme as events, under the preference key
                // "news".
                if (!news.equals("0")) {
                    String Pv =sharedPreferences.getString("news","");
                    String NewsCount ;
                    if (!Pv.isEmpty()){
                    NewsCount=String.valueOf(Integer.valueOf(news)-Integer.valueOf(Pv));
                    if (!NewsCount.equals("0"))
                        if (Integer.valueOf(NewsCount)>0)
                        setBadge(NewsCount,_news);
                    Sharedvarible("news",news,getApplicationContext()); }
                    else
                    {
                        setBadge(news,_news);
                        Sharedvarible("news",news,getApplicationContext());
                    }
                }
                // Exam updates use the same scheme under the key "exams". The server field itself
                // is named "Exam".
                if (!exams.equals("0")){
                    String Pv =sharedPreferences.getString("exams","");
                    String ExamCount ;
                    if (!Pv.isEmpty()){
                        ExamCount=String.valueOf(Integer.valueOf(exams)-Integer.valueOf(Pv));
                        if (!ExamCount.equals("0"))
                            if (Integer.valueOf(ExamCount)>0)
                                setBadge(ExamCount,_examupdates);
                        Sharedvarible("exams",exams,getApplicationContext()); }
                    else {
                        setBadge(exams,_examupdates);
                        Sharedvarible("exams",exams,getApplicationContext());
                    }
                }
                // Gallery uses the same scheme under the key "gallery".
                if (!gallery.equals("0")) {
                    String Pv=sharedPreferences.getString("gallery","");
                    String GalleryCount;
                    if (!Pv.isEmpty()){
                        GalleryCount=String.valueOf(Integer.valueOf(gallery)-Integer.valueOf(Pv));
                        if (!GalleryCount.equals("0"))
                            if (Integer.valueOf(GalleryCount)>0)
                                setBadge(GalleryCount,_gallery);
                        Sharedvarible("gallery",gallery,getApplicationContext()); }
                    else
                    {
                        setBadge(gallery,_gallery);
                        Sharedvarible("gallery",gallery,getApplicationContext());
                    }
                }
                // Staff and student badges show the raw server count with no stored baseline, so
                // any nonzero count appears again on every load.
                if (!staff.equals("0"))
                    setBadge(staff, _staff);
                if (!student.equals("0"))
                    setBadge(student, _student);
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
