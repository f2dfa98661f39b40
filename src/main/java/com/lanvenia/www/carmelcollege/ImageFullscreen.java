/*
 * Shows one image full screen in a zoomable TouchImageView, loaded by Picasso from the portal's
 * base address plus the relative path passed in the "imgurl" extra.
 */
package com.lanvenia.www.carmelcollege;

import android.app.Activity;
import android.os.Bundle;

import com.squareup.picasso.Picasso;

public class ImageFullscreen extends Activity{
    Bundle extras;
     TouchImageView _imgview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_fullscreen);
        extras = getIntent().getExtras();
        _imgview=(TouchImageView)findViewById(R.id.img);
        // The extra must be a path relative to the site root.
        Picasso.with(this).load("http://school-portal.example/"+extras.getString("imgurl")).into(_imgview);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }


}
