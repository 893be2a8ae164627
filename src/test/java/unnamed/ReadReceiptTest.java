package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

import com.synolor.main.MIDApp;

/**
 * Read receipts: the compose form's box asks for one; a received mail that asks for one puts
 * the receipt question once, and OK queues a "Read:" receipt.
 */
public class ReadReceiptTest {
    private static Displayable open(MailItem header) throws Exception {
        DeviceTestSupport.openMail(header);
        return MIDApp.instance.getCurrentScreen();
    }

    @Test
    public void ticking_the_compose_box_asks_for_a_receipt() throws Exception {
        DeviceTestSupport.startWithMailFolder();
        new MIDApp();
        MIDApp.settings = new MailSettings();
        MIDApp.currentAccount = new MailConfig();
        MIDApp.currentAccount.setEmailAddress("demo@localhost");
        ComposeForm form = new ComposeForm(null, 10);
        ChoiceGroup box = null;
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof ChoiceGroup) {
                box = (ChoiceGroup) form.get(i);
            }
        }
        assertEquals("Ask for the receipt", box.getString(0));
        box.setSelectedIndex(0, true);
        form.commandAction(AppResources.backCommand, form); // fills the draft, asks to save
        Field draft = ComposeForm.class.getDeclaredField("draft");
        draft.setAccessible(true);
        assertEquals("<demo@localhost>;", ((Account) draft.get(form)).getReceiptTo());
    }

    @Test
    public void ok_queues_one_read_receipt_and_the_question_is_not_asked_again() throws Exception {
        MailItem header = DeviceTestSupport.storeReceivedMail(4, 7, "friend@localhost");
        Account mail = new Account(header);
        mail.setFrom("friend@localhost");
        mail.setBody("hi");
        mail.setReceiptTo("<friend@localhost>;");
        FileTool file = new FileTool();
        file.open(header.getRootPath() + "Acc7/Mail4/mail.bdy", 3);
        file.write(MailCodec.writeFolder(mail));
        file.close();
        header.setReceipt("<friend@localhost>;");

        MessageScreen question = (MessageScreen) open(header);
        assertEquals(AppResources.receiptRequestText, question.titleText);
        MailSendCanvas.running = true; // keeps the send pass out of the way
        try {
            question.commandAction(AppResources.okCommand, question);
        } finally {
            MailSendCanvas.running = false;
        }
        assertEquals(2, MIDApp.entries.length);
        assertEquals("Read:hello", MIDApp.entries[0].getSubject());
        assertEquals("<friend@localhost>;", MIDApp.entries[0].getSender());
        MailItem receipt = MIDApp.entries[0];
        file = new FileTool();
        file.open(receipt.getRootPath() + "Acc" + receipt.getAccountId() + "/Mail" + receipt.getMailId() + "/mail.bdy", 1);
        String body = MailCodec.readFolder(new Account(receipt), file.readAll()).getBody();
        file.close();
        assertTrue(body, body.startsWith(AppResources.receiptBodyText));
        assertTrue(open(header) instanceof MailPageCanvas);
    }
}
