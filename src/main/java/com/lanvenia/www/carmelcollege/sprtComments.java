/*
 * Holds seven public String fields for one comment and has no methods.
 */
package com.lanvenia.www.carmelcollege;

class sprtComments {

    public String StaffName;
    public String UserType;
    public String StudentId;
    public String StaffId;
    public String CommentId;
    public String CommentDate;
    public String Comment;
}
