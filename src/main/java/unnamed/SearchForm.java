/*
 * Switches one form between an input mode and a status mode. OK copies both criteria into
 * AppResources, replaces the fields with the status item, swaps the commands for cancel and starts
 * the worker thread, which reads the criteria back from AppResources. The searchThread field acts
 * as a token: cancel clears it, and the worker shows its result only if it is still the current
 * token, so a cancelled search finishes but is discarded.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Search screen for one category: matches stored entries by substring on key and value, then opens
 * a MailListCanvas with the result on a background thread.
 */
public final class SearchForm extends Form implements Runnable, CommandListener {
	private Command clearCommand = new Command(AppResources.clearLabel, Command.SCREEN, 3);
	private int category;
	private int maxLength = 64;
	private StringItem statusItem = new StringItem("", AppResources.searchingText);
	private TextField valueField = new TextField(AppResources.valueLabel, "", maxLength, TextField.ANY);
	private TextField keyField = new TextField(AppResources.keyLabel, "", maxLength, TextField.ANY);
	private Displayable previous;
	/**
	 * Volatile so that the null written by cancel on the UI thread is seen by the worker's final
	 * check.
	 */
	private volatile Thread searchThread;

	public SearchForm(int category, Displayable previous) {
		super(AppResources.searchLabel);

		this.category = category;
		this.previous = previous;

		// The fields are prefilled with the last criteria kept in AppResources, so they survive
		// leaving this form.
		valueField.setString(AppResources.searchValue);
		keyField.setString(AppResources.searchKey);

		append(valueField);
		append(keyField);

		addCommand(AppResources.okCommand);
		addCommand(AppResources.backCommand);
		addCommand(clearCommand);

		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == AppResources.backCommand) {
			MIDApp.instance.showScreen(previous);
		} else if (command == AppResources.cancelCommand) {
			// Does not stop the worker; it only makes the identity check in run fail.
			searchThread = null;
			MIDApp.instance.showScreen(previous);
		} else if (command == clearCommand) {
			AppResources.searchKey = "";
			AppResources.searchValue = "";
			valueField.setString(AppResources.searchValue);
			keyField.setString(AppResources.searchKey);
		} else if (command == AppResources.okCommand) {
			String keyCriteria = keyField.getString();
			String valueCriteria = valueField.getString();
			AppResources.searchKey = keyCriteria;
			AppResources.searchValue = valueCriteria;
			this.deleteAll();
			this.append(statusItem);
			this.removeCommand(AppResources.okCommand);
			this.removeCommand(clearCommand);
			this.removeCommand(AppResources.backCommand);
			this.addCommand(AppResources.cancelCommand);
			searchThread = new Thread(this);
			searchThread.start();
		}
	}

	public final void run() {
		Displayable nextScreen;

		MailUtils.sleepQuietly(50L);

		String keyCriteria = AppResources.searchKey;
		String valueCriteria = AppResources.searchValue;

		// With no criteria at all, filtering is skipped and the MailListCanvas gets a null list.
		if ((keyCriteria == null || keyCriteria.equals("")) && (valueCriteria == null || valueCriteria.equals(""))) {
			nextScreen = new MailListCanvas(this.category, true, null);
		} else {
			String key = keyCriteria;
			String value = valueCriteria;

			Vector matches = new Vector();
			MailItem[] result = null;

			// With no entries, result stays null, just as when no criteria are given.
			if (MIDApp.entries != null && MIDApp.entries.length > 0) {
				for (int i = 0; i < MIDApp.entries.length; i++) {
					if (MIDApp.entries[i].getCategory() == this.category) {
						// An empty criterion matches every entry, since indexOf of "" returns 0:
						// key "" with value "abc" filters by value only.
						if (key != null && MIDApp.entries[i].getKey().indexOf(key) < 0) continue;
						if (value != null && MIDApp.entries[i].getValue().indexOf(value) < 0) continue;

						matches.addElement(MIDApp.entries[i]);
					}
				}

				MailItem[] filtered = new MailItem[matches.size()];
				matches.copyInto(filtered);
				result = filtered;
			}

			nextScreen = new MailListCanvas(this.category, true, result);
		}

		// Only the thread started by the latest OK shows its result; after cancel, searchThread is
		// null and the result is dropped.
		if (searchThread == Thread.currentThread()) {
			MIDApp.instance.showScreen(nextScreen);
		}
	}
}
