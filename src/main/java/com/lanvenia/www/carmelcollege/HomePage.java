/*
 * Acts as the app's landing screen and router. A speed-dial button offers items that dial or call
 * the campus number, open email, a chat link, the website, map directions or the login screen, all
 * built from string resources. onCreate then reads the saved user type and id from default
 * SharedPreferences. An empty type keeps the user here; otherwise the screen forwards to a role
 * home screen or, when the launching intent has a uri extra, to the activity that extra names.
 * Back moves the whole task to the background instead of closing this screen.
 */
package com.lanvenia.www.carmelcollege;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.internal.NavigationMenu;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import io.github.yavski.fabspeeddial.FabSpeedDial;

public class HomePage extends AppCompatActivity{

    Animation uptodown,downtoup;
    RelativeLayout prf;
    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);

        // Removes the home button and title from the action bar; the null check covers themes that
        // have no action bar.
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Loaded here and attached to the speed-dial button at the end of onCreate.
        downtoup = AnimationUtils.loadAnimation(this, R.anim.downtotop);
        prf = (RelativeLayout) findViewById(R.id.prf);

        FabSpeedDial fab = (FabSpeedDial) findViewById(R.id.fab_inner);

        fab.setMenuListener(new FabSpeedDial.MenuListener() {
            @Override
            public boolean onPrepareMenu(NavigationMenu navigationMenu) {
                // The menu is shown as defined in its resource, with no items changed here.
                return true;
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId())
                {
                    // Both branches refuse an empty campusphone string with a toast. With
                    // CALL_PHONE granted, the number is called directly through ACTION_CALL;
                    // otherwise ACTION_DIAL only fills it into the dialer, which needs no
                    // permission.
                    case R.id.fab_call:
                        // Without the call permission, fall back to opening the dialer
                        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                                Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED)

                        {
                            if (getString(R.string.campusphone).length() > 0)
                            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.campusphone))));
                            else
                                Toast.makeText(HomePage.this, "No number available", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            if (getString(R.string.campusphone).length() > 0) {
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(Uri.parse("tel:" + getString(R.string.campusphone)));
                                startActivity(callIntent);
                            }
                            else
                                Toast.makeText(HomePage.this, "No number available", Toast.LENGTH_SHORT).show();

                        }
                        break;


                    // A mailto URI with ACTION_VIEW lets an installed mail app handle the request;
                    // if no app can, startActivity throws ActivityNotFoundException.
                    case R.id.fab_email:
                        Intent emailintent = new Intent(android.content.Intent.ACTION_VIEW);
                        Uri data = Uri.parse("mailto:" + getString(R.string.campusemail));
                        emailintent.setData(data);
                        startActivity(emailintent);
                        break;

                    case R.id.fab_frontdesk:
                        Intent frontdesk = new Intent(android.content.Intent.ACTION_VIEW);
                        frontdesk.setData(Uri.parse(getString(R.string.campustawkdirectlink)));
                        startActivity(frontdesk);
                        break;

                    case R.id.fab_site:
                        Intent website = new Intent(android.content.Intent.ACTION_VIEW);
                        website.setData(Uri.parse(getString(R.string.campusweb)));
                        startActivity(website);
                        break;

                    // campusmapdirection is appended without encoding as the destination parameter
                    // of the Google Maps directions URL, so the resource value must already be
                    // URL-safe.
                    case R.id.fab_map:
                        Intent dirmap = new Intent(android.content.Intent.ACTION_VIEW);
                        dirmap.setData(Uri.parse("https://www.google.com/maps/dir/?api=1&destination="+getString(R.string.campusmapdirection)));
                        startActivity(dirmap);
                        break;

                    // After starting Login, this case runs on into default, which only breaks, so
                    // the result is the same as an explicit break.
                    case R.id.fab_login:
                        Intent intent = new Intent(HomePage.this, Login.class);
                        startActivity(intent);

                    default:
                        break;

                }
                // Returns true for every item id, including ids that have no case, so the
                // selection counts as handled.
                return true;
            }
            @Override
            public void onMenuClosed() {

            }
        });

        fab.setAnimation(downtoup);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // Both keys default to an empty string, so when no usertype has been saved the routing
        // below is skipped.
        String userType = sharedPreferences.getString("usertype", "");
        String _userid= sharedPreferences.getString("userid", "");
        extras = getIntent().getExtras();

        // Routing happens only for a non-empty user type; otherwise this screen stays as the
        // public home with the speed-dial.
        if(userType.toString() !=null && userType.length() > 0)
        {
            if(extras !=null)
            {
                // uri holds a simple class name inside this package; stuid holds a student id that
                // is forwarded only when uri is NewRemark.
                String activity = extras.getString("uri");
                String studentid = extras.getString("stuid");
                if (activity != null) {

                    // Open the activity named by the "uri" extra
                    String activityname="com.lanvenia.www.carmelcollege."+activity;
                    Class activityClass = null;
                    try {
                        activityClass = Class.forName(activityname);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        // no such screen: the user's home opens instead
                        activityClass = userType.equals("student") ? StudentHome.class : userType.equals("management") ? Management.class : StaffHome.class;
                    }
                    Intent intent = new Intent(HomePage.this, activityClass);
                    intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) ;
                    intent.putExtra("userid",_userid);
                    // userid is put once above and again in both branches, so every target
                    // receives it. NewRemark additionally receives the student id and the user
                    // type.
                    if (activity.equals("NewRemark"))
                    {

                        intent.putExtra("userid",_userid);
                        intent.putExtra("studentid",studentid);
                        intent.putExtra("usertype",userType);
                    }
                    else
                        intent.putExtra("userid",_userid);
                    startActivity(intent);
                    // Only this branch finishes HomePage; the role-home branches below start their
                    // target and leave this screen in the back stack.
                    finish();
                }
                else
                {
                    // Role mapping: "student" opens StudentHome, "management" opens Management,
                    // and any other non-empty type opens StaffHome.
                    if (userType.equals("student"))
                    {
                        Intent intent = new Intent(HomePage.this, StudentHome.class);
                        startActivity(intent);
                    }
                    else if (userType.equals("management"))
                    {
                        Intent intent = new Intent(HomePage.this, Management.class);
                        startActivity(intent);
                    }
                    else
                    {
                        Intent intent = new Intent(HomePage.this, StaffHome.class);
                        startActivity(intent);
                    }
                }
            }
            else
            {
                // Applies the same role mapping when the launch intent has no extras at all.
                if (userType.equals("student"))
                {
                    Intent intent = new Intent(HomePage.this, StudentHome.class);
                    startActivity(intent);
                }
                else if (userType.equals("management"))
                {
                    Intent intent = new Intent(HomePage.this, Management.class);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(HomePage.this, StaffHome.class);
                    startActivity(intent);
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Moves the whole task to the background instead of finishing this activity, so Back from
        // here never reveals an earlier screen.
        moveTaskToBack(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The settings item opens Login, the same screen as the speed-dial login item, and the
        // call then still goes to the superclass.
        if (id == R.id.action_settings) {
            Intent intent = new Intent(HomePage.this, Login.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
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
