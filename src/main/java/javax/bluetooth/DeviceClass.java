package javax.bluetooth;

/**
 * Allows access to the <code>Class of Device</code> information.
 * <p>Class of Device defines the capabilities of the Bluetooth device.
 * It is an immutable 24-bit integer divided into 3 sections:
 * service classes, major device class, minor device class.
 */
public class DeviceClass
{

  private final int serviceClasses;
  private final int majorDeviceClass;
  private final int minorDeviceClass;

  /**
   * Construct a <code>DeviceClass</code> object from the raw Bluetooth
   * device record, splitting it into <code>MajorDeviceClass, MinorDeviceClass,
   * and ServiceClasses</code>
   * @param record the device record
   * @throws IllegalArgumentException If the record has bits set above bit 23.
   *
   */
  public DeviceClass(int record)
  {
    // ~0xFFFFFF is 0xFF000000, so any bit above 23 is rejected, including the sign bit of a
    // negative int.
    if((record & ~0xFFFFFF)!=0)
    {
      // device class has 24 bit, just a sanity check
      throw new IllegalArgumentException("invalid device record");
    }

    // The parts are masked in place, not shifted. Record 0x5A020C gives service 0x5A0000, major
    // 0x000200 and minor 0x00000C. Bits 0 and 1 are dropped.
    serviceClasses = record & 0xFFE000;
    majorDeviceClass = record & 0x001F00;
    minorDeviceClass = record & 0x0000FC;
  }

  /**
   * Returns the <i>major service classes</i> of the device.
   * They are a bit mask (bits 0xFFE000 of the record), so multiple
   * service classes could be returned in one integer.
   * @return the major service classes of the device
   */
  public int getServiceClasses()
  {
    return serviceClasses;
  }

  /**
   * Returns the major device class of the device
   * (bits 0x001F00 of the record).
   * @return the major device class the device belongs to
   */
  public int getMajorDeviceClass()
  {
    return majorDeviceClass;
  }

  /**
   * Returns the minor device class for the device
   * (bits 0x0000FC of the record).
   * @return the minor device class of the device
   */
  public int getMinorDeviceClass()
  {
    return minorDeviceClass;
  }

  /**
   * Return the DeviceClass in a String format.
   * @return The DeviceClass in a String format.
   */
  public String toString()
  {
    StringBuffer result = new StringBuffer();
    result.append("[MinorDeviceClass=0x");
    // Hex output has no leading zeros, so a major class of 0x000200 prints as 0x200.
    result.append(Integer.toHexString(getMinorDeviceClass()));
    result.append(",MajorDeviceClass=0x");
    result.append(Integer.toHexString(getMajorDeviceClass()));
    result.append(",ServiceClass=0x");
    result.append(Integer.toHexString(getServiceClasses()));
    result.append("]");
    return result.toString();
  }
}
