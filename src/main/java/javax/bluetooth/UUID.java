package javax.bluetooth;

/**
 * Holds a 128-bit UUID as four ints, most significant first. Equality, hash code and text form all
 * work from these four values.
 */
public class UUID {

    /**
     * Built with shortUUID false, so the String constructor never reads BASE_UUID, which is still
     * null while this field initialises.
     */
    private final static UUID BASE_UUID = new UUID("0000000000001000800000805F9B34FB", false);

    /**
     * Each UUID is broken into four parts.
     */
    private int[] parts;
    
	/**
	 * Constructs a UUID from a uuid value.
	 * <p>
	 * <code>uuidValue</code> contains an unsigned 16/32-bit value 
	 * to be used in conjunction with the <i>Bluetooth</i> Base UUID
	 * (0x0000000000001000800000805F9B34FB) as defined in the 
	 * <i>Bluetooth</i> specification to create a 128-bit UUID.
	 * 
	 * @param uuidValue contains an unsigned 16/32-bit value
	 * @throws IllegalArgumentException - if uuidValue is not a valid 16/32-bit UUID value.
	 */
    public UUID(long uuidValue) {
		if ((uuidValue < 0) || (uuidValue > 0xffffffffL)) {
			throw new IllegalArgumentException("invalid 16/32 bit UUID value");
		}
		// The 32-bit value replaces the first eight hex digits of the base, so 0x1101 gives
		// 0000110100001000800000805F9B34FB.
		this.parts = new int[] { (int) uuidValue,
								 BASE_UUID.parts[1],
								 BASE_UUID.parts[2], 
								 BASE_UUID.parts[3] };
    }
    
	/**
	 * Constructs a UUID from a string uuidValue.
	 * <p>
	 * See {@link #toString} for a description of the format for the 
	 * String representation of a UUID.
	 * <p>
	 * If the UUID is a short form UUID, it is expanded with the Bluetooth Base UUID.
	 * 
	 * @param uuidValue the UUID in String format
	 * @param shortUUID true if the UUID passed in uuidValue is a short form UUID
	 * @throws IllegalArgumentException - if uuidValue is not a valid UUID value format
	 * @throws NullPointerException - if uuidValue is null
	 */
	public UUID(String uuidValue, boolean shortUUID) {
		if (uuidValue == null) {
			throw new NullPointerException();
		}
		if (uuidValue.length() == 0) {
			throw new IllegalArgumentException("invalid UUID value");
		}
		if (shortUUID && (uuidValue.length() > 8)) {
			throw new IllegalArgumentException(uuidValue + ": invalid short UUID value");			
		}		
		if (!shortUUID && (uuidValue.length() > 32)) {
			throw new IllegalArgumentException(uuidValue + ": invalid long UUID value");			
		}
		StringBuffer sb = new StringBuffer(uuidValue);
		if (shortUUID) {
			// The base string minus its first eight digits leaves 24, so "1101" becomes 28
			// characters and the padding below completes it.
			sb.append(BASE_UUID.toString().substring(8));
		}
		// Pads on the left, so a long form "1" reads as 31 zeros followed by 1.
		while (sb.length() < 32) {
			sb.insert(0, '0');
		}
		// From here the string is exactly 32 characters. Non-hex digits make parseLong throw
		// NumberFormatException, itself an IllegalArgumentException. The int cast keeps the bits,
		// so "80000000" becomes a negative part.
		uuidValue = sb.toString();
		// Long.parseLong accepts a leading minus sign, so any '-' is rejected here
		if (uuidValue.indexOf('-') != -1) {
			throw new NumberFormatException();
		}
		// 32 hex digits do not fit into a long, so the value is parsed
		// in four 8-digit parts.
		parts = new int[] { 
		    (int) Long.parseLong(uuidValue.substring(0, 8), 16), 
			(int) Long.parseLong(uuidValue.substring(8, 16), 16),
		    (int) Long.parseLong(uuidValue.substring(16, 24), 16),
		    (int) Long.parseLong(uuidValue.substring(24, 32), 16)
		};
	}

	/**
	 * Returns the UUID as a string.
	 * The UUID is returned as a 32-character string containing 0 through 9 and A through F.
	 * @return the UUID as a string
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 4; i++) {
			// toHexString reads the int as unsigned and drops leading zeros, so the substring pads
			// them back: "1101" gets "0000" in front.
			String s = Integer.toHexString(this.parts[i]);
			sb.append("00000000".substring(s.length())).append(s);
		}
		return sb.toString().toUpperCase();
	}

	/**
	 * Returns true if the obj parameter is a UUID instance with the same value, otherwise
	 * it returns false.
	 * @param obj the obj is an UUID instance to test for equality
	 * @return true if the obj parameter is a UUID instance with the same value, otherwise
	 * it returns false.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof UUID) {
			return matches((UUID) obj);
		} else {
			return false;
		}
	}

    private boolean matches(UUID other) {
        return other.parts[0] == parts[0]
                && other.parts[1] == parts[1]
                && other.parts[2] == parts[2]
                && other.parts[3] == parts[3];
    }
    
    /**
     * Returns a hashcode value for the UUID.
     * @return a hashcode value for the UUID.
     */
	public int hashCode() {
		// XOR over the same four parts that equals compares keeps equal UUIDs on equal hash codes.
		return parts[0] ^ parts[1] ^ parts[2] ^ parts[3];
	}

}
