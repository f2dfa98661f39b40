/*
 * Holds two public Strings: a subject name and its percentage.
 */
package com.lanvenia.www.carmelcollege;

class sprtMyClgStudAttendance {

    public String Percentage;
    public String SubjectName;
}
