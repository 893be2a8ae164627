package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import javax.microedition.io.file.FileSystemRegistry;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Stores headers, a whole mail with a nested attachment, user folders and an account the way the
 * program does (DataTable for record stores, FileTool + MailCodec for the mail files) and reads
 * them back.
 */
public class MailStoreTest {
    private static String root;

    @BeforeClass
    public static void startDevice() throws Exception {
        DeviceTestSupport.start();
        root = "/" + FileSystemRegistry.listRoots().nextElement();
    }

    private static MailItem header(int id, byte state, String subject) {
        MailItem h = new MailItem();
        h.setId(id);
        h.setFolderId(1);
        h.setBoxType((byte) 1);
        h.setSize(2);
        h.setSubject(subject);
        h.setSender("a@example.org");
        h.setReceipt(id == 2 ? "r@example.org" : "");
        h.setRecipient("1262304000000");
        h.setBody(root);
        h.setStatus(state);
        return h;
    }

    private static MailAccount entry(String host, String name, String conv, byte mode) {
        MailAccount a = new MailAccount();
        a.setMessageId("m-42");
        a.setHost(host);
        a.setUser(name);
        a.setAddress("doc");
        a.setPassword(conv);
        a.setPort(1234);
        a.setMode(mode);
        a.setBasePath(root);
        return a;
    }

    private static void writeFile(String path, byte[] data) {
        FileTool file = new FileTool();
        assertTrue(path, file.open(path, 3));
        assertTrue(file.write(data));
        file.close();
    }

    private static byte[] readFile(String path) {
        FileTool file = new FileTool();
        assertTrue(path, file.open(path, 1));
        byte[] data = file.readAll();
        file.close();
        return data;
    }

    @Test
    public void storesAndReadsBackTheMailModel() {
        DataTable table = new DataTable();

        // headers: record 1 of header<tag>
        MailItem[] headers = {header(2, (byte) 1, "second"), header(1, (byte) 2, "first")};
        assertTrue(table.saveHeaders("7", headers));
        MailItem[] readHeaders = table.getHeaders("7");
        assertEquals(2, readHeaders.length);
        assertEquals(2, table.getRecordCount("header7"));
        assertArrayEquals(MailCodec.serialize(headers), MailCodec.serialize(readHeaders));
        assertEquals("7", readHeaders[0].getAccountId());
        assertEquals("r@example.org", readHeaders[0].getName());
        assertTrue(readHeaders[0].hasAttachment());
        assertFalse(readHeaders[1].hasAttachment());

        // a whole mail: mail.bdy, E0.bdy and the nested entry's E<host>.bdy
        Account mail = new Account(readHeaders[0]);
        mail.setFrom("a@example.org");
        mail.setTo("b@example.org, c@example.org");
        mail.setCc("d@example.org");
        mail.setBcc("e@example.org");
        mail.setMessageId("m-42");
        mail.setBody("Hello,\nthe body.\n");
        MailAccount nested = entry("2", "fwd.eml", "+zip", (byte) 2);
        MailAccount[] children = {entry("2.1", "inner.txt", "txt", (byte) 0), entry("2.2", "pic.jpg", "-jpg", (byte) 0)};
        nested.setChildren(children);
        nested.setEnabled(true);
        mail.setAttachments(new MailAccount[] {entry("1", "a.doc", "original", (byte) 2), nested});
        String dir = root + "Acc7/Mail2/";
        writeFile(dir + "mail.bdy", MailCodec.serialize(mail));
        writeFile(dir + "E0.bdy", MailCodec.serialize(mail.getAttachments()));
        writeFile(dir + "E2.bdy", MailCodec.serialize(children));

        Account read = MailCodec.readFolder(new Account(readHeaders[0]), readFile(dir + "mail.bdy"));
        assertNotNull(read);
        assertEquals("b@example.org, c@example.org", read.getTo());
        assertEquals("Hello,\nthe body.\n", read.getBody());
        assertArrayEquals(MailCodec.serialize(mail), MailCodec.serialize(read));
        assertTrue(read.hasAttachments());
        assertEquals(2, read.getComposeMode());
        read.setAttachments(MailCodec.readDirectoryItems(readFile(dir + "E0.bdy")));
        assertArrayEquals(MailCodec.serialize(mail.getAttachments()), MailCodec.serialize(read.getAttachments()));
        MailAccount readNested = read.getAttachments()[1];
        assertTrue(readNested.isEnabled());
        assertFalse(read.getAttachments()[0].isEnabled());
        MailAccount[] readChildren = MailCodec.readDirectoryItems(readFile(dir + "E" + readNested.getHost() + ".bdy"));
        assertArrayEquals(MailCodec.serialize(children), MailCodec.serialize(readChildren));
        assertEquals("pic.jpg", readChildren[1].getUser());
        assertEquals(mail.toHeader().getSubject(), read.toHeader().getSubject());
        // a list of more than 127 attachments keeps its count
        MailAccount[] many = new MailAccount[130];
        for (int i = 0; i < many.length; i++) {
            many[i] = entry(String.valueOf(i), "f" + i + ".txt", "txt", (byte) 0);
        }
        assertEquals(130, MailCodec.readDirectoryItems(MailCodec.writeDirectoryItems(many)).length);

        // user folders: record 1 of subdir<tag>
        Category work = new Category();
        work.setId(1);
        work.setName("Work");
        Category home = new Category();
        home.setId(2);
        home.setName("Home");
        Category[] folders = {work, home};
        assertTrue(table.saveCustomFolders("7", folders));
        Category[] readFolders = table.getCustomFolders("7");
        assertArrayEquals(MailCodec.serialize(folders), MailCodec.serialize(readFolders));
        assertEquals("Home", readFolders[1].getName());

        // an account: record 1 of acc<tag>
        MailConfig config = new MailConfig();
        config.setEmailAddress("me@example.org");
        config.setDisplayName("Me");
        config.setServerHost("mail.example.org");
        config.setServerPort(110);
        config.setSignature("-- me");
        assertEquals(1, table.addRecord("acc7", config));
        MailConfig readConfig = table.getAccount("7");
        assertEquals("7", readConfig.getAccountName());
        assertArrayEquals(MailCodec.serialize(config), MailCodec.serialize(readConfig));
    }
}
