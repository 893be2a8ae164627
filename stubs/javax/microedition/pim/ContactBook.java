/*
 * Stand-in for the phone's contact book (JSR-75 PIM), which MicroEmulator does not have: the
 * contact list behind PIM.openPIMList. It is read from its file at each open and written back at
 * each Contact.commit(). File (-Dpim.contacts=FILE, default ~/.pim/contacts.txt, UTF-8): one
 * contact per block of lines, blocks separated by an empty line, one line per value:
 *   name<TAB>family<TAB>given<TAB><TAB><TAB>      (the 5 NAME elements, empty = none)
 *   email<TAB>attributes<TAB>address              (attributes: 512 work, 8 home, 0 none)
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

final class ContactBook implements ContactList {
    private final Vector contacts = new Vector();
    private boolean closed;

    ContactBook() throws PIMException {
        File file = file();
        if (!file.exists()) {
            return;
        }
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                ContactEntry current = null;
                String line;
                while ((line = in.readLine()) != null) {
                    String[] cols = line.split("\t", -1);
                    if (line.trim().length() == 0 || line.startsWith("#")) {
                        current = null;
                        continue;
                    }
                    if (current == null) {
                        current = new ContactEntry(this);
                        contacts.addElement(current);
                    }
                    if (cols[0].equals("name")) {
                        String[] name = new String[5];
                        for (int i = 0; i < name.length && i + 1 < cols.length; i++) {
                            name[i] = cols[i + 1].length() == 0 ? null : cols[i + 1];
                        }
                        current.addStringArray(Contact.NAME, PIMItem.ATTR_NONE, name);
                    } else if (cols[0].equals("email") && cols.length >= 3) {
                        current.addString(Contact.EMAIL, Integer.parseInt(cols[1].trim()), cols[2]);
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new PIMException("cannot read " + file + ": " + e);
        }
    }

    static File file() {
        String path = System.getProperty("pim.contacts");
        if (path == null) {
            path = System.getProperty("user.home") + File.separator + ".pim" + File.separator + "contacts.txt";
        }
        return new File(path);
    }

    public Contact createContact() {
        return new ContactEntry(this);
    }

    public Enumeration items() throws PIMException {
        checkOpen();
        return ((Vector) contacts.clone()).elements();
    }

    public Enumeration items(PIMItem matching) throws PIMException {
        checkOpen();
        Vector found = new Vector();
        for (int i = 0; i < contacts.size(); i++) {
            ContactEntry c = (ContactEntry) contacts.elementAt(i);
            if (c == matching || c.matches((ContactEntry) matching)) {
                found.addElement(c);
            }
        }
        return found.elements();
    }

    public boolean isSupportedField(int field) {
        return field == Contact.EMAIL || field == Contact.NAME;
    }

    public boolean isSupportedArrayElement(int stringArrayField, int arrayElement) {
        return stringArrayField == Contact.NAME && arrayElement >= 0 && arrayElement < 5;
    }

    public void close() throws PIMException {
        checkOpen();
        closed = true;
    }

    private void checkOpen() throws PIMException {
        if (closed) {
            throw new PIMException("list closed");
        }
    }

    /** Adds the contact if new and writes the whole list to the file. */
    void commit(ContactEntry contact) throws PIMException {
        checkOpen();
        if (!contacts.contains(contact)) {
            contacts.addElement(contact);
        }
        File file = file();
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            try {
                out.write("# contact book stand-in: one contact per block (see ContactBook.java)\n");
                for (int i = 0; i < contacts.size(); i++) {
                    out.write(((ContactEntry) contacts.elementAt(i)).toLines());
                    out.write("\n");
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new PIMException("cannot write " + file + ": " + e);
        }
    }
}
