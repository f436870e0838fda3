/*
 * Before each test, DbVindicate opens the database of account "1001" and a ContactLogic loads its
 * contacts from it; the database is closed after each test. reloaded builds a second ContactLogic
 * on the same database, so checks see what was written rather than only what the first one holds
 * in memory. The tests cover personal contacts (add, lookup, pinyin and case-insensitive
 * filtering, edit, delete, CSV export), refused duplicates, batch inserts up to CONTACT_MAX_COUNT,
 * null batch entries, and the enterprise book kept apart from personal contacts. The last two
 * tests check StringUtil's cut, align and find helpers and TupParser's XML output.
 */
package com.evlerex.zhzz.sdk;

import android.graphics.Paint;
import android.os.Looper;

import com.evlerex.zhzz.TestSupport;
import com.huawei.common.PersonalContact;
import com.huawei.contacts.ContactLogic;
import com.huawei.contacts.EnterpriseContactLogic;
import com.huawei.dao.DbVindicate;
import com.huawei.utils.StringUtil;

import common.TupParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's personal and enterprise contacts (ContactLogic, EnterpriseContactLogic, their DAOs) in DbVindicate's per-account database; the SDK's text helpers. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own DbVindicate.
     */
    private final DbVindicate db = new DbVindicate();
    private ContactLogic logic;

    @Before
    public void openAccount() {
        assertTrue(db.openDatabase(TestSupport.app(), "1001"));
        logic = new ContactLogic(db);
        logic.loadContacts();
    }

    @After
    public void closeAccount() {
        db.closeDb();
    }

    static PersonalContact contact(String name, String number) {
        PersonalContact c = new PersonalContact();
        c.setName(name);
        c.setNumberOne(number);
        // Call type 6 reappears as a column of the exported CSV row.
        c.setCallType(6);
        return c;
    }

    private static String read(File file) throws Exception {
        // Read as GBK to match the export's bytes; a missing file reads as empty so the polling
        // loop can start before the export creates it.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), Charset.forName("GBK")) : "";
    }

    private List<PersonalContact> reloaded() {
        ContactLogic fresh = new ContactLogic(db);
        fresh.loadContacts();
        return fresh.getAllContactsInMemory();
    }

    @Test
    public void addFindModifyDeleteAndExport() throws Exception {
        assertEquals(0, logic.addContact(contact("张三丰", "88001234")));
        assertEquals(0, logic.addContact(contact("Tom Smith", "88005678")));
        PersonalContact zhang = logic.getContactByName("张三丰");
        // A number with a leading prefix still finds the contact stored without it.
        PersonalContact tom = logic.getContactByPhoneNumber("+8688005678");
        assertEquals("Tom Smith", tom.getName());
        List<PersonalContact> all = logic.getAllContactsInMemory();
        // The filter matches pinyin initials ("zsf"), part of the full pinyin ("sanf") and Latin
        // names regardless of case ("SMI").
        assertEquals(zhang, logic.filterContacts("zsf", all).get(0));
        assertEquals(zhang, logic.filterContacts("sanf", all).get(0));
        assertEquals(tom, logic.filterContacts("SMI", all).get(0));

        PersonalContact edit = contact("张无忌", "88001234");
        edit.setContactId(zhang.getContactId());
        assertEquals(0, logic.modifyContact(edit));
        assertEquals("张无忌", logic.getContactById(zhang.getContactId()).getName());
        // all was taken before the edit yet matches the new name's initials, so modifyContact
        // updates the object held in memory.
        assertEquals(1, logic.filterContacts("zwj", all).size());
        assertTrue(logic.delContact(tom));
        assertNull(logic.getContactByPhoneNumber("88005678"));

        File csv = new File(TestSupport.app().getFilesDir(), "contacts.csv");
        final int[] progress = new int[2];
        // The export runs asynchronously and reports (done, total) through the callback; the third
        // argument is the header line.
        logic.exportContacts(csv, (done, total) -> {
            progress[0] = done;
            progress[1] = total;
        }, ",Name,Number");
        // Header then one row, each ending in CRLF; the deleted contact is not exported.
        String expected = ",Name,Number\r\n,张无忌,88001234,,,,,,,,6,,\r\n";
        // Polls for up to 10 seconds, idling the main looper in 100 ms steps, until the progress
        // reports one contact and the file has the expected content.
        long end = System.currentTimeMillis() + 10000;
        while (!(progress[1] == 1 && expected.equals(read(csv))) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(1, progress[0]);
        assertEquals(expected, read(csv));

        List<PersonalContact> stored = reloaded();
        assertEquals(1, stored.size());
        assertEquals("张无忌", stored.get(0).getName());
        assertEquals("88001234", stored.get(0).getNumberOne());
        // Opening account "1002" switches the same DbVindicate to another database, which has no
        // contacts.
        assertTrue(db.openDatabase(TestSupport.app(), "1002"));
        assertTrue(reloaded().isEmpty());
    }

    @Test
    public void duplicatesAreRefused() {
        assertEquals(0, logic.addContact(contact("Li Lei", "1001")));
        // A second contact with an existing name is refused with -2 even though its number
        // differs.
        assertEquals(-2, logic.addContact(contact("Li Lei", "1002")));
        PersonalContact han = contact("Han Meimei", "1003");
        han.setDefinition("uuid-1");
        assertEquals(0, logic.addContact(han));
        PersonalContact sameEntry = contact("Other", "1004");
        sameEntry.setDefinition("uuid-1");
        // A shared definition value counts as a duplicate too, even with a new name and number.
        assertEquals(-2, logic.addContact(sameEntry));

        PersonalContact rename = contact("Li Lei", "1003");
        rename.setContactId(han.getContactId());
        // Renaming to a name that is already taken is refused with -2, and neither the database
        // nor the in-memory contact changes.
        assertEquals(-2, logic.modifyContact(rename));
        assertEquals(2, reloaded().size());
        assertEquals("Han Meimei", logic.getContactById(han.getContactId()).getName());
    }

    @Test
    public void batchInsertReplacesSameNamesAndStopsAtTheLimit() {
        // c0 already exists before the batch, which holds c0 to c249.
        assertEquals(0, logic.addContact(contact("c0", "500")));
        List<PersonalContact> batch = new ArrayList<>();
        for (int i = 0; i < 250; i++) {
            batch.add(contact("c" + i, String.valueOf(1000 + i)));
        }
        assertTrue(logic.addContacts(batch));
        // The batch's c0 replaces the earlier c0, so the count is 250 rather than 251, and c0 now
        // has number 1000.
        assertEquals(250, logic.getPersonalCounts());
        List<PersonalContact> stored = reloaded();
        assertEquals(250, stored.size());
        assertEquals("1000", logic.getContactByName("c0").getNumberOne());
        // maxId is 251 after one single add and a batch of 250.
        assertEquals(251, ContactLogic.maxId);

        List<PersonalContact> more = new ArrayList<>();
        for (int i = 250; i < ContactLogic.CONTACT_MAX_COUNT; i++) {
            more.add(contact("c" + i, String.valueOf(1000 + i)));
        }
        assertTrue(logic.addContacts(more));
        // At CONTACT_MAX_COUNT a single add is refused with -3.
        assertEquals(-3, logic.addContact(contact("one more", "9")));
        assertEquals(ContactLogic.CONTACT_MAX_COUNT, reloaded().size());
        // An empty batch returns false.
        assertFalse(logic.addContacts(new ArrayList<PersonalContact>()));
    }

    @Test
    public void batchInsertWritesTheRowsBesideANullEntry() {
        // The null entry is skipped, the other row is written, and the batch still reports
        // success.
        assertTrue(logic.addContacts(Arrays.asList(contact("Li Lei", "1001"), null)));
        assertEquals(1, reloaded().size());
        EnterpriseContactLogic book = new EnterpriseContactLogic(db);
        PersonalContact wang = contact("王五", "88009999");
        // Enterprise contacts carry their own id; here it is set before the bulk add.
        wang.setContactId("1001");
        assertTrue(book.addContacts(Arrays.asList(wang, null)));
        book.loadContacts();
        assertEquals(1, book.getPersonalCounts());
    }

    @Test
    public void enterpriseContactsAddFindModifyDelete() {
        EnterpriseContactLogic book = new EnterpriseContactLogic(db);
        book.loadContacts();
        PersonalContact wang = contact("王五", "88009999");
        assertEquals(0, book.addContact(wang));
        // Adding without an id gives the first enterprise contact "1001".
        assertEquals("1001", wang.getContactId());
        assertEquals(-2, book.addContact(contact("王五", "88000000")));
        assertEquals(wang, book.getContactByPhoneNumber("88009999"));

        PersonalContact edit = contact("王六", "88009999");
        edit.setContactId(wang.getContactId());
        assertEquals(0, book.modifyContact(edit));
        assertEquals(wang, book.getContactByName("王六"));
        EnterpriseContactLogic reopened = new EnterpriseContactLogic(db);
        reopened.loadContacts();
        PersonalContact stored = reopened.getContactById("1001");
        assertEquals("王六", stored.getName());
        // The reloaded row is flagged enterprise, and ContactLogic's filter also works on an
        // enterprise list.
        assertTrue(stored.isEnterprise());
        assertEquals(stored, logic.filterContacts("wl", reopened.getAllContactsInMemory()).get(0));
        // Enterprise contacts are not loaded as personal ones, so the personal book stays empty.
        assertTrue(reloaded().isEmpty());

        assertTrue(book.delContact(wang));
        assertNull(book.getContactByPhoneNumber("88009999"));
        // Clearing the in-memory list first makes the count come only from the database.
        reopened.clear();
        reopened.loadContacts();
        assertEquals(0, reopened.getPersonalCounts());
    }

    @Test
    public void enterpriseBulkAddWithATakenIdStoresNothing() {
        EnterpriseContactLogic book = new EnterpriseContactLogic(db);
        book.loadContacts();
        assertEquals(0, book.addContact(contact("王五", "88009999"))); // id 1001
        List<PersonalContact> bulk = new ArrayList<>();
        for (int i = 0; i < 202; i++) { // batches of rows 0-99, 100-199 (with the taken 1001), 200-201
            PersonalContact c = contact("e" + i, String.valueOf(2000 + i));
            c.setContactId(String.valueOf(900 + i));
            bulk.add(c);
        }
        // One taken id makes the whole bulk add fail, including the rows sent before it, so only
        // the earlier contact remains in memory and in the database.
        assertFalse(book.addContacts(bulk));
        assertEquals(1, book.getPersonalCounts());
        EnterpriseContactLogic reopened = new EnterpriseContactLogic(db);
        reopened.loadContacts();
        assertEquals(1, reopened.getPersonalCounts());
    }

    @Test
    public void textHelpersCutAlignAndFindValues() {
        // Gives every character a width of 1.5 so the results don't depend on fonts; with it
        // "abcd" comes back whole.
        Paint narrow = new Paint() {
            @Override
            public float measureText(String text) {
                return 1.5f * text.length();
            }
        };
        assertEquals("abcd", StringUtil.ctrlStrLen("abcd", 5, narrow));
        // Shorter strings are padded on the left to a common width: "1:00" gets three spaces and
        // "10:00" two, both ending up seven characters long.
        assertArrayEquals(new String[] {"   1:00", "  10:00"}, StringUtil.matchStringLen(new String[] {"1:00", "10:00"}));
        assertEquals("bob", StringUtil.findStringElement("name=\"bob\"", "name=\"", "\""));
        // When the markers match more than once, findLastStringElement returns the last value,
        // "2".
        assertEquals("2", StringUtil.findLastStringElement("a=\"1\" b=\"2\"", "=\"", "\"", null));
        // The default is returned when the key is not in the text.
        assertEquals("none", StringUtil.findElemStringEqual("<v x=\"5\"/>", "port=", "none"));
        // The element matching id "a" has no port, so nothing is returned.
        assertNull(StringUtil.findInnerElement("<v id=\"a\"/><v id=\"b\" port=\"5\"/>", "<v", "/>", "port=", "id=\"a\""));
    }

    /**
     * Public and static so TupParser can build XML from it; its binary name, ContactsTest$Call,
     * becomes the element tag.
     */
    public static class Call {
        String subject = "R&D <all>";
        List<String> numbers = Arrays.asList("1001", "1002");
    }

    @Test
    public void tupParserWritesEscapedTextAndPlainListValues() {
        // Text fields are XML-escaped, and a list is written as a count element followed by one
        // indexed element per value.
        assertEquals("<tupCall><ContactsTest$Call><subject>R&amp;D &lt;all&gt;</subject><numbersSize>2</numbersSize>"
                + "<numbers0>1001</numbers0><numbers1>1002</numbers1></ContactsTest$Call></tupCall>", TupParser.parseToString(new Call()));
    }
}
