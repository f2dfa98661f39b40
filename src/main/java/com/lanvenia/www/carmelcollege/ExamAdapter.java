/*
 * Lists exams by name and date, and each row has two buttons that open ExamTimeTable or ExamResult
 * for that exam. Both screens receive the exam's id and name as "examid" and "examname". The
 * adapter keeps the passed list itself, not a copy.
 */
package com.lanvenia.www.carmelcollege;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class ExamAdapter extends RecyclerView.Adapter<ExamAdapter.ExamViewHolder>{
    private List<sprtExams> exams;

    public ExamAdapter(List<sprtExams> exams) {
        this.exams = exams;
    }

    @Override
    public int getItemCount() {
        return exams.size();
    }

    @Override
    public ExamViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.exam_list_iteam, viewGroup, false);
        return new ExamViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ExamViewHolder examViewHolder, int i) {
        final sprtExams exm = exams.get(i);
        examViewHolder._examName.setText(exm.examname);
        // Shows the first ten characters of the exam date; a date string shorter than ten throws.
        examViewHolder._date.setText(exm.examdate.substring(0,10));
        // Listeners are replaced on every bind and capture exm, so a recycled row acts on the exam
        // it now shows.
        examViewHolder._btn_timetable.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent i = new Intent(view.getContext(),ExamTimeTable.class);
                i.putExtra("examid",exm.examid);
                i.putExtra("examname",exm.examname);
                view.getContext().startActivity(i);
            }
        });

        examViewHolder._btn_result.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent i = new Intent(view.getContext(),ExamResult.class);
                // ExamResult reads examid for its request and examname for its title. Its onCreate
                // throws if examid is missing.
                i.putExtra("examid",exm.examid);
                i.putExtra("examname",exm.examname);
                view.getContext().startActivity(i);
            }
        });

    }

    public static class ExamViewHolder extends RecyclerView.ViewHolder {
        protected TextView _examName;
        protected TextView _date;
        protected Button _btn_result;
        protected Button _btn_timetable;

        public ExamViewHolder(View v) {
            super(v);
            _examName =  (TextView) v.findViewById(R.id.examname);
            _date = (TextView)  v.findViewById(R.id.date);
            _btn_result = (Button)  v.findViewById(R.id.result);
            _btn_timetable = (Button)  v.findViewById(R.id.timetable);
        }
    }
}
