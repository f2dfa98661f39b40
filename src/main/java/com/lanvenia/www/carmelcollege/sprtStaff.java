/*
 * Holds ten public String fields for one staff member, with no methods, so the birth date too is
 * kept as text.
 */
package com.lanvenia.www.carmelcollege;

class sprtStaff {

    public String imageName;
    public String staffEmail;
    public String staffname;
    public String address;
    public String staffphone;
    public String staffid;
    public String bolldgroup;
    public String dob;
    public String qualification;
    public String gender;
}
