/*
 * Holds one news item; NewsAdapter shows date and description and passes newsid on.
 */
package com.lanvenia.www.carmelcollege;

class sprtNewsUpdates {

    public String newsid;
    public String description;
    public String date;
}
