/*
 * Holds five public String fields for one staff contact, with no methods.
 */
package com.lanvenia.www.carmelcollege;

class sprtContactMyStaff {

    public String Image;
    public String email;
    public String phone;
    public String name;
    public String subject;
}
