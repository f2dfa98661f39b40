package com.lanvenia.www.carmelcollege;

public class StaffSideMarkListAdapter {


}
