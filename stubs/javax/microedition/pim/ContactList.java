/*
 * Stand-in for the phone's contact book (JSR-75 PIM), which MicroEmulator does not have: only the
 * members ContactStore calls.
 */
package javax.microedition.pim;

public interface ContactList extends PIMList {
    Contact createContact();
}
