/*
 * Holds one tag byte and a value, and converts between that pair and the byte form: tag, one
 * length byte, then the value bytes.
 */
package com.soltaren.impronto.util;

import java.io.ByteArrayOutputStream;

public final class TagValue {
	private final byte tag;
	private final byte[] value;

	public TagValue(int tag, byte[] value) {
		this.tag = (byte)(tag & 0xff);
		this.value = value;
	}

	/**
	 * Reads one tag byte at buf[offset], one length byte, then that many value bytes.
	 */
	public TagValue(byte[] buf, int offset) {
		this.tag = buf[offset];
		// The length byte is read unsigned, so a value holds 0 to 255 bytes; buf must contain
		// offset + 2 + length bytes.
		int valLen = buf[offset+1] & 0xff;
		value = new byte[valLen];
		for (int i = 0, idx= offset+2; i < valLen; i++) {
			value[i] = buf[idx++];
		}
	}

	public TagValue(byte[] buf) {
		this(buf, 0);
	}

	public byte getTag() {
		return tag;
	}

	public byte[] getValue() {
		return value;
	}

	public byte[] toByteArray() {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();

		buf.write(tag);
		buf.write(value.length);
		buf.write(value, 0, value.length);
		return buf.toByteArray();
	}
}
