package unnamed;

import com.synolor.main.MIDApp;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The signature settings of one account: the signature text and the mails it is added to (new
 * mail, reply, forward; ComposeForm reads flag bits 2, 8 and 4). "Use others" opens
 * AccountSelectForm, which copies another account's signature into the account and into
 * forwardField; it is offered only when another account has a signature.
 */
public final class AccountSettingsForm extends Form implements CommandListener {
	/** The flag bit of each usage choice entry, in list order. */
	private static final int[] usageBits = { 2, 8, 4 };
	public TextField forwardField = null;
	private ChoiceGroup usageChoice = new ChoiceGroup(AppResources.signatureLabel, ChoiceGroup.MULTIPLE,
			new String[] { AppResources.newMailLabel, AppResources.replyItemLabel, AppResources.forwardItemLabel }, null);
	private Command othersCommand = new Command(AppResources.useOthersLabel, Command.SCREEN, 3);
	private MailConfig account = null;

	public AccountSettingsForm(MailConfig account) {
		super(AppResources.signatureSettingsTitle);
		this.account = account;
		forwardField = new TextField(AppResources.editSignatureLabel, account.getSignature(), 200, TextField.ANY);
		for (int i = 0; i < usageBits.length; i++) {
			usageChoice.setSelectedIndex(i, (account.getMaxSegments() & usageBits[i]) == usageBits[i]);
		}
		append(forwardField);
		append(usageChoice);
		addCommand(AppResources.saveCommand);
		// Only when AccountSelectForm would list an account: another one with a signature.
		MailConfig[] accounts = new DataTable().getAccounts(MIDApp.settings.getAccountList(), false);
		for (int i = 0; accounts != null && i < accounts.length; i++) {
			if (AccountSelectForm.isCandidate(accounts[i], account)) {
				addCommand(othersCommand);
				break;
			}
		}
		addCommand(AppResources.backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == AppResources.backCommand) {
			MIDApp.instance.showScreen(new MenuScreen());
		} else if (c == othersCommand) {
			// AccountSelectForm finds this form as the pending screen when it copies a signature.
			MIDApp.instance.setPendingScreen(this);
			DataTable table = new DataTable();
			MailConfig[] accounts = table.getAccounts(MIDApp.settings.getAccountList(), false);
			MIDApp.instance.showScreen(new AccountSelectForm(account, accounts, this));
		} else if (c == AppResources.saveCommand) {
			String oldText = account.getSignature();
			int oldFlags = account.getMaxSegments();
			int flags = 0;
			for (int i = 0; i < usageBits.length; i++) {
				if (usageChoice.isSelected(i)) {
					flags |= usageBits[i];
				}
			}
			account.setSignature(forwardField.getString());
			account.setMaxSegments((byte) flags);
			DataTable table = new DataTable();
			// A positive result is treated as failure, and the account keeps its old values.
			if (table.updateRecord("acc" + account.getAccountName(), account, 1) > 0) {
				account.setSignature(oldText);
				account.setMaxSegments((byte) oldFlags);
				SelectionCanvas notice = new SelectionCanvas(AppResources.setFailText, this, AppResources.backCommand, null, null, (byte) 0);
				MIDApp.instance.showScreen(notice);
				return;
			}
			if (MIDApp.currentAccount != null && MIDApp.currentAccount.getAccountName().equals(account.getAccountName())) {
				MIDApp.currentAccount.setSignature(account.getSignature());
				MIDApp.currentAccount.setMaxSegments((byte) flags);
			}
			MIDApp.instance.showScreen(new MenuScreen());
		}
	}
}
