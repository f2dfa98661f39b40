/*
 * Holds two public String fields for one subject's score.
 */
package com.lanvenia.www.carmelcollege;

class sprtExamResult {

    public String Score;
    public String SubjectName;
}
