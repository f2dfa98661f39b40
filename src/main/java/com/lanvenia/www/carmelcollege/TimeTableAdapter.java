package com.lanvenia.www.carmelcollege;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class TimeTableAdapter extends RecyclerView.Adapter<TimeTableAdapter.TimeTableViewHolder> {

    //create list
    private List<sprtExamTimeTable> table;

    //constructor to initialize list
    public TimeTableAdapter(List<sprtExamTimeTable> table) {
        this.table = table;
    }

    //to display the size of the list
    @Override
    public int getItemCount() {
        return table.size();
    }

    //to create a new view object
    @Override
    public TimeTableAdapter.TimeTableViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.timetable_list_iteam, viewGroup, false);
        return new TimeTableAdapter.TimeTableViewHolder(v);
    }

    //called to bind data
    @Override
    public void onBindViewHolder( TimeTableAdapter.TimeTableViewHolder holder, int position) {

        //get data on the relative position
        sprtExamTimeTable TT = table.get(position);

        //set the text from the list
         holder._subjectName.setText(TT.SubjectName);
         holder._date.setText(TT.ExamDate.substring(0, 10));
         holder._time.setText(TT.ExamTime);
    }



    public static class TimeTableViewHolder extends RecyclerView.ViewHolder {
        //data binding for the timetable list item
        protected TextView _subjectName;
        protected TextView _date;
        protected TextView _time;


        public TimeTableViewHolder(View v) {
            super(v);
            _subjectName = (TextView) v.findViewById(R.id.subjectName);
            _date = (TextView) v.findViewById(R.id.date);
            _time = (TextView) v.findViewById(R.id.time);
        }
    }

}
