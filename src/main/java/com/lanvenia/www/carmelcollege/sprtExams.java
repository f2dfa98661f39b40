/*
 * Holds three public String fields for one exam, with no methods.
 */
package com.lanvenia.www.carmelcollege;

class sprtExams {

    public String examdate;
    public String examid;
    public String examname;
}
