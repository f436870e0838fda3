package com.huawei.contacts;

import com.huawei.common.LogSDK;
import com.huawei.common.PersonalContact;
import com.huawei.utils.ContactComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class contains a set of contact methods to operate.
 *
 */
public class Contacts {

    /**
	 * Personal contact list.
	 */
    private List<PersonalContact> personalContacts;

    /**
	 * Constructor instance.
	 *
	 */
    public Contacts() {
        personalContacts = new ArrayList<PersonalContact>();
    }

    /**
	 * Add a contact to the sorted sequence.
	 *
	 * @param fcontact contact object.
	 */
    public void add(PersonalContact fcontact) {
        if (null == fcontact) {
            LogSDK.i("contact:");
            return;
        }
        personalContacts.add(fcontact);
        // Every insertion resorts the whole list with ContactComparator, so it stays in that order
        // unless a caller reorders it through getAllContacts.
        Collections.sort(personalContacts, ContactComparator.getIns());
    }

    /**
	 * Batch Add more contacts to the sorted sequence.
	 *
	 *
	 * @param receiveContacts list of contacts.
	 */
    public void addContacts(List<PersonalContact> receiveContacts) {
        if (null == receiveContacts) {
            LogSDK.e("list is null");
            return;
        }
        // Null entries in the list are added as they are; only a null list is refused.
        personalContacts.addAll(receiveContacts);
        Collections.sort(personalContacts, ContactComparator.getIns());
    }

    /**
	 * Delete a contact.
	 *
	 *
	 * @param fcontact contact parameters.
	 */
    public void remove(PersonalContact fcontact) {
        if (null == fcontact) {
            LogSDK.e("contact is null");
            return;
        }
        // Every entry with the same contact ID is removed. Entries with no ID are skipped, and a
        // null ID in fcontact removes nothing.
        Iterator<PersonalContact> all = personalContacts.iterator();
        while (all.hasNext()) {
            PersonalContact contact = all.next();
            if (null == contact || contact.getContactId() == null) {
                continue;

            }
            if (contact.getContactId().equals(fcontact.getContactId())) {
                all.remove();
            }

        }

    }

    /**
	 * Get contact based on these parameters contact ID.
	 *
	 * @param id contact ID.
     * @return PersonalContact personal contact object.
	 */
    public PersonalContact getContactByID(String id) {
        // A miss, or a null id, returns a new empty PersonalContact rather than null, so callers
        // should check its ID. getContactByName and getContactByDN behave the same way.
        PersonalContact contact = new PersonalContact();
        if (id != null) {
            for (PersonalContact personalTemp : personalContacts) {
                if (null == personalTemp) {
                    continue;
                }
                if (id.equals(personalTemp.getContactId())) {
                    contact = personalTemp;
                    return contact;
                }

            }
        }
        return contact;
    }

    /**
	 * Queries based on parameter indicates contact.
	 *
	 *
	 * @param strName contact name parameter.
     * @return PersonalContact personal contact object.
	 */
    public PersonalContact getContactByName(String strName) {
        PersonalContact contact = new PersonalContact();
        if (strName != null) {
            for (PersonalContact personalTemp : personalContacts) {
                if (null == personalTemp) {
                    continue;
                }
                if (strName.equals(personalTemp.getName())) {

                    contact = personalTemp;
                    return contact;
                }

            }
        }
        return contact;
    }

    /**
	 * Queries contacts according to the parameters.
	 *
	 *
	 * @param definiton definition parameters.
	 * @return PersonalContact personal contact object.
	 */
    public PersonalContact getContactByDN(String definiton) {
        PersonalContact contact = new PersonalContact();
        if (definiton != null) {
            for (PersonalContact personalTemp : personalContacts) {
                if (null == personalTemp) {
                    continue;
                }
                if (definiton.equals(personalTemp.getDefinition())) {
                    contact = personalTemp;
                    return contact;

                }

            }
        }
        return contact;
    }

    /**
	 * Get the number of contacts.
	 *
     * @return personal number of contacts.
	 */
    public int getPersonalCount() {
        return personalContacts.size();
    }

    /**
	 * Queries all contacts list method.
	 *
     * @return personal contacts List.
	 */
    public List<PersonalContact> getAllContacts() {
        // This is the live list, not a copy, so changes made through it change this object's
        // contents.
        return personalContacts;
    }

    /**
	 * Clear personal contact method.
	 *
	 */
    public void clear() {
        personalContacts.clear();
    }

}
