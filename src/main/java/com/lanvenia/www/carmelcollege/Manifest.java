/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.lanvenia.www.carmelcollege;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.lanvenia.www.carmelcollege.permission.C2D_MESSAGE";
    }
}
