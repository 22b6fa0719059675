package com.cymetro.wankasportwristlet.entity;

/**
 * A service phone number of the official contact list: a region or place name and its number.
 */
public class TclContactPhone {

    private String name;
    private String phoneNum;

    public TclContactPhone(String name, String phoneNum) {
        this.name = name;
        this.phoneNum = phoneNum;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNum() {
        return phoneNum;
    }
}
