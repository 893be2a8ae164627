package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.synolor.main.MIDApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.rms.RecordStore;

import mailserver.MailServer;
import smsradio.SendPush;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * SmsPushManager and WapPushHandler through the SMS radio stand-in (pushes made by
 * smsradio.SendPush) and the mail server stand-in: in order, a settings push creates an account
 * that logs in, a new-mail notice fetches its mail, a wrongly signed wipe is refused and a rightly
 * signed one erases the stores. Also the text SmsPushManager sends.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WapPushHandlerTest {
    private static MailServer server;
    private static SendPush push;
    private static int monitorPort;

    private static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    @BeforeClass
    public static void startDevice() throws Exception {
        String dir = DeviceTestSupport.startWithMailFolder();
        new MIDApp();
        MIDApp.settings = new DataTable().getSystemInfo(); // as at start: writes the "sys" record
        MIDApp.settings.setFolder(dir);
        server = DeviceTestSupport.startMailServer(false);
        int radio = freePort();
        monitorPort = freePort();
        System.setProperty("smsradio.port", Integer.toString(radio));
        System.setProperty("smsradio.monitor", Integer.toString(monitorPort));
        assertTrue(new SmsPushManager().startListening());
        push = new SendPush("+8613800138000", 16000, radio, "127.0.0.1:" + server.getPopPort(),
                "127.0.0.1:" + server.getSmtpPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The first account, once it satisfies the condition, or null after 20 s. */
    private static MailConfig account(boolean loggedIn) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            MailConfig[] accs = new DataTable().getAccounts(MIDApp.settings.getAccountList(), false);
            if (accs != null && accs.length > 0 && (!loggedIn || accs[0].isSendEnabled())) {
                return accs[0];
            }
            Thread.sleep(200);
        }
        return null;
    }

    private static boolean hasStore(String name) throws Exception {
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            if (stores[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void test1SettingsPushCreatesAnAccountThatLogsIn() throws Exception {
        assertTrue(push.send(push.settings("demo@localhost#demo")));
        MailConfig acc = account(true);
        assertNotNull("no logged-in account", acc);
        assertEquals("demo@localhost", acc.getEmailAddress());
        assertEquals("demo", acc.getPassword());
        assertEquals(server.getPopPort(), acc.getServerPort());
        assertEquals("+8613800138000", acc.getTemplate());
    }

    @Test
    public void test2NoticeFetchesTheNotifiedAccount() throws Exception {
        assertTrue(push.send(push.emn("demo@localhost")));
        long end = System.currentTimeMillis() + 20000;
        while (!(MIDApp.instance.getCurrentScreen() instanceof MessageScreen) && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertTrue("no new-mail notice", MIDApp.instance.getCurrentScreen() instanceof MessageScreen);
        // the program took both seed mails: nothing new is left on the server
        MailProtocolClient c = new MailProtocolClient((byte) 0, account(true));
        assertEquals(new Integer(0), c.fetchMail(new SyncScreen(false, c)).get(AppResources.statusKey));

        // a second notice is fetched too (the first emptied the queue): its result (nothing new)
        // reaches MailPoller, which clears the pending retries
        MailPoller.pending = 3;
        assertTrue(push.send(push.emn("demo@localhost")));
        end = System.currentTimeMillis() + 20000;
        while (MailPoller.pending != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertEquals("second notice not fetched", 0, MailPoller.pending);
    }

    @Test
    public void test3WipeWithABadSignatureIsRefused() throws Exception {
        assertTrue(push.send(push.wipe("demo@localhost", "not-the-password")));
        Thread.sleep(6000);
        assertTrue(hasStore("acc1"));
    }

    @Test
    public void test4WipeWithAGoodSignatureErases() throws Exception {
        assertTrue(push.send(push.wipe("demo@localhost", "demo")));
        long end = System.currentTimeMillis() + 20000;
        while (hasStore("acc1") && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertTrue("acc1 not erased", !hasStore("acc1"));
    }

    @Test
    public void test5SentTextReachesTheMonitor() throws Exception {
        ServerSocket monitor = new ServerSocket(monitorPort);
        try {
            assertEquals(0, new SmsPushManager("10086", 16000, "JHPE").sendSms());
            Socket s = monitor.accept();
            assertEquals("10086:16000\tJHPE", new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine());
            s.close();
        } finally {
            monitor.close();
        }
    }
}
