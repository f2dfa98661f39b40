/*
 * Binds a list of staff records to RecyclerView cards, each showing name, phone, address with
 * email, and a remote thumbnail that Picasso loads. Each card gets two listeners at bind time: the
 * call button places or dials a call to the record's number, and tapping the card opens
 * SatffDetailsPage with the record's fields as Intent extras. The adapter keeps the caller's list
 * by reference, so getItemCount and the bound positions always follow that list's current
 * contents.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.List;

public class StaffListAdapter extends RecyclerView.Adapter<StaffListAdapter.StaffListViewHolder>{

    /**
     * Positions passed to onBindViewHolder index directly into this list.
     */
    private List<sprtStaff> staffList;

    public StaffListAdapter(List<sprtStaff> staffList){
        this.staffList = staffList;
    }

    @Override
    public int getItemCount() {
        return staffList.size();
    }

    @Override
    public StaffListAdapter.StaffListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the item view itself; passing the
        // parent still gives the card correct layout params.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.staff_list_card,viewGroup,false);
        return  new StaffListAdapter.StaffListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final StaffListAdapter.StaffListViewHolder holder, int i) {

        // Declared final so the anonymous listeners can capture it. Each bind installs fresh
        // listeners that replace those of the view's previous item, so a recycled card never acts
        // on another record.
        final  sprtStaff stList = staffList.get(i);
        holder.__name.setText(stList.staffname);
        holder._phone.setText(stList.staffphone);
        holder._details.setText(stList.address + " | " +stList.staffEmail);

        // The image name is appended to a fixed base path, and Picasso loads it asynchronously
        // into the thumbnail.
        Picasso.with(holder._thumbnail.getContext()).load("http://college.example/"+stList.imageName)
                .into(holder._thumbnail);

        holder._callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With CALL_PHONE granted, ACTION_CALL starts the call at once; otherwise
                // ACTION_DIAL opens the dialer with the number filled in, which needs no
                // permission. No permission is requested here.
                if(ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.CALL_PHONE)== PackageManager.PERMISSION_GRANTED){

                    // An empty phone string shows a toast instead of starting any activity; the
                    // same check repeats in the no-permission branch.
                    if(stList.staffphone.length()>0){
                        Intent callIntent = new Intent(Intent.ACTION_CALL); callIntent.setData(Uri.parse("tel:"+stList.staffphone));
                        view.getContext().startActivity(callIntent);
                    }else{
                        Toast.makeText(view.getContext(),"No number available",Toast.LENGTH_SHORT).show();
                    }

                }else{
                    if(stList.staffphone.length()>0) {
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:"+stList.staffphone));
                        view.getContext().startActivity(dialIntent);

                    }else{
                        Toast.makeText(view.getContext(),"No number available",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        holder._ListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // These extra keys are the contract with SatffDetailsPage. The image is passed as
                // the full path built the same way as the thumbnail's.
                Intent intent = new Intent(v.getContext(),SatffDetailsPage.class);
                intent.putExtra("image","http://college.example/"+stList.imageName);
                intent.putExtra("name",stList.staffname);
                intent.putExtra("email",stList.staffEmail);
                intent.putExtra("address",stList.address);
                intent.putExtra("dob",stList.dob);
                intent.putExtra("qualification",stList.qualification);
                intent.putExtra("phonenumber",stList.staffphone);
                intent.putExtra("bloodgroup",stList.bolldgroup);
                intent.putExtra("gender",stList.gender);
                v.getContext().startActivity(intent);

            }
        });

    }


    /**
     * Looks up the card's child views once per inflated card, so each bind only sets data and
     * listeners.
     */
    public static class StaffListViewHolder extends RecyclerView.ViewHolder {
        protected TextView __name, _phone,_details;
        protected ImageButton _callButton;
        protected RelativeLayout _ListItem;

        protected ImageView _thumbnail;

        public StaffListViewHolder(View v) {
            super(v);
            __name =  (TextView) v.findViewById(R.id._name);
            _details =  (TextView) v.findViewById(R.id._details);
            _phone = (TextView)  v.findViewById(R.id._phone);
            _callButton = (ImageButton) v.findViewById(R.id.call);
            _thumbnail = (ImageView) v.findViewById(R.id.list_image);
            _ListItem = (RelativeLayout) v.findViewById(R.id._box);
        }
    }
}
