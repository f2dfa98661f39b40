/*
 * Lists exam results by reusing the timetable row layout. The subject name goes in the subject
 * field, the score is shown in the time field and the date field is blanked.
 */
package com.lanvenia.www.carmelcollege;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder>{
    /**
     * Held by reference and read on every bind, so the caller's list decides the row count.
     */
    private List<sprtExamResult> resultList;

    public ResultAdapter(List<sprtExamResult> resultList) {
        this.resultList = resultList;
    }

    @Override
    public int getItemCount() {
        return resultList.size();
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.timetable_list_iteam, viewGroup, false);
        return new ResultViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        sprtExamResult rslt = resultList.get(position);
        holder._subjectName.setText(rslt.SubjectName);
        // Blanked on every bind, since a result carries no date to show.
        holder._date.setText(null);
        // The score goes into the view the layout names for time.
        holder._time.setText(rslt.Score);
    }

    public static class ResultViewHolder extends RecyclerView.ViewHolder {
        protected TextView _subjectName;
        protected TextView _date;
        protected TextView _time;

        public ResultViewHolder(View v) {
            super(v);
            _subjectName = (TextView)v.findViewById(R.id.subjectName);
            _date        = (TextView)v.findViewById(R.id.date);
            _time        = (TextView)v.findViewById(R.id.time);
        }
    }
}
