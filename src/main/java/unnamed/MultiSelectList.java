/*
 * Shows a multiple-choice list with one row per MailAccount user name, all rows selected at the
 * start. Back returns to the parent screen through the application instance. Select collects the
 * indices of the checked rows into a space-separated string and passes it to the result callback.
 * The list registers itself as its own command listener.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

// Multiple-choice list of accounts; passes the selected indices to a callback
public final class MultiSelectList extends List implements CommandListener {
	
	// Variables
	private String[] labels;
	/**
	 * Every element must be a MailAccount; populateItems casts each one.
	 */
	private Vector items = new Vector();
	/**
	 * Receives a string such as "0 2", or "" when no row is checked.
	 */
	private Action resultCallback;
	
	// Forms
	private Displayable parentScreen;
	
	// Commands
	private static Command selectCommand = new Command(AppResources.selectLabel, Command.SCREEN, 1);
	
	/**
	 * labels is sized from items before populateItems fills it, so items must be set first.
	 */
	public MultiSelectList(Action resultCallback, Vector items, Displayable parentScreen, Displayable ownerScreen) {
		super(AppResources.selectAccountsTitle, Choice.MULTIPLE);
		this.items = items;
		this.parentScreen = parentScreen;
		this.resultCallback = resultCallback;
		labels = new String[this.items.size()];
		// Sets this list as its command listener once the rows exist.
		populateItems();
		this.addCommand(AppResources.backCommand);
		this.addCommand(selectCommand);
	}
	
	private void populateItems() {
		for (int i = 0; i < items.size(); i++) {
			labels[i] = ((MailAccount)items.elementAt(i)).getUser();
			this.append(((MailAccount)items.elementAt(i)).getUser(), null);
			// Every row starts checked, so an unchanged list selects all accounts.
			this.setSelectedIndex(i, true);
		}
		this.setCommandListener(this);
	}
	
	public final void commandAction(Command cmd, Displayable disp) {
		if (cmd == AppResources.backCommand) {
			// Leaves without calling the callback.
			MIDApp.instance.showScreen(parentScreen);
		}
		else if (cmd == selectCommand) {
			// Sized to items, which matches the number of rows appended.
			boolean[] selected = new boolean[items.size()];
			getSelectedFlags(selected);
			// With rows 0 and 2 checked this builds "0 2 ", and trim turns it into "0 2".
			String selectedIndices = "";
			for (int i = 0; i < selected.length; i++) {
				if (selected[i] == true) {
					selectedIndices += i + " ";
				}
			}
			// Receives the indices in ascending order.
			resultCallback.perform(selectedIndices.trim());
		}
	}

}
