/*
 * Holds six public Strings; toString returns displayIteam, so text rendering shows it.
 */
package com.lanvenia.www.carmelcollege;

class sprtMyclass {

    public String subjectId;
    public String gadeId;
    public String displayIteam;
    public String grade;
    public String subjectName;
    public String division;

    @Override
    public String toString() {
        return displayIteam;
    }
}
