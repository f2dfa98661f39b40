/*
 * Binds a list of sprtStudentSideCalenderEvents to a RecyclerView, one calender_event_list_iteam
 * row per record, showing only that record's events text.
 */
package com.lanvenia.www.carmelcollege;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class CalendarEventAdaper extends RecyclerView.Adapter<CalendarEventAdaper.CalendarEventViewholder> {

    /**
     * Held by reference, so changes the caller makes to the list appear the next time the
     * RecyclerView asks for item count or binds rows.
     */
    private List<sprtStudentSideCalenderEvents> events;

    public CalendarEventAdaper(List<sprtStudentSideCalenderEvents> events) {
        this.events = events;
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public CalendarEventViewholder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.calender_event_list_iteam, viewGroup, false);
        return new CalendarEventViewholder(itemView);
    }

    @Override
    public void onBindViewHolder(CalendarEventViewholder holder, int i) {
        sprtStudentSideCalenderEvents evs = events.get(i);
        // The row shows only the events field; the record's other fields are not used here.
        holder._events.setText(evs.events);
    }


    //end onBindViewHolder of RecyclerView
    //holder of the recyclerView item layout
    public static class CalendarEventViewholder extends RecyclerView.ViewHolder {

        protected TextView _events;

        public CalendarEventViewholder(View v) {

            super(v);
            // Found once per holder so onBindViewHolder can reuse it on every bind.
            _events = (TextView) v.findViewById(R.id.event);


        }

    }
}
