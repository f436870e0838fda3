// Stand-in for the Huawei TUP LDAP stack (com.company.TupLdapManager), which is native: no library is loaded and every call answers with the failure code.
package com.company;

import android.app.Application;

public class TupLdapManager {
    /** What each stack call returns without its native library. */
    public static final int RESULT_NO_NATIVE = -1;

    public TupLdapManager(TupLdapNotify notify, Application app) {
    }

    /** The native library is not part of this build: nothing is loaded. */
    public void loadLib() {
    }

    public void jniInit() {
    }

    public void jniUninit() {
    }

    public int LdapSetLogPara(int enable, int level, int maxSizeKB, String path, int fileCount) {
        return RESULT_NO_NATIVE;
    }

    public int LdapConfigModify(String baseDN, String attrList, int maxSearchNum) {
        return RESULT_NO_NATIVE;
    }

    public int LdapSearch(String filter, int seqNo, String sortAttr, String cookie, int pageSize, int scope) {
        return RESULT_NO_NATIVE;
    }
}
