/*
 * Stand-in for the body-fat scale (BLE product 3), a device that no machine here has: the scale's side of
 * the app's packet protocol (20-byte packets, blocks with a CRC16 header, acks), its device information
 * (0x02), the check codes it accepts or refuses (0x68), the time (0x67), its member list and counter N
 * (0x66, 0x03), and its readings (0x04, 32 bytes each, laid out as entity/Dev_Cheng_weight_struct reads them).
 * It matches a weighing against its members' weight ranges as the scale does: one member gives that member's
 * reading, several give one unclaimed reading per candidate, none gives a reading that matched nobody.
 * Plain Java: a test hands its packets over the air (writes from the phone to received(), its own packets
 * through the Radio).
 */
package standin;

import com.cymetro.wankasportwristlet.util.CRC16;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScaleStandIn {

    public static final String SERVICE = "0000cc08-0000-1000-8000-00805f9b34fb";
    public static final String NAME = "SCALE";
    public static final int FLAG_MEMBER = 0, FLAG_UNCLAIMED = 1, FLAG_NO_MATCH = 2;
    private static final int PRODUCT = 3;
    private static final int DATA = 2, REQUEST = 4, ACK = 5;
    private static final int INFO = 0x02, N_COUNTER = 0x03, READINGS = 0x04, MEMBERS = 0x66, TIME = 0x67, CODE = 0x68;

    /** The scale's radio: sends one 20-byte packet to the phone. */
    public interface Radio {
        void send(byte[] packet);
    }

    private final Radio radio;
    /** The family the scale is bound to; 0 = none. */
    public volatile int familyId;
    /** The counter N of the member list it holds. */
    public volatile int n;
    /** Its member list, as the 0x66 block carries it (16 bytes a member). */
    public final List<byte[]> members = new ArrayList<byte[]>();
    /** The weight on its display, x 10: the check code that pairing must give. */
    public volatile int shownCode = 657;
    /** Seconds since 1970 from the last time sync, or 0. */
    public volatile long clock;
    /** The check codes it got, in order: "type class family code -> accepted/refused". */
    public final List<String> checkCodes = new ArrayList<String>();
    private byte[] head;
    private ByteArrayOutputStream body = new ByteArrayOutputStream();
    /** Its blocks waiting to go: one block in flight at a time, the next one after the phone's ack. */
    private final List<byte[][]> outbox = new ArrayList<byte[][]>();
    private boolean inFlight;

    public ScaleStandIn(Radio radio) {
        this.radio = radio;
    }

    /** A packet that the phone wrote to any of the scale's characteristics. */
    public synchronized void received(byte[] p) {
        if (p.length < 20 || p[0] != PRODUCT) {
            return;
        }
        if (p[1] == ACK) {
            inFlight = false;
            next();
            return;
        }
        int total = (p[3] >> 4) & 0x0f;
        int index = p[3] & 0x0f;
        if (index == 0) {
            head = Arrays.copyOfRange(p, 4, 20);
            body.reset();
        } else {
            body.write(p, 4, 16);
        }
        if (head != null && index == total) {
            byte[] payload = Arrays.copyOf(body.toByteArray(), Math.min(body.size(), (head[0] & 0xff) * (head[1] & 0xff)));
            byte[] h = head;
            head = null;
            if (payload.length > 0 && CRC16.crc16(payload) != u16(h, 2)) {
                ack(p[2], 2);
            } else {
                block(p[1], p[2] & 0xff, h, payload);
            }
        }
    }

    private void block(int cmd, int type, byte[] h, byte[] payload) {
        if (cmd == REQUEST && type == INFO) {
            // a new link begins with this request: what was in flight on the old one is gone
            inFlight = false;
            outbox.clear();
            ack(type, 0);
            send(INFO, info(), new byte[8]);
        } else if (cmd == REQUEST && type == MEMBERS) {
            ack(type, 0);
            send(MEMBERS, memberBytes(), le4(n), 16);
        } else if (cmd == DATA && type == CODE) {
            int codeType = payload[0] & 0xff;
            int family = (int) u32(payload, 2);
            int code = u16(payload, 6);
            boolean accepted = codeType == 0
                    || (codeType == 1 && code == shownCode)
                    || (codeType == 2 && familyId != 0 && family == familyId);
            if (accepted && codeType == 1) {
                familyId = family;
            }
            checkCodes.add(codeType + " " + (payload[1] & 0xff) + " " + family + " " + code + " -> " + (accepted ? "accepted" : "refused"));
            ack(type, accepted ? 0 : 1);
            if (accepted && codeType != 0) {
                send(N_COUNTER, le4(n), new byte[8]);
            }
        } else if (cmd == DATA && type == TIME) {
            clock = u32(payload, 0);
            ack(type, 0);
        } else if (cmd == DATA && type == MEMBERS) {
            members.clear();
            for (int i = 0; i + 16 <= payload.length; i += 16) {
                members.add(Arrays.copyOfRange(payload, i, i + 16));
            }
            n = (int) u32(h, 8);
            ack(type, 0);
        } else {
            ack(type, 0);
        }
    }

    /** Someone steps on the scale: the reading goes to the phone for the members whose range holds it. */
    public synchronized void weigh(double kg, boolean barefoot) {
        List<byte[]> matched = new ArrayList<byte[]>();
        for (byte[] m : members) {
            if (u16(m, 6) <= kg * 10 && kg * 10 <= u16(m, 8)) {
                matched.add(m);
            }
        }
        long now = System.currentTimeMillis() / 1000;
        if (matched.isEmpty()) {
            send(READINGS, reading(FLAG_NO_MATCH, 1, 0, now, kg, 0, 0, 0, false), new byte[8], 32);
        }
        for (byte[] m : matched) {
            send(READINGS, reading(matched.size() == 1 ? FLAG_MEMBER : FLAG_UNCLAIMED, m[1] & 0xff, (int) u32(m, 2), now,
                    kg, m[12] & 0xff, m[13] & 0xff, m[14] & 0xff, barefoot), new byte[8], 32);
        }
    }

    /**
     * One 32-byte reading. The body figures come from weight, height, age and sex (BMI, Deurenberg's fat
     * estimate, Mifflin-St Jeor's basal metabolism); without bare feet the scale measures the weight alone (the
     * others 0).
     */
    public static byte[] reading(int flag, int userType, int userId, long secs, double kg, int sex, int age, int heightCm,
            boolean barefoot) {
        double m = heightCm > 0 ? heightCm / 100.0 : 1.7;
        double bmi = kg / (m * m);
        int male = sex == 0 ? 1 : 0;   // as the app sends it: 0 male, 1 female
        double fat = Math.max(5, 1.2 * bmi + 0.23 * Math.max(age, 18) - 10.8 * male - 5.4);
        double water = (100 - fat) * 0.73;
        double muscle = (100 - fat) * 0.52;
        double bone = kg * 0.04;
        double visceral = Math.max(1, bmi - 13);
        double kcal = 10 * kg + 6.25 * m * 100 - 5 * Math.max(age, 18) + (male == 1 ? 5 : -161);
        byte[] b = new byte[32];
        b[0] = (byte) flag;
        b[1] = (byte) userType;
        put(b, 2, le4(userId));
        put(b, 6, le4((int) secs));
        put16(b, 10, (int) Math.round(kg * 10));
        put16(b, 12, barefoot ? (int) Math.round(fat * 10) : 0);
        put16(b, 14, barefoot ? (int) Math.round(water * 10) : 0);
        put16(b, 16, barefoot ? (int) Math.round(bone * 10) : 0);
        put16(b, 18, barefoot ? (int) Math.round(muscle * 10) : 0);
        put16(b, 20, barefoot ? (int) Math.round(visceral * 10) : 0);
        put16(b, 22, barefoot ? (int) Math.round(kcal) : 0);
        put16(b, 24, (int) Math.round(bmi * 10));
        b[26] = (byte) age;
        b[27] = (byte) sex;
        return b;
    }

    /** A member in the list: "type id low-high" (kg). */
    public synchronized List<String> memberList() {
        List<String> list = new ArrayList<String>();
        for (byte[] m : members) {
            list.add((m[1] & 0xff) + " " + u32(m, 2) + " " + u16(m, 6) / 10.0 + "-" + u16(m, 8) / 10.0);
        }
        return list;
    }

    /** Device information: catalog 2 (scale), model "S" "1", hardware and software 1.0, name. */
    private static byte[] info() {
        byte[] b = new byte[18];
        b[0] = 2;
        b[2] = 0x53;
        b[3] = 0x31;
        b[4] = '1';
        b[5] = '0';
        b[6] = '1';
        b[7] = '0';
        put(b, 8, NAME.getBytes());
        return b;
    }

    private byte[] memberBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] m : members) {
            out.write(m, 0, m.length);
        }
        return out.toByteArray();
    }

    private void ack(int type, int code) {
        byte[] p = new byte[20];
        p[0] = PRODUCT;
        p[1] = ACK;
        p[2] = (byte) type;
        p[12] = (byte) code;
        radio.send(p);
    }

    private void send(int type, byte[] payload, byte[] argv) {
        send(type, payload, argv, payload.length);
    }

    /** One block: a header packet (count, size, CRC16, family id, argv), then the payload 16 bytes a packet. */
    private void send(int type, byte[] payload, byte[] argv, int itemSize) {
        int packets = (payload.length + 15) / 16;
        byte[][] block = new byte[packets + 1][];
        byte[] h = new byte[20];
        block[0] = h;
        h[0] = PRODUCT;
        h[1] = DATA;
        h[2] = (byte) type;
        h[3] = (byte) (packets << 4);
        h[4] = (byte) (itemSize == 0 ? 0 : payload.length / itemSize);
        h[5] = (byte) itemSize;
        put16(h, 6, payload.length == 0 ? 0 : CRC16.crc16(payload));
        put(h, 8, le4(familyId));
        put(h, 12, argv);
        for (int i = 0; i < packets; i++) {
            byte[] p = new byte[20];
            p[0] = PRODUCT;
            p[1] = DATA;
            p[2] = (byte) type;
            p[3] = (byte) ((packets << 4) | (i + 1));
            System.arraycopy(payload, i * 16, p, 4, Math.min(16, payload.length - i * 16));
            block[i + 1] = p;
        }
        outbox.add(block);
        next();
    }

    private void next() {
        if (!inFlight && !outbox.isEmpty()) {
            inFlight = true;
            for (byte[] p : outbox.remove(0)) {
                radio.send(p);
            }
        }
    }

    private static byte[] le4(int v) {
        return new byte[] {(byte) v, (byte) (v >>> 8), (byte) (v >>> 16), (byte) (v >>> 24)};
    }

    private static void put(byte[] to, int at, byte[] from) {
        System.arraycopy(from, 0, to, at, from.length);
    }

    private static void put16(byte[] to, int at, int v) {
        to[at] = (byte) v;
        to[at + 1] = (byte) (v >>> 8);
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8;
    }

    private static long u32(byte[] b, int at) {
        return (b[at] & 0xffL) | (b[at + 1] & 0xffL) << 8 | (b[at + 2] & 0xffL) << 16 | (b[at + 3] & 0xffL) << 24;
    }
}
