/*
 * Stand-in for the phone's contact book (JSR-75 PIM), which MicroEmulator does not have: one
 * contact of ContactBook. Each field keeps its values in order; a value is {attributes, String}
 * for EMAIL or {attributes, String[]} for NAME.
 */
package javax.microedition.pim;

import java.util.Hashtable;
import java.util.Vector;

final class ContactEntry implements Contact {
    private final ContactBook list;
    private final Hashtable fields = new Hashtable();

    ContactEntry(ContactBook list) {
        this.list = list;
    }

    private Vector values(int field, boolean create) {
        if (!list.isSupportedField(field)) {
            throw new IllegalArgumentException("field not supported: " + field);
        }
        Vector v = (Vector) fields.get(new Integer(field));
        if (v == null && create) {
            v = new Vector();
            fields.put(new Integer(field), v);
        }
        return v;
    }

    private Object value(int field, int index) {
        Vector v = values(field, false);
        if (v == null) {
            throw new IndexOutOfBoundsException("no value " + index + " in field " + field);
        }
        return ((Object[]) v.elementAt(index))[1];
    }

    public int[] getFields() {
        Vector ids = new Vector();
        int[] known = {Contact.NAME, Contact.EMAIL};
        for (int i = 0; i < known.length; i++) {
            if (countValues(known[i]) > 0) {
                ids.addElement(new Integer(known[i]));
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer) ids.elementAt(i)).intValue();
        }
        return result;
    }

    public int countValues(int field) {
        Vector v = values(field, false);
        return v == null ? 0 : v.size();
    }

    public String getString(int field, int index) {
        return (String) value(field, index);
    }

    public String[] getStringArray(int field, int index) {
        return (String[]) value(field, index);
    }

    public void addString(int field, int attributes, String value) {
        values(field, true).addElement(new Object[] {new Integer(attributes), value});
    }

    public void addStringArray(int field, int attributes, String[] value) {
        values(field, true).addElement(new Object[] {new Integer(attributes), value.clone()});
    }

    public void setStringArray(int field, int index, int attributes, String[] value) {
        values(field, true).setElementAt(new Object[] {new Integer(attributes), value.clone()}, index);
    }

    public void removeValue(int field, int index) {
        values(field, true).removeElementAt(index);
    }

    public void commit() throws PIMException {
        list.commit(this);
    }

    /** True when every value of the pattern is contained (ignoring case) in a value of this one. */
    boolean matches(ContactEntry pattern) {
        int[] ids = pattern.getFields();
        for (int f = 0; f < ids.length; f++) {
            for (int p = 0; p < pattern.countValues(ids[f]); p++) {
                boolean hit = false;
                for (int i = 0; i < countValues(ids[f]) && !hit; i++) {
                    hit = contains(value(ids[f], i), pattern.value(ids[f], p));
                }
                if (!hit) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean contains(Object have, Object want) {
        if (want instanceof String[]) {
            String[] h = (String[]) have;
            String[] w = (String[]) want;
            for (int i = 0; i < w.length; i++) {
                if (w[i] != null && w[i].length() > 0
                        && (i >= h.length || !contains(h[i] == null ? "" : h[i], w[i]))) {
                    return false;
                }
            }
            return true;
        }
        return ((String) have).toLowerCase().indexOf(((String) want).toLowerCase()) >= 0;
    }

    /** This contact as lines of the ContactBook file. */
    String toLines() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < countValues(Contact.NAME); i++) {
            String[] name = getStringArray(Contact.NAME, i);
            sb.append("name");
            for (int j = 0; j < 5; j++) {
                sb.append('\t').append(j < name.length && name[j] != null ? clean(name[j]) : "");
            }
            sb.append('\n');
        }
        Vector emails = values(Contact.EMAIL, false);
        for (int i = 0; emails != null && i < emails.size(); i++) {
            Object[] v = (Object[]) emails.elementAt(i);
            sb.append("email\t").append(v[0]).append('\t').append(clean((String) v[1])).append('\n');
        }
        return sb.toString();
    }

    private static String clean(String s) {
        return s.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
    }
}
