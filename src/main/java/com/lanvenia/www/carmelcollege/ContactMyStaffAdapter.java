/*
 * Binds staff items to cards that show the name, phone, subject and a thumbnail loaded with
 * Picasso, and gives each card a call button. The button checks the CALL_PHONE permission at tap
 * time. When the permission is granted it places the call with ACTION_CALL; otherwise it opens the
 * dialer with the number filled in. On both paths an empty phone shows a toast instead.
 */
package com.lanvenia.www.carmelcollege;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ContactMyStaffAdapter extends RecyclerView.Adapter<ContactMyStaffAdapter.ContactMyStaffAdapterViewHolder>{

    private List<sprtContactMyStaff> staffList;

    public ContactMyStaffAdapter(List<sprtContactMyStaff> staffList){
        this.staffList = staffList;
    }

    @Override
    public int getItemCount() {
        return staffList.size();
    }


    @Override
    public ContactMyStaffAdapterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.staff_list_card, viewGroup, false);

        return new ContactMyStaffAdapterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ContactMyStaffAdapterViewHolder holder, int i) {
        // Declared final so the call listener reads this row's phone at tap time.
        final sprtContactMyStaff stList = staffList.get(i);
        holder.__name.setText(stList.name);
        holder._phone.setText(stList.phone);
        // The details line shows the subject field.
        holder._details.setText(stList.subject);
        Picasso.with(holder._thumbnail.getContext()).load("http://campus-portal.example/" + stList.Image).into(holder._thumbnail);

        holder._callButton.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission is checked on each tap rather than at bind time, so granting or
                // revoking it while the list is open takes effect on the next tap.
                int permissionCheck = ContextCompat.checkSelfPermission(v.getContext(), Manifest.permission.CALL_PHONE);

                // without the call permission, fall back to opening the dialer
                if(permissionCheck != PackageManager.PERMISSION_GRANTED){
                    // Only an empty string gives the toast; any other value is passed unchanged,
                    // so a phone of "0123" gives the URI tel:0123.
                    if (stList.phone.length() > 0) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + stList.phone));
                        v.getContext().startActivity(callIntent);
                    } else {
                        Toast.makeText(v.getContext(), "No number available", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    if (stList.phone.length() > 0) {
                        // ACTION_CALL places the call at once and is used only on this branch,
                        // where CALL_PHONE has been granted.
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + stList.phone));
                        v.getContext().startActivity(callIntent);
                    } else {
                        Toast.makeText(v.getContext(), "No number available", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    /**
     * Finds the five row views once per inflated card.
     */
    public static class ContactMyStaffAdapterViewHolder extends RecyclerView.ViewHolder {
        protected TextView __name;
        protected TextView _details;
        protected TextView _phone;
        protected ImageButton _callButton;
        protected ImageView _thumbnail;

        public ContactMyStaffAdapterViewHolder(View v) {
            super(v);
            __name = (TextView) v.findViewById(R.id._name);
            _details = (TextView) v.findViewById(R.id._details);
            _phone = (TextView) v.findViewById(R.id._phone);
            _callButton = (ImageButton) v.findViewById(R.id.call);
            _thumbnail = (ImageView) v.findViewById(R.id.list_image);
        }
    }
}
