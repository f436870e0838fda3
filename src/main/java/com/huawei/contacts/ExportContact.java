/*
 * Writes the contacts held in memory by a ContactLogic to a GBK-encoded comma-separated file on a
 * background thread, reporting progress through a Handler. exportContacts starts the thread that
 * runs exportContactProcess. That method writes the title line and then one row per contact, each
 * under THREAD_LOCK. cancelExportContact takes the same lock, stops further rows, closes the
 * streams and deletes the file. Progress messages are posted with a 100 ms delay; the handler
 * counts them and passes that count and the total to the callback.
 */
package com.huawei.contacts;

import android.os.Handler;
import android.os.Message;

import com.huawei.common.LogSDK;
import com.huawei.common.PersonalContact;
import com.huawei.manager.DataCallBack;
import com.huawei.utils.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

public class ExportContact {
    public static final String COLUMN_SEPARATOR = ",";
    public static final String NEW_LINE = "\r\n";
    /**
     * Static, so the rows written by different instances and their cancels all contend for one
     * lock.
     */
    public static final Object THREAD_LOCK = new Object();
    private ContactLogic contactLogic;
    private File contactFile = null;
    private FileOutputStream fileOutputStream = null;
    private BufferedWriter bufferedWriter = null;
    private int exportContactCount = 0;
    private DataCallBack.DataExportCallBack exportCallBack = null;
    private int totalContactCount = 0;
    private boolean isThreadRun = true;
    private String fileTitle = "";
    private Thread exportContactThread;
    /**
     * A Handler built without a Looper binds to the constructing thread's Looper. The callback
     * therefore runs on that thread, which must have a Looper.
     */
    private Handler callbackHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Counts delivered messages, one per row written while the export was running.
            ExportContact.this.exportContactCount = ExportContact.this.exportContactCount + 1;
            ExportContact.this.exportCallBack.onExportSuccessful(ExportContact.this.exportContactCount, ExportContact.this.totalContactCount);
        }
    };

    public ExportContact(File contactFile, DataCallBack.DataExportCallBack exportCallBack, ContactLogic contactLogic, String fileTitle) {
        this.exportCallBack = exportCallBack;
        this.contactFile = contactFile;
        this.contactLogic = contactLogic;
        this.fileTitle = fileTitle;
    }

    public void exportContacts() {
        this.exportContactThread = new Thread(new Runnable() {
            public void run() {
                ExportContact.this.exportContactProcess();
            }
        });
        this.exportContactThread.start();
    }

    /**
     * With no contacts, no file is created and no callback fires. totalContactCount is set before
     * any message is posted.
     */
    public void exportContactProcess() {
        List<PersonalContact> contacts = this.contactLogic.getAllContactsInMemory();
        this.totalContactCount = contacts.size();
        if (this.totalContactCount != 0) {
            try {
                this.fileOutputStream = new FileOutputStream(this.contactFile);
                this.bufferedWriter = new BufferedWriter(new OutputStreamWriter(this.fileOutputStream, "GBK"));
                this.bufferedWriter.write(this.fileTitle + NEW_LINE);
                int i = 0;
                while (i < contacts.size()) {
                    // Locking per row lets a cancel run between rows. After a cancel, the loop
                    // still advances i to the end but writes nothing.
                    synchronized (THREAD_LOCK) {
                        if (this.isThreadRun) {
                            exportContactInfo(contacts.get(i));
                            if (this.exportCallBack != null) {
                                this.callbackHandler.sendEmptyMessageDelayed(0, 100);
                            }
                        }
                        i++;
                    }
                }
            } catch (Exception e) {
                LogSDK.e("export error.");
            } finally {
                streamClose();
            }
        }
    }

    private void exportContactInfo(PersonalContact contact) {
        if (contact == null) {
            LogSDK.e("contact is null");
            return;
        }
        // Row layout: an empty first column, the name, the first number (blank when empty), six
        // empty columns, the definition, the call type, two empty trailing columns, then CRLF.
        String contactexport = new StringBuffer().append(COLUMN_SEPARATOR).append(contact.getName() + COLUMN_SEPARATOR).append((StringUtil.isNotEmpty(contact.getNumberOne()) ? contact.getNumberOne() : "") + COLUMN_SEPARATOR).append(COLUMN_SEPARATOR).append(COLUMN_SEPARATOR).append(COLUMN_SEPARATOR).append(COLUMN_SEPARATOR).append(COLUMN_SEPARATOR).append(COLUMN_SEPARATOR).append((StringUtil.isNotEmpty(contact.getDefinition()) ? contact.getDefinition() : "") + COLUMN_SEPARATOR).append(contact.getCallType() + COLUMN_SEPARATOR).append(COLUMN_SEPARATOR).append(NEW_LINE).toString();
        try {
            this.bufferedWriter.write(contactexport);
        } catch (Exception e) {
            LogSDK.e("export error.");
        }
    }

    /**
     * Returns false only when an existing file cannot be deleted.
     */
    public boolean cancelExportContact() {
        synchronized (THREAD_LOCK) {
            this.isThreadRun = false;
            streamClose();
            if (this.contactFile.exists()) {
                boolean flag = this.contactFile.delete();
                if (!flag) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Each close has its own try, so a failed writer close still tries the stream. If the streams
     * were never opened, the resulting exception is caught and logged.
     */
    private void streamClose() {
        try {
            this.bufferedWriter.close();
        } catch (Exception e) {
            LogSDK.e("stream close error.");
        }
        try {
            this.fileOutputStream.close();
        } catch (Exception e) {
            LogSDK.e("stream close error.");
        }
    }
}
