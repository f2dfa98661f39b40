/*
 * Holds sixteen public String fields for one student and has no methods, so every value, age and
 * birth date included, is kept as text and stays null until set.
 */
package com.lanvenia.www.carmelcollege;

class sprtStudent {

    public String name;
    public String className;
    public String phoneNumber;
    public String profilePic;
    public String division;
    public String address;
    public String admissionNumber;
    public String age;
    public String classId;
    public String email;
    public String fatherName;
    public String motherName;
    public String gender;
    public String userId;
    public String userType;
    public String dob;
}
