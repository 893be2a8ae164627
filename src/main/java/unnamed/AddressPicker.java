package unnamed;

import com.synolor.main.MIDApp;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * The address chooser over the phone's contacts (ContactStore). Mode 3 edits the recipients of
 * one compose field: the first row adds an address, the others are edited with EditForm, and
 * addresses can be taken from the contacts; OK writes them back into the ComposeForm. Mode 1 lists
 * the addresses of the open mail: one is saved as a new contact, or put into an existing one.
 * Mode 2 ticks contacts and writes their addresses, each followed by ";", into a text field of
 * the filter editor. EditForm's contact forms call perform() on Back after setting state to 3.
 */
public final class AddressPicker extends List implements Action, CommandListener, Runnable {
	/** 1 while the mode's first list is shown, 2 while the contacts are; 3 asks perform() for the first list. */
	public static int state = 0;
	/** The file list MessageScreen's pick-attachment screen asked for: 1 images, 2 other files. */
	public static int pickerMode = 0;

	private int mode;
	private Action owner;
	private Vector addresses = new Vector();
	private Item target = null;
	private TextField field = null;
	/** ContactInfo of each contact row. */
	private Vector contacts = new Vector();
	/** Mode 1: the mail address being put into an existing contact. */
	private String chosen = null;
	private Command addressBookCommand = new Command(AppResources.addressLabelSmall, Command.SCREEN, 2);

	/**
	 * Mode 1 or 3. The addresses are copied, since the caller may empty its vector afterwards.
	 * target is the compose field's item in mode 3 and null in mode 1.
	 */
	public AddressPicker(int mode, Action owner, Vector addresses, Item target) {
		super(mode == 1 ? AppResources.saveContactsLabel : AppResources.addressesListLabel, List.IMPLICIT);
		this.mode = mode;
		this.owner = owner;
		this.target = target;
		for (int i = 0; i < addresses.size(); i++) {
			this.addresses.addElement(addresses.elementAt(i));
		}
		setCommandListener(this);
		showFirst();
	}

	/**
	 * Mode 2: the contacts are listed with check boxes for the filter editor's text field.
	 */
	public AddressPicker(int mode, Action owner, TextField field) {
		super(AppResources.addressListLabel, List.MULTIPLE);
		this.mode = mode;
		this.owner = owner;
		this.field = field;
		setCommandListener(this);
		showContacts();
	}

	/** Shows the first list again after a contact form; see state. */
	public final void perform() {
		if (state == 3) {
			showFirst();
		}
		MIDApp.instance.showScreen(this);
	}

	public final void perform(String arg) {
	}

	/**
	 * Rows and commands of the first list: in mode 3 an "add" row and the recipients, in mode 1
	 * the mail's addresses.
	 */
	private void showFirst() {
		state = 1;
		deleteAll();
		removeCommand(AppResources.okCommand);
		removeCommand(AppResources.backCommand);
		setTitle(mode == 1 ? AppResources.saveContactsLabel : AppResources.addressesListLabel);
		if (mode == 3) {
			append(AppResources.clickToAddText, null);
			for (int i = 0; i < addresses.size(); i++) {
				append((String) addresses.elementAt(i), null);
			}
			addCommand(AppResources.okCommand);
			addCommand(AppResources.deleteCommand);
			addCommand(addressBookCommand);
		} else {
			for (int i = 0; i < addresses.size(); i++) {
				append((String) addresses.elementAt(i), null);
			}
			addCommand(AppResources.updateCommand);
		}
		addCommand(AppResources.backCommand);
	}

	/**
	 * Empties the list and loads the contacts on a new thread.
	 */
	private void showContacts() {
		state = 2;
		if (mode == 3) {
			// Keeps the recipients edited so far for the way back.
			addresses.removeAllElements();
			for (int i = 1; i < size(); i++) {
				addresses.addElement(getString(i));
			}
		}
		deleteAll();
		removeCommand(AppResources.deleteCommand);
		removeCommand(addressBookCommand);
		removeCommand(AppResources.updateCommand);
		removeCommand(AppResources.okCommand);
		setTitle(AppResources.gettingAddressText);
		new Thread(this).start();
	}

	/**
	 * Reads the contacts: one row per mail address, or in mode 1 one row per contact, whose
	 * ContactInfo keeps the Contact that ContactStore.updateContact needs.
	 */
	public final void run() {
		Vector loaded = null;
		try {
			ContactStore.openContactList();
			try {
				loaded = mode == 1 ? ContactStore.loadContactsWithFields() : ContactStore.loadAllContacts();
			} finally {
				ContactStore.closeContactList();
			}
		} catch (Exception e) {
			loaded = null;
		}
		if (loaded == null) {
			Displayable back = mode == 2 ? (Displayable) owner : (Displayable) this;
			if (mode != 2) {
				showFirst();
			}
			MIDApp.instance.showScreen(new SelectionCanvas(AppResources.addressListError, back, AppResources.backCommand, null, null, (byte) 0));
			return;
		}
		contacts = loaded;
		for (int i = 0; i < contacts.size(); i++) {
			ContactInfo info = (ContactInfo) contacts.elementAt(i);
			String name = (MailUtils.trimToEmpty(info.getDisplayName()) + " " + MailUtils.trimToEmpty(info.getAddress())).trim();
			String email = MailUtils.trimToEmpty(info.getPhones()[0]);
			append(name.length() > 0 ? name + " <" + email + ">" : email, null);
		}
		setTitle(AppResources.addressListLabel);
		if (mode == 2) {
			addCommand(AppResources.okCommand);
		}
		addCommand(AppResources.backCommand);
	}

	public final void commandAction(Command c, Displayable d) {
		int row = getSelectedIndex();
		if (c == AppResources.backCommand) {
			if (state == 2 && mode != 2) {
				showFirst();
			} else {
				MIDApp.instance.showScreen((Displayable) owner);
			}
		} else if (c == AppResources.okCommand) {
			if (mode == 2) {
				fillField();
			} else {
				fillRecipients();
			}
		} else if (c == AppResources.deleteCommand) {
			if (row > 0) {
				delete(row);
			}
		} else if (c == addressBookCommand) {
			showContacts();
		} else if (c == AppResources.updateCommand) {
			if (row >= 0) {
				chosen = getString(row);
				showContacts();
			}
		} else if (c == List.SELECT_COMMAND && row >= 0) {
			if (state == 1) {
				openEntry(row);
			} else if (state == 2) {
				takeContact(row);
			}
		}
	}

	/**
	 * Opens EditForm on a row of the first list. In mode 3 it edits the recipient list itself; in
	 * mode 1 it makes a new contact from the address.
	 */
	private void openEntry(int row) {
		EditForm form;
		if (mode == 3) {
			if (row == 0) {
				form = new EditForm(this, EditForm.MODE_INSERT, 0, null, this);
			} else {
				form = new EditForm(this, EditForm.MODE_INSERT, row, getString(row), this);
			}
		} else {
			form = new EditForm(this, EditForm.MODE_CREATE, 0, getString(row), this);
		}
		MIDApp.instance.showScreen(form);
	}

	/**
	 * A contact row: mode 3 adds its address to the recipients, mode 1 puts the chosen mail address
	 * into the contact's first empty address slot. With both slots taken, the user chooses between
	 * overwriting the first one and a new contact.
	 */
	private void takeContact(int row) {
		ContactInfo info = (ContactInfo) contacts.elementAt(row);
		if (mode == 3) {
			addresses.addElement(MailUtils.wrapInAngleBrackets(info.getPhones()[0]));
			showFirst();
			return;
		}
		String email = EditForm.splitEntry(chosen)[2];
		String[] phones = info.getPhones();
		int free = -1;
		for (int i = phones.length - 1; i >= 0; i--) {
			if (MailUtils.trimToEmpty(phones[i]).equals("")) {
				free = i;
			}
		}
		if (free >= 0) {
			phones[free] = email;
			MIDApp.instance.showScreen(new EditForm(this, EditForm.MODE_EDIT, info, this));
			return;
		}
		phones[0] = email;
		EditForm overlay = new EditForm(this, EditForm.MODE_EDIT, info, this);
		EditForm create = new EditForm(this, EditForm.MODE_CREATE, 0, chosen, this);
		MIDApp.instance.showScreen(new SelectionCanvas(AppResources.contactListFullText, overlay, AppResources.overlayCommand, create, AppResources.newCommand, (byte) 0));
	}

	/** Mode 3: the recipient rows go into the compose form's field. */
	private void fillRecipients() {
		String[] list = new String[size() - 1];
		for (int i = 1; i < size(); i++) {
			list[i - 1] = getString(i);
		}
		ComposeForm form = (ComposeForm) owner;
		if (target == form.toItem) {
			form.setToAddresses(list);
		} else if (target == form.ccItem) {
			form.setCcAddresses(list);
		} else {
			form.setBccAddresses(list);
		}
		((StringItem) target).setText(list.length > 0 ? MailUtils.joinAddresses(list) : AppResources.clickToAddText);
		MIDApp.instance.showScreen(form);
	}

	/** Mode 2: the ticked addresses go into the text field as "a;b;". */
	private void fillField() {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < size(); i++) {
			if (isSelected(i)) {
				text.append(MailUtils.trimToEmpty(((ContactInfo) contacts.elementAt(i)).getPhones()[0])).append(";");
			}
		}
		if (text.length() == 0) {
			MIDApp.instance.showScreen(new SelectionCanvas(AppResources.noChoiceText, this, AppResources.backCommand, null, null, (byte) 0));
			return;
		}
		field.setString(text.toString());
		MIDApp.instance.showScreen((Displayable) owner);
	}
}
