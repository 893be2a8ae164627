/*
 * Stand-in for the phone's contact book (JSR-75 PIM), which MicroEmulator does not have: only the
 * members ContactStore calls. The one contact list lives in a text file that lasts between starts:
 * -Dpim.contacts=FILE, default ~/.pim/contacts.txt (see ContactBook for the format).
 */
package javax.microedition.pim;

public final class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_WRITE = 3;

    private static final PIM instance = new PIM();

    private PIM() {
    }

    public static PIM getInstance() {
        return instance;
    }

    /** Opens the contact list (read from its file at each open); other list types are refused. */
    public PIMList openPIMList(int pimListType, int mode) throws PIMException {
        if (pimListType != CONTACT_LIST) {
            throw new PIMException("only the contact list is available");
        }
        return new ContactBook();
    }
}
