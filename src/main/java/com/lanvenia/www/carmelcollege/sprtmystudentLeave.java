/*
 * Holds fifteen public String fields for one student's leave request and has no methods, so dates,
 * ids and the active flag are all kept as text.
 */
package com.lanvenia.www.carmelcollege;

class sprtmystudentLeave {

    public String StudentId;
    public String admissionnumber;
    public String fromdate;
    public String todate;
    public String isactive;
    public String message;
    public String staffmessage;
    public String phonenumber;
    public String profilepic;
    public String studentname;
    public String applieddate;
    public String Division;
    public String Grade;
    public String LeaveId;
    public String warningColor;
}
