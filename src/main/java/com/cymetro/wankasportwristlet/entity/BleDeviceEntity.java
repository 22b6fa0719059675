package com.cymetro.wankasportwristlet.entity;

/**
 * A row of the bound-device list: type 1 band, 2 scale, and the bound address ("" when unbound).
 */
public class BleDeviceEntity {

    private int type;
    private String address;

    public BleDeviceEntity(int type, String address) {
        this.type = type;
        this.address = address;
    }

    public int getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
