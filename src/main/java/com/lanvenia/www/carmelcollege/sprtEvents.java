/*
 * Holds an event's four text fields plus a decoded Bitmap picture.
 */
package com.lanvenia.www.carmelcollege;

import android.graphics.Bitmap;

class sprtEvents {

    public String date;
    public String description;
    public String eventId;
    public String title;
    public Bitmap image;
}
