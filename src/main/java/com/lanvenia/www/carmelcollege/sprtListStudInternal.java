/*
 * Holds nine public fields for one internal mark; only studentid is an int, which defaults to 0.
 */
package com.lanvenia.www.carmelcollege;

class sprtListStudInternal {

    public String Profilepic;
    public String admissionNumber;
    public String gradeid;
    public String internaltype;
    public String phonenumber;
    public String score;
    public int studentid;
    public String studname;
    public String subjectid;
}
