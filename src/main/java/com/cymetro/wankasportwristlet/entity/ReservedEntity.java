/*
 * Pairs a data block header with its payload, held as a list of boxed Byte values.
 */
package com.cymetro.wankasportwristlet.entity;

import java.util.ArrayList;
import java.util.List;

public class ReservedEntity {

    Data_Block_Head_T head;

    List< Byte> pdata = new ArrayList<>();

    public ReservedEntity(Data_Block_Head_T head, List<Byte> pdata) {
        this.head = head;
        // Replaces the default empty list with the caller's list reference, so a null argument
        // leaves pdata null.
        this.pdata = pdata;
    }

    public Data_Block_Head_T getHead() {
        return head;
    }

    public void setHead(Data_Block_Head_T head) {
        this.head = head;
    }

    public List<Byte> getPdata() {
        return pdata;
    }

    public void setPdata(List<Byte> pdata) {
        this.pdata = pdata;
    }
}
