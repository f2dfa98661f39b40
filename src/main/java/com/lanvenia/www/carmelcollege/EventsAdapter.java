/*
 * Binds each loaded event to a card showing its picture, its date cut to ten characters and its
 * title. Tapping a card opens EventDetails with the event's id under the extra "IteamId". Events
 * passes in the list it loaded, and the adapter keeps a reference to that list rather than a copy.
 */
package com.lanvenia.www.carmelcollege;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.EventViewHolder> {

    /**
     * Same list object that Events holds in AdapterList.
     */
    private List<sprtEvents> EventList;

    public EventsAdapter(List<sprtEvents> EventList) {
        this.EventList = EventList;
    }

    @Override
    public int getItemCount() {
        return EventList.size();
    }

    @Override
    public EventsAdapter.EventViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.eventcardlayout, viewGroup, false);
         return new EventsAdapter.EventViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(EventsAdapter.EventViewHolder eventViewHolder, int i) {
        final sprtEvents eventlist = EventList.get(i);
        // A null image clears the thumbnail, so a recycled card doesn't keep another event's
        // picture.
        eventViewHolder._event_image.setImageBitmap(eventlist.image);
        // Shows only the first ten characters of the date; a string shorter than ten throws
        // StringIndexOutOfBoundsException.
        eventViewHolder._txt_date.setText(eventlist.date.substring(0,10));
        eventViewHolder._txt_title.setText(eventlist.title);
        // A new listener is set on each bind and captures this row's event, so a recycled card
        // opens the event it now shows.
        eventViewHolder._eventbox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent i = new Intent(view.getContext(),EventDetails.class);
                i.putExtra("IteamId",eventlist.eventId);
                view.getContext().startActivity(i);
            }
        });
    }

    public static class EventViewHolder extends RecyclerView.ViewHolder {

        protected ImageView _event_image;
        protected TextView _txt_title;
        protected TextView _txt_date;
        protected RelativeLayout _eventbox;

        public EventViewHolder(View v) {
            super(v);
            _txt_title =  (TextView) v.findViewById(R.id._diaply_txtv_event_title);
            _txt_date = (TextView)  v.findViewById(R.id._diaply_txtv_event_date);
            _event_image = (ImageView) v.findViewById(R.id.thumbnail);
            _eventbox = (RelativeLayout) v.findViewById(R.id._event_box);
        }
    }
}
