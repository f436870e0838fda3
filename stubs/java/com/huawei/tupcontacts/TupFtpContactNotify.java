// Stand-in for the Huawei TUP contacts enterprise address book listener (TupFtpContactNotify).
package com.huawei.tupcontacts;

import com.huawei.common.PersonalContact;

import java.util.List;

public interface TupFtpContactNotify {
    /** The enterprise address book was replaced by a downloaded one (or cleared). */
    void onEnterpriseContactsUpdated(List<PersonalContact> contacts);
}
