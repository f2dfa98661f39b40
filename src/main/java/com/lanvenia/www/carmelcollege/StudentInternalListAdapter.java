/*
 * Lists students with a photo, name, admission number, phone and an editable score field, and
 * collects the typed scores. Each keystroke in a row's score field stores the text under that
 * row's student id in an in-memory map. It then rebuilds a JSON array from the whole map and
 * writes it to default SharedPreferences under "internalscore", so the key always holds every
 * score entered through this adapter instance.
 */
package com.lanvenia.www.carmelcollege;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

public class StudentInternalListAdapter extends RecyclerView.Adapter<StudentInternalListAdapter.StudInternalViewHolder> {

    private List<sprtListStudInternal> studinternal;

    private static String nw;
    private static boolean status;
    private String savedMark;
    private String marks;

    /**
     * Maps student id to the latest score text. Each student has one entry, so a later edit
     * overwrites the earlier one instead of adding another.
     */
    private HashMap<Integer, String> hm = new HashMap<Integer, String>();

    private SharedPreferences sharedPreferences;


    public StudentInternalListAdapter(List<sprtListStudInternal> studinternal) {
        this.studinternal = studinternal;

    }

    @Override
    public int getItemCount() {
        return studinternal.size();
    }

    @Override
    public StudentInternalListAdapter.StudInternalViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.mark_adding_list_iteam, viewGroup, false);
        return new StudInternalViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final StudInternalViewHolder holder, int position) {
        final sprtListStudInternal sprt = studinternal.get(position);
        // Appends the stored photo path to a fixed host; Picasso loads the image asynchronously
        // into the recycled image view.
        Picasso.with(holder._imgThumbnail.getContext()).load("http://schoolportal.example/"+sprt.Profilepic).into(holder._imgThumbnail);
        holder._name.setText(sprt.studname);
        holder._details.setText(sprt.admissionNumber);
        holder._phone.setText(sprt.phonenumber);

        // Keeps the student id in a hidden view so the text watcher can read which student the row
        // shows when typing happens.
        holder._hidden_userid.setText(String.valueOf(sprt.studentid));

        // The literal text "null" means no score yet and is shown as an empty field instead of the
        // word.
        if(!sprt.score.equals("null")) {
            holder._score.setText(sprt.score);
        } else {
            holder._score.setText("");
        }

        holder._score.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the id from the hidden view at keystroke time. Integer.valueOf throws
                // NumberFormatException if that text is not numeric. Clearing the field stores an
                // empty string rather than removing the entry.
                hm.put(Integer.valueOf(holder._hidden_userid.getText().toString()), s.toString());
                JSONArray scores = new JSONArray();
                try {
                    for (Integer userid : hm.keySet()) {
                        // For example, the map {12:"18", 15:"20"} becomes
                        // [{"score":"18","userid":"12"},{"score":"20","userid":"15"}]. HashMap
                        // iteration order is unspecified, so the array order can vary.
                        scores.put(new JSONObject().put("score", hm.get(userid)).put("userid", String.valueOf(userid)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Overwrites the previous saved array with the full current set on every change.
                Sharedvarible("internalscore", scores.toString(), holder._score.getContext());
            }

        });
    }

    public void Sharedvarible(String key,String value,Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether the write succeeded; that result is not
        // checked here.
        editor.commit();
    }


    public static class StudInternalViewHolder extends RecyclerView.ViewHolder {

        protected TextView _name;
        protected TextView _details;
        protected TextView _phone;
        protected ImageView _imgThumbnail;
        protected EditText _score;
        protected TextView _hidden_userid;

        public StudInternalViewHolder(View v) {
            super(v);
            _name = (TextView)  v.findViewById(R.id._name);
            _details = (TextView)  v.findViewById(R.id._details);
            _phone = (TextView)  v.findViewById(R.id._phone);
            _imgThumbnail = (ImageView)  v.findViewById(R.id.list_image);
            _score = (EditText)  v.findViewById(R.id.score);
            _hidden_userid = (TextView)  v.findViewById(R.id.hiddenuserid);
        }
    }
}
