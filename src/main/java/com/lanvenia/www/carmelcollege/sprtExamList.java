/*
 * Holds two Strings; toString returns examname, so text rendering shows it.
 */
package com.lanvenia.www.carmelcollege;

class sprtExamList {

    public String examid;
    public String examname;

    @Override
    public String toString() {
        return examname;
    }
}
