package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the sport wristband (product 1), a device that no machine here has: it plays the band's side
 * of the app's BLE protocol (see shared BLE.md). It takes the phone's writes (characteristic uuid, bytes),
 * reassembles 20-byte packets into blocks, checks their CRC16 and acks them, answers the device-info (0x03)
 * and battery (0x04) requests, keeps what the phone sends (user info, settings, time, alarms, alerts, idle
 * reminder, the pairing code it shows) and pushes the sport (0x05) and sleep (0x06) records it holds once the
 * phone switches pushing on (0x70), one block at a time, each after the phone's ack of the one before.
 * Firmware written on the OTA channel is taken frame by frame and each frame's sum is checked.
 * It emits its notifications (20-byte packets) through a Listener.
 */
public class BandStandIn {

    /** The air: how the band's notifications reach the phone. */
    public interface Listener {
        void notifyPhone(byte[] packet);
    }

    public static final UUID SERVICE = UUID.fromString("0000cc03-0000-1000-8000-00805f9b34fb");
    /** The first write characteristic, which carries the OTA heads. */
    public static final UUID OTA_CHANNEL = UUID.fromString("0000ec00-0000-1000-8000-00805f9b34fb");

    private static final int PRODUCT = 1;
    private static final int CMD_DATA = 2, CMD_REQUEST = 4, CMD_ACK = 5;
    private static final int RECORD = 16, BLOCK_RECORDS = 15;

    private Listener listener;

    // what the band holds and shows
    public byte[] devInfo = devInfo('H', "1", "10", "K1");
    public int batteryState = 1, batteryLevel = 80;
    public final List<byte[]> sportRecords = new ArrayList<byte[]>();
    public final List<byte[]> sleepRecords = new ArrayList<byte[]>();
    /** The pairing code on the band's screen (six digits of a 0x6E type 1), or null. */
    public String shownCode;
    public int pairType;
    public String pairCode;
    public int userId = 10000;
    public byte[] userInfo, settings, time, reminder;
    public final List<int[]> alarms = new ArrayList<int[]>();
    /** The data types of the alerts received, in order (0x6A SMS, 0x6B call, 0x71 mail). */
    public final List<Integer> alerts = new ArrayList<Integer>();
    public boolean pushing;
    /** A data type whose blocks the band answers with ack 2 (a failure), and how often it did. */
    public int refuseType = -1, refused;
    /** Every block received whole, as "type:cmd". */
    public final List<String> received = new ArrayList<String>();
    /** Acks that the phone sent for the band's blocks, as "type:code". */
    public final List<String> acksFromPhone = new ArrayList<String>();

    // reassembly of the phone's block
    private int rxType = -1, rxCmd, rxPackets, rxSize, rxCrc;
    private byte[] rxArgv;
    private byte[] rxData;

    // the band's own blocks, one in flight
    private final LinkedList<byte[][]> outQueue = new LinkedList<byte[][]>();
    private int waitingAckFor = -1;

    // OTA
    public final List<int[]> otaFiles = new ArrayList<int[]>();   // tag, frames, length, crc
    public int otaFramesOk, otaFramesBad;
    public java.io.ByteArrayOutputStream otaBytes = new java.io.ByteArrayOutputStream();
    private byte[] otaFrame;
    private int otaFrameLen, otaFrameGot, otaFrameSum, otaChunksLeft;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The 18-byte device information: catalog 0, subclass 0, number msb, '1', hardware and software versions. */
    public static byte[] devInfo(char numberMsb, String hw, String sw, String name) {
        byte[] b = new byte[18];
        b[2] = (byte) numberMsb;
        b[3] = '1';
        b[4] = (byte) hw.charAt(0);
        b[5] = (byte) (hw.length() > 1 ? hw.charAt(1) : '0');
        b[6] = (byte) sw.charAt(0);
        b[7] = (byte) (sw.length() > 1 ? sw.charAt(1) : '0');
        byte[] n = name.getBytes();
        System.arraycopy(n, 0, b, 8, Math.min(10, n.length));
        return b;
    }

    /** A sport record: start (minutes since 1970 UTC), steps, distance (m), calories, minutes. */
    public static byte[] sportRecord(long startMillis, int steps, int distance, int calories, int minutes) {
        byte[] r = new byte[RECORD];
        le(r, 0, (int) (startMillis / 60000), 4);
        le(r, 4, steps, 4);
        le(r, 8, distance, 4);
        le(r, 12, calories / 100, 2);
        le(r, 14, minutes, 2);
        return r;
    }

    /** A raw sleep record of one 5-minute interval (Wanka_WristSleepRaw's layout). */
    public static byte[] sleepRecord(long startMillis, int steps, int slopes, int noMotion, int xSame, int devStatus) {
        byte[] r = new byte[RECORD];
        le(r, 0, (int) (startMillis / 60000), 4);
        le(r, 4, steps, 2);
        r[8] = (byte) slopes;
        r[10] = (byte) noMotion;
        r[11] = (byte) xSame;
        r[14] = (byte) devStatus;
        return r;
    }

    /** A write from the phone on one of the band's characteristics. */
    public synchronized void write(UUID characteristic, byte[] value) {
        if (OTA_CHANNEL.equals(characteristic) || otaFrame != null) {
            ota(value);
            return;
        }
        if (value.length < 20 || value[0] != PRODUCT) {
            return;
        }
        int cmd = value[1], type = value[2] & 0xff, index = value[3] & 0x0f, total = (value[3] >> 4) & 0x0f;
        if (cmd == CMD_ACK) {
            acksFromPhone.add(type + ":" + value[12]);
            if (type == waitingAckFor) {
                waitingAckFor = -1;
                sendNext();
            }
            return;
        }
        if (index == 0) {
            rxType = type;
            rxCmd = cmd;
            rxPackets = total;
            rxSize = (value[4] & 0xff) * (value[5] & 0xff);
            rxCrc = (value[6] & 0xff) | (value[7] & 0xff) << 8;
            rxArgv = Arrays.copyOfRange(value, 12, 20);
            rxData = new byte[rxPackets * 16];
        } else if (type == rxType && rxData != null && index <= rxPackets) {
            System.arraycopy(value, 4, rxData, (index - 1) * 16, 16);
        } else {
            return;
        }
        if (rxPackets == 0 || index == rxPackets) {
            byte[] payload = Arrays.copyOf(rxData, Math.min(rxSize, rxData.length));
            // the data packets must carry count x size bytes, and their CRC must match
            boolean ok = rxPackets == (rxSize + 15) / 16 && (rxPackets == 0 || crc16(payload) == rxCrc);
            if (ok && type == refuseType) {
                refused++;
                ok = false;
            }
            ack(type, ok ? 0 : 2);
            rxData = null;
            if (ok) {
                received.add(type + ":" + rxCmd);
                handle(rxCmd, type, payload, rxArgv);
            }
        }
    }

    private void handle(int cmd, int type, byte[] p, byte[] argv) {
        if (cmd == CMD_REQUEST) {
            if (type == 0x03) {
                queue(0x03, devInfo, 0, new byte[8]);
            } else if (type == 0x04) {
                queueBattery();
            } else if (type == 0x05 || type == 0x06) {
                queueRecords(type);
            }
            sendNext();
            return;
        }
        switch (type) {
        case 0x66:
            userInfo = p;
            userId = (p[0] & 0xff) | (p[1] & 0xff) << 8 | (p[2] & 0xff) << 16 | (p[3] & 0xff) << 24;
            break;
        case 0x67:
            settings = p;
            break;
        case 0x68:
            time = p;
            break;
        case 0x69:
            alarms.clear();
            for (int i = 0; i + 3 <= p.length; i += 3) {
                alarms.add(new int[]{p[i] & 0xff, p[i + 1], p[i + 2]});
            }
            break;
        case 0x6A:
        case 0x6B:
        case 0x71:
            alerts.add(type);
            break;
        case 0x6C:
            reminder = p;
            break;
        case 0x6E:
            pairType = p[0];
            pairCode = new String(p, 2, p[1]);
            if (pairType == 1) {
                shownCode = pairCode;
            }
            break;
        case 0x70:
            pushing = argv[0] == 1;
            if (pushing) {
                queueBattery();
                queueRecords(0x05);
                queueRecords(0x06);
                sendNext();
            }
            break;
        default:
            break;
        }
    }

    private void queueBattery() {
        queue(0x04, new byte[]{(byte) batteryState, (byte) batteryLevel, 0, 0}, 0, new byte[8]);
    }

    /** The held records of one kind, in blocks of 15; argv[0..1] counts the blocks still to come. */
    private void queueRecords(int type) {
        List<byte[]> records = type == 0x05 ? sportRecords : sleepRecords;
        int blocks = (records.size() + BLOCK_RECORDS - 1) / BLOCK_RECORDS;
        for (int b = 0; b < blocks; b++) {
            int from = b * BLOCK_RECORDS, to = Math.min(records.size(), from + BLOCK_RECORDS);
            byte[] payload = new byte[(to - from) * RECORD];
            for (int i = from; i < to; i++) {
                System.arraycopy(records.get(i), 0, payload, (i - from) * RECORD, RECORD);
            }
            int left = blocks - b - 1;
            queue(type, payload, RECORD, new byte[]{(byte) left, (byte) (left >> 8), 0, 0, 0, 0, 0, 0});
        }
        records.clear();
    }

    private void queue(int type, byte[] payload, int itemSize, byte[] argv) {
        outQueue.add(new byte[][]{{(byte) type, (byte) itemSize}, payload, argv});
    }

    /** Sends the next block of the band's own, once the phone acked the one before. */
    private void sendNext() {
        if (waitingAckFor != -1 || outQueue.isEmpty()) {
            return;
        }
        byte[][] block = outQueue.removeFirst();
        int type = block[0][0] & 0xff;
        byte[] payload = block[1];
        int itemSize = block[0][1] == 0 ? payload.length : block[0][1];
        int packets = (payload.length + 15) / 16;
        byte[] head = packet(CMD_DATA, type, packets, 0);
        head[4] = (byte) (itemSize == 0 ? 0 : payload.length / itemSize);
        head[5] = (byte) itemSize;
        int crc = crc16(payload);
        head[6] = (byte) crc;
        head[7] = (byte) (crc >> 8);
        le(head, 8, userId, 4);
        System.arraycopy(block[2], 0, head, 12, 8);
        waitingAckFor = type;
        emit(head);
        for (int i = 0; i < packets; i++) {
            byte[] data = packet(CMD_DATA, type, packets, i + 1);
            System.arraycopy(payload, i * 16, data, 4, Math.min(16, payload.length - i * 16));
            emit(data);
        }
    }

    private void ack(int type, int code) {
        byte[] ack = packet(CMD_ACK, type, 0, 0);
        ack[12] = (byte) code;
        emit(ack);
    }

    private static byte[] packet(int cmd, int type, int total, int index) {
        byte[] p = new byte[20];
        p[0] = PRODUCT;
        p[1] = (byte) cmd;
        p[2] = (byte) type;
        p[3] = (byte) ((total & 0x0f) << 4 | (index & 0x0f));
        return p;
    }

    private void emit(byte[] packet) {
        if (listener != null) {
            listener.notifyPhone(packet);
        }
    }

    /** OTA: a 20-byte file head (tag 0xFE/0xFD) or frame chunks: [0, len BE16, sum BE16] + data. */
    private void ota(byte[] v) {
        if (otaFrame == null && ((v[0] & 0xff) == 0xFE || (v[0] & 0xff) == 0xFD)) {
            otaFiles.add(new int[]{v[0] & 0xff, v[1] & 0xff, (v[2] & 0xff) << 8 | (v[3] & 0xff), (v[4] & 0xff) << 8 | (v[5] & 0xff)});
            return;
        }
        if (otaFrame == null) {
            otaFrameLen = (v[1] & 0xff) << 8 | (v[2] & 0xff);
            otaFrameSum = (v[3] & 0xff) << 8 | (v[4] & 0xff);
            otaFrame = new byte[otaFrameLen];
            otaFrameGot = 0;
            otaChunksLeft = (5 + otaFrameLen + 19) / 20;
            take(v, 5);
        } else {
            take(v, 0);
        }
        if (--otaChunksLeft == 0) {
            int sum = 0;
            for (byte b : otaFrame) {
                sum += b & 0xff;
            }
            if ((sum & 0xffff) == otaFrameSum) {
                otaFramesOk++;
                otaBytes.write(otaFrame, 0, otaFrame.length);
            } else {
                otaFramesBad++;
            }
            otaFrame = null;
            emit(new byte[]{0, (byte) otaFramesOk});
        }
    }

    private void take(byte[] v, int from) {
        int n = Math.max(0, Math.min(v.length - from, otaFrameLen - otaFrameGot));
        System.arraycopy(v, from, otaFrame, otaFrameGot, n);
        otaFrameGot += n;
    }

    /** CRC16: polynomial 0x8005, init 0, MSB first, no final XOR. */
    public static int crc16(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x8005 : crc << 1;
            }
        }
        return crc & 0xffff;
    }

    private static void le(byte[] b, int at, int value, int n) {
        for (int i = 0; i < n; i++) {
            b[at + i] = (byte) (value >>> (8 * i));
        }
    }
}
