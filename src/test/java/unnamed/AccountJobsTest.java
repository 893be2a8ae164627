package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.synolor.main.MIDApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Displayable;

import mailserver.MailServer;
import smsradio.SendPush;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Account jobs: Get Parameter ends when the settings push answers (A5), one pause sends one
 * "set account disable" (B5), Use Others is offered only when another account has a signature (K9).
 */
public class AccountJobsTest {
    private static MIDApp app;

    @BeforeClass
    public static void startDevice() throws Exception {
        app = DeviceTestSupport.startApp();
    }

    @Before
    public void storedSettings() {
        MIDApp.settings = new DataTable().getSystemInfo();
    }

    @Test
    public void getParameterEndsWhenTheSettingsPushAnswers() throws Exception {
        String rule = MIDApp.settings.getRule();
        MailAccountScreen list = new MailAccountScreen(null);
        list.commandAction(AppResources.getParameterCommand, list);
        for (int i = 0; i < 50 && MailConstants.formatVersion != 2; i++) {
            Thread.sleep(100);
        }
        SmsPushManager.senderAddress = "sms://+8613900139000";
        byte[] pdu = new SendPush("+8613900139000", 16000, 0, "127.0.0.1:1", "127.0.0.1:2").settings("get@localhost");
        new WapPushHandler(new ByteArrayInputStream(pdu)).run();
        for (int i = 0; i < 50 && MailAccountScreen.confirmPending; i++) {
            Thread.sleep(100);
        }
        MIDApp.settings.setRule(rule); // the account the push made is left out for the other tests
        new DataTable().updateRecord("sys", MIDApp.settings, 1);
        assertFalse("still waiting: a second Get Parameter would not send", MailAccountScreen.confirmPending);
    }

    @Test
    public void onePauseSendsOneDisable() throws Exception {
        MailServer server = DeviceTestSupport.startMailServer(false);
        server.setVerbose(true);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        try {
            MailConfig acc = DeviceTestSupport.account(server, "71", "demo@localhost", "demo");
            acc.setReceiveEnabled(true);
            acc.setSendEnabled(true);
            new DataTable().addRecord("acc71", acc);
            AccountForm form = new AccountForm((byte) 4, acc);
            form.actionChoice.setSelectedIndex(1, true);
            form.commandAction(AppResources.applyCommand, form);
            MessageScreen notice = (MessageScreen) app.getCurrentScreen();
            notice.commandAction(AppResources.okCommand, notice);
            String shown = null;
            for (int i = 0; i < 100 && !AppResources.pauseOkText.equals(shown) && !AppResources.pauseFailedText.equals(shown); i++) {
                Thread.sleep(100);
                Displayable d = app.getCurrentScreen();
                shown = d instanceof SelectionCanvas ? ((SelectionCanvas) d).getContent() : null;
            }
            Thread.sleep(1000);
            assertEquals(AppResources.pauseOkText, shown);
            assertEquals(1, log.toString().split("C: set account disable", -1).length - 1);
        } finally {
            System.setOut(out);
            server.stop();
        }
    }

    @Test
    public void useOthersOnlyWhenAnotherAccountHasASignature() throws Exception {
        MailConfig self = new MailConfig();
        self.setAccountName("91");
        MailConfig other = new MailConfig();
        other.setAccountName("92");
        DataTable table = new DataTable();
        table.addRecord("acc91", self);
        table.addRecord("acc92", other);
        MIDApp.settings.setRule("*91 92");
        MIDApp.currentAccount = self;
        assertNull(DeviceTestSupport.command(new AccountSettingsForm(self), AppResources.useOthersLabel));
        other.setSignature("Cheers");
        table.updateRecord("acc92", other, 1);
        assertNotNull(DeviceTestSupport.command(new AccountSettingsForm(self), AppResources.useOthersLabel));
    }
}
