package com.ixroto.kandy.util;

import java.math.BigInteger;
import java.util.UUID;

public class UuidUtils {

	/**
	 * Parse UUID from string.
	 * 
	 * @param id
	 *            can be hex string without '-' or standard UUID string
	 *            representation
	 * @return parsed UUID or <code>null</code> if the provided <b>id</b> is
	 *         <code>null</code>
	 * @throws IllegalArgumentException
	 *             - if string is not valid UUID string representation
	 */
	public static final UUID parseUuid(String id) {

		if (id == null) {
			return null;
		}

		return parseUuidString(id);
	}

	/**
	 * Generates the random UUID
	 * 
	 * @return generated UUID
	 */
	public static final UUID randomUuid() {
		return UUID.randomUUID();
	}

	/**
	 * Parses the {@link UUID} from string.
	 * 
	 * @param uuid
	 *            is hex string without '-' or standard UUID string
	 *            representation
	 * @return parsed UUID
	 * @throws IllegalArgumentException
	 *             is thrown if string is not valid UUID string representation
	 */
	private static UUID parseUuidString(String uuid) {
		// Any dash selects the standard form. Otherwise hex digits 0–15 form the most significant
		// 64 bits and the rest form the least significant. longValue keeps only the low 64 bits,
		// so "ffffffffffffffff" becomes -1. Fewer than 16 characters throws
		// StringIndexOutOfBoundsException, and non-hex text throws NumberFormatException.
		if (uuid.contains("-")) {
			return UUID.fromString(uuid);
		} else {
			return new UUID(new BigInteger(uuid.substring(0, 16), 16).longValue(),
					new BigInteger(uuid.substring(16), 16).longValue());
		}
	}

}
