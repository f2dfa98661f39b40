/*
 * Student home screen: it shows the signed-in student's profile, a strip of birthdays and a grid
 * of buttons that open the other student screens. Profile fields and the user id come from the
 * default SharedPreferences, and the id is passed on as the "userid" extra to several screens. Two
 * AsyncTasks call one SOAP service: one fills the birthday list, and one fetches per-section
 * totals and badges each button with the rise since the totals stored on the previous run.
 * LoadContents must run right after setContentView, because the welcome Snackbar and the click
 * handlers read the fields it sets. Logout from either menu clears every preference key, which
 * includes the stored badge totals.
 */
package com.lanvenia.www.carmelcollege;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.graphics.Matrix;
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
import android.view.animation.LayoutAnimationController;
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
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Holds the views and state shared by onCreate, the menu handlers and the two background tasks.
 * The tasks write their results into fields and only touch views in onPostExecute, which runs on
 * the main thread.
 */
public class StudentHome extends AppCompatActivity {
    TextView _name,_email,_phone,_address;
    LinearLayout _lytEmail,_lytPhone,_lytAddress;
    ImageView _profilePic;
    Button _btn_attendance,_btn_news,_btn_events,_btn_gallery,_btn_notifications,_btn_leave,_btn_remark,_btn_mystaff,_btn_calendar,_btn_internals,_btn_Exam_updates,_btn_file_explorer,_btn_exam;
    /**
     * Read from preferences in LoadContents. It is the empty string when no "userid" was stored,
     * and that empty value is still sent to the service and to the screens that take it as an
     * extra.
     */
    String _userid;
    Matrix matrix;
    CardView _birthday;
    RecyclerView _birthdaylist;
    Animation uptodown,downtoup;
    RelativeLayout profilearea,controlpanel;
    /**
     * LoadBirthday appends rows here on its background thread. The list is only handed to the
     * adapter in onPostExecute, after the appends are done.
     */
    List<sprtbirthday> AdapterList =new ArrayList<>();
    /**
     * Both operations use the same namespace and endpoint. Each SOAP action is the namespace
     * followed by the operation name; the suffixed constants belong to the badge-count call.
     */
    private static final String SOAP_ACTION = "http://service.example/StudentSideBirthday";
    private static final String OPERATION_NAME = "StudentSideBirthday";
    private static final String SOAP_ADDRESS="https://service.example/WebServices/PublicServices.asmx";
    private static final String WSDL_TARGET_NAMESPACE = "http://service.example/";
    private static final String SOAP_ACTION1 = "http://service.example/AppBadgeCount";
    private static final String OPERATION_NAME1 = "AppBadgeCount";
    FabSpeedDial fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before LoadContents, since every findViewById there needs this layout
        // inflated.
        setContentView(R.layout.activity_student_home);

        getSupportActionBar().setElevation(0);

        // Starts both service calls before the buttons below are looked up. This still works
        // because onPostExecute is posted to the main thread and cannot run until onCreate
        // returns, and by then every button field is assigned.
        LoadContents();

        _btn_attendance=(Button)findViewById(R.id._Btn_Stud_Attendance);
        _btn_news=(Button)findViewById(R.id._Btn_Stud_News);
        _btn_events=(Button)findViewById(R.id._Btn_Stud_Events);
        _btn_gallery=(Button)findViewById(R.id._Btn_Stud_Gallery);
        _btn_notifications=(Button)findViewById(R.id._Btn_Stud_Notifications);
        _btn_mystaff=(Button)findViewById(R.id._Btn_Stud_ContactStaff);
        _btn_remark=(Button)findViewById(R.id._Btn_Stud_Remarks);
        _btn_leave=(Button)findViewById(R.id._Btn_Stud_Leave);
        _btn_calendar=(Button)findViewById(R.id._Btn_Stud_calendar);
        _btn_internals=(Button)findViewById(R.id._Btn_Stud_Internals);
        _btn_exam=(Button)findViewById(R.id._Btn_Stud_Exam);
        _btn_Exam_updates=(Button)findViewById(R.id._Btn_Stud_Exam_updates);
        _btn_file_explorer=(Button)findViewById(R.id._Btn_Stud_FileExplorer);
        _birthday=(CardView)findViewById(R.id._birthday);
        profilearea=(RelativeLayout) findViewById(R.id.profilearea);
        controlpanel=(RelativeLayout) findViewById(R.id.controlpanel);

        // The two slide animations are attached to the profile area, the control panel and,
        // further down, the fab. The fab shares the same downtoup instance with the control panel.
        uptodown= AnimationUtils.loadAnimation(this,R.anim.uptodown);
        downtoup= AnimationUtils.loadAnimation(this,R.anim.downtotop);

        profilearea.setAnimation(uptodown);
        controlpanel.setAnimation(downtoup);

        _btn_file_explorer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(StudentHome.this, FileExplorer.class);
                startActivity(intent);
            }
        });

        _btn_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(StudentHome.this, News.class);
                startActivity(intent);
            }
        });
        _btn_Exam_updates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(StudentHome.this, ExamUpdates.class);
                startActivity(intent);
            }
        });


        _btn_events.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(StudentHome.this, Events.class);
                startActivity(intent);
            }
        });

        _btn_notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(StudentHome.this, StudentHomeWork.class);
                startActivity(intent);
            }
        });

        _btn_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(StudentHome.this, Gallery.class);
                startActivity(intent);
            }
        });

        _btn_mystaff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(StudentHome.this, ContactStaff.class);
                startActivity(intent);
            }
        });

        _btn_remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The remark screen gets the same id as both the user and the student, with the
                // fixed user type "student".
                Intent intent=new Intent(StudentHome.this, NewRemark.class);
                intent.putExtra("userid",_userid);
                intent.putExtra("studentid",_userid);
                intent.putExtra("usertype","student");
                startActivity(intent);
            }
        });

        _btn_leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(StudentHome.this, StudentSideLeave.class);
                intent.putExtra("userid",_userid);
                startActivity(intent);
            }
        });

        _btn_attendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(StudentHome.this,CollegeAttendance.class);
                intent.putExtra("userid",_userid);
                startActivity(intent);
            }
        });

        _btn_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(StudentHome.this, StudentSideCalendar.class);
                startActivity(intent);
            }
        });
        _btn_exam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(StudentHome.this, Exams.class);
                intent.putExtra("userid",_userid);
                startActivity(intent);
            }
        });
        _btn_internals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(StudentHome.this, MyStudentInternals.class);
                intent.putExtra("userid",_userid);
                startActivity(intent);
            }
        });
        fab=(FabSpeedDial)findViewById(R.id.fab_inner);
        // onPrepareMenu returns true so the speed-dial menu is shown. onMenuItemSelected returns
        // true for every item, including unknown ones, so the selection always counts as handled.
        fab.setMenuListener(new FabSpeedDial.MenuListener() {
            @Override
            public boolean onPrepareMenu(NavigationMenu navigationMenu) {
                return true;
            }
            @Override public boolean onMenuItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.fab_profile:
                        Intent fabprofile=new Intent(StudentHome.this,EditProfile.class);
                        startActivity(fabprofile);
                        break;
                    case R.id.fab_changepassword:
                        Intent fabchintent=new Intent(StudentHome.this,ChangePassword.class);
                        startActivity(fabchintent);
                        break;
                    case R.id.fab_frontdesk:
                        // Opens the link held in a string resource with whatever app handles
                        // ACTION_VIEW for that URI.
                        Intent frontdesk=new Intent(Intent.ACTION_VIEW);
                        frontdesk.setData(Uri.parse(getString(R.string.campustawkdirectlink)));
                        startActivity(frontdesk);
                        break;
                    case R.id.fab_site:
                        Intent website=new Intent(Intent.ACTION_VIEW);
                        website.setData(Uri.parse(getString(R.string.campusweb)));
                        startActivity(website);
                        break;
                    case R.id.fab_call:
                        // Without the call permission, only open the dialer
                        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                                Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // An empty number resource shows a toast instead of starting an intent
                            // with a bare "tel:" URI.
                            if(getString(R.string.campusphone).length()>0)
                            {
                                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+getString(R.string.campusphone))));
                            }else
                            {
                                Toast.makeText(StudentHome.this,"No number available",Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if(getString(R.string.campusphone).length()>0)
                            {
                                // ACTION_CALL dials at once and needs CALL_PHONE, which is why it
                                // sits only in the branch where the permission check passed.
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(Uri.parse("tel:"+getString(R.string.campusphone)));
                                startActivity(callIntent);
                            }else
                            {
                                Toast.makeText(StudentHome.this,"No number available",Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case R.id.fab_email:
                        Intent emailintent = new Intent(Intent.ACTION_VIEW);
                        // A mailto URI with the campus address from resources, opened with
                        // ACTION_VIEW so a mail app composes to it.
                        Uri data = Uri.parse("mailto:"+getString(R.string.campusemail));
                        emailintent.setData(data);
                        startActivity(emailintent);
                        break;
                    case R.id.fab_logout:
                        // Clears every key in the default preferences: user id, profile data and
                        // the stored badge totals. commit writes synchronously, so HomePage starts
                        // with the preferences already empty, and finish drops this screen from
                        // the back stack.
                        SharedPreferences sharedPreferences = PreferenceManager. getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.clear();
                        editor.commit();
                        Toast.makeText(StudentHome.this,"Successfully logged out",Toast.LENGTH_SHORT).show();
                        Intent logout=new Intent(StudentHome.this,HomePage.class);
                        startActivity(logout);
                        finish();
                        break;
                    default:
                        break;
                }
                return true;
            }
            @Override public void onMenuClosed() {
            }
        });
        fab.setAnimation(downtoup);

        // Reads the name that LoadContents placed in _name. If LoadContents ran later, the
        // greeting would show no name.
        Snackbar.make(fab,"Hey! Welcome "+_name.getText()+" \uD83D\uDE01",Snackbar.LENGTH_LONG).show();

        SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Refreshing restarts this activity with its own intent. That reruns
                        // onCreate, rereads preferences and repeats both service calls, which
                        // rebuilds the birthday list and the badges from scratch.
                        finish();
                        startActivity(getIntent());
                    }
                }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.usermenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Same logout steps as the fab's logout item: clear all preferences, return to HomePage
        // and finish.
        if (id == R.id.action_logout) {
            SharedPreferences sharedPreferences = PreferenceManager. getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.commit();
            Toast.makeText(StudentHome.this,"Successfully logged out",Toast.LENGTH_SHORT).show();
            Intent intent=new Intent(StudentHome.this,HomePage.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.action_edit_profile) {
            Intent intent=new Intent(StudentHome.this,EditProfile.class);
            startActivity(intent);
        }else if (id == R.id.action_edit_password) {
            Intent intent=new Intent(StudentHome.this,ChangePassword.class);
            startActivity(intent);
        }
        // Passes the item to the superclass even after handling it here, and returns whatever the
        // superclass returns.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing this activity, so Back never
        // returns to the screen that opened it.
        moveTaskToBack(true);
    }

    /**
     * Binds the profile views, fills them from preferences, sets up the birthday strip, and starts
     * both background tasks. It must be called after setContentView.
     */
    private void LoadContents() {
        _lytAddress=(LinearLayout)findViewById(R.id.addresslayout);
        _lytPhone=(LinearLayout)findViewById(R.id.phonelayout);
        _lytEmail=(LinearLayout)findViewById(R.id.emaillayout);
        _email=(TextView)findViewById(R.id.email);
        _phone=(TextView)findViewById(R.id.phone);
        _address = (TextView)findViewById(R.id.address);
        _profilePic=(ImageView)findViewById(R.id.user_profile_photo);
        _name = (TextView)findViewById(R.id.user_profile_name);

        SharedPreferences sharedPreferences = PreferenceManager. getDefaultSharedPreferences(getApplicationContext());
        // Each value defaults to the empty string when the key is missing, so the checks below
        // only need to handle text.
        _userid=sharedPreferences.getString("userid","");
        String email=sharedPreferences.getString("email","");
        String phone=sharedPreferences.getString("phone","");
        String address=sharedPreferences.getString("address","");
        String userimage=sharedPreferences.getString("userimage","");


        _name.setText(sharedPreferences.getString("username",""));
        // Picasso is only asked to load when a URL is stored. Otherwise the image view keeps its
        // layout default.
        if(!userimage.isEmpty()) Picasso.with(this).load(userimage).into(_profilePic);

        // The literal text "null" or "Null", or an empty value, hides the whole e-mail row instead
        // of showing that text. Phone and address below follow the same rule.
        if(email.equals("null") || email.equals("Null") || email.isEmpty())
        {
            _lytEmail.setVisibility(View.GONE);
        }else
        {
            _email.setText(email);
        }
        if(phone.equals("null") || phone.equals("Null") || phone.isEmpty())
        {
            _lytPhone.setVisibility(View.GONE);
        }else
        {
            _phone.setText(phone);
        }
        if(address.equals("null") || address.equals("Null") || address.isEmpty())
        {
            _lytAddress.setVisibility(View.GONE);
        }else
        {
            _address.setText(address);
        }

        //set up the horizontal birthday list
        _birthdaylist =(RecyclerView) findViewById(R.id.cardList);
        // A horizontal LinearLayoutManager turns the RecyclerView into a sideways strip.
        // setHasFixedSize tells it that adapter changes do not resize the view itself.
        _birthdaylist.setHasFixedSize(true);
        LinearLayoutManager llm=new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        _birthdaylist.setLayoutManager(llm);

        // The slide-right layout animation is stored here but only plays when LoadBirthday calls
        // scheduleLayoutAnimation after the adapter is set.
        LayoutAnimationController layoutAnimationController= AnimationUtils.loadLayoutAnimation(StudentHome.this,R.anim.layout_animation_slide_right);
        _birthdaylist.setLayoutAnimation(layoutAnimationController);

        // Sends the stored user id as the "id" parameter. Since API 11, execute() queues tasks on
        // AsyncTask's shared serial executor, so the badge request below waits for this one to
        // finish.
        new LoadBirthday().execute(_userid);
        //to get the application badge count

        new LoadbadgeCount().execute(sharedPreferences.getString("userid",""),sharedPreferences.getString("usertype",""));
    }

    //method to display the badge count
    void setBadge(String value,Button btn){
        //attach a badge with the value to the button
        BadgeView badge=new BadgeView(this,btn);
        badge.setText(value);
        badge.show();
    }


    /**
     * Stores one string under the key with a synchronous commit. The badge task uses it to
     * remember the last total it saw for each section.
     */
    public void Sharedvarible( String Key, String Value, Context context){
        SharedPreferences sharedPreferences = PreferenceManager. getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Key, Value);
        editor.commit();
    }

    @Override
    protected void onResume(){
        super.onResume();

    }
    @Override
    protected void onPause(){
        super.onPause();

    }


    /**
     * Fetches the current total for each section and badges the matching button. The seven string
     * fields are written in doInBackground and read in onPostExecute.
     */
    private class LoadbadgeCount extends AsyncTask<String, Void, Boolean> {
        String events;
        String news;
        String gallery;
        String homework;
        String leave;
        String remark;
        String exam;

        @Override
        protected void onPreExecute(){

        }
        @Override
        protected Boolean doInBackground(String... params){


            // The request carries userid and usertype taken from the execute arguments in that
            // order, so the caller must pass both.
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE ,OPERATION_NAME1);
            request.addProperty("userid",params[0]);
            request.addProperty("usertype",params[1]);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            // ksoap2's dotNet flag makes the envelope use the parameter encoding that ASP.NET
            // services expect.
            envelope.dotNet=true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);

            Boolean srt;
            try{
                se.call(SOAP_ACTION1,envelope);
                // The SOAP result is text that is parsed as a JSON array of count objects.
                String response=envelope.getResponse().toString();
                JSONArray JSON =new JSONArray(response);
                // Each row overwrites all seven fields, so with several rows only the last row's
                // counts survive; for two rows, the second one wins.
                for(int i=0;i<JSON.length();i++){
                    JSONObject obj=JSON.getJSONObject(i);
                    events=obj.getString("events");
                    news=obj.getString("news");
                    gallery=obj.getString("gallery");
                    homework=obj.getString("homework");
                    leave=obj.getString("leave");
                    remark=obj.getString("remark");
                    // This key is capitalised in the response, unlike the others, but its value is
                    // stored under the lowercase preference key "exam".
                    exam=obj.getString("Exam");
                }
                // Success needs at least one row. An empty array gives false, so onPostExecute
                // never reads the fields while they are still null.
                srt=JSON.length()>0;
            } catch (Exception e){
                srt=false;
            }
            return srt;
        }

        @Override
        protected void onPostExecute(Boolean bool){

            // Each section follows the same rule. A total of "0" is skipped and leaves the stored
            // total alone. With nothing stored, the full total becomes the badge. Otherwise the
            // badge is the server total minus the stored one, shown only when it is positive, and
            // the new total is stored either way.
            if (bool){

                SharedPreferences sharedPreferences = PreferenceManager. getDefaultSharedPreferences(getApplicationContext());
                //now if they are 0 then ignore
                if (!events.equals("0")){
                    String eventcount;
                    String Pv=sharedPreferences.getString("events","");
                    if (Pv.isEmpty()){
                        setBadge(events,_btn_events);
                        Sharedvarible("events",events,getApplicationContext());
                    }else {
                        eventcount = String.valueOf(Integer.valueOf(events) - Integer.valueOf(Pv));
                        if (!eventcount.equals("0")) {
                            if (Integer.valueOf(eventcount)>0)
                                setBadge(eventcount, _btn_events);
                        }
                        Sharedvarible("events", events, getApplicationContext());
                    }
                }
                // Exam totals badge the exam-updates button and are remembered under the
                // preference key "exam".
                if (!exam.equals("0")){
                    String examcount;
                    String Pv=sharedPreferences.getString("exam","");
                    if (Pv.isEmpty()){
                        setBadge(exam,_btn_Exam_updates);
                        Sharedvarible("exam",exam,getApplicationContext());
                    }else {
                        examcount = String.valueOf(Integer.valueOf(exam) - Integer.valueOf(Pv));
                        if (!examcount.equals("0")) {
                            if (Integer.valueOf(examcount)>0)
                                setBadge(examcount, _btn_Exam_updates);
                        }
                        Sharedvarible("exam", exam, getApplicationContext());
                    }
                }
                // News uses the same rule, with the "news" key and the news button.
                if (!news.equals("0")){
                    String newscount;
                    String Pv=sharedPreferences.getString("news","");
                    if (Pv.isEmpty()){
                        setBadge(news,_btn_news);
                        Sharedvarible("news",news,getApplicationContext());
                    }else {
                        newscount = String.valueOf(Integer.valueOf(news) - Integer.valueOf(Pv));
                        if (!newscount.equals("0")){
                            if (Integer.valueOf(newscount)>0)
                                setBadge(newscount,_btn_news);
                        }
                        Sharedvarible("news",news,getApplicationContext());
                    }
                }
                // Gallery uses the same rule, with the "gallery" key and the gallery button.
                if (!gallery.equals("0")){
                    String cal;
                    String Pv=sharedPreferences.getString("gallery","");
                    if (Pv.isEmpty()){
                        setBadge(gallery,_btn_gallery);
                        Sharedvarible("gallery",gallery,getApplicationContext());
                    }else {
                        cal = String.valueOf(Integer.valueOf(gallery) - Integer.valueOf(Pv));
                        if (!cal.equals("0")){
                            if (Integer.valueOf(cal)>0)
                                setBadge(cal,_btn_gallery);
                        }
                        Sharedvarible("gallery",gallery,getApplicationContext());
                    }
                }
                // Leave uses the same rule, with the "leave" key and the leave button.
                if (!leave.equals("0")){
                    String calleave;
                    String Pv=sharedPreferences.getString("leave","");
                    if (Pv.isEmpty()){
                        setBadge(leave,_btn_leave);
                        Sharedvarible("leave",leave,getApplicationContext());
                    }else {
                        calleave = String.valueOf(Integer.valueOf(leave) - Integer.valueOf(Pv));
                        if (!calleave.equals("0")){
                            if (Integer.valueOf(calleave)>0)
                                setBadge(calleave,_btn_leave);
                        }
                        Sharedvarible("leave",leave,getApplicationContext());
                    }
                }
                // Homework totals badge the notifications button, which opens StudentHomeWork, and
                // are stored under "homework".
                if (!homework.equals("0")){
                    String calhomework;
                    String Pv=sharedPreferences.getString("homework","");
                    if (Pv.isEmpty()){
                        setBadge(homework,_btn_notifications);
                        Sharedvarible("homework",homework,getApplicationContext());
                    }else {
                        calhomework = String.valueOf(Integer.valueOf(homework) - Integer.valueOf(Pv));
                        if (!calhomework.equals("0")){
                            if (Integer.valueOf(calhomework)>0)
                                setBadge(calhomework,_btn_notifications);
                        }
                        Sharedvarible("homework",homework,getApplicationContext());
                    }
                }
                // Remark uses the same rule, with the "remark" key and the remarks button.
                if (!remark.equals("0")){
                    String calremark;
                    String Pv=sharedPreferences.getString("remark","");
                    if (Pv.isEmpty()){
                        setBadge(remark,_btn_remark);
                        Sharedvarible("remark",remark,getApplicationContext());
                    }else {
                        calremark = String.valueOf(Integer.valueOf(remark) - Integer.valueOf(Pv));
                        if (!calremark.equals("0")){
                            if (Integer.valueOf(calremark)>0)
                                setBadge(calremark,_btn_remark);
                        }
                        Sharedvarible("remark",remark,getApplicationContext());
                    }
                }
            }
        }

    }


    /**
     * Fetches the birthday rows for the given id into AdapterList and shows or hides the birthday
     * card depending on the result.
     */
    private class LoadBirthday extends AsyncTask<String, Void, Boolean> {


        @Override
        protected void onPreExecute(){

        }
        @Override
        protected Boolean doInBackground(String... params){
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE ,OPERATION_NAME);
            // This operation takes the user id under the parameter name "id", not "userid".
            request.addProperty("id",params[0]);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.dotNet=true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);

            Boolean srt;
            try{
                se.call(SOAP_ACTION,envelope);
                String response=envelope.getResponse().toString();
                JSONArray JSON =new JSONArray(response);
                for(int i=0;i<JSON.length();i++){
                    JSONObject obj=JSON.getJSONObject(i);
                    // Maps each JSON row to an entry: "date", "image", "username", "usertype" and
                    // "userid" fill date, img, name, userType and userId. A row missing any of
                    // these keys raises an exception and fails the whole task.
                    sprtbirthday Blist =new sprtbirthday();
                    Blist.date=obj.getString("date");
                    Blist.img=obj.getString("image");
                    Blist.name=obj.getString("username");
                    Blist.userType=obj.getString("usertype");
                    Blist.userId=obj.getString("userid");
                    AdapterList.add(Blist);
                }
                // Unlike the badge task, an empty array still counts as success; onPostExecute
                // then hides the card because the list is empty.
                srt=true;
            } catch (Exception e){
                srt=false;
            }
            return srt;
        }
        @Override
        protected void onPostExecute(Boolean bool){

            if (bool){
                // The adapter is attached only after the background loop has finished, and
                // scheduleLayoutAnimation replays the slide-right animation on the new items.
                BirthdayAdapter birthdayAdapter=new BirthdayAdapter(AdapterList);
                _birthdaylist.setAdapter(birthdayAdapter);
                _birthdaylist.scheduleLayoutAnimation();
                // When the call succeeded but returned no rows, the card is hidden so no empty
                // strip is shown.
                if(AdapterList.size()<=0)
                {
                    _birthday.setVisibility(View.GONE);
                }else
                {
                    _birthday.setVisibility(View.VISIBLE);
                }
            }else{
                // A failed call also hides the card, so no error text is shown in its place.
                _birthday.setVisibility(View.GONE);
            }
        }

    }
}
