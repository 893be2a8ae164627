/*
 * Stand-in for the phone's contact book (JSR-75 PIM), which MicroEmulator does not have: only the
 * members ContactStore calls.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
    Enumeration items() throws PIMException;

    /**
     * Items whose values contain (ignoring case) every value of matching; an array element
     * matches the element at the same index, null or empty elements match anything.
     */
    Enumeration items(PIMItem matching) throws PIMException;

    boolean isSupportedField(int field);

    boolean isSupportedArrayElement(int stringArrayField, int arrayElement);

    void close() throws PIMException;
}
