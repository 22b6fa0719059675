package com.cymetro.wankasportwristlet.entity;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Time sync sent to the band (data type 0x68) and to the scale (data type 0x67), one item of
 * 8 bytes. Built for the moment of construction; MainActivity also sends it when the phone's
 * language changes, so it carries the language the band shows its texts in.
 *
 * <pre>
 * Offset Size Field     Meaning
 *  0     4    utcSecs   seconds since 1970-01-01 00:00 UTC, little-endian (the band's records
 *                       count minutes of the same clock, TimeUtil.byte2C)
 *  4     2    zoneMins  offset of local time from UTC in minutes, DST included, little-endian
 *                       signed (UTC+8 = 480, UTC-5 = -300); local time = utc + zoneMins
 *  6     1    language  0 zh, 1 en, 2 es, 3 de (any other phone language sends 1, en)
 *  7     1    reserved  0
 * </pre>
 */
public class Send_Time_Sync_Struct {

    /** The band's language codes are the indexes of this table. */
    private static final String[] LANGUAGES = {"zh", "en", "es", "de"};
    private static final byte LANGUAGE_EN = 1;

    byte[] utcSecs = new byte[4];
    byte[] zoneMins = new byte[2];
    byte language;
    byte reservedChar;

    public Send_Time_Sync_Struct() {
        long now = System.currentTimeMillis();
        int secs = (int) (now / 1000);
        utcSecs[0] = (byte) (secs & 0xff);
        utcSecs[1] = (byte) ((secs >>> 8) & 0xff);
        utcSecs[2] = (byte) ((secs >>> 16) & 0xff);
        utcSecs[3] = (byte) ((secs >>> 24) & 0xff);

        int mins = TimeZone.getDefault().getOffset(now) / 60000;
        zoneMins[0] = (byte) (mins & 0xff);
        zoneMins[1] = (byte) ((mins >>> 8) & 0xff);

        language = LANGUAGE_EN;
        String lang = Locale.getDefault().getLanguage();
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].equals(lang)) {
                language = (byte) i;
            }
        }
    }

    public byte[] getBytes() {
        byte[] ret = new byte[getItemSize()];
        System.arraycopy(utcSecs, 0, ret, 0, utcSecs.length);
        System.arraycopy(zoneMins, 0, ret, 4, zoneMins.length);
        ret[6] = language;
        ret[7] = reservedChar;
        return ret;
    }

    public static int getItemSize() {
        return 8;
    }
}
