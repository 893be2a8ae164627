package unnamed;

import com.synolor.main.MIDApp;

import java.util.Date;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * "Mark mail" form of the mail list: marks the focused mail, all mails, or the mails dated before
 * the chosen day. The marks go into the shared AppResources.selectedIds, and OK returns to a new
 * list of the same type, which shows them.
 */
public final class DateRangeForm extends Form implements CommandListener {
	private MailListCanvas list = null;
	private MailItem focused = null;
	private MailItem[] items = null;
	private int listType;
	private boolean readOnly;
	/**
	 * Index 0 marks the focused mail, 1 all mails, 2 the mails before the date.
	 */
	private ChoiceGroup typeChoice = new ChoiceGroup(AppResources.markTypeLabel, ChoiceGroup.EXCLUSIVE,
			new String[] { AppResources.markCurrentLabel, AppResources.markAllMailsLabel, AppResources.markBeforeDateText }, null);
	private DateField dateField = new DateField(AppResources.selectDateLabel, DateField.DATE);

	public DateRangeForm(MailListCanvas list, MailItem focused, MailItem[] items, int listType, boolean readOnly) {
		super(AppResources.markMailLabel);
		this.list = list;
		this.focused = focused;
		this.items = items;
		this.listType = listType;
		this.readOnly = readOnly;
		typeChoice.setSelectedIndex(2, true);
		// The date starts at the focused mail's day.
		dateField.setDate(new Date(dateOf(focused)));
		append(typeChoice);
		append(dateField);
		addCommand(AppResources.okCommand);
		addCommand(AppResources.backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == AppResources.backCommand) {
			MIDApp.instance.showScreen(list);
			return;
		}
		if (c != AppResources.okCommand) {
			return;
		}
		int type = typeChoice.getSelectedIndex();
		// With no date chosen, every mail counts as before it.
		long before = dateField.getDate() == null ? Long.MAX_VALUE : dateField.getDate().getTime();
		int marked = 0;
		for (int i = 0; i < items.length; i++) {
			if (type == 1 || type == 0 && items[i] == focused || type == 2 && dateOf(items[i]) < before) {
				String id = String.valueOf(items[i].getId());
				if (!AppResources.selectedIds.contains(id)) {
					AppResources.selectedIds.addElement(id);
				}
				marked++;
			}
		}
		if (marked == 0) {
			SelectionCanvas notice = new SelectionCanvas(AppResources.noMarkMailsText, this, AppResources.backCommand, null, null, (byte) 0);
			MIDApp.instance.showScreen(notice);
			return;
		}
		// Rebuilt like the list's own commands do: a read-only list keeps its items.
		if (!readOnly) {
			MIDApp.instance.showScreen(new MailListCanvas(listType, readOnly));
		} else {
			MIDApp.instance.showScreen(new MailListCanvas(listType, readOnly, items));
		}
	}

	/**
	 * A header date is either epoch milliseconds or a text date that MailUtils converts.
	 */
	private static long dateOf(MailItem item) {
		String date = item.getDate();
		if (!MailUtils.isDigits(date)) {
			date = MailUtils.parseDateToMillis(date);
		}
		return Long.parseLong(date);
	}
}
