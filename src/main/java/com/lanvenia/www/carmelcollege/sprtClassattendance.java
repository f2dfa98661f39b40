/*
 * Holds ten public String fields for one class attendance entry and has no methods, so marks and
 * ids are all kept as text.
 */
package com.lanvenia.www.carmelcollege;

class sprtClassattendance {

    public String gradeId;
    public String mark;
    public String status;
    public String studentAdmissionNumber;
    public String studentDivison;
    public String studentGrade;
    public String studentId;
    public String studentName;
    public String studentPhoneNumber;
    public String studentProfilepic;
}
