// Stand-in for the Huawei TUP LDAP disaster-recovery service (com.company.TupLdapAdaptInterface), which is native: every call answers with the failure code.
package com.company;

public class TupLdapAdaptInterface {
    public static final int RESULT_NO_NATIVE = -1;

    public int LdapDisasterRecoveryServiceStart(TupLdapAdaptConfig config, int[] cipherSuites) {
        return RESULT_NO_NATIVE;
    }

    public int LdapDisasterRecoveryConfig(TupLdapAdaptConfig config) {
        return RESULT_NO_NATIVE;
    }

    public int LdapDisasterRecoveryServiceStop() {
        return RESULT_NO_NATIVE;
    }

    public int LdapDisasterRecoveryDetect(TupLdapAdaptConfig config) {
        return RESULT_NO_NATIVE;
    }
}
