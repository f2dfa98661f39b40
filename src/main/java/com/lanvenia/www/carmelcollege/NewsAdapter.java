/*
 * Shows each sprtNewsUpdates of the given list as an eventcardlayout card with its date and
 * description. Tapping the card's box starts the activity held in details, passing the item's
 * newsid as the "IteamId" extra. ExamUpdatesAdapter reuses all of this and only reassigns details
 * in its constructor.
 */
package com.lanvenia.www.carmelcollege;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    private List<sprtNewsUpdates> NewsList;
    /**
     * Read only when a row is tapped, so a subclass that assigns it in its constructor changes
     * where every row opens.
     */
    protected Class<?> details = NewsDetails.class;

    public NewsAdapter(List<sprtNewsUpdates> NewsList) {
        this.NewsList = NewsList;
    }

    @Override
    public int getItemCount() {
        // The list is kept by reference, so the count follows later changes to it; a null list
        // fails here.
        return NewsList.size();
    }

    @Override
    public NewsAdapter.NewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.eventcardlayout, viewGroup, false);
        return new NewsAdapter.NewsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NewsAdapter.NewsViewHolder holder, int i) {
        final sprtNewsUpdates news = NewsList.get(i);
        // Only the first ten characters of date are shown, so date must be at least that long.
        holder._txt_date.setText(news.date.substring(0,10));
        holder._txt_title.setText(news.description);
        holder._box.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent i = new Intent(view.getContext(),details);
                i.putExtra("IteamId",news.newsid);
                view.getContext().startActivity(i);
            }
        });
    }

    public static class NewsViewHolder extends RecyclerView.ViewHolder {

        protected TextView _txt_title;
        protected TextView _txt_date;
        protected RelativeLayout _box;

        public NewsViewHolder(View v) {
            super(v);
            _txt_title =  (TextView) v.findViewById(R.id._diaply_txtv_event_title);
            _txt_date = (TextView)  v.findViewById(R.id._diaply_txtv_event_date);
            _box = (RelativeLayout) v.findViewById(R.id._event_box);
        }
    }
}
