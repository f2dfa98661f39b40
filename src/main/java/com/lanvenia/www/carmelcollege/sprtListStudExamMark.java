/*
 * Holds ten public String fields for one student's mark in one exam subject, with no methods; the
 * score is text.
 */
package com.lanvenia.www.carmelcollege;

class sprtListStudExamMark {

    public String Profilepic;
    public String admissionNumber;
    public String gradeid;
    public String phonenumber;
    public String score;
    public String studentid;
    public String studname;
    public String subjectid;
    public String examid;
    public String subjectname;
}
