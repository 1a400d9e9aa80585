package javax.bluetooth;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <code>DataElement</code> is used to define a service attribute value.
 * All attributes values are strongly typed.
 * <p>
 * A <code>DataElement</code>'s value can be a typed value, an ordered
 * collection of <code>DataElements</code>, or an unordered collection
 * of <code>DataElements</code>.
 *
 * @see ServiceRecord#getAttributeValue(int attrID)
 */
public class DataElement {

    /**
     * Represents a null <code>DataElement</code> type.
     * Value is 0x0
     */
    public static final int NULL = 0x00;

    /**
     * Represents a one-byte unsigned integer
     * <code>DataElement</code> type.
     * Value is 0x08
     */
    public static final int U_INT_1 = 0x08;

    /**
     * Represents a two-byte unsigned integer
     * <code>DataElement</code> type.
     * Value is 0x09
     */
    public static final int U_INT_2 = 0x09;

    /**
     * Represents a four-byte unsigned integer
     * <code>DataElement</code> type.
     * Value is 0x0A
     */
    public static final int U_INT_4 = 0x0A;

    /**
     * Represents an eight-byte unsigned integer
     * <code>DataElement</code> type.
     * Value is 0x0B
     */
    public static final int U_INT_8 = 0x0B;

    /**
     * Represents a sixteen-byte unsigned integer
     * <code>DataElement</code> type.
     * Value is 0x0C
     */
    public static final int U_INT_16 = 0x0C;

    /**
     * Represents a one-byte signed two's complement integer
     * <code>DataElement</code> type.
     * Value is 0x10
     */
    public static final int INT_1 = 0x10;

    /**
     * Represents a two-byte signed two's complement integer
     * <code>DataElement</code> type.
     * Value is 0x11
     */
    public static final int INT_2 = 0x11;

    /**
     * Represents a four-byte signed two's complement integer
     * <code>DataElement</code> type.
     * Value is 0x12
     */
    public static final int INT_4 = 0x12;

    /**
     * Represents an eight-byte signed two's complement integer
     * <code>DataElement</code> type.
     * Value is 0x13
     */
    public static final int INT_8 = 0x13;

    /**
     * Represents a sixteen-byte signed two's complement integer
     * <code>DataElement</code> type.
     * Value is 0x14
     */
    public static final int INT_16 = 0x14;

    /**
     * Represents a URL <code>DataElement</code> type.
     * Value is 0x40
     */
    public static final int URL = 0x40;

    /**
     * Represents a UUID <code>DataElement</code> type.
     * Value is 0x18
     */
    public static final int UUID = 0x18;

    /**
     * Represents a <code>true</code> or <code>false</code>
     * <code>DataElement</code> type.
     * Value is 0x28
     */
    public static final int BOOL = 0x28;

    /**
     * Represents a String <code>DataElement</code> type.
     * Value is 0x20
     */
    public static final int STRING = 0x20;

    /**
     * Represents a data element sequence <code>DataElement</code> type.
     * Value is 0x30
     */
    public static final int DATSEQ = 0x30;

    /**
     * Represents an alternative data element <code>DataElement</code> type.
     * Value is 0x38
     */
    public static final int DATALT = 0x38;

	/** Value. May be Long, byte[], String, UUID, Boolean or Vector */
	private Object value = null;

	/** Datatype */
	private int dataType = 0;

	/**
	 * Constructs a new data element of the given type. The data element will
	 * be the empty sequence. The parameter type must be either
	 * <code>DATSEQ</code>, <code>DATALT</code>, or <code>NULL</code>;
	 * otherwise <code>IllegalArgumentException</code> will be thrown.
	 * <p>
	 * The DataElement constructor is used to create a data element
	 * of type <code>DATSEQ</code> or <code>DATALT</code> or to define Data
	 * Element with <code>NULL</code>.
	 *
	 * @param type must be either <code>DATSEQ</code>,
	 *             <code>DATALT</code>, or <code>NULL</code>
	 * @exception IllegalArgumentException if type is not a valid type
	 * @throws IllegalArgumentException when type is:
	 *          Other than the expected values <code>DATSEQ</code>,
	 *          <code>DATALT</code>, or <code>NULL</code>
	 */
	public DataElement(int type) {
		dataType = type;
		switch (dataType) {
			case NULL :
				// A NULL element stores itself as a non-null marker. getValue still throws
				// ClassCastException for NULL, because NULL is not in its switch.
				value = this;
				break;
			case DATSEQ :
			case DATALT :
				// DATSEQ and DATALT start as an empty Vector. addElement, getSize and the other
				// list methods only work on these two types, and throw ClassCastException on any
				// other type.
				value = new Vector();
				break;
			default :
				throw new IllegalArgumentException("must be NULL, DATALT or DATSEQ");
		}
	}

	/**
	 * Constructs a new data element with a boolean value.
	 *
	 * @param b boolean value for the BOOL <code>DataElement</code>
	 */
	public DataElement(boolean b) {
		dataType = BOOL;
		value = new Boolean(b);
	}

	/**
	 * Constructs a data element of type <code>U_INT_1</code>,
	 * <code>U_INT_2</code>, <code>U_INT_4</code>, <code>INT_1</code>,
	 * <code>INT_2</code>, <code>INT_4</code>, or <code>INT_8</code>.
	 * The parameter <code>type</code> is used to specify the type of data,
	 * and the parameter <code>value</code> specifies the data itself.
	 * If the specified value cannot be accurately represented by the type,
	 * an <code>IllegalArgumentException</code> is thrown.
	 *
	 * @param type the data element type
	 * @param l the value of the data element
	 * @throws IllegalArgumentException if <code>type</code> is not one of
	 *         the types listed above;
	 *         or if <code>value</code> cannot be accurately represented by
	 *         <code>type</code>
	 */
	public DataElement(int type, long l) {
		long lowerRange;
		long higherRange;
		dataType = type;

		// check data ranges according to data type
		switch (dataType) {
			case INT_1 :
				// The int literals sign-extend when widened to long. 0xFFFFFF80 becomes -128 and
				// 0x7F stays 127, so INT_1 accepts -128..127.
				lowerRange = 0xFFFFFF80;
				higherRange = 0x0000007F;
				break;
			case INT_2 :
				lowerRange = 0xFFFF8000;
				higherRange = 0x00007FFF;
				break;
			case INT_4 :
				// 0x80000000 is the int -2147483648, which widens to the same long value, giving
				// the full signed 32-bit range.
				lowerRange = 0x80000000;
				higherRange = 0x7FFFFFFF;
				break;
			case INT_8 :
				lowerRange = 0x8000000000000000L;
				higherRange = 0x7FFFFFFFFFFFFFFFL;
				break;
			case U_INT_1 :
				lowerRange = 0x00000000;
				higherRange = 0x000000FF;
				break;
			case U_INT_2 :
				lowerRange = 0x00000000;
				higherRange = 0x0000FFFF;
				break;
			case U_INT_4 :
				lowerRange = 0x00000000;
				// The L suffix is required here. Without it, 0xFFFFFFFF would be the int -1 and
				// every positive value would fail the range check.
				higherRange = 0xFFFFFFFFL;
				break;

			default :
				throw new IllegalArgumentException("illegal value type: " + dataType);
		}

		// Both bounds are inclusive. For example, U_INT_1 accepts 255 but rejects 256 and -1.
		if ((l < lowerRange) || (l > higherRange)) {
			throw new IllegalArgumentException("value out of range");
		}

		value = new Long(l);
	}

	/**
	 * Constructs a data element of the types <code>U_INT_8</code>,
	 * <code>U_INT_16</code>, <code>INT_16</code>, <code>UUID</code>,
	 * <code>STRING</code>, or <code>URL</code>. The parameter
	 * <code>type</code> is used to specify the type of data, and the parameter
	 * <code>value</code> specifies the data itself.
	 * If the specified value cannot be accurately represented by the type,
	 * an <code>IllegalArgumentException</code> is thrown.
	 * <p>
	 *       Types <code>U_INT_8</code>, <code>U_INT_16</code>, <code>INT_16</code>
	 *       support values of type <code>byte[]</code> of length 8, 16 and 16.
	 *       <code>UUID</code> supports values of type <code>UUID</code>.
	 *       <code>STRING</code> and <code>URL</code> support values of type
	 *       <code>String</code>.
	 *
	 * @param valueType the data element type
	 * @param v the value of the data element
	 *
	 * @throws IllegalArgumentException if the <code>type</code> parameter is not of
	 *   the listed types;
	 *   or if the <code>value</code> parameter cannot be accurately represented
	 *      by <code>type</code>;
	 *   or if the <code>value</code> parameter is <code>null</code>
	 */
	public DataElement(int valueType, Object v) {
		// Only the byte-array types set a length, so -1 skips the length check for STRING, URL and
		// UUID.
		int length = -1;
		dataType = valueType;
		if (v == null) {
			throw new IllegalArgumentException("null value for type: " + dataType);
		}
		try {
			switch (dataType) {
				case STRING :
					value = (String) v;
					break;
				case URL :
					value = (String) v;
					break;
				case U_INT_8 :
					length = 8;
					value = (byte[]) v;
					break;
				case U_INT_16 :
					length = 16;
					value = (byte[]) v;
					break;
				case INT_16 :
					length = 16;
					value = (byte[]) v;
					break;
				case UUID :
					value = (UUID) v;
					break;
				default :
					throw new IllegalArgumentException("illegal value type: " + dataType);
			}
		}catch (ClassCastException ex) {
			throw new IllegalArgumentException("bad value for specified value type: " + dataType);
		}

		// The size must match exactly: U_INT_8 needs 8 bytes, and U_INT_16 and INT_16 need 16. A
		// 7-byte array is rejected even though the value has already been assigned.
		if ((length > 0) && (((byte[]) v).length != length)) {
			throw new IllegalArgumentException("bad byte array length");
		}
	}

	/**
	 * Adds the specified element to the end of this <code>DataElement</code>
	 * sequence or alternative.
	 *
	 * @param elem the data element to add to the vector
	 * @see #DataElement(int)
	 * @throws NullPointerException if <code>elem</code> is <code>null</code>
	 */
	public void addElement(DataElement elem) {
		if (elem == null) {
			throw new NullPointerException();
		}

		((Vector) value).addElement(elem);
	}

	/**
	 * Inserts the specified <code>DataElement</code> object into this
	 * <code>DataElement</code> sequence or alternative at the specified index.
	 *
	 * @param elem the <code>DataElement</code> that is inserted
	 * @param index the position to place the new element
	 * @throws NullPointerException if <code>elem</code> is <code>null</code>
	 * @throws IndexOutOfBoundsException if index is negative or greater
	 *         than the current size
	 */
	public void insertElementAt(DataElement elem, int index) {
		if (elem == null) {
			throw new NullPointerException();
		}

		try {
			((Vector) value).insertElementAt(elem, index);
		} catch (ArrayIndexOutOfBoundsException ex) {
			// Vector reports a bad index as ArrayIndexOutOfBoundsException; it is rethrown as the
			// plain IndexOutOfBoundsException that the contract names.
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 *  Returns the number of data elements in this <code>DataElement</code>.
	 *
	 *  @return the number of elements in this vector-like
	 *  <code>DataElement</code>
	 */
	public int getSize() {
		return ((Vector) value).size();
	}

	/**
	 * Removes the <code>DataElement</code> contained in this
	 * <code>DataElement</code> that corresponds to the specified
	 * <code>DataElement</code> object.
	 *
	 * @param elem the <code>DataElement</code> to remove
	 * @return <code>true</code> if the indicated <code>DataElement</code>
	 *  is contained in the <code>DataElement</code> and was removed
	 *  successfully;  <code>false</code> otherwise.
	 *
	 * @throws NullPointerException if elem is <code>null</code>
	 */
	public boolean removeElement(DataElement elem) {
		if (elem == null) {
			throw new NullPointerException();
		}

		// Vector matches with equals, which DataElement does not override, so only the same
		// instance is removed and an equal-valued copy is not.
		return ((Vector) value).removeElement(elem);
	}

	/**
	 * Retrieves the data value class type of this data element.
	 *
	 * @return the data element type
	 */
	public int getDataType() {
		return dataType;
	}

	/**
	 * Retrieves the value of this data element as a <code>long</code>.
	 * This assumes the value is of type <code>INT_n</code> or <code>U_INT_n</code>
	 * that was constructed from a <code>long</code>.
	 *
	 * @return the long value of the data element
	 * @throws ClassCastException if this data element does not hold a
	 *         <code>long</code> value
	 * @see #getDataType
	 */
	public long getLong() {
		return ((Long) value).longValue();
	}

	/**
	 * Retrieves the value of this data element as a <code>boolean</code>.
	 * <p>
	 * A call to this method can only succeed if the data element is of
	 * type <code>BOOL</code>.
	 * @return the boolean value of the data element
	 * @throws ClassCastException if this data element is not of type
	 *           <code>BOOL</code>
	 * @see #getDataType
	 */
	public boolean getBoolean() {
		return ((Boolean) value).booleanValue();
	}

	/**
	 * Returns the value of this data element as an object.
	 * <p>
	 * For <code>DATSEQ</code> and <code>DATALT</code> an enumeration is
	 * returned, in which each object is a <code>DataElement</code>.
	 * Byte array values are returned as a copy.
	 *
	 * @return  the value of this <code>DataElement</code>
	   <TABLE summary="Primitive type and corresponding java object">
		<TR><TH ALIGN="LEFT">Primitive Type Name</TH> <TH ALIGN="LEFT">Java Object</TH></TR>
		<TR><TD>U_INT_8</TD> <TD>byte[]</TD></TR>
		<TR><TD>U_INT_16</TD> <TD>byte[]</TD></TR>
		<TR><TD>INT_16</TD> <TD>byte[]</TD></TR>
		<TR><TD>UUID</TD> <TD>javax.bluetooth.UUID</TD></TR>
		<TR><TD>URL</TD> <TD>String</TD></TR>
		<TR><TD>STRING</TD> <TD>String</TD></TR>
		<TR><TD>DATSEQ</TD> <TD>java.util.Enumeration</TD></TR>
		<TR><TD>DATALT</TD> <TD>java.util.Enumeration</TD></TR>
	   </TABLE>
	 * @throws ClassCastException if this data element is not of one of the
	 * types listed above
	 */
	public Object getValue() {
		switch (dataType) {
			case U_INT_8 :
			case U_INT_16 :
			case INT_16 :
			case UUID :
			case STRING :
			case DATSEQ :
			case DATALT :
			case URL :
				{
					// Vector.elements returns an enumeration
					if (value instanceof Vector) {
						// The enumeration walks the live Vector, so adding elements while it is in
						// use affects it.
						return ((Vector) value).elements();
					}
					if (value instanceof byte[]) {
						// The array is copied, so changes made by the caller through the returned
						// array never reach this element.
						byte[] copy = (byte[]) value;
						byte[] buf = new byte[copy.length];

						System.arraycopy(copy, 0, buf, 0, buf.length);

						return buf;
					}
					return value;
				}
		}
		// BOOL, NULL and the long-valued integer types end up here; getLong or getBoolean must be
		// used for those types.
		throw new ClassCastException();
	}

    /**
     * Returns a string containing the current DataElement instance.
     * @return a string containg the current DataElement instance.
     */
    public String toString() {
    	// sType stays null for NULL, DATSEQ and DATALT, but those cases below never use it.
    	String sType = null;
    	switch (dataType) {
    		case U_INT_1: sType = "U_INT_1"; break;
    		case U_INT_2: sType = "U_INT_2"; break;
    		case U_INT_4: sType = "U_INT_4"; break;
    		case U_INT_8: sType = "U_INT_8"; break;
    		case U_INT_16: sType = "U_INT_16"; break;
    		case INT_1: sType = "INT_1"; break;
    		case INT_2: sType = "INT_2"; break;
    		case INT_4: sType = "INT_4"; break;
    		case INT_8: sType = "INT_8"; break;
    		case INT_16: sType = "INT_16"; break;
    		case UUID: sType = "UUID"; break;
    		case STRING: sType = "STRING"; break;
    		case BOOL: sType = "BOOL"; break;
    		case URL: sType = "URL"; break;
    	}
		StringBuffer buf = new StringBuffer();
		byte[] copy;
    	switch (dataType) {
    		case NULL: return "NULL";
    		case U_INT_8:
    		case U_INT_16:
    		case INT_16:
				copy = (byte[])value;
				for (int i = 0; i < copy.length; i++) {
					if (i > 0) buf.append(",");
					// Bytes print as signed decimals, so 0xFF appears as -1 and a U_INT_8 of eight
					// 0xFF bytes prints -1 eight times.
					buf.append(copy[i]);
				}
				return sType + "<"+ buf.toString() + ">";
			case DATSEQ:
			case DATALT:
				buf.append(dataType==DATSEQ ? "<DATSEQ> " : "<DATALT> ");
				Enumeration en = (Enumeration) getValue();
				while (en.hasMoreElements()) {
					// Nested sequences print by calling toString on each child recursively.
					buf.append(en.nextElement().toString());
					buf.append(" ");
				}
				buf.append(dataType==DATSEQ ? "</DATSEQ> " : "</DATALT> ");
				return buf.toString();
			default:
				return sType + "<"+ value + ">";
    	}
    }
}
