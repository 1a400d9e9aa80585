/*
 * Names the integer codes used for Bluetooth service records and class-of-device values, as
 * interface constants that a class can implement or qualify. Numbers repeat across groups: 0x0003
 * is both RFCOMM and SERVICE_ID, and 0x0100 is L2CAP, PRIMARY_LANGUAGE_BASE and
 * MAJOR_DEVICE_COMPUTER, so an int has meaning only within its group. The service, major and minor
 * groups use separate bit ranges, so one value from each can be ORed into a single number without
 * overlap.
 */
package com.soltaren.impronto.util;

public interface BluetoothConstants {
	
	/**
	 * Protocol identifiers; UUIDs builds L2CAP_UUID and RFCOMM_UUID from these same numbers.
	 */
	public static final int L2CAP = 0x0100;
	public static final int RFCOMM = 0x0003;

	/**
	 * Attribute IDs are the keys used to read and write service record attributes, as
	 * UUIDs.addToProtocolDescriptorList does with PROTOCOL_DESCRIPTOR_LIST.
	 */
	public static final int SERVICE_ID        = 0x0003; //Service ID
	public static final int BROWSE_GROUP_LIST = 0x0005; //Browse groups
	public static final int DOCUMENTATION_URL = 0x000A; //documentation link
	
	public static final int SERVICE_CLASS_ID_LIST    = 0x0001; //service class ids
	public static final int SERVICE_RECORD_STATE     = 0x0002; //state of service record
	public static final int SERVICE_RECORD_HANDLE    = 0x0000; //handle number for the service record
	public static final int PROTOCOL_DESCRIPTOR_LIST = 0x0004; //protocol descriptors
	public static final int LANGUAGE_BASED_ATTRIBUTE_ID_LIST = 0x0006; //attribute ids
	
	public static final int ICON_URL                  = 0x000C; //icon link
	public static final int SERVICE_AVAILABILITY      = 0x0008; //flag indicating service availability
	public static final int CLIENT_EXECUTABLE_URL     = 0x000B; //client application link
	public static final int SERVICE_INFO_TIME_TO_LIVE = 0x0007; //TTL for service info
	public static final int PROFILE_DESCRIPTOR_LIST   = 0x0009; //list of profile descriptors
	
	public static final int VERSION_NUMBER_LIST      = 0x0200; //list of version numbers
	public static final int SERVICE_DATABASE_STATE   = 0x0201; //flag showing the status of the server's service record database
		
	public static final int SERVICE_VERSION     = 0x0300; //service version number
	/**
	 * SERVICE_NAME, SERVICE_DESCRIPTION and PROVIDER_NAME are offsets rather than full IDs: the
	 * attribute ID is a language base plus the offset, e.g. PRIMARY_LANGUAGE_BASE 0x100 +
	 * PROVIDER_NAME 0x0002 gives 0x0102.
	 */
	public static final int SERVICE_NAME        = 0x0000; //attr type for name
	public static final int SERVICE_DESCRIPTION = 0x0001; //attr type for description
	public static final int PROVIDER_NAME       = 0x0002; //attr type for provider name

	public static final int PRIMARY_LANGUAGE_BASE = 0x100;

	/**
	 * Attribute IDs are unsigned 16-bit, so every valid ID lies in 0 to 65535 inclusive.
	 */
	public static final int MIN_ATTRIBUTE_ID = 0x0000;
	public static final int MAX_ATTRIBUTE_ID = 0xFFFF;
		
	/**
	 * Service-class bits of a class-of-device value: each constant is a single bit from bit 13
	 * (0x002000) upward, so several combine with OR, e.g. AUDIO | TELEPHONY = 0x600000;
	 * NO_SERVICE_CLASS sets none.
	 */
	public static final int SERVICE_LIMITED_DISCOVERABLE = 0x002000;
	public static final int SERVICE_POSITIONING          = 0x010000;
	public static final int SERVICE_NETWORKING           = 0x020000;
	public static final int SERVICE_RENDERING            = 0x040000;
	public static final int SERVICE_CAPTURING            = 0x080000;
	public static final int SERVICE_OBJECT_TRANSFER      = 0x100000;
	public static final int SERVICE_AUDIO                = 0x200000;
	public static final int SERVICE_TELEPHONY            = 0x400000;
	public static final int SERVICE_INFORMATION          = 0x800000;
	public static final int NO_SERVICE_CLASS             = 0x000000;
		
	/**
	 * Major classes occupy bits 8 to 12 (steps of 0x0100 up to 0x1F00), between the service bits
	 * and the minor bits, so a full value is service | major | minor, e.g. SERVICE_OBJECT_TRANSFER
	 * | MAJOR_DEVICE_PHONE | PHONE_MINOR_DEVICE_SMART_PHONE = 0x10020C.
	 */
	public static final int MAJOR_DEVICE_MISCELLANEOUS = 0x0000;
	public static final int MAJOR_DEVICE_COMPUTER      = 0x0100;
	public static final int MAJOR_DEVICE_PHONE         = 0x0200;
	public static final int MAJOR_DEVICE_LAN_ACCESS_POINT = 0x0300;
	public static final int MAJOR_DEVICE_AUDIO_VIDEO      = 0x0400;
	public static final int MAJOR_DEVICE_PERIPHERAL       = 0x0500;
	public static final int MAJOR_DEVICE_IMAGING          = 0x0600;
	public static final int MAJOR_DEVICE_UNCLASSIFIED     = 0x1F00;

	/**
	 * Minor codes depend on the major class: computer, phone and audio-video codes are multiples
	 * of 4 in bits 2 to 7, so the same number names different devices under different majors, e.g.
	 * 0x04 is a workstation, a cellular phone or a headset.
	 */
	public static final int COMPUTER_MINOR_DEVICE_UNCLASSIFIED = 0x00;
	public static final int COMPUTER_MINOR_DEVICE_WORKSTATION  = 0x04;
	public static final int COMPUTER_MINOR_DEVICE_SERVER       = 0x08;
	public static final int COMPUTER_MINOR_DEVICE_LAPTOP       = 0x0C;
	public static final int COMPUTER_MINOR_DEVICE_HANDHELD     = 0x10;
	public static final int COMPUTER_MINOR_DEVICE_PALM         = 0x14;
	public static final int COMPUTER_MINOR_DEVICE_WEARABLE     = 0x18;
		
	public static final int PHONE_MINOR_DEVICE_UNCLASSIFIED = 0x00;
	public static final int PHONE_MINOR_DEVICE_CELLULAR     = 0x04;
	public static final int PHONE_MINOR_DEVICE_CORDLESS     = 0x08;
	public static final int PHONE_MINOR_DEVICE_SMART_PHONE  = 0x0C;
	public static final int PHONE_MINOR_DEVICE_MODEM        = 0x10;
	public static final int PHONE_MINOR_DEVICE_ISDN_ACCESS  = 0x14;
	public static final int PHONE_MINOR_DEVICE_SIM_CARD_READER = 0x18;
		
	/**
	 * LAN minor values use only bits 5 to 7, one step of 0x20 per named range, from 0x00 to 0xE0.
	 */
	public static final int LAN_MINOR_DEVICE_FULLY_AVAILABLE = 0x00;
	public static final int LAN_MINOR_DEVICE_1TO17           = 0x20;
	public static final int LAN_MINOR_DEVICE_17TO33          = 0x40;
	public static final int LAN_MINOR_DEVICE_33TO50          = 0x60;
	public static final int LAN_MINOR_DEVICE_50TO67          = 0x80;
	public static final int LAN_MINOR_DEVICE_67TO83          = 0xA0;
	public static final int LAN_MINOR_DEVICE_83TO99          = 0xC0;
	public static final int LAN_MINOR_DEVICE_NO_SERVICE      = 0xE0;
	
	public static final int AUDIO_VIDEO_MINOR_DEVICE_UNCLASSIFIED   = 0x00;
	public static final int AUDIO_VIDEO_MINOR_DEVICE_HEADSET         = 0x04;
	public static final int AUDIO_VIDEO_MINOR_DEVICE_HANDSFREE       = 0x08;
	public static final int AUDIO_VIDEO_MINOR_DEVICE_HEADSET_HANDSFREE = 0x0C;
	public static final int AUDIO_VIDEO_MINOR_DEVICE_MICROPHONE      = 0x10;
	public static final int AUDIO_VIDEO_MINOR_DEVICE_LOUDSPEAKER     = 0x14;
	public static final int AUDIO_VIDEO_MINOR_DEVICE_HEADPHONES      = 0x18;
	public static final int AUDIO_VIDEO_MINOR_DEVICE_PORTABLE_AUDIO  = 0x1C;
	public static final int AUDIO_VIDEO_MINOR_DEVICE_CAR_AUDIO       = 0x20;
	public static final int AUDIO_VIDEO_MINOR_DEVICE_SETTOP_BOX      = 0x24;
	public static final int AUDIO_VIDEO_MINOR_DEVICE_HIFI_AUDIO      = 0x28;
	public static final int AUDIO_VIDEO_MINOR_DEVICE_VCR             = 0x2C;
	public static final int AUDIO_VIDEO_MINOR_DEVICE_VIDEO_CAMERA    = 0x30;
	public static final int AUDIO_VIDEO_MINOR_DEVICE_CAMCORDER       = 0x34;
	public static final int AUDIO_VIDEO_MINOR_DEVICE_VIDEO_MONITOR   = 0x38;
	public static final int AUDIO_VIDEO_MINOR_DEVICE_VIDEO_DISPLAY_LOUDSPEAKER = 0x3C;
	public static final int AUDIO_VIDEO_MINOR_DEVICE_VIDEO_CONFERENCING = 0x40;
	public static final int AUDIO_VIDEO_MINOR_DEVICE_GAMING_TOY         = 0x48;
		
	/**
	 * Peripheral minor values split in two: KEYBOARD and POINTING are bits 6 and 7, with
	 * KEYBOARD_POINTING = 0x40 | 0x80 = 0xC0, and the rest are multiples of 4 in bits 2 to 5, so
	 * one of each can be ORed, e.g. KEYBOARD | REMOTE_CONTROL = 0x4C.
	 */
	public static final int PERIPHERAL_MINOR_DEVICE_KEYBOARD = 0x40;
	public static final int PERIPHERAL_MINOR_DEVICE_POINTING = 0x80;
	public static final int PERIPHERAL_MINOR_DEVICE_KEYBOARD_POINTING = 0xC0;	
	public static final int PERIPHERAL_MINOR_DEVICE_UNCLASSIFIED    = 0x00;
	public static final int PERIPHERAL_MINOR_DEVICE_JOYSTICK        = 0x04;
	public static final int PERIPHERAL_MINOR_DEVICE_GAMEPAD         = 0x08;
	public static final int PERIPHERAL_MINOR_DEVICE_REMOTE_CONTROL  = 0x0C;
	public static final int PERIPHERAL_MINOR_DEVICE_SENSING         = 0x10;

	/**
	 * Imaging minor values are single bits 4 to 7, so they combine, e.g. DISPLAY | PRINTER = 0x90.
	 */
	public static final int IMAGING_MINOR_DEVICE_DISPLAY = 0x10;
	public static final int IMAGING_MINOR_DEVICE_CAMERA  = 0x20;
	public static final int IMAGING_MINOR_DEVICE_SCANNER = 0x40;
	public static final int IMAGING_MINOR_DEVICE_PRINTER = 0x80;

	public static final int NO_MINOR_DEVICE_CLASS        = 0x00;

}
