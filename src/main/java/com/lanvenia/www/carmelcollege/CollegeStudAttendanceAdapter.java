/*
 * Binds attendance items to list rows: each row shows the subject name, the percentage with a
 * percent sign, and a progress bar set from that same percentage. The list passed in is used
 * directly, so the item count always comes from its current size.
 */
package com.lanvenia.www.carmelcollege;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

public class CollegeStudAttendanceAdapter extends RecyclerView.Adapter<CollegeStudAttendanceAdapter.StudeAttendanceViewHolder> {

    private List<sprtMyClgStudAttendance> atnlist;

    public CollegeStudAttendanceAdapter(List<sprtMyClgStudAttendance> atnlist) {
        this.atnlist = atnlist;
    }

    @Override
    public int getItemCount() {
        return atnlist.size();
    }

    @Override
    public StudeAttendanceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.college_attendance_list_iteam, viewGroup, false);

        return new StudeAttendanceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(StudeAttendanceViewHolder holder, int i) {
        sprtMyClgStudAttendance atn = atnlist.get(i);
        holder._txt_SubjectName.setText(atn.SubjectName);
        holder._txtScore.setText(atn.Percentage + "%");
        // Percentage must be a whole-number string: "85" gives the text "85%" and progress 85,
        // while "85.5" makes parseInt throw NumberFormatException during binding.
        holder._pgbar_score.setProgress(Integer.parseInt(atn.Percentage));
    }


    /**
     * Looks up the three row views once per inflated row, so each bind only sets values.
     */
    public static class StudeAttendanceViewHolder extends RecyclerView.ViewHolder {
        protected TextView _txt_SubjectName;
        protected TextView _txtScore;
        protected ProgressBar _pgbar_score;


        public StudeAttendanceViewHolder(View v) {
            super(v);
            _txt_SubjectName = (TextView) v.findViewById(R.id.subjectName);
            _txtScore = (TextView) v.findViewById(R.id.score_Percentage);
            _pgbar_score = (ProgressBar) v.findViewById(R.id.progress_Mark);
        }
    }
}
