/*
 * One test exercises the SDK's call-record store. Calling TupContactsManager.getIns fails with
 * UnsatisfiedLinkError at a native class, but by then it has built the shared
 * TupCallRecordsManager, which getIns(null, null) then returns. The records manager is initialised
 * on a per-account path under the app's files directory, and records are inserted, listed,
 * filtered and deleted through it. The changes counter checks that every insert reaches the notify
 * callback. DataManager is uninitialised after the test so this state does not carry over.
 */
package com.evlerex.zhzz.sdk;

import com.evlerex.zhzz.TestSupport;
import com.huawei.common.CallRecordInfo;
import com.huawei.common.CallRecordInfo.RecordType;
import com.huawei.common.PersonalContact;
import com.huawei.manager.DataManager;
import com.huawei.tupcontacts.TupCallRecordsManager;
import com.huawei.tupcontacts.TupContactsManager;
import com.huawei.tupcontacts.TupContactsNotify;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** TupContactsManager's set-up on the SDK stand-ins (up to its native library), then call records through its TupCallRecordsManager. */
@RunWith(RobolectricTestRunner.class)
public class CallRecordsTest {

    @After
    public void closeAccount() {
        DataManager.getIns().uninit();
    }

    /**
     * Every record lasts one minute: its end is 60000 ms after its start and its call time is 60.
     */
    private static CallRecordInfo record(String number, RecordType type, long start) {
        CallRecordInfo r = new CallRecordInfo();
        r.setNumber(number);
        r.setRecordType(type);
        r.setStartTime(start);
        r.setEndTime(start + 60000);
        r.setCallTime(60);
        return r;
    }

    @Test
    public void contactsManagerSetUpThenRecordsStoredListedDeleted() {
        // An array, so the anonymous notify class can increment it.
        final int[] changes = new int[1];
        TupContactsNotify notify = new TupContactsNotify() {
            @Override
            public void onCallRecordsChanged() {
                changes[0]++;
            }

            @Override
            public void onEnterpriseContactsUpdated(List<PersonalContact> contacts) {
            }

            @Override
            public void onLdapSearchResult(int seqNo, List<PersonalContact> contacts, boolean isOver) {
            }
        };
        try {
            TupContactsManager.getIns(TestSupport.app(), notify);
            fail("TEComFunc is native");
        } catch (UnsatisfiedLinkError e) {
            // The error must name the native class, so the set-up is known to have reached that
            // point.
            assertTrue(e.getMessage().contains("TEComFunc"));
        }
        // the set-up made the shared records manager, with its context and notify, before that edge
        TupCallRecordsManager records = TupCallRecordsManager.getIns(null, null);
        // The store lives in a directory named for account "1001" under the app's files directory.
        assertTrue(records.init(new File(TestSupport.app().getFilesDir(), "1001").getPath()));
        CallRecordInfo dialed = record("88001234", RecordType.DIALED, 1000);
        CallRecordInfo missed = record("88005678", RecordType.MISSED, 2000);
        CallRecordInfo received = record("88001234", RecordType.RECEIVED, 3000);
        // Each insert returns 0 on success and calls onCallRecordsChanged once, hence 3 calls
        // after three inserts.
        assertEquals(0, records.insertCallRecord(dialed));
        assertEquals(0, records.insertCallRecord(missed));
        assertEquals(0, records.insertCallRecord(received));
        assertEquals(3, changes[0]);

        List<CallRecordInfo> all = records.getCallRecords();
        assertEquals(3, all.size());
        // Records list newest first by start time: received (3000) at index 0 and dialed (1000) at
        // index 2.
        assertEquals(received.getId(), all.get(0).getId());
        assertEquals(RecordType.RECEIVED, all.get(0).getRecordType());
        assertEquals(dialed.getId(), all.get(2).getId());
        List<CallRecordInfo> found = new ArrayList<>();
        records.getCallRecords(RecordType.MISSED, found);
        assertEquals("88005678", found.get(0).getNumber());
        found.clear();
        records.getCallRecordsByNumber("88001234", found);
        // The dialed and received records share a number, so the lookup by number finds both.
        assertEquals(2, found.size());

        assertEquals(0, records.deleteCallRecordById(missed.getId()));
        // Deleting an id that is already gone returns -1.
        assertEquals(-1, records.deleteCallRecordById(missed.getId()));
        // Deleting by type removes the dialed record, leaving only the received one.
        assertEquals(0, records.delCallRecordByRecordType(RecordType.DIALED));
        all = records.getCallRecords();
        assertEquals(1, all.size());
        assertEquals(received.getId(), all.get(0).getId());
    }
}
