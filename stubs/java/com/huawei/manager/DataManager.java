// Stand-in for the Huawei eSDK data manager (DataManager): local and enterprise contacts through ContactLogic/EnterpriseContactLogic, call records in DbVindicate's callrecord table.
package com.huawei.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.common.CallRecordInfo;
import com.huawei.common.CallRecordInfo.RecordType;
import com.huawei.common.LogSDK;
import com.huawei.common.PersonalContact;
import com.huawei.contacts.ContactLogic;
import com.huawei.contacts.EnterpriseContactLogic;
import com.huawei.dao.DbVindicate;
import com.huawei.tupcontacts.TupCallRecordsNotify;
import com.huawei.tupcontacts.TupFtpContactNotify;
import com.huawei.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DataManager {
    private static final DataManager INS = new DataManager();
    private static final String TABLE = "callrecord";

    private final DbVindicate dbVindicate = new DbVindicate();
    private final List<TupCallRecordsNotify> recordListeners = new CopyOnWriteArrayList<TupCallRecordsNotify>();
    private final List<TupFtpContactNotify> enterpriseListeners = new CopyOnWriteArrayList<TupFtpContactNotify>();
    private String account;
    private ContactLogic contactLogic;
    private EnterpriseContactLogic enterpriseLogic;

    public static DataManager getIns() {
        return INS;
    }

    /** Opens the database named after the last part of dbPath (once per name) and loads the contacts. */
    public synchronized boolean init(Context context, String dbPath) {
        if (context == null || StringUtil.isStringEmpty(dbPath)) {
            return false;
        }
        String name = new File(dbPath).getName();
        if (name.equals(account) && dbVindicate.getDb() != null) {
            return true;
        }
        if (!dbVindicate.openDatabase(context, name)) {
            return false;
        }
        account = name;
        contactLogic = new ContactLogic(dbVindicate);
        contactLogic.loadContacts();
        enterpriseLogic = new EnterpriseContactLogic(dbVindicate);
        enterpriseLogic.loadContacts();
        return true;
    }

    public synchronized boolean uninit() {
        dbVindicate.closeDb();
        account = null;
        contactLogic = null;
        enterpriseLogic = null;
        return true;
    }

    /** The local contacts of the open database (null before init). */
    public synchronized ContactLogic getContactLogic() {
        return contactLogic;
    }

    // ---- local contacts and LDAP ----

    public synchronized List<PersonalContact> getContacts() {
        return contactLogic == null ? new ArrayList<PersonalContact>()
                : new ArrayList<PersonalContact>(contactLogic.getAllContactsInMemory());
    }

    /** Refreshes the local contacts that came from LDAP (same definition) with the fresh entries. */
    public synchronized void synLocalContactFromLdap(List<PersonalContact> fresh) {
        if (contactLogic == null || fresh == null) {
            return;
        }
        for (PersonalContact f : fresh) {
            if (f == null || StringUtil.isStringEmpty(f.getDefinition())) {
                continue;
            }
            PersonalContact local = contactLogic.getContactByDN(f.getDefinition());
            if (local.getContactId() != null) {
                f.setContactId(local.getContactId());
                f.setTeamId(local.getTeamId());
                contactLogic.modifyContact(f);
            }
        }
    }

    /** No presence server stands behind this SDK: the contacts keep their state. */
    public void matchPresenceState(List<PersonalContact> contacts) {
        LogSDK.d("no presence service, " + (contacts == null ? 0 : contacts.size()) + " contacts unchanged");
    }

    // ---- enterprise address book ----

    public boolean regEnterpriseUpdateListen(TupFtpContactNotify listener) {
        if (listener == null) {
            return false;
        }
        if (!enterpriseListeners.contains(listener)) {
            enterpriseListeners.add(listener);
        }
        return true;
    }

    public void execEnterpriseBeforeUpdate() {
        LogSDK.i("enterprise address book update starts");
    }

    public synchronized void clearEnterpriseContactData() {
        if (enterpriseLogic != null) {
            enterpriseLogic.clearDBData();
            enterpriseLogic.clearMemoryData();
            EnterpriseContactLogic.maxId = EnterpriseContactLogic.CONTACT_MAX_COUNT;
        }
    }

    /** Replaces the enterprise address book with the given contacts (new ids after the reserved range). */
    public synchronized void updateEnterpriseContacts(List<PersonalContact> contacts) {
        clearEnterpriseContactData();
        if (enterpriseLogic == null || contacts == null) {
            return;
        }
        for (PersonalContact pc : contacts) {
            if (pc != null) {
                pc.setContactId(String.valueOf(++EnterpriseContactLogic.maxId));
                pc.setEnterprise(true);
            }
        }
        enterpriseLogic.addContacts(contacts);
    }

    public void execEnterpriseAfterUpdate() {
        List<PersonalContact> now;
        synchronized (this) {
            now = enterpriseLogic == null ? new ArrayList<PersonalContact>()
                    : new ArrayList<PersonalContact>(enterpriseLogic.getAllContactsInMemory());
        }
        for (TupFtpContactNotify listener : enterpriseListeners) {
            listener.onEnterpriseContactsUpdated(now);
        }
    }

    // ---- call records ----

    public boolean regCallRecordEventListen(TupCallRecordsNotify listener) {
        if (listener == null) {
            return false;
        }
        if (!recordListeners.contains(listener)) {
            recordListeners.add(listener);
        }
        return true;
    }

    /** Stores the record and gives it its new id: 0 ok, -1 failed. */
    public int insertCallRecord(CallRecordInfo record) {
        SQLiteDatabase db = dbVindicate.getDb();
        if (db == null || record == null) {
            return -1;
        }
        long id = db.insert(TABLE, null, values(record));
        if (id < 0) {
            return -1;
        }
        record.setId((int) id);
        changed();
        return 0;
    }

    public int modifyCallRecord(CallRecordInfo record) {
        SQLiteDatabase db = dbVindicate.getDb();
        if (db == null || record == null) {
            return -1;
        }
        int rows = db.update(TABLE, values(record), "id = ?", new String[] {String.valueOf(record.getId())});
        changed();
        return rows > 0 ? 0 : -1;
    }

    public int delCallRecordByContactId(String contactId, RecordType type) {
        return delete("contactId", contactId, type);
    }

    public int delCallRecordByNumber(String number, RecordType type) {
        return delete("callnumber", number, type);
    }

    public int deleteCallRecordById(int id) {
        return delete("id", String.valueOf(id), RecordType.ALL);
    }

    public int delCallRecordByRecordType(RecordType type) {
        return delete(null, null, type);
    }

    /** Deletes the listed records that are of the given type (every listed one for ALL). */
    public int delCallRecordByRecordSearch(List<CallRecordInfo> records, RecordType type) {
        if (records == null) {
            return -1;
        }
        int ret = 0;
        for (CallRecordInfo r : records) {
            if (r != null && (type == null || type == RecordType.ALL || type == r.getRecordType())) {
                ret |= deleteCallRecordById(r.getId());
            }
        }
        return ret;
    }

    public List<CallRecordInfo> getCallRecords() {
        return query(null, null, RecordType.ALL);
    }

    public void getCallRecords(RecordType type, List<CallRecordInfo> out) {
        out.addAll(query(null, null, type));
    }

    public void getCallRecordsByNumber(String number, List<CallRecordInfo> out) {
        out.addAll(query("callnumber", number, RecordType.ALL));
    }

    public void getRecordsByNumberAndType(String number, RecordType type, List<CallRecordInfo> out) {
        out.addAll(query("callnumber", number, type));
    }

    public void getRecordsByContactIdAndType(String contactId, RecordType type, List<CallRecordInfo> out) {
        out.addAll(query("contactId", contactId, type));
    }

    public void getCallRecordsByContactId(String contactId, List<CallRecordInfo> out) {
        out.addAll(query("contactId", contactId, RecordType.ALL));
    }

    private int delete(String column, String value, RecordType type) {
        SQLiteDatabase db = dbVindicate.getDb();
        if (db == null || (column != null && value == null)) {
            return -1;
        }
        int rows = db.delete(TABLE, where(column, type), args(column, value, type));
        changed();
        return rows > 0 || !"id".equals(column) ? 0 : -1;
    }

    /** Records matching column = value (all when column is null) and the type, newest first. */
    private List<CallRecordInfo> query(String column, String value, RecordType type) {
        List<CallRecordInfo> list = new ArrayList<CallRecordInfo>();
        SQLiteDatabase db = dbVindicate.getDb();
        if (db == null || (column != null && value == null)) {
            return list;
        }
        Cursor c = db.query(TABLE, null, where(column, type), args(column, value, type), null, null,
                "starttime DESC, id DESC");
        try {
            while (c.moveToNext()) {
                CallRecordInfo r = new CallRecordInfo();
                r.setId(c.getInt(c.getColumnIndex("id")));
                r.setNumber(c.getString(c.getColumnIndex("callnumber")));
                int t = c.getInt(c.getColumnIndex("calltype"));
                r.setRecordType(t >= 0 && t < RecordType.values().length ? RecordType.values()[t] : RecordType.ALL);
                r.setStartTime(c.getLong(c.getColumnIndex("starttime")));
                r.setEndTime(c.getLong(c.getColumnIndex("endtime")));
                r.setContactId(c.getString(c.getColumnIndex("contactId")));
                r.setCallTime(c.getLong(c.getColumnIndex("calltime")));
                list.add(r);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static String where(String column, RecordType type) {
        boolean byType = type != null && type != RecordType.ALL;
        if (column == null) {
            return byType ? "calltype = ?" : null;
        }
        return column + " = ?" + (byType ? " and calltype = ?" : "");
    }

    private static String[] args(String column, String value, RecordType type) {
        List<String> args = new ArrayList<String>(2);
        if (column != null) {
            args.add(value);
        }
        if (type != null && type != RecordType.ALL) {
            args.add(String.valueOf(type.ordinal()));
        }
        return args.isEmpty() ? null : args.toArray(new String[0]);
    }

    private static ContentValues values(CallRecordInfo r) {
        ContentValues v = new ContentValues();
        v.put("callnumber", r.getNumber());
        v.put("calltype", (r.getRecordType() == null ? RecordType.DIALED : r.getRecordType()).ordinal());
        v.put("starttime", r.getStartTime());
        v.put("endtime", r.getEndTime());
        v.put("contactId", r.getContactId());
        v.put("calltime", r.getCallTime());
        return v;
    }

    private void changed() {
        for (TupCallRecordsNotify listener : recordListeners) {
            listener.onCallRecordsChanged();
        }
    }
}
