/*
 * Holds seven public String fields for one leave request, with no methods.
 */
package com.lanvenia.www.carmelcollege;

class sprtLeave {

    public String fromdate;
    public String reason;
    public String todate;
    public String staffMessage;
    public String status;
    public String userId;
    public String warningColor;
}
