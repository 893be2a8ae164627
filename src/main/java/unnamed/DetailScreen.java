package unnamed;

import com.synolor.main.MIDApp;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * The system settings menu. Most entries open their own form, which comes back to a new
 * DetailScreen. The storage folder, the SMS push switch and the startup window have no form of
 * their own; they are edited on one small option form built here. With password protection on,
 * the password entry first asks the password: SettingsForm's check sets loginState, which the
 * thread started here waits for.
 */
public final class DetailScreen extends SettingsMenu {
	/** 0 while the password check is unanswered, then loginAccepted or loginCancelled. */
	public static int loginState = 0;
	/** Where Back goes; kept from the screen that opened the menu. */
	private static Displayable backScreen = null;

	private static final int ROW_STORAGE = 0;
	private static final int ROW_PASSWORD = 1;
	private static final int ROW_PROMPT = 2;
	private static final int ROW_DEFAULT_ACCOUNT = 3;
	private static final int ROW_STARTUP = 4;
	private static final int ROW_SMS_PUSH = 5;
	private static final int ROW_SMS_NUMBER = 6;
	private static final int ROW_LOG = 7;
	private static final int ROW_RESET = 8;

	private Form optionForm = null;
	private ChoiceGroup optionChoice = null;
	private int optionRow = -1;
	private Vector roots = new Vector();

	public DetailScreen() {
		super(AppResources.systemSettingsTitle, AppResources.detailFocusIndex, AppResources.detailTopIndex);
		// The home screen and the account list set themselves pending before opening this menu.
		// The forms opened from here leave the pending screen alone or set it to this menu.
		Displayable opener = MIDApp.instance.getPendingScreen();
		if (opener instanceof FolderListScreen || opener instanceof MailAccountScreen) {
			backScreen = opener;
		}
		addRow(AppResources.storageConfigLabel);
		addRow(AppResources.securityLabel);
		addRow(AppResources.promptInfoLabel);
		addRow(AppResources.defaultAccountTitle);
		addRow(AppResources.startupOptionLabel);
		addRow(AppResources.acceptLabel);
		addRow(AppResources.smsNumberListTitle);
		addRow(AppResources.logSettingsLabel);
		addRow(AppResources.resetLabel);
	}

	final void open(int row) {
		if (row == ROW_PASSWORD) {
			if (MIDApp.settings.isPasswordEnabled()) {
				loginState = 0;
				MIDApp.instance.showScreen(new SettingsForm(0, this));
				new Thread(this).start();
			} else {
				MIDApp.instance.showScreen(new SettingsForm(2));
			}
		} else if (row == ROW_PROMPT) {
			MIDApp.instance.showScreen(new SettingsForm(4));
		} else if (row == ROW_DEFAULT_ACCOUNT) {
			MIDApp.instance.showScreen(new SettingsForm(3));
		} else if (row == ROW_SMS_NUMBER) {
			MIDApp.instance.showScreen(new PhoneNumberForm(this));
		} else if (row == ROW_LOG) {
			// LogSettingsForm returns to the pending screen.
			MIDApp.instance.setPendingScreen(this);
			MIDApp.instance.showScreen(new LogSettingsForm());
		} else if (row == ROW_RESET) {
			MIDApp.instance.showScreen(new ResetForm(this));
		} else {
			openOptionForm(row);
		}
	}

	/**
	 * Builds the option form of the storage, startup or SMS push entry from the stored settings.
	 */
	private void openOptionForm(int row) {
		optionRow = row;
		optionForm = new Form(AppResources.systemSettingsTitle);
		if (row == ROW_STORAGE) {
			optionChoice = new ChoiceGroup(AppResources.storageSettingsLabel, ChoiceGroup.EXCLUSIVE);
			roots.removeAllElements();
			for (Enumeration e = FileSystemRegistry.listRoots(); e.hasMoreElements();) {
				String root = (String) e.nextElement();
				if (!AppConfig.isUsableRoot(root)) {
					continue;
				}
				roots.addElement(root);
				optionChoice.append(root, null);
				if (MIDApp.settings.getFolder().startsWith(AppConfig.buildRootPath(root))) {
					optionChoice.setSelectedIndex(roots.size() - 1, true);
				}
			}
			optionForm.append(optionChoice);
		} else if (row == ROW_STARTUP) {
			optionChoice = new ChoiceGroup(AppResources.startupWindowPrompt, ChoiceGroup.MULTIPLE);
			optionChoice.append(AppResources.startupOptionLabel, null);
			optionChoice.setSelectedIndex(0, MIDApp.settings.isStartupScreenEnabled());
			optionForm.append(optionChoice);
			optionForm.append(new StringItem("", AppResources.startupNote));
		} else {
			optionChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
			optionChoice.append(AppResources.acceptLabel, null);
			optionChoice.setSelectedIndex(0, MIDApp.settings.isSmsPushEnabled());
			optionForm.append(optionChoice);
		}
		optionForm.addCommand(AppResources.okCommand);
		optionForm.addCommand(AppResources.backCommand);
		optionForm.setCommandListener(this);
		MIDApp.instance.showScreen(optionForm);
	}

	public final void commandAction(Command c, Displayable d) {
		if (d != optionForm) {
			super.commandAction(c, d);
			return;
		}
		if (c == AppResources.okCommand) {
			// Only the one changed setting is put back if the record cannot be written.
			String oldFolder = MIDApp.settings.getFolder();
			boolean oldStartup = MIDApp.settings.isStartupScreenEnabled();
			boolean oldPush = MIDApp.settings.isSmsPushEnabled();
			boolean on = optionChoice.isSelected(0);
			if (optionRow == ROW_STORAGE) {
				if (optionChoice.getSelectedIndex() >= 0) {
					String root = (String) roots.elementAt(optionChoice.getSelectedIndex());
					MIDApp.settings.setFolder(AppConfig.buildRootPath(root) + "PushEmail/");
				}
			} else if (optionRow == ROW_STARTUP) {
				MIDApp.settings.setStartupScreenEnabled(on);
			} else {
				MIDApp.settings.setSmsPushEnabled(on);
			}
			DataTable table = new DataTable();
			if (table.updateRecord("sys", MIDApp.settings, 1) > 0) {
				MIDApp.settings.setFolder(oldFolder);
				MIDApp.settings.setStartupScreenEnabled(oldStartup);
				MIDApp.settings.setSmsPushEnabled(oldPush);
				SelectionCanvas notice = new SelectionCanvas(AppResources.setFailText, this, AppResources.backCommand, null, null, (byte) 0);
				MIDApp.instance.showScreen(notice);
				return;
			}
			if (optionRow == ROW_SMS_PUSH && on != oldPush) {
				// Registers or unregisters the SMS push ports, as at program start.
				new SmsPushManager(on);
			}
		}
		optionForm = null;
		MIDApp.instance.showScreen(this);
	}

	/**
	 * Runs on the thread started for the password check: waits for SettingsForm's answer and opens
	 * the password settings once the password was right. After a cancel SettingsForm itself shows
	 * the menu again.
	 */
	protected final void prepare() {
		while (loginState == 0) {
			MailUtils.sleepQuietly(200L);
		}
		if (loginState == AppResources.loginAccepted) {
			MIDApp.instance.showScreen(new SettingsForm(2));
		}
	}

	final void back() {
		if (backScreen instanceof MailAccountScreen) {
			MIDApp.instance.showScreen(backScreen);
		} else {
			MIDApp.instance.showScreen(MIDApp.createHome());
		}
	}

	final void savePosition() {
		AppResources.detailFocusIndex = focusIndex;
		AppResources.detailTopIndex = topIndex;
	}
}
