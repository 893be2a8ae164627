/*
 * Stand-in for the phone's contact book (JSR-75 PIM), which MicroEmulator does not have: only the
 * members ContactStore calls. String fields (EMAIL) hold String values, string-array fields (NAME)
 * hold String[] values; attributes are kept but not used.
 */
package javax.microedition.pim;

public interface PIMItem {
    int ATTR_NONE = 0;

    /** The fields that hold at least one value. */
    int[] getFields();

    int countValues(int field);

    String getString(int field, int index);

    String[] getStringArray(int field, int index);

    void addString(int field, int attributes, String value);

    void addStringArray(int field, int attributes, String[] value);

    void setStringArray(int field, int index, int attributes, String[] value);

    void removeValue(int field, int index);

    /** Adds the item to its list if new and writes the list's file. */
    void commit() throws PIMException;
}
