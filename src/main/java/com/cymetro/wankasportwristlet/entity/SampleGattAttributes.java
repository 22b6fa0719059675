package com.cymetro.wankasportwristlet.entity;

import com.cymetro.wankasportwristlet.util.UUIDUtils;

import java.util.HashMap;
import java.util.UUID;

/**
 * Maps the device's readable characteristic UUIDs (upper case) to display names.
 */
public class SampleGattAttributes {
    /**
     * Filled once, when the class loads, from the UUID list that UUIDUtils supplies; every key
     * maps to the same label.
     */
    private static HashMap<String, String> attributes = new HashMap<>();

    static {
        UUID[] UUIDS = UUIDUtils.PedoSportReadUUIDs();
        for (UUID u : UUIDS) {
            attributes.put(u.toString().toUpperCase(), "Read Characteristics");
        }
    }

    public static String lookup(String uuid, String defaultName) {
        // The lookup is an exact string match, so a lower-case UUID string misses and returns
        // defaultName.
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
