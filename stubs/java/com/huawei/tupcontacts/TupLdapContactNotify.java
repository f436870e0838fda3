// Stand-in for the Huawei TUP contacts LDAP search listener (TupLdapContactNotify).
package com.huawei.tupcontacts;

import com.huawei.common.PersonalContact;

import java.util.List;

public interface TupLdapContactNotify {
    void onLdapSearchResult(int seqNo, List<PersonalContact> contacts, boolean isOver);
}
