// Stand-in for the lanvitia airimos Thrift structs: a struct lists its field types and values in field-id order.
package com.lanvitia.airimos.protocol;

public interface ImosStruct {
    /** Field types, field id = index + 1 (String, int, long, boolean). */
    Class<?>[] fieldTypes();

    /** Field values in the order of {@link #fieldTypes()}. */
    Object[] fieldValues();

    /** Takes the values read from the wire, in the order of {@link #fieldTypes()}. */
    void setFieldValues(Object[] values);
}
