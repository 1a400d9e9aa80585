/*
 * Supplies fixed Bluetooth protocol and service UUIDs and makes new ones, either from a name's
 * hash code or time-based from the clock, a rolling clock sequence and the local Bluetooth
 * address. generateUUID keeps its clock, counter and byte buffer in static fields and is
 * synchronized so calls do not interleave on them; addToProtocolDescriptorList edits a service
 * record's protocol list and stores it back.
 */
package com.soltaren.impronto.util;

import java.util.Random;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/**
 * Bluetooth UUID utilities.
 *
 */
public final class UUIDs {

	public static final UUID SDP_UUID       = new UUID(0x0001L);
	public static final UUID RFCOMM_UUID    = new UUID(0x0003L);
	public static final UUID TCSBIN_UUID    = new UUID(0x0005L);
	public static final UUID L2CAP_UUID     = new UUID(0x0100L);
	public static final UUID IP_UUID        = new UUID(0x0009L);
	public static final UUID UDP_UUID       = new UUID(0x0002L);
	public static final UUID TCP_UUID       = new UUID(0x0004L);
	public static final UUID TCSAT_UUID     = new UUID(0x0006L);
	public static final UUID OBEX_UUID      = new UUID(0x0008L);
	public static final UUID FTP_UUID       = new UUID(0x000AL);
	public static final UUID HTTP_UUID      = new UUID(0x000CL);
	public static final UUID WSP_UUID       = new UUID(0x000EL);
	public static final UUID STRL2CAP_UUID  = new UUID(0x8000L);

	public static final UUID PUBLIC_BROWSE_GROUP = new UUID(  0x1002L);
	public static final UUID SERIAL_PORT_UUID    = new UUID(  0x1101L); //compat serial port.
	public static final UUID OBEX_OBJECT_PUSH    = new UUID(0x1105L);
	public static final UUID OBEX_FILE_TRANSFER  = new UUID(0x1106L);

	public static final UUID BASEVALUE_UUID = new UUID("0000000000001000800000805F9B34FB", false);

	private UUIDs() {}

	public static void addToProtocolDescriptorList(ServiceRecord serviceRecord, UUID protocol) {
		// append the protocol to the record's protocol descriptor list
		DataElement protocolDescriptorList = serviceRecord.getAttributeValue(BluetoothConstants.PROTOCOL_DESCRIPTOR_LIST);
		// Wraps the UUID alone in its own sequence and appends it; the record must already hold
		// this attribute, since getAttributeValue returns null otherwise.
		DataElement dataElement = new DataElement(DataElement.DATSEQ);
		DataElement dataElementLevel1 = new DataElement(DataElement.UUID, protocol);
		dataElement.addElement(dataElementLevel1);
		protocolDescriptorList.addElement(dataElement);
		serviceRecord.setAttributeValue(BluetoothConstants.PROTOCOL_DESCRIPTOR_LIST, protocolDescriptorList);
	}

	public static UUID generateUUID(String serviceName) {
		return generateUUID32(serviceName);
	}

	public static UUID generateUUID32(String serviceName) {
		// The same name always gives the same UUID, and names whose hash codes match collide;
		// generateUUID16 keeps only 16 bits, e.g. 0x12345678 gives 0x5678.
		return new UUID(serviceName.hashCode() & 0xFFFFFFFFL);
	}

	public static UUID generateUUID16(String serviceName) {
		return new UUID(serviceName.hashCode() & 0xFFFFL);
	}

	public static synchronized UUID generateUUID() {
		// Within one tick a counter of 1 to 9999 is added to the time; once it is spent the loop
		// waits for the clock to move, and a clock that goes backwards picks a new clock sequence.
		long currentTime = currentTimestamp();
		while (true) {
			if (currentTime == lastTimestamp) { // still same tick
				if (sameTickCounter != maxSameTickCount) {
					sameTickCounter++;
					break;
				}
			} else { // new tick
				if (currentTime < lastTimestamp) {
					sameTickCounter = 0;
					clockSeq = nextClockSeq(clockSeq);
				} else {
					sameTickCounter = 0;
				}
				break;
			}
			// if we get this far, we've filled our quota of ids at this tick
			// so try again.
			currentTime = currentTimestamp();
		}
		lastTimestamp = currentTime;
		if (sameTickCounter != 0) {
			currentTime += (long)sameTickCounter;
		}
		// Keeps the low 60 bits and sets the top nibble to 1; bytes 15 down to 8 then hold it,
		// lowest byte last.
		currentTime = (currentTime & 0x0FFFFFFFFFFFFFFFL) | 0x1000000000000000L;
		for (int i=0; i<8; i++) uuidBytes[15-i] = (byte)((currentTime>>(i*8)) & 0xFF);
		// Bytes 6 and 7 carry the 14-bit clock sequence, low byte in byte 6, with the top two bits
		// of byte 7 forced to 10.
		uuidBytes[7] = (byte)((clockSeq >> 8) & 0x3F | 0x80);
		uuidBytes[6] = (byte)(clockSeq & 0xFF);
		StringBuffer buffer = new StringBuffer();
		if (localAddress == null) {
			try {
				// The address is cached after the first success; a failure leaves it null, so the
				// next call tries again.
				localAddress = LocalDevice.getLocalDevice().getBluetoothAddress();
			} catch (BluetoothStateException e) {
				throw new RuntimeException(e.toString());
			}
		}
		// The 12 hex digits of the address plus 20 from bytes 6 to 15 give the 32 digits of a full
		// UUID; bytes 0 to 5 are never used.
		buffer.append(localAddress);
		for (int i=6; i<uuidBytes.length; i++) {
			int aByte = uuidBytes[i] & 0xFF;
			if (aByte <= 0x0F) {
				buffer.append("0");
			}
			buffer.append(Integer.toHexString(aByte));
		}
		return new UUID(buffer.toString(), false);
	}

	private static final int nextClockSeq(int clockSeq) {
		// Wraps within 14 bits: 5 becomes 6, and 16383 becomes 0.
		if (clockSeq++ >= clockSeqMask) clockSeq = 0;
		return clockSeq;
	}

	private static final long currentTimestamp() {
		// Each millisecond spans 10000 ticks, which leaves room for sameTickCounter up to 9999.
		return (System.currentTimeMillis()+12219292800000L)*10000L;
	}

	private static int maxSameTickCount = 9999;                 // 10^4 - 1
	private static int clockSeqMask = ((1 << 14) - 1); // 14 bits
	private static int clockSeq = new Random().nextInt() & clockSeqMask;
	private static long lastTimestamp = 0;
	private static int sameTickCounter;
	private static byte uuidBytes[] = new byte[16];
	private static String localAddress;

}
