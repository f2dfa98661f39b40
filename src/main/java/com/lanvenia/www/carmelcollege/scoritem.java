/*
 * Pairs a score with a user id, both as public strings.
 */
package com.lanvenia.www.carmelcollege;

class scoritem {

    public String score;
    public String userid;
}
