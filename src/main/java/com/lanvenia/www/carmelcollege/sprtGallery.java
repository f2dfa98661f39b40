/*
 * Holds four public String fields for one gallery picture.
 */
package com.lanvenia.www.carmelcollege;

class sprtGallery {

    public String date;
    public String galleryid;
    public String eventname;
    public String imagename;
}
