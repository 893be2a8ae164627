/*
 * Drives a paged help screen. Each navigation step changes level and calls rebuild, which builds a
 * new Form for that level and shows it through MIDApp.instance.showScreen; the displayed screen is
 * that Form, not this object. Level 0 lists eight hyperlinks, and selecting the one at position i
 * goes to level i+1. Levels 1 to 8 show a heading, then label/value pairs from two parallel
 * vectors, a button back to level 0, and Next and Back commands that step the level by one. Exit
 * on any page returns to the Displayable given to the constructor.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

public final class MenuForm extends Form implements CommandListener, ItemCommandListener {
	private Displayable parent;
	private Form form;
	/**
	 * Current page: 0 is the index of links and 1 to 8 are the sections. rebuild reads it, and the
	 * command handlers change it before calling rebuild.
	 */
	private int level = 0;
	/**
	 * These fields are not final, so the switch statements below use the matching number literals
	 * as case labels instead.
	 */
	private static int STATE_HOME = 0;
	private static int STATE_1 = 1;
	private static int STATE_2 = 2;
	private static int STATE_3 = 3;
	private static int STATE_4 = 4;
	private static int STATE_5 = 5;
	private static int STATE_6 = 6;
	private static int STATE_7 = 7;
	private static int STATE_8 = 8;
	private StringItem item;
	/**
	 * labels and values are parallel: the entry at each index of one pairs with the same index of
	 * the other, so each section adds the same count to both.
	 */
	private Vector labels = new Vector();
	private Vector values = new Vector();
	private Command backCommand = new Command(AppResources.previousItemLabel, Command.SCREEN, 1);
	private Command nextCommand = new Command(AppResources.nextItemLabel, Command.SCREEN, 2);
	private Command resetCommand = new Command(AppResources.returnFirstLabel, Command.SCREEN, 3);

	/**
	 * Shows the level 0 page at once, since rebuild ends by showing the Form it builds.
	 */
	public MenuForm(Displayable displayable) {
		super("");
		parent = displayable;
		rebuild();
	}

	private void rebuild() {
		// Cleared first so pairs from the previous page don't carry into this one.
		labels.removeAllElements();
		values.removeAllElements();
		form = new Form(AppResources.helpLabel);
		if(level == 0) {
			// Top level: one link per section
			String[] labelsArray = new String[] {AppResources.readingEmailHelp, AppResources.sendingEmailHelp, AppResources.addressBookHelp, AppResources.sectionFourTitle, AppResources.uninstallHelp, AppResources.systemSettingsLabel, AppResources.downloadOptionsHelp, AppResources.faqLabel};
			// Item order must match the item handler, which takes the link at form position i to
			// level i+1; for example, the sixth link, system settings, leads to level 6.
			for(int i = 0; i < labelsArray.length; i++) {
				item = new StringItem(labelsArray[i], AppResources.sectionLinkText, Item.HYPERLINK);
				item.setDefaultCommand(AppResources.selectCommand);
				item.setItemCommandListener(this);
				form.append(item);
			}
		}
		else {
			// Each branch sets the heading and fills the vectors. Whether the heading is appended
			// before or after the vectors are filled, it ends up first, because the pairs are
			// appended only by the loop below.
			if(level == STATE_1) {
				labels.addElement(AppResources.readingTextHelp);
				labels.addElement(AppResources.readingAttachmentHelp);
				values.addElement(AppResources.startClientTip);
				values.addElement(AppResources.downloadAttachmentTip);
				item = new StringItem(AppResources.readingEmailHelp, "", Item.PLAIN);
				form.append(item);
			}
			else if(level == STATE_2) {
				labels.addElement(AppResources.composingHelp);
				labels.addElement(AppResources.replyingHelp);
				labels.addElement(AppResources.forwardingHelp);
				values.addElement(AppResources.newEmailTip);
				values.addElement(AppResources.replyTip);
				values.addElement(AppResources.forwardTip);
				item = new StringItem(AppResources.sendingEmailHelp, "", Item.PLAIN);
				form.append(item);
			}
			else if(level == STATE_3) {
				item = new StringItem(AppResources.addressBookHelp, "", Item.PLAIN);
				form.append(item);
				labels.addElement(AppResources.saveAddressLabel);
				labels.addElement(AppResources.useContactHelp);
				values.addElement(AppResources.saveContactTip);
				values.addElement(AppResources.editingContactTip);
			}
			else if(level == STATE_4) {
				item = new StringItem(AppResources.sectionFourTitle, "", Item.PLAIN);
				form.append(item);
				labels.addElement(AppResources.changeAccountLabel);
				labels.addElement(AppResources.signatureHelp);
				labels.addElement(AppResources.userFolderHelp);
				values.addElement(AppResources.changeAccountTip);
				values.addElement(AppResources.signatureTip);
				values.addElement(AppResources.userFolderTip);
			}
			else if(level == STATE_7) {
				// Levels 7 and 5 add no pairs, so the loop below appends nothing and the whole
				// text sits in the heading item.
				item = new StringItem(AppResources.downloadOptionsHelp, AppResources.downloadOptionsTip, Item.PLAIN);
				form.append(item);
			}
			else if(level == STATE_8) {
				item = new StringItem(AppResources.faqLabel, "", Item.PLAIN);
				form.append(item);
				labels.addElement(AppResources.faqQ1);
				labels.addElement(AppResources.faqQ2);
				labels.addElement(AppResources.faqQ3);
				labels.addElement(AppResources.faqQ4);
				labels.addElement(AppResources.faqQ5);
				labels.addElement(AppResources.faqQ6);
				labels.addElement(AppResources.faqQ7);
				labels.addElement(AppResources.faqQ8);
				labels.addElement(AppResources.faqQ9);
				labels.addElement(AppResources.faqQ10);
				labels.addElement(AppResources.faqQ11);
				labels.addElement(AppResources.faqQ12);
				labels.addElement(AppResources.faqQ13);
				labels.addElement(AppResources.faqQ14);
				labels.addElement(AppResources.faqQ15);
				values.addElement(AppResources.faqA1);
				values.addElement(AppResources.faqA2);
				values.addElement(AppResources.faqA3);
				values.addElement(AppResources.faqA4);
				values.addElement(AppResources.faqA5);
				values.addElement(AppResources.faqA6);
				values.addElement(AppResources.faqA7);
				values.addElement(AppResources.faqA8);
				values.addElement(AppResources.faqA9);
				values.addElement(AppResources.faqA10);
				values.addElement(AppResources.faqA11);
				values.addElement(AppResources.faqA12);
				values.addElement(AppResources.faqA13);
				values.addElement(AppResources.faqA14);
				values.addElement(AppResources.faqA15);
			}
			else if(level == STATE_5) {
				item = new StringItem(AppResources.uninstallHelp, AppResources.uninstallTip, Item.PLAIN);
				form.append(item);
			}
			else if(level == STATE_6) {
				item = new StringItem(AppResources.systemSettingsLabel, "", Item.PLAIN);
				form.append(item);
				labels.addElement(AppResources.systemSettingsLabel);
				labels.addElement(AppResources.storageSettingsLabel);
				labels.addElement(AppResources.editionOptionLabel);
				labels.addElement(AppResources.alertVoiceLabel);
				labels.addElement(AppResources.mailFilterLabel);
				labels.addElement(AppResources.resetLabelHelp);
				values.addElement(AppResources.accountSettingsTip);
				values.addElement(AppResources.storageSettingsTip);
				values.addElement(AppResources.forwardReplyTip);
				values.addElement(AppResources.alertVoiceTip);
				values.addElement(AppResources.mailFilterTip);
				values.addElement(AppResources.resetTip);
			}

			// Turns each pair into a plain item. Level 2, for example, gives three pairs, so its
			// Form holds the heading, three items and the return button, five in all.
			for(int i = 0; i < labels.size(); i++) {
				item = new StringItem(labels.elementAt(i).toString(), values.elementAt(i).toString(), Item.PLAIN);
				form.append(item);
			}

			// This button carries resetCommand, which the item handler turns into a return to
			// level 0.
			item = new StringItem("", AppResources.returnFirstLabel, Item.BUTTON);
			item.setDefaultCommand(resetCommand);
			item.setItemCommandListener(this);
			form.append(item);

			// Next is left off the last section and Back off the first.
			if(level != STATE_8) {
				form.addCommand(nextCommand);
			}
			if(level != STATE_1) {
				form.addCommand(backCommand);
			}

		}
		// Added at every level, including 0, where it is the only command.
		form.addCommand(AppResources.exitCommand);
		form.setCommandListener(this);
		MIDApp.instance.showScreen(form);
	}

	public final void commandAction(Command cmd, Displayable disp) {
		// Returns to the Displayable given to the constructor; level is left as it is.
		if(cmd == AppResources.exitCommand) {
			MIDApp.instance.showScreen(parent);
		}
		if(cmd == nextCommand) {
			// Each case moves one section forward and rebuilds. Level 8 has no Next command, so it
			// needs no case.
			switch(level) {
				case 1:
					level = STATE_2;
					rebuild();
					break;

				case 2:
					level = STATE_3;
					rebuild();
					break;

				case 3:
					level = STATE_4;
					rebuild();
					break;

				case 4:
					level = STATE_5;
					rebuild();
					break;

				case 5:
					level = STATE_6;
					rebuild();
					break;

				case 6:
					level = STATE_7;
					rebuild();
					break;

				case 7:
					level = STATE_8;
					rebuild();
					break;
			}
		}
		if(cmd == backCommand) {
			// Each case moves one section back and rebuilds; level 1 has no Back command.
			switch(level) {
				case 2:
					level = STATE_1;
					rebuild();
					break;

				case 3:
					level = STATE_2;
					rebuild();
					break;

				case 4:
					level = STATE_3;
					rebuild();
					break;

				case 5:
					level = STATE_4;
					rebuild();
					break;

				case 6:
					level = STATE_5;
					rebuild();
					break;

				case 7:
					level = STATE_6;
					rebuild();
					break;

				case 8:
					level = STATE_7;
					rebuild();
					break;

				case 9:
					level = STATE_8;
					rebuild();
					break;
			}
		}
	}

	public final void commandAction(Command cmd, Item item) {
		if(cmd == AppResources.selectCommand) {
			// Matches the chosen link by identity against the first eight Form items, which at
			// level 0 are exactly the eight links in array order.
			if(item == form.get(0)) {
				level = STATE_1;
				rebuild();
			}
			else if(item == form.get(1)) {
				level = STATE_2;
				rebuild();
			}
			else if(item == form.get(2)) {
				level = STATE_3;
				rebuild();
			}
			else if(item == form.get(3)) {
				level = STATE_4;
				rebuild();
			}
			else if(item == form.get(4)) {
				level = STATE_5;
				rebuild();
			}
			else if(item == form.get(5)) {
				level = STATE_6;
				rebuild();
			}
			else if(item == form.get(6)) {
				level = STATE_7;
				rebuild();
			}
			else if(item == form.get(7)) {
				level = STATE_8;
				rebuild();
			}
		}
		else if(cmd == resetCommand) {
			// Sent by the return button on a section page; level 0 rebuilds the index of links.
			level = 0;
			rebuild();
		}
	}
}
