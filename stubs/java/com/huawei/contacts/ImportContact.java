// Stand-in for the Huawei eSDK contact import (ImportContact): reads the CSV that ExportContact writes and stores it through ContactLogic.
package com.huawei.contacts;

import com.huawei.common.LogSDK;
import com.huawei.common.PersonalContact;
import com.huawei.manager.DataCallBack;
import com.huawei.utils.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ImportContact {
    private final File file;
    private final DataCallBack.DataImportManagerCallBack callBack;
    private final boolean rollback;
    private final ContactLogic contactLogic;
    private final List<PersonalContact> contacts = new ArrayList<PersonalContact>();
    private volatile boolean cancelled;

    /**
     * @param isrollback true: one unreadable row fails the whole import and nothing is stored;
     *                   false: such rows are skipped
     * @param filename   name of the imported file (for the log)
     */
    public ImportContact(File file, DataCallBack.DataImportManagerCallBack callBack, Boolean isrollback,
                         ContactLogic contactLogic, String filename) {
        this.file = file;
        this.callBack = callBack;
        this.rollback = isrollback != null && isrollback;
        this.contactLogic = contactLogic;
        LogSDK.i("import contacts from " + filename);
    }

    /** Reads the file (GBK, title line, then ",name,number,,,,,,,definition,callType,,") and stores it: 0 ok, -1 failed. */
    public int importContacts() {
        contacts.clear();
        int rows = 0;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "GBK"));
            reader.readLine();
            for (String line; (line = reader.readLine()) != null && !cancelled; ) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                rows++;
                PersonalContact pc = parse(line.split(",", -1));
                if (pc != null) {
                    contacts.add(pc);
                } else if (rollback) {
                    LogSDK.e("bad contact row " + rows + ", import rolled back");
                    contacts.clear();
                    return finish(-1, rows);
                }
            }
        } catch (IOException e) {
            LogSDK.e("import contacts failed: " + e.getMessage());
            return finish(-1, rows);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
        if (cancelled || contacts.isEmpty()) {
            return finish(cancelled ? -1 : 0, rows);
        }
        return finish(contactLogic.addContacts(contacts) ? 0 : -1, rows);
    }

    public void cancelImportContact() {
        cancelled = true;
    }

    public List<PersonalContact> getContacts() {
        return contacts;
    }

    private int finish(int result, int rows) {
        if (callBack != null) {
            callBack.onImportSuccessful(result == 0 ? contacts.size() : 0, rows);
        }
        return result;
    }

    private static PersonalContact parse(String[] cols) {
        if (cols.length < 3 || StringUtil.isStringEmpty(cols[1].trim())) {
            return null;
        }
        PersonalContact pc = new PersonalContact();
        pc.setName(cols[1].trim());
        pc.setNumberOne(cols[2].trim());
        if (cols.length > 9 && !cols[9].trim().isEmpty()) {
            pc.setDefinition(cols[9].trim());
        }
        if (cols.length > 10) {
            pc.setCallType(StringUtil.stringToInt(cols[10].trim(), 0));
        }
        return pc;
    }
}
