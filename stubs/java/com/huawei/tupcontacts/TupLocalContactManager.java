// Stand-in for the Huawei TUP local contacts manager (TupLocalContactManager): the contacts of DataManager's database through ContactLogic.
package com.huawei.tupcontacts;

import android.content.Context;

import com.huawei.common.PersonalContact;
import com.huawei.contacts.ContactLogic;
import com.huawei.manager.DataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TupLocalContactManager {
    private static TupLocalContactManager instance;

    private final Context context;

    private TupLocalContactManager(Context context) {
        this.context = context;
    }

    public static synchronized TupLocalContactManager getIns(Context context, TupContactsNotify notify) {
        if (instance == null) {
            instance = new TupLocalContactManager(context);
        }
        return instance;
    }

    /** The contacts of the open database; null before init. */
    private static ContactLogic logic() {
        return DataManager.getIns().getContactLogic();
    }

    public boolean init(String dbPath) {
        return DataManager.getIns().init(context, dbPath);
    }

    public List<PersonalContact> getAllContacts() {
        return logic() == null ? new ArrayList<PersonalContact>() : logic().getAllContactsInMemory();
    }

    public List<PersonalContact> searchContacts(String key) {
        return logic() == null ? new ArrayList<PersonalContact>() : logic().filterContacts(key, getAllContacts());
    }

    public PersonalContact getContactById(String contactId) {
        return logic() == null ? null : logic().getContactById(contactId);
    }

    /** 0 ok, -2 exists, -3 full, -1 failed (ContactLogic.addContact). */
    public int addContact(PersonalContact contact) {
        return logic() == null ? -1 : logic().addContact(contact);
    }

    public int removeContact(PersonalContact contact) {
        return logic() != null && logic().delContact(contact) ? 0 : -1;
    }

    public int modifyContact(PersonalContact contact) {
        return logic() == null ? -1 : logic().modifyContact(contact);
    }

    /** Starts writing the contacts to a CSV file (ExportContact's columns) in the background. */
    public boolean exportCsvContacts(String path) {
        if (logic() == null || path == null) {
            return false;
        }
        logic().exportContacts(new File(path), null, ",Name,Number,,,,,,,Definition,CallType,,");
        return true;
    }

    /** Adds the contacts of such a CSV file: 0 ok, -1 failed. */
    public int importContacts(String path) {
        if (logic() == null || path == null) {
            return -1;
        }
        return logic().importContacts(new File(path), null, false, new File(path).getName());
    }
}
