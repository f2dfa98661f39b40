/*
 * Holds three public String fields for one timetable entry.
 */
package com.lanvenia.www.carmelcollege;

class sprtExamTimeTable {

    public String ExamDate;
    public String ExamTime;
    public String SubjectName;
}
