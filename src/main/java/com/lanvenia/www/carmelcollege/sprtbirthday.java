/*
 * Holds five public String fields for one birthday entry.
 */
package com.lanvenia.www.carmelcollege;

class sprtbirthday {

    public String date;
    public String img;
    public String name;
    public String userType;
    public String userId;
}
