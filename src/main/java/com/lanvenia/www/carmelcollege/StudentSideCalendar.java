/*
 * Shows a calendar and lists the events for the selected date, fetched from a SOAP web service.
 * onCreate loads today's events. Each date change clears the list and starts a new loadevents task
 * with the viewer's id, the date as month/day/year and the viewer's type, all read from default
 * preferences. Each task collects results into its own list and swaps it into AdapterList only in
 * onPostExecute on the UI thread. The no-content label doubles as the message for both no events
 * and a failed request. On API 16, a reflection block adjusts the calendar's internal day-number
 * text size.
 */
package com.lanvenia.www.carmelcollege;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.CalendarView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class StudentSideCalendar extends AppCompatActivity {

    CalendarView _calender;
    ProgressBar pgBar;
    RecyclerView recList;
    /**
     * Never mutated in place; each finished load or date change replaces it with a new list.
     */
    List<sprtStudentSideCalenderEvents> AdapterList = new ArrayList<sprtStudentSideCalenderEvents>();
    TextView _date;

    private static final String SOAP_ACTION = "http://school.example/Studentsidecalendar";
    private static final String OPERATION_NAME = "Studentsidecalendar";
    private static final String WSDL_TARGET_NAMESPACE = "http://school.example/";
    private static final String SOAP_ADDRESS = "https://school.example/WebServices/PublicServices.asmx";

    private static final String SOAP_ACTION2 = "http://school.example/Addchat";
    private static final String OPERATION_NAME2 = "Addchat";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_side_calendar);

        getSupportActionBar().setElevation(0);

        _calender = (CalendarView) findViewById(R.id.calendar);
        pgBar = (ProgressBar) findViewById(R.id.progressBar);
        recList = (RecyclerView) findViewById(R.id.cardList);
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        int resId = R.anim.layout_animation_from_bottom;
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, resId);
        recList.setLayoutAnimation(animation);

        _date = (TextView) findViewById(R.id.date);

        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // final so the anonymous date listener can capture them.
        final String userType = shared.getString("usertype", "");
        final String userId = shared.getString("userid", "");

        _calender.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView calendarView, int year, int month, int day) {
                // Dropping the adapter clears the previous day's events right away, while the new
                // request is still in flight.
                AdapterList = new ArrayList<sprtStudentSideCalenderEvents>();
                recList.setAdapter(null);

                // CalendarView months are zero-based, hence the +1. The label shows
                // day/month/year.
                _date.setText(day + "/" + (month + 1) + "/" + year + " - Events");

                // The service receives month/day/year, a different order from the label. Quick
                // date changes queue several tasks, and the last one to finish decides what is
                // shown.
                new loadevents().execute(userId, (month + 1) + "/" + day + "/" + year, userType);
            }
        });

        // On API 16, size the day numbers of the calendar's week rows to mDateTextSize via reflection
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN){try{Object target=_calender;
            // First hop: if the CalendarView has a declared field mDelegate, the search continues
            // inside that object; otherwise target stays the CalendarView itself.
            Field[] f1=target.getClass().getDeclaredFields();
            for(Field n1:f1){
                if(n1.getName().equals("mDelegate")){
                    n1.setAccessible(true);
                    target=n1.get(target);
                    break;
                }
            }

            f1=target.getClass().getDeclaredFields();
            Field n=null;
            for(Field m:f1){
                if(m.getName().equals("mDateTextSize")){
                    n=m;
                    break;
                }
            }
            // If mDateTextSize was not found, n is null here. The resulting exception goes to the
            // outer catch, which silently skips the whole adjustment.
            n.setAccessible(true);
            // Unboxes the field's Integer value. It is final so the listener below can capture it.
            final int size= (int) n.get(target);

            f1=target.getClass().getDeclaredFields();
            Field n2=null;
            for(Field m:f1){
                if(m.getName().equals("mListView")){
                    n2=m;
                    break;
                }
            }
            n2.setAccessible(true);
            // o is the internal list view that holds the calendar's week rows.
            Object o=n2.get(target);


            // getMethod also finds public methods inherited from ViewGroup. Setting this listener
            // replaces any hierarchy listener already set on that view.
            Method m=o.getClass().getMethod("setOnHierarchyChangeListener", ViewGroup.OnHierarchyChangeListener.class);
            m.setAccessible(true);

            m.invoke(o, new ViewGroup.OnHierarchyChangeListener(){
                @Override
                public void onChildViewAdded(View parent, View child) {
                    try{
                        View ch=child;
                        Field[] f=ch.getClass().getDeclaredFields();
                        for(Field n:f){
                            if(n.getName().equals("mMonthNumDrawPaint")){
                                n.setAccessible(true);
                                Object o2=n.get(ch);
                                Method m1=o2.getClass().getDeclaredMethod("setTextSize", float.class);
                                m1.setAccessible(true);
                                m1.invoke(o2, size);
                                break;
                            }
                        }
                    }catch(Exception exx){
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) { }
            });

        }catch(Exception ex){
        }}

        // Today comes from the device clock in the default time zone, using the same zero-based
        // month handling as the date listener.
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        int currentMonth = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);

        _date.setText(day + "/" + (currentMonth + 1) + "/" + currentYear + " - Events");

        new loadevents().execute(userId, (currentMonth + 1) + "/" + day + "/" + currentYear, userType);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private class loadevents extends AsyncTask<String, Void, Boolean> {
        /**
         * Each task owns its own list, so overlapping tasks never write into the same collection.
         */
        List<sprtStudentSideCalenderEvents> list = new ArrayList<sprtStudentSideCalenderEvents>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pgBar.setVisibility(View.VISIBLE);
            // Hides the no-content message at the start of every load, so a stale message does not
            // sit under the spinner.
            TextView nocontent = (TextView) findViewById(R.id.nocontent);
            nocontent.setVisibility(View.GONE);


        }

        @Override
        protected Boolean doInBackground(String... params) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            // Parameter order must match the execute calls: user id, date, user type.
            request.addProperty("userid", params[0]);
            request.addProperty("date", params[1]);
            request.addProperty("usertype", params[2]);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);
            Boolean returnValue;

            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                String result = envelope.getResponse().toString();

                JSONArray JSON = new JSONArray(result);

                if (JSON.length() > 0) {
                    returnValue = true;
                    for (int i = 0; i < JSON.length(); i++) {
                        JSONObject obj = JSON.getJSONObject(i);
                        sprtStudentSideCalenderEvents event = new sprtStudentSideCalenderEvents();
                        // Only the "events" text is read from each object. A missing key fails the
                        // whole task, and the partial list is discarded.
                        event.events = obj.getString("events");

                        list.add(event);
                    }
                } else {
                    returnValue = true;
                }
            } catch (Exception e) {
                returnValue = false;
            }
            return returnValue;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            pgBar.setVisibility(View.GONE);

            if (result) {
                // Replaces the shared list only on the UI thread, after the background work is
                // done.
                AdapterList = list;
                CalendarEventAdaper ca = new CalendarEventAdaper(AdapterList);
                recList.setAdapter(ca);
                recList.scheduleLayoutAnimation();

                // Success with no events and a failed request both end with the no-content message
                // showing. A failure also leaves the previous adapter in place.
                if (AdapterList.size() <= 0) {
                    TextView nocontent = (TextView) findViewById(R.id.nocontent);
                    nocontent.setVisibility(View.VISIBLE);
                }

            } else {
                TextView nocontent = (TextView) findViewById(R.id.nocontent);
                nocontent.setVisibility(View.VISIBLE);
            }
        }
    }
}
