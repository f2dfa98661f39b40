package com.lanvenia.www.carmelcollege;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class FileExplorerAdapter extends  RecyclerView.Adapter<FileExplorerAdapter.ContactMyStaffAdapterViewHolder>{
    private List<filebasefiles> staffList;

    public FileExplorerAdapter(List<filebasefiles> staffList){
        this.staffList = staffList;
    }

    @Override
    public int getItemCount() {
        return staffList.size();
    }

    @Override
    public ContactMyStaffAdapterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fileexplorer_list_card, viewGroup, false);
        return new ContactMyStaffAdapterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ContactMyStaffAdapterViewHolder contactViewHolder, int i) {
        final filebasefiles stList = staffList.get(i);
        contactViewHolder.__name.setText(stList.FileName);
        contactViewHolder._callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent frontdesk = new Intent(Intent.ACTION_VIEW);
                frontdesk.setData(Uri.parse(stList.FileLocation));
                v.getContext().startActivity(frontdesk);
            }
        });
    }

    public static class ContactMyStaffAdapterViewHolder extends RecyclerView.ViewHolder {

        protected TextView __name;
        protected TextView _phone;
        protected TextView _details;
        protected ImageView _thumbnail;
        protected ImageButton _callButton;



        public ContactMyStaffAdapterViewHolder(View v) {
            super(v);
            __name = (TextView) v.findViewById(R.id._name);
            _callButton = (ImageButton)v.findViewById(R.id.call);
        }
    }

}
