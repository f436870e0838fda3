// Stand-in for the Huawei TUP contacts call record listener (TupCallRecordsNotify).
package com.huawei.tupcontacts;

public interface TupCallRecordsNotify {
    /** A call record was added, changed or deleted. */
    void onCallRecordsChanged();
}
