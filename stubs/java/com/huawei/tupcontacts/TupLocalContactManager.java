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
    /** Title line of an exported CSV; the rows follow ExportContact's 13 columns. */
    static final String CSV_TITLE = ",Name,Number,,,,,,,Definition,CallType,,";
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

    public boolean init(String dbPath) {
        return DataManager.getIns().init(context, dbPath);
    }

    public List<PersonalContact> getAllContacts() {
        ContactLogic logic = DataManager.getIns().getContactLogic();
        return logic == null ? new ArrayList<PersonalContact>() : logic.getAllContactsInMemory();
    }

    public List<PersonalContact> searchContacts(String key) {
        ContactLogic logic = DataManager.getIns().getContactLogic();
        return logic == null ? new ArrayList<PersonalContact>() : logic.filterContacts(key, logic.getAllContactsInMemory());
    }

    /** An empty contact when the id is unknown (ContactLogic's rule); null before init. */
    public PersonalContact getContactById(String contactId) {
        ContactLogic logic = DataManager.getIns().getContactLogic();
        return logic == null ? null : logic.getContactById(contactId);
    }

    /** 0 ok, -2 exists, -3 full, -1 failed (ContactLogic.addContact). */
    public int addContact(PersonalContact contact) {
        ContactLogic logic = DataManager.getIns().getContactLogic();
        return logic == null ? -1 : logic.addContact(contact);
    }

    public int removeContact(PersonalContact contact) {
        ContactLogic logic = DataManager.getIns().getContactLogic();
        return logic != null && logic.delContact(contact) ? 0 : -1;
    }

    public int modifyContact(PersonalContact contact) {
        ContactLogic logic = DataManager.getIns().getContactLogic();
        return logic == null ? -1 : logic.modifyContact(contact);
    }

    /** Starts writing the contacts to a GBK CSV file in the background. */
    public boolean exportCsvContacts(String path) {
        ContactLogic logic = DataManager.getIns().getContactLogic();
        if (logic == null || path == null) {
            return false;
        }
        logic.exportContacts(new File(path), null, CSV_TITLE);
        return true;
    }

    /** Adds the contacts of such a CSV file: 0 ok, -1 failed. */
    public int importContacts(String path) {
        ContactLogic logic = DataManager.getIns().getContactLogic();
        if (logic == null || path == null) {
            return -1;
        }
        File file = new File(path);
        return logic.importContacts(file, null, false, file.getName());
    }
}
