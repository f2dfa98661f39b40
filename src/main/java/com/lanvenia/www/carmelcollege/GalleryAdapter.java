/*
 * Binds sprtGallery events to cards in the gallery list. Each card shows the event's thumbnail,
 * which Picasso loads from a path relative to the portal host, along with its title and the first
 * ten characters of its date. Tapping the card starts GalleryDetails with the event's id and name,
 * which that screen reads under the same extra keys.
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

import com.squareup.picasso.Picasso;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    public GalleryAdapter(List<sprtGallery> GalleryEventList) {
        // Keeps a reference to the caller's list rather than a copy, so changes to that list while
        // it is displayed need an adapter notify call.
        this.GalleryEventList = GalleryEventList;

    }

    private List<sprtGallery> GalleryEventList;


    @Override
    public int getItemCount() {
        return GalleryEventList.size();
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gallerylayoutadapter, viewGroup, false);
        return new GalleryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, final int i) {

        final sprtGallery gallerylist = GalleryEventList.get(i);
        Picasso.with(holder._event_image.getContext()).load("http://college-portal.example/" + gallerylist.imagename).into(holder._event_image);
        holder._event_title.setText(gallerylist.eventname);
        // Keeps characters 0 to 9 of the date string; a date shorter than ten characters throws
        // StringIndexOutOfBoundsException during binding.
        holder._event_date.setText(gallerylist.date.substring(0,10));

        holder._eventbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), GalleryDetails.class);
                // The keys IteamId and EventName must match the ones GalleryDetails.onCreate
                // reads.
                intent.putExtra("IteamId",gallerylist.galleryid);
                intent.putExtra("EventName",gallerylist.eventname);
                view.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Caches the four card views so that findViewById runs once per inflated card, not on every
     * bind.
     */
    public static class GalleryViewHolder extends RecyclerView.ViewHolder {

        protected ImageView _event_image;
        protected TextView _event_title;
        protected TextView _event_date;
        protected RelativeLayout _eventbox;

        public GalleryViewHolder(View v) {

            super(v);
            _event_title =  (TextView)v.findViewById(R.id._diaply_txtv_event_title);
            _event_date = (TextView)v.findViewById(R.id._diaply_txtv_event_date);
            _event_image =  (ImageView) v.findViewById(R.id.thumbnail);
            _eventbox = (RelativeLayout) v.findViewById(R.id._event_box);
        }
    }
}
