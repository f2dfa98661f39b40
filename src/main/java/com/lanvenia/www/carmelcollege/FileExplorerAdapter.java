/*
 * Binds filebasefiles entries to file cards in a RecyclerView. Each card shows the FileName, and
 * its button fires an ACTION_VIEW intent on the FileLocation URI so another app can open the file.
 */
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

public class FileExplorerAdapter extends  RecyclerView.Adapter<FileExplorerAdapter.FileExplorerViewHolder>{
    /**
     * Holds the caller's list itself, as assigned in the constructor, so getItemCount follows any
     * later changes to that list.
     */
    private List<filebasefiles> fileList;

    public FileExplorerAdapter(List<filebasefiles> fileList){
        this.fileList = fileList;
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    @Override
    public FileExplorerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fileexplorer_list_card, viewGroup, false);
        return new FileExplorerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FileExplorerViewHolder holder, int i) {
        // Final so the click listener can capture it; the listener is set again on every bind, so
        // a recycled card always opens its current row's file.
        final filebasefiles file = fileList.get(i);
        holder.__name.setText(file.FileName);
        holder._callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Uri.parse does not check the string; if no installed app handles the intent,
                // startActivity throws ActivityNotFoundException.
                intent.setData(Uri.parse(file.FileLocation));
                v.getContext().startActivity(intent);
            }
        });
    }

    public static class FileExplorerViewHolder extends RecyclerView.ViewHolder {

        protected TextView __name;
        protected TextView _phone;
        protected TextView _details;
        protected ImageView _thumbnail;
        protected ImageButton _callButton;



        /**
         * Looks up only the name text and the button; the other view fields keep their null
         * default.
         */
        public FileExplorerViewHolder(View v) {
            super(v);
            __name = (TextView) v.findViewById(R.id._name);
            _callButton = (ImageButton)v.findViewById(R.id.call);
        }
    }

}
