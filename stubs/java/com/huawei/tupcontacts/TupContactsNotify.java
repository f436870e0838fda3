// Stand-in for the Huawei TUP contacts listener (TupContactsNotify): all contact events in one.
package com.huawei.tupcontacts;

public interface TupContactsNotify extends TupCallRecordsNotify, TupFtpContactNotify, TupLdapContactNotify {
}
