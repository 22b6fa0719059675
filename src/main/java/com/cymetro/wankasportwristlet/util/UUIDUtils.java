/*
 * Builds the fixed UUIDs for the wristband and scale services, the fourteen sport read UUIDs and
 * the single write UUID. Each one is parsed from a constant string in the Bluetooth base form,
 * with only the 16-bit value in the first group changing.
 */
package com.cymetro.wankasportwristlet.util;

import java.util.UUID;

public class UUIDUtils {
	/**
	 * Each call parses a new UUID, so callers must compare results with equals rather than ==.
	 */
	public static UUID PedoServiceUUIDForWrist()
	{
		String service  = "0000cc03-0000-1000-8000-00805f9b34fb";
		return UUID.fromString(service);
	}
	/**
	 * 体脂称用
	 * @return cc08
	 */
	public static UUID PedoServiceUUIDForScale()
	{
		// 0xcc08
		String service  = "0000cc08-0000-1000-8000-00805f9b34fb";
		return UUID.fromString(service);
	}
	/**
	 * Builds a new array on every call, ordered so that index i holds 0xeb00 + i; for example,
	 * index 10 is eb0A. UUID.fromString reads hex in either case, so the uppercase A to D parse
	 * the same as lowercase.
	 */
	public static UUID[] PedoSportReadUUIDs()
	{
		// 0xeb00
		String service1 = "0000eb00-0000-1000-8000-00805f9b34fb";
		String service2 = "0000eb01-0000-1000-8000-00805f9b34fb";
		String service3 = "0000eb02-0000-1000-8000-00805f9b34fb";
		String service4 = "0000eb03-0000-1000-8000-00805f9b34fb";
		String service5 = "0000eb04-0000-1000-8000-00805f9b34fb";
		String service6 = "0000eb05-0000-1000-8000-00805f9b34fb";
		String service7 = "0000eb06-0000-1000-8000-00805f9b34fb";
		String service8 = "0000eb07-0000-1000-8000-00805f9b34fb";
		String service9 = "0000eb08-0000-1000-8000-00805f9b34fb";
	    String service10 = "0000eb09-0000-1000-8000-00805f9b34fb";
	    String service11 = "0000eb0A-0000-1000-8000-00805f9b34fb";
	    String service12 = "0000eb0B-0000-1000-8000-00805f9b34fb";
	    String service13 = "0000eb0C-0000-1000-8000-00805f9b34fb";
	    String service14 = "0000eb0D-0000-1000-8000-00805f9b34fb";
		UUID[] UUIDS = {
				UUID.fromString(service1),
				UUID.fromString(service2),
				UUID.fromString(service3),
				UUID.fromString(service4),
				UUID.fromString(service5),
				UUID.fromString(service6),
				UUID.fromString(service7),
				UUID.fromString(service8),
				UUID.fromString(service9),
				UUID.fromString(service10),
				UUID.fromString(service11),
				UUID.fromString(service12),
				UUID.fromString(service13),
				UUID.fromString(service14)
		};
		return UUIDS;
	}
	public static UUID PedoWriteUUID()
	{
		// 0xec00
		String service  = "0000ec00-0000-1000-8000-00805f9b34fb";
		return UUID.fromString(service);
	}
}
