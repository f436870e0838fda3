/*
 * Keeps an in-memory contact list in step with a database table reached through the DAO and the
 * DbVindicate handle. loadContacts fills the list once from the table. Each add, batch add, delete
 * or modify writes to the database first and changes the in-memory list only when the write
 * reports success. New ids come from the static maxId: the loaders set it from the last contact
 * after sorting, and addContact increments it before each insert. Lookups by id, name and number
 * read only the in-memory list, so they find nothing until loadContacts or an add has run.
 */
package com.huawei.contacts;

import com.huawei.common.LogSDK;
import com.huawei.common.PersonalContact;
import com.huawei.dao.DbEncryption;
import com.huawei.dao.DbVindicate;
import com.huawei.dao.EnterprisePersonalContactDaoImpl;
import com.huawei.utils.ContactComparator;
import com.huawei.utils.ContactTools;
import com.huawei.utils.HanYuPinYin;
import com.huawei.utils.PersonComparator;
import com.huawei.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class EnterpriseContactLogic {
    private DbVindicate dbVindicate;
    private Contacts contactlist = new Contacts();
    private EnterprisePersonalContactDaoImpl enterprisePersonalContactDaoImpl = new EnterprisePersonalContactDaoImpl();
    /**
     * Caps the in-memory list for addContact and also serves as the id base when the table is
     * empty.
     */
    public static final int CONTACT_MAX_COUNT = 1000;
    /**
     * Static, so every instance shares it. It is incremented before use; after an empty load it is
     * 1000, so the first added contact gets id "1001".
     */
    public static long maxId = CONTACT_MAX_COUNT;
    /**
     * Set by loadContacts so the table is read only once, until clear() resets it.
     */
    private boolean bHasLoad = false;

    public EnterpriseContactLogic(DbVindicate dbVindicate) {
        this.dbVindicate = dbVindicate;
    }

    /**
     * The "1=1" condition matches every row. A failing query is only logged, and the rest runs on
     * whatever the list holds.
     */
    private void addContactFromDBToMemory() {
        List<PersonalContact> list = new ArrayList<PersonalContact>();
        try {
            enterprisePersonalContactDaoImpl.queryRecord("1=1", this.dbVindicate.getDb(), list);
        } catch (Exception e) {
            LogSDK.e("EnterpriseContactLogic error.");
        }
        if (list.size() > 0) {
            Collections.sort(list, PersonComparator.getIns());
            PersonalContact per = list.get(list.size() - 1);
            if (per != null) {
                try {
                    // A non-numeric id leaves maxId at its previous value.
                    maxId = Integer.parseInt(per.getContactId());
                } catch (NumberFormatException e) {
                    LogSDK.e("got a NumberFormatException");
                }
            }
        } else {
            maxId = CONTACT_MAX_COUNT;
        }
        // Clearing first makes a reload replace the in-memory contacts rather than add to them.
        this.contactlist.clear();
        this.contactlist.addContacts(list);
    }

    /**
     * Fills the caller's list, sorts it and sets maxId the same way as the loader, but leaves the
     * in-memory list untouched. With an empty result, maxId becomes 0 here rather than
     * CONTACT_MAX_COUNT.
     */
    public List<PersonalContact> getAllContactsFromDB(List<PersonalContact> contacts) {
        if (contacts == null) {
            LogSDK.e("contacts is null");
            return null;
        }
        try {
            enterprisePersonalContactDaoImpl.queryRecord("1=1", this.dbVindicate.getDb(), contacts);
        } catch (Exception e) {
            LogSDK.e("enterpriseContactLogic.");
        }
        if (contacts.size() > 0) {
            Collections.sort(contacts, PersonComparator.getIns());
            PersonalContact per = contacts.get(contacts.size() - 1);
            if (per != null) {
                try {
                    maxId = Integer.parseInt(per.getContactId());
                } catch (NumberFormatException e) {
                    LogSDK.e("got a NumberFormatException");
                }
            }
        } else {
            maxId = 0;
        }
        return contacts;
    }

    public int getPersonalCounts() {
        return this.contactlist.getPersonalCount();
    }

    /**
     * Returns 0 on success, -1 for a null contact or a failed write, -2 when a contact with the
     * same name is already in memory, and -3 when memory already holds CONTACT_MAX_COUNT contacts.
     */
    public int addContact(PersonalContact pc) {
        List<PersonalContact> list;
        if (pc == null) {
            LogSDK.e("contact is null");
            return -1;
        }
        boolean ret = false;
        list = getAllContactsInMemory();
        // With 999 contacts one more is accepted; with 1000 the method returns -3.
        if (list == null || list.size() < CONTACT_MAX_COUNT) {
            for (PersonalContact p : list) {
                if (p != null && p.getName() != null && p.getName().equals(pc.getName())) {
                    LogSDK.e("contact exist");
                    return -2;
                }
            }
            try {
                // maxId is raised before the insert, so a failed insert still uses up that id.
                maxId++;
                pc.setContactId(String.valueOf(maxId));
                pc.setNamePinyin(HanYuPinYin.toHanYuPinyin(pc.getName()).toLowerCase());
                ret = enterprisePersonalContactDaoImpl.addRecord(pc, this.dbVindicate.getDb());
                if (!ret) {
                    LogSDK.e("retc:" + ret);
                    return -1;
                }
            } catch (Exception e) {
                LogSDK.i("addContact error.");
            }
            if (ret) {
                addContactToMemory(pc);
                LogSDK.i("addContact success");
            }
            return ret ? 0 : -1;
        }
        LogSDK.e("contacts is full");
        return -3;
    }

    /**
     * Writes the whole list in one transaction through addContactsToDataBase and touches memory
     * only if that succeeds. Ids are written as the caller set them, and maxId is not changed. The
     * pinyin is set only on the in-memory objects, since the insert statement has no pinyin
     * column.
     */
    public synchronized boolean addContacts(List<PersonalContact> list) {
        if (list == null) {
            LogSDK.e("list is null");
            return false;
        } else if (!addContactsToDataBase(list)) {
            return false;
        } else {
            for (PersonalContact personalContact : list) {
                if (personalContact != null) {
                    personalContact.setNamePinyin(HanYuPinYin.toHanYuPinyin(personalContact.getName()).toLowerCase());
                }
            }
            addContactToMemory(list);
            LogSDK.i("addContacts success");
            return true;
        }
    }

    /**
     * Every batch shares one transaction. A failed batch or an exception rolls the whole
     * transaction back and gives false.
     */
    public boolean addContactsToDataBase(List<PersonalContact> list) {
        if (list == null || list.isEmpty()) {
            LogSDK.e("contacts is null or empty" + list);
            return false;
        }
        boolean ret = false;
        // Position of the current non-null row within the list, counted from 0.
        int sqe = 0;
        // sqe counts only non-null entries, so the last row is found among those.
        int last = list.size() - 1 - Collections.frequency(list, null);
        StringBuffer sqlSB = new StringBuffer();
        this.dbVindicate.getDb().beginTransaction();
        try {
            for (PersonalContact person : list) {
                if (person != null) {
                    // rows are joined with UNION SELECT and written in batches of 100
                    String sql = "'" + String.valueOf(person.getContactId()).replace("'", "''") + "','" + DbEncryption.encrypt(person.getName()) + "','" + DbEncryption.encrypt(person.getNumberOne()) + "','" + DbEncryption.encrypt(person.getNumberTwo()) + "','" + DbEncryption.encrypt(person.getNumberThree()) + "','" + DbEncryption.encrypt(person.getAddress()) + "','" + DbEncryption.encrypt(person.getEmail()) + "'";
                    // A middle row of a batch is only appended. Rows at positions 0, 100, 200 and
                    // so on, and the last row, take the else branch.
                    if (sqe % 100 != 0 && sqe != last) {
                        sqlSB.append(" UNION SELECT ").append(sql);
                    } else {
                        LogSDK.i("sqe % 100:");
                        // The first row starts the buffer without UNION SELECT. A one-row list is
                        // written right here.
                        if (sqe == 0) {
                            sqlSB.append(" " + sql);
                            if (sqe == last) {
                                ret = this.enterprisePersonalContactDaoImpl.addRecordsAndRelation(sqlSB.toString(), this.dbVindicate.getDb());
                            }
                        } else {
                            // At a multiple of 100, the buffered rows are written and the current
                            // row starts the next buffer. When it is also the last row, it is
                            // appended first so that this statement includes it. Example with 250
                            // rows: writes happen at 100 (rows 0–99), 200 (rows 100–199) and 249
                            // (rows 200–249).
                            if (sqe == last) {
                                sqlSB.append(" UNION SELECT ").append(sql);
                            }
                            ret = this.enterprisePersonalContactDaoImpl.addRecordsAndRelation(sqlSB.toString(), this.dbVindicate.getDb());
                            if (!ret) {
                                // Leaves ret false, so the transaction is not marked successful
                                // and the earlier batches are rolled back.
                                break;
                            }
                            sqlSB.setLength(0);
                            sqlSB.append(sql);
                        }
                    }
                    sqe++;
                }
            }
            if (ret) {
                this.dbVindicate.getDb().setTransactionSuccessful();
            }
        } catch (Exception e) {
            ret = false;
            LogSDK.i("addContactsToDataBase error.");
        } finally {
            // Runs on every path, so the transaction is never left open.
            this.dbVindicate.getDb().endTransaction();
        }
        return ret;
    }

    /**
     * Deletes by contact id inside a transaction, with quotes in the id doubled. Memory is changed
     * only when delRecord returned true.
     */
    public boolean delContact(PersonalContact pc) {
        boolean ret = false;
        if (pc == null) {
            LogSDK.e("contact is null");
            return false;
        }
        this.dbVindicate.getDb().beginTransaction();
        try {
            ret = this.enterprisePersonalContactDaoImpl.delRecord("contactid = '" + String.valueOf(pc.getContactId()).replace("'", "''") + "'", this.dbVindicate.getDb());
            // Reached whenever delRecord does not throw, whether it returned true or false.
            this.dbVindicate.getDb().setTransactionSuccessful();
        } catch (Exception e) {
            LogSDK.i("delContact error.");
        } finally {
            this.dbVindicate.getDb().endTransaction();
        }
        if (ret) {
            delMemoryContact(pc);
            LogSDK.i("delContact success");
        }
        return ret;
    }

    /**
     * Returns 0 on success, -1 for a null contact or a failed update, and -2 when a contact with a
     * different id already has this name. Keeping a contact's own name is allowed.
     */
    public int modifyContact(PersonalContact contact) {
        List<PersonalContact> list;
        if (contact == null) {
            LogSDK.e("contact is null");
            return -1;
        }
        list = getAllContactsInMemory();
        if (list == null) {
            return -1;
        }
        for (PersonalContact p : list) {
            if (p != null && p.getName() != null && p.getContactId() != null && p.getName().equals(contact.getName()) && !p.getContactId().equals(contact.getContactId())) {
                return -2;
            }
        }
        boolean ret = this.enterprisePersonalContactDaoImpl.modifyRecord(contact, "contactid = '" + String.valueOf(contact.getContactId()).replace("'", "''") + "'", this.dbVindicate.getDb());
        if (ret) {
            // The pinyin is recomputed from the possibly changed name, and then the in-memory
            // entry is updated.
            contact.setNamePinyin(HanYuPinYin.toHanYuPinyin(contact.getName()).toLowerCase());
            modifyMemoryContact(contact);
            // Sorts the list returned by getAllContactsInMemory with ContactComparator after the
            // change.
            Collections.sort(getAllContactsInMemory(), ContactComparator.getIns());
            LogSDK.i("modifyContact success");
            return 0;
        }
        LogSDK.e("ret:" + ret);
        return -1;
    }

    private void addContactToMemory(PersonalContact contact) {
        if (contact == null) {
            LogSDK.e("contact is null");
        } else {
            this.contactlist.add(contact);
        }
    }

    public boolean addContactToMemory(List<PersonalContact> list) {
        if (list == null) {
            LogSDK.e("list is null");
            return false;
        }
        this.contactlist.addContacts(list);
        return true;
    }

    /**
     * Removes, by id, every matching entry from the list returned by getAllContactsInMemory.
     * Iterator.remove avoids a ConcurrentModificationException during the loop.
     */
    public void delMemoryContact(PersonalContact contact) {
        if (contact == null || contact.getContactId() == null) {
            LogSDK.e("contact:" + contact);
            return;
        }
        String contactid = contact.getContactId();
        if (contactid == null) {
            LogSDK.e("contactID is null");
            return;
        }
        Iterator<PersonalContact> iterator = getAllContactsInMemory().iterator();
        while (iterator.hasNext()) {
            PersonalContact p = iterator.next();
            if (p != null && contactid.equals(p.getContactId())) {
                iterator.remove();
            }
        }
    }

    /**
     * Copies the new values into each in-memory contact with the same id through
     * ContactTools.updateContact, so existing references to that object see the change.
     */
    private void modifyMemoryContact(PersonalContact contact) {
        if (contact == null) {
            LogSDK.e(" MM contact is null ");
            return;
        }
        for (PersonalContact p : getAllContactsInMemory()) {
            if (p != null && p.getContactId() != null && p.getContactId().equals(contact.getContactId())) {
                ContactTools.updateContact(p, contact);
            }
        }
    }

    public PersonalContact getContactById(String contactid) {
        return this.contactlist.getContactByID(contactid);
    }

    public PersonalContact getContactByName(String name) {
        return this.contactlist.getContactByName(name);
    }

    /**
     * Collects every in-memory contact whose numbers match. When several match, it sorts them with
     * PersonComparator and returns the first. A null or empty number gives null.
     */
    public PersonalContact getContactByPhoneNumber(String number) {
        if (StringUtil.isStringEmpty(number)) {
            LogSDK.e("number is null or empty:" + number);
            return null;
        }
        List<PersonalContact> list = new ArrayList<PersonalContact>();
        for (PersonalContact contact : this.contactlist.getAllContacts()) {
            if (ContactTools.matchPersonByNumber(contact, number)) {
                list.add(contact);
            }
        }
        if (list.size() == 0) {
            return null;
        }
        if (list.size() == 1) {
            return list.get(0);
        }
        Collections.sort(list, PersonComparator.getIns());
        return list.get(0);
    }

    /**
     * Returns false without reading when the contacts are already loaded.
     */
    public boolean loadContacts() {
        if (this.bHasLoad) {
            return false;
        }
        addContactFromDBToMemory();
        this.bHasLoad = true;
        return true;
    }

    public List<PersonalContact> getAllContactsInMemory() {
        return this.contactlist.getAllContacts();
    }

    /**
     * Resetting bHasLoad lets the next loadContacts read the table again. clearMemoryData empties
     * the list but keeps the flag, so loadContacts will not refill it.
     */
    public void clear() {
        this.bHasLoad = false;
        this.contactlist.clear();
    }

    /**
     * Deletes the table rows but leaves the in-memory list as it is.
     */
    public void clearDBData() {
        this.enterprisePersonalContactDaoImpl.clearData(this.dbVindicate.getDb());
    }

    public void clearMemoryData() {
        this.contactlist.clear();
    }
}
