/*
 * Holds one file record's fields as public strings, with no behaviour.
 */
package com.lanvenia.www.carmelcollege;

class filebasefiles {

    public String FileId;
    public String UpLoadedDate;
    public String FileName;
    public String FileNameWithExtension;
    public String FileLocation;
    public String ForUserType;
    public String ForClassId;
}
