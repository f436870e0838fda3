// Stand-in for the Huawei eSDK contact list order (ContactComparator): by name pinyin, then name, ignoring case.
package com.huawei.utils;

import com.huawei.common.PersonalContact;

import java.util.Comparator;

public final class ContactComparator implements Comparator<PersonalContact> {
    private static final ContactComparator INS = new ContactComparator();

    public static ContactComparator getIns() {
        return INS;
    }

    @Override
    public int compare(PersonalContact a, PersonalContact b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        int r = String.CASE_INSENSITIVE_ORDER.compare(key(a), key(b));
        return r != 0 ? r : String.CASE_INSENSITIVE_ORDER.compare(text(a.getName()), text(b.getName()));
    }

    private static String key(PersonalContact p) {
        return StringUtil.isStringEmpty(p.getNamePinyin()) ? text(p.getName()) : p.getNamePinyin();
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
