/*
 * Turns settings, account, folder and list objects into byte arrays and back, so they can be
 * stored and rebuilt later. Most formats are plain field sequences written with DataOutputStream
 * and read with DataInputStream in exactly the same order. The Account format instead uses
 * presence flags and two-byte lengths around text from TextCodec. serialize and deserialize choose
 * a codec by runtime type or by a string key, while the list readers and writers are called
 * directly. Every method is static and no state is shared. Failures inside the codecs are caught
 * and reported as null, or as -1 from readFolderAt.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

/**
 * Has no fields and only static methods; the private constructor keeps it from being instantiated.
 */
public final class MailCodec {
    private MailCodec() {
    }
    /**
     * Only these eight types are handled. Any other object, or null, gives null.
     */
    public static byte[] serialize(Object obj) {
        // The first instanceof that matches picks the writer. A MailItem[] is written in the
        // layout that readReceipts reads, and that layout is not reachable through deserialize.
        if (obj instanceof MailConfig) {
            return writeAccount((MailConfig) obj);
        } else if (obj instanceof MailSettings) {
            return writeSystemRecord((MailSettings) obj);
        } else if (obj instanceof MailFolderInfo) {
            return writeSubdirectory((MailFolderInfo) obj);
        } else if (obj instanceof FileTypeRegistry) {
            return writeAttType((FileTypeRegistry) obj);
        } else if (obj instanceof MailItem[]) {
            return writeMailAccounts((MailItem[]) obj);
        } else if (obj instanceof Category[]) {
            return writeCategories((Category[]) obj);
        } else if (obj instanceof MailAccount[]) {
            return writeDirectoryItems((MailAccount[]) obj);
        } else if (obj instanceof Account) {
            return writeFolder((Account) obj);
        }
        return null;
    }
    /**
     * Only four record kinds come back through this method; the array formats have their own
     * public readers. type must be non-null because equals is called on it, and an unknown key
     * gives null.
     */
    public static Object deserialize(byte[] bytes, String type) {
        if (type.equals("sys")) {
            return readSystemRecord(bytes);
        } else if (type.equals("acc")) {
            return readAccount(bytes);
        } else if (type.equals("subdir")) {
            return readSubdirectory(bytes);
        } else if (type.equals("attType")) {
            return readAttType(bytes);
        }
        return null;
    }
    /**
     * Reads fields in the order writeSystemRecord writes them. Only the two marker reads tolerate
     * the end of the buffer. Any other failure, such as a string cut off inside a section, makes
     * the whole result null.
     */
    private static MailSettings readSystemRecord(byte[] bytes) {
        MailSettings prefs = null;
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
        try {
            prefs = new MailSettings();
            prefs.setAccountList(dis.readUTF());
            prefs.setVolume(dis.readByte());
            prefs.setDayRange(dis.readUTF());
            prefs.setNightRange(dis.readUTF());
            prefs.setQuietRange(dis.readUTF());
            prefs.setFolder(dis.readUTF());
            prefs.setUsername(dis.readUTF());
            prefs.setFlags(dis.readByte());
            // each optional section starts with a marker byte; older records end before it
            try {
                dis.readByte();
            } catch (EOFException e) {
                try {
                    dis.close();
                } catch (Exception ee) {
                }
                return prefs;
            }
            prefs.setLogLevel(dis.readByte());
            prefs.setPassword(dis.readUTF());
            prefs.setEmail(dis.readUTF());
            try {
                // This is the second marker. A record that stops right after the email still
                // loads, with the service number left unset.
                dis.readByte();
            } catch (EOFException e) {
                try {
                    dis.close();
                } catch (Exception ee) {
                }
                return prefs;
            }
            prefs.setServiceNumber(dis.readUTF());
            try {
                dis.close();
            } catch (Exception e) {
            }
        } catch (Exception e) {
            // On failure, fields already read are dropped. The marker path is different: it
            // returns the partly filled object.
            prefs = null;
        }
        return prefs;
    }
    /**
     * Reads an int count, then for each item three ints and a byte, strings and a status byte. A
     * negative count or a short buffer throws, and the caller gets null rather than a partly
     * filled array.
     */
    public static MailItem[] readReceipts(byte[] bytes) {
        MailItem[] receipts = null;
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
        try {
            String subcaption = null;
            int len = dis.readInt();
            receipts = new MailItem[len];
            for (int i = 0; i < receipts.length; i++) {
                receipts[i] = new MailItem();
                receipts[i].setId(dis.readInt());
                receipts[i].setFolderId(dis.readInt());
                receipts[i].setBoxType(dis.readByte());
                receipts[i].setSize(dis.readInt());
                receipts[i].setSubject(dis.readUTF());
                receipts[i].setSender(dis.readUTF());
                // newer records insert a "receipt"-prefixed entry before the recipient
                subcaption = dis.readUTF();
                // For "receiptABC" the receipt becomes "ABC", and the next string is read as the
                // recipient. For exactly "receipt" no receipt is set, but the recipient is still
                // read next. Any other value, including an empty string, is taken as the recipient
                // itself, which is how records without the receipt entry are read.
                if (subcaption != null && subcaption.length() > 0 && subcaption.startsWith("receipt")) {
                    if (subcaption.length() > "receipt".length()) {
                        receipts[i].setReceipt(subcaption.substring("receipt".length(), subcaption.length()));
                    }
                    receipts[i].setRecipient(dis.readUTF());
                } else {
                    receipts[i].setRecipient(subcaption);
                }
                receipts[i].setBody(dis.readUTF());
                receipts[i].setStatus(dis.readByte());
            }
            try {
                dis.close();
            } catch (Exception e) {
            }
        } catch (Exception e) {
            receipts = null;
        }
        return receipts;
    }
    /**
     * The format is an int count followed by that many writeUTF strings, as writeStringVector
     * writes them. The count is also the Vector's initial capacity, so a negative count throws and
     * yields null.
     */
    public static Vector readStringVector(byte[] b) {
        Vector items = null;
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b));
        try {
            int len = dis.readInt();
            items = new Vector(len);
            for (int i = 0; i < len; i++) {
                items.addElement(dis.readUTF());
            }
            try {
                dis.close();
            } catch (Exception e) {
            }
        } catch (Exception e) {
            items = null;
        }
        return items;
    }
    /**
     * The count is a single byte read with readByte. It is followed by one int id and one string
     * name per category, the same pairing writeCategories writes.
     */
    public static Category[] readNamedIds(byte[] b) {
        Category[] items = null;
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b));
        try {
            int len = dis.readByte();
            items = new Category[len];
            for (int i = 0; i < items.length; i++) {
                items[i] = new Category();
                items[i].setId(dis.readInt());
                items[i].setName(dis.readUTF());
            }
            try {
                dis.close();
            } catch (Exception e) {
            }
        } catch (Exception e) {
            items = null;
        }
        return items;
    }
    // each field is a presence flag, then a 2-byte big-endian length and the encoded text;
    // the last field has no length and runs to the end of the buffer
    public static Account readFolder(Account folder, byte[] b) {
        int offset = 0;
        try {
            if (b[offset++] == 1) {
                // Masking with 0xff00 undoes sign extension of the high byte. For bytes 0x80 0x10,
                // -128 << 8 is 0xFFFF8000, masked to 0x8000, then ORed with 0x10, so len is 32784.
                int len = ((b[offset] << 8) & 0xff00) | (b[offset + 1] & 0xff);
                offset += 2;
                folder.setName(TextCodec.decodeUtf16LeRange(b, offset, len));
                offset += len;
            }
            if (b[offset++] == 1) {
                int len = ((b[offset] << 8) & 0xff00) | (b[offset + 1] & 0xff);
                offset += 2;
                folder.setAddress(TextCodec.decodeUtf16LeRange(b, offset, len));
                offset += len;
            }
            if (b[offset++] == 1) {
                int len = ((b[offset] << 8) & 0xff00) | (b[offset + 1] & 0xff);
                offset += 2;
                folder.setServer(TextCodec.decodeUtf16LeRange(b, offset, len));
                offset += len;
            }
            if (b[offset++] == 1) {
                int len = ((b[offset] << 8) & 0xff00) | (b[offset + 1] & 0xff);
                offset += 2;
                folder.setUser(TextCodec.decodeUtf16LeRange(b, offset, len));
                offset += len;
            }
            if (b[offset++] == 1) {
                int len = ((b[offset] << 8) & 0xff00) | (b[offset + 1] & 0xff);
                offset += 2;
                folder.setAlias(TextCodec.decodeUtf16LeRange(b, offset, len));
                offset += len;
            }
            if (b[offset++] == 1) {
                int len = ((b[offset] << 8) & 0xff00) | (b[offset + 1] & 0xff);
                offset += 2;
                folder.setDescription(TextCodec.decodeUtf16LeRange(b, offset, len));
                offset += len;
            }
            // reserved field, skipped
            if (b[offset++] == 1) {
                // writeFolder always puts 0xff here, which reads as -1, so for its output only the
                // flag byte is consumed. If the flag were 1, the length and payload would be
                // stepped over without being decoded.
                int len = ((b[offset] << 8) & 0xff00) | (b[offset + 1] & 0xff);
                offset += 2;
                offset += len;
            }
            if (b[offset++] == 1) {
                int len = ((b[offset] << 8) & 0xff00) | (b[offset + 1] & 0xff);
                offset += 2;
                folder.setNote(TextCodec.decodeUtf16LeRange(b, offset, len));
                offset += len;
            }
            if (b[offset++] == 1) {
                // Content has no length prefix, so its size is whatever remains. With 20 bytes
                // left after the flag, all 20 are decoded. This is why content has to stay the
                // last field.
                folder.setContent(TextCodec.decodeUtf16LeRange(b, offset, b.length - offset));
            } else {
                folder.setContent(null);
            }
        } catch (Exception rtex) {
            // Any index past the end of b lands here, including a flag read when the buffer stops
            // early.
            return null;
        }
        return folder;
    }
    // offset 0 reads the header fields and returns the position of the content flag;
    // any other offset reads the content starting at that flag
    public static int readFolderAt(Account folder, byte[] b, int offset0) {
        int offset = offset0;
        try {
            // Worked example: if every header field is absent, the eight flag bytes (reserved slot
            // included) are consumed and 8 is returned, which is the index of the content flag.
            if (offset == 0) {
                if (b[offset++] == 1) {
                    int len = ((b[offset] << 8) & 0xff00) | (b[offset + 1] & 0xff);
                    offset += 2;
                    folder.setName(TextCodec.decodeUtf16LeRange(b, offset, len));
                    offset += len;
                }
                if (b[offset++] == 1) {
                    int len = ((b[offset] << 8) & 0xff00) | (b[offset + 1] & 0xff);
                    offset += 2;
                    folder.setAddress(TextCodec.decodeUtf16LeRange(b, offset, len));
                    offset += len;
                }
                if (b[offset++] == 1) {
                    int len = ((b[offset] << 8) & 0xff00) | (b[offset + 1] & 0xff);
                    offset += 2;
                    folder.setServer(TextCodec.decodeUtf16LeRange(b, offset, len));
                    offset += len;
                }
                if (b[offset++] == 1) {
                    int len = ((b[offset] << 8) & 0xff00) | (b[offset + 1] & 0xff);
                    offset += 2;
                    folder.setUser(TextCodec.decodeUtf16LeRange(b, offset, len));
                    offset += len;
                }
                if (b[offset++] == 1) {
                    int len = ((b[offset] << 8) & 0xff00) | (b[offset + 1] & 0xff);
                    offset += 2;
                    folder.setAlias(TextCodec.decodeUtf16LeRange(b, offset, len));
                    offset += len;
                }
                if (b[offset++] == 1) {
                    int len = ((b[offset] << 8) & 0xff00) | (b[offset + 1] & 0xff);
                    offset += 2;
                    folder.setDescription(TextCodec.decodeUtf16LeRange(b, offset, len));
                    offset += len;
                }
                // reserved field, skipped
                if (b[offset++] == 1) {
                    int len = ((b[offset] << 8) & 0xff00) | (b[offset + 1] & 0xff);
                    offset += 2;
                    offset += len;
                }
                if (b[offset++] == 1) {
                    int len = ((b[offset] << 8) & 0xff00) | (b[offset + 1] & 0xff);
                    offset += 2;
                    folder.setNote(TextCodec.decodeUtf16LeRange(b, offset, len));
                    offset += len;
                }
                // The content flag is only peeked, not consumed, so the returned offset points at
                // it and can be passed back in to read the content. A flag other than 1 clears the
                // content right away.
                if (b[offset] != 1) {
                    folder.setContent(null);
                }
            } else if (b[offset++] == 1) {
                folder.setContent(TextCodec.decodeUtf16LeRange(b, offset, b.length - offset));
            } else {
                folder.setContent(null);
            }
        } catch (Exception e) {
            // -1 marks a buffer that ran out. Callers must check for it before passing the result
            // back in as an offset.
            offset = -1;
        }
        return offset;
    }
    /**
     * Reads the layout writeDirectoryItems writes: a count, one shared directory string, then
     * seven fields per item in a fixed order. A short buffer gives null.
     */
    public static MailAccount[] readDirectoryItems(byte[] b) {
        MailAccount[] items = null;
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b));
        try {
            // The count is one unsigned byte, so up to 255 items. The single directory string
            // that follows is assigned to every item.
            int len = dis.readUnsignedByte();
            String subdir = dis.readUTF();
            items = new MailAccount[len];
            for (int i = 0; i < items.length; i++) {
                items[i] = new MailAccount();
                items[i].setDirectory(subdir);
                items[i].setName(dis.readUTF());
                items[i].setTitle(dis.readUTF());
                items[i].setSize(dis.readInt());
                items[i].setSender(dis.readUTF());
                items[i].setDate(dis.readUTF());
                items[i].setPath(dis.readUTF());
                items[i].setState(dis.readByte());
            }
            try {
                dis.close();
            } catch (Exception e) {
            }
        } catch (Exception e) {
            items = null;
        }
        return items;
    }
    /**
     * Writes the layout readReceipts reads. Each item's third string is "receipt" followed by its
     * receipt value, so readers find the prefix and then read the recipient separately. A null
     * array, null item or null string field throws inside the try and gives null.
     */
    public static byte[] writeMailAccounts(MailItem[] data) {
        byte[] buffer = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(data.length);
            for (int i = 0; i < data.length; i++) {
                dos.writeInt(data[i].getId());
                dos.writeInt(data[i].getFolderId());
                dos.writeByte(data[i].getBoxType());
                dos.writeInt(data[i].getSize());
                dos.writeUTF(data[i].getSubject());
                dos.writeUTF(data[i].getSender());
                dos.writeUTF(new StringBuffer("receipt").append(data[i].getReceipt()).toString());
                dos.writeUTF(data[i].getRecipient());
                dos.writeUTF(data[i].getBody());
                dos.writeByte(data[i].getStatus());
            }
            // The bytes are copied out before the streams are closed. Closing a
            // ByteArrayOutputStream does not affect a copy already taken.
            buffer = baos.toByteArray();
            baos.close();
            dos.close();
        } catch (Exception e) {
            buffer = null;
        }
        return buffer;
    }
    /**
     * Mirrors readStringVector. Each string goes through writeUTF, whose two-byte length prefix
     * limits it to 65535 encoded bytes. A longer string, a null element or a non-String element
     * throws, and the whole result becomes null.
     */
    public static byte[] writeStringVector(Vector v) {
        byte[] buffer = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            int len = v.size();
            dos.writeInt(len);
            for (int i = 0; i < len; i++) {
                dos.writeUTF((String) v.elementAt(i));
            }
            buffer = baos.toByteArray();
            baos.close();
            dos.close();
        } catch (Exception e) {
            buffer = null;
        }
        return buffer;
    }
    /**
     * Writes a one-byte count taken from the array length, then an id and a name for each
     * category, in the order readNamedIds expects.
     */
    public static byte[] writeCategories(Category[] categories) {
        byte[] buffer = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte((byte) categories.length);
            for (int i = 0; i < categories.length; i++) {
                dos.writeInt(categories[i].getId());
                dos.writeUTF(categories[i].getName());
            }
            buffer = baos.toByteArray();
            baos.close();
            dos.close();
        } catch (Exception e) {
            buffer = null;
        }
        return buffer;
    }
    /**
     * Builds the flagged layout that readFolder and readFolderAt parse. A field is written only
     * when its trimmed value is non-empty, and the trimmed text is what gets stored. A name of "
     * Inbox " is stored as "Inbox", while a name of "  " is stored as flag 0 alone.
     */
    public static byte[] writeFolder(Account folder) {
        byte[] data = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] b = null;
            if (folder.getName() != null && !folder.getName().trim().equals("") && folder.getName().trim().length() > 0) {
                baos.write(1);
                b = (TextCodec.encodeUtf16Le(folder.getName().trim().toCharArray()));
                // The length is the encoded byte count, written high byte first in two bytes. A
                // 300-byte encoding writes 0x01, then 0x2C.
                baos.write((b.length >> 8) & 0xff);
                baos.write(b.length & 0xff);
                baos.write(b, 0, b.length);
            } else {
                baos.write(0);
            }
            if (folder.getAddress() != null && !folder.getAddress().trim().equals("") && folder.getAddress().trim().length() > 0) {
                baos.write(1);
                b = (TextCodec.encodeUtf16Le(folder.getAddress().trim().toCharArray()));
                baos.write((b.length >> 8) & 0xff);
                baos.write(b.length & 0xff);
                baos.write(b, 0, b.length);
            } else {
                baos.write(0);
            }
            if (folder.getServer() != null && !folder.getServer().trim().equals("") && folder.getServer().trim().length() > 0) {
                baos.write(1);
                b = (TextCodec.encodeUtf16Le(folder.getServer().trim().toCharArray()));
                baos.write((b.length >> 8) & 0xff);
                baos.write(b.length & 0xff);
                baos.write(b, 0, b.length);
            } else {
                baos.write(0);
            }
            if (folder.getUser() != null && !folder.getUser().trim().equals("") && folder.getUser().trim().length() > 0) {
                baos.write(1);
                b = (TextCodec.encodeUtf16Le(folder.getUser().trim().toCharArray()));
                baos.write((b.length >> 8) & 0xff);
                baos.write(b.length & 0xff);
                baos.write(b, 0, b.length);
            } else {
                baos.write(0);
            }
            if (folder.getAlias() != null && !folder.getAlias().trim().equals("") && folder.getAlias().trim().length() > 0) {
                baos.write(1);
                b = (TextCodec.encodeUtf16Le(folder.getAlias().trim().toCharArray()));
                baos.write((b.length >> 8) & 0xff);
                baos.write(b.length & 0xff);
                baos.write(b, 0, b.length);
            } else {
                baos.write(0);
            }
            if (folder.getDescription() != null && !folder.getDescription().trim().equals("") && folder.getDescription().trim().length() > 0) {
                baos.write(1);
                b = (TextCodec.encodeUtf16Le(folder.getDescription().trim().toCharArray()));
                baos.write((b.length >> 8) & 0xff);
                baos.write(b.length & 0xff);
                baos.write(b, 0, b.length);
            } else {
                baos.write(0);
            }
            // reserved field slot
            baos.write(0xff);
            if (folder.getNote() != null && !folder.getNote().trim().equals("") && folder.getNote().trim().length() > 0) {
                baos.write(1);
                b = (TextCodec.encodeUtf16Le(folder.getNote().trim().toCharArray()));
                baos.write((b.length >> 8) & 0xff);
                baos.write(b.length & 0xff);
                baos.write(b, 0, b.length);
            } else {
                baos.write(0);
            }
            // Content is tested trimmed but stored untrimmed and without a length. The readers
            // take every byte after its flag, so it has to be written last.
            if (folder.getContent() != null && folder.getContent().trim().length() > 0) {
                baos.write(1);
                try {
                    b = (TextCodec.encodeUtf16Le(folder.getContent().toCharArray()));
                    baos.write(b, 0, b.length);
                } catch (Exception e) {
                }
            } else {
                baos.write(0);
            }
            data = baos.toByteArray();
            baos.close();
        } catch (Exception e) {
            return null;
        }
        return data;
    }
    /**
     * Returns null for a null or empty array before anything is written. Only the first item's
     * directory is stored, and readDirectoryItems assigns that one value to every item it
     * rebuilds.
     */
    public static byte[] writeDirectoryItems(MailAccount[] items) {
        byte[] buffer = null;
        if (items == null || items.length <= 0) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte((byte) items.length);
            dos.writeUTF(items[0].getDirectory());
            for (int i = 0; i < items.length; i++) {
                dos.writeUTF(items[i].getName());
                dos.writeUTF(items[i].getTitle());
                dos.writeInt(items[i].getSize());
                dos.writeUTF(items[i].getSender());
                dos.writeUTF(items[i].getDate());
                dos.writeUTF(items[i].getPath());
                dos.writeByte(items[i].getState());
            }
            buffer = baos.toByteArray();
            baos.close();
            dos.close();
        } catch (Exception e) {
            buffer = null;
        }
        return buffer;
    }
    /**
     * Stores the single typeSummary field as one writeUTF string; readAttType reads it back the
     * same way.
     */
    private static byte[] writeAttType(FileTypeRegistry session) {
        byte[] buffer = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(session.typeSummary);
            buffer = baos.toByteArray();
            baos.close();
            dos.close();
        } catch (IOException e) {
            buffer = null;
        }
        return buffer;
    }
    private static FileTypeRegistry readAttType(byte[] buffer) {
        FileTypeRegistry att = null;
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buffer));
        try {
            att = new FileTypeRegistry();
            // A missing or cut-off string throws, and the result is null rather than an empty
            // registry.
            att.typeSummary = dis.readUTF();
            dis.close();
        } catch (Exception e) {
            att = null;
        }
        return att;
    }
    /**
     * Field order must match readAccount exactly. The 0xff written after maxLines is the marker
     * that readAccount reads and discards before the optional fields.
     */
    private static byte[] writeAccount(MailConfig account) {
        byte[] buffer = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(account.getTemplate());
            dos.writeUTF(account.getEmailAddress());
            dos.writeByte(account.getFlags());
            dos.writeUTF(account.getDisplayName());
            dos.writeUTF(account.getGatewayNumber());
            dos.writeUTF(account.getPassword());
            dos.writeUTF(account.getServerHost());
            dos.writeInt(account.getServerPort());
            dos.writeUTF(account.getProxyHost());
            dos.writeInt(account.getProxyPort());
            dos.writeByte(account.getConnectionMode());
            dos.writeByte(account.getMaxSegments());
            dos.writeByte(account.getMaxSmsLength());
            dos.writeByte(account.getPriority());
            dos.writeUTF(account.getSmsPort());
            dos.writeInt(account.getMaxLines());
            dos.writeByte(0xff);
            dos.writeUTF(account.getServiceName());
            dos.writeUTF(account.getSignature());
            dos.writeInt(account.getGatewayPort());
            dos.writeInt(account.getDownloadSize());
            dos.writeByte(account.getStatusFlags());
            buffer = baos.toByteArray();
            baos.close();
            dos.close();
        } catch (Exception e) {
            buffer = null;
        }
        return buffer;
    }
    /**
     * Writes every section, including both 0xff markers, so its output always carries the optional
     * fields. readSystemRecord also accepts shorter records that end before a marker.
     */
    public static byte[] writeSystemRecord(MailSettings sysPrefs) {
        byte[] buffer = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(sysPrefs.getAccountList());
            dos.writeByte(sysPrefs.getVolume());
            dos.writeUTF(sysPrefs.getDayRange());
            dos.writeUTF(sysPrefs.getNightRange());
            dos.writeUTF(sysPrefs.getQuietRange());
            dos.writeUTF(sysPrefs.getFolder());
            dos.writeUTF(sysPrefs.getUsername());
            dos.writeByte(sysPrefs.getFlags());
            dos.writeByte(0xff);
            dos.writeByte(sysPrefs.getLogLevel());
            dos.writeUTF(sysPrefs.getPassword());
            dos.writeUTF(sysPrefs.getEmail());
            dos.writeByte(0xff);
            dos.writeUTF(sysPrefs.getServiceNumber());
            buffer = baos.toByteArray();
            baos.close();
            dos.close();
        } catch (Exception e) {
            buffer = null;
        }
        return buffer;
    }
    /**
     * Writes four fields: an int id, a label string, an int count and a flag byte.
     * readSubdirectory reads them in the same order.
     */
    private static byte[] writeSubdirectory(MailFolderInfo folderInfo) {
        byte[] buffer = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(folderInfo.getPrimaryId());
            dos.writeUTF(folderInfo.getLabel());
            dos.writeInt(folderInfo.getCount());
            dos.writeByte(folderInfo.getFlags());
            buffer = baos.toByteArray();
            baos.close();
            dos.close();
        } catch (Exception e) {
            buffer = null;
        }
        return buffer;
    }
    /**
     * Reads the writeAccount layout. A buffer that ends right after maxLines still yields an
     * account; one that ends later, inside the optional fields, gives null.
     */
    private static MailConfig readAccount(byte[] b) {
        MailConfig account = null;
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b));
        try {
            account = new MailConfig();
            account.setTemplate(dis.readUTF());
            account.setEmailAddress(dis.readUTF());
            account.setFlags(dis.readByte());
            account.setDisplayName(dis.readUTF());
            account.setGatewayNumber(dis.readUTF());
            account.setPassword(dis.readUTF());
            account.setServerHost(dis.readUTF());
            account.setServerPort(dis.readInt());
            account.setProxyHost(dis.readUTF());
            account.setProxyPort(dis.readInt());
            account.setConnectionMode(dis.readByte());
            account.setMaxSegments(dis.readByte());
            account.setMaxSmsLength(dis.readByte());
            account.setPriority(dis.readByte());
            account.setSmsPort(dis.readUTF());
            account.setMaxLines(dis.readInt());
            // the optional section starts with a marker byte; older records end before it
            try {
                // Only the marker's presence is used; its value is never checked.
                dis.readByte();
            } catch (EOFException e) {
                try {
                    dis.close();
                } catch (Exception ee) {
                }
                return account;
            }
            account.setServiceName(dis.readUTF());
            account.setSignature(dis.readUTF());
            account.setGatewayPort(dis.readInt());
            account.setDownloadSize(dis.readInt());
            account.setStatusFlags(dis.readByte());
            dis.close();
        } catch (Exception e) {
            account = null;
        }
        return account;
    }
    /**
     * Any short buffer yields null rather than a partly set object.
     */
    private static MailFolderInfo readSubdirectory(byte[] b) {
        MailFolderInfo folderInfo = null;
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b));
        try {
            folderInfo = new MailFolderInfo();
            folderInfo.setPrimaryId(dis.readInt());
            folderInfo.setLabel(dis.readUTF());
            folderInfo.setCount(dis.readInt());
            folderInfo.setFlags(dis.readByte());
            dis.close();
        } catch (Exception e) {
            folderInfo = null;
        }
        return folderInfo;
    }
}
