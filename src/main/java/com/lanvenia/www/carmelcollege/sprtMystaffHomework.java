/*
 * Holds seven public String fields for one homework entry, with no methods.
 */
package com.lanvenia.www.carmelcollege;

class sprtMystaffHomework {

    public String gradeId;
    public String gradeName;
    public String homeWork;
    public String homeWorkDate;
    public String homeWorkId;
    public String staffId;
    public String subjectName;
}
