/*
 * Binds remark rows to chat bubble views, loading each sender's picture with Picasso. The bubble
 * background depends on how the sender's type relates to the viewer's own type. The viewer's type
 * is read from shared preferences once per view holder, while the sender's type comes from each
 * remark.
 */
package com.lanvenia.www.carmelcollege;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class RemarkAdapter extends RecyclerView.Adapter<RemarkAdapter.RemarkViewHolder> {
    /**
     * Held by reference; Remark builds a new adapter for each load instead of changing this list.
     */
    private  List<sprtRemark> RemarkList;

    public RemarkAdapter(List<sprtRemark> Remarkarray) {
        this.RemarkList = Remarkarray;
    }
    @Override
    public int getItemCount() {
        return RemarkList.size();
    }

    @Override
    public RemarkViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.chatbubble, viewGroup, false);
        return new RemarkViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RemarkViewHolder holder, int position) {
        sprtRemark RmList = RemarkList.get(position);
        // The sender image path is relative and is prefixed with the site host before loading.
        Picasso.with(holder._img.getContext())
                .load("http://school-portal.example/" + RmList.senderimage)
                .into(holder._img);

        holder._message.setText(RmList.message);
        holder._sender.setText(RmList.sendername);
        // A sender with the viewer's own type gets corner1. For a student or staff viewer, the
        // other of those two types gets corner2 and any other type gets corner3; for a management
        // viewer, students get corner2 and everyone else gets corner3. For example, a staff viewer
        // sees a "student" remark on corner2 and a "management" remark on corner3. A viewer type
        // outside the three cases sets no background, so a recycled view keeps its earlier one.
        switch (holder.userType){
            case "student":
                if(RmList.usertype.equals("student")){
                    holder._sendlyt.setBackgroundResource(R.drawable.chat_roundedcorner1);
                }else if(RmList.usertype.equals("staff")){
                    holder._sendlyt.setBackgroundResource(R.drawable.chat_roundedcorner2);
                }else{
                    holder._sendlyt.setBackgroundResource(R.drawable.chat_roundedcorner3);
                }
                break;
            case "staff":
                if(RmList.usertype.equals("staff")){
                    holder._sendlyt.setBackgroundResource(R.drawable.chat_roundedcorner1);
                }else if(RmList.usertype.equals("student")){
                    holder._sendlyt.setBackgroundResource(R.drawable.chat_roundedcorner2);
                }else{
                    holder._sendlyt.setBackgroundResource(R.drawable.chat_roundedcorner3);
                }
                break;
            case "management":
                if(RmList.usertype.equals("management")){
                    holder._sendlyt.setBackgroundResource(R.drawable.chat_roundedcorner1);
                }else if(RmList.usertype.equals("student")){
                    holder._sendlyt.setBackgroundResource(R.drawable.chat_roundedcorner2);
                }else{
                    holder._sendlyt.setBackgroundResource(R.drawable.chat_roundedcorner3);
                }
                break;
        }
    }

    public static class RemarkViewHolder extends RecyclerView.ViewHolder {
        protected TextView _message;
        protected TextView _sender;
        protected RelativeLayout _sendlyt;
        protected ImageView _img;
        protected final String userType;
        public RemarkViewHolder(View v) {
            super(v);

            _sendlyt  = (RelativeLayout) v.findViewById(R.id.senderlyt);
            _sender   = (TextView) v.findViewById(R.id.sender);
            _message  = (TextView) v.findViewById(R.id.message);
            _img      = (ImageView) v.findViewById(R.id.list_image);
            final SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(v.getContext());
            // Empty when no type is stored, and the empty value matches no case in
            // onBindViewHolder.
            userType  = prf.getString("usertype", "");
        }
    }
}
