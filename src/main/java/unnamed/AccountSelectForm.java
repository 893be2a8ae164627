/*
 * Form that copies another account's signature into a source account. buildItems fills a popup of
 * eligible accounts and a read-only field from two parallel vectors, and itemStateChanged keeps
 * the field on the chosen entry. Select writes the field's text into the source account, stores it
 * through DataTable and updates the forwardField of the pending AccountSettingsForm. Both commands
 * drop the form's state before leaving.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class AccountSelectForm extends Form implements CommandListener, ItemStateListener {

	private javax.microedition.lcdui.Command selectCommand = new javax.microedition.lcdui.Command(AppResources.selectLabel, javax.microedition.lcdui.Command.SCREEN, 3);
	private ChoiceGroup targetChoice = null;
	/**
	 * labels and values grow together, so popup index i shows labels[i] and maps to values[i].
	 */
	private Vector labels = new Vector();
	private Vector values = new Vector();
	private TextField valueField = null;
	private MailConfig sourceAccount = null;
	private MailConfig[] candidates = null;
	private Displayable returnScreen = null;

	public AccountSelectForm(MailConfig account, MailConfig[] accounts, Displayable parent) {
		super(AppResources.selectTitle);
		this.returnScreen = parent;
		this.sourceAccount = account;
		this.candidates = accounts;
		buildItems();
		// append back command
		super.addCommand(AppResources.backCommand);
		super.setCommandListener(this);
		super.setItemStateListener(this);
	}

	private void buildItems() {
		// skip the source account itself and accounts without a forward address
		if (candidates == null || candidates.length <= 0) {
			return;
		}
		for (int i = 0; i < candidates.length; i++) {
			if (!isCandidate(candidates[i], sourceAccount)) {
				continue;
			}
			// set choice box text and forward address value in parallel vectors
			if (candidates[i].getDisplayName() == null || candidates[i].getDisplayName().trim().equals("")) {
				labels.addElement(candidates[i].getEmailAddress());
			} else {
				labels.addElement(candidates[i].getDisplayName().trim());
			}
			values.addElement(candidates[i].getSignature());
		}
		String[] temp = new String[labels.size()];
		labels.copyInto(temp);
		targetChoice = new ChoiceGroup(AppResources.nameLabel, ChoiceGroup.POPUP, temp, null);
		targetChoice.setFitPolicy(Choice.TEXT_WRAP_ON);
		// isCandidate rejects signatures that trim to empty, so the length is at least 1, as a
		// TextField's maximum size must be.
		int length = values.elementAt(0).toString().length();
		// read-only field sized to the selected value
		valueField = new TextField(AppResources.forwardAddressLabel, values.elementAt(0).toString(), length, TextField.UNEDITABLE);
		super.append(targetChoice);
		super.append(valueField);
		super.addCommand(selectCommand);
	}

	/**
	 * An account the form lists for the source account: another one that has a signature.
	 */
	public static boolean isCandidate(MailConfig candidate, MailConfig source) {
		// Only the candidate's name is trimmed before comparing.
		return !candidate.getAccountName().trim().equals(source.getAccountName())
				&& !candidate.getSignature().trim().equals("");
	}

	public final void commandAction(javax.microedition.lcdui.Command c, Displayable d) {
		if (c == AppResources.backCommand) {
			clearState();
			MIDApp.instance.showScreen(returnScreen);
		} else if (c == selectCommand) {
			// back up current value
			String temp = sourceAccount.getSignature();
			sourceAccount.setSignature(valueField.getString());
			int result = 0;
			DataTable table = new DataTable();
			// A result above 0 is treated as failure, and the old signature is put back.
			result = table.updateRecord("acc" + sourceAccount.getAccountName(), sourceAccount, 1);
			if (result > 0) {
				// reset value if update failed
				sourceAccount.setSignature(temp);
				clearState();
				SelectionCanvas alertScreen = new SelectionCanvas(AppResources.forwardSaveFailedText, returnScreen, AppResources.backCommand, null, null, (byte) 0);
				MIDApp.instance.showScreen(alertScreen);
			} else {
				// Keeps the app's current account in step when it is the same account.
				if (MIDApp.currentAccount.getAccountName().equals(sourceAccount.getAccountName())) {
					MIDApp.currentAccount.setSignature(sourceAccount.getSignature());
				}
				// Requires the pending screen to be an AccountSettingsForm, or the cast fails.
				AccountSettingsForm settingsForm = (AccountSettingsForm) MIDApp.instance.getPendingScreen();
				settingsForm.forwardField.setString(sourceAccount.getSignature());
				clearState();
				MIDApp.instance.showScreen(returnScreen);
			}
		}
	}

	public final void itemStateChanged(Item item) {
		int index = ((ChoiceGroup) item).getSelectedIndex();
		// The maximum size is set before the text because setString rejects text longer than the
		// current maximum.
		valueField.setMaxSize(values.elementAt(index).toString().length());
		valueField.setString(values.elementAt(index).toString());
	}

	/**
	 * Clears the references before the form is left; the vectors become null, so no item change
	 * may follow.
	 */
	private void clearState() {
		candidates = null;
		sourceAccount = null;
		labels.removeAllElements();
		labels = null;
		values.removeAllElements();
		values = null;
	}
}
