/*
 * Builds a form that works in two ways: in address-list modes it edits one string entry of the
 * List it returns to, and in create or edit mode it fills a ContactInfo from name, address and
 * phone fields and saves it through ContactStore. commandAction routes each command; for contacts,
 * OK checks that a name and at least one phone field hold text, then starts a thread whose run()
 * saves the contact and shows the outcome. The show and hide detail commands append and remove the
 * phone fields after the first.
 */
package unnamed;

import com.synolor.main.MIDApp;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * A Form to create and edit contact information.
 */
public final class EditForm extends Form implements Runnable, CommandListener {
    /**
     * The mode for creating a contact
     */
    public static byte MODE_CREATE = 0;

    /**
     * The mode for editing an entry of an address list
     */
    public static byte MODE_INSERT = 1;

    /**
     * The mode for editing a contact
     */
    public static byte MODE_EDIT = 2;
    
    /**
     * Screen shown on back or after an address-list change; in address-list modes it must be a
     * List, since OK casts it.
     */
    private Displayable returnTo;
    private byte mode;
    /**
     * Shows progress text while run() saves, and is cleared afterwards.
     */
    private StringItem statusItem = new StringItem("", "");
    /**
     * In address-list modes, 0 means a new entry is appended; any other value is the List position
     * that OK replaces.
     */
    private int index;  

    private TextField nameField;
    private TextField addressField;
    /**
     * Used only in address-list modes; the contact fields stay null there.
     */
    private TextField textField;

    /**
     * Only the first phone field is on the form at first; show detail appends the rest.
     */
    private TextField[] phoneFields = new TextField[2];

    private ContactInfo contactInfo = null;
    private Action listener = null;

    /**
     * Leaves an untitled form with no fields, commands or listener.
     */
    public EditForm() {
        super("");
    }
    
    /**
     * Modes other than MODE_CREATE act on the list entry at index; address is the entry's text,
     * used to prefill the fields.
     */
    public EditForm(Displayable returnTo, byte mode, int index, String address,
                    Action l) {
        super(AppResources.editFormTitle);
        this.mode = mode;

        listener = l;

        this.returnTo = returnTo;
        append(statusItem);
        
        this.index = index;
        // An existing entry is edited in place, index 0 starts an empty entry, and create mode
        // prefills a new contact from a non-blank entry, or starts it empty.
        if (mode != MODE_CREATE && index != 0 && address != null && !address.equals("")) {
            setTitle(AppResources.editAddressLabel);
            
            textField = new TextField(AppResources.addressLabelSmall, "", 100, TextField.ANY);
            textField.setString(address);
            append(textField);
        } else if (mode != MODE_CREATE && index == 0) {
            setTitle(AppResources.addAddressLabel);
            
            textField = new TextField(AppResources.addressLabelSmall, "", 100, TextField.ANY);
            append(textField);
        } else if (mode == MODE_CREATE) {
            setTitle(AppResources.newAddressLabel);
            contactInfo = new ContactInfo();
            String[] list;

            // splitEntry returns null for a blank entry, which starts every field empty. It never
            // sets index 1, so the address field starts empty.
            list = splitEntry(address);
            if (list == null) {
                list = new String[] {"", "", ""};
            }
            // Entries longer than the field limit are cut to one less than it: with a limit of 20,
            // a 25-character name keeps its first 19 characters.
            if (list[0] != null && !list[0].equals("") && list[0].length() > ContactStore.limitFirst) {
                list[0] = list[0].substring(0, ContactStore.limitFirst - 1);
            }
            if (list[1] != null && !list[1].equals("") && list[1].length() > ContactStore.limitFirst) {
                list[1] = list[1].substring(0, ContactStore.limitFirst - 1);
            }
            if (list[2] != null && !list[2].equals("") && list[2].length() > ContactStore.limitSecond) {
                list[2] = list[2].substring(0, ContactStore.limitSecond - 1);
            }
            nameField = new TextField(AppResources.nameLabel, list[0], ContactStore.limitFirst, TextField.ANY);
            addressField = new TextField(AppResources.addressLabelSmall, list[1], ContactStore.limitFirst, TextField.ANY);
            for (int i = 0; i < phoneFields.length; i++) {
                phoneFields[i] = new TextField(AppResources.addressLabelSmall, "", ContactStore.limitSecond, TextField.ANY);
            }
            // The first phone field starts with index 2 of the split, the entry's address part.
            phoneFields[0].setString(list[2]);

            append(nameField);
            append(addressField);
            append(phoneFields[0]);
        }

        addCommand(AppResources.backCommand);
        addCommand(AppResources.okCommand);
        
        // Show detail is offered in create mode only when an entry was given to prefill from.
        if (mode == MODE_CREATE && address != null &&!address.equals("")) {
            addCommand(AppResources.showDetailCommand);
        }

        setCommandListener(this);
    }
    
    /**
     * Only MODE_EDIT builds the fields; getPhones() must return at least as many values as there
     * are phone fields, two here. For any other mode the fields stay null.
     */
    public EditForm(Displayable returnTo, byte mode, ContactInfo contactInfo, Action l) {
        super(AppResources.editContactTitle);
        this.mode = mode;

        listener = l;
        
        this.returnTo = returnTo;
        append(statusItem);

        if (mode == MODE_EDIT) {
            this.contactInfo = contactInfo;
            
            String[] addrNums;
            addrNums = contactInfo.getPhones();
            nameField = new TextField(AppResources.nameLabel, contactInfo.getDisplayName(), ContactStore.limitFirst, TextField.ANY);
            addressField = new TextField(AppResources.addressLabelSmall, contactInfo.getAddress(), ContactStore.limitFirst, TextField.ANY);
            for (int i = 0; i < phoneFields.length; i++) {
               phoneFields[i] = new TextField(AppResources.addressLabelSmall, addrNums[i], ContactStore.limitSecond, TextField.ANY);
             }

            append(nameField);
            append(addressField);
            append(phoneFields[0]);
        }
        addCommand(AppResources.backCommand);
        addCommand(AppResources.okCommand);
        addCommand(AppResources.showDetailCommand);

        setCommandListener(this);
    }

    /**
     * invoked when the specified Command is used
     * 
     * @param cmd a Command that was added by addComand(Command) and not
     * subsequently removed by  removeCommand(Command).
     * @param key the Displayable on which the command was invoked.
     */
    public final void commandAction(Command cmd, Displayable key) {
        if (cmd == AppResources.okCommand) {
            // A new entry is normalized and quoted, and is appended only when something is left; a
            // blank result just returns.
            if (mode != MODE_CREATE && mode != MODE_EDIT && index == 0) {
                String addressList = (textField.getString()).trim();
                addressList = MailUtils.normalizeAddressList(addressList);
                addressList = MailUtils.quoteAddressList(addressList, true);
                if (addressList.trim().equals("")) {
                    MIDApp.instance.showScreen(returnTo);
                } else {
                    addressList = MailUtils.trimTrailingSeparators(addressList);
                    ((List) returnTo).append(addressList, null);
                    MIDApp.instance.showScreen(returnTo);
                }
            } else if (mode != MODE_CREATE && mode != MODE_EDIT) {
                String addressList = (textField.getString()).trim();
                addressList = MailUtils.normalizeAddressList(addressList);
                addressList = MailUtils.quoteAddressList(addressList, true);
                addressList = MailUtils.trimTrailingSeparators(addressList);
                ((List) returnTo).set(index, addressList, null);
                MIDApp.instance.showScreen(returnTo);
            } else if (MailUtils.trimToEmpty(nameField.getString()).equals("")) {
                SelectionCanvas dialog = new SelectionCanvas(AppResources.enterNameText,
                        this, AppResources.backCommand, null, null, (byte) 0);
                 MIDApp.instance.showScreen(dialog);
            } else {
                // true only when there are fields and none of them holds text
                boolean allEmpty = false;
                if (phoneFields != null && phoneFields.length != 0) {
                    allEmpty = true;
                    for (int i = 0; i < phoneFields.length; i++) {
                        if (phoneFields[i].getString() != null &&
                                !MailUtils.trimToEmpty(phoneFields[i].getString()).equals("")) {
                            allEmpty = false;
                            break;
                        }
                    }
                }
                if (allEmpty) {
                    SelectionCanvas dialog = new SelectionCanvas(AppResources.enterMailAddressText,
                        this, AppResources.backCommand, null, null, (byte) 0);
                    MIDApp.instance.showScreen(dialog);
                } else {
                    // The save runs in run() on a new thread; commandAction returns at once.
                    Thread thread = new Thread(this);
                    thread.start();
                }
            }
        }
        
        if (cmd == AppResources.showDetailCommand) {
            // Starts at 1 because phone field 0 is always on the form.
            for (int i = 1; i < phoneFields.length; i++) {
               append(phoneFields[i]);
            }
            removeCommand(AppResources.showDetailCommand);
            addCommand(AppResources.hideDetailCommand);
            MIDApp.instance.showScreen(this);
        }

        if (cmd == AppResources.hideDetailCommand) {
            // Removes the last length-1 items, which are the fields show detail appended: with
            // status, name, address and two phone fields, size is 5 and delete(4) drops the second
            // phone field.
            int n = size();
            for (int i = 1; i < phoneFields.length; i++) {
                delete(n - i);
            }
            removeCommand(AppResources.hideDetailCommand);
            addCommand(AppResources.showDetailCommand);
            
            MIDApp.instance.showScreen(this);
        } else if (cmd == AppResources.backCommand) {
            // Contact modes leave through the listener after setting AddressPicker.state to 3,
            // rather than by showing returnTo.
            if (mode == MODE_CREATE || mode == MODE_EDIT) {
                AddressPicker.state = 3;
                listener.perform();
            } else {
                MIDApp.instance.showScreen(returnTo);
            }
        }
    }

    /**
     * Saves the contact from the fields and shows the result.
     */
    public final void run() {
	statusItem.setText(AppResources.updatingAddressText);

	// Each field is passed through stripUnsafeChars before being stored.
	String name = MailUtils.stripUnsafeChars(nameField.getString());
	String address = MailUtils.stripUnsafeChars(addressField.getString());
	String[] tels = new String[phoneFields.length];
	for (int i = 0; i < phoneFields.length; i++) {
	    tels[i] = MailUtils.stripUnsafeChars(phoneFields[i].getString());
	}
	// The ContactInfo is the new one from create mode or the one passed in for edit, and is
	// changed in place.
	contactInfo.setDisplayName(name);
	contactInfo.setAddress(address);
	contactInfo.setPhones(tels);
        
        try {
            // Stays 0 for any mode other than create or edit, which leads to the error dialog.
            int rs = 0;
            if (mode == MODE_CREATE) {
                // The finally closes the contact list even when the add throws.
                ContactStore.openContactList();
                try {
                    rs = ContactStore.addContact(contactInfo);
                } finally {
                    ContactStore.closeContactList();
                }
            } else if (mode == MODE_EDIT) {
                ContactStore.openContactList();
                try {
                    rs = ContactStore.updateContact(contactInfo);
                } finally {
                    ContactStore.closeContactList();
                }
            }
            statusItem.setText("");
            // 2 shows the save notice for about two seconds, then this form again, since returnTo
            // was set to it; 1 reports a full list, and any other value a save error.
            if (rs == 2) {
                returnTo = this;
                SelectionCanvas dialog = new SelectionCanvas(AppResources.saveNoticeMessage, this, AppResources.okCommand, null, null, (byte) 0);
                 MIDApp.instance.showScreen(dialog);
                MailUtils.sleepQuietly(2000);
                MIDApp.instance.showScreen(returnTo);
            }else if (rs == 1) {
                SelectionCanvas dialog = new SelectionCanvas(AppResources.contactListFullText, this, AppResources.backCommand, null, null, (byte) 0);
                 MIDApp.instance.showScreen(dialog);
            }else {
                SelectionCanvas dialog = new SelectionCanvas(AppResources.saveErrorMessage, this, AppResources.backCommand, null, null, (byte) 0);
                 MIDApp.instance.showScreen(dialog);
            }
        } catch (Exception e) {
            // Any exception clears the status and shows the same error dialog.
            statusItem.setText("");
            SelectionCanvas dialog = new SelectionCanvas(AppResources.saveErrorMessage, this, AppResources.backCommand, null, null, (byte) 0);
            MIDApp.instance.showScreen(dialog);
		}
    }
	
    /**
     * Splits an entry of the form name &lt;address&gt; into its name (index 0)
     * and address (index 2).
     */
    static String[] splitEntry(String address) {
        // Only entries with visible text are split; null and blank ones give null.
        if (address == null || address.trim().equals("")) {
            return null;
        }
        address = address.trim();
        String[] result = new String[3];
        int pos;

        // A '<' at position 0 does not count as a separator. For "Ann"<a@b>, pos is 5 and the name
        // is Ann once its quotes are removed; a space before '<' stays in the name, so its quotes
        // would not be stripped.
        if (((pos = address.indexOf("<")) > 0)) {
            result[0] = address.substring(0, pos);
            if (result[0].startsWith("\"") && result[0].endsWith("\"")) {
                result[0] = result[0].substring(1, result[0].length() - 1);
            }
            // The text after '<', including the closing '>', goes through wrapInAngleBrackets, and
            // one outer pair of angle brackets is then removed if present.
            result[2] = MailUtils.wrapInAngleBrackets(address.trim().substring(pos + 1, address.length()));
            if (result[2].startsWith("<") && result[2].endsWith(">")) {
                result[2] = result[2].substring(1, result[2].length() - 1);
            }
        } else {
            // With no usable '<', the name is empty and the whole entry becomes the address part.
            result[0] = "";
            result[2] = MailUtils.wrapInAngleBrackets(address.trim().substring(0, address.length()));
            if (result[2].startsWith("<") && result[2].endsWith(">")) {
                result[2] = result[2].substring(1, result[2].length() - 1);
            }
        }
        return result;
    }
}
