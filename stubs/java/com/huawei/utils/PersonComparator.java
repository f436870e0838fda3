// Stand-in for the Huawei eSDK contact id order (PersonComparator): ascending numeric contact id, so the last one is the highest id.
package com.huawei.utils;

import com.huawei.common.PersonalContact;

import java.util.Comparator;

public final class PersonComparator implements Comparator<PersonalContact> {
    private static final PersonComparator INS = new PersonComparator();

    public static PersonComparator getIns() {
        return INS;
    }

    @Override
    public int compare(PersonalContact a, PersonalContact b) {
        String x = a == null ? null : a.getContactId();
        String y = b == null ? null : b.getContactId();
        Long nx = number(x);
        Long ny = number(y);
        if (nx != null && ny != null) {
            return nx.compareTo(ny);
        }
        if (nx != null || ny != null) {
            return nx != null ? 1 : -1; // ids that are not numbers sort first
        }
        return String.valueOf(x).compareTo(String.valueOf(y));
    }

    private static Long number(String id) {
        try {
            return id == null ? null : Long.valueOf(id.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
