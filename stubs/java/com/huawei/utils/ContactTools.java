// Stand-in for the Huawei eSDK contact helpers (ContactTools): copy a contact's data, match a contact by number.
package com.huawei.utils;

import com.huawei.common.PersonalContact;

public final class ContactTools {
    private ContactTools() {
    }

    /** Copies the data of source into target (the cached object other holders refer to). */
    public static void updateContact(PersonalContact target, PersonalContact source) {
        if (target == null || source == null) {
            return;
        }
        target.setContactId(source.getContactId());
        target.setName(source.getName());
        target.setNumberOne(source.getNumberOne());
        target.setNumberThree(source.getNumberThree());
        target.setAddress(source.getAddress());
        target.setEmail(source.getEmail());
        target.setDepartmentName(source.getDepartmentName());
        target.setMobilePhone(source.getMobilePhone());
        target.setOfficePhone(source.getOfficePhone());
        target.setDefinition(source.getDefinition());
        target.setNamePinyin(source.getNamePinyin());
        target.setInnerChinaAndPinyin(source.getInnerChinaPinyin());
        target.setTeamId(source.getTeamId());
        target.setPersonalContactUid(source.getPersonalContactUid());
        target.setCallType(source.getCallType());
        target.setEnterprise(source.isEnterprise());
    }

    /** True when one of the contact's numbers matches (StringUtil.matches, suffix rule for long numbers). */
    public static boolean matchPersonByNumber(PersonalContact person, String number) {
        if (person == null) {
            return false;
        }
        String[] numbers = {person.getNumberOne(), person.getNumberThree(), person.getMobilePhone(),
                person.getOfficePhone()};
        for (String n : numbers) {
            if (StringUtil.matches(n, number, false)) {
                return true;
            }
        }
        return false;
    }
}
