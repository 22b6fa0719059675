/*
 * Builds outgoing frames for the device by wrapping a payload in a SendEntity along with a type
 * byte and a length byte. Frame type 19 is the transfer-control frame and type 20 is the
 * acknowledgement frame, and each carries a 4-byte payload. Two small helpers handle unsigned
 * bytes and leap years.
 */
package com.cymetro.wankasportwristlet.entity;

public class DecodeUtils {
    /**
     * 通讯控制帧, 出错时返回 null
     */
    public static byte[] buildTransferBytes(byte data_type, byte transferDir, byte transferCmd) {
        byte[] bytes;
        try {
            byte[] data = new byte[4];
            data[0] = data_type;
            data[1] = transferDir;
            data[2] = transferCmd;
            // The last payload byte of a control frame is always 0.
            data[3] = 0;
            SendEntity sendEntity = new SendEntity((byte) 19, (byte) data.length, data);
            bytes = sendEntity.getBytes();
        } catch (Exception e) {
            e.printStackTrace();
            bytes = null;
        }
        return bytes;
    }

    /**
     * 通讯应答帧, 应答通讯控制帧(19)时附带请求的数据类型
     */
    public static byte[] buildAckBytes(byte ack_type, byte transferDir, byte req_data_type, byte ackDataType) {
        byte[] data = new byte[4];
        data[0] = ackDataType;
        data[1] = ack_type;
        data[2] = transferDir;
        // Byte 3 carries the requested data type only when acknowledging a type-19 control frame;
        // other acknowledgements send 0. Unlike the other two builders, this one does not catch
        // errors.
        if(ackDataType == 19) {
            data[3] = req_data_type;
        } else {
            data[3] = 0;
        }
        SendEntity sendEntity = new SendEntity((byte) 20, (byte) data.length, data);
        return sendEntity.getBytes();
    }

    /**
     * 返回，总包 sendEntity 报文, 出错时返回 null
     */
    public static byte[] buildDataBytes(byte Data_Type, byte[] data) {
        byte[] bytes;
        try {
            // The length is cast to a byte, so a payload longer than 127 bytes wraps to a negative
            // value; for example, 200 becomes -56.
            SendEntity sendEntity = new SendEntity(Data_Type, (byte) data.length, data);
            bytes = sendEntity.getBytes();
        } catch (Exception e) {
            e.printStackTrace();
            bytes = null;
        }
        return bytes;
    }

    public static int byteToInt(byte by) {
        // Gives the unsigned value of the byte; for example, (byte)-1 gives 255.
        return 0x000000FF & by;
    }

    public static boolean isLeapYear(int y) {
        // A year divisible by 100 is a leap year only if it is also divisible by 400, so 100 gives
        // false and 400 gives true.
        return (y % 4 == 0 && y % 100 != 0) || (y % 400 == 0);
    }
}
