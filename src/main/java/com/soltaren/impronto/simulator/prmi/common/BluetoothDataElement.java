/*
 * Makes a private copy of any javax.bluetooth.DataElement. The static copy method reads the
 * source's type tag and picks the parent constructor that fits it, so every supported type is
 * rebuilt through the matching DataElement constructor. The constructors are private, so copy is
 * the only way to get an instance.
 */
package com.soltaren.impronto.simulator.prmi.common;

import java.util.Enumeration;

import javax.bluetooth.DataElement;

public final class BluetoothDataElement extends DataElement {

    private BluetoothDataElement(int valueType) {
        super(valueType);
    }

    private BluetoothDataElement(boolean value) {
        super(value);
    }

    private BluetoothDataElement(int valueType, long longValue) {
        super(valueType, longValue);
    }

    private BluetoothDataElement(int valueType, Object value) {
        super(valueType, value);
    }

    /**
     * Throws IllegalArgumentException for a type tag not listed below. For example, a source of
     * type U_INT_2 holding 300 comes back as a new U_INT_2 element holding 300.
     */
    public static BluetoothDataElement copy(DataElement source) {
        int type = source.getDataType();
        switch (type) {
            case DataElement.NULL:
                return new BluetoothDataElement(DataElement.NULL);
            case DataElement.BOOL:
                return new BluetoothDataElement(source.getBoolean());
            case DataElement.DATSEQ:
            case DataElement.DATALT:
                {
                    BluetoothDataElement target = new BluetoothDataElement(type);
                    // getValue yields an Enumeration for sequences and alternatives; the child
                    // elements are added as they are, without passing them through copy.
                    for (Enumeration elements = (Enumeration)source.getValue(); elements.hasMoreElements();) {
                        target.addElement((DataElement)elements.nextElement());
                    }
                    return target;
                }
            case DataElement.U_INT_1:
            case DataElement.U_INT_2:
            case DataElement.U_INT_4:
            case DataElement.INT_1:
            case DataElement.INT_2:
            case DataElement.INT_4:
            case DataElement.INT_8:
                // Each of these types fits in a long, so getLong carries the value across.
                return new BluetoothDataElement(type, source.getLong());
            case DataElement.U_INT_8:
            case DataElement.U_INT_16:
            case DataElement.INT_16:
            case DataElement.UUID:
            case DataElement.STRING:
            case DataElement.URL:
                // These types have no long form, so their object value is passed straight to the
                // parent constructor.
                return new BluetoothDataElement(type, source.getValue());


        }
        throw new IllegalArgumentException("unknown type: " + type);
    }
}
