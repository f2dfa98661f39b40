/*
 * Binds each image path of one event to a grid cell. Picasso loads the picture by putting the
 * portal host in front of the path. Tapping the picture opens ImageFullscreen and passes the
 * relative path, not the full URL, under the imgurl extra.
 */
package com.lanvenia.www.carmelcollege;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class GalleryDetailsAdapter  extends RecyclerView.Adapter<GalleryDetailsAdapter.GalleryDetailsViewHolder>{

    public GalleryDetailsAdapter(List<sprtGallery> GalleryEventList) {
        this.GalleryEventList = GalleryEventList;

    }
    private List<sprtGallery> GalleryEventList;


    @Override
    public int getItemCount() {
        return GalleryEventList.size();
    }

    @Override
    public GalleryDetailsViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gallery_details_adapter_layout, viewGroup, false);
        return new GalleryDetailsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final GalleryDetailsViewHolder holder, int i) {

        final sprtGallery glList= GalleryEventList.get(i);
        Picasso.with(holder._img.getContext()).load("http://college-portal.example/" + glList.imagename).into(holder._img);

        holder._img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(holder._img.getContext(), ImageFullscreen.class);
                intent.putExtra("imgurl", glList.imagename);
                holder._img.getContext().startActivity(intent);

            }
        });
    }

    public static class GalleryDetailsViewHolder extends RecyclerView.ViewHolder {

        protected ImageView _img;
        public GalleryDetailsViewHolder(View v) {

            super(v);
            _img =  (ImageView) v.findViewById(R.id.img);

        }
    }

}
