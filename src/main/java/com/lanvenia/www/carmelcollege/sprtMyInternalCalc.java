/*
 * Holds eight public String fields for one subject's internal totals, with no methods.
 */
package com.lanvenia.www.carmelcollege;

class sprtMyInternalCalc {

    public String total;
    public String AdNo;
    public String assignment;
    public String attendance;
    public String firstinternal;
    public String secondinternal;
    public String subjectId;
    public String subjectName;
}
