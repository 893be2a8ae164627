/*
 * Stand-in for the phone's contact book (JSR-75 PIM), which MicroEmulator does not have: only the
 * constants ContactStore uses (values as in JSR-75).
 */
package javax.microedition.pim;

public interface Contact extends PIMItem {
    int EMAIL = 103;
    int NAME = 106;
    int NAME_FAMILY = 0;
    int NAME_GIVEN = 1;
    int ATTR_HOME = 8;
    int ATTR_WORK = 512;
}
