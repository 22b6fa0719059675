/*
 * Frames an outgoing packet as one type byte, one size byte and then size bytes of data; for
 * example, type 3, size 2 and data {9, 8} give {3, 2, 9, 8}.
 */
package com.cymetro.wankasportwristlet.entity;

/**发送出去的包的结构，分为是那个类型的包，这个包总共多少字节，以及起内容*/
public class SendEntity {
    byte dataType;
    byte dataSize;
    byte[] data;

    public SendEntity(byte dataType, byte dataSize, byte[] data) {
        this.dataType = dataType;
        this.dataSize = dataSize;
        this.data = data;
    }

    public byte getDataType() {
        return dataType;
    }

    public void setDataType(byte dataType) {
        this.dataType = dataType;
    }

    public byte getDataSize() {
        return dataSize;
    }

    public void setDataSize(byte dataSize) {
        this.dataSize = dataSize;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }


    public byte[] getBytes(){
        byte[] buff = null;
        try {
            // dataSize is a signed byte, so a size above 127 is negative and makes the allocation
            // throw; that case, null data or data shorter than dataSize all end in the catch and a
            // null result.
            buff = new byte[dataSize + 2];
            buff[0] = dataType;
            buff[1] = dataSize;
            System.arraycopy(data, 0, buff, 2, dataSize);
        } catch (Exception e) {
            e.printStackTrace();
            buff = null;
        }
        return buff;
    }
}
