// Stand-in for the Huawei TUP LDAP stack listener (com.company.TupLdapNotify).
package com.company;

public interface TupLdapNotify {
    void onTupLdapCallBack(TupResultValue tupResultValue);
}
