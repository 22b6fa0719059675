package com.cymetro.wankasportwristlet.util;

public class PhoneUtils {

    /** An 11-digit mobile number starting with 1. */
    public static boolean isPhoneNumberValid(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /** The middle four digits masked: "13812345678" gives "138****5678". */
    public static String convertToNotClearNumber(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
