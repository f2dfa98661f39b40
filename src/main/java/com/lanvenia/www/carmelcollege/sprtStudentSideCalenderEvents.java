/*
 * Holds a single public String, events, and nothing else.
 */
package com.lanvenia.www.carmelcollege;

class sprtStudentSideCalenderEvents {

    public String events;
}
