/*
 * Holds seven public String fields for one remark, with no methods.
 */
package com.lanvenia.www.carmelcollege;

class sprtRemark {

    public String message;
    public String remarkid;
    public String senderid;
    public String senderimage;
    public String usertype;
    public String sendername;
    public String studentid;
}
