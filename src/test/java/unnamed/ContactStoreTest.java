package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ContactStore through the contact book stand-in (stubs/javax/microedition/pim). */
public class ContactStoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static ContactInfo only(Vector contacts) {
        assertEquals(1, contacts.size());
        return (ContactInfo) contacts.elementAt(0);
    }

    @Test
    public void savesAContactAndFindsItAgainToUpdateIt() {
        System.setProperty("pim.contacts", new File(tmp.getRoot(), "contacts.txt").getPath());
        ContactInfo info = new ContactInfo();
        info.setDisplayName("Wang");
        info.setAddress("Li");
        info.setPhones(new String[] {"li@example.com"});
        assertEquals(2, ContactStore.openContactList());
        assertEquals(2, ContactStore.addContact(info));
        assertEquals(2, ContactStore.closeContactList());

        // read back from the file by a new open, as the address chooser does
        ContactStore.openContactList();
        ContactInfo read = only(ContactStore.loadAllContacts());
        assertEquals("Wang", read.getDisplayName());
        assertEquals("Li", read.getAddress());
        assertEquals("li@example.com", read.getPhones()[0]);
        ContactInfo edit = only(ContactStore.loadContactsWithFields());
        ContactStore.closeContactList();

        // the kept Contact is found again in a newly opened list; both emails replace the old one
        edit.setPhones(new String[] {"work@example.com", "home@example.com"});
        ContactStore.openContactList();
        assertEquals(2, ContactStore.updateContact(edit));
        ContactStore.closeContactList();
        ContactStore.openContactList();
        Vector all = ContactStore.loadAllContacts();
        ContactStore.closeContactList();
        assertEquals(2, all.size());
        assertEquals("work@example.com", ((ContactInfo) all.elementAt(0)).getPhones()[0]);
        assertEquals("home@example.com", ((ContactInfo) all.elementAt(1)).getPhones()[0]);
        assertEquals("Wang", ((ContactInfo) all.elementAt(1)).getDisplayName());
    }

    @Test
    public void aContactWithOnlyAnEmailGetsTheNameGiven() throws Exception {
        File book = new File(tmp.getRoot(), "contacts.txt");
        System.setProperty("pim.contacts", book.getPath());
        FileOutputStream out = new FileOutputStream(book);
        out.write("email\t0\tx@example.com\n".getBytes("UTF-8"));
        out.close();
        ContactStore.openContactList();
        ContactInfo edit = only(ContactStore.loadContactsWithFields());
        ContactStore.closeContactList();

        edit.setDisplayName("Wang");
        ContactStore.openContactList();
        assertEquals(2, ContactStore.updateContact(edit));
        ContactStore.closeContactList();
        ContactStore.openContactList();
        ContactInfo read = only(ContactStore.loadAllContacts());
        ContactStore.closeContactList();
        assertEquals("Wang", read.getDisplayName());
    }

    @Test
    public void aContactWithThreeEmailsLoadsWithTheFirstTwo() throws Exception {
        File book = new File(tmp.getRoot(), "contacts.txt");
        System.setProperty("pim.contacts", book.getPath());
        FileOutputStream out = new FileOutputStream(book);
        out.write("email\t512\ta@example.com\nemail\t8\tb@example.com\nemail\t0\tc@example.com\n".getBytes("UTF-8"));
        out.close();
        ContactStore.openContactList();
        ContactInfo read = only(ContactStore.loadContactsWithFields());
        ContactStore.closeContactList();
        assertEquals("a@example.com", read.getPhones()[0]);
        assertEquals("b@example.com", read.getPhones()[1]);
    }
}
