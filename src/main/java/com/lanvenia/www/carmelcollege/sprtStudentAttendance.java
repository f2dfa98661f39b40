/*
 * Holds five public Strings: a day, month and year with two session marks.
 */
package com.lanvenia.www.carmelcollege;

class sprtStudentAttendance {

    public String afternoon;
    public String morning;
    public String day;
    public String month;
    public String year;
}
