/*
 * Checks the band's packet framing byte by byte. The two CRC16 implementations must agree on a
 * fixed input and on high bytes. A header packet built from a DataHead must serialise to 20 bytes
 * in the expected layout and parse back to the same fields. The total and current index share one
 * byte as two nibbles.
 */
package com.cymetro.wankasportwristlet.bluetooth.trans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cymetro.wankasportwristlet.util.CRC16;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/** The band's 20-byte packet framing and its CRC16, which every band and scale exchange rests on. */
public class PacketFramingTest {

    @Test
    public void crc16IsPolynomial8005MsbFirstFromZero() {
        byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
        // The util CRC16 and the OTA package's CRC16 must both give 0xFEE8 for the nine ASCII
        // digits, so either can check the other's data.
        assertEquals(0xFEE8, CRC16.crc16(check));
        assertEquals(0xFEE8, new com.cymetro.wankasportwristlet.bluetooth.ota.CRC16().crc16(check));
        // bytes above 0x7F arrive sign-extended and must not spoil the result
        byte[] high = {(byte) 0xFF, (byte) 0x80};
        // Only agreement between the two implementations is checked here, for bytes that are
        // negative as Java bytes, not a fixed value.
        assertEquals(CRC16.crc16(high), new com.cymetro.wankasportwristlet.bluetooth.ota.CRC16().crc16(high));
    }

    @Test
    public void headerPacketCarriesCountsCrcAndUserIdLittleEndian() {
        byte[] argv = {3, 1, 0, 0, 0, 0, 0, 0};
        TransPacket.DataHead head = new TransPacket.DataHead((short) 2, (short) 16, (short) 0xFEE8, "10000", argv);
        TransPacket packet = new TransPacket((short) 1, (short) 2, (short) 5, (short) 2, 0, head);
        byte[] wire = packet.packToBytes();
        assertEquals(20, wire.length);
        // Expected prefix: 1, 2 and 5, then 0x20 with total 2 in the high nibble and current 0 in
        // the low one. Next come the bytes 2 and 16, then CRC 0xFEE8 low byte first. User id 10000
        // is 0x2710, stored little-endian over four bytes as 0x10, 0x27, 0, 0. The first two argv
        // bytes end it.
        assertArrayEquals(new byte[]{1, 2, 5, 0x20, 2, 16, (byte) 0xE8, (byte) 0xFE, 0x10, 0x27, 0, 0, 3, 1},
                java.util.Arrays.copyOf(wire, 14));

        TransPacket read = new TransPacket();
        read.unpackFromBytes(wire);
        assertEquals(2, read.totalIndex());
        assertEquals(0, read.currentIndex());
        TransPacket.DataHead readHead = read.getDataHead();
        assertEquals(0xFEE8, readHead.getData_crc16());
        assertEquals("10000", readHead.getUserIdFromArgv());
        // The read-back size is 32, not the 16 passed to the constructor, so unpacking does not
        // simply echo that argument.
        assertEquals(32, readHead.getLeftPayloadSize());
        // The first two argv bytes are read little-endian: 3 low and 1 high give 0x0103.
        assertEquals(0x0103, readHead.getLeftBlockNumFromArgv());
    }

    @Test
    public void indexNibblesWrapAndReadBackUnsigned() {
        TransPacket packet = new TransPacket((short) 1, (short) 2, (short) 5, (short) 15, 17, new byte[20]);
        byte[] wire = packet.packToBytes();
        // Total 15 fills the high nibble, and current 17 keeps only its low four bits (17 & 0xF =
        // 1), giving 0xF1. The getters must read both nibbles unsigned despite the byte being
        // negative.
        assertEquals((byte) 0xF1, wire[3]);
        assertEquals(15, packet.totalIndex());
        assertEquals(1, packet.currentIndex());
    }
}
