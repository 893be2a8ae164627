/*
 * Wraps the JSR 75 contact list in static state. openContactList opens the list read-write into a
 * static field that the load, add and update methods then use, so it must be called first;
 * closeContactList closes the list and clears that field. Contacts are mapped to ContactInfo
 * objects: the phones array holds email addresses, the display name holds the family name and the
 * address holds the given name, and add and update write them back the same way. Failures go
 * through reportError, which can block the calling thread while an error screen is shown.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;

/**
 * 本类使用Jsr75的PIM API
 */
public final class ContactStore {
    /**
     * PIM对象
     */
    private static PIM pim = null;

    /**
     * 地址簿列表对象
     */
    private static ContactList contactList = null;

    public static int limitFirst = 90;

    public static int limitSecond = 90;

    /**
     * 打开联系人数据库列表，使PIM API 能够访问联系人,并判断其所支持的ContactList数据成员
     * @return 2表示成功；0表示失败
     */
    public static int openContactList() {

        // Each call replaces the static PIM reference with the platform instance.
        pim = PIM.getInstance();
        try {
            // A SecurityException here means the platform refused access; on either failure
            // contactList keeps its previous value (null on a first call).
            contactList = (ContactList) pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
        } catch (PIMException ex) {
            reportError(ex.toString());
            return 0;
        } catch (SecurityException se) {
            reportError(se.toString());
            return 0;
        }
        // The load, add and update methods read and write exactly these three items. If any of
        // them is unsupported, the method returns 0 but leaves the opened list in contactList.
        if (contactList.isSupportedField(Contact.EMAIL) &&
            contactList.isSupportedArrayElement(Contact.NAME,
                                                Contact.NAME_FAMILY) &&
            contactList.isSupportedArrayElement(Contact.NAME,
                                                Contact.NAME_GIVEN)) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * 加载所有联系人，从联系人簿中读取所有联系人的姓名和邮件地址，每个邮件地址对应一个元素
     * @return  Vector联系人对象的集合，其中的元素为ContactInfo的对象；出错时为null
     */

    public static Vector loadAllContacts() {
        Contact contact = null;
        ContactInfo contactInfo = null;
        Vector contacts = new Vector();
        Enumeration items;
        try {
            // items() enumerates every contact in the list; a PIMException makes the method return
            // null instead of an empty Vector.
            items = contactList.items();
        } catch (PIMException ex) {
            reportError(ex.toString());
            return null;
        }
        while (items != null && items.hasMoreElements()) {
            // These are 0/1 flags: displayNameIndex becomes 1 when the contact has an EMAIL field,
            // and displayAddressIndex becomes 1 when it has a NAME field.
            int displayNameIndex = 0;
            int displayAddressIndex = 0;

            contact = (Contact) items.nextElement();
            int[] fieldIDs = contact.getFields();
            for (int i = 0; i < fieldIDs.length; i++) {
                if (fieldIDs[i] == Contact.EMAIL) {
                    displayNameIndex = 1;
                } else if (fieldIDs[i] == Contact.NAME) {
                    displayAddressIndex = 1;
                }
            }
            // Contacts without email add nothing. A contact with email adds one ContactInfo per
            // address, each with a one-element phones array; for example, two addresses and one
            // name give two entries that share the same names.
            if (displayNameIndex != 0) {
                int count = contact.countValues(Contact.EMAIL);
                for (int j = 0; j < count; j++) {
                    contactInfo = new ContactInfo();
                    String[] tels = new String[1];
                    tels[0] = contact.getString(Contact.EMAIL, j);
                    contactInfo.setPhones(tels);

                    String[] names = null;
                    if (displayAddressIndex != 0) {
                        // Only the first NAME value, index 0, is read. Its family element becomes
                        // the display name and its given element becomes the address.
                        names = contact.getStringArray(Contact.NAME, 0);
                    }
                    if (names != null) {
                        String familyName = names[Contact.NAME_FAMILY];
                        String givenName = names[Contact.NAME_GIVEN];
                        contactInfo.setDisplayName(familyName);
                        contactInfo.setAddress(givenName);
                    }
                    contacts.addElement(contactInfo);
                }
            }
        }
        return contacts;
    }

    /**
     * 加载所有带姓名或邮件地址的联系人，并保留对应的Contact对象
     * @return  Vector联系人对象的集合；出错时为null
     */
    public static Vector loadContactsWithFields() {
        Contact contact = null;
        ContactInfo contactInfo = null;
        Vector contacts = new Vector();
        Enumeration items;
        try {
            items = contactList.items();
        } catch (PIMException ex) {
            reportError(ex.toString());
            return null;
        }

        while (items != null && items.hasMoreElements()) {
            int displayNameIndex = 0;
            int displayAddressIndex = 0;

            contact = (Contact) items.nextElement();
            // A ContactInfo is built for every contact, but it is added only when the contact has
            // a name or an email.
            contactInfo = new ContactInfo();

            // get fields
            int[] fields = contact.getFields();
            for (int i = 0; i < fields.length; i++) {
                if (fields[i] == Contact.EMAIL) {
                    displayNameIndex = 1;
                } else if (fields[i] == Contact.NAME) {
                    displayAddressIndex = 1;
                }
                // Scanning stops as soon as both fields have been seen.
                if (displayNameIndex != 0 && displayAddressIndex != 0) {
                    break;
                }
            }

            // Unlike loadAllContacts, this adds one entry per contact with all its addresses. The
            // Contact is kept through setContact, which updateContact later uses to find the
            // record.
            if (displayAddressIndex != 0 || displayNameIndex != 0) {
                String[] names = null;
                if (displayAddressIndex != 0) {
                    names = contact.getStringArray(Contact.NAME, 0);
                    if (names != null) {
                        String familyName = names[Contact.NAME_FAMILY];
                        String givenName = names[Contact.NAME_GIVEN];

                        contactInfo.setDisplayName(familyName);
                        contactInfo.setAddress(givenName);
                    }
                }
                String[] tels = null;
                if (displayNameIndex != 0) {
                    // The array is sized by the email count, so three addresses give a
                    // three-element phones array. A contact with a name but no email leaves phones
                    // unset.
                    tels = new String[contact.countValues(Contact.EMAIL)];
                    for (int j = 0; j < tels.length; j++) {
                        tels[j] = contact.getString(Contact.EMAIL, j);
                    }
                    contactInfo.setPhones(tels);
                }
                contactInfo.setContact(contact);

                contacts.addElement(contactInfo);
            }
        }
        return contacts;
    }

    /**
     * 新增联系人，邮件地址或姓名为空时不做任何操作直接返回0
     * @param contactInfo 要存储的联系人的信息
     * @return 0表示失败，2表示成功
     */
    public static int addContact(ContactInfo contactInfo) {
        // The phones array must be non-empty and the display name non-blank. The lines below also
        // read tels[0] and tels[1], so callers supply at least two entries.
        if (contactInfo.getPhones() == null ||
            contactInfo.getPhones().length == 0 ||
            contactInfo.getDisplayName() == null ||
            MailUtils.trimToEmpty(contactInfo.getDisplayName()).equals("")) {
            return 0;
        }

        // The new contact belongs to this list but is not stored until commit succeeds.
        Contact contact = contactList.createContact();

        String[] tels = contactInfo.getPhones();
        // Blank entries are skipped, the first address is stored as ATTR_WORK and the second as
        // ATTR_HOME, both trimmed. For example, {" a@x ", ""} stores only a work address "a@x".
        if (!(MailUtils.trimToEmpty(tels[0])).equals("")) {
            contact.addString(Contact.EMAIL, Contact.ATTR_WORK,
                              MailUtils.trimToEmpty(tels[0]));
        }
        if (!(MailUtils.trimToEmpty(tels[1])).equals("")) {
            contact.addString(Contact.EMAIL, Contact.ATTR_HOME,
                              MailUtils.trimToEmpty(tels[1]));
        }

        // Slots that are unsupported or blank stay null. The display name is stored untrimmed in
        // the family slot, and the address goes in the given slot only when it is non-blank after
        // trimming.
        String[] name = new String[5];
        if (contactList.isSupportedArrayElement(Contact.NAME,
            Contact.NAME_FAMILY)) {
            name[Contact.NAME_FAMILY] = contactInfo.getDisplayName();
        }
        if (!(MailUtils.trimToEmpty(contactInfo.getAddress())).equals("")) {
            if (contactList.isSupportedArrayElement(Contact.NAME,
                Contact.NAME_GIVEN)) {
                name[Contact.NAME_GIVEN] = contactInfo.getAddress();
            }

        }

        contact.addStringArray(Contact.NAME, PIMItem.ATTR_NONE, name);
        try {
            // Nothing is saved unless commit succeeds; on a PIMException the error is reported and
            // 0 is returned.
            contact.commit();
        } catch (PIMException ex) {
            reportError(ex.toString());
            return 0;
        }

        return 2;
    }

    /**
     * 更新联系人的基本信息
     * @param contactInfo 联系人新的信息，其中的Contact对象标识要修改的联系人
     * @return 0表示失败，1表示未找到相应记录，2表示操作成功
     */
    public static int updateContact(ContactInfo contactInfo) {
        // Applies the same checks as addContact, and tels[1] is read below as well.
        if (contactInfo.getPhones() == null ||
            contactInfo.getPhones().length == 0 ||
            contactInfo.getDisplayName() == null ||
            MailUtils.trimToEmpty(contactInfo.getDisplayName()).equals("")) {
            return 0;
        }

        Contact contact = null;
        Enumeration items;

        try {
            // The Contact stored in the ContactInfo is passed to items() as a match template.
            items = contactList.items(contactInfo.getContact());
        } catch (PIMException ex) {
            reportError(ex.toString());
            return 0;
        }

        // Returning 1 tells the caller that no stored contact matched, as distinct from a failure.
        if (items == null || !items.hasMoreElements()) {
            return 1;
        }
        // When several contacts match, the last one enumerated is the one updated.
        while (items != null && items.hasMoreElements()) {
            contact = (Contact) items.nextElement();
        }

        String[] tels = contactInfo.getPhones();
        int displayNameIndex = 0;
        int displayAddressIndex = 0;

        int[] fields = contact.getFields();
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] == Contact.EMAIL) {
                displayNameIndex = 1;
            } else if (fields[i] == Contact.NAME) {
                displayAddressIndex = 1;
            }
            if (displayNameIndex != 0 && displayAddressIndex != 0) {
                break;
            }
        }

        // Clears old emails before the new ones are added. Values are removed from the last index
        // down so the remaining indexes stay valid.
        if (displayNameIndex != 0) {
            int countOfTels = contact.countValues(Contact.EMAIL);
            for (int k = countOfTels - 1; k >= 0; k--) {
                contact.removeValue(Contact.EMAIL, k);
            }
        }

        // The new addresses are added after the old ones are cleared, with the same work/home
        // attributes as addContact.
        if (!(MailUtils.trimToEmpty(tels[0])).equals("")) {
            contact.addString(Contact.EMAIL, Contact.ATTR_WORK,
                              MailUtils.trimToEmpty(tels[0]));
        }
        if (!(MailUtils.trimToEmpty(tels[1])).equals("")) {
            contact.addString(Contact.EMAIL, Contact.ATTR_HOME,
                              MailUtils.trimToEmpty(tels[1]));
        }

        String[] name = new String[5];
        if (contactList.isSupportedArrayElement(Contact.NAME,
            Contact.NAME_FAMILY)) {
            name[Contact.NAME_FAMILY] = contactInfo.getDisplayName();
        }
        if (!(MailUtils.trimToEmpty(contactInfo.getAddress())).equals("")) {
            if (contactList.isSupportedArrayElement(Contact.NAME,
                Contact.NAME_GIVEN)) {
                name[Contact.NAME_GIVEN] = contactInfo.getAddress();
            }

        }

        // setStringArray needs an existing value at index 0, so a contact that had no NAME gets
        // one added instead.
        if (displayAddressIndex != 0) {
            contact.setStringArray(Contact.NAME, 0, PIMItem.ATTR_NONE, name);
        } else {
            contact.addStringArray(Contact.NAME, PIMItem.ATTR_NONE, name);
        }
        try {
            contact.commit();
        } catch (PIMException ex) {
            reportError(ex.toString());
            return 0;
        }
        // The ContactInfo now holds the committed contact, which later updates use to find it.
        contactInfo.setContact(contact);
        return 2;
    }

    /**
     * 关闭联系人簿列表
     * @return 2表示成功；0表示失败
     */
    public static int closeContactList() {
        try {
            contactList.close();
        } catch (PIMException ex) {
            reportError(ex.toString());
            return 0;
        }finally {
            // Both fields are cleared even when close fails, so any further use needs
            // openContactList again.
            pim = null;
            contactList = null;
        }
        return 2;
    }

    // 开启时显示错误信息，并等待30秒
    private static void reportError(String mes) {
        // Nothing is shown unless AppResources.showErrors is set. The sleep runs on the caller's
        // thread, so the failing method returns its error code only after the wait.
        if (AppResources.showErrors) {
            SelectionCanvas canvas = new SelectionCanvas(mes, MIDApp.instance.
                getCurrentScreen(), AppResources.okCommand, null, null);
            MIDApp.instance.setScreen(canvas);
            MailUtils.sleepQuietly(30000L);
        }
    }

}
