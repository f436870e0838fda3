package com.huawei.contacts;

import com.huawei.common.ConfigSDK;
import com.huawei.common.LogSDK;
import com.huawei.common.PersonalContact;
import com.huawei.dao.DbEncryption;
import com.huawei.dao.DbVindicate;
import com.huawei.dao.PersonalContactDaoImpl;
import com.huawei.data.PersonalTeam;
import com.huawei.manager.DataCallBack;
import com.huawei.utils.ContactComparator;
import com.huawei.utils.ContactTools;
import com.huawei.utils.HanYuPinYin;
import com.huawei.utils.PersonComparator;
import com.huawei.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class contains all contact operation
 *
 */
public class ContactLogic {

    /**
     * The largest number of contacts
     */
    public static final int CONTACT_MAX_COUNT = 1000;

    /**
     * converted to regular expression: letters
     */
    private static final String REGEX = "[a-z]";

    /**
     * One compiled pattern per instance, reused by matchNameEnglish to pick out single lowercase
     * ASCII letters.
     */
    private Pattern pattern = Pattern.compile(REGEX);

    /**
     * contacts id
     */
    public static long maxId = 0;

    /**
     * Contacts cached in memory
     */
    private Contacts contactlist;

    /**
     * Contact data in the database operation object
     */
    private PersonalContactDaoImpl personalContactDaoImpl;

    /**
     * Contact import module object
     */
    private ImportContact importContact;

    /**
     * Contact Export Module Object
     */
    private ExportContact exportContact;

    /**
     * DB Object
     */
    private DbVindicate dbVindicate;

    /**
     * Phone Team.
     */
    private List<PersonalTeam> teams;

    /**
     * The default team
     */
    private static final String TEAMID = "1";

    /**
     * Flag contact has been loaded
     */
    private boolean bHasLoad;

    /**
     * Constructor function.
     *
     *
     * @param dbObject
     *            Database objects
     */
    public ContactLogic(DbVindicate dbObject) {
        exportContact = null;
        importContact = null;
        // Nothing is read from the DB here. loadContacts fills the cache.
        contactlist = new Contacts();
        personalContactDaoImpl = new PersonalContactDaoImpl();
        teams = null;
        bHasLoad = false;
        this.dbVindicate = dbObject;
    }

    /**
     * DB Data reading from persistent cache to memory.
     *
     */
    private void addContactFromDBToMemory() {
        // A failed query is only logged. The cache is then rebuilt from whatever the list holds,
        // possibly nothing, and maxId drops to 0.
        List<PersonalContact> contactlist = new ArrayList<PersonalContact>();
        try {
            personalContactDaoImpl.queryRecord("1=1", dbVindicate.getDb(),
                    contactlist);
        } catch (Exception e) {
            LogSDK.e("ContactLogic.");
        }
        if (contactlist.size() > 0) {
            // The last element after sorting with PersonComparator is taken as the highest ID, and
            // new IDs continue from it. parseInt sits outside the try, so an ID that is not a
            // number within int range throws out of this method.
            Collections.sort(contactlist, PersonComparator.getIns());
            maxId = Integer.parseInt(contactlist.get(contactlist.size() - 1)
                    .getContactId());
        } else {
            maxId = 0;
        }
        // The cache is cleared only after the query and is replaced rather than merged.
        this.contactlist.clear();
        this.contactlist.addContacts(contactlist);
    }

    /**
     * Get all the contact data from the DB.
     *
     * @param contactlist
     * @return DB contacts list
     */
    public List<PersonalContact> getAllContactsFromDB(
            List<PersonalContact> contactlist) {
        // This fills and returns the caller's list and resets the shared maxId the same way the
        // load into memory does, but leaves the memory cache untouched.
        try {
            personalContactDaoImpl.queryRecord("1=1", dbVindicate.getDb(),
                    contactlist);
        } catch (Exception e) {
            LogSDK.e("ContactLogic.");
        }

        if (null != contactlist && contactlist.size() > 0) {
            Collections.sort(contactlist, PersonComparator.getIns());
            maxId = Integer.parseInt(contactlist.get(contactlist.size() - 1)
                    .getContactId());
        } else {
            maxId = 0;
        }
        return contactlist;
    }

    /**
     * Add all contact data to the DB.
     *
     * @param contactlist
     */
    public void addAllContactsToDB(List<PersonalContact> contactlist) {
        // Only the DB is written here. Same-name contacts are still removed from memory by
        // addContactsToDataBase, but the new rows are not added to memory and their pinyin fields
        // are not set.
        addContactsToDataBase(contactlist);
    }

    /**
     * To get the number of contacts.
     *
     * @return int int
     */
    public int getPersonalCounts() {
        return contactlist.getPersonalCount();
    }

    /**
     * Add contact.
     *
     * @param pContact
     *            Contact Object
     * @return ret Operation Results
     * 0 : Success
     * -3 : Contact Full
     * -2 : Contacts already exist
     * -1 : Unknown error
     */
    public int addContact(PersonalContact pContact) {
        boolean retc = false;
        if (null == pContact) {
            LogSDK.e("contact is null");
            return -1;
        }
        List<PersonalContact> contactList = getAllContactsInMemory();
        // The limit counts the in-memory list. In this class only addContact checks it.
        if (contactList.size() >= CONTACT_MAX_COUNT) {
            LogSDK.e("contacts is full");
            return -3;
        } else {
            // Duplicate rule: a contact without a definition clashes with one of the same name
            // that also has no definition. A contact with a definition clashes with any contact of
            // that definition, whatever its name.
            for (PersonalContact contact : contactList) {
                if (null == contact) {
                    continue;
                }
                if (StringUtil.isStringEmpty(pContact.getDefinition())) {
                    if (contact.getName().equals(pContact.getName())
                            && StringUtil.isStringEmpty(contact
                            .getDefinition())) {
                        LogSDK.e("contact exist");
                        return -2;
                    }
                } else {
                    if (contact.getDefinition().equals(
                            pContact.getDefinition())) {
                        LogSDK.e("contact exist");
                        return -2;
                    }
                }
            }
        }
        try{
            // maxId is advanced before the insert and is not stepped back when the insert fails or
            // throws.
            pContact.setContactId(String.valueOf(++maxId));
            pContact.setTeamId(TEAMID);
            // namePinyin is lowercased before the record is written. innerChinaAndPinyin is set
            // after addRecord and is built only from the Chinese characters of the name.
            pContact.setNamePinyin(HanYuPinYin.toHanYuPinyin(
                    pContact.getName()).toLowerCase());
            retc = personalContactDaoImpl.addRecord(pContact,
                    dbVindicate.getDb());

            pContact.setInnerChinaAndPinyin(HanYuPinYin
                    .toHanYuPinyin(HanYuPinYin.selectIsoLateChinese(pContact
                            .getName())));
            if (!retc) {
                LogSDK.e("retc:" + retc);
                return -1;
            }

        }catch (Exception e){
            LogSDK.i("addContact error.");
        }

        // Memory gets the contact only when the DB insert returned true.
        if (retc) {
            addContactToMemory(pContact);
            LogSDK.i("addContact success");
        }
        return retc ? 0 : -1;

    }

    /**
     * Add contacts, batch.
     *
     * @param list
     *            Contact's list
     * @return boolean
     * boolean Returns true successful, false failed.
     */
    public synchronized boolean addContacts(List<PersonalContact> list) {

        if (null == list) {
            LogSDK.e("list is null");
            return false;
        }
        // Pinyin fields and memory are updated only after the DB write reports success. On failure
        // nothing is added to memory, though same-name entries may already have been removed from
        // it.
        if (addContactsToDataBase(list)) {
            for (PersonalContact contact : list) {
                if (null == contact) {
                    continue;
                }
                contact.setNamePinyin(HanYuPinYin.toHanYuPinyin(
                        contact.getName()).toLowerCase());
                contact.setInnerChinaAndPinyin(HanYuPinYin
                        .toHanYuPinyin(HanYuPinYin.selectIsoLateChinese(contact
                                .getName())));

            }
            addContactToMemory(list);
            LogSDK.i("addContacts success");
        } else {
            return false;
        }
        return true;
    }

    /**
     * batch join contacts database
     *
     * @param contactlist
     *            Contact's list
     * @return boolean item contacts in memory list. Success = true Failed =
     *         false
     */
    private boolean addContactsToDataBase(List<PersonalContact> contactlist) {

        boolean retc = false;
        StringBuffer sb = new StringBuffer();

        if (null == contactlist || contactlist.isEmpty()) {
            LogSDK.e("contacts is null or empty" + contactlist);
            return false;
        }

        // All deletions and batch inserts of one call share this transaction.
        dbVindicate.getDb().beginTransaction();
        try {
            PersonalContact personalContactDel = null;
            List<PersonalContact> contactList = getAllContactsInMemory();
            String registerSql = null;
            int sqe = 0;
            // sqe counts only non-null entries, so the last row is found among those.
            int last = contactlist.size() - 1 - Collections.frequency(contactlist, null);
            for (PersonalContact personalContact : contactlist) {
                if (null == personalContact) {
                    continue;
                }

                // A contact with the same name already in memory is deleted from the DB and from
                // memory first, so an import replaces it instead of adding a second copy. New rows
                // reach memory only after the whole batch, so names repeated inside one batch are
                // not checked against each other.
                personalContactDel = checkIsInMyContacts(personalContact,
                        contactList);
                if (null != personalContactDel) {
                    LogSDK.i("while importing del contact: "
                            + personalContactDel.getName());
                    personalContactDel.setTeamId(TEAMID);
                    // delete contact from DB.
                    if (personalContactDaoImpl.delRecord("contactid = '"
                            + escapeSqlLiteral(personalContactDel.getContactId()) + "'",
                            dbVindicate.getDb())) {
                        LogSDK.i("refresh contact memory");
                        delMemoryContact(personalContactDel.getTeamId(),
                                personalContactDel);
                    }

                }

                // add new contact.
                personalContact.setContactId(String.valueOf(++maxId));
                // Each row is a quoted, comma-separated value list, and batches join rows with
                // UNION SELECT. Text fields pass through DbEncryption before quoting, while the ID
                // and call type go in as they are.
                registerSql = "'" + personalContact.getContactId() + "','"
                        + DbEncryption.encrypt(personalContact.getName())
                        + "','"
                        + DbEncryption.encrypt(personalContact.getNumberOne())
                        + "','"
                        + DbEncryption.encrypt(personalContact.getNumberTwo())
                        + "','"
                        + DbEncryption.encrypt(personalContact.getNumberThree())
                        + "','"
                        + DbEncryption.encrypt(personalContact.getAddress())
                        + "','"
                        + DbEncryption.encrypt(personalContact.getEmail())
                        + "','"
                        + DbEncryption.encrypt(personalContact
                        .getDepartmentName())
                        + "','"
                        + DbEncryption.encrypt(personalContact.getMobilePhone())
                        + "','"
                        + DbEncryption.encrypt(personalContact.getOfficePhone())
                        + "','"
                        + DbEncryption.encrypt(personalContact.getDefinition())
                        + "','"
                        + personalContact.getCallType() + "'";

                // Rows are written in batches of 100, the last batch when the list ends.
                if (sqe % 100 == 0
                        || sqe == last) {
                    LogSDK.i("sqe % 100:");
                    // For 250 rows, rows 0-99 are flushed when sqe reaches 100, rows 100-199 at
                    // 200, and rows 200-249 at 249. The row at a flush index starts the next
                    // buffer. When the last index is itself a multiple of 100, as with 101 rows,
                    // all 101 go out in one batch.
                    if (sqe == 0) {
                        sb.append(" " + registerSql);
                        if (sqe == last) {
                            retc = personalContactDaoImpl.addRecordsAndRelation(
                                    sb.toString(), this.dbVindicate.getDb());
                        }
                    } else {
                        if (sqe == last) {
                            sb.append(" UNION SELECT ");
                            sb.append(registerSql);
                        }
                        // A failed batch ends the loop, so the result is false and nothing is
                        // committed.
                        retc = personalContactDaoImpl.addRecordsAndRelation(
                                sb.toString(), this.dbVindicate.getDb());
                        if (!retc) {
                            break;
                        }
                        sb.setLength(0);
                        sb.append(registerSql);
                    }
                } else {
                    sb.append(" UNION SELECT ");
                    sb.append(registerSql);
                }
                sqe++;
            }
            // The transaction is marked successful only when the batches were written. An
            // exception skips this line, so endTransaction in the finally block closes the
            // transaction without that mark.
            if (retc) {
                dbVindicate.getDb().setTransactionSuccessful();
            }

        } catch (Exception e) {
            retc = false;
            LogSDK.i("addContactsToDataBase error.");
        } finally {
            dbVindicate.getDb().endTransaction();
        }
        return retc;
    }

    /**
     * Delete contact.
     *
     * @param pContact
     *            Delete contacts information
     * @return boolean true:success,false:failed.
     */
    public boolean delContact(PersonalContact pContact) {
        boolean retc = false;
        if (null == pContact) {
            LogSDK.e("contact is null");
            return false;
        }
        // The caller's object is set to the default team before deleting.
        pContact.setTeamId(TEAMID);
        dbVindicate.getDb().beginTransaction();
        try {
            // delete contact from DB.
            retc = personalContactDaoImpl.delRecord("contactid = '"
                    + escapeSqlLiteral(pContact.getContactId()) + "'", dbVindicate.getDb());
            dbVindicate.getDb().setTransactionSuccessful();
        } catch (Exception e) {
            LogSDK.i("delContact error.");
        } finally {
            dbVindicate.getDb().endTransaction();

        }
        // Memory is left as is when the DB delete fails or throws.
        if (retc) {
            delMemoryContact(pContact.getTeamId(), pContact);
            LogSDK.i("delContact success");

        }
        return retc;

    }

    /**
     * Contact modification information.
     *
     * @param pContact
     *            Contact Object
     * @return ret. Operation Results
     * 0 : Success
     * -2 : Contacts already exist
     * -1 : Unknown error
     */
    public int modifyContact(PersonalContact pContact) {
        boolean retc = false;

        if (null == pContact) {
            LogSDK.e("contact is null");
            return -1;
        }

        List<PersonalContact> contactList = getAllContactsInMemory();
        if (null == contactList) {
            return -1;
        }
        // This is the same duplicate rule as addContact, except that an entry with the same
        // contact ID is the contact being edited and never counts as a clash. No count limit
        // applies here.
        for (PersonalContact contact : contactList) {
            if (null == contact) {
                continue;
            }

            if (StringUtil.isStringEmpty(pContact.getDefinition())) {
                if (contact.getName().equals(pContact.getName())
                        && !contact.getContactId().equals(
                        pContact.getContactId())
                        && StringUtil.isStringEmpty(contact.getDefinition())) {
                    return -2;
                }
            } else {
                if (contact.getDefinition().equals(pContact.getDefinition())
                        && !contact.getContactId().equals(
                        pContact.getContactId())) {
                    return -2;
                }
            }
        }

        // The DB row is updated first, and memory is touched only when that succeeds.
        retc = personalContactDaoImpl.modifyRecord(pContact,
                "contactid = '" + escapeSqlLiteral(pContact.getContactId()) + "'",
                dbVindicate.getDb());
        if (!retc) {
            LogSDK.e("ret:" + retc);
            return -1;
        } else {
            pContact.setNamePinyin(HanYuPinYin
                    .toHanYuPinyin(pContact.getName()).toLowerCase());

            pContact.setInnerChinaAndPinyin(HanYuPinYin
                    .toHanYuPinyin(HanYuPinYin.selectIsoLateChinese(pContact
                            .getName())));
            // The cached entry with the same ID receives the new values, and the list is then
            // resorted because a changed name can move it.
            modifyMemoryContact(pContact);
            Collections
                    .sort(getAllContactsInMemory(), ContactComparator.getIns());
            LogSDK.i("modifyContact success");
        }
        return 0;
    }

    /**
     * Doubles single quotes so the value can stand inside a quoted SQL literal.
     *
     * @param value
     *            literal value
     * @return escaped value, or null when value is null
     */
    private static String escapeSqlLiteral(String value) {
        // For O'Brien this gives O''Brien. A null value stays null, and once concatenated into a
        // WHERE clause it reads as contactid = 'null'.
        return null == value ? null : value.replace("'", "''");
    }

    /**
     * Add a new contact to a contact list.
     *
     * @param person
     *            A new contact object
     */
    private void addContactToMemory(PersonalContact person) {
        if (null == person) {
            LogSDK.e("contact is null");
            return;
        }
        contactlist.add(person);
    }

    /**
     * the list of all added to contacts.
     *
     * @param list
     *            The new contact list object
     */
    private void addContactToMemory(List<PersonalContact> list) {
        if (null == list) {
            LogSDK.e("list is null");
            return;
        }
        contactlist.addContacts(list);
    }

    /**
     * Remove a contact from the contacts list.
     *
     * @param teamID
     *            The team ID of the contact
     * @param personContact
     *            Object contacts need to be removed
     */
    public void delMemoryContact(String teamID, PersonalContact personContact) {
        if (null == personContact || null == personContact.getContactId()) {

            LogSDK.e("contact:" + personContact);
            return;
        }
        String contactId = personContact.getContactId();
        if (contactId == null) {
            LogSDK.e("contactID is null");
            return;
        }
        List<PersonalContact> contactlist = getAllContactsInMemory();
        // Every cached entry with the same contact ID is removed through the iterator, changing
        // the live list in place.
        for (Iterator<PersonalContact> all = contactlist.iterator(); all
                .hasNext();) {
            PersonalContact contact = all.next();
            if (!(null == contact)) {
                if (contactId.equals(contact.getContactId())) {
                    all.remove();
                }
            }
        }

    }

    /**
     * Modify the contact record from the contact list.
     *
     * @param person
     *            Used to modify contact record object
     */

    private void modifyMemoryContact(PersonalContact person) {
        if (null == person) {
            LogSDK.e(" MM contact is null ");
            return;
        }

        List<PersonalContact> contactlist = getAllContactsInMemory();
        for (PersonalContact onePerson : contactlist) {
            if (!(null == onePerson)) {
                if (onePerson.getContactId().equals(person.getContactId())) {
                    ContactTools.updateContact(onePerson, person);
                }
            }
        }

    }

    /**
     * Get contact data via the user ID.
     *
     * @param strId
     *            User id
     * <p> Returns the user's contacts
     * @return PersonalContact
     */
    public PersonalContact getContactById(String strId) {
        // A miss returns an empty PersonalContact, never null.
        return contactlist.getContactByID(strId);
    }

    /**
     * Get contact data from the I definition.
     *
     * @param definitionId
     * <p>
     * Incoming strings
     * @return PersonalContact
     * <p>
     * Returns the user's contacts
     */
    public PersonalContact getContactByDN(String definitionId) {
        return contactlist.getContactByDN(definitionId);
    }

    /**
     * <p>Title: getContactByName</p>
     * <p>Description: Searches the contacts by name and returns the first
     * matching contact. </p>
     *
     * @param strName
     *      strName Search name strings.
     * @return PersonalContact person Search to contact objects
     */
    public PersonalContact getContactByName(String strName) {
        return contactlist.getContactByName(strName);
    }

    /**
     * Retrieve contacts based on telephone.
     *
     * @param strNumber
     * @return PersonalContact
     */
    public PersonalContact getContactByPhoneNumber(String strNumber) {
        if (StringUtil.isStringEmpty(strNumber)) {
            LogSDK.e("number is null or empty:" + strNumber);
            return null;
        }

        List<PersonalContact> listPerson = new ArrayList<PersonalContact>();

        for (PersonalContact person : contactlist.getAllContacts()) {
            if (null == person) {
                continue;
            }
            if (6 == person.getCallType() || 7 == person.getCallType()) {
                if (ContactTools.matchPersonByNumber(person, strNumber)) {
                    listPerson.add(person);
                }
            }

        }
        if (listPerson.size() == 0) {
            return null;
        }
        if (listPerson.size() == 1) {
            return listPerson.get(0);
        } else {
            // With several matches, the local copy is sorted with PersonComparator and its first
            // element returned, while the cached list keeps its order.
            Collections.sort(listPerson, PersonComparator.getIns());
            return listPerson.get(0);
        }
    }


    /**
     * Load contact data from the DB into memory.
     *
     * @return boolean true:loaded,false:contacts were already loaded.
     */
    public boolean loadContacts() {
        // Already loaded.
        if (true == bHasLoad) {
            return false;
        }

        // Contacts load at most once. clear() resets the flag, so the next call reads the DB
        // again.
        addContactFromDBToMemory();
        bHasLoad = true;
        return true;
    }

    /**
     * Import Contacts and increase public policy framework, input import and
     * loading. Call interface.
     *
     * @param inFile
     *            Import files
     * @param callBack
     *            Import progress display
     * @param isrollback
     *            Whether backrolled
     * @param filename
     *            import file Name
     * @return import result
     */
    public int importContacts(File inFile,
                              DataCallBack.DataImportManagerCallBack callBack, Boolean isrollback,
                              String filename) {

        // Each import replaces importContact, which cancelImportContacts and getImportContacts
        // then refer to.
        importContact = new ImportContact(inFile, callBack, isrollback, this,
                filename);
        int result = importContact.importContacts();
        LogSDK.i("importContacts success");
        return result;
    }

    /**
     * Cancel Import Contacts .
     *
     */
    public void cancelImportContacts() {
        // importContact is set only by importContacts, so this call must follow an import.
        importContact.cancelImportContact();
    }

    /**
     * Export Contacts and increase public policy framework, export the output,
     * call interface.
     *
     * @param desFile
     *            Export files
     * @param callBack
     *            Exports the progress display
     * @param filename
     *            Export file name
     */
    public void exportContacts(File desFile, DataCallBack.DataExportCallBack callBack,
                               String filename) {
        exportContact = new ExportContact(desFile, callBack, this, filename);
        exportContact.exportContacts();
        LogSDK.i("exportContacts success");
    }

    /**
     * Cancel exporting data.
     *
     * @return true or false
     */
    public boolean cancelExportContact() {
        // exportContact is set only by exportContacts, so this call must follow an export.
        return exportContact.cancelExportContact();
    }

    /**
     * Gets all the contacts list in memory.
     *
     * @return List<PersonalContact> List memory contact
     */
    public List<PersonalContact> getAllContactsInMemory() {
        // This returns the cache's own list, not a copy. Sorting, removing or adding through it
        // changes the cache, as sortContact and modifyContact do.
        return contactlist.getAllContacts();
    }

    /**
     * All teams.
     *
     * @return List<PersonalTeam> All teams
     *
     */
    public List<PersonalTeam> getTeams() {
        // The list is created on first use. A CopyOnWriteArrayList lets callers iterate while
        // others add teams.
        if (null == teams) {
            teams = new CopyOnWriteArrayList<PersonalTeam>();
        }
        return teams;
    }

    /**
     * Clear the contacts list.
     *
     */
    public void clear() {
        // Only memory and the load flag are reset. The DB and maxId stay as they are.
        bHasLoad = false;
        contactlist.clear();
    }

    /**
     * Gets the imported list.
     *
     * @return List<PersonalContact> contacts list
     */
    public List<PersonalContact> getImportContacts() {
        if (null == importContact) {
            LogSDK.e("importContact is null");
            return null;
        }
        return importContact.getContacts();
    }

    /**
     * Sets the index letter codes of the contacts by their pinyin.
     *
     * @param contactsList
     *            List contact data time.
     */
    public void loadPinYin(List<PersonalContact> contactsList) {
        char itemChar = ' ';
        int itemInt;
        // j is the next letter still free to be coded and it only moves forward, so the list must
        // already be sorted by pinyin.
        int j = 97;
        boolean first = true;

        if (contactsList == null || contactsList.isEmpty()) {
            first = true;
        } else {
            first = false;
        }

        if (first) {
            return;
        }

        int i = 0;
        for (i = 0; i < contactsList.size(); i++) {
            PersonalContact contact = contactsList.get(i);
            if (null == contact) {
                continue;
            }
            contact.setNameCode(' ');
            String namePinYin = contact.getNamePinyin();
            if (!StringUtil.isStringEmpty(namePinYin)) {
                // Only the first contact with a non-empty pinyin decides where coding starts. If
                // that pinyin begins with a letter, the scan restarts at index 0. Otherwise that
                // one contact alone gets '#', and letters are coded from the next contact on.
                char c = contact.getNamePinyin().charAt(0);
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                    // Start over from the beginning so this contact gets its letter too.
                    i = -1;
                    break;
                } else {
                    contact.setNameCode('#');
                    break;
                }
            }
        }

        // Only the first contact of each letter gets that letter as its code.
        for (i = i + 1; i < contactsList.size(); i++) {
            PersonalContact contact = contactsList.get(i);
            if (null == contact) {
                continue;
            }
            contact.setNameCode(' ');
            // For pinyins bai, bo, chen, an the codes are B, blank, C, blank, because an finds no
            // letter at or after d. A pinyin starting with an uppercase letter never falls in this
            // range.
            for (itemInt = j; itemInt <= 'z'; itemInt++) {
                if (StringUtil.isStringEmpty(contact.getNamePinyin())) {
                    break;
                }

                if (contact.getNamePinyin().charAt(0) != itemInt) {
                    continue;
                }

                j = itemInt + 1;
                itemChar = (char) (itemInt - 32);
                contact.setNameCode(itemChar);
                break;
            }
        }

        return;

    }

    /**
     * contact cluster, and cluster the first company business.
     *
     * @param list
     *            contact group list.
     */
    public void loadGroup(List<PersonalContact> list) {

        if (null == list || list.isEmpty()) {
            return;
        }
        // Strings from an earlier call are cleared first, so only the current section starts keep
        // a tag.
        for (int index = 0; index < list.size(); index++) {
            list.get(index).setGroupString("");
        }

        // The group string marks where a section starts. The first item always gets one. When the
        // first item is local, the first enterprise item after it gets ENTERPTISE, and all others
        // stay empty.
        boolean isFirstEnterprise = true;
        if (list.size() >= 1) {
            PersonalContact item = list.get(0);
            if (item.isEnterprise()) {
                item.setGroupString("ENTERPTISE");
                isFirstEnterprise = false;
            } else {
                item.setGroupString("LOCAL");
            }
        }

        int size = list.size();
        for (int i = 1; i < size; i++) {
            PersonalContact item = list.get(i);
            if (item.isEnterprise()) {
                if (isFirstEnterprise) {
                    item.setGroupString("ENTERPTISE");
                    break;
                }
            }
        }
    }

    /**
     * Query Contacts.
     *
     * @param keyword
     *            Search keywords.
     * @param personalContacts
     *            Contact list.
     * @return List contact search results
     */
    public List<PersonalContact> filterContacts(String keyword,
                                                List<PersonalContact> personalContacts) {
        if (null == personalContacts || StringUtil.isStringEmpty(keyword)) {
            return new ArrayList<PersonalContact>(0);
        }
        // The keyword is lowercased, but number, email and address are searched as stored, so
        // their uppercase letters never match. The first field that matches adds the item, and it
        // is added once.
        keyword = keyword.toLowerCase(Locale.ENGLISH);
        int size = personalContacts.size();
        List<PersonalContact> listPer = new ArrayList<PersonalContact>(size);
        for (int i = 0; i < size; i++) {
            PersonalContact item = personalContacts.get(i);
            if (null == item) {
                continue;
            }
            String name = item.getName().toLowerCase();
            String innerChinese = item.getInnerChinaPinyin();
            String numberOne = item.getNumberOne();

            String email = item.getEmail();
            String address = item.getAddress();
            if (!(StringUtil.isStringEmpty(name))
                    && name.indexOf(keyword) != -1) {

                listPer.add(item);
            } else if (!(StringUtil.isStringEmpty(numberOne))
                    && numberOne.indexOf(keyword) != -1) {

                listPer.add(item);
            } else if (!(StringUtil.isStringEmpty(email))
                    && email.indexOf(keyword) != -1) {
                listPer.add(item);
            } else if (!(StringUtil.isStringEmpty(address))
                    && address.indexOf(keyword) != -1) {
                listPer.add(item);
            } else {

                // These fallbacks take the trimmed keyword, while the substring tests above use it
                // untrimmed.
                if (matchNameEnglish(name, keyword.trim())) {
                    listPer.add(item);
                    continue;
                }
                if (matchNamePinyin(innerChinese, keyword.trim())) {

                    listPer.add(item);
                    continue;
                }

            }

        }
        return listPer;
    }

    /**
     * match name .
     *
     * @param namePinyin
     *            Name pinyin.
     * @param key
     *            Key.
     * @return matching result.
     */
    private boolean matchNamePinyin(String namePinyin, String key) {

        if (StringUtil.isStringEmpty(namePinyin) || StringUtil.isStringEmpty(key)) {
            return false;
        }
        // Only '$'-separated syllable strings are searched, and without a '$' nothing matches.
        // Each segment must be non-empty, since its first character is read.
        if (namePinyin.contains("$")) {
            String compName = namePinyin.toLowerCase(Locale.getDefault());
            key = key.toLowerCase(Locale.getDefault());
            StringBuilder tempSbPinYin = new StringBuilder();
            String pinyins[] = compName.split("[$]");
            // Initials are built one syllable at a time. For zhang$san$feng they grow to z, zs,
            // zsf, so the keys zs or sf match.
            for (int i = 0; i < pinyins.length; ++i) {
                tempSbPinYin.append(pinyins[i].charAt(0));
                if (tempSbPinYin.indexOf(key) != -1) {
                    return true;
                }
            }

            boolean atSyllableStart = true;
            for (int j = 0; j < compName.length(); ++j) { // Match the key starting at each syllable.
                if (atSyllableStart) {
                    int index = j;
                    // The walk skips '$', so a key may run across syllables but must begin at one.
                    // With zhang$san$feng, zhangs and sanf match and hang does not.
                    int nIndex = 0;
                    while (index < compName.length()
                            && nIndex < key.length()) {
                        if ('$' == compName.charAt(index)) {
                            index++;
                            continue;

                        }
                        if (compName.charAt(index) != key.charAt(nIndex)) {
                            break;
                        }
                        ++index;
                        ++nIndex;
                    }
                    if (nIndex == key.length()) {
                        return true;
                    }
                }
                // atSyllableStart turns true only right after a '$', marking the next index as a
                // syllable start.
                atSyllableStart = false;
                if ('$' == compName.charAt(j)) {
                    atSyllableStart = true;
                }

            }
        }
        return false;
    }

    /**
     * match name English.
     *
     * @param pinyin
     *            Name English.
     * @param key
     *            Key.
     * @return matching result.
     */
    private boolean matchNameEnglish(String pinyin, String key) {
        if (StringUtil.isStringEmpty(pinyin) || StringUtil.isStringEmpty(key)) {
            return false;
        }
        StringBuilder tempSbPinYin = new StringBuilder();
        Matcher letterMatcher = pattern.matcher(pinyin);

        // Letters of the name are joined with everything else dropped, and the key is tested after
        // each letter. For john smith, the key nsm matches. A key holding a space, a digit or an
        // uppercase letter never matches.
        while (letterMatcher.find()) {
            String pinyins = letterMatcher.group();
            tempSbPinYin.append(pinyins);
            if (tempSbPinYin.indexOf(key) != -1) {
                return true;
            }
        }
        return false;

    }

    /**
     * Clear the contact list information.
     *
     * @return boolean true or false
     */
    public boolean clearContactTableInfo() {
        return personalContactDaoImpl.clearContactsInfo(dbVindicate.getDb());
    }

    /**
     * check if the contact exist.
     *
     * @param personalContact
     *            parameters.
     * @param contactList
     *            list of contacts need to check.
     * @return Contact
     */
    private PersonalContact checkIsInMyContacts(PersonalContact personalContact,
                                                List<PersonalContact> contactList) {
        if (null == contactList || contactList.isEmpty()) {
            LogSDK.e("contactList is null or empty");
            return null;
        }

        if (null == personalContact) {
            LogSDK.e("personalContact is null");
            return null;
        }

        // Contacts are matched by name only, and the first cached contact with that name is
        // returned. A null name never matches.
        for (PersonalContact contact : contactList) {

            if (null == contact) {
                continue;
            }
            if (personalContact.getName() != null
                    && personalContact.getName().equals(contact.getName())) {

                return contact;
            }
        }

        return null;
    }

    /**
     * Sort the contact list, keeping the strangers at the front.
     *
     */
    public void sortContact() {
        if (null != ConfigSDK.getIns().getStrangers()) {
            // Strangers are taken out, the rest are sorted, and the strangers go back at the front
            // in their own order. They are inserted even if they were not in the list before.
            getAllContactsInMemory().removeAll(ConfigSDK.getIns().getStrangers());
        }
        Collections.sort(getAllContactsInMemory(), ContactComparator.getIns());

        if (null != ConfigSDK.getIns().getStrangers()) {
            getAllContactsInMemory().addAll(0, ConfigSDK.getIns().getStrangers());
        }
    }

}
