package com.lanvenia.www.carmelcollege;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ExamUpdatesAdapter extends RecyclerView.Adapter<ExamUpdatesAdapter.ExamUpdateViewHolder> {

    private List<sprtNewsUpdates> ExamUpdateList;

    public ExamUpdatesAdapter(List<sprtNewsUpdates> ExamUpdateList) {
        this.ExamUpdateList = ExamUpdateList;
    }

    @Override
    public int getItemCount() {
        return ExamUpdateList.size();
    }

    @Override
    public ExamUpdatesAdapter.ExamUpdateViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.eventcardlayout, viewGroup, false);
        return new ExamUpdatesAdapter.ExamUpdateViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ExamUpdatesAdapter.ExamUpdateViewHolder holder, int i) {
        final sprtNewsUpdates news = ExamUpdateList.get(i);
        holder._txt_date.setText(news.date.substring(0,10));
        holder._txt_title.setText(news.description);
        holder._box.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent i = new Intent(view.getContext(),ExamUpdateDetails.class);
                i.putExtra("IteamId",news.newsid);
                view.getContext().startActivity(i);
            }
        });
    }

    public static class ExamUpdateViewHolder extends RecyclerView.ViewHolder {

        protected TextView _txt_title;
        protected TextView _txt_date;
        protected RelativeLayout _box;

        public ExamUpdateViewHolder(View v) {
            super(v);
            _txt_title =  (TextView) v.findViewById(R.id._diaply_txtv_event_title);
            _txt_date = (TextView)  v.findViewById(R.id._diaply_txtv_event_date);
            _box = (RelativeLayout) v.findViewById(R.id._event_box);
        }
    }
}
